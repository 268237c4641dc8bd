/*
 * Drives the camera connection screen in two ways: it changes a device password through
 * P2PHandler, and it registers a camera with the server in a background task. After a successful
 * add, the camera joins the matching room of the current family in memory and is stored as a
 * CameraInfo row holding its id, name and password. Its id is also appended to that room's stored
 * camera id list. An add-complete event is then posted and the view is finished; the context
 * supplies strings and database access, and the view gets loading, toast and finish calls.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.greendao.model.CameraInfo;
import com.cyvelin.smartlife.greendao.model.RoomInfo;
import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.ICameraConnectionView;
import com.p2p.core.P2PHandler;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraConnectionPresenter extends BasePresenter {

    private Context context;

    private ICameraConnectionView iview;

    public CameraConnectionPresenter(Context context, ICameraConnectionView iview) {
        this.context = context;
        this.iview=iview;
    }


    /**
     * Both passwords go through P2PHandler.EntryPassword first, and the new plain password is also
     * passed as the last two arguments. With delayed set, the call runs 6000 ms later through a
     * Handler built on the calling thread, which must have a Looper; otherwise it runs at once.
     * Exceptions from setDevicePassword are only printed, so the view hears of no failure.
     */
    public void editPass(final String uid, final String oldpass, final String newpass, final int id, final String name, final boolean isEditPassword, boolean delayed) {

        iview. ishowLoading(6000L);
        final String old = P2PHandler.getInstance().EntryPassword(oldpass);
        final String npass= P2PHandler.getInstance().EntryPassword(newpass);
        if (delayed) {
            new android.os.Handler().postDelayed(
                    new Runnable() {
                        public void run() {
                            try {
                                P2PHandler.getInstance().setDevicePassword(String.valueOf(uid), old, npass, newpass, newpass);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, 6000);
        } else {
            try {
                P2PHandler.getInstance().setDevicePassword(String.valueOf(uid), old, npass, newpass, newpass);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void addCamera(String cameraName,int cameraId,String cameraPass,int roomId) {
        Tools tools = new Tools();
        boolean isSimplePass=tools.isSimplePass(cameraPass);

        // The family id is read here on the calling thread, so the camera goes to the family that
        // is current at call time, and a current family must be set.
        new AddCameraTask(FamilyManager.getFamilyManager().getCurrentFamily().getId(),cameraName,cameraId,cameraPass,isSimplePass,roomId).execute();
    }

    /**
     * Each instance runs once: the request happens in doInBackground, and all view and database
     * updates happen in onPostExecute on the main thread.
     */
    private class AddCameraTask extends AsyncTask<String,String,String> {

        private int familyId;
        private String cameraName;
        private int cameraId;
        private String cameraPass;
        private boolean isSimplePass;
        private int roomId;

        public AddCameraTask(int familyId,String cameraName,int cameraId,String cameraPass,boolean isSimplePass,int roomId) {
            this.familyId=familyId;
            this.cameraName=cameraName;
            this.cameraId=cameraId;
            this.cameraPass=cameraPass;
            this.isSimplePass=isSimplePass;
            this.roomId=roomId;
        }

        @Override
        protected void onPreExecute() {
            iview.ishowLoading(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            return NetManager.getNetManager().addCamera(familyId,cameraName,cameraId,cameraPass,roomId);
        }

        @Override
        protected void onPostExecute(String s) {
            iview.ishowLoading(false);
            // The SERVER_EXCEPTION result and a body that fails to parse both lead to the
            // no-internet message.
            if (s.equals("SERVER_EXCEPTION")) {
                iview.ishowToast(context.getString(R.string.no_internet));
            }else {
                try {
                    // A body that is not JSON, or has no "success" field, ends in the
                    // JSONException catch below, which prints it and shows the same message as a
                    // server exception.
                    JSONObject jsonObject=new JSONObject(s.toString());
                    boolean success=jsonObject.getBoolean("success");
                    if (success) {
                        // Only the first room of the current family whose id equals roomId gets
                        // the model; when none matches, the database rows below are still written.
                        CameraModel cameraModel=new CameraModel(cameraId,cameraName,cameraPass);

                        //将摄像头添加到当前房间
                        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()){
                            if (room.getId()==roomId) {
                                room.addCamera(cameraModel);
                                break;
                            }
                        }


                        // An existing row with the same cid is updated rather than duplicated; the
                        // cid is the decimal text of cameraId, so 1234 is looked up and stored as
                        // "1234".
                        CameraInfo cameraInfo = DaoHelper.getHelper().queryCamerafromCid(context, cameraId+"");
                        if (cameraInfo == null) {
                            cameraInfo = new CameraInfo();
                        }
                        cameraInfo.setCid(cameraId+"");
                        cameraInfo.setPass(cameraPass);
                        cameraInfo.setName(cameraName);
                        DaoHelper.getHelper().save(context, cameraInfo, 5);


                        iview.ishowToast(context.getString(R.string.add_success));
                        // The room row is saved before the add-complete event is posted and the
                        // view is finished, so the new id is already stored when listeners react.
                        addCamera2Room(roomId, cameraId);
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeADD_CAMERA_COMPLETE"));
                        iview.ifinish();
                    }else{
                        // When success is false the server's info text is shown and the screen
                        // stays open.
                        iview.ishowToast(jsonObject.getString("info"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    iview.ishowToast(context.getString(R.string.no_internet));
                }
            }
        }
    }

    // 将设备添加到房间
    private void addCamera2Room(int room_id,int cid) {
        // A room row for room_id must exist, since its camera id list is read without a check.
        RoomInfo roomInfo = DaoHelper.getHelper().queryRoomfromRid(context, String.valueOf(room_id));
        // Camera ids are kept in one comma-terminated string. For example, "12," with cid 34
        // becomes "12,34,". An id already in the list is not appended again, and a null stored
        // value is treated as empty.
        String oldid = roomInfo.getCamera_id() == null ? "" : roomInfo.getCamera_id();
        // The leading comma lets the first entry match as well: for a stored "34," and cid 34 the
        // test finds ",34," in ",34," and keeps the value. The row is saved in both cases.
        String oldids = ("," + oldid).contains("," + cid + ",") ? oldid : oldid  + cid + ",";
        roomInfo.setCamera_id(oldids );
        DaoHelper.getHelper().save(context, roomInfo, 1);
    }
}
