/*
 * Shows the current family's rooms as swipeable pages with one indicator dot per room, and the
 * devices of a room in a grid with a count and an empty hint. onActivityCreated builds a
 * RoomPresenter and then calls initView, initData and the presenter's own setup, in that order.
 * The presenter loads the data and pushes it back through the IRoomView methods such as
 * bindRoomViewPage and bindGridView. Clicks are handled here for the add and camera icons, and
 * every click is then passed on to the presenter. The camera monitor area switches between a
 * compact state and a square full-screen state, and the last fragment's dot views are kept in
 * static fields for the static addDot.
 */
package com.cyvelin.smartlife.view.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.DevAdapter;
import com.cyvelin.smartlife.adapter.RoomAdapter;
import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.MenuItemModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.WifiEquipmentModel;
import com.cyvelin.smartlife.model.YKModel;
import com.cyvelin.smartlife.model.manager.RoomManager;
import com.cyvelin.smartlife.presenter.RoomPresenter;
import com.cyvelin.smartlife.util.Listener.SettingListener;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BaseFragment;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.iview.IRoomView;
import com.cyvelin.smartlife.widget.ExpandGridView;
import com.cyvelin.smartlife.widget.HintDialog;
import com.cyvelin.smartlife.widget.PercentLinearLayout;
import com.cyvelin.smartlife.widget.PercentRelativeLayout;
import com.cyvelin.smartlife.widget.TopRightMenu;

import java.util.ArrayList;
import java.util.List;

public class RoomFragment extends BaseFragment implements IRoomView, ViewPager.OnPageChangeListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    private ExpandGridView gridView_dev;
    private TextView textView_devnumber, textView_null, textView_family;
    private ImageView imageView_add, imageView_location;

    /**
     * These three are static so the static addDot can reach them; they hold the last created
     * fragment's views, are replaced each time initData or initDots runs, and are cleared when
     * that fragment is destroyed.
     */
    private static ImageView imageView;
    private EditText editText_lockpwd;
    private static ArrayList<ImageView> mDots;
    private static LinearLayout linearLayout_dot;
    private ViewPager viewPager_room;
    /**
     * Feeds viewPager_room; its getCount decides how many dots initDots builds and how many
     * onPageScrolled resets.
     */
    public RoomAdapter roomAdapter;
    /**
     * Holds the ZigBee, IR and wifi device lists for gridView_dev and reorders them when
     * sortDevice is called after each full set.
     */
    public DevAdapter adapter;
    private AlertDialog.Builder builder_lock;
    private AlertDialog dialog_lock;
    private Menu menu;
    private PopupMenu popupMenu;
    /**
     * Set to this in onActivityCreated and returned by getFragment; it stays null until then.
     */
    private Fragment fragment;
    private HintDialog family_dialoge;
    private PercentRelativeLayout title, monitor, monitor2;
    private PercentLinearLayout device_info;
    private AppBarLayout app_bar;
    private NestedScrollView device;
    private ImageView ivCamera;
    private PercentLinearLayout layout_main;
    // 监控界面的高度
    public int monitorHeight;
    //状态栏高度
    public int statusBarHeight;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The presenter must be set before initView and initData, because initData calls
        // getPresenter().initData().
        fragment = this;
        setPresenter(new RoomPresenter(getContext(), this));
        getPresenter().registerEventBus();
        initView();
        initData();
        getPresenter().onItemClick();
        // startGuide runs only while the fragment is attached, since getActivity is null
        // otherwise.
        if (getActivity()!=null){
            ((MainActivity)getActivity()).startGuide();
        }

    }

    @Override
    public RoomPresenter getPresenter() {
        return (RoomPresenter) super.getPresenter();
    }

    public void initView() {
        // getView is non-null here because this runs from onActivityCreated, after onCreateView
        // returned the inflated layout.
        textView_devnumber = (TextView) getView().findViewById(R.id.text_devnumber);
        imageView_add = (ImageView) getView().findViewById(R.id.image_add);
        viewPager_room = (ViewPager) getView().findViewById(R.id.viewpager_room);
        gridView_dev = (ExpandGridView) getView().findViewById(R.id.gridview_dev);
        textView_null = (TextView) getView().findViewById(R.id.text_null); // 提示未配置设备
        textView_family = (TextView) getView().findViewById(R.id.text_familyname);
        linearLayout_dot = (LinearLayout) getView().findViewById(R.id.linear_dot);
        imageView_location = (ImageView) getView().findViewById(R.id.image_location);
        layout_main = getView().findViewById(R.id.layout_main);
        ivCamera = getView().findViewById(R.id.ivCamera);
        monitor = getView().findViewById(R.id.monitor);
        monitor2 = getView().findViewById(R.id.monitor2);
        title = getView().findViewById(R.id.title);
        device_info = getView().findViewById(R.id.device_info);
        device = getView().findViewById(R.id.device);
        app_bar = getView().findViewById(R.id.app_bar);
        // A size of 0 with UNSPECIFIED lets monitor measure at whatever size its content asks for,
        // with no limit from the parent.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        monitor.measure(w, h);
        monitor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself on its first call, so the heights and the drag
                // callback are set only once.
                monitor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // monitorHeight is taken from monitor2 and later restores the monitor height in
                // FullScreen(false); it is 0 until this first layout pass runs.
                monitorHeight = monitor2.getHeight();
                Rect frame = new Rect();
                //测量状态栏高度
                getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                // The top of the visible window frame equals the status bar height, e.g. 72 px
                // when the frame starts at y = 72.
                statusBarHeight = frame.top;
                // The cast assumes app_bar's CoordinatorLayout params carry an
                // AppBarLayout.Behavior.
                AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) ((CoordinatorLayout.LayoutParams) app_bar.getLayoutParams()).getBehavior();
                behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                    @Override
                    public boolean canDrag(@NonNull AppBarLayout appBarLayout) {
                        // While monitor is VISIBLE the app bar cannot be dragged; once it is
                        // hidden, dragging is allowed again.
                        if (monitor.getVisibility()==View.VISIBLE){
                            return false;
                        }else {
                            return true;
                        }
                    }
                });
            }
        });

    }

    public void initData() {
        gridView_dev.setHaveScrollbar(false);
        // This single ImageView is the one that the static addDot appends; a new one is made each
        // time initData runs.
        imageView = new ImageView(getContext());
        roomAdapter = new RoomAdapter(getContext());
        adapter = new DevAdapter(getContext());
        gridView_dev.setAdapter(adapter);
        viewPager_room.addOnPageChangeListener(this);
        gridView_dev.setOnItemLongClickListener(this);
        imageView_location.setOnClickListener(this);
        imageView_add.setOnClickListener(this);
        ivCamera.setOnClickListener(this);
        // The lock dialog is built before the presenter loads data, so dialog_lock exists whenever
        // showLockDailog is called.
        initLockDailog();
        getPresenter().initData();

    }

    public PercentRelativeLayout getMonitor(){
        return monitor;
    }

    /**
     * Makes monitor visible and hides monitor2. The null checks let this run before initView. With
     * monitor visible, canDrag also stops app bar dragging.
     */
    public void hideMonitor(){
        if (monitor!=null) {
            monitor.setVisibility(View.VISIBLE);
        }
        if (monitor2!=null) {
            monitor2.setVisibility(View.GONE);
        }
    }
    /**
     * The reverse of hideMonitor: monitor is hidden and monitor2 is shown, which allows the app
     * bar to be dragged.
     */
    public void showMonitor(){
        if (monitor!=null){
            monitor.setVisibility(View.GONE);
        }
        if (monitor2!=null){
            monitor2.setVisibility(View.VISIBLE);
        }
    }



    /**
     * Reuses the family-name edit layout as a lock password prompt. Both buttons go to this
     * fragment's onClick, which passes them to the presenter.
     */
    public void initLockDailog() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_editfamily, null)
                .findViewById(R.id.linear_dialg);
        TextView textView_title = (TextView) view.findViewById(R.id.text_title);
        editText_lockpwd = (EditText) view.findViewById(R.id.edit_family);
        Button button_cancle = (Button) view.findViewById(R.id.button_cancel);
        Button button_affrim = (Button) view.findViewById(R.id.button_affirm);
        button_affrim.setOnClickListener(this);
        button_cancle.setOnClickListener(this);
        textView_title.setText(getString(R.string.open_lock));
        editText_lockpwd.setHint(getString(R.string.write_lockpwd));
        builder_lock = new AlertDialog.Builder(getContext(), R.style.MyDialog);
        builder_lock.setView(view);
        dialog_lock = builder_lock.create();
        // Because the dialog is not cancelable, back and outside taps do not close it; only
        // dismissLockDailog does.
        dialog_lock.setCancelable(false);


    }

    @Override
    public ExpandGridView getGridView() {
        return gridView_dev;
    }


    @Override
    public void initNotFamilyDailog() {
        ToastMessge.getManager().showNotFamilyDialog(getContext());

    }

    @Override
    public void setThisFamilyName(String name) {
        textView_family.setText(name);
    }


    @Override
    public View getMoreView() {
        return imageView_add;
    }

    @Override
    public void showCamera(boolean visible) {
        if (visible){
            ivCamera.setVisibility(View.VISIBLE);

        }else {
            ivCamera.setVisibility(View.GONE);
        }


    }

    @Override
    public SettingListener getSettingLis() {
        // Assumes the host is MainActivity and takes the shared SettingListener from that
        // activity's presenter.
        return ((MainActivity) getActivity()).getPresenter().settingListener;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        return false;
    }


    @Override
    public void setTextNuLLVis(int vis) {
        textView_null.setVisibility(vis);


    }

    @Override
    public void setDevNumber(int number) {
        // The int is turned into a String, because setText(int) would treat the number as a string
        // resource id.
        textView_devnumber.setText("" + number);
    }

    @Override
    public void bindGridView(ArrayList<DeviceModel> deviceModels, ArrayList<YKModel> ykModels, ArrayList<WifiEquipmentModel> wifiModels) {
        // The count and the empty hint include ZigBee, IR and wifi devices.
        if (deviceModels.size()+ykModels.size()+wifiModels.size()>0){
            textView_null.setVisibility(View.GONE);
        }else {
            textView_null.setVisibility(View.VISIBLE);

        }
        textView_devnumber.setText((deviceModels.size() + ykModels.size() + wifiModels.size()) + "");
        // All three lists are replaced first, and only then is sortDevice called once over the
        // combined set.
        adapter.setEquipmentList(deviceModels);
        adapter.setIrEquipments(ykModels);
        adapter.setWifiModels(wifiModels);
        adapter.sortDevice();
    }

    @Override
    public void panoBindGridView(ExpandGridView gridView) {

    }

    /**
     * Does the same as bindGridView; the presenter uses it to refresh the grid after it has been
     * bound.
     */
    @Override
    public void updateDevGridView(ArrayList<DeviceModel> models, ArrayList<YKModel> ykModels, ArrayList<WifiEquipmentModel> wifiModels) {

        if (models.size()+ykModels.size()+wifiModels.size()>0){
            textView_null.setVisibility(View.GONE);
        }else {
            textView_null.setVisibility(View.VISIBLE);

        }

        textView_devnumber.setText(models.size()+ykModels.size()+wifiModels.size()+"");
        adapter.setEquipmentList(models);
        adapter.setIrEquipments(ykModels);
        adapter.setWifiModels(wifiModels);
        adapter.sortDevice();

    }

    @Override
    public ArrayList<RoomModel> getRoomInfo() {
        return null;
    }

    @Override
    public void bindRoomViewPage(ArrayList<RoomModel> roomInfos) {
        // The room list is set before the adapter is attached, so the pager asks for its first
        // pages with data in place, and the dots are then rebuilt to match.
        roomAdapter.setRoomInfos(roomInfos);
        viewPager_room.setAdapter(roomAdapter);
        initDots();

    }

    @Override
    public void updateRoomViewPage(ArrayList<RoomModel> roomInfos) {
        // The adapter is already attached here, so only its data and the dots change.
        roomAdapter.setRoomInfos(roomInfos);
        initDots();

    }

    /**
     * Replaces the static mDots list and clears the old dots, then adds one 40×40 px dot per room.
     * The 10 px padding on each side leaves a 20×20 px image. The first dot is set on; with zero
     * rooms no dots are made.
     */
    private void initDots() {
        mDots = new ArrayList<ImageView>();
        linearLayout_dot.removeAllViews();
        for (int i = 0; i < roomAdapter.getCount(); i++) {

            ImageView imageView = new ImageView(getContext());
            ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(40, 40);
            imageView.setLayoutParams(mParams);
            imageView.setPadding(10, 10, 10, 10);
            imageView.setImageResource(R.mipmap.dot_off1);
            mDots.add(imageView);
            linearLayout_dot.addView(imageView);
        }
        if (mDots.size() > 0) {
            mDots.get(0).setImageResource(R.mipmap.dot_on1);
        }
    }

    /**
     * Static, so it works on the static fields from the last fragment's initData and initDots. It
     * appends the shared imageView as a new off-state dot with the same 40 px size and 10 px
     * padding as initDots.
     */
    public static void addDot() {
        ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(40, 40);
        imageView.setLayoutParams(mParams);
        imageView.setPadding(10, 10, 10, 10);
        imageView.setImageResource(R.mipmap.dot_off1);
        mDots.add(imageView);
        linearLayout_dot.addView(imageView);
    }

    /**
     * Full screen hides the title, device info and device list, and makes the monitor square with
     * height equal to the screen width (e.g. 1080 px wide gives 1080×1080). Leaving full screen
     * restores these views and the monitor height measured in initView.
     */
    public void FullScreen(boolean isFull){
        if (isFull){
            title.setVisibility(View.GONE);
            device_info.setVisibility(View.GONE);
            device.setVisibility(View.GONE);
            int w = getResources().getDisplayMetrics().widthPixels;
            PercentLinearLayout.LayoutParams layoutParams = new PercentLinearLayout.LayoutParams(PercentLinearLayout.LayoutParams.MATCH_PARENT,w);
            monitor.setLayoutParams(layoutParams);
        }else {
            title.setVisibility(View.VISIBLE);
            device_info.setVisibility(View.VISIBLE);
            device.setVisibility(View.VISIBLE);
            PercentLinearLayout.LayoutParams layoutParams = new PercentLinearLayout.LayoutParams(PercentLinearLayout.LayoutParams.MATCH_PARENT,monitorHeight);
            monitor.setLayoutParams(layoutParams);
            monitor.setVisibility(View.VISIBLE);
        }
    }
    @Override
    public void onClick(View v) {
        // Each handled case ends with break so that, like any other id such as the lock dialog
        // buttons, it still reaches the presenter's onClick below.
        switch (v.getId()) {
            case R.id.image_add:
                getPresenter().bindMenuData();
                break;
            case R.id.ivCamera:
                // The camera list is read from the room that RoomManager holds as current, not
                // from the visible page.
                RoomModel roomModel = RoomManager.getRoomManager().getCurrentRoom();
                List<CameraModel> cameras = roomModel.getCameras();
                final TopRightMenu topRightMenu=new TopRightMenu(getActivity());
                List<MenuItemModel> menuItemList =new ArrayList<>();
                // With more than one camera a dropdown of camera names is built; otherwise the
                // first camera is selected and monitoring starts at once.
                if (cameras.size()>1){
                    for (int i = 0; i < cameras.size(); i++) {
                        menuItemList.add(new MenuItemModel(cameras.get(i).getName()));
                    }
                }else {
                    roomModel.setCurrentCameraModel(cameras.get(0));
                    ((MainActivity)getActivity()).getPresenter().callToMonitor(cameras.get(0).getCameraId());
                }

                //设置动画样式
                if (cameras.size()>1){

                    // The menu opens below ivCamera, aligned left, with a dimmed background and
                    // the TRM animation style.
                    topRightMenu
                            .showIcon(false)
                            .dimBackground(true)
                            .needAnimationStyle(true)
                            .setAnimationStyle(R.style.TRM_ANIM_STYLE)
                            .addMenuList(menuItemList)
                            .setLeft()
                            .showAsDropDown(ivCamera,0,0);
                    topRightMenu.setOnMenuItemClickListener(new TopRightMenu.OnMenuItemModelClickListener() {
                        @Override
                        public void onMenuItemModelClick(int position) {
                            // The list is re-read when an item is tapped. position indexes it in
                            // the same order the menu names were added.
                            if ( RoomManager.getRoomManager().getCurrentRoom().getCameras().size()>0){
                                ((MainActivity)getActivity()).getPresenter().callToMonitor(RoomManager.getRoomManager().getCurrentRoom().getCameras().get(position).getCameraId());
                                RoomManager.getRoomManager().getCurrentRoom().setCurrentCameraModel(RoomManager.getRoomManager().getCurrentRoom().getCameras().get(position));
                            }
                        }
                    });
                }
                break;
        }

        // The presenter sees every click after the local handling above has run.
        getPresenter().onClick(v);
    }


    private void popmenulistener() {
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                return false;
            }
        });

    }

    /**
     * Sets every dot off, then turns on the dot at position. During a drag, position is the page
     * at the left edge. Any exception, such as mDots being null after onDestroy or shorter than
     * the adapter count, is caught and ignored.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        try {
            for (int i = 0; i < roomAdapter.getCount(); i++) {
                mDots.get(i).setImageResource(R.mipmap.dot_off1);
            }
            mDots.get(position).setImageResource(R.mipmap.dot_on1);
        } catch (Exception e) {

            e.toString();
        }

    }

    @Override
    public void onPageSelected(int position) {
        // Only the page index goes to the presenter, which decides which room's devices to show.
        getPresenter().onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void setOnItemClick(AdapterView.OnItemClickListener itemClick) {
        gridView_dev.setOnItemClickListener(itemClick);

    }


    @Override
    public void fragmentImpower(String[] strings, int requestCode) {
        // The fragment's own requestPermissions is used so that the answer arrives in this
        // fragment's onRequestPermissionsResult.
        requestPermissions(strings, requestCode);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        System.out.print(true);
        int PERMISSION_ALL = 1;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 请求码为1且有授权结果时才处理
        boolean flag = requestCode == PERMISSION_ALL & grantResults.length > 0;
        if (flag) {
            // Only the first grant result is checked; a granted permission lets the presenter open
            // the QR scanner.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getPresenter().openQr();
            } else {
                //授权被拒绝，提示失败
                ToastMessge.showMessage(getContext(), getString(R.string.permission_failure));
            }

        }


    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The scanner result is matched on resultCode 0x0A1 (161), and requestCode is not checked.
        // The text is read from the "qr_scan_result" extra.
        if (resultCode == 0X0A1) {
            Bundle bundle = data.getExtras();
            String result = bundle.getString("qr_scan_result");
            getPresenter().parseScanResult(result);
        }

    }

    @Override
    public void showLoadDailog() {
        ((MainActivity)getActivity()).showLoading();

    }

    @Override
    public void dismissLoadDailog() {
        ((MainActivity)getActivity()).hideLoading();
    }

    @Override
    public void showLockDailog() {
        dialog_lock.show();

    }

    @Override
    public void dismissLockDailog() {
        dialog_lock.dismiss();
    }

    @Override
    public String getLockPwdText() {
        // Surrounding spaces are trimmed, so " 1234 " returns "1234".
        return editText_lockpwd.getText().toString().trim();
    }

    @Override
    public void setLockPwdEditText(String pwd) {
        editText_lockpwd.setText(pwd);

    }


    @Override
    public void showNotFamilyDialog() {
        // The shared not-in-family dialog is shown, as in initNotFamilyDailog.
        ToastMessge.getManager().showNotFamilyDialog(getContext());
    }

    /**
     * The event bus registration made in onActivityCreated is undone here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        getPresenter().unregisterEventBus();
        // The static views are cleared only when they were created in this fragment's activity, so
        // views set up by a fragment in another activity are left as they are.
        if (linearLayout_dot != null && linearLayout_dot.getContext() == getActivity()) {
            imageView = null;
            mDots = null;
            linearLayout_dot = null;
        }
    }

}
