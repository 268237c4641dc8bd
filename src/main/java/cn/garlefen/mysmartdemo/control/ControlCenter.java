package cn.garlefen.mysmartdemo.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.garlefen.mysmartdemo.service.KeepBackLocalService;

import java.util.ArrayList;

/**
 * State of the doorbell part as a whole: logged in, sent to the background by Home; release
 * ends the doorbell session.
 */
public class ControlCenter {
    public static boolean sIsLogin = false;
    public static boolean mIsHomeBack = false;

    /**
     * Logs out of AnyChat, stops the keep-alive service and closes the doorbell screens.
     */
    public static void release(Context context) {
        sIsLogin = false;
        DoorBellControlCenter.getInstance(context).logout();
        context.stopService(new Intent(context, KeepBackLocalService.class));
        for (Activity activity : new ArrayList<>(com.cyvelin.smartlife.util.means.ActivityCollector.activities)) {
            if (activity.getClass().getName().startsWith("cn.garlefen.mysmartdemo.")) {
                activity.finish();
            }
        }
    }
}
