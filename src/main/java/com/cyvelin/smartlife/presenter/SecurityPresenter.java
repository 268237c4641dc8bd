/*
 * Runs the security screen. It gathers the current family's alarm sensors and cameras into one
 * list and arms or disarms them one at a time or all at once. It also reports the armed share to
 * the view as a percentage. Sensors are armed through MqttManager with a linkage value of 0, and
 * cameras through P2PHandler remote defence with a local value of 1. getOpenNumber recounts and
 * refreshes the view after each change. cameraSet opens a per-camera settings dialog whose widgets
 * send P2P commands, and onEventMainThread takes the P2P replies from EventBus to update that
 * dialog. initData must run first, because every other method uses the list it builds.
 */
package com.cyvelin.smartlife.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.adapter.SpinnerAdapter;
import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.model.manager.CameraManager;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.AlarmImageActivity;
import com.cyvelin.smartlife.view.iview.ISecurityView;
import com.cyvelin.smartlife.widget.MAlertDialog;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SecurityPresenter extends BasePresenter {
    /**
     * Cast to Activity for finish() and for the layout inflater, so the presenter must be built
     * with an Activity context.
     */
    private Context context;
    private ISecurityView iview;

    /**
     * These dialog views are reassigned each time cameraSet opens a dialog. The event handler only
     * touches them while motionDialog is showing.
     */
    private Switch swMotion, swReceiveAlarm;
    private Spinner spBuzzer;
    private RelativeLayout layoutMotion;
    private LinearLayout layoutMotionSens;
    private SeekBar skMotionSens;
    private TextView tvMotion;
    private ProgressBar pbGetMotion;

    /**
     * Null when no camera dialog is open. The dismiss listener clears it, so replies that arrive
     * later leave the views alone.
     */
    private MAlertDialog motionDialog;
    /**
     * The camera whose dialog was opened last. Event replies are matched against it and follow-up
     * requests are sent for it.
     */
    private CameraModel currentCamera;
    private Handler myHandler = new Handler();

    //存放设备数组
    private ArrayList<Object> equipments_security;
    //获取布防设备数量
    private float online_size = 0;

    public SecurityPresenter(Context context, ISecurityView iview) {
        this.context = context;
        this.iview = iview;
    }

    /**
     * Rebuilds the list from the current family: door and pir sensors, then the six alarm-type
     * sensors, then every camera of every room. Any other device type is left out.
     */
    public void initData() {
        // Reset so that a second call does not add to the previous count.
        online_size = 0;
        //初始化存放设备数组
        equipments_security = new ArrayList<Object>();
        //填充数据
        for (GatewayModel myGateway : FamilyManager.getFamilyManager().getCurrentFamily().getGateways())
            for (DeviceModel myDev : myGateway.getDevices()) {
                switch (myDev.getType()) {
                    case "door":
                    case "pir":
                        equipments_security.add(myDev);
                        if (myDev.getLinkageModel() == 0) online_size++;
                        break;
                    case "smoke":
                    case "gas":
                    case "water":
                    case "danger_btn":
                    case "wind_rain":
                    case "broken":
                        // Only the alarm-type sensors get their value forced to 1 before they are
                        // listed. Door and pir keep the value they already had.
                        myDev.setValue(1);
                        equipments_security.add(myDev);
                        if (myDev.getLinkageModel() == 0) online_size++;
                        break;
                }
            }
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms())
            for (CameraModel myCamera : room.getCameras()) {
                equipments_security.add(myCamera);
            }
        // The view receives the same list object that later calls change and pass to
        // updateListView.
        iview.bindListData(equipments_security);
        // The denominator includes cameras but the numerator does not. For example, 2 armed
        // sensors plus 1 other sensor and 1 camera give 2 / 4 * 100 = 50. With an empty list, 0f /
        // 0 is NaN, which casts to 0.
        int percent = (int) ((online_size / equipments_security.size()) * 100);
        iview.setTextOpened(percent + "");
    }

    public void onClick(View v) {
        // Dispatches the screen's toolbar buttons. Ids that match no case are ignored.
        switch (v.getId()) {
            case R.id.image_back:
                ((Activity) context).finish();
                break;
            //布防全部的设备
            case R.id.image_deployment:
                openAllSecurity();
                break;
            //撤防全部的设备
            case R.id.image_disarming:
                closeAllSecurity();
                break;
            case R.id.image_more:
                AlarmImageActivity.startIntent(context);
                break;
        }
    }


    /**
     * Holds the last sensor toggled through setSwitchCheckChaneListener. It is public and is not
     * read anywhere else in this class.
     */
    public DeviceModel this_eq;

    //设置某个设备的布防状态
    public void setSwitchCheckChaneListener(CompoundButton switchButton, boolean ischeck, Object eq, int position) {
        if (eq instanceof DeviceModel) {
            // Checked means armed, which is linkage 0; unchecked means linkage 1.
            int flag = ischeck ? 0 : 1;
            this_eq = (DeviceModel) eq;
            ((DeviceModel) equipments_security.get(position)).setLinkageModel(flag);
            MqttManager.getMqttManager().setAlertDevParameter(this_eq, flag);

            // Only the sensor branch recounts and refreshes the view. A camera toggle changes its
            // value without refreshing the percentage.
            getOpenNumber();
        } else if (eq instanceof CameraModel) {
            CameraModel _camera = (CameraModel) eq;
            if (ischeck) {
                // Camera commands use the camera id as a string and the password run through
                // EntryPassword. A value of 1 arms and 0 disarms.
                P2PHandler.getInstance().setRemoteDefence(String.valueOf(_camera.getCameraId()), P2PHandler.getInstance().EntryPassword(_camera.getPassword()), 1);
                _camera.setValue(1);
            } else {
                P2PHandler.getInstance().setRemoteDefence(String.valueOf(_camera.getCameraId()), P2PHandler.getInstance().EntryPassword(_camera.getPassword()), 0);
                _camera.setValue(0);
            }
        }
    }

    //一键布防设备
    public void openAllSecurity() {
        if (equipments_security.size() >= 1) {
            for (Object eq : equipments_security) {
                if (eq instanceof DeviceModel) {
                    DeviceModel _d = (DeviceModel) eq;
                    if (_d.getOnline() == 1 && _d.getLinkageModel() == 1) {
                        MqttManager.getMqttManager().setAlertDevParameter(_d, 0);
                        _d.setLinkageModel(0);
                    }
                } else if (eq instanceof CameraModel) {
                    CameraModel _camera = (CameraModel) eq;
                    P2PHandler.getInstance().setRemoteDefence(String.valueOf(_camera.getCameraId()), P2PHandler.getInstance().EntryPassword(_camera.getPassword()), 1);
                    _camera.setValue(1);
                }

            }
            //获取当前一共开启布防的设备
            int open_number = getOpenNumber();
            // The toast appears only when some items but not all are armed. For example, 5 items
            // with one offline disarmed sensor leave 4 armed, 4 < 5, so the toast shows. When none
            // are armed, nothing shows.
            if (open_number != 0 && open_number < equipments_security.size()) ToastMessge.showMessage(context, context.getString(R.string.offline_security));
        }
    }

    //一键撤防设备
    public void closeAllSecurity() {
        if (equipments_security.size() >= 1) {
            for (Object eq : equipments_security) {
                if (eq instanceof DeviceModel) {
                    DeviceModel _d = (DeviceModel) eq;
                    if (_d.getOnline() == 1 && _d.getLinkageModel() == 0) {
                        MqttManager.getMqttManager().setAlertDevParameter(_d, 1);
                        _d.setLinkageModel(1);
                    }
                } else if (eq instanceof CameraModel) {
                    CameraModel _camera = (CameraModel) eq;
                    P2PHandler.getInstance().setRemoteDefence(String.valueOf(_camera.getCameraId()), P2PHandler.getInstance().EntryPassword(_camera.getPassword()), 0);
                    _camera.setValue(0);
                }

            }
        }
        //获取当前一共开启布防的设备
        int open_number = getOpenNumber();
        if (open_number != 0 && open_number < equipments_security.size()) ToastMessge.showMessage(context, context.getString(R.string.offline_security));
    }

    /**
     * Positions that are not cameras do nothing. An offline camera only shows a toast. Otherwise
     * the dialog is built and the camera's current settings are requested.
     */
    public void cameraSet(int position) {
        if (equipments_security.get(position) instanceof CameraModel) {
            final CameraModel cameraModel = (CameraModel) equipments_security.get(position);
            if (cameraModel.getOnline() == 0) {
                ToastMessge.showMessage(context, context.getString(R.string.dev_offline));
                return;
            }
            // Must be set before the requests below, because their replies are only applied when
            // they match currentCamera.
            currentCamera = cameraModel;
            P2PHandler.getInstance().getNpcSettings(String.valueOf(cameraModel.getCameraId()), P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()));
            MAlertDialog.Builder builder = new MAlertDialog.Builder(context);
            View layout = ((Activity) context).getLayoutInflater().inflate(R.layout.layout_motion, null);
            swMotion = (Switch) layout.findViewById(R.id.swMotion);
            // Every dialog widget uses the same pattern. A touch sets isHandOperate, and returning
            // false lets the widget still handle the touch. The event handler clears the flag
            // before setting values from code, so those updates send nothing.
            swMotion.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                        isHandOperate = true;
                    return false;
                }
            });
            swMotion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isHandOperate) {
                        // Sends the motion on/off command.
                        P2PHandler.getInstance().setMotion(String.valueOf(cameraModel.getCameraId()), P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()), isChecked ? 1 : 0);
                        // Flips the switch back right away, so it keeps showing the device's state
                        // until a later GET_MOTION_COMPLETE sets it.
                        swMotion.setChecked(!swMotion.isChecked());
                    }
                }
            });
            skMotionSens = (SeekBar) layout.findViewById(R.id.skMotionSens);
            skMotionSens.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                        isHandOperate = true;
                    return false;
                }
            });
            skMotionSens.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    if (isHandOperate) {
                        // The sensitivity scale is inverted. Progress 1 sends 6 - 1 = 5, and
                        // GET_MOTION_SENS_COMPLETE maps a reported 5 back to progress 1.
                        int value = 6 - seekBar.getProgress();
                        P2PHandler.getInstance().setMotionSens(String.valueOf(cameraModel.getCameraId()), P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()), value);
                    }
                }
            });
            layoutMotionSens = (LinearLayout) layout.findViewById(R.id.layoutMotionSens);
            layoutMotion = (RelativeLayout) layout.findViewById(R.id.layoutMotion);
            pbGetMotion = (ProgressBar) layout.findViewById(R.id.pbGetMotion);
            tvMotion = (TextView) layout.findViewById(R.id.tvMotion);
            swReceiveAlarm = (Switch) layout.findViewById(R.id.swReceiveAlarm);
            swReceiveAlarm.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                        isHandOperate = true;
                    return false;
                }
            });
            swReceiveAlarm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isHandOperate) {
                        UserModel user = UserManager.getUserManager().getCurrentUser(context);
                        if (isChecked) {
                            // The alarm id list arrives with GET_ALARM_ID_COMPLETE. Until it
                            // arrives, this returns before the flip-back below, so the switch
                            // stays checked.
                            if (cameraModel.getAlarmIds() == null) return;
                            // Appends the current user's camera user id to a copy of the existing
                            // ids if there is room. For example, 2 ids with a maximum of 5 give a
                            // 3-slot array with the user in the last slot. That whole array is
                            // sent as the new binding.
                            if (cameraModel.getMaxAlarmIdCount() > cameraModel.getAlarmIds().length) {
                                String[] temp = new String[cameraModel.getAlarmIds().length + 1];
                                for (int i = 0; i < cameraModel.getAlarmIds().length; i++) {
                                    temp[i] = cameraModel.getAlarmIds()[i];
                                }
                                temp[temp.length - 1] = user.getCamera_userid();
                                P2PHandler.getInstance().setBindAlarmId(String.valueOf(cameraModel.getCameraId()), P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()), temp.length, temp);
                            } else {
                                ToastMessge.showMessage(context, context.getString(R.string.over_camera_alarm_count));
                            }
                        } else {
                            // Turning alarms off sends only the camera id. The current user's id
                            // is not passed.
                            P2PHandler.getInstance().DeleteDeviceAlarmId(String.valueOf(cameraModel.getCameraId()));
                        }
                        // Reverted like the motion switch. SET_ALARM_ID_COMPLETE then triggers a
                        // re-fetch that sets the real state.
                        swReceiveAlarm.setChecked(!swReceiveAlarm.isChecked());
                    }
                }
            });
            spBuzzer = (Spinner) layout.findViewById(R.id.spBuzzer);
            // Spinner labels, in order: off, then 1, 2 and 3 minutes. The selected index is sent
            // unchanged as the buzzer value, and GET_CAMERA_BUZZER_COMPLETE selects by that same
            // index.
            ArrayList<String> ms = new ArrayList<>();
            ms.add("关闭");
            ms.add("持续1分钟");
            ms.add("持续2分钟");
            ms.add("持续3分钟");
            SpinnerAdapter maAdapter = new SpinnerAdapter(context);
            maAdapter.setInfos(ms);
            spBuzzer.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_DOWN)
                        isHandOperate = true;
                    return false;
                }
            });
            spBuzzer.setAdapter(maAdapter);
            spBuzzer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int index, long l) {
                    if (isHandOperate) {
                        P2PHandler.getInstance().setBuzzer(String.valueOf(cameraModel.getCameraId()), P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()), index);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
            builder.setContentView(layout).setTitle(context.getString(R.string.btn_motion)).setCanceledOnTouchOutside(true);
            motionDialog = builder.create();
            motionDialog.show();
            // Clearing the field on dismiss stops the event handler from updating views of a
            // closed dialog.
            motionDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    motionDialog = null;
                }
            });
            // These requests are sent after show(), so their replies find motionDialog showing and
            // fill the dialog.
            P2PHandler.getInstance().getBindAlarmId(String.valueOf(cameraModel.getCameraId()), P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()));
            P2PHandler.getInstance().getNpcSettings(String.valueOf(cameraModel.getCameraId()), P2PHandler.getInstance().EntryPassword((cameraModel.getPassword())));
        }
    }

    /**
     * True only after a user touch on a dialog widget. It is shared by all the widgets and reset
     * before each programmatic update.
     */
    private boolean isHandOperate;

    /**
     * Called on the main thread for every EventMessage, but only while registered. Each case is
     * keyed by the message's action string, and reply values are read by key with a default.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage msg) {
        int status = 0;
        switch (msg.getAction()) {
            // Both notices re-request the settings for the dialog's camera, which later produces
            // the COMPLETE messages below.
            case "com.cyvelin.smartlifeGET_MOTION":
                if (currentCamera != null)
                    P2PHandler.getInstance().getNpcSettings(String.valueOf(currentCamera.getCameraId()), P2PHandler.getInstance().EntryPassword(currentCamera.getPassword()));
                break;
            case "com.cyvelin.smartlifeGET_MOTION_SENS":
                if (currentCamera != null)
                    P2PHandler.getInstance().getNpcSettings(String.valueOf(currentCamera.getCameraId()), P2PHandler.getInstance().EntryPassword(currentCamera.getPassword()));
                break;
            case "com.cyvelin.smartlifeGET_MOTION_COMPLETE":
                if (motionDialog != null && motionDialog.isShowing()) {
                    pbGetMotion.setVisibility(View.GONE);
                    layoutMotion.setVisibility(View.VISIBLE);
                    isHandOperate = false;
                    // Status 1 shows the switch on along with the sensitivity row, and 0 shows it
                    // off without that row. 255 hides the switch and shows tvMotion instead. Any
                    // other value only swaps the progress bar for the layout.
                    status = (int) msg.get("status", 0);
                    if (status == 1) {
                        layoutMotionSens.setVisibility(View.VISIBLE);
                        swMotion.setVisibility(View.VISIBLE);
                        swMotion.setChecked(true);
                        tvMotion.setVisibility(View.GONE);
                    } else if (status == 0) {
                        layoutMotionSens.setVisibility(View.GONE);
                        swMotion.setVisibility(View.VISIBLE);
                        swMotion.setChecked(false);
                        tvMotion.setVisibility(View.GONE);
                    } else if (status == 255) {
                        layoutMotionSens.setVisibility(View.GONE);
                        swMotion.setVisibility(View.GONE);
                        tvMotion.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case "com.cyvelin.smartlifeGET_MOTION_SENS_COMPLETE":
                if (motionDialog != null && motionDialog.isShowing()) {
                    pbGetMotion.setVisibility(View.GONE);
                    layoutMotionSens.setVisibility(View.VISIBLE);
                    isHandOperate = false;
                    status = (int) msg.get("value", 0);
                    // Converts the reported value back to seek bar progress with the same 6 minus
                    // rule used when sending.
                    status = 6 - status;
                    skMotionSens.setProgress(status);
                }
                break;
            case "com.cyvelin.smartlifeGET_ALARM_ID_COMPLETE":
                if (motionDialog != null && motionDialog.isShowing()) {
                    int id = (int) msg.get("id", 0);
                    // Ignores replies for any camera other than the one whose dialog is open.
                    if (currentCamera != null && currentCamera.getCameraId() == id) {
                        int result = (int) msg.get("result", 0);
                        String[] userIds = (String[]) msg.get("userIds", new String[]{});
                        UserModel user = UserManager.getUserManager().getCurrentUser(context);
                        // Only a result of 1 updates the switch. The switch is on exactly when the
                        // current user's camera user id appears in the returned ids.
                        if (result == 1) {
                            isHandOperate = false;
                            if (userIds != null) {
                                boolean b = false;
                                for (String userId : userIds) {
                                    if (userId.equals(user.getCamera_userid())) {
                                        swReceiveAlarm.setChecked(true);
                                        b = true;
                                        break;
                                    }
                                }
                                if (!b) swReceiveAlarm.setChecked(false);
                            } else {
                                swReceiveAlarm.setChecked(false);
                            }
                        }
                        // Stored whatever the result, because the receive-alarm switch needs this
                        // count and these ids to build its next binding.
                        currentCamera.setMaxAlarmIdCount((int) msg.get("maxCount", 0));
                        currentCamera.setAlarmIds(userIds);
                    }
                }
                break;
            case "com.cyvelin.smartlifeGET_CAMERA_BUZZER_COMPLETE":
                if (motionDialog != null && motionDialog.isShowing()) {
                    int position = (int) msg.get("status", 0);
                    isHandOperate = false;
                    spBuzzer.setSelection(position);
                }
                break;
            case "com.cyvelin.smartlifeSET_ALARM_ID_COMPLETE":
                if (motionDialog != null && motionDialog.isShowing()) {
                    int result = (int) msg.get("result", 0);
                    // A result of 0 re-fetches the bound ids, so the switch shows the new binding.
                    // Any other result shows a failure toast.
                    if (result == 0) {
                        if (currentCamera != null)
                            P2PHandler.getInstance().getBindAlarmId(String.valueOf(currentCamera.getCameraId()), P2PHandler.getInstance().EntryPassword(currentCamera.getPassword()));
                    } else {
                        ToastMessge.showMessage(context, context.getString(R.string.set_fail));
                    }
                }
                break;
            case "com.cyvelin.smartlifeSET_CAMERA_DEFENCE_COMPLETE":
                String cameraId = (String) msg.get("cameraId", "0");
                // The id arrives as a string. Integer.valueOf throws NumberFormatException if it
                // is not numeric, and the default "0" is used when the key is absent.
                CameraModel cameraModel = CameraManager.getCameraManager().getCamera(Integer.valueOf(cameraId));
                if (cameraModel != null) {
                    // Asks for the camera's defence state after a defence change, but only for
                    // cameras that CameraManager knows.
                    P2PHandler.getInstance().getDefenceStates(cameraId, P2PHandler.getInstance().EntryPassword(cameraModel.getPassword()));
                }
                break;
            case "com.cyvelin.smartlifeGET_DEV_STATUS_COMPLETE":
                String[] result = (String[]) msg.get("cameraIds", new String[]{});
                break;
            case "com.cyvelin.smartlifeGET_CAMERA_DEFENCE_COMPLETE":
                break;

        }

    }

    /**
     * Opens the camera dialog for a row. Rows that are not cameras do nothing.
     */
    public void setImageOnClickListener(View v, int pos) {
        cameraSet(pos);
    }

    //获取当前的布防个数
    public int getOpenNumber() {
        int open_number = 0;
        //遍历设置
        for (Object eq : equipments_security) {

            if (eq instanceof DeviceModel) {
                DeviceModel _d = (DeviceModel) eq;
                if (_d.getLinkageModel() == 0) {
                    open_number++;
                }
            } else if (eq instanceof CameraModel) {
                CameraModel _camera = (CameraModel) eq;
                if (_camera.getValue() == 1) open_number++;
            }
        }
        //计算当前布防放置百分比
        float num = open_number;
        float size = equipments_security.size();
        // Truncated, not rounded: 3 armed of 8 gives 37.5, shown as 37. An empty list gives NaN,
        // which casts to 0.
        int result = (int) ((num / size) * 100);
        iview.setTextOpened(result + "");
        iview.updateListView(equipments_security);
        return open_number;
    }

    /**
     * Must be paired with unregisterEventBus, since onEventMainThread receives events only while
     * registered.
     */
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
