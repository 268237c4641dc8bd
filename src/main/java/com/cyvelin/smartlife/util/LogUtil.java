package com.cyvelin.smartlife.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log; the one-argument forms log under a common tag.
 */
public class LogUtil {
    private static final String TAG = "SmartLife";

    public static void d(Object msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, Object msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, Object msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
