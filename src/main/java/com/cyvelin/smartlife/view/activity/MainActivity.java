/*
 * Runs the app's main screen: a four-tab view pager driven by a bottom bar, a drawer listing
 * families, a press-and-hold voice button and a one-time highlight guide. The logic lives in
 * MainPresenter, which onCreate installs and which calls back through the IMainView methods to
 * show toasts and loading, fill the family list, hand out monitor fragments and switch the
 * cancel-zone state. A long press on the voice button arms recording. The touch listener then
 * follows the finger against the cancel zone and, on release, either stops or cancels recognition.
 * A plain tap opens SpeakActivity instead. A broadcast receiver is registered in onCreate and
 * unregistered in onDestroy. It opens captured images and, on a camera-settings reply, swaps the
 * room's monitor slot for a MonitorViewFragment.
 */
package com.cyvelin.smartlife.view.activity;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.FamilyAdapter;
import com.cyvelin.smartlife.adapter.MainAdapter;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.presenter.MainPresenter;
import com.cyvelin.smartlife.presenter.RoomPresenter;
import com.cyvelin.smartlife.service.DoorRegistService;
import com.cyvelin.smartlife.util.guide.HighLight;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.util.means.ActivityCollector;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.MyApplication;
import com.cyvelin.smartlife.view.fragment.MonitorFragment;
import com.cyvelin.smartlife.view.fragment.MonitorViewFragment;
import com.cyvelin.smartlife.view.fragment.RoomFragment;
import com.cyvelin.smartlife.view.iview.IMainView;
import com.cyvelin.smartlife.widget.CustomViewPager;
import com.cyvelin.smartlife.widget.HintDialog;
import com.cyvelin.smartlife.widget.PercentLinearLayout;
import com.cyvelin.smartlife.widget.PercentRelativeLayout;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements IMainView, View.OnClickListener, DrawerLayout.DrawerListener, AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

    /**
     * Resource id of the bottom-bar tab that is lit. initData starts it at linear_room to match
     * page 0, and onClick reads it to reset the old tab's icon before lighting the new one.
     */
    public int oldLayoutId;
    public PercentLinearLayout layout_room;
    public PercentLinearLayout layout_everyday;
    public PercentRelativeLayout layout_me;
    public ImageView imageView_room;
    public ImageView imageView_everyday;
    public ImageView imageView_me;
    public ImageView imageView_voice;
    public ImageView image_circle;
    public PercentLinearLayout frameLayout;
    /**
     * Time in milliseconds of the last back press that showed the exit toast. It starts at 0, so
     * the first back press always shows the toast.
     */
    private long mExitTime;
    /**
     * Static and public, so code outside this class can reach the drawer. onDestroy clears it only
     * while it still belongs to this instance.
     */
    public static DrawerLayout drawerLayout_main;
    private FamilyAdapter list_adapter;
    private ListView listview_family;

    private FragmentManager fm;
    /**
     * Used only by the camera-settings branch of the receiver, which fetches the manager and opens
     * a new transaction on each reply.
     */
    private FragmentTransaction ftx;

    /**
     * Created lazily by getMonitorFragment; setMonitorFragment can also replace it.
     */
    private MonitorFragment monitorFragment;
    private MonitorViewFragment monitorViewFragment;
    /**
     * Cached by getRoomsFragment from the pager adapter. It stays null until the adapter exists
     * and returns a room fragment.
     */
    private RoomFragment roomFragment;

    public MainAdapter adapter;
    public CustomViewPager viewPager_main;
    public PercentLinearLayout layout_scene;
    public ImageView imageView_scene;

    private ImageView ivPlus;
    private LinearLayout cancelZoneIn, cancelZoneOut;
    private boolean isSpeaking;  //用户是否有录音意图
    private boolean isCancelSpeaking;   //用户是否有取消录音意图

    private HintDialog dialog_offline;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.app.mAppStatu = 1;
        setContentView(R.layout.activity_main);
        // The presenter is set before registerBroadcast because the receiver calls getPresenter().
        // initView must run before initData, which attaches listeners to the views it found.
        setPresenter(new MainPresenter(this, this));
        registerBroadcast();
        initView();
        initData();
        getPresenter().initSpeech();
        DoorRegiest();
    }

    public void initView() {
        viewPager_main = findViewById(R.id.viewpager_main);

        layout_room = findViewById(R.id.linear_room);
        layout_scene = findViewById(R.id.linear_scene);
        layout_everyday = findViewById(R.id.linear_everyday);
        layout_me = findViewById(R.id.linear_me);

        imageView_room = findViewById(R.id.image_room);
        imageView_scene = findViewById(R.id.image_scene);
        imageView_everyday = findViewById(R.id.image_everyday);
        imageView_me = findViewById(R.id.image_me);
        imageView_voice = findViewById(R.id.image_voice);
        image_circle = findViewById(R.id.image_circle);
        drawerLayout_main = findViewById(R.id.layout_main);
        listview_family = findViewById(R.id.listview_family);
        cancelZoneIn = findViewById(R.id.cancelZoneIn);
        cancelZoneOut = findViewById(R.id.cancelZoneOut);
        frameLayout = findViewById(R.id.layoutContent);
        // Returning false leaves the long press unconsumed, so the view may still deliver a click
        // on release. The touch listener below reacts only once isSpeaking is true.
        imageView_voice.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                isSpeaking = true; //开始录音
                isCancelSpeaking = false;   //还原取消录音
                getPresenter().startSpeaking(); //语音指令开始声音识别
                return false;
            }
        });
        // Returns false on every event, so the view's own click and long-click detection keep
        // receiving the gesture while this listener only watches it.
        imageView_voice.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (isSpeaking) {   //如果用户有录音意图
                    switch (event.getAction()) {

                        case MotionEvent.ACTION_DOWN:
                            break;

                        case MotionEvent.ACTION_MOVE:   //手指移动
                            // Any move after the long press sets the recognizer listener's flag.
                            // On ACTION_UP that flag chooses stopSpeaking over cancelSpeaking.
                            getPresenter().myRecognizerListener.isSpeaking = true;
                            // Converts the view-relative touch point to window coordinates below
                            // the status bar before testing it against cancelZoneIn.
                            int[] location = getCorrectLocation(imageView_voice, (int) event.getX(), (int) event.getY());

                            // Entering the zone calls removeCancelZone, which shows cancelZoneIn
                            // and sets isCancelSpeaking. The visibility test makes this run once
                            // per entry, not on every move.
                            if (isInImageZone(cancelZoneIn, location[0], location[1]) && cancelZoneIn.getVisibility() == View.INVISIBLE) {    //如果手指累计范围为在录音状态下但是图标仍旧在外
                                removeCancelZone();     //移除图标，显示识别动画
                            }
                            // Leaving the zone calls cancelZoneOn, which shows cancelZoneOut and
                            // clears isCancelSpeaking, so a release from here no longer cancels.
                            if (!isInImageZone(cancelZoneIn, location[0], location[1]) && cancelZoneIn.getVisibility() == View.VISIBLE) {
                                cancelZoneOn();
                            }
                            break;

                        case MotionEvent.ACTION_UP: //手指放开
                            // A release inside the zone cancels. Otherwise recognition stops if a
                            // move set the flag, and cancels if not. Only the cancel paths
                            // re-enable the voice button here.
                            if (isCancelSpeaking) { //取消语音指令
                                getPresenter().cancelSpeaking();    //取消语音指令
                                setSpeakEnable(true);
                            } else {
                                if (getPresenter().myRecognizerListener.isSpeaking) {
                                    getPresenter().stopSpeaking();
                                } else {
                                    getPresenter().cancelSpeaking();
                                    setSpeakEnable(true);
                                }
                            }
                            // cancelZoneOff hides both zones but leaves isCancelSpeaking true, so
                            // isSpeakEnable reports false until the next long press resets it.
                            cancelZoneOff();
                            isSpeaking = false;
                            break;

                        // A gesture aborted by the system always cancels, whatever the finger
                        // position.
                        case MotionEvent.ACTION_CANCEL: //手势被取消
                            getPresenter().cancelSpeaking();
                            setSpeakEnable(true);
                            cancelZoneOff();
                            isSpeaking = false;
                            break;
                    }
                } else {
                    // Without a prior long press, a release counts as a plain tap. Any recognition
                    // is cancelled and the control screen opens.
                    if (event.getAction() == MotionEvent.ACTION_UP) {   //手指放开
                        getPresenter().cancelSpeaking();    //取消语音指令
                        isSpeaking = false;
                        //跳转到控制页
                        SpeakActivity.startIntent(MainActivity.this);
                    }
                }
                return false;
            }
        });
    }

    public void initData() {

        viewPager_main.setScanScroll(false);
        bindViewPager();

        oldLayoutId = R.id.linear_room;
        drawerLayout_main.addDrawerListener(this);
        layout_room.setOnClickListener(this);
        layout_scene.setOnClickListener(this);
        layout_everyday.setOnClickListener(this);
        layout_me.setOnClickListener(this);
        // The voice button also gets the shared ClickListener, which handles no ids, so taps are
        // acted on only through the touch listener.
        imageView_voice.setOnClickListener(ClickListener);

        // Runs after every listener is attached, so presenter callbacks that touch the views find
        // them ready.
        getPresenter().initData();
        getPresenter().initVibrator();
        getPresenter().registerEventBus();
    }

    @Override
    public void setUnreadVisible(boolean flag) {
        if (flag) {
            image_circle.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the dot's space in the layout, so the icon beside it does not shift
            // when the unread state changes.
            image_circle.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public MainPresenter getPresenter() {
        return (MainPresenter) super.getPresenter();
    }

    //绑定适配器
    public void bindViewPager() {
        // Pager pages use the support fragment manager. The monitor swap in the receiver uses the
        // framework android.app manager instead.
        adapter = new MainAdapter(getSupportFragmentManager());
        viewPager_main.setAdapter(adapter);
        // Keeps up to four pages on each side of the current one alive. The four tabs reached by
        // changeView(0..3) therefore keep their state when switching.
        viewPager_main.setOffscreenPageLimit(4);
    }

    @Override
    public void bindListViewFamily(ArrayList<FamilyModel> results) {
        // A new adapter is built on each bind. updateFamilyView and getThisFamily reuse
        // list_adapter, so this must run first.
        list_adapter = new FamilyAdapter(this);
        list_adapter.setInfos(results);
        list_adapter.setGravity(Gravity.CENTER);
        listview_family.setAdapter(list_adapter);
        listview_family.setOnItemClickListener(this);
    }

    @Override
    public void updateFamilyView(ArrayList<FamilyModel> results) {
        list_adapter.setInfos(results);
        list_adapter.setGravity(Gravity.CENTER);
    }

    @Override
    public void onClick(View v) {
        // Example: with room lit, a tap on scene sets room_tb on the room icon, sets scene_tbon on
        // the scene icon and shows page 1. A tap on the lit tab changes nothing.
        if (oldLayoutId != v.getId()) {
            switch (oldLayoutId) {
                case R.id.linear_room:
                    imageView_room.setImageResource(R.mipmap.room_tb);
                    break;
                case R.id.linear_scene:
                    imageView_scene.setImageResource(R.mipmap.scene_tb);
                    break;
                case R.id.linear_everyday:
                    imageView_everyday.setImageResource(R.mipmap.life_tb);
                    break;
                case R.id.linear_me:
                    imageView_me.setImageResource(R.mipmap.me_tb);
                    break;
            }
            switch (v.getId()) {
                case R.id.linear_room:
                    imageView_room.setImageResource(R.mipmap.room_tbon);
                    changeView(0);
                    break;
                case R.id.linear_scene:
                    imageView_scene.setImageResource(R.mipmap.scene_tbon);
                    changeView(1);
                    break;
                case R.id.linear_everyday:
                    imageView_everyday.setImageResource(R.mipmap.life_tbon);
                    changeView(2);
                    break;
                case R.id.linear_me:
                    imageView_me.setImageResource(R.mipmap.me_tbon);
                    changeView(3);
                    break;
            }
        }
        oldLayoutId = v.getId();
    }

    public void startGuide() {
        // Returns quietly while the pager has no room fragment or that fragment has no view yet,
        // so the guide is simply not shown.
        if (getRoomsFragment() == null) {
            return;
        }
        final View contentView = getRoomsFragment().getView();
        if (contentView == null) {
            return;
        }
        ivPlus = contentView.findViewById(R.id.image_add);
        // Waits for the next layout pass so HighLight can measure the plus icon. The listener
        // removes itself first so the guide check runs only once.
        ivPlus.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ivPlus.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                isGuide();
            }
        });
    }

    public void isGuide() {
        if (SPManager.getSPManager().getIsFirst(this)) {
            // The first-run flag is cleared before the guide shows, so leaving midway still keeps
            // it from appearing again.
            SPManager.getSPManager().setIsFirst(this, false);
            addGuideView1();
        }
    }

    /**
     * 遮罩引导页 加号作用 向上
     */
    private void addGuideView1() {
        // The first of three chained overlays. A tap anywhere opens the next one, and the third's
        // empty callback ends the chain.
        new HighLight(this)//
                .setIntercept(true)// 是否拦截HighLight以下的View的事件
                .setShadow(false)// 是否需要阴影
                .setIsNeedBorder(true)// 是否需要边框
                .setMyBroderType(HighLight.MyType.DASH_LINE)// 设置边框的类型
                .setIsClickAll(true)
                .setOnClickCallback(new HighLight.OnClickCallback() {
                    @Override
                    public void onClick() {
                        addGuideView2();
                    }
                })
                .addHighLight(R.id.image_add, R.layout.info_up,
                        new HighLight.OnPosCallback() {
                            @Override
                            public void getPos(float rightMargin,
                                               float bottomMargin, RectF rectF,
                                               HighLight.MarginInfo marginInfo) {
                                // Keeps the given right margin and places the hint's top at the
                                // highlighted icon's bottom edge, so it sits just below the plus
                                // icon.
                                marginInfo.rightMargin = rightMargin;
                                marginInfo.topMargin = rectF.bottom;
                            }
                        }, HighLight.MyShape.CIRCULAR)
                .show();
    }

    /**
     * 遮罩引导页 房间设备 向下
     */
    private void addGuideView2() {
        new HighLight(this)//
                .setIntercept(true)// 是否拦截HighLight以下的View的事件
                .setShadow(false)// 是否需要阴影
                .setIsNeedBorder(true)// 是否需要边框
                .setMyBroderType(HighLight.MyType.DASH_LINE)// 设置边框的类型
                .setIsClickAll(true)
                .setOnClickCallback(new HighLight.OnClickCallback() {
                    @Override
                    public void onClick() {
                        addGuideView3();
                    }
                })
                .addHighLight(R.id.viewpager_room, R.layout.info_up2,
                        new HighLight.OnPosCallback() {
                            @Override
                            public void getPos(float rightMargin,
                                               float bottomMargin, RectF rectF,
                                               HighLight.MarginInfo marginInfo) {
                                // Example: with the room pager's rect ending at right = 600, the
                                // hint starts 300 px from the left, just under the pager.
                                marginInfo.leftMargin = (rectF.right / 2);
                                marginInfo.topMargin = rectF.bottom;
                            }
                        })
                .show();
    }

    /**
     * 遮罩引导页 设备 向上
     */
    private void addGuideView3() {
        new HighLight(this)//
                .setIntercept(true)// 是否拦截HighLight以下的View的事件
                .setShadow(false)// 是否需要阴影
                .setIsNeedBorder(true)// 是否需要边框
                .setMyBroderType(HighLight.MyType.DASH_LINE)// 设置边框的类型
                .setIsClickAll(true)
                .setOnClickCallback(new HighLight.OnClickCallback() {
                    @Override
                    public void onClick() {
                    }
                })
                .addHighLight(R.id.gridview_dev, R.layout.info_down,
                        new HighLight.OnPosCallback() {
                            @Override
                            public void getPos(float rightMargin,
                                               float bottomMargin, RectF rectF,
                                               HighLight.MarginInfo marginInfo) {
                                // Moves the hint left by half the grid's width and raises it by
                                // the grid's full height, so it sits above the middle of the
                                // device grid.
                                marginInfo.rightMargin = rightMargin
                                        + rectF.width() / 2;
                                marginInfo.bottomMargin = bottomMargin
                                        + rectF.height();
                            }
                        })
                .show();
    }

    /**
     * 启动门铃注册
     */
    public void DoorRegiest() {
        // Starts DoorRegistService on every onCreate of this screen.
        Intent intent = new Intent(this, DoorRegistService.class);
        startService(intent);
    }

    /**
     * 注册广播
     */
    public void registerBroadcast() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.cyvelin.smartlifeGET_CAMERA_IMAGE_COMPLETE");
        intentFilter.addAction("com.RYD.jishismart.ACK_RET_GET_NPC_SETTINGS");
        // Priority 1 orders this receiver among ordered-broadcast receivers with the same actions.
        intentFilter.setPriority(1);
        registerReceiver(broadcastReceiver, intentFilter);
    }

    /**
     * 反注册广播
     */
    public void unregisterBroadcast() {
        unregisterReceiver(broadcastReceiver);
    }

    /**
     * 广播接收器
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.cyvelin.smartlifeGET_CAMERA_IMAGE_COMPLETE": //拍摄完毕 显示图片
                    Intent intent1 = new Intent(MainActivity.this, ImageActivity.class);
                    intent1.putExtras(intent.getExtras());
                    // Copies the capture's extras and opens ImageActivity from whichever activity
                    // ActivityCollector reports as current, so the image shows even when this
                    // screen is not in front.
                    ActivityCollector.getActivityCollector().getCurrentActivity().startActivity(intent1);
                    break;

                case "com.RYD.jishismart.ACK_RET_GET_NPC_SETTINGS":
                    // A reply without a result extra reads as -1, which ends in the unknown-error
                    // message below.
                    int callResult = intent.getIntExtra("result", -1);
                    // The monitor view fragment replaces the view holding the room's monitor,
                    // found by that view's id. It is tagged viewMonitor and placed on the back
                    // stack so Back can undo the swap.
                    if (callResult != 9997 && getPresenter().callToActivity) {
                        MonitorViewFragment monitor = getMonitorViewFragment();
                        monitor.setCameraIndex(getPresenter().camera_id);
                        fm = getFragmentManager();
                        ftx = fm.beginTransaction();
                        ftx.addToBackStack(null);
                        ftx.replace(getRoomsFragment().getMonitor().getId(), monitor, "viewMonitor");
                        ftx.commit();
                        getMonitorViewFragment().showViewWrapper();
                        getMonitorViewFragment().showBtnRefresh();
                        getRoomsFragment().hideMonitor();
                    }
                    // Result codes 9999, 9998, 9996 and -1 each put a different string resource
                    // into the monitor view. Any other value leaves its content untouched.
                    if (callResult == 9999) {
                        getMonitorViewFragment().setContent(getString(R.string.camera_pass_error));
                    } else if (callResult == 9998) {
                        getMonitorViewFragment().setContent(getString(R.string.no_internet));
                    } else if (callResult == 9996) {
                        getMonitorViewFragment().setContent(getString(R.string.no_authority));
                    } else if (callResult == -1) {
                        getMonitorViewFragment().setContent(getString(R.string.unknow_error));
                    }
                    break;
            }
        }
    };

    public View.OnClickListener ClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            }
        }
    };

    //界面跳转
    private void changeView(int value) {
        // False switches pages without the scroll animation.
        viewPager_main.setCurrentItem(value, false);
    }

    public static void startIntent(Context context) {
        // Adds no FLAG_ACTIVITY_NEW_TASK, so the context passed in should be an Activity.
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {

    }

    @Override
    public void onDrawerClosed(View drawerView) {

    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    @Override
    public void ishowToast(String tx) {
        showToast(tx);
    }

    @Override
    public void ishowLoading(long tx) {
        // Forwards the long to BaseActivity.showLoading, whose meaning for the value is defined
        // there.
        showLoading(tx);
    }

    @Override
    public void ishowLoading(boolean flag) {
        if (flag) {
            showLoading();
        } else {
            hideLoading();
        }
    }

    @Override
    public MonitorFragment getMonitorFragment() {
        if (monitorFragment == null) {
            monitorFragment = new MonitorFragment();
        }
        return monitorFragment;
    }

    @Override
    public MonitorViewFragment getMonitorViewFragment() {
        if (monitorViewFragment == null) {
            monitorViewFragment = new MonitorViewFragment();
        }
        return monitorViewFragment;
    }

    @Override
    public RoomFragment getRoomsFragment() {
        if (roomFragment == null) {
            // Returns null while the pager adapter is unbound. Once the adapter yields a room
            // fragment, that instance is cached for later calls.
            if (adapter == null) {
                return null;
            }
            roomFragment = adapter.getRoomFragment();
        }
        return roomFragment;
    }

    @Override
    public void setMonitorFragment(MonitorFragment monitorFragment1) {
        monitorFragment = monitorFragment1;
    }

    @Override
    public void cancelZoneOn() {
        // The finger has left the zone. Only the outer hint shows, and a release will stop rather
        // than cancel.
        cancelZoneOut.setVisibility(View.VISIBLE);
        cancelZoneIn.setVisibility(View.INVISIBLE);
        isCancelSpeaking = false;
    }

    @Override
    public void cancelZoneOff() {
        cancelZoneOut.setVisibility(View.INVISIBLE);
        cancelZoneIn.setVisibility(View.INVISIBLE);
        isCancelSpeaking = true;
    }

    @Override
    public void removeCancelZone() {
        // The finger is inside the zone. Only the inner hint shows, and a release will cancel.
        cancelZoneOut.setVisibility(View.INVISIBLE);
        cancelZoneIn.setVisibility(View.VISIBLE);
        isCancelSpeaking = true;
    }

    @Override
    public void setSpeakEnable(boolean enable) {
        imageView_voice.setEnabled(enable);
    }

    @Override
    public boolean isSpeakEnable() {
        // True only while no cancel is pending. cancelZoneOff and removeCancelZone make it false,
        // and cancelZoneOn and the long press make it true again.
        return !isCancelSpeaking;
    }

    /**
     * 获取准确的View坐标点
     *
     * @param v touch事件监听的目标View
     * @param x touch事件产生的x坐标，相对于目标的左上角
     * @param y touch事件产生的y坐标，相对于目标的左上角
     * @return 准确的x，y坐标点
     */
    private int[] getCorrectLocation(View v, int x, int y) {
        // Example: the view at screen (100, 1800), a touch at (20, 30) and a 60 px status bar give
        // (120, 1770).
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        //计算并减去状态栏占据的像素高度
        Rect rect = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        int statusHeight = rect.top;
        location[0] += x;
        location[1] += y - statusHeight;
        return location;
    }

    /**
     * 获取ImageView的HitRect，判断点击事件产生的点是否在此控件内
     */
    private boolean isInImageZone(View imageView, int x, int y) {
        Rect rect = new Rect();
        // getHitRect reports the zone's bounds in its parent's coordinates, so the point is
        // compared against those bounds.
        imageView.getHitRect(rect);
        return rect.contains(x, y);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        getPresenter().onItemClick(parent, view, position, id);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Portrait is forced whenever the screen pauses. A full-screen monitor is first returned
        // to its normal place in the room page.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        if (roomFragment != null && monitorFragment != null) {
            if (monitorFragment.isFullScreen) {
                roomFragment.showMonitor();
                roomFragment.FullScreen(false);
                monitorFragment.setScreen(false);
            }
        }
        // The monitor is released on every pause, not only after full screen.
        getPresenter().releaseMonitor();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns true and never reaches the default handler. Example: a press at
        // 10000 ms shows the toast, and a second press at 11500 ms (1500 ms later) calls
        // finishAll.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (ConstantManager.monitorVisible) {
                getPresenter().releaseMonitor();
            } else {
                if ((System.currentTimeMillis() - mExitTime) > 2000) {
                    //弹出提示
                    ToastMessge.showMessage(this, getString(R.string.exit));
                    mExitTime = System.currentTimeMillis();
                } else {
                    finishAll();
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed on to the fragment MainAdapter returns for position 0.
        adapter.getItem(0).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public FamilyModel getThisFamily(int position) {
        // Needs list_adapter from bindListViewFamily. The position is the list row tapped in the
        // family drawer.
        return (FamilyModel) list_adapter.getItem(position);
    }

    @Override
    public void initOffDialog(String msg) {

        // The dialog is built on ActivityCollector's current activity, so it appears over
        // whichever screen is in front.
        dialog_offline = new HintDialog(ActivityCollector.getActivityCollector().getCurrentActivity(), getString(R.string.off_line), getString(R.string.off_logintip), false);
        // The negative button is set on HintDialog's static builder after construction. Its tap
        // arrives at onClick(DialogInterface, int) below and goes on to the presenter.
        HintDialog.builder.setNegativeButton(getString(R.string.confirm), this);
        dialog_offline.showDialog();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        getPresenter().onClick(dialog, which);
    }

    @Override
    public void onDestroy() {
        // Cleanup runs after super. The receiver must have been registered in onCreate, or
        // unregister throws. The static listener is cleared so RoomPresenter stops holding this
        // screen, and so is the static drawer when it still belongs to this screen.
        super.onDestroy();
        getPresenter().unregisterEventBus();
        P2PHandler.getInstance().p2pDisconnect();
        unregisterBroadcast();
        RoomPresenter.onItemClickListener = null;
        if (drawerLayout_main != null && drawerLayout_main.getContext() == this) {
            drawerLayout_main = null;
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
