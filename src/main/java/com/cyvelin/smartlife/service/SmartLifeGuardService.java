/*
 * Companion that starts SmartLifeService on creation, on every start command and on destruction,
 * unless one is reported running. SmartLifeService does the same for this service, so the two keep
 * starting each other.
 */
package com.cyvelin.smartlife.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyvelin.smartlife.util.ServiceMangerUtils;

public class SmartLifeGuardService extends Service {
    /**
     * Holds the same string as SmartLifeService.TAG, so startServiceOne checks for
     * SmartLifeService, not for this service.
     */
    public static final String TAG = "SmartLifeService";
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startServiceOne();
        return START_REDELIVER_INTENT;
    }

    public void onCreate() {
        super.onCreate();
        startServiceOne();
    }

    public void onDestroy() {
        super.onDestroy();
        startServiceOne();
    }

    /**
     * 开启服务
     */
    private void startServiceOne() {
        if (!ServiceMangerUtils.isServiceWorked(getApplicationContext(), TAG)) {
            Intent intent = new Intent(this, SmartLifeService.class);
            startService(intent);
        }
    }
}
