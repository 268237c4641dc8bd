/*
 * Guesses which remote model produced a learned infrared code and adds the chosen model as a
 * device. getID turns the hex code into bits and scores every stored format of the given type by
 * length and bit agreement. It adds each format's score to its models' ranks, sorts, and takes the
 * top five models from the local database. getPwoerTask then fetches a key code for each model
 * from the server and binds the list to the view. Adding runs two chained tasks: addFastIR
 * registers the device, then GetYKIRTask fetches its details, stores them, links the device to a
 * room and announces the change.
 */
package com.cyvelin.smartlife.presenter;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.greendao.model.ModelInfo;
import com.cyvelin.smartlife.greendao.model.RoomInfo;
import com.cyvelin.smartlife.model.InfraredFormats;
import com.cyvelin.smartlife.model.InfraredModel;
import com.cyvelin.smartlife.model.YkMatchModel;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.view.BasePresenter;
import com.cyvelin.smartlife.view.iview.IIRFastMatchView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IRFastMatchPresenter extends BasePresenter {

    private Context context;
    private IIRFastMatchView fastMatchView;

    public IRFastMatchPresenter(Context context, IIRFastMatchView fastMatchView) {
        this.context = context;
        this.fastMatchView = fastMatchView;
    }

    // Scores every known format against the learned code, ranks the models and looks up the top five.
    public void getID(String code, int type) {
        try {

            // Commas are stripped before conversion, so "A3,01" becomes "A301" and then
            // "1010001100000001".
            String hex2binStr = hex2binString(code.replace(",", ""));
            String[][] allMachs = getAllMachs(type);
            int[][] allRank = getAllRank(type);
            for (int x = 0; x < allMachs.length; x++) {
                if (allMachs[x][0] != null && !allMachs[x][0].equals("")) {
                    // An exact length match earns a flat 5000, and each position where both bit
                    // strings agree adds 100. For example, format "1010" against code "1001"
                    // scores 5000 + 2 × 100 = 5200, while a 6-bit format that agrees in those
                    // first two bits scores only 200.
                    int key = allMachs[x][0].length() == hex2binStr.length() ? 5000 : 0;
                    int n = allMachs[x][0].length() < hex2binStr.length() ? allMachs[x][0].length() : hex2binStr.length();
                    for (int i = 0; i < n; i++) {
                        if (allMachs[x][0].substring(i, i + 1).equals(hex2binStr.substring(i, i + 1)))
                            key += 100;
                    }
                    // Rows whose match string is null or empty keep a score of null, and the rank
                    // loop below then leaves their models unchanged.
                    allMachs[x][1] = key + "";
                }
            }

            // Adds each model's format score to its stored rank. The last row is skipped, and
            // unused rows (id 0) are skipped so they keep a score of 0.
            for (int x = 0; x < allRank.length - 1; x++) {
                // Column 2 holds the model's format id, which indexes allMachs directly because
                // getAllMachs stores each format at the row equal to its id.
                int fId = allRank[x][2];
                if (allRank[x][0] != 0 && allMachs[fId][1] != null && !allMachs[fId][1].equals(""))
                    allRank[x][1] += Integer.parseInt(allMachs[fId][1]);
            }

            int len = allRank.length;
            // The exchange sort orders rows by descending score, so ties keep no guaranteed order.
            // Only columns 0 and 1 are swapped, so afterwards column 2 no longer belongs to its
            // row, but it is not read again.
            for (int i = 0; i < len - 1; i++) {
                for (int j = i + 1; j < len; j++) {
                    if (allRank[i][1] < allRank[j][1]) {
                        int t = allRank[i][0];
                        int p = allRank[i][1];
                        allRank[i][0] = allRank[j][0];
                        allRank[i][1] = allRank[j][1];
                        allRank[j][0] = t;
                        allRank[j][1] = p;
                    }
                }
            }

            ArrayList<YkMatchModel> list = new ArrayList<>();

            // Takes the top five rows. If fewer than five real models exist, zero-filled rows find
            // no model and are skipped.
            for (int i = 0; i < 5; i++) {
                ModelInfo modelInfo = DaoHelper.getHelper().queryModel(context, new Long(allRank[i][0]));
                if (modelInfo == null)
                    continue;
                YkMatchModel m = new YkMatchModel();
                // Device ids below 10 get a leading zero, so 9 becomes "09" while 12 stays "12".
                m.setDevice_id(modelInfo.getDevice_id() > 9 ? modelInfo.getDevice_id() + "" : "0" + modelInfo.getDevice_id());
                m.setM_key_squency(modelInfo.getM_key_squency());
                String file = modelInfo.getM_keyfile();
                // The key file name is left-padded with zeros to four characters, so "7" becomes
                // "0007" and "123" becomes "0123". Longer names are kept as they are.
                if (file.length() == 1)
                    file = "000" + file;
                if (file.length() == 2)
                    file = "00" + file;
                if (file.length() == 3)
                    file = "0" + file;
                m.setM_keyfile(file);
                m.setSeletct(0);
                // The display name is the first space-separated word of the search string, two
                // spaces, then the label, or the model code when there is no label.
                if (modelInfo.getM_label() == null) {
                    String[] split = modelInfo.getM_search_string().split(" ");
                    m.setName(split[0] + "  " + modelInfo.getM_code());
                } else {
                    String[] split = modelInfo.getM_search_string().split(" ");
                    m.setName(split[0] + "  " + modelInfo.getM_label());
                }
                list.add(m);
            }
            new getPwoerTask(list).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addFastIR(String uuid, String name, String type, int roomId, String modelid) {
        new addFastIR(uuid, name, type, roomId, modelid).execute();
    }

    private class getPwoerTask extends AsyncTask {

        private ArrayList<YkMatchModel> list;
        private JSONObject jsonObject = new JSONObject();

        /**
         * The request body is built on the calling thread in the constructor. Each entry's modelid
         * is the padded device id followed by the padded key file, for example "09" + "0007" =
         * "090007".
         */
        public getPwoerTask(ArrayList<YkMatchModel> list) {
            this.list = list;
            JSONArray array = new JSONArray();
            for (YkMatchModel model : this.list) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("modelid", model.getDevice_id() + model.getM_keyfile());
                    object.put("key_squency", model.getM_key_squency());
                    array.put(object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                jsonObject.put("data", array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            LogUtil.d("JSHouse", "getPwoerTask " + jsonObject.toString());
            return NetManager.getNetManager().getIndexCode(jsonObject);
        }

        @Override
        protected void onPostExecute(Object o) {
            String s = o.toString();
            LogUtil.d("JSHouse", "getPwoerTask onPostExecute: " + s);
            try {
                JSONObject object = new JSONObject(s);
                boolean success = object.getBoolean("success");
                String info = object.getString("info");
                if (success) {
                    JSONArray data = object.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject codeObject = data.getJSONObject(i);
                        for (YkMatchModel model : list) {
                            // Codes are matched back by rebuilding the same concatenated modelid,
                            // so a reply entry with no matching model is ignored.
                            if ((model.getDevice_id() + model.getM_keyfile()).equals(codeObject.getString("modelid"))) {
                                model.setCode(codeObject.getString("code"));
                            }
                        }
                    }
                    // Models the server returned no code for are still bound, with their code left
                    // unset.
                    fastMatchView.bindListView(list);
                } else {
                    fastMatchView.ishowToast(info);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    int[][] getAllRank(int id) {
        try {
            // Rows are filled by position from 0, so any row beyond the number of models stays all
            // zero, which getID treats as unused.
            int[][] list = new int[10000][3];

            List<InfraredModel> listModel = DaoHelper.getHelper().getAllAcModel(context, id);

            for (int i = 0; i < listModel.size(); i++) {
                int mid = listModel.get(i).getId();
                int fid = Integer.parseInt(listModel.get(i).getmFormatId());
                int rank = listModel.get(i).getmRank();
                list[i][0] = mid;
                list[i][1] = rank;
                list[i][2] = fid;
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    String[][] getAllMachs(int id) {
        try {
            // Because rows are indexed by format id, only ids from 0 to 9999 fit, and rows with no
            // format keep null match strings.
            String[][] list = new String[10000][2];

            List<InfraredFormats> listfor = DaoHelper.getHelper().getAllAcMormat(context, id);

            for (int i = 0; i < listfor.size(); i++) {
                int fid = listfor.get(i).getFid();
                String macth = listfor.get(i).getMatchs();
                list[fid][0] = macth;
                list[fid][1] = "0";
            }

            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    String hex2binString(String hexString) {
        // An odd number of hex digits returns null instead of a bit string.
        if (hexString == null || hexString.length() % 2 != 0)
            return null;
        String bString = "", tmp;
        for (int i = 0; i < hexString.length(); i++) {
            // Each hex digit expands to exactly four bits, padded on the left and then trimmed:
            // "3" gives "11", then "000011", then "0011".
            tmp = "0000"
                    + Integer.toBinaryString(Integer.parseInt(hexString
                    .substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

    private class GetYKIRTask extends AsyncTask {

        private String model_id;
        private int roomId;

        public GetYKIRTask(String model_id, int roomId) {
            this.model_id = model_id;
            this.roomId = roomId;
        }

        @Override
        protected void onPreExecute() {
            Log.d("JSHouse", "onPreExecute: ");
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            String s = NetManager.getNetManager().getOneIR(model_id);
            LogUtil.d("JSHouse", "doInBackground: " + s);
            JSONObject obj2 = new JSONObject();
            try {
                JSONObject object = new JSONObject(s);
                // The fields are copied into a fresh object, and the record is written to the
                // local database under its uuid while still on the background thread.
                if (object.getBoolean("success")) {
                    obj2.put("success", object.getString("success"));
                    obj2.put("info", object.getString("info"));
                    obj2.put("id", object.getString("id"));
                    obj2.put("name", object.getString("name"));
                    obj2.put("modelid", object.getString("modelid"));
                    obj2.put("type", object.getString("type"));
                    obj2.put("version", object.getString("version"));
                    obj2.put("key_squency", object.getString("key_squency"));
                    obj2.put("uuid", object.getString("uuid"));
                    DaoHelper.getHelper().insertOneNewYKIRData(context, object, object.getString("uuid"));
                } else {
                    // This literal is not valid JSON, so parsing it in onPostExecute throws and
                    // the user sees the failure toast.
                    return "SERVER_EXCEPTION";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return obj2.toString();
        }

        @Override
        protected void onPostExecute(Object o) {
            fastMatchView.ishowLoading(false);
            String s = o.toString();
            Log.d("JSHouse", "onPostExecute: " + s);
            try {
                JSONObject object = new JSONObject(s);
                // The reply's "success" was stored as a string, and org.json getBoolean accepts
                // the string "true" as well as a boolean.
                if (object.getBoolean("success")) {
                    // Runs on the main thread after the database insert: the room link is saved
                    // first, then YKManager processes the result and the update event is posted
                    // before the screen finishes.
                    addIr2Room(roomId, object.getString("id"));
                    YKManager.getykManager().resolveOneYKResult(context, object);
                    EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_DEV"));
                    fastMatchView.ishowToast("添加成功");
                    fastMatchView.ifinish();
                }
            } catch (Exception e) {
                e.printStackTrace();
                fastMatchView.ishowToast("添加失败");
            }
        }
    }

    /**
     * Step one of adding: register on the server, then GetYKIRTask fetches details and stores them
     * using the returned id. When registering succeeds, loading stays on until that second task ends.
     */
    class addFastIR extends AsyncTask<String, String, String> {

        private String uuid, name, type, modelid;
        private int roomId;

        public addFastIR(String uuid, String name, String type, int roomId, String modelid) {
            this.uuid = uuid;
            this.name = name;
            this.type = type;
            this.roomId = roomId;
            this.modelid = modelid;
        }

        @Override
        protected void onPreExecute() {
            fastMatchView.ishowLoading(true);
        }

        @Override
        protected String doInBackground(String... params) {
            return NetManager.getNetManager().addYK(uuid, name, type, modelid, roomId);
        }

        @Override
        protected void onPostExecute(String s) {
            fastMatchView.ishowLoading(false);
            // A null reply and a reply whose "success" is false both leave loading off, and a JSON
            // parse error is only logged, with no toast.
            if (s == null) {
                fastMatchView.ishowToast("添加失败");
            } else {
                if (s.equals("SERVER_EXCEPTION")) {
                    fastMatchView.ishowToast(context.getString(R.string.no_internet));
                } else {
                    try {
                        JSONObject jsonObject = new JSONObject(s);
                        if (jsonObject.getBoolean("success")) {
                            fastMatchView.ishowLoading(true);
                            new GetYKIRTask(jsonObject.getString("id"), roomId).execute();

                        } else {
                            fastMatchView.ishowToast(jsonObject.getString("info"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void addIr2Room(int room_id, String irid) {
        // The room is kept both in preferences, keyed by the numeric device id, and in the room
        // record's comma-terminated id list.
        SPManager.getSPManager().setYKRoomId(context, Integer.parseInt(irid), room_id);
        RoomInfo roomInfo = DaoHelper.getHelper().queryRoomfromRid(context, String.valueOf(room_id));
        // The id is appended with a trailing comma, so an existing "3," becomes "3,15," when 15 is
        // added.
        roomInfo.setIr_id(
                roomInfo.getIr_id() + irid + ","
        );
        DaoHelper.getHelper().save(context, roomInfo, 1);
    }
}
