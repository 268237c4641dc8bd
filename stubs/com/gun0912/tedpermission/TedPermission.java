// Stand-in for TedPermission 2.x (com.gun0912.tedpermission), which no registry here serves.
// Checks the permissions with ContextCompat, asks Android for the missing ones once, and reports
// granted or denied to the listener when the answer comes back.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {

    private static final int REQUEST_CODE = 0x7ED;

    private final Context context;
    private PermissionListener listener;
    private String[] permissions = new String[0];
    private String deniedMessage;

    private TedPermission(Context context) {
        this.context = context;
    }

    public static TedPermission with(Context context) {
        return new TedPermission(context);
    }

    public TedPermission setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return this;
    }

    public TedPermission setPermissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public TedPermission setDeniedMessage(String deniedMessage) {
        this.deniedMessage = deniedMessage;
        return this;
    }

    public void check() {
        final ArrayList<String> missing = missing(permissions);
        // A context that is not an Activity gets no system prompt in this stub: its missing
        // permissions are reported as denied at once, whereas TedPermission starts its own
        // activity to ask from any context.
        if (missing.isEmpty() || !(context instanceof Activity)) {
            report(missing);
            return;
        }
        // A headless fragment receives the answer of the system permission dialog.
        FragmentManager fm = ((Activity) context).getFragmentManager();
        RequestFragment fragment = new RequestFragment();
        fragment.owner = this;
        fragment.requested = missing.toArray(new String[0]);
        fm.beginTransaction().add(fragment, "TedPermission" + System.identityHashCode(this)).commitAllowingStateLoss();
    }

    private ArrayList<String> missing(String[] perms) {
        ArrayList<String> list = new ArrayList<>();
        for (String p : perms) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                list.add(p);
            }
        }
        return list;
    }

    private void report(final ArrayList<String> denied) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (denied.isEmpty()) {
                    listener.onPermissionGranted();
                } else {
                    // The denied message appears here as a Toast; TedPermission shows it in a
                    // dialog that also offers to open the app's settings.
                    if (deniedMessage != null) {
                        android.widget.Toast.makeText(context, deniedMessage, android.widget.Toast.LENGTH_LONG).show();
                    }
                    listener.onPermissionDenied(denied);
                }
            }
        });
    }

    /** Asks Android for the missing permissions and hands the answer back to its TedPermission. */
    public static class RequestFragment extends Fragment {
        TedPermission owner;
        String[] requested;

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (owner == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            requestPermissions(requested, REQUEST_CODE);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
            if (requestCode != REQUEST_CODE || owner == null) {
                return;
            }
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            owner.report(owner.missing(owner.permissions));
            owner = null;
        }
    }
}
