/*
 * Gathers every Wi-Fi device from all rooms of the current family into one flat list, and lets the
 * user rename, delete or move a device to another room through dialogs. A list tap stores
 * select_pos, and the room spinner stores pos_room; later dialog and button handlers read both to
 * find the device and the target room. Each server action runs in an AsyncTask that shows a
 * loading dialog, reads a JSON reply with success and info, and on success posts an event bus
 * message. The list is rebuilt when an UPDATE_WIFIDEV event arrives, which needs registerEventBus
 * first.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.WifiEquipmentModel;
import com.cyvelin.smartlife.model.manager.DeviceManager;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IWifiDevManageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class WifiDevManagePresenter extends BasePresenter {
    private IWifiDevManageView iview;
    private Context context;

    /**
     * Devices in room order and then in each room's own order, so an index here is the row
     * position in the view. Items are cast back to WifiEquipmentModel wherever they are used.
     */
    private ArrayList<Object> objects;
    /**
     * Rooms offered as move targets. pos_room is an index into this list.
     */
    private ArrayList<RoomModel> roomInfos;

    /**
     * Both stay -1 until a row is tapped or a room is picked in the spinner.
     */
    private int select_pos = -1, pos_room = -1;

    public WifiDevManagePresenter(Context context, IWifiDevManageView iview){
        this.context = context;
        this.iview = iview;
    }

    //初始化数据
    public void initData(){
        bindGridView();
        // Taken from the same getRooms call that bindGridView walks, so spinner positions line up
        // with this list.
        roomInfos = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();
    }

    //绑定gridview数据
    public void bindGridView(){
        // A new list is built on each call. For example, room A with two devices and room B with
        // one give positions 0 and 1 for A and 2 for B.
        objects = new ArrayList<Object>();
        //添加wifi设备
        for(RoomModel thismodel : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()){
            for(WifiEquipmentModel thisin : thismodel.getWifiEquipments()){
                objects.add(thisin);
            }
        }
        iview.bindListRoom(objects);
    }

    public void onItemClick(AdapterView<?> parent , View view ,int position ,long id){
        // The row is saved before the dialog opens because the dialog callbacks only receive menu
        // indexes.
        select_pos = position;
        iview.showSetDialog();
    }

    //dialog监听
    public void onClick(DialogInterface dialog, int group, int child){
        // child 0 is the settings menu, where group picks rename (0), delete confirmation (1) or
        // move to a room (2). child 1 is the confirmed delete.
        switch (child){
            case 0:
                switch (group) {
                    case 0:
                        iview.dismissSetDialog();
                        WifiEquipmentModel thismodel = (WifiEquipmentModel) objects.get(select_pos);
                        // The edit dialog opens prefilled with the device's current name.
                        iview.setEditName(thismodel.getName());
                        iview.showEditDialog();
                        break;
                    case 1:
                        iview.showAffrimDialog();
                        break;
                    case 2:
                        iview.showSpinnerDialog();
                        break;
                }
                break;
            case 1:
                WifiEquipmentModel thismodel1 = (WifiEquipmentModel)objects.get(select_pos);
                // The device is deleted by its uuid, not by its numeric id.
                String[] taskinfo = {thismodel1.getUuid()};
                new DelectWifiDevTask().execute(taskinfo);
                break;
        }
    }

    //删除wifi设备
    public class DelectWifiDevTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            iview.showLoadDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().delectWifiDev(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            iview.dismissLoadDialog();
            try {
                // Here the sentinel is checked first. A null result throws, and the exception is
                // reported with a toast.
                if (result.equals("SERVER_EXCEPTION")) {
                    ToastMessge.showMessage(context, context.getString(R.string.internet_exception));
                } else {
                    JSONObject jsonobject = new JSONObject(result);
                    // The local list is not changed here; a success only posts REFRESH_WIFIDEV.
                    if(jsonobject.getBoolean("success")){
                        //更新设备列表Fragment；
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_WIFIDEV"));
                    }
                    ToastMessge.showMessage(context, jsonobject.getString("info"));
                }
            } catch (Exception e) {
                // Errors are reported with a toast. The loading dialog has already been dismissed above.
                ToastMessge.showMessage(context, context.getString(R.string.internet_exception));
            }
        }
    }


    //修改名称
    public class EditWifiDevNameTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            iview.showLoadDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().editWifiDevName(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(String result) {
            iview.dismissLoadDialog();
            try {
                if (result.equals("SERVER_EXCEPTION")) {
                    ToastMessge.showMessage(context, context.getString(R.string.internet_exception));
                } else {
                    JSONObject jsonobject = new JSONObject(result);
                    if(jsonobject.getBoolean("success")){
                        //更新设备列表Fragment；
                        iview.dismissEditDialog();
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_WIFIDEV"));
                    }
                    ToastMessge.showMessage(context, jsonobject.getString("info"));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.internet_exception));
            }
        }
    }


    //点击监听
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_cancel:
                iview.dismissEditDialog();
                break;
            case R.id.button_affirm:
                String name = iview.getNameEditText();
                // An empty name is rejected locally with a toast and no request is sent.
                if(!name.isEmpty()){
                    WifiEquipmentModel thismodel = (WifiEquipmentModel)objects.get(select_pos);
                    EditWifiDevNameTask task = new EditWifiDevNameTask();
                    String[] taskinfo = {thismodel.getUuid(), name};
                    task.execute(taskinfo);
                }else {
                    ToastMessge.showMessage(context, context.getString(R.string.not_null));
                }
                break;
            case R.id.button_cancels:
                iview.dismissSpinnerDialog();
                break;
            case R.id.button_affirms:
                WifiEquipmentModel thismodel2 = (WifiEquipmentModel)objects.get(select_pos);
                // Needs pos_room set by onItemSelected. Picking the device's current room does
                // nothing but close the dialog.
                if(roomInfos.get(pos_room).getId() != thismodel2.getRoom().getId()){
                    // A move is refused when the target room already has a device with this name.
                    if(DeviceManager.getDeviceManager().inRoomDevTautonym(roomInfos.get(pos_room).getId(), thismodel2.getName())){
                        ToastMessge.showMessage(context, context.getString(R.string.dev_samename));
                    }else {
                        RemoveWifiDevTask task = new RemoveWifiDevTask();
                        // Parameters are: device id, current room id and target room id, all
                        // parsed back to int in doInBackground.
                        String[] taskinfo = {""+thismodel2.getId(), ""+thismodel2.getRoom().getId(), ""+roomInfos.get(pos_room).getId()};
                        task.execute(taskinfo);
                    }
                }
                // Runs in every case, including a refused or skipped move, so the spinner dialog
                // always closes.
                iview.dismissSpinnerDialog();
                break;
        }

    }

    public void onItemSelected(AdapterView<?> parent , View view ,int position ,long id){
        // Called by the room spinner. Its position indexes roomInfos.
        pos_room = position;
    }

    //转房间
    public class RemoveWifiDevTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            iview.showLoadDialog();
        }

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().moveRoomWifiDev(Integer.parseInt(params[0]), Integer.parseInt(params[1]),Integer.parseInt(params[2]));
        }

        @Override
        protected void onPostExecute(String result) {
            iview.dismissLoadDialog();
            try {
                if (result.equals("SERVER_EXCEPTION")) {
                    ToastMessge.showMessage(context, context.getString(R.string.internet_exception));
                } else {
                    JSONObject jsonobject = new JSONObject(result);
                    if(jsonobject.getBoolean("success")){
                        //更新设备列表Fragment；
                        WifiEquipmentModel thismodel2 = (WifiEquipmentModel)objects.get(select_pos);
                        thismodel2.setRoom(roomInfos.get(pos_room));
                        objects.set(select_pos,thismodel2);
                        iview.updateRoomView(objects);

                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_FAMILY"));
                    }
                    ToastMessge.showMessage(context, jsonobject.getString("info"));
                }
            } catch (Exception e) {
                ToastMessge.showMessage(context, context.getString(R.string.internet_exception));
            }
        }
    }

    //更新wifi设备列表
    public void updateListView() {
        // Rebuilds the flat list the same way as bindGridView, but passes it to updateRoomView
        // instead of binding a new adapter.
        objects = new ArrayList<Object>();
        for (RoomModel thismodel : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            for (WifiEquipmentModel thisin : thismodel.getWifiEquipments()) {
                objects.add(thisin);
            }
        }
        iview.updateRoomView(objects);
    }

    /**
     * Runs on the main thread. Only UPDATE_WIFIDEV is handled, and other actions are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventMessage msg) {
        switch (msg.getAction()) {
            case "com.cyvelin.smartlifeUPDATE_WIFIDEV":
                updateListView();
                break;
        }
    }


    //注册EventBus
    public void registerEventBus(){
        // Until this runs, onEventMainThread receives nothing. Pair it with unregisterEventBus so
        // the bus does not keep this presenter registered.
        EventBus.getDefault().register(this);
    }

    //取消注册EventBus
    public void unregisterEventBus(){
        EventBus.getDefault().unregister(this);
    }
}
