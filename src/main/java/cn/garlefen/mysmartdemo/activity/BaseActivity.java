/*
 * Base class for the app's screens. onCreate inflates the layout from getLayoutId, registers the
 * activity with ActivityCollector, runs init and then loadData, and starts a HomeKeyListener whose
 * callback raises ControlCenter.mIsHomeBack. onResume lowers that flag, and onDestroy unregisters
 * the activity and stops the watcher. Permission requests share one stored listener. It is
 * answered at once when everything is already granted, from onRequestPermissionsResult under
 * request code 1, or with false when the user cancels the hint dialog.
 */
package cn.garlefen.mysmartdemo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.control.ActivityCollector;
import cn.garlefen.mysmartdemo.control.ControlCenter;
import cn.garlefen.mysmartdemo.dialog.HintDialogFragmemt;
import cn.garlefen.mysmartdemo.util.HomeKeyListener;

import java.io.Serializable;

public abstract class BaseActivity extends AppCompatActivity {
    // 是否隐藏虚拟按键
    private boolean hideNavigation = false;
    /**
     * Held so showPermissionDialog can tell whether a hint dialog is still attached and avoid
     * showing a second one.
     */
    private HintDialogFragmemt mHintPermissionDialog;
    /**
     * Single slot: each requestPermission call overwrites it, so when requests overlap only the
     * latest listener hears the result.
     */
    private OnRequestPermissionListener onPermissionListener;
    /**
     * Created in onCreate after init and loadData, and stopped in onDestroy.
     */
    private HomeKeyListener mHomeWatcher;

    /**
     * 作为 申请权限回调接口
     */
    public interface OnRequestPermissionListener {
        /**
         * Gets true when all requested permissions are granted, and false on a denial or a
         * cancelled hint dialog. It is not called when the check throws, when the result arrays
         * are empty, or when the user is sent to settings.
         */
        void onCompleted(boolean permitted);
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before init so subclasses can look up views there.
        setContentView(getLayoutId());
        ActivityCollector.addActivity(this);
        init();
        loadData();
        mHomeWatcher = new HomeKeyListener(this);
        mHomeWatcher.setOnHomePressedListener(new HomeKeyListener.OnHomePressedListener() {
            @Override
            public void onHomePressed(Activity activity) {
                // The flag stays true until the next onResume of any BaseActivity clears it, so it
                // marks a trip through the home screen.
                if (!ControlCenter.mIsHomeBack)
                    ControlCenter.mIsHomeBack = true;
            }

        });
        mHomeWatcher.startWatch();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ControlCenter.mIsHomeBack = false;
    }


    /**
     * 关闭软件字体跟随系统字体大小动态变化
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Runs on every getResources call: a fresh Configuration reset by setToDefaults has font
        // scale 1.0 and replaces the current one before the Resources are returned.
        Configuration newConf = new Configuration();
        newConf.setToDefaults();//设置默认
        res.updateConfiguration(newConf, res.getDisplayMetrics());
        return res;
    }

    /**
     * Every subclass must supply the layout resource that onCreate inflates.
     */
    public abstract int getLayoutId();

    protected void init() {
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    protected void loadData() {
    }

    /**
     * These hooks are no-ops or return fixed values unless a subclass overrides them.
     */
    protected void setIsOpenStatus(boolean isOpenStatus) {
    }

    public boolean isOpenStatus() {
        return false;
    }

    /**
     * 设置状态栏颜色
     */
    public String getStatusColor() {
        return "#3f000000";
    }

    public boolean isFullScreen() {
        return false;
    }


    public boolean isHideNavigation() {
        return hideNavigation;
    }

    /**
     * 是否隐藏虚拟按键
     */
    public void setIsHideNavigation(boolean hide) {
        hideNavigation = hide;
    }

    public void startNewActivity(Class<?> clazz) {
        Intent intent = new Intent(this, clazz);
        startActivity(intent);
    }

    /**
     * 单个权限添加
     */
    public void requestPermission(String permission, OnRequestPermissionListener listener) {
        // Stored first, because the answer may come later from onRequestPermissionsResult or from
        // the hint dialog.
        onPermissionListener = listener;
        int checkSelfPermission = PackageManager.PERMISSION_DENIED;
        try {
            checkSelfPermission = ActivityCompat.checkSelfPermission(this, permission);
        } catch (RuntimeException e) {
            // If the check throws, only a toast is shown and the listener is never called.
            Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
            return;
        }
        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            // In standard Android behavior this is true after an earlier denial without "don't ask
            // again"; in that case the hint dialog is shown instead of asking again.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                showPermissionDialog();
            } else {
                // Request code 1 is the only code that onRequestPermissionsResult handles itself.
                ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
            }
        } else {
            if (onPermissionListener != null) {
                // Already granted: the listener runs synchronously, before requestPermission
                // returns.
                onPermissionListener.onCompleted(true);
            }
        }
    }

    /**
     * 显示前往设置界面的dialog
     */
    private void showPermissionDialog() {
        // A dialog is built and shown unless one is already showing; confirming never calls the
        // listener.
        if (mHintPermissionDialog == null || !mHintPermissionDialog.isAdded()) {
            mHintPermissionDialog = new HintDialogFragmemt();
            mHintPermissionDialog.setHintContent(getString(R.string.need_authority));
            mHintPermissionDialog.setCancelable(false);
            mHintPermissionDialog.setConfirmText(getString(R.string.go_set));
            mHintPermissionDialog.setOnHintDialogListener(new HintDialogFragmemt.OnHintDialogListener() {
                @Override
                public void confirm(boolean confirm) {
                    if (confirm) {
                        mHintPermissionDialog.dismiss();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // A package: URI with this app's own name opens its application details
                        // page in system settings.
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    } else {
                        mHintPermissionDialog.dismiss();
                        if (onPermissionListener != null) {
                            onPermissionListener.onCompleted(false);
                        }
                    }
                }
            });
            mHintPermissionDialog.show(getSupportFragmentManager(), "HintDialogFragmemt");
        }
    }

    /**
     * 请求多个权限
     */
    public void requestPermission(String[] permissions, OnRequestPermissionListener listener) {
        onPermissionListener = listener;
        // Read before the loop, so an empty array throws here; after the loop it names the first
        // permission that is not granted.
        String thiredPermission = permissions[0];
        int checkSelfPermission = PackageManager.PERMISSION_DENIED;
        // The scan stops at the first missing permission. For {A granted, B denied, C denied} it
        // breaks at B, so the rationale check uses B. If all are granted, it ends holding C's
        // granted result.
        for (int i = 0; i < permissions.length; i++) {
            try {
                thiredPermission = permissions[i];
                checkSelfPermission = ActivityCompat.checkSelfPermission(this, permissions[i]);
                if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                    break;
                }
            } catch (RuntimeException e) {
                Toast.makeText(this, "请开启权限", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, thiredPermission)) {
                showPermissionDialog();
            } else {
                // The whole array is requested, including entries that are already granted.
                ActivityCompat.requestPermissions(this, permissions, 1);
            }
        } else {
            if (onPermissionListener != null) {
                onPermissionListener.onCompleted(true);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 1:
                // Android delivers empty arrays when the request is cancelled; these return
                // without calling the listener.
                if (permissions.length == 0 || grantResults.length == 0) {
                    return;
                }
                // Every result is checked, so true is reported only when all were granted.
                boolean allGranted = true;
                for (int result : grantResults) {
                    if (result != PackageManager.PERMISSION_GRANTED) {
                        allGranted = false;
                    }
                }
                if (allGranted) {
                    if (onPermissionListener != null) {
                        onPermissionListener.onCompleted(true);
                    }
                } else {
                    if (onPermissionListener != null) {
                        onPermissionListener.onCompleted(false);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * 页面跳转，带值
     */
    public void startNewActivity(Class<?> clazz, String key, Object value) {
        // Each type test is a separate if, so a value that matches several branches is put again
        // by each later one under the same key. A String, for instance, is put as a String and
        // then as a Serializable. A null value matches none, and the activity starts without the
        // extra.
        Intent intent = new Intent(this, clazz);
        if (value instanceof Integer) {
            intent.putExtra(key, (int) value);
        }
        if (value instanceof Integer[]) {
            intent.putExtra(key, (Integer[]) value);
        }
        if (value instanceof String) {
            intent.putExtra(key, (String) value);
        }
        if (value instanceof String[]) {
            intent.putExtra(key, (String[]) value);
        }
        if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        }
        if (value instanceof Byte) {
            intent.putExtra(key, (Byte) value);
        }
        if (value instanceof Byte[]) {
            intent.putExtra(key, (Byte[]) value);
        }
        if (value instanceof Serializable) {
            intent.putExtra(key, (Serializable) value);
        }
        if (value instanceof Serializable[]) {
            intent.putExtra(key, (Serializable[]) value);
        }
        if (value instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) value);
        }
        if (value instanceof Parcelable[]) {
            intent.putExtra(key, (Parcelable[]) value);
        }
        if (value instanceof Float[]) {
            intent.putExtra(key, (Float[]) value);
        }
        startActivity(intent);
    }

    public void startNewActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(this, clazz);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        ActivityCollector.removeActivity(this);
        // mHomeWatcher is set near the end of onCreate, so it is non-null here once onCreate has
        // completed.
        mHomeWatcher.stopWatch();
        super.onDestroy();
    }

}
