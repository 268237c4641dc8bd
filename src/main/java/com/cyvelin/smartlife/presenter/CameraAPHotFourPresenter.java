/*
 * Registers a camera with the server for a room of the current family, then mirrors the result
 * locally. addCamera starts an AsyncTask that shows a loading state, calls NetManager off the UI
 * thread, and parses the reply on the UI thread. On success it adds a CameraModel to the matching
 * in-memory room, upserts a CameraInfo row by camera id, appends the id to the room's stored
 * camera list, posts a completion event and closes the camera setup activities.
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
import com.cyvelin.smartlife.util.means.ActivityCollector;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.ICameraAPHotFourView;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class CameraAPHotFourPresenter extends BasePresenter {
    private Context context;
    private ICameraAPHotFourView apHotFourView;
    public CameraAPHotFourPresenter(Context context, ICameraAPHotFourView apHotFourView) {
        super();
        this.context = context;
        this.apHotFourView = apHotFourView;
    }
    public void addCamera(String cameranickname,int cameraid,String camerapass,int roomid){
        // The family id is read at call time, so a later family change does not redirect a running
        // task; a new task is built per call since an AsyncTask can run only once.
        new AddCameraTask(FamilyManager.getFamilyManager().getCurrentFamily().getId(),cameranickname,cameraid,camerapass, roomid).execute();
    }
    private class AddCameraTask extends AsyncTask<String,String,String>{
        private int familyid;
        private int cameraid;
        private String cameraname;
        private String camerapass;
        private int roomid;
        public AddCameraTask(int familyid, String cameranickname, int cameraid, String camerapass, int roomid) {
            this.familyid = familyid;
            this.cameraname = cameranickname;
            this.cameraid = cameraid;
            this.camerapass = camerapass;
            this.roomid = roomid;
        }

        @Override
        protected void onPreExecute() {
            apHotFourView.ishowLoading(true);
        }

        @Override
        protected String doInBackground(String... strings) {
            // Runs on a background thread; the reply is either the "SERVER_EXCEPTION" marker or a
            // JSON body handled in onPostExecute.
            return NetManager.getNetManager().addCamera(familyid,cameraname,cameraid,camerapass,roomid);
        }

        @Override
        protected void onPostExecute(String s) {
            LogUtil.d(s.toString());
            apHotFourView.ishowLoading(false);
            // The marker string is shown to the user as a missing connection.
            if (s.equals("SERVER_EXCEPTION")){
                apHotFourView.ishowToast(context.getString(R.string.no_internet));
            }else{
                try {
                    // The reply needs a boolean "success" and a string "info"; info is shown
                    // whatever the result, and a missing key throws JSONException, which also ends
                    // in the no-internet toast.
                    JSONObject object=new JSONObject(s.toString());
                    boolean result=object.getBoolean("success");
                    apHotFourView.ishowToast(object.getString("info"));
                    if (result){
                        CameraModel cameraModel=new CameraModel(cameraid,cameraname,camerapass);
                        List<RoomModel> roomModels= FamilyManager.getFamilyManager().getCurrentFamily().getRooms();
                        // Only the first room with a matching id gets the camera; with no match
                        // the in-memory family is unchanged but the database writes below still
                        // happen.
                        for (RoomModel model:roomModels){
                            if (model.getId()==roomid){
                                model.addCamera(cameraModel);
                                break;
                            }
                        }
                        // Reusing the row found by camera id makes save update it instead of
                        // adding a second row for the same camera.
                        CameraInfo info = DaoHelper.getHelper().queryCamerafromCid(context,cameraid+"");
                         if(info==null){
                             info = new CameraInfo();
                         }
                        info.setCid(cameraid+"");
                        info.setPass(camerapass);
                        info.setName(cameraname);
                        DaoHelper.getHelper().save(context, info, 5);
                        apHotFourView.ishowToast(context.getString(R.string.add_success));
                        addCamera2Room(roomid,cameraid);
                        // Posted after both database writes, so listeners reacting to the event
                        // see the saved camera and room.
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeADD_CAMERA_COMPLETE"));
                        ActivityCollector.getActivityCollector().clearCameraAPActivtiy();
                    }

                }catch (JSONException e){
                    e.printStackTrace();
                    apHotFourView.ishowToast(context.getString(R.string.no_internet));
                }
            }
        }
    }
    /**
     * The room row is looked up by its id as a string; the leading comma added in the check lets
     * the first entry match too, e.g. for cid 12 and stored "12,5," the test string ",12,5,"
     * contains ",12,", so nothing is appended.
     */
    private void addCamera2Room(int rid,int cid){
        RoomInfo info = DaoHelper.getHelper().queryRoomfromRid(context,rid+"");
        // camera_id is a comma-terminated list; adding camera 12 to "5," gives "5,12,". An id
        // already in the list is not appended again, and a null stored value is treated as empty.
        String oldid = info.getCamera_id() == null ? "" : info.getCamera_id();
        info.setCamera_id(("," + oldid).contains("," + cid + ",") ? oldid : oldid+cid+",");
        DaoHelper.getHelper().save(context, info, 1);
    }
}
