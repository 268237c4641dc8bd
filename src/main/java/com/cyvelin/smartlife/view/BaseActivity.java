package com.cyvelin.smartlife.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.util.means.ActivityCollector;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the app's screens: keeps the screen's presenter, registers the activity with
 * ActivityCollector (and marks it as the current one while resumed), and offers the loading
 * dialog, toasts and runtime permission requests the screens share.
 */
public class BaseActivity extends AppCompatActivity {
    private static final int REQUEST_PERMISSION = 0x7f1;

    private BasePresenter presenter;
    private ProgressDialog loadingDialog;
    private OnRequestPermissionListener permissionListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideLoadingTask = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    /**
     * Result of requestPermission: true when every permission asked for is granted.
     */
    public interface OnRequestPermissionListener {
        void onCompleted(boolean success);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.getActivityCollector().addActivity(this);
        ActivityCollector.getActivityCollector().setCurrentActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityCollector.getActivityCollector().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        handler.removeCallbacksAndMessages(null);
        ActivityCollector.getActivityCollector().removeActivity(this);
        super.onDestroy();
    }

    public void setPresenter(BasePresenter presenter) {
        this.presenter = presenter;
    }

    public BasePresenter getPresenter() {
        return presenter;
    }

    public void showLoading() {
        if (isFinishing()) return;
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.dialog_tip));
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
    }

    /**
     * Shows the loading dialog and hides it again after delay milliseconds at the latest.
     */
    public void showLoading(long delay) {
        showLoading();
        handler.removeCallbacks(hideLoadingTask);
        handler.postDelayed(hideLoadingTask, delay);
    }

    public void hideLoading() {
        handler.removeCallbacks(hideLoadingTask);
        if (loadingDialog != null && loadingDialog.isShowing()) loadingDialog.dismiss();
    }

    /** Safe from any thread: MqttManager calls it from the MQTT callback. */
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    public void showLongToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    public void showLongToast(int resId) {
        Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
    }

    /**
     * Asks for the permissions not yet granted; the listener hears the outcome at once when all
     * are granted already, otherwise from onRequestPermissionsResult.
     */
    public void requestPermission(Activity activity, String[] permissions, OnRequestPermissionListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            if (listener != null) listener.onCompleted(true);
            return;
        }
        permissionListener = listener;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), REQUEST_PERMISSION);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION && permissionListener != null) {
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) granted = false;
            }
            OnRequestPermissionListener listener = permissionListener;
            permissionListener = null;
            listener.onCompleted(granted);
        }
    }

    /**
     * Closes every screen the app has open (used on logout and on leaving the app).
     */
    public void finishAll() {
        ActivityCollector.finishAll();
    }
}
