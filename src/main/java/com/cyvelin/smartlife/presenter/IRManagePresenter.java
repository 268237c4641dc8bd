/*
 * Lists the infrared remotes grouped by the hub they belong to, and carries out move, rename and
 * delete requests for the remote the view has selected. The grouped list listIRs is built from
 * YKManager's gizWifiDevices and handed to the view, and notifyEmpty decides whether the empty
 * state is shown. Each action runs as an AsyncTask. The view's loading indicator is shown first,
 * then the network call runs in the background. The result handler parses the server's JSON,
 * updates the in-memory models, the room id kept through SPManager and the local rows kept through
 * DaoHelper, then redraws the view and posts an EventBus message. After a successful call, the
 * remote that gets changed comes from manageView.getYKmodel(), so the view has to keep that
 * selection while a task runs.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.greendao.model.NewIRInfo;
import com.cyvelin.smartlife.greendao.model.RoomInfo;
import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.YKModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IIRManageView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class IRManagePresenter extends BasePresenter{

    /**
     * One Category per hub, named after the hub and holding its remotes in list order. initData,
     * refresh and DeleteIr fill it, and notifyEmpty reads it.
     */
    private List<Category> listIRs = new ArrayList<>();

    private Context context;
    private IIRManageView manageView;

    public IRManagePresenter(Context context, IIRManageView manageView) {
        this.context = context;
        this.manageView = manageView;
    }

    /**
     * Appends to listIRs without clearing it, so a second call would add every hub's category
     * again; refresh is the path that clears first.
     */
    public void initData() {
        // 加载遥控数据
        for (YKCenterModel model : YKManager.getykManager().gizWifiDevices){
            Category category = new Category(model.getName());
            for (YKModel ykModel : model.getYkModelList()){
                category.addItem(ykModel);
            }
            listIRs.add(category);
        }
        // The view receives this same list object, which refresh and DeleteIr later change in
        // place before they ask it to redraw.
        manageView.bindListData(listIRs);
        notifyEmpty();
    }

    public void refresh (){
        listIRs.clear();
        for (YKCenterModel model : YKManager.getykManager().gizWifiDevices){
            Category category = new Category(model.getName());
            for (YKModel ykModel : model.getYkModelList()){
                category.addItem(ykModel);
            }
            listIRs.add(category);
        }

        // No new list is bound here. The contents of the list already given to bindListData are
        // replaced, and the view is only told that the data changed.
        manageView.inotifyDataSetChanged();
        notifyEmpty();
    }

    /**
     * Shows the empty state when there are no hubs, or when the sum of getCount() minus one over
     * all categories is zero or less. For example, counts 1 and 1 give 0 + 0 = 0, so the empty
     * state shows; counts 3 and 1 give 2 + 0 = 2, so the list shows.
     */
    public void notifyEmpty(){
        if (YKManager.getykManager().gizWifiDevices.size() <= 0) {
            manageView.showEmpty(true);
        } else{
            int profile_num = 0;
            for (Category category : listIRs) {
                profile_num += category.getCount() - 1;
            }

            if (profile_num > 0){
                manageView.showEmpty(false);
            } else {
                manageView.showEmpty(true);
            }
        }
    }

    /**
     * Keeps each room's Ir_id field, a comma-separated id list that this code always writes with a
     * comma after every id, in step with a move. The id is dropped from the source room's list and
     * appended to the target room's list, and each changed row is saved through DaoHelper.
     */
    public void setDBAfterMoveRoom(int from_room_id, int to_room_id, String Ir_id){
        RoomInfo room = DaoHelper.getHelper().queryRoomfromRid(context, String.valueOf(from_room_id));
        // A device that had no room (from_room_id -1) has no list to leave.
        if (room != null) {
            // split drops the trailing empty piece. So "3,7,9," with Ir_id "7" yields 3, 7 and 9,
            // and the loop rebuilds "3,9,". An absent id leaves the list as it was, and an id
            // listed twice loses both copies.
            String ids[] = room.getIr_id().split(",");
            String new_ir_id = "";
            for (String id : ids){
                if (!id.equals(Ir_id))
                    new_ir_id += id + ",";
            }
            room.setIr_id(new_ir_id);
            DaoHelper.getHelper().save(context, room, 1);
        }
        // Precondition: to_room_id must match a stored room, since its fields are read directly.
        // Its list gains the id plus a comma, so "5," becomes "5,7,".
        RoomInfo roomDetail = DaoHelper.getHelper().queryRoomfromRid(context, String.valueOf(to_room_id));
        roomDetail.setIr_id(roomDetail.getIr_id() + Ir_id + ",");
        DaoHelper.getHelper().save(context, roomDetail, 1);
    }

    /**
     * Each public action starts a new single-use AsyncTask, and its result reaches the view later
     * on the UI thread through onPostExecute.
     */
    public void MoveIr(String ir_id, int from_room_id, int to_room_id){
        new MoveIr(ir_id, from_room_id, to_room_id).execute();
    }

    public void RenameIr(String name, int ykid){
        new RenameIr(name, ykid).execute();
    }

    public void DeleteIr(int id, String uuid, String v){
        new DeleteIr(id, uuid, v).execute();
    }

    /**
     * Moves a remote to another room on the server, then applies the move locally. ir_id is only
     * sent to the server; the local updates use the id of the view's selected YKModel.
     */
    private class MoveIr extends AsyncTask{

        private String ir_id;
        private int from_room_id,to_room_id;

        private MoveIr(String ir_id, int from_room_id, int to_room_id) {
            this.ir_id = ir_id;
            this.from_room_id = from_room_id;
            this.to_room_id = to_room_id;
        }

        @Override
        protected void onPreExecute() {
            manageView.ishowLoading(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Only this method runs on a background thread. onPreExecute and onPostExecute run on
            // the UI thread, where the view calls are made.
            return NetManager.getNetManager().moveRoomIr(ir_id, from_room_id, to_room_id);
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = o.toString();
            manageView.ishowLoading(false);
            // A result of exactly SERVER_EXCEPTION is reported as no connection. Anything else has
            // to be JSON holding success and info, otherwise the JSONException branch shows the
            // generic failure toast.
            if (result.equals("SERVER_EXCEPTION")) {
                manageView.ishowToast(context.getString(R.string.no_internet));
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean success = obj.getBoolean("success");
                    String err = obj.getString("info");
                    // The server's info text is shown whether the move succeeded or not.
                    manageView.ishowToast(err);
                    if (success){
                        // On success, these are all updated before the view redraws: the model's
                        // room, looked up through FamilyManager by to_room_id; the stored room id;
                        // both rooms' local lists; and listeners of the room-refresh event.
                        YKModel ykModel = manageView.getYKmodel();
                        ykModel.setRoom(FamilyManager.getFamilyManager().getRoomById(to_room_id));
                        SPManager.getSPManager().setYKRoomId(context, ykModel.getId(), to_room_id);

                        setDBAfterMoveRoom(from_room_id, to_room_id, String.valueOf(ykModel.getId()));
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_ROOM"));
                        manageView.inotifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    manageView.ishowToast(context.getString(R.string.fail));
                }
            }
        }
    }

    /**
     * Renames a remote on the server. On success, the new name is applied to the local row and to
     * the in-memory models.
     */
    private class RenameIr extends AsyncTask{

        private String name;
        private int ykid;

        private RenameIr(String name, int ykid) {
            this.name = name;
            this.ykid = ykid;
        }

        @Override
        protected void onPreExecute() {
            manageView.ishowLoading(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().editNewIrName(ykid, name);
        }

        @Override
        protected void onPostExecute(Object o) {
            String result = o.toString();
            manageView.ishowLoading(false);
            if (result.equals("SERVER_EXCEPTION")) {
                manageView.ishowToast(context.getString(R.string.no_internet));
            } else {
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean success = obj.getBoolean("success");
                    String err = obj.getString("info");
                    if (success) {

                        manageView.ishowToast(context.getString(R.string.edit_success));

                        YKModel ykModel = manageView.getYKmodel();
                        // Only for version "0" is the NewIRInfo row, looked up by the remote's id
                        // as text, renamed and saved back.
                        if ("0".equals(ykModel.getVersion())) {
                            NewIRInfo newIRInfo = DaoHelper.getHelper()
                                    .queryNewIrinfofromIid(context, "" + ykModel.getId()) ;
                            newIRInfo.setName(name);
                            DaoHelper.getHelper().save(context, newIRInfo, 7);
                        }

                        // Every YKModel under any hub whose id matches gets the new name, not just
                        // the selected object.
                        for (YKCenterModel model : YKManager.getykManager().gizWifiDevices){
                            for (YKModel mm : model.getYkModelList()){
                                if (mm.getId() == ykModel.getId()){
                                    mm.setName(name);
                                }
                            }
                        }
                        manageView.inotifyDataSetChanged();
                        // EventBus subscribers learn of the rename through this message, sent
                        // after the view has redrawn.
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeADD_IR_COMPLETE"));
                    } else {
                        manageView.ishowToast(err);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    manageView.ishowToast(context.getString(R.string.fail));

                }
            }
        }
    }

    /**
     * Deletes a remote on the server by its id and hub uuid. The version passed in decides whether
     * a local NewIRInfo row is deleted as well.
     */
    private class DeleteIr extends AsyncTask{

        private int id;
        private String uuid;
        private String version;

        private DeleteIr(int id, String uuid, String v){
            this.id = id;
            this.uuid = uuid;
            this.version = v;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            manageView.ishowLoading(true);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().deleteNewIr(id, uuid);
        }

        @Override
        protected void onPostExecute(Object o) {
            String res = o.toString();
            manageView.ishowLoading(false);
            if(res.equals("SERVER_EXCEPTION")) {
                manageView.ishowToast(context.getString(R.string.no_internet));
            }  else {
                try {
                    JSONObject json = new JSONObject(res);
                    boolean success = json.getBoolean("success");
                    String err = json.getString("info");
                    if (success){
                        // Sets the stored room id for this remote to -1, the same value used for a
                        // remote without a room.
                        SPManager.getSPManager().setYKRoomId(context, id, -1);

                        YKModel ykModel = manageView.getYKmodel();
                        // Removes the selected model from every hub list that contains it.
                        // contains and remove rely on YKModel's equals.
                        for (YKCenterModel model : YKManager.getykManager().gizWifiDevices){
                            if (model.getYkModelList().contains(ykModel))
                                model.getYkModelList().remove(ykModel);
                        }

                        // Rebuilds listIRs in place, the same way refresh does, so the deleted
                        // remote is gone from the grouped list before the view redraws.
                        listIRs.clear();
                        for (YKCenterModel model : YKManager.getykManager().gizWifiDevices){
                            Category category = new Category(model.getName());
                            for (YKModel mm : model.getYkModelList()){
                                category.addItem(mm);
                            }
                            listIRs.add(category);
                        }

                        // This check uses the version given to DeleteIr, whereas RenameIr checks
                        // the model's own getVersion.
                        if ("0".equals(version)) {
                            NewIRInfo info = DaoHelper.getHelper().queryNewIrinfofromIid(context, "" + ykModel.getId());
                            DaoHelper.getHelper().delete(context, info, 7);
                        }
                        manageView.ishowToast(context.getString(R.string.tv_delete_yk_ok));
                        manageView.inotifyDataSetChanged();
                        // Runs after the rebuild, so deleting the last counted remote can switch
                        // the view to its empty state.
                        notifyEmpty();
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_YK"));
                    } else {
                        manageView.ishowToast(err);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    manageView.ishowToast(context.getString(R.string.fail));
                }
            }
        }
    }
}
