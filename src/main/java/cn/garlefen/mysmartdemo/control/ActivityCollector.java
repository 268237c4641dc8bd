/*
 * Forwards each call to the app-wide activity collector in com.cyvelin.smartlife.util.means, so
 * doorbell screens register in, and are finished through, the same list as the rest of the app.
 */
package cn.garlefen.mysmartdemo.control;

import android.app.Activity;

/**
 * The doorbell screens' static entry to the app's activity list.
 */
public class ActivityCollector {

    public static void addActivity(Activity activity) {
        com.cyvelin.smartlife.util.means.ActivityCollector.getActivityCollector().addActivity(activity);
    }

    public static void removeActivity(Activity activity) {
        com.cyvelin.smartlife.util.means.ActivityCollector.getActivityCollector().removeActivity(activity);
    }

    public static void finishAll() {
        com.cyvelin.smartlife.util.means.ActivityCollector.finishAll();
    }
}
