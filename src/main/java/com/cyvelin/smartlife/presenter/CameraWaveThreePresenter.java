/*
 * Registers a camera with the server in a background task, then mirrors it locally: in the
 * matching room of the current family, in a CameraInfo row holding id, name and password, and in
 * the room row's comma-terminated camera id list. An add-complete event is posted last. The view
 * is not closed here; it only receives loading and toast calls.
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
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.ICameraWaveThreeView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class CameraWaveThreePresenter extends BasePresenter {

    private ICameraWaveThreeView cameraWaveThreeView;

    private Context context;

    public CameraWaveThreePresenter(Context context, ICameraWaveThreeView cameraWaveThreeView) {
        this.cameraWaveThreeView = cameraWaveThreeView;
        this.context=context;
    }

    public void addCamera(String cameraName,int cameraId,String cameraPass,int roomId) {
        // The current family's id is taken on the calling thread when the task is built, so a
        // current family must be set.
        new AddCameraTask(FamilyManager.getFamilyManager().getCurrentFamily().getId(),cameraName,cameraId,cameraPass,roomId).execute();
    }

    private class AddCameraTask extends AsyncTask<String,String,String> {

        private int familyId;
        private String cameraName;
        private int cameraId;
        private String cameraPass;
        private int roomId;

        public AddCameraTask(int familyId,String cameraName,int cameraId,String cameraPass,int roomId) {
            this.familyId=familyId;
            this.cameraName=cameraName;
            this.cameraId=cameraId;
            this.cameraPass=cameraPass;
            this.roomId=roomId;
        }

        @Override
        protected void onPreExecute() {
            cameraWaveThreeView.ishowLoading(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            return NetManager.getNetManager().addCamera(familyId,cameraName,cameraId,cameraPass,roomId);
        }

        @Override
        protected void onPostExecute(String s) {
            // The raw response is logged before any check, including the SERVER_EXCEPTION value.
            LogUtil.d(s.toString());
            cameraWaveThreeView.ishowLoading(false);
            if (s.equals("SERVER_EXCEPTION")) {
                cameraWaveThreeView.ishowToast(context.getString(R.string.no_internet));
            }else {
                try {
                    JSONObject jsonObject=new JSONObject(s.toString());
                    boolean success=jsonObject.getBoolean("success");
                    // The server's info text is shown whatever success is, so a success shows it
                    // and then the add-success toast; a missing "info" field throws into the
                    // no-internet path.
                    cameraWaveThreeView.ishowToast(jsonObject.getString("info"));
                    if (success) {
                        // Only the first room whose id equals roomId receives the model; the
                        // database rows are written even if none matches.
                        CameraModel cameraModel=new CameraModel(cameraId,cameraName,cameraPass);

                        //将摄像头添加到当前房间
                        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()){
                            if (room.getId()==roomId) {
                                room.addCamera(cameraModel);
                                break;
                            }
                        }

                        // An existing row with the same cid string is reused and updated, so
                        // repeating an add keeps one row for the camera.
                        CameraInfo cameraInfo = DaoHelper.getHelper().queryCamerafromCid(context, cameraId+"");
                        if (cameraInfo == null) {
                            cameraInfo = new CameraInfo();
                        }
                        cameraInfo.setCid(cameraId+"");
                        cameraInfo.setPass(cameraPass);
                        cameraInfo.setName(cameraName);
                        DaoHelper.getHelper().save(context, cameraInfo, 5);

                        cameraWaveThreeView.ishowToast(context.getString(R.string.add_success));

                        // The room list is updated after the CameraInfo save and before the event
                        // is posted.
                        addCamera2Room(roomId, cameraId);
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeADD_CAMERA_COMPLETE"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    cameraWaveThreeView.ishowToast(context.getString(R.string.no_internet));
                }
            }
        }
    }

    // 将设备添加到房间
    private void addCamera2Room(int room_id,int cid) {
        // The room row for room_id must exist, since it is used without a check.
        RoomInfo roomInfo = DaoHelper.getHelper().queryRoomfromRid(context, String.valueOf(room_id));
        String oldid = roomInfo.getCamera_id();
        // Camera ids are kept in one comma-terminated string. For example, "12," with cid 34
        // becomes "12,34,". An id already listed is not added again, and a null stored value
        // is treated as empty.
        if (oldid == null) {
            oldid = "";
        }
        // The leading comma lets the first entry match too: stored "34,12," with cid 12 becomes
        // ",34,12,", which contains ",12,". Returning here skips the save, so an id already listed
        // writes nothing.
        if (("," + oldid).contains("," + cid + ",")) {
            return;
        }
        String oldids = oldid  + cid + ",";
        roomInfo.setCamera_id(oldids);
        DaoHelper.getHelper().save(context, roomInfo, 1);
    }
}
