/*
 * Shows one camera's live stream and drives its controls. The camera is picked by the "camera_id"
 * argument and looked up in the current room. On creation the fragment asks the P2P layer for the
 * camera's settings and lamp status, binds its views, starts a network-speed poller and asks the
 * host activity's presenter to start the call. Button taps, the push-to-talk touch and EventBus
 * messages then drive the P2P singleton and update the views. Status updates from other classes go
 * through a Handler, so they are applied on the looper of the thread that built the fragment. The
 * static flag ConstantManager.monitorVisible is set in onResume and cleared in onStop, and the
 * poller and the timer task skip their work while it is false.
 */
package com.cyvelin.smartlife.view.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.manager.CameraManager;
import com.cyvelin.smartlife.model.manager.RoomManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.NetSpeedUtils;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.cyvelin.smartlife.view.BaseCameraFragment;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.widget.CustomViewPager;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.PercentLinearLayout;
import com.lsemtmf.genersdk.tools.commen.ToastTools;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Combines the base camera fragment with one click listener for all buttons and one touch listener
 * for the push-to-talk button.
 */
public class MonitorFragment extends BaseCameraFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * Request code sent with the write-storage permission request and matched again in
     * onRequestPermissionsResult.
     */
    public final static int APPLY_READ_EXTERNAL_STORAGE = 0x111;
    private View view;
    private ImageView btnPrtsc;
    private ImageView btnMute;
    private ImageView btnFullsc;
    private ImageView btnVoice;
    private NetSpeedUtils showNetSpeed;
    private RelativeLayout viewer;
    private RelativeLayout layout_title;
    private RelativeLayout layout_content;
    private LinearLayout layout_voice_state;
    private CustomViewPager container;
    private LinearLayout ctrl_panel,control_top;
    private PercentLinearLayout rg;
    private ImageView voice_state;
    private TextView video_hd,video_ld,video_sd,net_speed;
    private Button btnVedio,btnLamp;
    private TextView monitor_counter;
    public ImageView btnRefresh;
    /**
     * Tracks the mute button's state; it starts true, so the first tap shows the mute_on icon.
     */
    private boolean isSoundOpen = true;
    private boolean isSpeak = false;

    private View line;
    private int camera_id;
    private MainActivity mainActivity;
    /**
     * now_vb holds the latest speed sample set by mHandler, and pre_vb holds the sample the timer
     * task saw one tick earlier; both are read from the Timer thread.
     */
    private float now_vb,pre_vb=0;


    public ImageView viewWrapper;
    public TextView tvContent,tvCurrentCamera;
    /**
     * Read and flipped by the full-screen button and by the back-key listener, and passed to
     * setScreen to pick landscape or portrait.
     */
    public boolean isFullScreen = false;



    @Override
    public void onAttach(Activity activity) {
        // The host must be MainActivity; if the cast fails, the exception is only printed and
        // mainActivity stays null for the later calls that use it.
        super.onAttach(activity);
        try {
            mainActivity = (MainActivity)activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers for EventBus here; onDestroy unregisters.
        EventBus.getDefault().register(this);
        // getInt returns 0 when the argument is absent. The camera found below is used without a
        // null check, so the id must match a camera in the current room.
        camera_id = getArguments().getInt("camera_id");
        CameraModel camera = RoomManager.getRoomManager().getCurrentRoom().findCameraById(camera_id);
        // The password goes through EntryPassword before both requests. The lamp reply comes back
        // as the GET_CAMERA_LAMP_COMPLETE event handled in onEventMainThread.
        P2PHandler.getInstance().getNpcSettings(String.valueOf(camera.getCameraId()),P2PHandler.getInstance().EntryPassword(camera.getPassword()));
        P2PHandler.getInstance().vgetLampStatus(String.valueOf(camera.getCameraId()),P2PHandler.getInstance().EntryPassword(camera.getPassword()));
        // initUI must run before the poller starts, because mHandler writes to monitor_counter and
        // net_speed, which initUI binds.
        initUI();
        showNetSpeed = new NetSpeedUtils(getActivity(),mHandler);
        showNetSpeed.startShowNetSpeed();
        try {
            // Any exception from PreCall is printed and swallowed, so the fragment stays up and
            // the refresh button can retry the same call.
            mainActivity.getPresenter().PreCall(camera_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in the view field, which initUI searches for every control in
        // the fragment's own layout.
        view = inflater.inflate(R.layout.camera_monitor, container,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == APPLY_READ_EXTERNAL_STORAGE) {
            // Only the first grant result is checked, since only one permission is requested. An
            // empty result array counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Unlike the button path, this file name gets no ".jpg" suffix. The "HH" pattern
                // is a 24-hour clock, so a morning shot and an evening shot at the same clock
                // time get different names.
                String CaptureScreenTime =new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss").format(new Date());
                // The return value of setScreenShotpath, not of captureScreen, decides which toast
                // is shown: 0 means success, any other value means error.
                int ret = P2PHandler.getInstance().setScreenShotpath(Environment.getExternalStorageDirectory().getPath() + "/ddzd/screent", CaptureScreenTime);
                captureScreen(-1);
                if(ret == 0)
                    ToastTools.short_Toast(getActivity(), getActivity().getString(R.string.screen_ok));
                else
                    ToastTools.short_Toast(getActivity(), getActivity().getString(R.string.screen_error));
            } else {
                // A denied request takes one of two branches. If the system would still show a
                // rationale, the dialog offers to save the photo again. Otherwise the user has
                // chosen not to be asked again, and the dialog can only send them to the app's
                // details screen.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    new MAlertDialog.Builder(getActivity())
                            .setTitle("需要获取权限")
                            .setMessage("存储照片，建议允许获取外部存储权限。")
                            .setPositiveButton("重新存储照片", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // The retry repeats the capture without checking the
                                    // permission again, using the same suffix-less name format as
                                    // the grant path.
                                    String CaptureScreenTime =new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss").format(new Date());
                                    int ret = P2PHandler.getInstance().setScreenShotpath(Environment.getExternalStorageDirectory().getPath() + "/ddzd/screent", CaptureScreenTime);
                                    captureScreen(-1);
                                    if(ret == 0)
                                        ToastTools.short_Toast(getActivity(), getActivity().getString(R.string.screen_ok));
                                    else
                                        ToastTools.short_Toast(getActivity(), getActivity().getString(R.string.screen_error));
                                }
                            })
                            .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                } else {
                    new MAlertDialog.Builder(getActivity())
                            .setTitle("需要获取权限")
                            .setMessage("存储照片需要获取本地权限，由于设置了“不再提醒”，请手动允许获取外部存储权限。")
                            .setPositiveButton("进入“应用详情”", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Opens the system details page for this package, where the
                                    // user can grant storage access by hand.
                                    Intent intent = new Intent();
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                    startActivity(intent);
                                }
                            })
                            .setNegativeButton("知道了", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            })
                            .create().show();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Hides the refresh button and repeats the PreCall made in onActivityCreated.
            case R.id.btnRefresh://重试
                btnRefresh.setVisibility(View.GONE);
                mainActivity.getPresenter().PreCall(camera_id);
                break;
            case R.id.btn_video_mode:
                changevediomode();
                break;
            case R.id.btnPrtsc://截屏
                // With write permission already granted, the capture runs at once. Otherwise the
                // system dialog is requested, and the capture continues in
                // onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // The name is the date, four spaces and the time, with ".jpg" appended on the
                    // next line; it is saved under the external storage root in ddzd/screent.
                    String CaptureScreenTime =new SimpleDateFormat("yyyy-MM-dd    HH:mm:ss").format(new Date());
                    CaptureScreenTime = CaptureScreenTime+".jpg";
                    int ret = P2PHandler.getInstance().setScreenShotpath(Environment.getExternalStorageDirectory().getPath() + "/ddzd/screent", CaptureScreenTime);
                    captureScreen(-1);
                    if(ret == 0)
                        ToastTools.short_Toast(getActivity(), getActivity().getString(R.string.screen_ok));
                    else
                        ToastTools.short_Toast(getActivity(), getActivity().getString(R.string.screen_error));
                } else {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, APPLY_READ_EXTERNAL_STORAGE);
                }
                break;
            case R.id.btnMute://静音
                // The old flag is inverted before it is passed on. With isSoundOpen true, setMute
                // gets false, the flag becomes false and the icon becomes mute_on.
                setMute(!isSoundOpen);
                isSoundOpen = !isSoundOpen;
                btnMute.setImageResource(isSoundOpen ? R.mipmap.mute : R.mipmap.mute_on);
                break;
            case R.id.btnFullPtr://全屏
                // The icon is picked from the old value, before the flip. Going from false to true
                // shows full_screen_d, and setScreen(false) later resets it to full_screen_p.
                btnFullsc.setImageResource(isFullScreen ? R.mipmap.full_screen_p : R.mipmap.full_screen_d);
                isFullScreen = !isFullScreen;
                setScreen(isFullScreen);
                break;
            case R.id.video_mode_hd:
                // The same code is passed to setVideoMode and updateVideoModeText: 7 for the hd
                // view, 5 for sd and 6 for ld. The option panel is then closed.
                P2PHandler.getInstance().setVideoMode(7);
                updateVideoModeText(7);
                hideVideoFormat();
                break;
            case R.id.video_mode_sd:
                P2PHandler.getInstance().setVideoMode(5);
                updateVideoModeText(5);
                hideVideoFormat();
                break;
            case R.id.video_mode_ld:
                P2PHandler.getInstance().setVideoMode(6);
                updateVideoModeText(6);
                hideVideoFormat();
                break;
            case R.id.btnLamp:
                // The lamp is toggled locally first. Status 0 becomes 1, and any other value,
                // including -1, becomes 0. The new value is then sent to the camera and shown.
                CameraModel camera = RoomManager.getRoomManager().getCurrentRoom().findCameraById(camera_id);
                if(camera != null){
                    int status = camera.getLampStatus();
                    camera.setLampStatus((status == 0) ? 1 : 0);
                    P2PHandler.getInstance().setWhiteLight(String.valueOf(camera.getCameraId()),P2PHandler.getInstance().EntryPassword(camera.getPassword()),camera.getLampStatus());
                    setLampStatus(camera.getLampStatus());
                }
                break;

        }
    }

    /**
     * Switches between landscape and portrait. Full screen hides the activity's bottom bar, tells
     * the rooms fragment, sets the window full-screen flag and expands pView. The reverse restores
     * each of these and the full-screen icon.
     */
    public void setScreen(boolean isFull) {
        if (isFull) {//横屏
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            rg.setVisibility(View.GONE);
            mainActivity.getRoomsFragment().FullScreen(true);
            getActivity().getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            pView.fullScreen();
        } else {//竖屏
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mainActivity.getRoomsFragment().FullScreen(false);
            btnFullsc.setImageResource(R.mipmap.full_screen_p);
            rg.setVisibility(View.VISIBLE);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // pView is checked for null only on the way back to portrait; the landscape branch
            // uses it directly.
            if (pView != null) {
                pView.halfScreen();
            }
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        String action = event.getAction();
        // This event starts a new Timer that runs the shared task after 8000 ms and then every
        // 1000 ms, until onDestroy cancels it.
        if(action.equals("com.cyvelin.smartlifeCAMEAR_VB")){
            Timer timer = new Timer();
            timer.schedule(task, 8000, 1000);
        }else if(action.equals("com.cyvelin.smartlifekill_monitor")){
            // Calls onDestroy directly, which releases the P2P call, unregisters from EventBus and
            // stops the poller and the task.
            this.onDestroy();
        }else if(action.equals("com.cyvelin.smartlifeGET_CAMERA_LAMP_COMPLETE")){
            // The device id arrives as a String and is parsed to an int, so a non-numeric value
            // throws NumberFormatException. The camera is looked up in CameraManager rather than
            // in the current room.
            int camereID = Integer.valueOf((String)event.get("deviceId",0));
            CameraModel camera = CameraManager.getCameraManager().getCamera(camereID);
            if(camera != null && camera.getCameraId() == camereID){
                // When "result" is missing, the default -1 reaches setLampStatus and hides the
                // lamp button.
                int Status = (int)event.get("result",-1);
                camera.setLampStatus(Status);
                setLampStatus(camera.getLampStatus());
            }
        }else if(action.equals("com.cyvelin.smartlifeSET_CAMERA_LAMP_COMPLETE")){
            // A toast is shown for every SET_CAMERA_LAMP_COMPLETE event; its payload is not read.
            ToastTools.short_Toast(
                    getActivity(),
                    getActivity().getString(
                            R.string.operate_success));
        }
    }

    /**
     * Makes the same view changes as pressing the voice button and sets isSpeak, but does not
     * start the level animation.
     */
    private void speak() {
        hideVideoFormat();
        layout_voice_state.setVisibility(View.VISIBLE);
        btnVoice.setImageResource(R.mipmap.ic_send_audio_p);
        setMute(false);
        isSpeak = true;
    }

    /**
     * Turns the chosen quality label blue and the other two white, and copies its text onto the
     * mode button. Any code other than 7, 5 or 6 leaves everything unchanged.
     */
    private void updateVideoModeText(int mode) {
        if (mode == 7) {
            video_hd.setTextColor(getView().getResources().getColor(R.color.text_color_blue));
            video_sd.setTextColor(getView().getResources().getColor(R.color.text_color_white));
            video_ld.setTextColor(getView().getResources().getColor(R.color.text_color_white));
            btnVedio.setText(R.string.video_mode_hd);
        } else if (mode == 5) {
            video_hd.setTextColor(getView().getResources().getColor(R.color.text_color_white));
            video_sd.setTextColor(getView().getResources().getColor(R.color.text_color_blue));
            video_ld.setTextColor(getView().getResources().getColor(R.color.text_color_white));
            btnVedio.setText(R.string.video_mode_sd);
        } else if (mode == 6) {
            video_hd.setTextColor(getView().getResources().getColor(R.color.text_color_white));
            video_sd.setTextColor(getView().getResources().getColor(R.color.text_color_white));
            video_ld.setTextColor(getView().getResources().getColor(R.color.text_color_blue));
            btnVedio.setText(R.string.video_mode_ld);
        }
    }
    /**
     * Fades the quality panel out over 100 ms only if it is showing. It is called before any other
     * control takes over the screen, so the panel never stays open behind them.
     */
    public void hideVideoFormat(){
        if (control_top.getVisibility() == View.VISIBLE) {
            Animation dis =  AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            dis.setDuration(100);
            control_top.startAnimation(dis);
            control_top.setVisibility(View.GONE);
        }
    }
    private void changevediomode() {
        if (control_top.getVisibility() == View.VISIBLE) {
            Animation dis =  AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
            dis.setDuration(100);
            control_top.startAnimation(dis);
            control_top.setVisibility(View.GONE);
        } else {
            Animation show =  AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
            show.setDuration(100);
            control_top.setVisibility(View.VISIBLE);
            control_top.startAnimation(show);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Pressing starts talking: the panel closes, the voice overlay appears and setMute
                // receives false. Releasing or cancelling hides the overlay and passes true.
                hideVideoFormat();
                layout_voice_state.setVisibility(View.VISIBLE);
                btnVoice.setImageResource(R.mipmap.ic_send_audio_p);
                setMute(false);
                // The level indicator's drawable must be an AnimationDrawable, or the cast throws.
                // Starting it from a pre-draw listener defers start() until the view is about to
                // be drawn.
                final AnimationDrawable anim = (AnimationDrawable) voice_state.getDrawable();
                ViewTreeObserver.OnPreDrawListener o = new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        anim.start();
                        return true;
                    }
                };
                voice_state.getViewTreeObserver().addOnPreDrawListener(o);
                // Returning true on DOWN is needed to receive the later UP or CANCEL for the same
                // gesture. Any other action returns false.
                return true;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                layout_voice_state.setVisibility(View.GONE);
                btnVoice.setImageResource(R.mipmap.ic_send_audio);
                setMute(true);
                return true;
        }
        return false;
    }
    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Enables the work in the speed poller and the timer task; onStop disables it again.
        ConstantManager.monitorVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Forces portrait when the fragment stops, so a full-screen session does not leave the
        // activity in landscape.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ConstantManager.monitorVisible = false;
    }

    @Override
    public void onDestroy() {
        // Teardown order: stop receiving events, reject the P2P call, announce finish_monitor,
        // re-enable speaking in the activity, cancel the timer task and stop the speed poller,
        // then finish the fragment.
        EventBus.getDefault().unregister(this);
        P2PHandler.getInstance().reject();
        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifefinish_monitor"));
        mainActivity.setSpeakEnable(true);
        if(task != null){
            task.cancel();
        }
        showNetSpeed.stopShowNetSpeed();
        super.onDestroy();
    }

    private void initUI() {
        // pView is held by the base class; initP2PView(7,1) is called right after it is bound.
        pView = (P2PView) view.findViewById(R.id.pview);
        initP2PView(7,1);
        monitor_counter = (TextView) view.findViewById(R.id.monitor_counter);
        net_speed = (TextView)view.findViewById(R.id.net_speed);
        control_top = (LinearLayout) view.findViewById(R.id.control_top);
        video_hd = (TextView) view.findViewById(R.id.video_mode_hd);
        video_ld = (TextView) view.findViewById(R.id.video_mode_ld);
        video_sd = (TextView) view.findViewById(R.id.video_mode_sd);
        layout_voice_state = (LinearLayout) view.findViewById(R.id.layout_voice_state);
        voice_state = (ImageView) view.findViewById(R.id.voice_state);
        // rg, container and btnLamp are found in the activity's layout, not the fragment's, so
        // they exist only while this fragment is attached to MainActivity.
        rg = (PercentLinearLayout) getActivity().findViewById(R.id.main_bottom);
        container = (CustomViewPager) getActivity().findViewById(R.id.viewpager_main);
        btnPrtsc = (ImageView) view.findViewById(R.id.btnPrtsc);
        btnMute = (ImageView) view.findViewById(R.id.btnMute);
        btnFullsc = (ImageView) view.findViewById(R.id.btnFullPtr);
        btnRefresh = (ImageView) view.findViewById(R.id.btnRefresh);
        btnVedio = (Button) view.findViewById(R.id.btn_video_mode);
        btnVoice = (ImageView) view.findViewById(R.id.send_voice);
        tvContent = (TextView) view.findViewById(R.id.tvContent);
        tvCurrentCamera = (TextView) view.findViewById(R.id.tvCurrentCamera);
        viewWrapper = (ImageView) view.findViewById(R.id.viewWrapper);
        // Goes through the message handler, so the "initing" text appears on the next loop pass
        // rather than at once.
        setContent(getString(R.string.initing));
        // The visit count starts at 0, and mHandler later refreshes it from
        // ConstantManager.Monitor_Counter.
        monitor_counter.setText(getString(R.string.visit_count)+String.valueOf(0));
        layout_title = (RelativeLayout) view.findViewById(R.id.layout_title);
        layout_content = (RelativeLayout) view.findViewById(R.id.layout_content);
        viewer = (RelativeLayout) view.findViewById(R.id.viewer);
        ctrl_panel = (LinearLayout) view.findViewById(R.id.ctrl_panel);
        line = view.findViewById(R.id.line);
        btnLamp = (Button) getActivity().findViewById(R.id.btnLamp);
        btnLamp.setOnClickListener(this);
        CameraModel camera = RoomManager.getRoomManager().getCurrentRoom().findCameraById(camera_id);
        if(camera != null){
            // Shows the cached lamp status until the reply to vgetLampStatus arrives through
            // EventBus.
            setLampStatus(camera.getLampStatus());
        }

        btnPrtsc.setOnClickListener(this);
        btnMute.setOnClickListener(this);
        btnFullsc.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        btnVedio.setOnClickListener(this);
        video_hd.setOnClickListener(this);
        video_ld.setOnClickListener(this);
        video_sd.setOnClickListener(this);
        btnVoice.setOnTouchListener(this);
        // The root view must be focusable and hold focus, or backlistener never receives the back
        // key.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(backlistener);

    }


    /**
     * Status 0 shows the lamp button in white, -1 hides it, and any other value shows it in the
     * press color. For example, 1 shows it pressed.
     */
    private void setLampStatus(int status){
        if(status == 0 ){
            btnLamp.setVisibility(View.VISIBLE);
            btnLamp.setTextColor(getResources().getColor(R.color.white));
            btnLamp.setText("灯");
        }else if(status ==  -1){
            btnLamp.setVisibility(View.GONE);
        }else{
            btnLamp.setVisibility(View.VISIBLE);
            btnLamp.setTextColor(getResources().getColor(R.color.press));
            btnLamp.setText("灯");
        }
    }

    private boolean isScreenOrientationPortrait(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    /**
     * Distinct `what` codes for the handler below; each public setter posts exactly one of them.
     */
    private final int SHOW_BTN_REFRESH = 1;
    private final int SET_CONTENT = 2;
    private final int SET_CAMERA_NAME = 3;
    private final int SHOW_VIEW_WRAPPER = 4;
    private final int HIDE_VIEW_WRAPPER = 5;

    public void showBtnRefresh() {
        sendMessage(SHOW_BTN_REFRESH);
    }

    public void setContent(String content) {
        sendMessage(SET_CONTENT, content);
    }

    public void setCurrentCamera(String content) {
        sendMessage(SET_CAMERA_NAME, content);
    }

    public void showViewWrapper() {
        sendMessage(SHOW_VIEW_WRAPPER);
    }

    public void hideViewWrapper() {
        sendMessage(HIDE_VIEW_WRAPPER);
    }

    private void sendMessage(int what) {
        handler.sendEmptyMessage(what);
    }

    /**
     * The text travels in the message's Bundle under the key "content", which the handler reads
     * back.
     */
    private void sendMessage(int what, String content) {
        Message msg = Message.obtain();
        msg.what = what;
        msg.getData().putString("content", content);
        handler.sendMessage(msg);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_BTN_REFRESH:
                    // Every case checks its view for null, so a message handled before initUI has
                    // bound the views does nothing.
                    if (btnRefresh != null)
                        btnRefresh.setVisibility(View.VISIBLE);
                    break;

                case SET_CONTENT:
                    if (tvContent != null) {

                        String content = msg.getData().getString("content");
                        tvContent.setText(content);
                    }
                    break;

                case SET_CAMERA_NAME:
                    if (tvCurrentCamera != null) {
                        String content = msg.getData().getString("content");
                        tvCurrentCamera.setText(content);
                    }
                    break;

                case SHOW_VIEW_WRAPPER:
                    if (viewWrapper != null)
                        viewWrapper.setVisibility(View.VISIBLE);
                    break;

                case HIDE_VIEW_WRAPPER:
                    if (viewWrapper != null)
                        viewWrapper.setVisibility(View.GONE);
                    break;
            }
        }
    };
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only messages whose what is 100 are handled; any other message passes straight to
            // super.
            if(msg.what==100)
            {
                if(ConstantManager.monitorVisible){
                    monitor_counter.setText(mainActivity.getString(R.string.visit_count)+String.valueOf(ConstantManager.Monitor_Counter));
                    // The byte rate is divided by 1024 and stored for the timer task. For example,
                    // 4096 gives 4.0 and shows as "4.0kb/s".
                    now_vb = P2PHandler.getInstance().getAvBytesPerSec()/1024;
                     net_speed.setText(String.valueOf(now_vb)+"kb/s");
                }
            }
            super.handleMessage(msg);

        }
    };
    TimerTask task = new TimerTask() {
        @Override
        public void run() {
        // Clears the status once either of the last two samples reaches 2. For example, now_vb 0.5
        // with pre_vb 3 still clears it. The sample then moves into pre_vb for the next tick.
        if(ConstantManager.monitorVisible){
            // clear the status text once the stream speed picks up
            if(now_vb >= 2 || pre_vb >= 2){
                setContent("");
            }
            pre_vb = now_vb;
        }
        }
    };
    private View.OnKeyListener backlistener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            // Only the key-down of the back key is handled and consumed. In full screen it returns
            // to portrait through setScreen; otherwise the presenter releases the monitor.
            if(event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK){
                if(isFullScreen) {//横屏
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    isFullScreen = false;
                    setScreen(isFullScreen);
                    return true;
                }else {
                    mainActivity.getPresenter().releaseMonitor();
                }
                return true;
            }
            return false;

        }
    };
    /**
     * These callbacks are required by the base class and do nothing here.
     */
    @Override
    protected void onGoFront() {

    }

    @Override
    protected void onGoBack() {

    }

    @Override
    protected void onVideoPTS(long timestamp) {

    }

    @Override
    protected void onExit() {

    }

    @Override
    protected void onCaptureScreenResult(boolean isSuccess, int result) {
    }

    /**
     * Always returns 0.
     */
    @Override
    public int getActivityInfo() {
        return 0;
    }


    @Override
    protected void onP2PViewSingleTap() {
    }
}
