/*
 * Reads and writes strings and booleans in one private preference file. A single instance is
 * shared by the whole app.
 */
package cn.garlefen.mysmartdemo.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The doorbell part's saved settings (account, password, last doorbell, keep-alive switch).
 */
public class SharePreUtil {
    private static SharePreUtil sSharePreUtil;
    private final SharedPreferences mPreferences;

    private SharePreUtil(Context context) {
        // Stored under the application context, so holding the instance does not keep an activity
        // alive.
        mPreferences = context.getSharedPreferences("doorbell_config", Context.MODE_PRIVATE);
    }

    public static SharePreUtil getInstance(Context context) {
        if (sSharePreUtil == null) {
            synchronized (SharePreUtil.class) {
                if (sSharePreUtil == null)
                    sSharePreUtil = new SharePreUtil(context.getApplicationContext());
            }
        }
        return sSharePreUtil;
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void setString(String key, String value) {
        // apply writes to disk in the background. A getString right after it already returns the
        // new value from memory.
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void setBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
