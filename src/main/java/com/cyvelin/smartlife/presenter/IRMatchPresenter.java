/*
 * Matches an infrared remote to the current device and then registers the chosen match. initData
 * fetches the candidate models for a device type and brand, and fetches the brand's codes only
 * after those candidates parse, so modeModelList is filled before brandCodeList. operate(position)
 * sends the code that belongs to one candidate to the current device through MqttManager, and
 * shows which candidate, out of how many, is on screen. addIR registers the chosen candidate on
 * the server. GetYKIRTask then fetches the new remote's record, stores it locally, adds it to a
 * room and posts an update event.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.os.AsyncTask;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.greendao.model.RoomInfo;
import com.cyvelin.smartlife.model.BrandCodeModel;
import com.cyvelin.smartlife.model.ModeModel;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IIRMactchView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRMatchPresenter extends BasePresenter{

    private static String TAG = "YKMatchPresenter";

    /**
     * Candidates in server order; a position from the view is an index into this list.
     * brandCodeList pairs each code with a kfid, which getCode matches against a candidate's id.
     */
    public List<ModeModel> modeModelList = new ArrayList<>();
    public List<BrandCodeModel> brandCodeList = new ArrayList<>();

    private Context context;
    private IIRMactchView mactchView;

    public IRMatchPresenter(Context context, IIRMactchView mactchView) {
        this.context = context;
        this.mactchView = mactchView;
    }

    /**
     * Neither list is cleared here, so each call adds to what earlier calls loaded.
     */
    public void initData(int device_id, int brand_id){
        new GetModeListTask(device_id+"", brand_id+"").execute();
    }

    public void operate(int position){
        // Without a network connection nothing happens at all, not even the counter update.
        if (!NetManager.getNetManager().isNetworkAvailable(context))
            return;
        // position must be a valid index into modeModelList. getCode returns null if the brand
        // codes have not arrived yet or none has a matching kfid.
        String code = getCode(modeModelList.get(position).getId());
        LogUtil.d(TAG, "SrcCode: " + code);
        // Both null and empty codes are skipped. "".equals(null) is false, so a null code reaches
        // the null check and is not sent. The counter text below is still updated.
        if (!"".equals(code) && code != null)
            MqttManager.getMqttManager().operate(YKManager.getykManager().getCurrentDevice(), code);
        // The counter is shown one-based: position 0 of 12 candidates gives "1 / 12", next to that
        // candidate's model name.
        mactchView.changeText(position + 1 + " / " + modeModelList.size(), modeModelList.get(position).getModel());
    }

    /**
     * Linear search that returns the code of the first entry whose kfid equals the argument, or
     * null when none does.
     */
    public String getCode(String kfid){
        for (BrandCodeModel model : brandCodeList){
            if (model.getKfid().equals(kfid)){
                return model.getCode();
            }
        }
        return null;
    }

    /**
     * Sends the current device's uuid together with the id and key_squency of the candidate at
     * position. roomid goes to the server and is later used for the local room list.
     */
    public void addIR(String irname, String type, int position, int roomid){
        new AddIRTask(YKManager.getykManager().getCurrentDevice().getUuid(), irname, type,
                roomid, modeModelList.get(position).getId(), modeModelList.get(position).getKey_squency()).execute();
    }

    /**
     * Appends ykId and a comma to the room's Ir_id list, stores roomId as the remote's room
     * through SPManager, and saves the room. ykId must parse as an int and roomId must match a
     * stored room, or this throws.
     */
    private void addIr2Room(int roomId, String ykId) {

        RoomInfo room = DaoHelper.getHelper().queryRoomfromRid(context ,String.valueOf(roomId));
        room.setIr_id(room.getIr_id() + ykId + ",");
        SPManager.getSPManager().setYKRoomId(context, Integer.parseInt(ykId), roomId);
        DaoHelper.getHelper().save(context, room, 1);
    }

    /**
     * First step of initData. It loads the candidate models for the device type and brand, then
     * starts GetBrandCodeTask.
     */
    class GetModeListTask extends AsyncTask{

        private String device_id;
        private String brand_id;

        public GetModeListTask(String device_id, String brand_id) {
            this.device_id = device_id;
            this.brand_id = brand_id;
        }

        @Override
        protected void onPreExecute() {
            mactchView.ishowLoading(true);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Also sends the current device's MAC, so a current device has to be set when this
            // runs.
            return NetManager.getNetManager().getIRMode(device_id, YKManager.getykManager().getCurrentDevice().getMac(), brand_id);
        }

        @Override
        protected void onPostExecute(Object s) {
            super.onPostExecute(s);
            try {
                mactchView.ishowLoading(false);
                // The response must be a JSON array whose items carry id, bn and key_squency; bn
                // becomes the model name.
                JSONArray arr = new JSONArray(s.toString());
                for (int i = 0 ; i < arr.length() ; i++){
                    ModeModel modeModel = new ModeModel();
                    modeModel.setId(arr.getJSONObject(i).getString("id"));
                    modeModel.setModel(arr.getJSONObject(i).getString("bn"));
                    modeModel.setKey_squency(arr.getJSONObject(i).getString("key_squency"));
                    modeModelList.add(modeModel);
                }
                // Codes are fetched only after the whole array has parsed. If parsing fails
                // partway, the candidates already added stay in the list, but no codes are
                // fetched.
                new GetBrandCodeTask(device_id, brand_id).execute();
            } catch (JSONException e) {
                e.printStackTrace();
                // The loading indicator is already off here, because it is hidden at the start of
                // the try.
                mactchView.ishowToast(context.getString(R.string.no_internet));
            }

        }
    }

    /**
     * Loads the brand's codes. On success, each data item adds a code and its kfid to
     * brandCodeList; otherwise the server's info is shown.
     */
    class GetBrandCodeTask extends AsyncTask{

        private String device_id;
        private String brand_id;

        public GetBrandCodeTask(String device_id, String brand_id) {
            this.device_id = device_id;
            this.brand_id = brand_id;
        }

        @Override
        protected void onPreExecute() {
            mactchView.ishowLoading(true);
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getIRBrandCode(device_id, brand_id);
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            try {
                mactchView.ishowLoading(false);
                JSONObject jsonObject = new JSONObject(o.toString());
                LogUtil.d(TAG, "onPostExecute SrcCode: " + o.toString());
                boolean success = jsonObject.getBoolean("success");
                String info = jsonObject.getString("info");
                if (success){
                    JSONArray array = jsonObject.getJSONArray("data");
                    for (int i = 0 ; i < array.length() ; i++){
                        BrandCodeModel bcModel = new BrandCodeModel();
                        bcModel.setCode(array.getJSONObject(i).getString("code"));
                        bcModel.setKfid(array.getJSONObject(i).getString("kfid"));
                        brandCodeList.add(bcModel);
                    }
                } else {
                    mactchView.ishowToast(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * Registers the chosen candidate on the server. On success the loading indicator stays on, and
     * GetYKIRTask turns it off when it finishes.
     */
    class AddIRTask extends AsyncTask<String , String , String >{

        private String uuid;
        private String name;
        private String type;
        private String modelid;
        private String squency;
        private int roomId;

        public AddIRTask(String uuid, String name, String type, int roomId, String modelid, String squency) {
            this.uuid = uuid;
            this.name = name;
            this.type = type;
            this.roomId = roomId;
            this.modelid = modelid;
            this.squency = squency;
        }

        @Override
        protected void onPreExecute() {
            mactchView.ishowLoading(true);
        }

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().addYK(uuid, name, type, modelid, roomId);
        }

        @Override
        protected void onPostExecute(String s) {
            // A null result is reported as a failed add.
            if (s == null){
                mactchView.ishowLoading(false);
                mactchView.ishowToast("添加失败");
                return;
            }
            if(s.equals("SERVER_EXCEPTION")) {
                mactchView.ishowLoading(false);
                mactchView.ishowToast(context.getString(R.string.no_internet));
            }  else {
                try {
                    JSONObject json = new JSONObject(s);
                    if (json.getBoolean("success")){
                        // The id the server gives the new remote drives the follow-up fetch, and
                        // roomId is carried along for addIr2Room.
                        new GetYKIRTask(json.getString("id"), roomId).execute();

                    }else {
                        mactchView.ishowToast(json.getString("info"));
                        mactchView.ishowLoading(false);
                    }
                } catch (JSONException e) {
                    mactchView.ishowLoading(false);
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Fetches the newly added remote, stores it locally and passes the result to YKManager. Its
     * onPreExecute does not show the loading indicator, because AddIRTask left it on.
     */
    private class GetYKIRTask extends AsyncTask{

        private String model_id;
        private int roomId;

        public GetYKIRTask(String model_id, int roomId) {
            this.model_id = model_id;
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            LogUtil.d("JSHouse", "onPreExecute: ");
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // This builds a reduced JSON result and writes the full record into the local DB on
            // this background thread. If it fails, it returns "SERVER_EXCEPTION". On a parse error
            // it returns "{}", which then fails the getBoolean check in onPostExecute and is
            // reported as a failed add.
            String res = NetManager.getNetManager().getOneIR(model_id);
            LogUtil.d("JSHouse", "doInBackground: " + res);
            JSONObject result = new JSONObject();

            try {
                JSONObject obj = new JSONObject(res);
                if (obj.getBoolean("success")) {
                    // success is copied as the string that getString returns. org.json's
                    // getBoolean accepts the string "true", so the check in onPostExecute still
                    // passes.
                    result.put("success", obj.getString("success"));
                    result.put("info", obj.getString("info"));
                    result.put("id", obj.getString("id"));
                    result.put("name", obj.getString("name"));
                    result.put("modelid", obj.getString("modelid"));
                    result.put("type", obj.getString("type"));
                    result.put("version", obj.getString("version"));
                    result.put("key_squency", obj.getString("key_squency"));
                    result.put("uuid", obj.getString("uuid"));
                    // insertToDB
                    DaoHelper.getHelper().insertOneNewYKIRData(context, obj, obj.getString("uuid"));
                } else {
                    return "SERVER_EXCEPTION";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result.toString();
        }

        @Override
        protected void onPostExecute(Object s) {
            // Parsing SERVER_EXCEPTION, or reading success from "{}", throws, and the catch then
            // shows the failed-add toast. The loading indicator is hidden in every case.
            String res = s.toString();
            mactchView.ishowLoading(false);
            LogUtil.d(TAG, "onPostExecute: " + res);
            try {
                JSONObject obj = new JSONObject(res);
                if (obj.getBoolean("success")){
                    mactchView.ishowToast("添加成功");

                    // The room list and the stored room id are updated first. Then YKManager
                    // resolves the reduced JSON built in doInBackground, and UPDATE_DEV is posted
                    // last.
                    addIr2Room(roomId, obj.getString("id"));
                    YKManager.getykManager().resolveOneYKResult(context, obj);
                    EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_DEV"));
                }
            } catch (Exception e) {
                e.printStackTrace();
                mactchView.ishowToast("添加失败");
            }
        }
    }
}
