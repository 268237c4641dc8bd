/*
 * Receives the P2P camera SDK's callbacks and passes them on to the rest of the app. Reject,
 * accept and ready results and the playback position are posted on the default EventBus as
 * EventMessage objects tagged by string. Stream size goes to the Decoder singleton, and the
 * monitor count and reject reason go to static ConstantManager fields. A timed alarm fetches an
 * alarm image through CameraManager, saves its path with SPManager and alerts the user, using
 * whichever activity ActivityCollector reports as current. The empty callbacks drop their
 * notifications.
 */
package com.cyvelin.smartlife.util.Listener;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.cyvelin.smartlife.model.manager.CameraManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.util.manager.SoundManager;
import com.cyvelin.smartlife.util.means.ActivityCollector;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.MyApplication;
import com.p2p.core.P2PInterface.IP2P;
import com.p2p.core.pano.Decoder;

import org.greenrobot.eventbus.EventBus;

/**
 * P2p监听接口的实现
 */

public class P2PListener implements IP2P {
    /**
     * Posted under the "play_back" tag, with the total length and current position stored under
     * the keys length and currentPos.
     */
    @Override
    public void vRetPlayBackPos(int length, int currentPos) {

        EventMessage message = new EventMessage("play_back");
        message.put("length", length);
        message.put("currentPos", currentPos);
        EventBus.getDefault().post(message);
    }

    @Override
    public void vRetPlaySize(int width, int height) {
        // Hands the stream's frame width and height to the shared Decoder instance.
        Decoder.getInstance().setWidthHeight(width, height);
    }

    /**
     * The data array is ignored; only the count is kept, in a static field.
     */
    @Override
    public void vRetPlayNumber(int counter, int[] data) {
        //更改监控人数，返回的
        ConstantManager.Monitor_Counter = counter;
    }

    @Override
    public void vRecvAudioVideoData(byte[] pBuf, int nSize, int flag, long timestamp, byte[] extra, int extaSize, long pts) {

    }

    @Override
    public void vAllarmingWitghTime(String callId, int channel, int alarmType, int status, int level, int type, String imgPath, String recordPath, String imgKey, String recordKey, int recordtime) {
        // Toasts and permission requests run on the current activity's UI thread. If
        // getCurrentActivity returns null, this line throws NullPointerException.
        Activity activity = ActivityCollector.getActivityCollector().getCurrentActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The local image path is the record path with "01.jpg" appended, so ".../rec"
                // becomes ".../rec01.jpg". This same path is the one saved for callId.
                final String imgNewStr = recordPath + "01.jpg";
                int sdkVersion = Build.VERSION.SDK_INT;
                // From API 23, storage access is a runtime permission, so read and write are
                // requested first and the download runs only if they are granted. Older versions
                // go straight to the download.
                if (sdkVersion >= 23) {
                    String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
                    // The cast requires the current activity to be a BaseActivity; any other
                    // activity on top throws ClassCastException.
                    BaseActivity baseActivity = (BaseActivity) ActivityCollector.getActivityCollector().getCurrentActivity();
                    baseActivity.requestPermission(ActivityCollector.getActivityCollector().getCurrentActivity(), permissions, new BaseActivity.OnRequestPermissionListener() {
                        @Override
                        public void onCompleted(boolean success) {
                            if (success) {
                                // callId must parse as an integer, or Integer.valueOf throws
                                // NumberFormatException. Nothing is saved or announced unless
                                // getAlarmImage returns true.
                                if (CameraManager.getCameraManager().getAlarmImage(Integer.valueOf(callId), imgNewStr, imgPath)) {
                                    SPManager.getSPManager().setCameraImage(MyApplication.app, callId, imgNewStr);
                                    // The alert plays only after SoundManager has been
                                    // initialised, and the toast shows only while the app is in
                                    // the foreground.
                                    if (SoundManager.getSoundManager().haveInit()) {
                                        SoundManager.getSoundManager().playAlert(1);
                                    }
                                    if (MyApplication.app.isForeground()) {
                                        Toast.makeText(ActivityCollector.getActivityCollector().getCurrentActivity(), "摄像头检测到移动物体", Toast.LENGTH_LONG).show();
                                    }
                                }

                            }
                        }
                    });
                } else {
                    // Same steps as the granted-permission branch above, so a change to one branch
                    // needs the same change here.
                    if (CameraManager.getCameraManager().getAlarmImage(Integer.valueOf(callId), imgNewStr, imgPath)) {
                        SPManager.getSPManager().setCameraImage(MyApplication.app, callId, imgNewStr);
                        if (SoundManager.getSoundManager().haveInit()) {
                            SoundManager.getSoundManager().playAlert(1);
                        }
                        if (MyApplication.app.isForeground()) {
                            Toast.makeText(ActivityCollector.getActivityCollector().getCurrentActivity(), "摄像头检测到移动物体", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });
    }



    /**
     * Empty, like the other empty handlers below: the notification is dropped and no event or
     * state change follows.
     */
    @Override
    public void vRetPostFromeNative(int what, int arg1, int arg2, int arg3, String msg) {

    }

    @Override
    public void vGXNotifyFlag(int flag) {

    }

    @Override
    public void vRetUserData(byte cmd, byte option, int[] data) {
    }

    @Override
    public void vRetPlayBackStatus(int status) {

    }

    @Override
    public void vAllarming(String srcId, int type, boolean isSupport, int group, int item, boolean isSupportDelete) {

    }

    @Override
    public void vReject(String mSid, int reasonCode, int exCode1, int exCode2) {
        Log.e("fragmenttest", "deviceId:" + mSid + "-reason_code:" + reasonCode + "exCode1:" + Integer.toHexString(exCode1) + "exCode2:" + Integer.toHexString(exCode2));
        // The event carries only its tag, so the reason code is kept in the static Reject_Reson
        // field instead.
        EventBus.getDefault().post(new EventMessage("com.yoosee.P2P_REJECT"));
        ConstantManager.Reject_Reson = reasonCode;
    }

    @Override
    public void vAccept(int reason_code, int peer_type) {
        Log.e("fragmenttest", "type:" + reason_code + "-state:" + peer_type);
        EventBus.getDefault().post(new EventMessage("com.yoosee.P2P_ACCEPT"));
    }

    @Override
    public void vCalling(boolean b, String s, int i) {

    }

    @Override
    public void vConnectReady() {
        Log.e("fragmenttest", "vConnectReady");
        EventBus.getDefault().post(new EventMessage("com.yoosee.P2P_READY"));
    }

    @Override
    public void vRetRTSPNotify(int type, String msg) {
    }

    @Override
    public void vChangeVideoMask(int mask) {
    }

    @Override
    public void vRetNewSystemMessage(int type, int value) {
    }
}
