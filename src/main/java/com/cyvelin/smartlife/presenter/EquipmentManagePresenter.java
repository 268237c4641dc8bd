/*
 * Shows the current family's gateways and their devices, and handles the per-device settings
 * dialog: delete, rename, move to another room, and password or key setup. A list-item tap sets
 * deviceModel, gateway_index and pos, and every dialog handler below reads them. Taps are accepted
 * only when the current user is the family parent (v == 0). Rename and room moves go to the server
 * in AsyncTasks. On success, onPostExecute writes the changed DeviceModel back into the shared
 * family gateway list at gateway_index/pos, refreshes the view and posts an EventBus refresh. An
 * UPDATE_WIFIDEV event reloads the gateways while the presenter is registered.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.greendao.model.RoomInfo;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.manager.DeviceManager;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.activity.ForgetPwdActivity;
import com.cyvelin.smartlife.view.activity.FreepActivity;
import com.cyvelin.smartlife.view.iview.IEquipmentManageView;

import java.util.ArrayList;

import javax.annotation.Nullable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class EquipmentManagePresenter extends BasePresenter {
    private Context context;
    private IEquipmentManageView iview;
    private ArrayList<GatewayModel> gateways;
    private ArrayList<RoomModel> roomInfos;

    /**
     * user_id and pid start at -1 and are filled by initData. v is the visibility flag sent to the
     * view: 0 (View.VISIBLE) when the current user is the family parent, 8 (View.GONE) otherwise.
     * pos_room is the spinner row chosen in the move dialog.
     */
    private int user_id = -1;
    private int pid = -1;
    private int v = -1;
    private int pos_room = -1;

    /**
     * gateway_index and pos locate the selected device as
     * getGateways().get(gateway_index).getDevices().get(pos). They are set together with
     * deviceModel in setListItemOclick.
     */
    private int gateway_index;
    public DeviceModel deviceModel;
    private int pos;

    public EquipmentManagePresenter(Context context, IEquipmentManageView iview) {
        this.context = context;
        this.iview = iview;
    }

    /**
     * Both uids are read before getGateways because it compares them to choose v. The room list is
     * cached here and later indexed by pos_room.
     */
    public void initData() {
        user_id = UserManager.getUserManager().getCurrentUser(context).getUid();
        pid = FamilyManager.getFamilyManager().getCurrentFamily().getParent().getUid();
        getGateways();
        roomInfos = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();
    }

    /**
     * Repeats the uid and gateway lookups and recomputes v, but neither binds the list nor reloads
     * rooms; the event handler pushes the result to the view itself.
     */
    private void updateData() {
        user_id = UserManager.getUserManager().getCurrentUser(context).getUid();
        pid = FamilyManager.getFamilyManager().getCurrentFamily().getParent().getUid();
        // Example: user_id 5 and pid 5 give v = 0, so list taps open the settings dialog; with pid
        // 7, v = 8 and taps are ignored.
        v = pid == user_id ? 0 : 8;
        gateways = FamilyManager.getFamilyManager().getCurrentFamily().getGateways();
    }

    /**
     * Despite its name it returns nothing: it reloads gateways from the current family, recomputes
     * v and binds the list together with v.
     */
    public void getGateways() {
        gateways = FamilyManager.getFamilyManager().getCurrentFamily().getGateways();
        if (pid == user_id) {
            v = 0;

        } else {
            v = 8;
        }
        iview.bindListData(gateways,v);
    }

    /**
     * Covers two dialogs: the rename dialog (button_cancel/button_affirm) and the room spinner
     * dialog (button_cancels/button_affirms). Every confirm path relies on deviceModel having been
     * set by setListItemOclick.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                iview.dismissEditDialog();
                break;
            case R.id.button_affirm:
                String newName = iview.getEditText();
                // An empty name does nothing and leaves the dialog open.
                if (!newName.isEmpty()) {
                    // Key devices skip the check; any other device is refused with a toast if its
                    // current room already holds a device with the new name.
                    if (!DeviceManager.getDeviceManager().isKeyDevice(deviceModel.getType())) {
                        if (!DeviceManager.getDeviceManager().inRoomDevTautonym(deviceModel.getRoom().getId(), newName)) {//是否有同名，同名判断只跟当前所在的队列中
                            String[] arrs = new String[2];
                            // The server identifies a device by mac plus light index; for example
                            // mac "A1B2C3" with index 2 becomes "A1B2C3_2".
                            arrs[0] = deviceModel.getMac() + "_" + deviceModel.getLightIndex();
                            arrs[1] = newName;
                            new AlterEquipmentNameTask().execute(arrs);
                        } else {
                            ToastMessge.showMessage(context, context.getString(R.string.dev_samename));
                        }
                    } else {
                        String[] arrs = new String[2];
                        arrs[0] = deviceModel.getMac() + "_" + deviceModel.getLightIndex();
                        arrs[1] = newName;
                        new AlterEquipmentNameTask().execute(arrs);
                    }
                }
                break;
            case R.id.button_cancels:
                iview.dismissSpinnerDialog();
                break;
            case R.id.button_affirms:
                // Choosing the room the device is already in just closes the dialog without a
                // request. pos_room must have been set by onItemSelected before this button is
                // pressed.
                if (roomInfos.get(pos_room).getId() != deviceModel.getRoom().getId()) {
                    //判断目标区域里面是否有相同设备名
                    if (!DeviceManager.getDeviceManager().inRoomDevTautonym(roomInfos.get(pos_room).getId(), deviceModel.getName())) {//是否有同名，同名判断只跟当前所在的队列中
                        // The task receives the device key, the current room id and the target
                        // room id as strings, and parses both ids back to ints.
                        String[] arrs = new String[3];
                        arrs[0] = deviceModel.getMac() + "_" + deviceModel.getLightIndex();
                        arrs[1] = deviceModel.getRoom().getId() + "";
                        arrs[2] = roomInfos.get(pos_room).getId() + "";
                        new RemoveRoomDevTask().execute(arrs);
                    } else {
                        ToastMessge.showMessage(context, context.getString(R.string.dev_samename));
                    }
                } else {
                    iview.dismissSpinnerDialog();
                }
                break;
        }
    }

    /**
     * name is stored in doInBackground so that onPostExecute can apply it to the model only after
     * the server reports success.
     */
    public class AlterEquipmentNameTask extends AsyncTask<String, String, String> {
        String name = "";

        @Override
        protected String doInBackground(String... unused) {
            name = unused[1];
            return NetManager.getNetManager().editDevName(unused[0], unused[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // A result equal to "SERVER_EXCEPTION" gives the no-network toast. Any other
                // result must be JSON with "success" and "info"; a parse error or a missing key
                // falls into the action-failed toast.
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        deviceModel.setName(name);
                        // The entry at pos is replaced in the shared family model so other screens
                        // see the new name, and the REFRESH_GATEWAY event notifies them.
                        FamilyManager.getFamilyManager().getCurrentFamily().getGateways().get(gateway_index).getDevices().set(pos, deviceModel);
                        gateways = FamilyManager.getFamilyManager().getCurrentFamily().getGateways();
                        iview.updateListView(gateways);
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_GATEWAY"));
                    }
                    // The server's info text is shown and the dialog closed whether success was
                    // true or false.
                    ToastMessge.showMessage(context, object.getString("info"));
                    iview.dismissEditDialog();
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            }
        }
    }

    public class RemoveRoomDevTask extends AsyncTask<String, String, String> {
        String mac = "";
        int to_room_id = -1;
        RoomModel to_room;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so roomInfos and pos_room are read there rather
            // than on the worker thread.
            to_room = roomInfos.get(pos_room);
        }

        @Override
        protected String doInBackground(String... unused) {
            mac = unused[0];
            to_room_id = Integer.parseInt(unused[1]);
            // moveRoomDev gets the device key, the current room id and the target room id.
            return NetManager.getNetManager().moveRoomDev(unused[0], Integer.parseInt(unused[1]), Integer.parseInt(unused[2]));
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (!result.equals("SERVER_EXCEPTION")) {
                    JSONObject object = new JSONObject(result);
                    if (object.getBoolean("success")) {
                        // The local model moves to the room that was selected when the request
                        // was sent.
                        deviceModel.setRoom(to_room);
                        FamilyManager.getFamilyManager().getCurrentFamily().getGateways().get(gateway_index).getDevices().set(pos, deviceModel);
                        iview.updateListView(FamilyManager.getFamilyManager().getCurrentFamily().getGateways());
                        // Room membership has changed, so REFRESH_FAMILY listeners are told to
                        // reload family data.
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_FAMILY"));
                    } else {
                        iview.dismissSpinnerDialog();
                    }
                    ToastMessge.showMessage(context, object.getString("info"));
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_network));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.action_failed));
            } finally {
                // The finally block closes the spinner dialog on every outcome, including network
                // errors, parse errors and failure responses.
                iview.dismissSpinnerDialog();
            }
        }
    }

    //调整设备所在区域需要调用方法更新数据库信息
    private void setDBAfterMoveRoom(@Nullable Integer from, int to, String mac, int lightIndex) {
        String dev = mac + "_" + lightIndex;
        //把数据由from移除，添加到to
        if (from != null) {
            RoomInfo fromRoom = DaoHelper.getHelper().queryRoomfromRid(context, String.valueOf(from));
            String macs = fromRoom.getMac();
            String[] arr = macs.split(",");
            String last = "";
            for (String s : arr) {
                if (!s.equals(dev)) {
                    last += s + ",";
                }
            }
            //更新fromRoom 的数据
            fromRoom.setMac(last);
            DaoHelper.getHelper().save(context, fromRoom, 1);
        }
        //更新toRoom 的数据
        RoomInfo toRoom = DaoHelper.getHelper().queryRoomfromRid(context, String.valueOf(to));
        toRoom.setMac(toRoom.getMac() + dev + ",");
        DaoHelper.getHelper().save(context, toRoom, 1);
    }

    /**
     * Settings-dialog entries by position: 0 delete, 1 rename, 2 move room, 3 password or key
     * setup.
     */
    public void onClick(DialogInterface dialog, int position) {
        switch (position) {
            case 0:
                // Deletion is sent over MQTT only when the mac has at most six characters; longer
                // macs get a tip toast instead.
                if (deviceModel.getMac().length() <= 6) {
                    MqttManager.getMqttManager().deleteDev(deviceModel);
                } else {
                    ToastMessge.showMessage(context, context.getString(R.string.delect_tip));
                }
                break;
            case 1:
                iview.setEditDevName(deviceModel.getName());
                iview.showEditDialog();
                break;
            case 2:
                iview.showSpinnerDialog();
                break;
            case 3:
                // A lock opens the password-change screen for its mac, and a key device opens
                // FreepActivity with its mac. Any other type does nothing.
                switch (deviceModel.getType()) {
                    case "lock":
                        ForgetPwdActivity.startIntent(context, "update_lockpwd", deviceModel.getMac());
                        break;
                }
                if (DeviceManager.getDeviceManager().isKeyDevice(deviceModel.getType()))
                    FreepActivity.startIntent(context, deviceModel.getMac());
                break;
        }
    }

    /**
     * The stored row indexes roomInfos directly, so the spinner must list rooms in the same order
     * as the family's room list.
     */
    public void onItemSelected(AdapterView<?> adapterView, View view,
                               int position, long id) {
        pos_room = position;
    }

    /**
     * When v is not 0 the tap is ignored, and any previously selected device stays in deviceModel.
     */
    public void setListItemOclick(AdapterView<?> parent, View view,
                                  int position, long id, DeviceModel deviceModel, int gateway_index) {
        if (v == 0) {
            this.gateway_index = gateway_index;
            pos = position;
            this.deviceModel = deviceModel;
            iview.initSetDialog(deviceModel);
            iview.showSetDialog();
        }
    }

    /**
     * Runs on the main thread and handles only UPDATE_WIFIDEV: it reloads the gateways, updates
     * the list and ends the view's refresh state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage event) {
        String action = event.getAction();
        switch (action) {
            case "com.cyvelin.smartlifeUPDATE_WIFIDEV":
                updateData();
                iview.updateListView(gateways);
                iview.refreshDone();
                break;
        }
    }

    /**
     * EventBus throws if the same subscriber is registered twice, so each call must be balanced by
     * unregisterEventBus.
     */
    public void registerEventBus() {
        EventBus.getDefault().register(this);
    }

    public void unregisterEventBus() {
        EventBus.getDefault().unregister(this);
    }
}
