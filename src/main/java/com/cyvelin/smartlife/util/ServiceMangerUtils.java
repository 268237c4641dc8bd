package com.cyvelin.smartlife.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Checks whether one of the app's services is running.
 */
public class ServiceMangerUtils {

    /**
     * serviceName is the service's simple class name (e.g. "SmartLifeService") or its full name.
     */
    public static boolean isServiceWorked(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            String className = info.service.getClassName();
            if (className.equals(serviceName) || className.endsWith("." + serviceName)) {
                return true;
            }
        }
        return false;
    }
}
