/*
 * Runs the doorbell video call screen. It joins the call room, shows the doorbell's remote video
 * on a SurfaceView, and offers snapshot, recording, mute, talk-back, camera switch and full-screen
 * controls. init binds the views and click handlers, registers a receiver for call, data, record,
 * screen-off and logout broadcasts, enters the room, and starts a loading animation. It then
 * starts a background thread that asks every 500 ms whether remote video has appeared. The timers
 * and that thread touch no views; they post MSG_* codes to MyHandler on the main thread, which
 * checks the video, auto-hides the bars and resets the door icon. The call ends through a confirm
 * dialog, a finish broadcast or onDestroy, which also stops the timers, polling and receiver.
 */
package cn.garlefen.mysmartdemo.doorbell;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;
import cn.garlefen.mysmartdemo.activity.BaseActivity;
import cn.garlefen.mysmartdemo.bean.DoorBellBean;
import cn.garlefen.mysmartdemo.control.ActivityCollector;
import cn.garlefen.mysmartdemo.control.DoorBellControlCenter;
import cn.garlefen.mysmartdemo.dialog.HintDialogFragmemt;
import cn.garlefen.mysmartdemo.util.ScreenUtil;
import cn.garlefen.mysmartdemo.util.ToastUtil;

import com.bairuitech.anychat.AnyChatCoreSDK;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

/**
 * 音视频通话页
 */

public class VideoActivity extends BaseActivity {

    /**
     * Message codes for MyHandler. The polling thread and both TimerTasks post these so that the
     * view changes they cause run on the main thread.
     */
    public static final int MSG_FORCE_FINISH = 4;
    public static final int MSG_VISIBLE = 3;
    public static final int MSG_CLOSE_LOCK = 2;
    public static final int MSG_CHECKAV = 1;
    LinearLayout actionbar;
    LinearLayout rl_title;
    TextView tv_title;
    RelativeLayout rl_back;
    SurfaceView surface_remote;
    RelativeLayout video_session;
    RelativeLayout rl_top;
    ImageButton ibtn_shortcut;
    ImageButton ibtn_record;
    ImageButton ibtn_mute;
    ImageButton ibtn_speak;
    RelativeLayout rl_top_container;
    RelativeLayout rl_bottom_container;
    ImageButton ibtn_open_door;
    LinearLayout ll_menu_container;
    TextView tv_time;
    ImageView iv_record;
    Chronometer c_record_time;
    RelativeLayout rl_record;
    RelativeLayout rl_have_camera;
    Button btn_exit_video2;
    FrameLayout fl_anim;
    ImageView iv_cat_load;
    ImageView iv_load_bg;
    TextView tv_loading;
    RelativeLayout rl_exit_fullscreen;
    Button btn_exit_video;
    Button btn_change_camera;
    ImageButton ibtn_fullscreen;
    ImageButton ibtn_exit_fullscreen;
    /**
     * Number of MSG_VISIBLE ticks since the bars were shown. At 3 the bars are hidden and the
     * count goes back to 0.
     */
    private int time = 0;
    private DoorBellControlCenter mControlCenter;
    private AnyChatCoreSDK mAnyChat;
    /**
     * True in landscape. While it is set, showTitle shows the top and bottom bars and starts the
     * auto-hide countdown; otherwise it hides them.
     */
    private boolean isHideTimeUse;
    private DoorBellBean mDoorBellBean;
    /**
     * Auto-hide task and timer, both null when no countdown is running. showTitle creates them
     * only when they are null, so a second tap while they run does not restart the count.
     */
    private TimerTask task;
    private Timer timer;
    /**
     * Talk-back state, where true means talking is off. It starts true, so the first tap on
     * ibtn_speak turns talking on; the room-entry broadcast also reads it to choose the speak
     * flag.
     */
    private boolean mIsMicMute = true;
    /**
     * Playback mute, toggled by ibtn_mute. The online-user broadcasts ask for the target's speak
     * stream (flag 1) only while this is false.
     */
    private boolean mIsSpeakerMute = false;
    private MyReceiver mReceiver;
    /**
     * Set by the full-screen button. While it is true, back and both exit buttons only leave full
     * screen and do not end the call.
     */
    private boolean mIsFullScreen = false;
    /**
     * Loop flag for the polling thread. The main thread sets it in initTimerCheckAv and clears it
     * in onDestroy, which ends the loop.
     */
    private boolean mIsCheckAv;
    /**
     * Once true, CheckVideoStatus does nothing. The receiver sets it back to false on room entry
     * and on the online broadcasts, so checking starts again.
     */
    boolean bOtherVideoOpened = false;
    /**
     * Lets only the first global layout pass record the portrait video area size into the two
     * fields below.
     */
    boolean isFirstLoad = true;
    int videoAreaWidth = 0;
    int videoAreaHeight = 0;
    private Timer mLockTimer;
    private LockTask mLockTask;
    /**
     * Static tick count for the door icon reset, shared by every instance of the class. It is
     * reset to 0 on each unlock success, when it reaches 6, and in onDestroy.
     */
    private static int lockTime;
    /**
     * Slot returned by mVideoHelper.bindVideo for the surface and passed to SetVideoUser. It is
     * bound again in onRestart and on the online broadcasts.
     */
    int videoIndex = 0;
    /**
     * Taken from the roomId extra, -1 when the extra is missing, and passed to enterRoom.
     */
    private int mRoomId;
    /**
     * The doorbell's AnyChat user id, taken from the DoorBellBean. It stays 0 if the bean extra is
     * missing.
     */
    private int mDwTargetUserId;
    private MyHandler mHandler;
    /**
     * Created only in startLoadAnim, so endLoadAnim, showVideo and onDestroy rely on that call
     * having run first.
     */
    private AnimatorSet mAnimatorSet;
    /**
     * True between a record start and stop. Both exit paths read it to stop an ongoing recording
     * before the call ends.
     */
    private boolean isRecord = false;
    private ProgressDialog mProgressDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_video;
    }

    /**
     * Holds the activity through a WeakReference, so queued messages from the timers and the
     * polling thread do not keep a finished activity reachable. The cases that test for null skip
     * their work once the activity is gone.
     */
    private static class MyHandler extends Handler {
        private WeakReference<VideoActivity> mActivity;

        MyHandler(VideoActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoActivity activity = mActivity.get();
            switch (msg.what) {

                case MSG_CHECKAV:
                    if (activity != null) {
                        activity.CheckVideoStatus();
                    }
                    break;
                case MSG_CLOSE_LOCK:
                    // LockTask first fires at delay 0 and then every second. Ticks at about 0, 1,
                    // 2, 3, 4 and 5 seconds make six, so the locked icon returns about five
                    // seconds after the unlock success.
                    lockTime++;
                    if (lockTime == 6) {
                        activity.ibtn_open_door.setImageResource(R.drawable.icon_lock_n);
                        lockTime = 0;
                        if (activity.mLockTask != null) {
                            activity.mLockTask.cancel();
                        }
                        if (activity.mLockTimer != null) {
                            activity.mLockTimer.cancel();
                        }
                    }
                    break;
                case MSG_VISIBLE:
                    if (activity != null) {
                        // showTitle's timer first fires after 1 ms and then every 1000 ms. The
                        // count therefore reaches 3 about two seconds after the bars appear, and
                        // they are hidden then.
                        activity.time++;
                        if (activity.time == 3) {
                            activity.rl_top_container.setVisibility(View.GONE);
                            activity.rl_bottom_container.setVisibility(View.GONE);
                            if (activity.timer != null) {
                                activity.timer.cancel();
                                // Both timer and task are nulled because a cancelled Timer or
                                // TimerTask cannot be scheduled again. This lets the next
                                // showTitle build new ones.
                                activity.timer = null;
                            }
                            if (activity.task != null) {
                                activity.task.cancel();
                                activity.task = null;
                            }
                            activity.time = 0;
                        }
                    }
                    break;
                case MSG_FORCE_FINISH:
                    if (activity != null) {
                        // Finishing leads to onDestroy, which runs the full cleanup and finishes
                        // the call.
                        activity.finish();
                        Timber.i("强制退出视频！");
                    }
            }
        }
    }

    @Override
    protected void init() {
        actionbar = (LinearLayout) findViewById(R.id.actionbar);
        rl_title = (LinearLayout) findViewById(R.id.title);
        tv_title = (TextView) findViewById(R.id.tv_title);
        rl_back = (RelativeLayout) findViewById(R.id.rl_back);
        surface_remote = (SurfaceView) findViewById(R.id.surface_remote);
        video_session = (RelativeLayout) findViewById(R.id.video_session);
        rl_top = (RelativeLayout) findViewById(R.id.rl_top);
        ibtn_shortcut = (ImageButton) findViewById(R.id.ibtn_shortcut);
        ibtn_record = (ImageButton) findViewById(R.id.ibtn_record);
        ibtn_mute = (ImageButton) findViewById(R.id.ibtn_mute);
        ibtn_speak = (ImageButton) findViewById(R.id.ibtn_speak);
        rl_top_container = (RelativeLayout) findViewById(R.id.rl_top_container);
        rl_bottom_container = (RelativeLayout) findViewById(R.id.rl_bottom_container);
        ibtn_open_door = (ImageButton) findViewById(R.id.ibtn_open_door);
        ll_menu_container = (LinearLayout) findViewById(R.id.ll_menu_container);
        tv_time = (TextView) findViewById(R.id.tv_time);
        iv_record = (ImageView) findViewById(R.id.iv_record);
        c_record_time = (Chronometer) findViewById(R.id.c_record_time);
        rl_record = (RelativeLayout) findViewById(R.id.rl_record);
        rl_have_camera = (RelativeLayout) findViewById(R.id.rl_have_camera);
        btn_exit_video2 = (Button) findViewById(R.id.btn_exit_video2);
        fl_anim = (FrameLayout) findViewById(R.id.fl_anim);
        iv_cat_load = (ImageView) findViewById(R.id.iv_cat_load);
        iv_load_bg = (ImageView) findViewById(R.id.iv_load_bg);
        tv_loading = (TextView) findViewById(R.id.tv_loading);
        rl_exit_fullscreen = (RelativeLayout) findViewById(R.id.rl_exit_fullscreen);
        btn_exit_video = (Button) findViewById(R.id.btn_exit_video);
        btn_change_camera = (Button) findViewById(R.id.btn_change_camera);
        ibtn_fullscreen = (ImageButton) findViewById(R.id.ibtn_fullscreen);
        ibtn_exit_fullscreen = (ImageButton) findViewById(R.id.ibtn_exit_fullscreen);


        ibtn_shortcut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //截取视频
                startCutShort();
            }
        });
        ibtn_record.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When recording starts, the chronometer restarts from the current time. When it
                // stops, the base is reset and the record row is hidden.
                if (!isRecord) {
                    Timber.i("开始录制视频");
                    isRecord = true;
                    startRecord();
                    ibtn_record.setImageResource(R.drawable.icon_camera_p);
                    rl_record.setVisibility(View.VISIBLE);
                    if (c_record_time != null) {
                        c_record_time.setBase(SystemClock.elapsedRealtime());
                    }
                    //设置实时显示时间的格式
                    int recordingTime = (int) ((SystemClock.elapsedRealtime() - c_record_time.getBase()) / 1000 / 60);
                    c_record_time.setFormat("0" + recordingTime + ":%s");
                    c_record_time.start();
                } else {
                    stopRecord();
                    ibtn_record.setImageResource(R.drawable.icon_camera_n);
                    isRecord = false;
                    c_record_time.setBase(SystemClock.elapsedRealtime());
                    rl_record.setVisibility(View.GONE);
                }
            }
        });
        ibtn_mute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unmuting passes (-1, 60) to AudioSetVolume and muting passes (1, 0). The icon
                // and the flag follow the change.
                if (mIsSpeakerMute) {
                    mAnyChat.AudioSetVolume(-1, 60);
                    ibtn_mute.setImageResource(R.drawable.icon_mute_n);
                    Timber.i("MIC 关闭静音");
                    mIsSpeakerMute = false;
                } else {
                    mAnyChat.AudioSetVolume(1, 0);
                    ibtn_mute.setImageResource(R.drawable.icon_mute_p);
                    Timber.i("MIC 开启静音");
                    mIsSpeakerMute = true;
                }
            }
        });
        ibtn_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From Android 6 the toggle runs only after RECORD_AUDIO is granted, and a refusal
                // changes nothing. Older versions toggle directly with the same steps.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    requestPermission(Manifest.permission.RECORD_AUDIO, new OnRequestPermissionListener() {
                        @Override
                        public void onCompleted(boolean isAccept) {
                            if (isAccept) {
                                // A true flag means talking is off, so this tap sends 60 to turn
                                // it on; otherwise it sends 0.
                                if (mIsMicMute) {
                                    mControlCenter.userSpeakControl(-1, 60);
                                    ibtn_speak.setImageResource(R.drawable.icon_speake_p);
                                    Timber.i("开启对讲");
                                    mIsMicMute = false;
                                } else {
                                    mControlCenter.userSpeakControl(-1, 0);
                                    ibtn_speak.setImageResource(R.drawable.icon_speake_n);
                                    Timber.i("关闭对讲");
                                    mIsMicMute = true;
                                }
                            }
                        }
                    });
                } else {
                    if (mIsMicMute) {
                        mControlCenter.userSpeakControl(-1, 60);
                        ibtn_speak.setImageResource(R.drawable.icon_speake_p);
                        Timber.i("开启对讲");
                        mIsMicMute = false;
                    } else {
                        mControlCenter.userSpeakControl(-1, 0);
                        ibtn_speak.setImageResource(R.drawable.icon_speake_n);
                        Timber.i("关闭对讲");
                        mIsMicMute = true;
                    }
                }
            }
        });

        ibtn_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the overlay bars and hides the portrait menu, camera row, second exit
                // button and title. It stamps tv_time once with the current date and time, then
                // asks for landscape; resizing is done in onConfigurationChanged.
                mIsFullScreen = true;
                rl_top_container.setVisibility(View.VISIBLE);
                rl_bottom_container.setVisibility(View.VISIBLE);
                ll_menu_container.setVisibility(View.GONE);
                rl_have_camera.setVisibility(View.GONE);
                btn_exit_video2.setVisibility(View.GONE);
                rl_title.setVisibility(View.GONE);
                tv_time.setText(SimpleDateFormat.getDateTimeInstance().format(new Date(System.currentTimeMillis())));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        });
        rl_exit_fullscreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitFullScreen();
            }
        });
        // Tapping the video area shows the bars again with a fresh countdown in landscape, and
        // hides them in portrait.
        video_session.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTitle();
            }
        });
        ibtn_open_door.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToastUtil.showToast(VideoActivity.this, "正在开发...");
            }
        });
        rl_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitVideo();
            }
        });
        btn_change_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks the control center to switch the doorbell's camera, addressed by the
                // doorbell's user id.
                mControlCenter.changeCamera(mDwTargetUserId);
            }
        });
        btn_exit_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitVideo();
            }
        });
        btn_exit_video2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                exitVideo();
            }
        });
        //锁屏时也显示并解除键盘锁
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        // Default title, replaced below by the alias and device name when the bean is present.
        tv_title.setText(getString(R.string.video_full));
        mDoorBellBean = (DoorBellBean) getIntent().getSerializableExtra("doorBell");
        mRoomId = getIntent().getIntExtra("roomId", -1);
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.waiting));
        // Not cancelable. Once shown on exit, it stays up until onDestroy dismisses it.
        mProgressDialog.setCancelable(false);
        //标题装配
        if (mDoorBellBean != null) {
            tv_title.setText(mDoorBellBean.getAlias() + "  " + mDoorBellBean.getDevice_name());
            tv_title.setTextColor(getResources().getColor(R.color.white));
            // An IsDualCamera value of 0 shows the camera row and 1 shows the second exit button;
            // any other value hides both.
            rl_have_camera.setVisibility(mDoorBellBean.getIsDualCamera() == 0 ? View.VISIBLE : View.GONE);
            btn_exit_video2.setVisibility(mDoorBellBean.getIsDualCamera() == 1 ? View.VISIBLE : View.GONE);
        }
        rl_back.setVisibility(View.VISIBLE);
        mHandler = new MyHandler(this);
        mControlCenter = DoorBellControlCenter.getInstance(this);
        mReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.garlefen.eagleking.video_call_event");
        filter.addAction("cn.garlefen.eagleking.base_event");
        filter.addAction("cn.garlefen.eagleking.trans_data_event");
        filter.addAction("cn.garlefen.eagleking.record_event");
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("cn.garlefen.eagleking_logo_out");
        AudioManager audio = (AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        int cursignalV = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
        int maxV = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Only a music volume at its maximum is lowered, by 2 and with no UI flag. With a maximum
        // of 15, a volume of 15 becomes 13, while 14 is left as it is.
        if (cursignalV == maxV) {
            cursignalV = cursignalV - 2;
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, cursignalV, 0);
        }
        if (mDoorBellBean != null) {
            mDwTargetUserId = mDoorBellBean.getDevice_anychat_id();
        }
        mAnyChat = AnyChatCoreSDK.getInstance(getApplicationContext());
        surface_remote.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // When SDK option 83 reads 5, frames go through mVideoHelper: the surface holder is bound
        // to a slot, and that slot is tied to the doorbell user. Otherwise showVideo sets up the
        // surface on each check.
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            videoIndex = mAnyChat.mVideoHelper.bindVideo(surface_remote.getHolder());
            mAnyChat.mVideoHelper.SetVideoUser(videoIndex, mDwTargetUserId);
        }
        // From API 33 the receiver is registered as not exported, so broadcasts from other apps
        // are not delivered to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
        // Runs after the receiver is registered, so room and online-user broadcasts sent from here
        // on reach MyReceiver.
        mControlCenter.enterRoom(mRoomId, "");
        initView();
        startLoadAnim();
        //开启线程检查视频状态
        initTimerCheckAv();
    }

    /**
     * The cat pulses between scale 1 and 0.9, and the background grows from 0.8 to 3 while fading
     * from alpha 0.6 to 0. Every part repeats forever, so the end listener runs only when end() is
     * called on the set.
     */
    public void startLoadAnim() {
        fl_anim.setVisibility(View.VISIBLE);
        ObjectAnimator catScaleXAnim = ObjectAnimator.ofFloat(iv_cat_load, "scaleX", 1f, 0.9f, 1f);
        ObjectAnimator catScaleYAnim = ObjectAnimator.ofFloat(iv_cat_load, "scaleY", 1f, 0.9f, 1f);
        ObjectAnimator bgScaleXAnim = ObjectAnimator.ofFloat(iv_load_bg, "scaleX", 0.8f, 3f);
        ObjectAnimator bgScaleYAnim = ObjectAnimator.ofFloat(iv_load_bg, "scaleY", 0.8f, 3f);
        ObjectAnimator bgAlphaAnim = ObjectAnimator.ofFloat(iv_load_bg, "alpha", 0.6f, 0f);
        // Counts linearly from 1 to 4 over the 1000 ms set duration. Values 1, 2 and 3 give one to
        // three dots for about a third of a second each; 4 appears only at the very end of a cycle
        // and leaves the text unchanged.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(1, 4);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setInterpolator(new LinearInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int currentValue = (Integer) valueAnimator.getAnimatedValue();
                if (currentValue == 1) {
                    tv_loading.setText(getString(R.string.loading) + ".");
                } else if (currentValue == 2) {
                    tv_loading.setText(getString(R.string.loading) + "..");
                } else if (currentValue == 3) {
                    tv_loading.setText(getString(R.string.loading) + "...");
                }
            }
        });
        mAnimatorSet = new AnimatorSet();
        catScaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
        catScaleXAnim.setRepeatMode(ValueAnimator.REVERSE);
        catScaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
        catScaleYAnim.setRepeatMode(ValueAnimator.REVERSE);
        bgScaleXAnim.setRepeatCount(ValueAnimator.INFINITE);
        bgScaleXAnim.setRepeatMode(ValueAnimator.RESTART);
        bgScaleYAnim.setRepeatCount(ValueAnimator.INFINITE);
        bgScaleYAnim.setRepeatMode(ValueAnimator.RESTART);
        bgAlphaAnim.setRepeatCount(ValueAnimator.INFINITE);
        bgAlphaAnim.setRepeatMode(ValueAnimator.RESTART);
        mAnimatorSet.playTogether(catScaleXAnim, bgScaleXAnim, catScaleYAnim, bgScaleYAnim, bgAlphaAnim, valueAnimator);
        mAnimatorSet.setDuration(1000);
        mAnimatorSet.start();
        mAnimatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Runs when endLoadAnim or onDestroy calls end(), hiding the loading overlay
                // together with the animation.
                fl_anim.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the overlay and stops the set. end() also fires the listener set in startLoadAnim,
     * which hides fl_anim again.
     */
    public void endLoadAnim() {
        fl_anim.setVisibility(View.GONE);
        mAnimatorSet.end();
    }

    private void initView() {
        // One try covers every step, so a failing SDK call skips the rest, including the camera
        // choice and isHideTimeUse.
        try {
            mAnyChat.AudioSetVolume(-1, 60);
            surface_remote.setTag(mDwTargetUserId);
            video_session.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Only the first pass is recorded, because later passes can see sizes already
                    // changed by full screen.
                    if (isFirstLoad) {
                        isFirstLoad = false;
                        videoAreaWidth = video_session.getWidth();
                        videoAreaHeight = video_session.getHeight();
                        adjuestVideoNormalSize();
                    }
                }
            });

            // When option 95 is 3, the SDK camera helper picks index 0 if there are several
            // cameras. Otherwise the first capture name containing "Front" is selected. With one
            // camera or none, nothing is selected.
            int camdriverCtrl = AnyChatCoreSDK.GetSDKOptionInt(95);
            if (camdriverCtrl == 3) {
                if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                    AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(0);
                }
            } else {
                String[] videolist = mAnyChat.EnumVideoCapture();
                if (videolist != null && videolist.length > 1)
                    for (String videoStr : videolist) {
                        if (videoStr.contains("Front")) {
                            mAnyChat.SelectVideoCapture(videoStr); // 选择前置摄像头
                            break;
                        }
                    }
            }
            // Starts in the state that matches the current orientation, so showTitle behaves
            // correctly before any configuration change.
            isHideTimeUse = getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts MSG_CHECKAV every 500 ms until onDestroy clears mIsCheckAv. It keeps posting after
     * video appears, and CheckVideoStatus then returns early. An interrupt is only logged, and the
     * loop goes on.
     */
    private void initTimerCheckAv() {
        mIsCheckAv = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (mIsCheckAv) {
                    mHandler.sendEmptyMessage(MSG_CHECKAV);
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Portrait restores the recorded video size, shows the system bar and pads the action bar
        // by the status bar height. Landscape fills the display, hides the status bar and drops
        // the padding. showTitle then shows or hides the overlay bars to match.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            adjuestVideoNormalSize();
            isHideTimeUse = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                actionbar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                actionbar.setPadding(0, ScreenUtil.getStatusHeight(this), 0, 0);
            }
        } else {
            adjuestVideoFullSize();
            isHideTimeUse = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                actionbar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                actionbar.setPadding(0, 0, 0, 0);
            }
        }
        showTitle();
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Restores video_session to the size captured on the first layout pass and makes the surface
     * fill it.
     */
    public void adjuestVideoNormalSize() {
        RelativeLayout.LayoutParams layout = (RelativeLayout.LayoutParams) video_session
                .getLayoutParams();
        layout.width = videoAreaWidth;
        layout.height = videoAreaHeight;
        video_session.setLayoutParams(layout);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        surface_remote.setLayoutParams(params);
    }

    public void adjuestVideoFullSize() {

        // These locals shadow the fields of the same name, so the recorded portrait size stays
        // intact for adjuestVideoNormalSize.
        int videoAreaWidth = getResources().getDisplayMetrics().widthPixels;
        int videoAreaHeight = getResources().getDisplayMetrics().heightPixels;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        params.width = videoAreaWidth;
        params.height = videoAreaHeight;
        video_session.setLayoutParams(params);
        // The same params object was just set on video_session, so this rule is added to the one
        // object both views hold.
        params.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
        surface_remote.setLayoutParams(params);
    }

    @Override
    protected void onStart() {
        Timber.e("-------------onStart");
        super.onStart();
    }

    @Override
    protected void onRestart() {
        Timber.e("-------------onRestart");
        super.onRestart();
        //onrestart 重新打开视频
        speakCameraControl(-1, 1);
        speakCameraControl(mDwTargetUserId, 1);
        if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
            videoIndex = mAnyChat.mVideoHelper.bindVideo(surface_remote.getHolder());
            mAnyChat.mVideoHelper.SetVideoUser(videoIndex, mDwTargetUserId);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Timber.e("-------------onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Timber.e("-------------onStop");
    }

    @Override
    protected void onResume() {
        Timber.e("-----onResume");
        super.onResume();
    }

    /**
     * Exceptions are logged and swallowed, so the exit paths, the receiver and onDestroy carry on
     * after a failure.
     */
    public void forceFinishVideoCall() {
        try {
            mControlCenter.finishVideoCall(mDwTargetUserId);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        try {
            if (mLockTimer != null) {
                mLockTimer.cancel();
                mLockTimer = null;
            }
            if (mLockTask != null) {
                mLockTask.cancel();
                mLockTask = null;
            }
            if (c_record_time != null) {
                c_record_time.setBase(SystemClock.elapsedRealtime());
            }
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.end();
            }
            lockTime = 0;
            mIsCheckAv = false;
            // In full screen this only restores the portrait layout. Otherwise it stops recording
            // and finishes the call with the doorbell.
            exitVideoWithoutDiaolog();
            unregisterReceiver(mReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sits outside the try, so the progress dialog is dismissed even if an earlier cleanup
        // step threw.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        Timber.i("-------onDestroy");
        super.onDestroy();
    }


    /**
     * 设置对讲以及摄像头
     *
     * @param userId
     * @param isControl
     */
    private void speakCameraControl(int userId, int isControl) {
        // For user -1 the camera flag is always 0, and only speech follows isControl. For any
        // other user, both speech and camera follow isControl. For example, speakCameraControl(-1,
        // 1) sends speak 1 and camera 0.
        if (userId == -1) {
            mControlCenter.userSpeakControl(userId, isControl);
            mControlCenter.userCameraControl(userId, 0);
        } else {
            mControlCenter.userSpeakControl(userId, isControl);
            mControlCenter.userCameraControl(userId, isControl);
        }
    }

    @Override
    public void onBackPressed() {
        // Back follows the same path as the exit buttons: leave full screen first, otherwise ask
        // for confirmation.
        exitVideo();
    }

    private void exitVideo() {
        try {
            // In full screen the first exit press only returns to portrait. In portrait a
            // confirmation dialog is shown; on confirm it stops any recording, shows the progress
            // dialog and finishes the call. The screen closes once the finish broadcast arrives in
            // MyReceiver.
            if (mIsFullScreen) {
                exitFullScreen();
            } else {
                final HintDialogFragmemt hintDialog = new HintDialogFragmemt();
                hintDialog.setHintContent(getString(R.string.is_video_exit));
                hintDialog.show(getSupportFragmentManager(), "HintDialogFragmemt");
                hintDialog.setOnHintDialogListener(new HintDialogFragmemt.OnHintDialogListener() {
                    @Override
                    public void confirm(boolean isConfirm) {
                        hintDialog.dismiss();
                        if (isConfirm) {
                            if (isRecord) {
                                stopRecord();
                            }
                            mProgressDialog.show();
                            forceFinishVideoCall();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void exitVideoWithoutDiaolog() {
        try {
            if (mIsFullScreen) {
                exitFullScreen();
            } else {
                if (isRecord) {
                    stopRecord();
                }
                forceFinishVideoCall();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void CheckVideoStatus() {
        try {
            // After remote video has shown once, the flag stays set until a room or online
            // broadcast clears it, so later polls do no work.
            if (!bOtherVideoOpened) {
                int camerastate = mAnyChat.GetCameraState(mDwTargetUserId);
                Timber.e("----------camerastate:" + camerastate + "----videowidth:" + mAnyChat.GetUserVideoWidth(mDwTargetUserId));
                boolean bInitYUV = true;
                // bInitYUV is true only when option 83 reads 5, which selects the mVideoHelper
                // path in showVideo.
                if (AnyChatCoreSDK.GetSDKOptionInt(83) == 5) {
                    bInitYUV = true;
                } else {
                    bInitYUV = false;
                }
                SurfaceHolder holder = surface_remote.getHolder();
                if (camerastate == 0) {//没有摄像头，也要判断下对方有没有视频
                    showVideo(holder, bInitYUV, false);
                } else {
                    showVideo(holder, bInitYUV, true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showVideo(SurfaceHolder holder, boolean bInitYUV, boolean isShow) {
        // Without the helper path, each check sets the surface to RGB_565, fixes its size to the
        // video width and height the SDK reports for user -1, and hands the surface to SetVideoPos
        // for the doorbell. With the helper path, the bound slot is tied to the doorbell again.
        if (!bInitYUV) {
            holder.setFormat(PixelFormat.RGB_565);
            holder.setFixedSize(mAnyChat.GetUserVideoWidth(-1),
                    mAnyChat.GetUserVideoHeight(-1));
            mAnyChat.SetVideoPos(mDwTargetUserId, holder.getSurface(), 0, 0, 0, 0);
        } else {
            mAnyChat.mVideoHelper.SetVideoUser(videoIndex, mDwTargetUserId);
        }
        // Only a nonzero camera state reaches this point. It ends the loading animation, clears
        // the surface background so the video shows, and sets the flag that stops further checks.
        if (isShow) {
            if (mAnimatorSet.isRunning()) {
                endLoadAnim();
            }
            surface_remote.setBackgroundDrawable(null);
            surface_remote.setBackgroundColor(0);
            bOtherVideoOpened = true;
        }
    }

    private void exitFullScreen() {
        mIsFullScreen = false;
        rl_top_container.setVisibility(View.GONE);
        rl_bottom_container.setVisibility(View.GONE);
        ll_menu_container.setVisibility(View.VISIBLE);
        rl_title.setVisibility(View.VISIBLE);
        // Reads mDoorBellBean to restore the camera row and the second exit button in the same way
        // init does.
        rl_have_camera.setVisibility(mDoorBellBean.getIsDualCamera() == 0 ? View.VISIBLE : View.GONE);
        btn_exit_video2.setVisibility(mDoorBellBean.getIsDualCamera() == 1 ? View.VISIBLE : View.GONE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * 视频截取
     */
    private void startCutShort() {
        mControlCenter.snapShot(mDwTargetUserId);
    }

    /**
     * 开始录制视频
     */
    private void startRecord() {
        mControlCenter.startRecord(mDwTargetUserId);
    }

    /**
     * 停止录制视频
     */
    private void stopRecord() {
        // Called from the record toggle and from both exit paths when isRecord is set.
        mControlCenter.stopRecord(mDwTargetUserId);
    }

    /**
     * 横屏时显示顶部和底部栏，并定时自动隐藏
     */
    private void showTitle() {
        // The countdown only starts when task and timer are null, so repeated taps keep the
        // existing schedule instead of resetting time.
        if (isHideTimeUse) {
            rl_top_container.setVisibility(View.VISIBLE);
            rl_bottom_container.setVisibility(View.VISIBLE);
            if (task == null) {
                task = new TimerTask() {
                    @Override
                    public void run() {
                        Message msg = new Message();
                        msg.what = MSG_VISIBLE;
                        mHandler.sendMessage(msg);
                    }
                };
            }
            if (timer == null) {
                timer = new Timer();
                // The first run comes after 1 ms and later runs every 1000 ms; the third
                // MSG_VISIBLE tick hides the bars.
                timer.schedule(task, 1, 1000);
            }
        } else {
            rl_top_container.setVisibility(View.GONE);
            rl_bottom_container.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches on the broadcast action, then on the "type" extra.
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String type = intent.getStringExtra("type");
            switch (intent.getAction()) {
                case "cn.garlefen.eagleking.base_event":
                    switch (type) {
                        case "type_anychat_link_close": //网络断开
                            forceFinishVideoCall();
                            finish();
                            break;
                        case "type_anychat_enter_room":
                            // Defaults to -1 when the extra is missing, so only an explicit 0
                            // counts as success. It then sets the user -1 speak stream from
                            // mIsMicMute and restarts video checks.
                            int errorCode = intent.getIntExtra("dwErrorCode", -1);
                            if (errorCode == 0) {
                                if (mIsMicMute) {
                                    speakCameraControl(-1, 0);
                                } else {
                                    speakCameraControl(-1, 1);
                                }
                                bOtherVideoOpened = false;
                            }
                            break;
                        case "type_anychat_online_user":
                            // The online and at-room cases do the same work. They bind the surface
                            // to a new slot for the doorbell, ask for its speak stream only when
                            // playback is not muted, turn its camera on, and restart video checks.
                            videoIndex = mAnyChat.mVideoHelper.bindVideo(surface_remote.getHolder());
                            mAnyChat.mVideoHelper.SetVideoUser(videoIndex, mDwTargetUserId);
                            mControlCenter.userSpeakControl(mDwTargetUserId, !mIsSpeakerMute ? 1 : 0);
                            mControlCenter.userCameraControl(mDwTargetUserId, 1);
                            bOtherVideoOpened = false;
                            Timber.e("----------TYPE_ANYCHAT_ONLINE_USER:" + mDwTargetUserId);
                            break;
                        case "type_anychat_user_at_room":
                            videoIndex = mAnyChat.mVideoHelper.bindVideo(surface_remote.getHolder());
                            mAnyChat.mVideoHelper.SetVideoUser(videoIndex, mDwTargetUserId);
                            mControlCenter.userSpeakControl(mDwTargetUserId, !mIsSpeakerMute ? 1 : 0);
                            mControlCenter.userCameraControl(mDwTargetUserId, 1);
                            bOtherVideoOpened = false;
                            break;
                    }
                    break;
                case "cn.garlefen.eagleking_logo_out":
                    // A logout broadcast closes every activity tracked by ActivityCollector, not
                    // only this one.
                    ActivityCollector.finishAll();
                    break;
                case "cn.garlefen.eagleking.trans_data_event":
                    if ("type_anychat_trans_buffer".equals(type)) {
                        // On unlock success the unlocked icon is shown. Any previous lock timer
                        // and task are cancelled, and a new pair starts at 0, so repeated
                        // successes restart the roughly five-second icon reset.
                        if ("success".equals(intent.getStringExtra("result"))) {
                            ToastUtil.showToast(getApplicationContext(), R.string.open_door_succ);
                            ibtn_open_door.setImageResource(R.drawable.icon_lock_p);
                            lockTime = 0;
                            if (mLockTimer != null) {
                                mLockTimer.cancel();
                                mLockTimer.purge();
                            }
                            if (mLockTask != null) {
                                mLockTask.cancel();
                            }
                            mLockTimer = new Timer();
                            mLockTask = new LockTask();
                            mLockTimer.schedule(mLockTask, 0, 1000);
                        }
                    }
                    break;
                case "cn.garlefen.eagleking.video_call_event":
                    // When the call finishes, speech for user -1 and both streams for the doorbell
                    // are turned off before the room is left and the screen closes.
                    if ("type_brac_videocall_event_finish".equals(type)) {
                        Timber.e("------------TYPE_BRAC_VIDEOCALL_EVENT_FINISH");
                        speakCameraControl(-1, 0);
                        speakCameraControl(mDwTargetUserId, 0);
                        mControlCenter.leaveRoom(-1);
                        finish();
                    }
                    break;
                case "cn.garlefen.eagleking.record_event":
                    if ("type_anychat_record".equals(type)) {
                        Uri uri = Uri.parse("file://" + intent.getStringExtra("lpFileName"));
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } else if ("type_anychat_snap_shot".equals(type)) {
                        ToastUtil.showToast(getApplicationContext(), R.string.cut_picture);
                    }
                    break;
                case Intent.ACTION_SCREEN_OFF:
                    // Turning the screen off ends the call with the doorbell. The activity itself
                    // is left open.
                    forceFinishVideoCall();
                    break;
            }
        }
    }

    /**
     * Runs on the Timer thread and only posts MSG_CLOSE_LOCK, leaving the icon change and counting
     * to MyHandler on the main thread.
     */
    private class LockTask extends TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            msg.what = MSG_CLOSE_LOCK;
            mHandler.sendMessage(msg);
        }
    }
}
