/*
 * Shows the live feed of the current room's selected panoramic camera above a grid of that room's
 * devices. onCreate reads the room and camera from RoomManager, builds views and listeners, fills
 * the grid, asks for camera and storage permissions and registers with EventBus. Connection
 * progress then arrives as EventMessage actions in onEventMainThread, which starts playback,
 * retries the call or shows a failure text. Button clicks switch view modes, mute, full screen and
 * screenshots, and the voice button works as push-to-talk. Back, home and reject all end the P2P
 * session and close the activity.
 */
package com.cyvelin.smartlife.view.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.NestedScrollView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.DevAdapter;
import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.WifiEquipmentModel;
import com.cyvelin.smartlife.model.YKModel;
import com.cyvelin.smartlife.model.manager.RoomManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.presenter.RoomPresenter;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.NetSpeedUtils;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.cyvelin.smartlife.widget.ExpandGridView;
import com.cyvelin.smartlife.widget.PercentLinearLayout;
import com.cyvelin.smartlife.widget.PercentRelativeLayout;
import com.cyvelin.smartlife.widget.TitleLayout;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.lsemtmf.genersdk.tools.commen.ToastTools;
import com.p2p.core.P2PHandler;
import com.p2p.core.pano.BasePanoActivity;
import com.p2p.core.pano.PanoManager;
import com.p2p.core.pano.PanoParentRelativelayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Overrides initParent, initRelativeLayout, callDevice and getSubType of BasePanoActivity with
 * this camera's views, credentials and subtype, and acts as the click listener for every control
 * except the voice button, which has its own touch listener.
 */
public class PanoActivity extends BasePanoActivity implements View.OnClickListener {

    private static final String TAG = "PanoActivity";
    public TextView textView_devnumber;
    public ExpandGridView pano_gridView;
    public TextView textView_null;
    private DevAdapter devAdapter;
    private NetSpeedUtils netSpeedUtils;
    /**
     * The five view-mode labels are also collected in textViewList, so updateVideoModeText can
     * highlight the chosen one and reset the rest.
     */
    private TextView video_mode_quarter, video_mode_2plane, video_mode_navmix, video_mode_cylinder, video_mode_navsphere;
    private List<TextView> textViewList = new ArrayList<>();
    /**
     * Starts true; each mute click passes its negation to setMute and then flips it, and the icon
     * is chosen from the new value.
     */
    private boolean isSoundOpen = true;
    /**
     * True from voice-button press to release; it keeps a repeated ACTION_DOWN from calling speak
     * again.
     */
    private boolean isSpeak = false;
    /**
     * userId, callID and CallPwd are read once in initView and reused by every callDevice, so a
     * later change of the current camera does not change which device is called.
     */
    private String userId;
    private String callID;
    private String CallPwd;
    private PercentRelativeLayout monitor;
    /**
     * Flipped both by the full-screen button and by the back key while in full screen;
     * setFullScreen applies the new value.
     */
    public boolean isFullScreen = false;
    private PercentLinearLayout deviceInfo;
    /**
     * Set once after the first layout of rlP2pview and used to restore the monitor's height when
     * full screen ends; it is 0 if full screen is left before that layout has run.
     */
    private int monitorHeight;
    private NestedScrollView device;
    private ImageView viewWrapper, btnVoice, btnMute, btnFullsc, btnPrtsc, btnRefresh, image_back;
    private Button btnVedio;
    private LinearLayout control_top, layout_voice_state;
    private RoomModel currentRoom;
    private CameraModel currentCameraModel;
    /**
     * Counts timeout rejections (reason 10). Nothing in this class resets it, so only the first
     * timeout of this activity instance triggers a retry.
     */
    private int CallCount;
    private TextView tvContent, monitor_counter, net_speed, tvCurrentCamera;
    private TitleLayout titleLayout;
    /**
     * Created during construction on the main thread, so its delayed runnables may update views
     * directly.
     */
    private Handler myHandler = new Handler();
    /**
     * Last shown speed in kb/s, computed in mHandler from P2PHandler's bytes per second.
     */
    private float now_vb;
    private float pre_vb = 0;
    /**
     * Top of the window's visible display frame, recorded in the same one-time layout callback as
     * monitorHeight.
     */
    public int statusBarHeight;
    /**
     * Starts true and is cleared only when the startup check denies camera or storage; once false,
     * the screenshot button does nothing.
     */
    private boolean hasPermission = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pano);
        // The room and camera must be read before initView, which dereferences currentCameraModel
        // for the call credentials and name; a missing room or camera throws here.
        currentRoom = RoomManager.getRoomManager().getCurrentRoom();
        currentCameraModel = currentRoom.getCurrentCameraModel();

        // initView creates devAdapter and textView_null, so it must run before bindList fills
        // them.
        initView();
        bindList();
        initPanoSDK();
        checkCamerPermission();
        registerEventBus();
        // mHandler is passed to NetSpeedUtils; its handler refreshes the visit counter and speed
        // text on messages whose what is 100.
        netSpeedUtils = new NetSpeedUtils(this, mHandler);
        netSpeedUtils.startShowNetSpeed();
        PanoManager.getInstance().cutShape(1.0f);
    }

    public void initView() {
        titleLayout = (TitleLayout) findViewById(R.id.title);
        titleLayout.setTitle("全景摄像头专用");
        image_back = (ImageView) titleLayout.findViewById(R.id.image_back);
        textView_devnumber = (TextView) findViewById(R.id.text_devnumber);

        pano_gridView = (ExpandGridView) findViewById(R.id.gridview_dev);
        textView_null = (TextView) findViewById(R.id.text_null);
        devAdapter = new DevAdapter(this);
        pano_gridView.setAdapter(devAdapter);
        pano_gridView.setHaveScrollbar(false);
        // Grid item clicks go to the static listener shared through RoomPresenter rather than to
        // this activity.
        pano_gridView.setOnItemClickListener(RoomPresenter.onItemClickListener);

        userId = UserManager.getUserManager().getCurrentUser(this).getCamera_userid();
        callID = currentCameraModel.getCameraId() + "";
        CallPwd = currentCameraModel.getPassword();
        device = (NestedScrollView) findViewById(R.id.device);
        tvContent = (TextView) findViewById(R.id.tv_content);
        tvContent.setText(getString(R.string.initing));
        control_top = (LinearLayout) findViewById(R.id.control_top);
        monitor_counter = (TextView) findViewById(R.id.monitor_counter);
        net_speed = (TextView) findViewById(R.id.net_speed);
        tvCurrentCamera = (TextView) findViewById(R.id.tvCurrentCamera);
        // The counter starts at zero and is later refreshed from ConstantManager.Monitor_Counter
        // by mHandler.
        monitor_counter.setText(getString(R.string.visit_count) + String.valueOf(0));
        tvCurrentCamera.setText(currentCameraModel.getName());
        // After 1500 ms the status line changes from the initializing text to a connecting message
        // with a bandwidth hint, whatever the connection state is by then.
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvContent.setText("正在连接监控...\n流畅观看需要50K以上网络上行");
            }
        }, 1500);
        layout_voice_state = (LinearLayout) findViewById(R.id.layout_voice_state);
        // initRelativeLayout looks up the same view id, so both assignments hold the same view.
        rlP2pview = (RelativeLayout) findViewById(R.id.rl_p2pview);

        // The height is only known after layout, so it is read in a global-layout callback that
        // removes itself first and therefore runs once.
        rlP2pview.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                rlP2pview.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                monitorHeight = rlP2pview.getHeight();
                Rect frame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                statusBarHeight = frame.top;
            }
        });
        deviceInfo = (PercentLinearLayout) findViewById(R.id.device_info);
        video_mode_quarter = (TextView) findViewById(R.id.video_mode_quarter);
        video_mode_2plane = (TextView) findViewById(R.id.video_mode_2plane);
        video_mode_navmix = (TextView) findViewById(R.id.video_mode_navmix);
        video_mode_cylinder = (TextView) findViewById(R.id.video_mode_cylinder);
        video_mode_navsphere = (TextView) findViewById(R.id.video_mode_navsphere);
        textViewList.add(video_mode_quarter);
        textViewList.add(video_mode_2plane);
        textViewList.add(video_mode_navmix);
        textViewList.add(video_mode_cylinder);
        textViewList.add(video_mode_navsphere);
        btnPrtsc = (ImageView) findViewById(R.id.btnPrtsc);
        btnMute = (ImageView) findViewById(R.id.btnMute);
        btnFullsc = (ImageView) findViewById(R.id.btnFullPtr);
        btnRefresh = (ImageView) findViewById(R.id.btnRefresh);
        btnVedio = (Button) findViewById(R.id.btn_video_mode);
        btnVoice = (ImageView) findViewById(R.id.send_voice);
        viewWrapper = (ImageView) findViewById(R.id.viewWrapper);
        monitor = (PercentRelativeLayout) findViewById(R.id.monitor);

        btnVedio.setOnClickListener(this);
        btnPrtsc.setOnClickListener(this);
        // Touch rather than click is used so that pressing starts talking and releasing stops it;
        // returning false lets the view keep its own touch handling.
        btnVoice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN://按下
                        if (!isSpeak) {
                            speak();
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP://松开
                        exitSpeak();
                        break;

                }
                return false;
            }

        });

        btnMute.setOnClickListener(this);
        btnFullsc.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        for (TextView tv : textViewList) {
            tv.setOnClickListener(this);
        }
    }

    /**
     * 刷新设备GridView
     */
    public void updateDevGridView(ArrayList<DeviceModel> deviceList, ArrayList<YKModel> ykList) {
        // The empty hint shows only when the lists and the adapter's wifi equipment are all
        // empty; for example, 0 devices, 0 remotes and 0 wifi devices gives VISIBLE.
        if (deviceList.size() + ykList.size() + devAdapter.getWifiModels().size() > 0) {
            textView_null.setVisibility(View.GONE);
        } else {
            textView_null.setVisibility(View.VISIBLE);
        }
        LogUtil.d("RoomFragment", "updateDevGridView");

        // The count covers devices, remotes and the adapter's wifi equipment; for example, 3
        // devices, 2 remotes and no wifi devices shows "5". Wifi equipment is not updated here,
        // unlike bindList.
        textView_devnumber.setText("" + (deviceList.size() + ykList.size() + devAdapter.getWifiModels().size()));
        devAdapter.setEquipmentList(deviceList);

        devAdapter.setIrEquipments(ykList);


        // Sorting runs after both lists are set, so it covers the new data.
        devAdapter.sortDevice();

    }

    /**
     * Asks for camera and both storage permissions at startup. A grant only logs, and any denied
     * entry clears hasPermission, which disables the screenshot button.
     */
    private void checkCamerPermission() {
        TedPermission.with(PanoActivity.this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.d(TAG, "onPermissionGranted: ");
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        for (String permission : deniedPermissions) {
                            if (permission.equals(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    || permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    || permission.equals(Manifest.permission.CAMERA)) {
                                hasPermission = false;
                            }
                        }
                    }
                })
                .setDeniedMessage("您没有授权CAMERA权限，请在设置中打开授权")
                .setPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    public void registerEventBus() {
        // Called once from onCreate; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onAvBytesPerSec(int array) {

    }

    @Override
    public void onDestroy() {
        // Unregisters first so that no event reaches views that are being torn down, then ends the
        // P2P session, and calls super last.
        EventBus.getDefault().unregister(this);
        P2PHandler.getInstance().finish();
        netSpeedUtils.stopShowNetSpeed();
        super.onDestroy();
    }

    /**
     * Only messages with what 100 update the UI; every message still goes on to the base
     * handleMessage.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                monitor_counter.setText(getString(R.string.visit_count) + String.valueOf(ConstantManager.Monitor_Counter));
                // Converts bytes per second to kb/s by dividing by 1024; for example, 51200 gives
                // 50.0.
                now_vb = P2PHandler.getInstance().getAvBytesPerSec() / 1024;
                net_speed.setText(String.valueOf(now_vb) + "kb/s");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 事件处理
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {

        // getAction must not return null, since equals is called on it.
        String action = event.getAction();
        if (action.equals("com.yoosee.P2P_ACCEPT")) {
            // An accepted call opens audio and starts playing, with the arguments as given.
            P2PHandler.getInstance().openAudioAndStartPlaying(1, 1);
        } else if (action.equals("com.yoosee.P2P_READY")) {
            // Once ready, playback starts, the placeholder is hidden and refresh is offered; the
            // ready text is cleared after 1000 ms.
            starPlay();
            viewWrapper.setVisibility(View.GONE);
            btnRefresh.setVisibility(View.VISIBLE);
            tvContent.setText(getString(R.string.ready_minitor));
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tvContent.setText("");
                }
            }, 1000);
        } else if (action.equals("com.yoosee.P2P_REJECT")) {
            // Each rejection reason in ConstantManager.Reject_Reson maps to a message. Reasons 1
            // and 10 share one retry: the first busy or timeout raises CallCount from 0 to 1 and
            // calls again, and the next raises it to 2 and leaves the text.
            switch (ConstantManager.Reject_Reson) {
                case 7:
                    tvContent.setText(getString(R.string.not_message));
                    break;
                case 9:
                    tvContent.setText(getString(R.string.camera_hungup));
                    break;
                case 0:
                    tvContent.setText(getString(R.string.camera_pass_error));
                    break;
                case 3:
                    tvContent.setText(getString(R.string.camera_userid_invaild));
                    break;
                case 1:
                    tvContent.setText(getString(R.string.camera_busy));
                    CallCount++;
                    if (CallCount <= 1) {
                        callDevice();
                    }
                    break;
                case 4:
                    tvContent.setText(getString(R.string.userid_invaild));
                    break;
                case 5:
                    tvContent.setText(getString(R.string.camera_userid_invaild));
                    break;
                case 13:
                    tvContent.setText(getString(R.string.connect_fail_remind));
                    break;
                case 2:
                    tvContent.setText(getString(R.string.unknow_error));
                    break;
                case 6:
                    tvContent.setText(getString(R.string.camera_offline));
                    break;
                case 10:
                    tvContent.setText(getString(R.string.connect_timeout));
                    CallCount++;
                    if (CallCount <= 1) {
                        Log.e("monitor", "first monitor fail");
                        tvContent.setText(getString(R.string.second_connect));
                        callDevice();
                    }
                    break;
                // Any reason without its own case shows the generic disconnect text.
                default:
                    tvContent.setText(getString(R.string.monitor_disconnect));
                    break;
            }

        }

        // These checks run for every event. Since an action equals only one string, at most one
        // branch of the whole method runs.
        if (action.equals("com.cyvelin.smartlifeREFRESH_PANO")) {
            // Only toggles the empty hint from the cached room; the adapter and count are not
            // refreshed.
            if (currentRoom.getDevices().size() + currentRoom.getYk().size() + currentRoom.getWifiEquipments().size() > 0) {
                textView_null.setVisibility(View.GONE);
            } else {
                textView_null.setVisibility(View.VISIBLE);
            }
        }
        if (action.equals("com.cyvelin.smartlifeUPDATE_DEV")) {
            // Re-reads the current room from RoomManager rather than using the cached currentRoom
            // field.
            updateDevGridView(RoomManager.getRoomManager().getCurrentRoom().getDevices(), RoomManager.getRoomManager().getCurrentRoom().getYk());
        }
    }

    /**
     * P2P点对点链接所需layout
     */
    private RelativeLayout rlP2pview;
    private PanoParentRelativelayout rlParent;

    @Override
    public PanoParentRelativelayout initParent() {
        // Returns the root layout from activity_pano, which must contain a
        // PanoParentRelativelayout with this id or the cast fails.
        rlParent = (PanoParentRelativelayout) findViewById(R.id.rl_parent);
        return rlParent;
    }

    @Override
    public ViewGroup initRelativeLayout() {
        // Returns the video container; this is the same view initView stores and measures.
        rlP2pview = (RelativeLayout) findViewById(R.id.rl_p2pview);
        return rlP2pview;
    }


    @Override
    public void callDevice() {
        Log.e(TAG, "callDevice callID：" + callID + "\n");
        // The stored password is encoded for each call; CallPwd itself stays unencoded.
        String password = P2PHandler.getInstance().EntryPassword(CallPwd);
        // Called from the refresh button and from the busy and timeout rejection branches; callID
        // is passed in two positions and the other arguments are fixed.
        P2PHandler.getInstance().call(userId, password, true, 1, callID, "", "", 2, callID);
    }

    @Override
    public void captureHeader() {

    }

    @Override
    public void onCaptureSreenShot(boolean result, String path) {
        // The capture result is only logged; the toast shown to the user comes from
        // setScreenShotpath's return value in captureScreen.
        Log.e(TAG, "onCaptureSreenShot: result:" + result + ",path:" + path);
    }

    @Override
    public void onParentClick(View v) {

    }

    @Override
    protected void onVideoPTS(long VideoPTS) {

    }

    @Override
    public int getActivityInfo_2() {
        // Always returns 0.
        return 0;
    }

    @Override
    public int getSubType() {
        // Taken from the current camera model on each call.
        return currentCameraModel.getSubType();
    }

    /**
     * Asks for storage permission and, on grant, checks write permission again through
     * ContextCompat. If write access is still missing it requests it with code 273; otherwise it
     * takes a screenshot the same way captureScreen does.
     */
    private void checkSDPermision() {
        TedPermission.with(PanoActivity.this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        Log.d(TAG, "onPermissionGranted: ");
                        if (ContextCompat.checkSelfPermission(PanoActivity.this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(PanoActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    273);
                        } else {
                            // The file name is the current time in this pattern plus ".jpg", saved
                            // under "/ddzd/screent" on external storage.
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");// 设置日期格式
                            String filename = sdf.format(new Date()) + ".jpg";
                            int ret = P2PHandler.getInstance().setScreenShotpath(Environment.getExternalStorageDirectory().getPath() + "/ddzd/screent", filename);
                            captureScreen(-1);
                            if (ret == 0)
                                ToastTools.short_Toast(PanoActivity.this, getString(R.string.screen_ok));
                            else ToastTools.short_Toast(PanoActivity.this, getString(R.string.screen_error));
                        }
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        Log.d(TAG, "onPermissionDenied: " + deniedPermissions.size());
                    }
                })
                .setDeniedMessage("您没有授权STORAGE权限，请在设置中打开授权")
                .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
    }

    /**
     * Sets the output path, then captures through the inherited captureScreen(-1). The toast
     * reports success only when setScreenShotpath returned 0, not on the capture's own outcome.
     */
    public void captureScreen() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss");// 设置日期格式
        String filename = sdf.format(new Date()) + ".jpg";
        int ret = P2PHandler.getInstance().setScreenShotpath(Environment.getExternalStorageDirectory().getPath() + "/ddzd/screent", filename);
        captureScreen(-1);
        if (ret == 0)
            ToastTools.short_Toast(PanoActivity.this, getString(R.string.screen_ok));
        else ToastTools.short_Toast(PanoActivity.this, getString(R.string.screen_error));
    }

    /**
     * Ends the P2P session and then closes the activity; onDestroy calls P2PHandler finish again.
     */
    private void reject() {
        P2PHandler.getInstance().finish();
        finish();
    }

    @Override
    public void onHomePressed() {
        // The session is closed before the base home handling runs.
        reject();
        super.onHomePressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on key-down leaves full screen if active, otherwise closes through reject.
        // Returning true stops the default back handling in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (isFullScreen) {
                // The icon is picked from the state before the flip: leaving full screen with
                // isFullScreen true sets full_screen_p, then the flag becomes false.
                btnFullsc.setImageResource(isFullScreen ? R.mipmap.full_screen_p : R.mipmap.full_screen_d);
                isFullScreen = !isFullScreen;
                setFullScreen(isFullScreen);
            } else {
                reject();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_back:
                reject();
                break;
            case R.id.btnRefresh://重新链接
                // Refresh hides itself and shows the placeholder again until the next P2P_READY
                // restores them.
                btnRefresh.setVisibility(View.GONE);
                viewWrapper.setVisibility(View.VISIBLE);
                tvContent.setText("重新连接中...");
                callDevice();
                break;
            case R.id.video_mode_quarter:
                // Each mode case passes a mode key to setShowMode, highlights its label, and
                // closes the mode menu.
                setShowMode("PM_QUARTER");
                updateVideoModeText(R.string.video_mode_quarter, video_mode_quarter);
                hideVideoFormat();
                break;
            case R.id.video_mode_2plane:
                setShowMode("PM_2PLANE");
                updateVideoModeText(R.string.video_mode_2plane, video_mode_2plane);
                hideVideoFormat();
                break;
            case R.id.video_mode_navmix:
                setShowMode("PM_NAVMIX");
                updateVideoModeText(R.string.video_mode_navmix, video_mode_navmix);
                hideVideoFormat();

                break;
            case R.id.video_mode_cylinder:
                setShowMode("PM_CYLINDER");
                updateVideoModeText(R.string.video_mode_cylinder, video_mode_cylinder);
                hideVideoFormat();
                break;
            case R.id.video_mode_navsphere:
                setShowMode("PM_NAVSPHERE");
                updateVideoModeText(R.string.video_mode_navsphere, video_mode_navsphere);
                hideVideoFormat();
                break;
            case R.id.btn_video_mode://格式
                // The mode button only toggles the menu; the mode changes when a label is clicked.
                changevediomode();

                break;
            case R.id.btnMute:
                // Traced from the start: isSoundOpen is true, so setMute(false) is called, the
                // flag becomes false, and the icon becomes mute_on.
                setMute(!isSoundOpen);
                isSoundOpen = !isSoundOpen;
                btnMute.setImageResource(isSoundOpen ? R.mipmap.mute : R.mipmap.mute_on);
                break;
            case R.id.btnPrtsc://截图
                // Takes no action if the startup permission check set hasPermission to false.
                if (hasPermission) {
                    captureScreen();
                }
                break;

            case R.id.btnFullPtr://全屏
                // Same flip as the back key: the icon comes from the old value, then setFullScreen
                // applies the new one.
                btnFullsc.setImageResource(isFullScreen ? R.mipmap.full_screen_p : R.mipmap.full_screen_d);
                isFullScreen = !isFullScreen;
                setFullScreen(isFullScreen);
                break;

        }

    }

    private void changevediomode() {
        // Hiding fades out over 100 ms and sets GONE at once; showing sets VISIBLE before starting
        // the fade-in so the animation is seen.
        if (control_top.getVisibility() == View.VISIBLE) {
            Animation mHideAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            mHideAnimation.setDuration(100);
            control_top.startAnimation(mHideAnimation);
            control_top.setVisibility(View.GONE);
        } else {
            Animation mShowAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            mShowAnimation.setDuration(100);
            control_top.setVisibility(View.VISIBLE);
            control_top.startAnimation(mShowAnimation);
        }
    }

    public void setFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            setScreenOritation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // In landscape the monitor's height is set to the display width in pixels read at this
            // moment; -1 is MATCH_PARENT for the width.
            int monitorHeight = getResources().getDisplayMetrics().widthPixels;

            PercentLinearLayout.LayoutParams params = new PercentLinearLayout.LayoutParams(-1, monitorHeight);
            this.monitor.setLayoutParams(params);
            deviceInfo.setVisibility(View.GONE);
            titleLayout.setVisibility(View.GONE);
            device.setVisibility(View.GONE);
        } else {
            setScreenOritation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // Restores the height captured after the first layout, with the width again
            // MATCH_PARENT.
            PercentLinearLayout.LayoutParams params = new PercentLinearLayout.LayoutParams(-1, monitorHeight);
            this.monitor.setLayoutParams(params);
            deviceInfo.setVisibility(View.VISIBLE);
            // The info panel is reset to fill its parent in both directions when full screen ends.
            deviceInfo.setLayoutParams(new PercentLinearLayout.LayoutParams(-1, -1));
            titleLayout.setVisibility(View.VISIBLE);
            device.setVisibility(View.VISIBLE);

        }
    }

    /**
     * 说话
     */
    private void speak() {
        // Closes the mode menu, shows the talking indicator, calls setMute(false) and marks
        // talking active.
        hideVideoFormat();
        layout_voice_state.setVisibility(View.VISIBLE);
        btnVoice.setImageResource(R.mipmap.ic_send_audio_p);
        setMute(false);
        isSpeak = true;
    }

    /**
     * 停止说话
     */
    private void exitSpeak() {
        // Undoes speak and calls setMute(true); isSoundOpen and the mute icon are left as they
        // were.
        btnVoice.setImageResource(R.mipmap.ic_send_audio);
        layout_voice_state.setVisibility(View.GONE);
        isSpeak = false;
        setMute(true);
    }

    /**
     * Same as the hide branch of changevediomode, but does nothing when the menu is already
     * hidden.
     */
    public void hideVideoFormat() {
        if (control_top.getVisibility() == View.VISIBLE) {
            Animation mHideAnimation = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
            mHideAnimation.setDuration(100);
            control_top.startAnimation(mHideAnimation);
            control_top.setVisibility(View.GONE);
        }
    }

    /**
     * Compares by reference, so only the given label turns blue and every other label turns white;
     * the mode button then shows the chosen mode's name.
     */
    private void updateVideoModeText(int strId, TextView view) {
        for (TextView tv : textViewList) {
            if (tv == view) {
                tv.setTextColor(getResources().getColor(R.color.text_color_blue));
                continue;
            }
            tv.setTextColor(getResources().getColor(R.color.text_color_white));
        }
        btnVedio.setText(getString(strId));
    }

    /*
	绑定数据
	 */
    public void bindList() {
        // Unlike updateDevGridView, this also hands the room's wifi equipment to the adapter. The
        // hint and count use devices, remotes and wifi equipment.
        ArrayList<DeviceModel> devices = currentRoom.getDevices();
        ArrayList<YKModel> yk = currentRoom.getYk();
        ArrayList<WifiEquipmentModel> ppwIrAll = currentRoom.getWifiEquipments();

        if (devices.size() + yk.size() + ppwIrAll.size() > 0) {
            textView_null.setVisibility(View.GONE);
        } else {
            textView_null.setVisibility(View.VISIBLE);
        }
        textView_devnumber.setText("" + (devices.size() + yk.size() + ppwIrAll.size()));
        devAdapter.setEquipmentList(devices);
        devAdapter.setIrEquipments(yk);
        devAdapter.setWifiModels(ppwIrAll);
        devAdapter.sortDevice();
    }
    /**
     * Starts the activity with no extras. Everything is read from RoomManager, so the current room
     * and its current camera must be set before calling.
     */
    public static void startIntent(Context packageContext){
        Intent intent = new Intent(packageContext, PanoActivity.class);
        packageContext.startActivity(intent);
    }
}
