package com.cyvelin.smartlife.view;

import android.app.Activity;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.cyvelin.smartlife.receiver.GuardReceiver;
import com.cyvelin.smartlife.service.MyJobService;
import com.cyvelin.smartlife.service.SmartLifeService;
import com.gartalin.mesh.IotApplication;

/**
 * The app's Application class (named in the manifest). It is the mesh layer's IotApplication, so
 * IotApplication.getInstance() and MyApplication.app are the same object. It also counts the
 * started activities to tell whether the app is in the foreground, and holds the flag that lets
 * MqttManager reconnect (turned off while the phone joins a camera's hotspot).
 */
public class MyApplication extends IotApplication {
    public static MyApplication app;

    /**
     * -1 until MainActivity has been reached in this process, then 1.
     */
    public int mAppStatu = -1;

    private int startedActivities = 0;
    private boolean shouldReconnect = true;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // The keep-alive service and its guards: the clock-tick and screen broadcasts reach only
        // receivers registered at run time, and the job checks the service every 15 minutes.
        startService(new Intent(this, SmartLifeService.class));
        IntentFilter guard = new IntentFilter(Intent.ACTION_TIME_TICK);
        guard.addAction(Intent.ACTION_SCREEN_ON);
        guard.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(new GuardReceiver(), guard);
        ((JobScheduler) getSystemService(JOB_SCHEDULER_SERVICE)).schedule(new JobInfo.Builder(1,
                new ComponentName(this, MyJobService.class)).setPeriodic(15 * 60 * 1000).build());
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (startedActivities > 0) startedActivities--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * True while at least one of the app's activities is started (visible).
     */
    public boolean isForeground() {
        return startedActivities > 0;
    }

    public boolean shouldReconnect() {
        return shouldReconnect;
    }

    public void setShouldReconnect(boolean shouldReconnect) {
        this.shouldReconnect = shouldReconnect;
    }
}
