/*
 * Shows an incoming doorbell call: init reads the DoorBellBean and a "trigger" extra from the
 * launching intent, asks DoorBellControlCenter for a snapshot, rings the default ringtone on a
 * worker thread, wakes the screen and disables the keyguard. Accepting shows a waiting dialog and
 * asks the control center to start a chat, while rejecting or pressing back sends finishVideoCall.
 * MyReceiver, registered in onResume and unregistered in onDestroy, shows the snapshot when a
 * file-transfer broadcast arrives and reacts to video-call reply, start and finish events, the
 * last two ending the activity. The static flags DoorBellControlCenter.sIsCalling and
 * KeepBackLocalService.sTargetPath are shared with other classes.
 */
package cn.garlefen.mysmartdemo.doorbell;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.activity.BaseActivity;
import cn.garlefen.mysmartdemo.bean.DoorBellBean;
import cn.garlefen.mysmartdemo.control.DoorBellControlCenter;
import cn.garlefen.mysmartdemo.dialog.CommonProgressDialog;
import cn.garlefen.mysmartdemo.service.KeepBackLocalService;
import cn.garlefen.mysmartdemo.util.ScreenUtil;
import cn.garlefen.mysmartdemo.util.ToastUtil;

import java.io.IOException;

import timber.log.Timber;

/**
 * 接收门铃拨打过来的电话
 */

public class CallActivity extends BaseActivity {
    /**
     * View fields bound in init; MyReceiver null-checks pb_progress and iv_image before touching
     * them.
     */
    TextView tv_call_name;
    ImageView iv_image;
    Chronometer chronometer_time;
    ProgressBar pb_progress;
    ImageButton ibtn_accept;
    ImageButton ibtn_reject;
    /**
     * Doorbell taken from the "doorBell" extra; when it is null, init sets up no image request,
     * ringtone, wake lock or dialog, reject does nothing and accept only shows the offline toast.
     */
    private DoorBellBean mDoorBell;
    private DoorBellControlCenter mControlCenter;
    private MyReceiver mReceiver;
    private IntentFilter mIntentFilter;
    /**
     * Created in init only when a doorbell is present and shown by startChat; its cancel callback
     * sends the hang-up request.
     */
    private CommonProgressDialog mCommonProgressDialog;
    /**
     * Assigned on the ringtone thread in startAlarm and stopped and released in onDestroy; stays
     * null when no ringtone could be created.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Both locks are taken in wakeUpAndUnlock and given back in onDestroy, so the screen stays on
     * and unlocked for the whole call screen.
     */
    private PowerManager.WakeLock mWakeLock;
    private KeyguardManager.KeyguardLock mKeyguardLock;

    @Override
    public int getLayoutId() {
        return R.layout.activity_call;
    }

    /**
     * Binds the views and buttons, sets window flags so the screen shows over the lock screen,
     * prepares the receiver filter and, if a doorbell was passed, requests the image, labels the
     * caller, starts ringing and the timer, and builds the waiting dialog.
     */
    @Override
    protected void init() {
        tv_call_name = (TextView) findViewById(R.id.tv_call_name);
        iv_image = (ImageView) findViewById(R.id.iv_image);
        chronometer_time = (Chronometer) findViewById(R.id.chronometer_time);
        pb_progress = (ProgressBar) findViewById(R.id.pb_progress);
        ibtn_accept = (ImageButton) findViewById(R.id.ibtn_accept);
        ibtn_reject = (ImageButton) findViewById(R.id.ibtn_reject);
        ibtn_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startChat();
            }
        });
        ibtn_reject.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                rejectVideo();
            }
        });

        //设置Activity要显示的方式
        getWindow().addFlags(
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD //解除锁屏
                        //在keyguard上面显示
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // The two actions added here are the ones MyReceiver.onReceive tells apart by intent
        // action.
        mReceiver = new MyReceiver();
        mIntentFilter = new IntentFilter("cn.garlefen.eagleking.trans_data_event");
        mIntentFilter.addAction("cn.garlefen.eagleking.video_call_event");
        Bundle extras = getIntent().getExtras();
        mDoorBell = (DoorBellBean) extras.getSerializable("doorBell");
        String trigger = extras.getString("trigger");
        mControlCenter = DoorBellControlCenter.getInstance(this);
        if (mDoorBell != null) {
            // A non-empty "trigger" extra selects newImageRequest, otherwise oldImageRequest; both
            // are keyed by the device's anychat id.
            if (!TextUtils.isEmpty(trigger)) {
                mControlCenter.newImageRequest(mDoorBell.getDevice_anychat_id());
            } else {
                mControlCenter.oldImageRequest(mDoorBell.getDevice_anychat_id());
            }
            Timber.i("----请求图片" + mDoorBell);
            // With alias "Front" and device name "Bell1" the label reads "Front(Bell1)"; a null or
            // empty alias shows just "Bell1".
            if (mDoorBell.getAlias() != null && !mDoorBell.getAlias().isEmpty()) {
                tv_call_name.setText(mDoorBell.getAlias() + "(" + mDoorBell.getDevice_name() + ")");
            } else {
                tv_call_name.setText(mDoorBell.getDevice_name());
            }
            // The ringtone is set up off the main thread, so mMediaPlayer is assigned there rather
            // than in init.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Timber.i("播放系统铃声");
                    startAlarm();
                }
            }).start();
            chronometer_time.start();
            wakeUpAndUnlock(this);
            // The dialog is only built here; startChat is what adds it to the fragment manager.
            mCommonProgressDialog = new CommonProgressDialog();
            mCommonProgressDialog.setHintContent(getString(R.string.waiting));
            mCommonProgressDialog.setCancelable(false);
            mCommonProgressDialog.setOnCommonProgressDialogListener(new CommonProgressDialog.OnCommonProgressDialogListener() {
                @Override
                public void cancel() {
                    //发送挂断请求
                    mControlCenter.finishVideoCall(mDoorBell.getDevice_anychat_id());
                }
            });
        }
    }

    /**
     * 播放系统铃声
     */
    private void startAlarm() {
        // Without a default ringtone the method returns early and mMediaPlayer stays null, which
        // onDestroy checks before releasing.
        Uri alertUri = getSystemDefultRingtoneUri();
        if (alertUri == null) {
            return;
        }
        // MediaPlayer.create returns null when the URI cannot be played, in which case nothing
        // rings.
        mMediaPlayer = MediaPlayer.create(this, alertUri);
        if (mMediaPlayer != null) {
            // Looping keeps the ringtone going until onDestroy stops it.
            mMediaPlayer.setLooping(true);
            try {
                mMediaPlayer.prepare();
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }
            mMediaPlayer.start();
        }
    }

    private void wakeUpAndUnlock(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP turns the screen on at acquire time and SCREEN_BRIGHT keeps it
        // bright; no timeout is given, so the lock is held until onDestroy releases it.
        mWakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                "bright");
        mWakeLock.acquire();
        KeyguardManager mKeyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        mKeyguardLock = mKeyguardManager.newKeyguardLock("unLock");
        // The keyguard stays disabled until reenableKeyguard runs in onDestroy.
        mKeyguardLock.disableKeyguard();
    }

    /**
     * 获取系统默认铃声
     */
    private Uri getSystemDefultRingtoneUri() {
        // Returns the ringtone chosen in system settings, which may be null when none is set.
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * 拒绝接听视频
     */
    private void rejectVideo() {
        // Only sends the hang-up request; the screen itself closes when the finish event arrives
        // through MyReceiver or when back is pressed.
        if (mDoorBell != null) {
            mControlCenter.finishVideoCall(mDoorBell.getDevice_anychat_id());
        }
    }

    @Override
    public void onBackPressed() {//点击返回键，代表取消或拒绝
        // The superclass call finishes the activity, and the hang-up request is sent afterwards.
        super.onBackPressed();
        rejectVideo();
    }

    /**
     * 接通
     */
    private void startChat() {
        // Only an online flag of exactly 1 lets the call be accepted; any other value shows the
        // offline toast.
        if (mDoorBell != null && mDoorBell.getIsOnLine() == 1) {
            // If the dialog is already showing, a second tap neither adds it again nor sends
            // another startChat request.
            if (mCommonProgressDialog == null || mCommonProgressDialog.getDialog() == null || !mCommonProgressDialog.getDialog().isShowing()) {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.add(mCommonProgressDialog, "CommonProgressDialog");
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // has been saved.
                ft.commitAllowingStateLoss();
                mControlCenter.startChat(mDoorBell.getDevice_anychat_id());
            }
        } else {
            ToastUtil.showToast(getApplicationContext(), getString(R.string.device_offline));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Not exported on Android 13 and later, so only this app's own events arrive.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, mIntentFilter);
        }
        // Tells the control center a call screen is active; cleared again in onDestroy.
        DoorBellControlCenter.sIsCalling = true;
        // If the snapshot is still pending and a path was stored in the service's static field,
        // that image is shown here and the path is cleared so it is used once; the progress bar is
        // hidden even when decoding fails.
        if (pb_progress.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(KeepBackLocalService.sTargetPath)) {
            Drawable d = Drawable.createFromPath(KeepBackLocalService.sTargetPath);
            pb_progress.setVisibility(View.GONE);
            if (d != null) {
                // The image is stretched to the screen width while keeping its own intrinsic
                // height.
                d.setBounds(0, 0, ScreenUtil.getSrceenWidth(getApplicationContext()),
                        d.getIntrinsicHeight());
                iv_image.setBackgroundDrawable(d);
                iv_image.setVisibility(View.VISIBLE);
            }
            KeepBackLocalService.sTargetPath = null;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown stops the ringtone, releases the wake lock, re-enables the keyguard,
        // unregisters the receiver and clears the calling flag before dismissing any visible
        // dialog.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
        if (mWakeLock != null && mWakeLock.isHeld()) {
            mWakeLock.release();
        }
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
        unregisterReceiver(mReceiver);
        DoorBellControlCenter.sIsCalling = false;
        if (mCommonProgressDialog != null && mCommonProgressDialog.getDialog() != null && mCommonProgressDialog.getDialog().isShowing()) {
            mCommonProgressDialog.dismiss();
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A file-transfer event carries the snapshot path; the progress bar is hidden either
            // way, and the image is shown only when the file decodes into a drawable.
            if ("cn.garlefen.eagleking.trans_data_event".equals(intent.getAction())) {
                if ("type_anychat_trans_file".equals(intent.getStringExtra("type"))) {
                    String targetPath = intent.getStringExtra("targetPath");//拍照后得到的照片路径
                    intent.getIntExtra("dwUserid", 0);
                    Drawable d = Drawable.createFromPath(targetPath);
                    if (pb_progress != null) {
                        pb_progress.setVisibility(View.GONE);
                    }
                    if (d != null) {
                        d.setBounds(0, 0, ScreenUtil.getSrceenWidth(getApplicationContext()),
                                d.getIntrinsicHeight());
                        if (iv_image != null) {
                            iv_image.setBackgroundDrawable(d);
                            iv_image.setVisibility(View.VISIBLE);
                        }
                    }
                }
            } else if ("cn.garlefen.eagleking.video_call_event".equals(intent.getAction())) {
                // Missing integer extras fall back to 0, which the reply branch treats as the
                // connecting case.
                String type = intent.getStringExtra("type");
                int dwUserId = intent.getIntExtra("dwUserId", 0);
                int dwErrorCode = intent.getIntExtra("dwErrorCode", 0);
                int dwFlags = intent.getIntExtra("dwFlags", 0);
                int dwParam = intent.getIntExtra("dwParam", 0);
                String userStr = intent.getStringExtra("userStr");
                switch (type) {
                    // Incoming call requests are ignored on this screen.
                    case "type_brac_videocall_event_request":
                        break;
                    case "type_brac_videocall_event_reply"://响应
                        // The reply is forwarded to the control center before the dialog and
                        // toasts react to its error code.
                        mControlCenter.VideoCall_SessionReply(dwUserId, dwErrorCode, dwFlags, dwParam, userStr);
                        // Code 0 keeps the dialog open and only changes its text to the connecting
                        // message.
                        if (dwErrorCode == 0) {//正在连接
                            if (mCommonProgressDialog != null && mCommonProgressDialog.getDialog() != null)
                                mCommonProgressDialog.setHintContent(getString(R.string.connecting));
                        } else if (dwErrorCode == 100104) {//被拒绝
                            // For this code the dialog is dismissed; an empty or null userStr
                            // shows the standard refusal string, otherwise userStr itself is shown
                            // as the toast.
                            Timber.i("目标用户拒绝会话");
                            if (mCommonProgressDialog != null && mCommonProgressDialog.getDialog() != null) {
                                if (mCommonProgressDialog.getDialog().isShowing()) {
                                    mCommonProgressDialog.dismiss();
                                }
                            }
                            if (userStr == null || userStr.contentEquals("")) {
                                ToastUtil.showToast(getApplicationContext(), R.string.str_returncode_requestrefuse);
                            } else {//目标用户当前已在其它房间中
                                Timber.i("设备端在用户绑定房间");
                                ToastUtil.showToast(getApplicationContext(), userStr);
                            }
                        } else if (dwErrorCode == 100103) {//目标用户忙
                            // For this code the dialog is dismissed and the device-busy toast is
                            // shown.
                            if (mCommonProgressDialog != null && mCommonProgressDialog.getDialog() != null) {
                                if (mCommonProgressDialog.getDialog().isShowing()) {
                                    mCommonProgressDialog.dismiss();
                                }
                            }
                            ToastUtil.showToast(getApplicationContext(), getString(R.string.device_busy));
                        } else {
                            // Any other non-zero code only dismisses the dialog, with no toast,
                            // and the call screen stays open.
                            if (mCommonProgressDialog != null && mCommonProgressDialog.getDialog() != null) {
                                if (mCommonProgressDialog.getDialog().isShowing()) {
                                    mCommonProgressDialog.dismiss();
                                }
                            }
                        }
                        break;
                    // Once the session starts, the control center receives this activity and the
                    // doorbell to continue the call, and finishing here lets onDestroy stop the
                    // ringtone and release the locks.
                    case "type_brac_videocall_event_start"://连接成功
                        if (mCommonProgressDialog != null && mCommonProgressDialog.getDialog() != null) {
                            if (mCommonProgressDialog.getDialog().isShowing()) {
                                mCommonProgressDialog.dismiss();
                            }
                        }
                        mControlCenter.videoCall_SessionStart(CallActivity.this, mDoorBell, dwFlags, dwParam, userStr);
                        finish();
                        break;
                    case "type_brac_videocall_event_finish"://被挂断
                        // The control center is told the session ended before the dialog is
                        // dismissed and the screen closes.
                        mControlCenter.VideoCall_SessionEnd(dwUserId, dwFlags, dwParam, userStr);
                        if (mCommonProgressDialog != null && mCommonProgressDialog.getDialog() != null) {
                            if (mCommonProgressDialog.getDialog().isShowing()) {
                                mCommonProgressDialog.dismiss();
                            }
                        }
                        finish();
                        break;
                }
            }
        }
    }
}
