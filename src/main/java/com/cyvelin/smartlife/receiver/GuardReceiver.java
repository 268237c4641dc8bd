/*
 * Starts SmartLifeService again whenever a time-tick, screen-on or screen-off broadcast arrives
 * and ServiceMangerUtils reports that the service is not running. Any other action is ignored.
 */
package com.cyvelin.smartlife.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cyvelin.smartlife.service.SmartLifeService;
import com.cyvelin.smartlife.util.ServiceMangerUtils;
import com.cyvelin.smartlife.view.MyApplication;

public class GuardReceiver extends BroadcastReceiver {

    /**
     * Overwritten on each broadcast, so it only holds the result of the latest check.
     */
    private boolean isServiceRunning = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        // ACTION_TIME_TICK arrives once a minute, so this check repeats each minute while the
        // receiver stays registered.
        if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
            // The service is looked up by the name string SmartLifeService through the application
            // context, not the receiver's context.
            isServiceRunning = ServiceMangerUtils.isServiceWorked(MyApplication.getInstance().getApplicationContext(), "SmartLifeService");
            if (!isServiceRunning) {
                Intent i = new Intent(context, SmartLifeService.class);
                context.startService(i);
            }
        }

        if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            //屏幕亮了
            isServiceRunning = ServiceMangerUtils.isServiceWorked(MyApplication.getInstance().getApplicationContext(), "SmartLifeService");
            if (!isServiceRunning) {
                Intent i = new Intent(context, SmartLifeService.class);
                context.startService(i);
            }
        }
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            //屏幕暗了
            isServiceRunning = ServiceMangerUtils.isServiceWorked(MyApplication.getInstance().getApplicationContext(), "SmartLifeService");
            if (!isServiceRunning) {
                Intent i = new Intent(context, SmartLifeService.class);
                context.startService(i);
            }
        }
    }
}
