/*
 * Drives the room screen. It loads the current user's families, then the chosen family's rooms,
 * gateway devices, cameras, IR remotes and Wi-Fi devices, and it routes taps on menu items and
 * grid items to control screens or MQTT commands. The load runs as a chain: initData starts
 * GetFamilyTask, which calls initRoom; the room step reaches initGateway, and getGatewayComplete
 * then starts initCamera, initIrEquipemnt and initWifiEquipment. Each step reads the local
 * database unless the family's version number is newer than the stored one, or a clear flag is
 * set; in that case it fetches from the server and writes the result back. The grid click handler
 * stores click_pos and deviceModel, and the lock-password path later reads them. EventBus refresh
 * actions reach onEventMainThread only between registerEventBus and unregisterEventBus.
 */
package com.cyvelin.smartlife.presenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.MenuItemModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.SensorDM;
import com.cyvelin.smartlife.model.WifiEquipmentModel;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.YKModel;
import com.cyvelin.smartlife.model.manager.DeviceManager;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.RoomManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.model.manager.WifiDevManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.Listener.IDeviceControllerListener;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.util.manager.VibratorManager;
import com.cyvelin.smartlife.util.means.ActivityCollector;
import com.cyvelin.smartlife.util.means.CommonUtil;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.MyApplication;
import com.cyvelin.smartlife.view.activity.AddCameraActivity;
import com.cyvelin.smartlife.view.activity.AddIRActivity;
import com.cyvelin.smartlife.view.activity.AddRemoteCenterActivity;
import com.cyvelin.smartlife.view.activity.AddWifiActivity;
import com.cyvelin.smartlife.view.activity.AirConditionActivity;
import com.cyvelin.smartlife.view.activity.CaptureActivity;
import com.cyvelin.smartlife.view.activity.CurtainActivity;
import com.cyvelin.smartlife.view.activity.FanActivity;
import com.cyvelin.smartlife.view.activity.GatewayNetworkingActivity;
import com.cyvelin.smartlife.view.activity.IRCustomActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.ProjectorActivity;
import com.cyvelin.smartlife.view.activity.ScanGatewayActivity;
import com.cyvelin.smartlife.view.activity.TVActivity;
import com.cyvelin.smartlife.view.activity.TVBoxActivity;
import com.cyvelin.smartlife.view.activity.WaringMessageActivity;
import com.cyvelin.smartlife.view.iview.IRoomView;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.cyvelin.smartlife.widget.TopRightMenu;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("all")
public class RoomPresenter extends BasePresenter implements TopRightMenu.OnMenuItemModelClickListener {

    /**
     * Held as a Context but cast to Activity in bindMenuData, so menu binding needs an Activity
     * here; it is also captured by the listeners and tasks below.
     */
    private Context context;
    private IRoomView iview;

    /**
     * Set only in GetRoomTask after a server room load, to the current family's room list that is
     * bound to the page.
     */
    private ArrayList<RoomModel> room_infos;
    /**
     * Static, so one listener is shared by every RoomPresenter instance. The anonymous class is
     * created inside an instance method, so it keeps using the fields of the presenter that built
     * it, such as click_pos, deviceModel and context.
     */
    public static AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Last gateway device tapped in the grid; CheckLockPwdTask sends the operate command to this
     * device after the server accepts the lock password.
     */
    private DeviceModel deviceModel;
    private ArrayList<DeviceModel> deviceModels;
    private ArrayList<YKModel> ykModels;

    /**
     * Adapter position of the last grid tap, -1 before any tap; onClick uses it as an index into
     * the current room's device list to find the lock's MAC.
     */
    private int click_pos = -1;  //点击位置
    /**
     * Bound to the thread that constructs the presenter; it is used only for the 300 ms reset of
     * operated.
     */
    private Handler myHandler = new Handler();
    private TopRightMenu mTopRightMenu;

    public RoomPresenter(Context context, IRoomView iview) {
        this.context = context;
        this.iview = iview;
    }

    /**
     * Entry point of the load chain: fetches the families of the current user by uid, and
     * everything else follows from GetFamilyTask.onPostExecute.
     */
    public void initData() {
        GetFamilyTask task = new GetFamilyTask();
        task.execute(UserManager.getUserManager().getCurrentUser(context).getUid() + "");
    }

    //菜单初始化
    public void bindMenuData() {
        // A new menu is built on every call and anchored under the view's "more" button.
        mTopRightMenu = new TopRightMenu((Activity) context);
        // Item order fixes the positions handled in onMenuItemModelClick: 0 scan, 1 gateway scan,
        // 2 camera, 3 remote center, 4 IR device, 5 networking, 6 new family, 7 Wi-Fi device.
        List<MenuItemModel> menuItemModels = new ArrayList<>();
        menuItemModels.add(new MenuItemModel(R.mipmap.sao_tb, context.getString(R.string.sao)));
        menuItemModels.add(new MenuItemModel(R.mipmap.gateway_scan, context.getString(R.string.scan_gateway)));
        menuItemModels.add(new MenuItemModel(R.mipmap.camera_tb, context.getString(R.string.add_camera)));
        menuItemModels.add(new MenuItemModel(R.mipmap.remote_tb, context.getString(R.string.add_remote)));
        menuItemModels.add(new MenuItemModel(R.mipmap.dev_tb, context.getString(R.string.add_infrared)));
        menuItemModels.add(new MenuItemModel(R.mipmap.networking_tb, context.getString(R.string.networking)));
        menuItemModels.add(new MenuItemModel(R.mipmap.add_family, context.getString(R.string.add_family_home)));
        menuItemModels.add(new MenuItemModel(R.mipmap.wifidev_tb, context.getString(R.string.add_wifidev)));
        // The builder calls configure icon, dimming and animation, then show the popup with zero x
        // and y offset below getMoreView().
        mTopRightMenu.showIcon(true)//显示菜单图标
                .dimBackground(true)//背景变暗
                .needAnimationStyle(true)//显示动画
                .setAnimationStyle(R.style.TRM_ANIM_STYLE)//设置动画
                .addMenuList(menuItemModels)
                .setOnMenuItemClickListener(this)
                .showAsDropDown(iview.getMoreView(), 0, 0);  //带偏移量
    }

    @Override
    public void onMenuItemModelClick(int position) {

        // Positions 2 to 5 add hardware to a family, so they go through checkUserPermission;
        // scanning, gateway scan and Wi-Fi add open directly.
        switch (position) {
            case 0:
                richScan();
                break;
            case 1:
                ScanGatewayActivity.startIntent(context);
                break;
            case 2: //摄像头
                if (checkUserPermission())
                    AddCameraActivity.startIntent(context);
                break;
            case 3: //遥控
                if (checkUserPermission())
                    AddRemoteCenterActivity.startIntent(context);

                break;
            case 4: //设备
                if (checkUserPermission())
                    AddIRActivity.startIntent(context);
                break;
            case 5: //联网
                if (checkUserPermission())
                    GatewayNetworkingActivity.startIntent(context);
                break;
            case 6: //整体创建家庭
            {
                //判断家庭数量
                if (FamilyManager.getFamilyManager().myFamilyList.size() >= 5) {
                    ToastMessge.showMessage(context, context.getString(R.string.add_family_home_tip2));
                    return;
                }
                // Inflated with no parent because the view is handed to the dialog as its content.
                View view = LayoutInflater.from(context).inflate(R.layout.add_family_home, null);
                final EditText editText = (EditText) view.findViewById(R.id.add_family_name);
                new MAlertDialog.Builder(context)
                        .setTitle(context.getString(R.string.add_family_home))
                        .setContentView(view)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The name is trimmed, so input of only spaces counts as empty.
                                // Only the last branch calls dismiss, and the two error branches
                                // set an error on the field instead.
                                String family_name = editText.getText().toString().trim();
                                if ("".equals(family_name) || family_name == null) {
                                    editText.setError("家庭名称不能为空");
                                    //不关闭
                                } else if (FamilyManager.getFamilyManager().haveSameFamilyName(family_name)) {
                                    editText.setError("已经有同名家庭啦");
                                } else {
                                    dialog.dismiss();
                                    // The family is created on the server; on success
                                    // AddFamilyTask reloads the whole family list.
                                    AddFamilyTask task = new AddFamilyTask(UserManager.getUserManager().getCurrentUser(context).getUid(), family_name);
                                    task.execute();
                                }

                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
                break;
            }

            case 7:
                AddWifiActivity.startIntent(context);
                break;
            case 8:
                checkUserPermission();
                break;
        }
    }


    /**
     * Returns true only when a current family exists and the user owns it. A family shared with
     * the user opens a "no permission" dialog, no family at all opens the no-family prompt, and
     * both return false.
     */
    private boolean checkUserPermission() {
        if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
            if (FamilyManager.getFamilyManager().getCurrentFamily().isMyFamily()) {
                return true;
            } else {
                new MAlertDialog.Builder(context).setTitle(R.string.no_permission).setMessage(R.string.cant_edit_family).setPositiveButton(R.string.btn_i_know,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.cancel, null).create().show();
            }
        } else {
            ToastMessge.getManager().showNotFamilyDialog(context);
        }
        return false;
    }

    /**
     * 二维码扫描
     */
    public void richScan() {
        // A usable camera opens the scanner at once. Otherwise, on API 23 and up, where runtime
        // permissions apply, the camera permission is requested through the fragment with request
        // code 1 if it is not yet granted. On API 22 and below with an unusable camera, nothing
        // happens.
        if (CommonUtil.isCameraCanUse()) {
            openQr();
        } else if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = new String[]{Manifest.permission.CAMERA};
                iview.fragmentImpower(permissions, 1);
            } else openQr();
        }
    }

    /**
     * 打开二维码扫描界面
     */
    public void openQr() {
        // The fragment and request code 1 are passed so that the scan result comes back to the
        // fragment, which is expected to hand it to parseScanResult.
        CaptureActivity.startIntent(context, iview.getFragment(), 1);
    }

    //解析结果
    public void parseScanResult(String result) {
        // Input that is not JSON, or that lacks a needed field, shows an error toast. The
        // DeviceModel built below is not stored anywhere.
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A DeviceModel is built only when the object has no "client" key and does have "mac";
            // a missing "type" then throws JSONException, which lands in the catch.
            if (!jsonObject.has("client")) {     //判断设备
                if (jsonObject.has("mac")) {
                    DeviceModel deviceModel = new DeviceModel();
                    deviceModel.setMac(jsonObject.getString("mac"));
                    deviceModel.setType(jsonObject.getString("type"));
                }

            }
        } catch (Exception e) {
            ToastMessge.showMessage(context, context.getString(R.string.exception));
        }
    }

    /**
     * Required by the page-change callback; nothing is done while scrolling.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The ViewPager position is used directly as the room index. The grid is then rebound with
     * that room's devices, remotes and Wi-Fi devices, and the camera entry is shown or hidden for
     * the room.
     */
    public void onPageSelected(int position) {
        RoomManager.getRoomManager().setCurrentRoom(position);
        //绑定GridView 数据
        iview.bindGridView(RoomManager.getRoomManager().getCurrentRoom().getDevices(),
                RoomManager.getRoomManager().getCurrentRoom().getYk(),
                RoomManager.getRoomManager().getCurrentRoom().getWifiEquipments());
        switchRoomCamera(RoomManager.getRoomManager().getCurrentRoom());
    }

    //在页面完成绑定之后调用, 点击事件
    public void onItemClick() {
        // The shared listener is rebuilt only when none exists yet or the grid has lost its
        // listener; otherwise the existing static one is reattached below.
        if (onItemClickListener == null
                || iview.getGridView().getOnItemClickListener() == null) {
            onItemClickListener = new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> view, View convertView, int position, long rowId) {

                    // Recorded before dispatch so a later lock-password confirm in onClick can
                    // find the tapped device.
                    click_pos = position;

                    //点击设备
                    Object obj = view.getAdapter().getItem(position);
                    RoomModel roomModel = RoomManager.getRoomManager().getCurrentRoom();
                    //红外
                    if (obj instanceof YKModel) {
                        YKModel ykModel = (YKModel) obj;
                        // Only remotes whose version is "0" open a control screen; any other
                        // version string makes the tap do nothing.
                        if ("0".equals(ykModel.getVersion())) {
                            //按遥控类型打开对应界面
                            switch (ykModel.getType()) {
                                case 0:
                                    IRCustomActivity.startIntent(context, ykModel.getName(), roomModel.getName(), ykModel.getId()+"");
                                    break;
                                case 1:
                                    AirConditionActivity.startIntent(context, ykModel.getName(), roomModel.getName(), ykModel.getModelid(), ykModel.getKey_squency(), ykModel.getId() + "");
                                    break;
                                case 2:
                                    TVActivity.startIntent(context, ykModel.getName(), roomModel.getName(), ykModel.getModelid(), ykModel.getId() + "");
                                    break;
                                case 3:
                                    TVBoxActivity.startIntent(context, ykModel.getName(), roomModel.getName(), ykModel.getModelid(), ykModel.getId()+"");
                                    break;
                                case 5:
                                    FanActivity.startIntent(context, ykModel.getName(), roomModel.getName(), ykModel.getModelid(), ykModel.getId() + "");
                                    break;
                                case 8:
                                    ProjectorActivity.startIntent(context, ykModel.getName(), roomModel.getName(), ykModel.getModelid(),ykModel.getId()+"");
                                    break;
                                default:
                                    AirConditionActivity.startIntent(context, ykModel.getName(), roomModel.getName(), ykModel.getModelid(), ykModel.getKey_squency(), ykModel.getId() + "");
                                    break;
                            }
                        }

                    }
                    if (obj instanceof DeviceModel) {
                        deviceModel = (DeviceModel) obj;
                        // Types reported as alert sensors are cast to SensorDM, so such items must
                        // actually be SensorDM instances. Only a sensor with a pending alert
                        // reacts to a tap; any other value does nothing.
                        if (DeviceManager.getDeviceManager().isAlertSensor(deviceModel.getType())) {
                            //安防设备
                            SensorDM sensorDM = (SensorDM) deviceModel;
                            if (sensorDM.getAlert() == 1) {
                                // The dialog is shown on the activity that ActivityCollector
                                // reports as current, not on context, so it appears over whatever
                                // screen is in front.
                                new MAlertDialog.Builder(ActivityCollector.getActivityCollector().getCurrentActivity())
                                        .setTitle("设备报警")
                                        .setMessage("[" + sensorDM.getName() + "]在" + new Tools().getProbableTime(sensorDM.getLastAlertTime()) +
                                                "报警过，前去查看详细信息吗？")
                                        .setPositiveButton("查看", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                WaringMessageActivity.startIntent(context);
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, null)
                                        .create().show();
                                // The alert flag is cleared and the grid refreshed right after the
                                // dialog is shown, whichever button is chosen, so the same alert
                                // prompts only once.
                                sensorDM.setAlert(0);
                                iview.updateDevGridView(RoomManager.getRoomManager().getCurrentRoom().getDevices(), RoomManager.getRoomManager().getCurrentRoom().getYk(), RoomManager.getRoomManager().getCurrentRoom().getWifiEquipments());
                                return;
                            }
                        } else {
                            switch (deviceModel.getType()) {
                                case "curtain":
                                    //百分比
                                    try {
                                        // For positional curtains, a gateway info request is sent
                                        // over MQTT before the screen opens. Any exception, for
                                        // example from a device with no gateway, is only printed,
                                        // so the screen still opens.
                                        MqttManager.getMqttManager().getDevInfo(deviceModel.getGateway().getUuid());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    CurtainActivity.startIntent(context, deviceModel.getMac(),
                                            deviceModel.getType(), roomModel.getName(), deviceModel.getName(), deviceModel.getLightIndex());
                                    break;
                                case "curtain_no_pos":
                                    //无百分比
                                    CurtainActivity.startIntent(context, deviceModel.getMac(),
                                            deviceModel.getType(), roomModel.getName(), deviceModel.getName(), deviceModel.getLightIndex());
                                    break;
                                //门锁要特殊处理
                                case "lock":
                                    // A lock is not operated directly. The password dialog opens,
                                    // and the command is sent from CheckLockPwdTask only after the
                                    // server accepts the password.
                                    iview.showLockDailog();
                                    break;
                                default:
                                    //报警条件设备单独设置参数
                                    if (DeviceManager.getDeviceManager().isAlertCondition(deviceModel.getType())) {
                                        if (deviceModel.getValue() == 1)
                                            MqttManager.getMqttManager().setAlertDevParameter(deviceModel, 1);
                                        else
                                            MqttManager.getMqttManager().setAlertDevParameter(deviceModel, 0);
                                    } else {
                                        // Command 2 is sent through MQTT; a result code of 1 gives
                                        // the short success vibration, and any other code gives
                                        // the long failure vibration.
                                        if (MqttManager.getMqttManager().operate(deviceModel, 2).getCode() == 1) {
                                            operateSucceed();
                                        } else {
                                            vibrateNegative();
                                        }
                                    }
                                    break;
                            }
                        }
                    }
                    //WIFI 设备
                    if (obj instanceof WifiEquipmentModel) {
                        WifiEquipmentModel wifiEquipmentModel = (WifiEquipmentModel) obj;
                        // Only the "wifi_socket" type reacts to a tap; other Wi-Fi device types
                        // are ignored.
                        switch (wifiEquipmentModel.getType()) {
                            case "wifi_socket":
                                MqttManager.getMqttManager().operate(wifiEquipmentModel);
                                break;
                        }
                    }
                }
            };
        }
        // Attached on every call, including when the listener was reused, so a newly bound grid
        // still receives clicks.
        iview.setOnItemClick(onItemClickListener);
    }

    //门锁密码
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                iview.dismissLockDailog();
                break;
            case R.id.button_affirm:
                // An empty password is rejected locally with a toast and no request is sent.
                String pwd = iview.getLockPwdText();
                if (pwd.isEmpty()) {
                    ToastMessge.showMessage(context, context.getString(R.string.not_null));
                } else {
                    CheckLockPwdTask task = new CheckLockPwdTask();
                    // The MAC is read from the current room's device list at click_pos, so that
                    // position must still index the tapped lock in that list.
                    task.execute(RoomManager.getRoomManager().getCurrentRoom().getDevices().get(click_pos).getMac(), pwd);
                }
                break;
            case R.id.image_location:
                // Opens the drawer through a static field on MainActivity.
                MainActivity.drawerLayout_main.openDrawer(Gravity.START);
                break;
        }
    }

    /**
     * 获取房间
     */
    public void initRoom() {
        // The room list comes from the server when the family's roomVer is newer than the stored
        // one or the clear flag is set; for example, stored 3 and family 4 fetch from the network,
        // while equal values read the database.
        final FamilyModel current_family = FamilyManager.getFamilyManager().getCurrentFamily();
        if (current_family != null) {
            int ver = SPManager.getSPManager().getFamilyRoomVer(context, current_family.getId());
            if (current_family.getRoomVer() > ver || SPManager.getSPManager().getRoomIsClearSqlite(context)) {
                GetRoomTask task = new GetRoomTask();
                task.execute(current_family.getId() + "");
            } else {
                // The database query runs on a plain thread; its result arrives through the
                // QueryComplete callback registered on the shared DaoHelper just below.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DaoHelper.getHelper().queryRoomForFid(context, current_family.getId() + "");
                    }
                }).start();
                DaoHelper.getHelper().setOnQueryRoomCompleteListern(new DaoHelper.QueryComplete() {
                    @Override
                    public void onQueryComplete(JSONObject data) {
                        try {
                            // An empty cached room list falls back to a server fetch. A non-empty
                            // one is resolved into the managers, bound to the page, and continues
                            // the chain with initGateway.
                            if (data.getJSONArray("room_list").length() > 0) {
                                RoomManager.getRoomManager().resolveGetRoomResult(context, data);
                                iview.bindRoomViewPage(FamilyManager.getFamilyManager().getCurrentFamily().getRooms());
                                iview.setThisFamilyName(FamilyManager.getFamilyManager().getCurrentFamily().getName());
                                initGateway();
                            } else {
                                GetRoomTask task = new GetRoomTask();
                                task.execute(current_family.getId() + "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            iview.dismissLoadDailog();
                        } finally {
                            // Runs in every case, including the fallback, so UPDATE_ROOM always
                            // reaches onEventMainThread, which refreshes the room pages.
                            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_ROOM"));
                        }
                    }
                });
            }
        } else {
            //清空数据
            RoomManager.getRoomManager().clearCurrentRoom();
            iview.updateRoomViewPage(new ArrayList<RoomModel>());
            iview.updateDevGridView(new ArrayList<DeviceModel>(), new ArrayList<YKModel>(), new ArrayList<WifiEquipmentModel>());
            iview.dismissLoadDailog();
        }
    }


    /**
     * 获取GateWay
     */
    public void initGateway() {
        // Reached only after rooms are resolved, where a current family exists. The same
        // version-or-clear-flag rule as initRoom decides between network and database.
        final FamilyModel current_family = FamilyManager.getFamilyManager().getCurrentFamily();
        int ver = SPManager.getSPManager().getFamilyGatewayDeviceVer(context, current_family.getId());
        if (current_family.getGatewayDeviceVer() > ver
                || SPManager.getSPManager().getGWIsClearSqlite(context)) {
            GetGatewayTask task = new GetGatewayTask();
            task.execute(current_family.getId() + "");
        } else {   //不需要从网络请求
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DaoHelper.getHelper().queryGatewayForFid(context, current_family.getId() + "", false);
                }
            }).start();
            DaoHelper.getHelper().setOnQueryGWCompleteListern(new DaoHelper.QueryComplete() {
                @Override
                public void onQueryComplete(JSONObject data) {
                    try {
                        // Cached gateways are passed with isNetwork false, so getGatewayComplete
                        // does not write them back to the database; an empty cache falls back to
                        // the server.
                        if (data.getJSONArray("gateway_list").length() > 0) {
                            getGatewayComplete(data, current_family.getId(), false); //数据通知完成
                        } else {
                            GetGatewayTask task = new GetGatewayTask();
                            task.execute(current_family.getId() + "");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        iview.dismissLoadDailog();
                    }
                }
            });
        }
    }

    /**
     * 获取红外遥控设备
     */
    public void initIrEquipemnt() {
        final FamilyModel current_family = FamilyManager.getFamilyManager().getCurrentFamily();
        int ver = SPManager.getSPManager().getFamilyIrVer(context, current_family.getId());
        if (current_family.getIrVer() > ver
                || SPManager.getSPManager().getYKIRIsClearSqlite(context)) {
            // The second parameter "0" becomes the integer mode passed to getIrEquipment for the
            // remote list. GetIrEquipmentForCodeTask uses "1" for the full key data.
            String[] params = new String[2];
            params[0] = current_family.getId() + "";
            params[1] = "0";
            GetIrEquipmentTask task = new GetIrEquipmentTask();
            task.execute(params);
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The family id is read again when the thread runs, not taken from the
                    // current_family captured above.
                    DaoHelper.getHelper().queryNewYKIRForFid(context, FamilyManager.getFamilyManager().getCurrentFamily().getId() + "");
                }
            }).start();
            DaoHelper.getHelper().setOnQueryNewYKCompleteListern(new DaoHelper.QueryComplete() {
                @Override
                public void onQueryComplete(JSONObject data) {
                    try {
                        if (data.getJSONArray("remote_list").length() > 0) {
                            getNewYKComplete(data, current_family.getId(), false);
                        } else {
                            String[] params = new String[2];
                            params[0] = FamilyManager.getFamilyManager().getCurrentFamily().getId() + "";
                            params[1] = "0";
                            GetIrEquipmentTask task = new GetIrEquipmentTask();
                            task.execute(params);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Whether the cache was used or a fetch was started, the loading dialog is
                        // closed here.
                        iview.dismissLoadDailog();
                    }
                }
            });
        }
    }

    /**
     * 获取摄像头
     */
    public void initCamera() {
        // A null current family skips camera loading entirely, unlike initGateway and
        // initIrEquipemnt.
        final FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel != null) {
            int ver = SPManager.getSPManager().getFamilyCameraVer(context, familyModel.getId());
            //不同则需从网络获取 , 或者需要清空
            if (familyModel.getCameraVer() > ver
                    || SPManager.getSPManager().getCameraIsClearSqlite(context)) {
                // Sent to THREAD_POOL_EXECUTOR so the camera fetch runs in parallel, not queued
                // behind the other AsyncTasks, which share the default serial executor.
                new GetCameraTask(familyModel.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {   //不需要从网络请求
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DaoHelper.getHelper().querycameraForFid(context, familyModel.getId() + "");
                    }
                }).start();
                DaoHelper.getHelper().setOnQueryCameraCompleteListern(new DaoHelper.QueryComplete() {
                    @Override
                    public void onQueryComplete(JSONObject data) {
                        try {
                            // An empty cached list starts a server fetch and returns. A
                            // JSONException is printed and still falls through to resolveCamera,
                            // which catches its own errors.
                            if (data.getJSONArray("camera_list").length() <= 0) {
                                new GetCameraTask(familyModel.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        resolveCamera(data); //数据通知完成
                    }
                });
            }
        }
    }

    /**
     * 获取Wifi设备
     */
    public void initWifiEquipment() {
        final FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel != null) {
            int ver = SPManager.getSPManager().getWifiDevVer(context, familyModel.getId());
            if (familyModel.getWifiEquipmentVer() > ver
                    || SPManager.getSPManager().getWifiDevClearSqlite(context, false)) {
                GetWifiEquipmentTask task = new GetWifiEquipmentTask();
                task.execute(familyModel.getId() + "");
            } else {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        DaoHelper.getHelper().queryWifiDevForFid(context, familyModel.getId() + "");
                    }
                }).start();
                DaoHelper.getHelper().setOnQueryWifiDevCompleteListern(new DaoHelper.QueryComplete() {
                    @Override
                    public void onQueryComplete(JSONObject data) {
                        try {
                            // An empty cache starts a server fetch, but getWifiComplete still runs
                            // with the cached data. The grid is bound once now and again when the
                            // fetch completes.
                            if (data.getJSONArray("dev_list").length() <= 0) {
                                GetWifiEquipmentTask task = new GetWifiEquipmentTask();
                                task.execute(familyModel.getId() + "");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        getWifiComplete(data, familyModel.getId(), false);
                    }
                });
            }
        }
    }

    /**
     * Shared completion for database and server data. Only server data clears the Wi-Fi clear flag
     * and is saved to the database; then devices are resolved into rooms, the grid is rebound,
     * MQTT subscribes and UPDATE_WIFIDEV is posted.
     */
    private void getWifiComplete(JSONObject data, int familyId, boolean isNetwork) {
        try {
            if (isNetwork) {
                SPManager.getSPManager().setWifiEquipmentClearSqlite(context, false);
                DaoHelper.getHelper().insertWifiDevData(context, data, familyId + "");
            }
            WifiDevManager.getWifiDevManager().resolveWifiDevResult(context, data);
            iview.bindGridView(RoomManager.getRoomManager().getCurrentRoom().getDevices(),
                    RoomManager.getRoomManager().getCurrentRoom().getYk(),
                    RoomManager.getRoomManager().getCurrentRoom().getWifiEquipments());
            //订阅返回数据
            MqttManager.getMqttManager().subscribeWifiDev();
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_WIFIDEV"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析摄像头数据
     */
    public void resolveCamera(JSONObject data) {
        // Every room's camera list is emptied first, so cameras removed on the server disappear
        // before the incoming list is redistributed across the rooms.
        try {
            //清空当前的数据
            JSONArray cameraInfos = data.getJSONArray("camera_list");
            List<RoomModel> roomModels = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();
            for (RoomModel roomModel : roomModels) {
                roomModel.getCameras().clear();   //清空摄像头
            }
            // Collects each camera id as a string for one batched online-status query after the
            // loop.
            String[] p2p_params = new String[cameraInfos.length()];
            for (int i = 0; i < cameraInfos.length(); i++) {
                JSONObject jsonObject = cameraInfos.getJSONObject(i);
                CameraModel cameraModel = new CameraModel(jsonObject.getInt("id"), jsonObject.getString("name"), jsonObject.getString("pass"));
                // Both a JSON null and the literal text "null" are skipped; any other non-numeric
                // text throws. The catch then stops the loop, leaving later cameras unassigned.
                if (!jsonObject.isNull("main_type") && !"null".equals(jsonObject.getString("main_type")))
                    cameraModel.setMainType(Integer.parseInt(jsonObject.getString("main_type")));
                if (!jsonObject.isNull("sub_type") && !"null".equals(jsonObject.getString("sub_type"))) {
                    cameraModel.setSubType(Integer.parseInt(jsonObject.getString("sub_type")));
                }
                putCamera2Room(cameraModel); //放入对应房间
                // The defence state of each camera is requested over P2P using its id and the
                // password passed through EntryPassword.
                P2PHandler.getInstance().getDefenceStates(String.valueOf(cameraModel.getCameraId()),
                        P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()));
                p2p_params[i] = jsonObject.getString("id");
            }
            // The settings list is flagged and friend status requested only when at least one
            // camera exists.
            if (p2p_params.length > 0) {
                //通知SettingListView 接收
                iview.getSettingLis().setCheckStatus(true);
                P2PHandler.getInstance().getFriendStatus(p2p_params, 1);
            }
            //更新一下摄像头界面显示
            switchRoomCamera(RoomManager.getRoomManager().getCurrentRoom());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // GET_CAMERA_COMPLETE is posted even when parsing failed part way through.
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeGET_CAMERA_COMPLETE"));
        }
    }

    /**
     * 加入到房间
     *
     * @param cameraModel 摄像头
     */
    private void putCamera2Room(CameraModel cameraModel) {
        List<CameraModel> camera_positions = new ArrayList<CameraModel>();
        // The camera's room id comes from shared preferences. The values -1 and -2 both send the
        // camera to the family's first room without saving a mapping; with no rooms, it is left
        // unassigned.
        int room_id = SPManager.getSPManager().getCameraRoomId(context, cameraModel.getCameraId());
        if (room_id == -1 || room_id == -2) {
            //获取家庭的第一个房间
            if (FamilyManager.getFamilyManager().getCurrentFamily().getRooms().size() > 0) {
                FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(0).getCameras().add(cameraModel);
                cameraModel.setRoom(FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(0));
            }
        } else {
            RoomModel roomModel = FamilyManager.getFamilyManager().getCurrentFamily().getRoom(room_id);
            if (roomModel != null) {
                // When addCamera returns false, the camera is appended directly, linked to the
                // room and its room id saved; when it returns true, nothing more is done here.
                if (!roomModel.addCamera(cameraModel)) {
                    roomModel.getCameras().add(cameraModel);
                    cameraModel.setRoom(roomModel);
                    SPManager.getSPManager().setCameraRoomId(context, cameraModel.getCameraId(), roomModel.getId());
                    camera_positions.add(cameraModel);
                }
            } else {
                // The saved room no longer exists in the family, so the camera moves to the first
                // room and the saved mapping is rewritten to that room's id.
                if (FamilyManager.getFamilyManager().getCurrentFamily().getRooms().size() > 0) {
                    RoomModel first = FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(0);
                    first.getCameras().add(cameraModel);
                    cameraModel.setRoom(first);
                    SPManager.getSPManager().setCameraRoomId(context, cameraModel.getCameraId(), first.getId());
                    camera_positions.add(cameraModel);
                }
            }
        }
    }

    /**
     * The camera entry is shown only when the room holds at least one camera. The
     * ADD_CAMERA_COMPLETE event repeats the same test for the current room.
     */
    public void switchRoomCamera(RoomModel roomModel) {
        if (roomModel.getCameras().size() > 0) {
            iview.showCamera(true);
        } else {
            iview.showCamera(false);
        }
    }

    /**
     * 获取WifiDev
     */
    public class GetWifiEquipmentTask extends AsyncTask<String, String, String> {
        /**
         * Filled in on the background thread so onPostExecute can pass the same family id to
         * getWifiComplete.
         */
        int family_id = -1;

        @Override
        protected String doInBackground(String... params) {
            family_id = Integer.parseInt(params[0]);
            return NetManager.getNetManager().getWifiDev(family_id);
        }

        @Override
        public void onPostExecute(String backMessge) {
            // "SERVER_EXCEPTION" is the network layer's failure text and gives the no-network
            // toast. A response with success false is silently ignored.
            if (!backMessge.equals("SERVER_EXCEPTION")) {
                try {
                    JSONObject object = new JSONObject(backMessge);
                    if (object.getBoolean("success")) {
                        SPManager.getSPManager().setWifiEquipmentClearSqlite(context, false);
                        getWifiComplete(object, family_id, true);
                    }
                } catch (Exception e) {
                    e.toString();
                    ToastMessge.showMessage(context, context.getString(R.string.exception));
                }
            } else {
                ToastMessge.showMessage(context, context.getString(R.string.not_network));
            }
        }

    }

    /**
     * 获取摄像头
     */
    private class GetCameraTask extends AsyncTask {

        private int familyId;

        public GetCameraTask(int familyId) {
            this.familyId = familyId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // A raw AsyncTask, so the result is an Object and is turned into a String in
            // onPostExecute.
            return NetManager.getNetManager().getCamera(familyId);
        }

        @Override
        protected void onPostExecute(Object backMessage) {
            final String back = backMessage.toString();
            if (back.equals("SERVER_EXCEPTION")) {
                ToastMessge.showMessage(context, context.getString(R.string.no_internet));
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(back);
                    if (jsonObject.getBoolean("success")) { //获取成功
                        // The clear flag is reset before resolving. The database insert comes
                        // after resolveCamera, so the UI updates even if saving fails later.
                        SPManager.getSPManager().setCameraIsClearSqlite(context, false);
                        resolveCamera(jsonObject);
                        DaoHelper.getHelper().insertCameraData(context, jsonObject, familyId + "");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastMessge.showMessage(context, context.getString(R.string.exception));
                }
            }
        }
    }

    /**
     * 接收智能门锁密码验证
     */
    public class CheckLockPwdTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // Parameters are the lock's MAC and the entered password, in that order.
            return NetManager.getNetManager().checkLockPwd(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String backMessge) {
            try {
                if (!backMessge.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(backMessge);
                    if (object.getBoolean("success")) {//验证成功
                        // On success, command 2 is sent to the deviceModel field, which is the
                        // device last tapped. In every non-exception case the password field is
                        // cleared and the server's info text is shown.
                        MqttManager.getMqttManager().operate(deviceModel, 2);
                        iview.dismissLockDailog();
                    }
                    iview.setLockPwdEditText("");
                    ToastMessge.showMessage(context, object.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }


    public class AddFamilyTask extends AsyncTask<String, String, String> {
        private int uid;
        private String familyName;

        public AddFamilyTask(int uid, String familyName) {
            this.uid = uid;
            this.familyName = familyName;
        }

        @Override
        protected void onPreExecute() {
            // Shows the loading dialog; onPostExecute closes it first, before looking at the
            // response.
            iview.showLoadDailog();
        }

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().addFamily(uid, familyName);
        }

        @Override
        protected void onPostExecute(String backMessge) {
            try {
                iview.dismissLoadDailog();
                if (!backMessge.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(backMessge);
                    if (object.getBoolean("success")) {
                        ToastMessge.showMessage(context, "添加成功");
                        // A successful add reloads all families, which reruns the whole chain from
                        // initRoom.
                        GetFamilyTask task = new GetFamilyTask();
                        task.execute(UserManager.getUserManager().getCurrentUser(context).getUid() + "");
                    } else {
                        ToastMessge.showMessage(context, object.getString("info"));
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    /**
     * 获取家庭数据
     */
    public class GetFamilyTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            iview.showLoadDailog();
        }

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().getUserFamily(Integer.parseInt(params[0]));
        }

        @Override
        protected void onPostExecute(String backMessge) {
            try {
                iview.dismissLoadDailog();
                if (!backMessge.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(backMessge);
                    if (object.getBoolean("success")) {
                        // Both family lists and the current family are cleared before the new
                        // result is parsed, so stale families do not survive a reload.
                        FamilyManager.getFamilyManager().familyList.clear();
                        FamilyManager.getFamilyManager().myFamilyList.clear();
                        FamilyManager.getFamilyManager().clearCurrentFamily();
                        FamilyManager.getFamilyManager().resolveGetFamilyResult(context, object);
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeBIND_FAMILY"));
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_FAMILY"));
                        // With no families, the no-family dialog is shown and both views are bound
                        // to empty lists; the room chain does not start.
                        if (FamilyManager.getFamilyManager().familyList.size() < 1) { //没有家庭
                            iview.initNotFamilyDailog();
                            iview.showNotFamilyDialog();
                            //房间UI
                            iview.bindRoomViewPage(new ArrayList<RoomModel>());
                            iview.bindGridView(new ArrayList<DeviceModel>(), new ArrayList<YKModel>(), new ArrayList<WifiEquipmentModel>());
                        } else {
                            // Only when families exist does the room load start; UPDATE_MESSAGE
                            // then asks other screens to refresh messages.
                            initRoom();
                            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_MESSAGE")); //更新消息
                        }
                    } else {
                        ToastMessge.showMessage(context, object.getString("info"));
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            } finally {
                // UPDATE_FAMILY is posted on every outcome, so the family name is refreshed even
                // after a failure.
                EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_FAMILY"));
            }
        }
    }

    /**
     * 获取房间任务
     */
    public class GetRoomTask extends AsyncTask<String, String, String> {

        int family_id = -1;

        @Override
        protected String doInBackground(String... params) {
            this.family_id = Integer.parseInt(params[0]);
            return NetManager.getNetManager().getRoom(Integer.parseInt(params[0]));
        }

        @Override
        protected void onPostExecute(String backMessage) {
            try {
                // Here an empty response counts as a network failure. A "SERVER_EXCEPTION" text
                // fails the JSON parse and shows the action-failed toast instead.
                if (!backMessage.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(backMessage);
                    if (jsonObject.getBoolean("success")) { //获取成功
                        SPManager.getSPManager().setRoomIsClearSqlite(context, false);
                        // The stored version is raised to the family's current roomVer, so the
                        // next initRoom reads from the database unless the server version moves
                        // again.
                        SPManager.getSPManager().setFamilyRoomVer(context, family_id, FamilyManager.getFamilyManager().getCurrentFamily().getRoomVer());
                        DaoHelper.getHelper().insertRoomData(context, jsonObject, "" + family_id);
                        RoomManager.getRoomManager().resolveGetRoomResult(context, jsonObject);
                        room_infos = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();
                        iview.bindRoomViewPage(room_infos);
                        iview.setThisFamilyName(FamilyManager.getFamilyManager().getCurrentFamily().getName());
                        //开始信息请求
                        iview.showLoadDailog();
                        initGateway();
                    } else {
                        iview.dismissLoadDailog();
                        ToastMessge.showMessage(context, jsonObject.getString("info"));
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                    iview.dismissLoadDailog();
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
                iview.dismissLoadDailog();
            } finally {
                // UPDATE_ROOM is posted on every outcome, so the room pages are redrawn even after
                // a failed fetch.
                EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_ROOM"));
            }

        }
    }

    public class GetGatewayTask extends AsyncTask<String, String, String> {

        int family_id = -1;

        @Override
        protected String doInBackground(String... params) {
            family_id = Integer.parseInt(params[0]);
            return NetManager.getNetManager().getFamilyGateway(family_id);
        }

        @Override
        protected void onPostExecute(String backMessage) {
            try {
                if (!backMessage.equals("SERVER_EXCEPTION")) { //如果网络正常
                    JSONObject jsonObject = new JSONObject(backMessage);
                    if (jsonObject.getBoolean("success")) { //获取成功
                        // Server data is passed with isNetwork true so getGatewayComplete clears
                        // the gateway flag and saves the list to the database.
                        getGatewayComplete(jsonObject, family_id, true);
                    } else {
                        iview.dismissLoadDailog();
                        ToastMessge.showMessage(context, jsonObject.getString("info"));
                    }
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                    iview.dismissLoadDailog();  //网络异常
                }
            } catch (final Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
                iview.dismissLoadDailog();
            } finally {
                // UPDATE_GATEWAY is posted on every outcome; getGatewayComplete also posts it on
                // success.
                EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_GATEWAY"));
            }
        }
    }


    /**
     * 获得网关成功，刷新界面
     */
    private void getGatewayComplete(JSONObject data, int familyId, boolean isNetwork) {
        // Server data first clears the gateway flag and is saved. The devices are then resolved,
        // MQTT is asked for gateway info, and the grid is rebound for the current room.
        try {
            if (isNetwork) {
                SPManager.getSPManager().setGWIsClearSqlite(context, false);
                DaoHelper.getHelper().insertGatewayData(context, data, familyId + "");
            }
            DeviceManager.getDeviceManager().resolveGetGWDevResult(context, data);
            MqttManager.getMqttManager().getGatewayInfo();
            deviceModels = new ArrayList<>();
            deviceModels = RoomManager.getRoomManager().getCurrentRoom().getDevices();
            iview.bindGridView(deviceModels,
                    RoomManager.getRoomManager().getCurrentRoom().getYk(),
                    RoomManager.getRoomManager().getCurrentRoom().getWifiEquipments());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeGET_DEV_COMPLETE"));
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_GATEWAY"));
            // Started in finally, so cameras, remotes and Wi-Fi devices load even when gateway
            // parsing threw; these three steps always follow the gateway step.
            initCamera();  //获取摄像头
            initIrEquipemnt(); //获取遥控设备
            initWifiEquipment(); //获取WifiDev
        }
    }

    /**
     * 获取新红外遥控设备
     */
    public class GetIrEquipmentTask extends AsyncTask<String, String, String> {
        int family_id = -1;

        @Override
        protected String doInBackground(String... params) {
            family_id = Integer.parseInt(params[0]);
            return NetManager.getNetManager().getIrEquipment(family_id, Integer.parseInt(params[1]));
        }

        @Override
        protected void onPostExecute(String backMessage) {
            try {
                if (!backMessage.isEmpty()) {
                    JSONObject jsonObject = new JSONObject(backMessage);
                    if (jsonObject.getBoolean("success")) {
                        // Server remotes are saved with the flag false before getNewYKComplete,
                        // which then starts the separate key-code download.
                        DaoHelper.getHelper().insertNewYKData(context, jsonObject, "" + family_id, false);
                        getNewYKComplete(jsonObject, family_id, true);
                    } else {
                        iview.dismissLoadDailog();
                        ToastMessge.showMessage(context, jsonObject.getString("info"));
                    }
                } else {
                    iview.dismissLoadDailog();
                    ToastMessge.showMessage(context, context.getString(R.string.ir) + context.getString(R.string.get_data) + context.getString(R.string.failed));
                }
            } catch (Exception e) {
                // A parse or other failure only closes the loading dialog, with no toast.
                iview.dismissLoadDailog();
            }
        }
    }

    /**
     * 下载红外遥控指令并存入数据库
     */
    public class GetIrEquipmentForCodeTask extends AsyncTask<String, String, String> {
        /**
         * Stays -1 until doInBackground parses it; onPostExecute clears the download flag for this
         * id.
         */
        int family_id = -1;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            family_id = Integer.parseInt(params[0]);
            // Set once family_id is known; onPostExecute clears it under the same id.
            SPManager.getSPManager().setYKIRIsDownload(context, family_id, true);
            // Mode "1" fetches the remote data with its key codes; the response is parsed and
            // stored here, off the main thread.
            String result = NetManager.getNetManager().getIrEquipment(family_id, Integer.parseInt(params[1]));
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(result);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Uses the application context because this runs on the background thread and outlives
            // the screen.
            DaoHelper.getHelper().insertNewYKData(MyApplication.getInstance().getApplicationContext(), jsonObject, "" + family_id, true);
            // The return value is not used; onPostExecute only clears the download flag.
            return "";
        }

        @Override
        protected void onPostExecute(String backMessage) {
            try {
                SPManager.getSPManager().setYKIRIsDownload(context, family_id, false);
            } catch (Exception e) {

            }
        }
    }

    private void getNewYKComplete(JSONObject data, int familyId, boolean isNetwork) {
        try {
            // Only server data clears the IR clear flag and starts the background key-code
            // download; cached data goes straight to resolving.
            if (isNetwork) {
                SPManager.getSPManager().setYKIRIsClearSqlite(context, false);
                //开启线程下载指令
                String[] params = new String[2];
                params[0] = FamilyManager.getFamilyManager().getCurrentFamily().getId() + "";
                params[1] = "1";//下载所有指令
                GetIrEquipmentForCodeTask downloadtask = new GetIrEquipmentForCodeTask();
                downloadtask.execute(params);
            }
            // Remotes are resolved into rooms, the grid is rebound, IR over MQTT is set up, and
            // key data for all remotes is requested.
            YKManager.getykManager().resolveGetNewYKResult(context, data);
            ykModels = new ArrayList<>();
            ykModels = RoomManager.getRoomManager().getCurrentRoom().getYk();
            iview.bindGridView(RoomManager.getRoomManager().getCurrentRoom().getDevices(),
                    ykModels,
                    RoomManager.getRoomManager().getCurrentRoom().getWifiEquipments());

            //红点页面初始化
            initIRMqtt(context);
            //获取所有按键数据
            MqttManager.getMqttManager().getAllKey4Data();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The loading dialog is closed and GET_YK_COMPLETE posted even when resolution threw.
            iview.dismissLoadDailog();
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeGET_YK_COMPLETE"));
        }
    }

    public void initIRMqtt(Context context) {
        MqttManager.getMqttManager().initIR(context);
        // The MQTT device-controller listener is set after initIR; its updateDeviceState body is
        // empty, so state pushes are received and dropped here.
        setLisntern();
    }

    /***
     * 红点页面监听
     */
    public void setLisntern() {
        MqttManager.getMqttManager().setOnDeviceControllerListener(new IDeviceControllerListener() {
            @Override
            public void updateDeviceState(YKCenterModel ykCenterModel) {
            }
        });
    }

    /**
     * Set to true by operateSucceed and reset to false 300 ms later on myHandler.
     */
    private boolean operated;

    /**
     * 成功对服务器发送控制指令
     */
    private void operateSucceed() {
        vibratePositive();
        operated = true;
        // 标记操作完一条数据，300ms后复位
        myHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                operated = false;
            }
        }, 300);
    }


    /**
     * 正向震动
     */
    public void vibratePositive() {

        Log.i("JSJ", "vibratePositive: "+toString());
        // Vibrates only when the user's vibrate setting is on: short for success, long for failure
        // in vibrateNegative.
        if (SPManager.getSPManager().getVibrateMode(context)) {
            VibratorManager.getVibratorManager().vibrateShort();
        }
    }

    /**
     * 反向震动
     */
    public void vibrateNegative() {
        if (SPManager.getSPManager().getVibrateMode(context)) {
            VibratorManager.getVibratorManager().vibrateLong();
        }
    }

    /**
     * Delivered on the main thread and only while registered through registerEventBus; each case
     * matches one action string.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        //判断动作
        switch (event.getAction()) {
            case "com.cyvelin.smartlifeREFRESH_ROOM": {
                initRoom();
                break;
            }
            case "com.cyvelin.smartlifeMANAGER_REFRESH_ROOM": {
                // Unlike REFRESH_ROOM, which may read the cache through initRoom, this always
                // fetches rooms from the server.
                GetRoomTask task1 = new GetRoomTask();
                task1.execute(FamilyManager.getFamilyManager().getCurrentFamily().getId() + "");
            }
            break;
            case "com.cyvelin.smartlifeUPDATE_ROOM": {
                iview.updateRoomViewPage(FamilyManager.getFamilyManager().getCurrentFamily().getRooms());
                break;
            }
            case "com.cyvelin.smartlifeUPDATE_DEV": {
                if (RoomManager.getRoomManager().getCurrentRoom() != null) {
                    iview.updateDevGridView(RoomManager.getRoomManager().getCurrentRoom().getDevices(),
                            RoomManager.getRoomManager().getCurrentRoom().getYk(),
                            RoomManager.getRoomManager().getCurrentRoom().getWifiEquipments());
                }
                break;
            }
            case "com.cyvelin.smartlifeREFRESH_FAMILY": {
                GetFamilyTask task = new GetFamilyTask();
                task.execute(UserManager.getUserManager().getCurrentUser(context).getUid() + "");
                break;
            }
            case "com.cyvelin.smartlifeUPDATE_FAMILY": {
                if (FamilyManager.getFamilyManager().getCurrentFamily() != null) {
                    iview.setThisFamilyName(FamilyManager.getFamilyManager().getCurrentFamily().getName());
                }
                break;
            }
            case "com.cyvelin.smartlifeREFRESH_GATEWAY": {
                GetGatewayTask task2 = new GetGatewayTask();
                task2.execute(FamilyManager.getFamilyManager().getCurrentFamily().getId() + "");
            }
            break;
            case "com.cyvelin.smartlifeREFRESH_YK": {
                String[] params = new String[2];
                params[0] = FamilyManager.getFamilyManager().getCurrentFamily().getId() + "";
                params[1] = "0";
                GetIrEquipmentTask task3 = new GetIrEquipmentTask();
                task3.execute(params);
            }
            break;
            case "com.cyvelin.smartlifeADD_CAMERA_COMPLETE": {
                if (RoomManager.getRoomManager().getCurrentRoom().getCameras().size() > 0) {
                    iview.showCamera(true);
                } else {
                    iview.showCamera(false);
                }
                break;
            }
            case "com.cyvelin.smartlifeREFRESH_CAMERA": {
                FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
                // The camera refresh also uses the thread pool, so it runs in parallel with any
                // queued tasks.
                new GetCameraTask(familyModel.getId()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            }
            case "com.cyvelin.smartlifeREFRESH_WIFIDEV": {
                GetWifiEquipmentTask task = new GetWifiEquipmentTask();
                task.execute(FamilyManager.getFamilyManager().getCurrentFamily().getId() + "");
            }
            break;
        }
    }


    public void registerEventBus() {
        // Must be called before events can arrive, and paired with unregisterEventBus so delivery
        // stops when the view goes away.
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }

}
