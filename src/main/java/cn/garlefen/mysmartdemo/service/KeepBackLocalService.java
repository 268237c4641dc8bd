package cn.garlefen.mysmartdemo.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Binder;
import android.os.IBinder;

import cn.garlefen.mysmartdemo.bean.DoorBellBean;
import cn.garlefen.mysmartdemo.bean.DoorBellUser;
import cn.garlefen.mysmartdemo.control.DoorBellControlCenter;
import cn.garlefen.mysmartdemo.doorbell.CallActivity;
import cn.garlefen.mysmartdemo.util.SharePreUtil;

/**
 * Keeps the doorbell account logged in to AnyChat and opens the call screen when a doorbell
 * rings (a call request). With the "door_isalive" setting off it ends, and logs out, once no
 * screen is bound to it; with it on it stays (and is restarted by the system).
 * Start extras: "doorbellUser", and "firstLogin" false to log in again even when logged in.
 */
public class KeepBackLocalService extends Service {
    /** Path of the ring picture received before the call screen was listening. */
    public static String sTargetPath;
    private final MyBinder mBinder = new MyBinder();
    private DoorBellUser mDoorBellUser;
    private boolean mBound;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("cn.garlefen.eagleking_service_statu".equals(intent.getAction())) {
                if (!isKeepAlive() && !mBound)
                    stopSelf();
            } else if ("type_brac_videocall_event_request".equals(intent.getStringExtra("type"))) {
                onRing(intent.getIntExtra("dwUserId", 0), intent.getStringExtra("userStr"));
            }
        }
    };

    public class MyBinder extends Binder {
        public void updateDoorbellUser(DoorBellUser user) {
            mDoorBellUser = user;
            if (user != null && !DoorBellControlCenter.sIsAnychatLogin)
                DoorBellControlCenter.getInstance(KeepBackLocalService.this).login(user);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("cn.garlefen.eagleking.video_call_event");
        filter.addAction("cn.garlefen.eagleking_service_statu");
        // Not exported on Android 13 and later, so only this app's own events arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DoorBellUser user = intent == null ? null : (DoorBellUser) intent.getSerializableExtra("doorbellUser");
        boolean firstLogin = intent == null || intent.getBooleanExtra("firstLogin", true);
        if (user != null)
            mDoorBellUser = user;
        DoorBellControlCenter controlCenter = DoorBellControlCenter.getInstance(this);
        if (mDoorBellUser != null) {
            if (!firstLogin || !DoorBellControlCenter.sIsAnychatLogin) {
                controlCenter.logout();
                controlCenter.login(mDoorBellUser);
            } else {
                // Already logged in: the screens waiting for the login are told at once.
                Intent result = new Intent("cn.garlefen.eagleking.doorbell_login_result");
                result.setPackage(getPackageName());
                sendBroadcast(result);
            }
        }
        return isKeepAlive() ? START_STICKY : START_NOT_STICKY;
    }

    private boolean isKeepAlive() {
        return SharePreUtil.getInstance(this).getBoolean("door_isalive", false);
    }

    /**
     * A bound doorbell calls: the call screen shows it, with the ring's trigger.
     */
    private void onRing(int anychatId, String trigger) {
        if (DoorBellControlCenter.sIsCalling || mDoorBellUser == null)
            return;
        for (DoorBellBean bean : mDoorBellUser.getUserDevices()) {
            if (bean.getDevice_anychat_id() == anychatId) {
                bean.setIsOnLine(1);
                Intent intent = new Intent(this, CallActivity.class);
                intent.putExtra("doorBell", bean);
                intent.putExtra("trigger", trigger);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                return;
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        mBound = true;
        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        mBound = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        mBound = false;
        if (!isKeepAlive())
            stopSelf();
        return true;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(mReceiver);
        if (!isKeepAlive())
            DoorBellControlCenter.getInstance(this).logout();
        super.onDestroy();
    }
}
