/*
 * Keeps the last toast in a static field and cancels it before showing a new one.
 */
package cn.garlefen.mysmartdemo.util;

import android.content.Context;
import android.widget.Toast;

/**
 * One toast at a time: a new message replaces the one showing.
 */
public class ToastUtil {
    private static Toast sToast;

    public static void showToast(Context context, String msg) {
        if (context == null)
            return;
        if (sToast != null) {
            // Without this cancel, quick calls would queue toasts one after another.
            sToast.cancel();
        }
        // The application context keeps the stored toast from holding an activity.
        sToast = Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT);
        sToast.show();
    }

    public static void showToast(Context context, int resId) {
        if (context == null)
            return;
        showToast(context, context.getString(resId));
    }
}
