/*
 * Keeps the app-wide cache of remote-control centers and the IR remote models each center owns,
 * and places those models into rooms of the current family. A center list returned by the server
 * is parsed by resolveGetYKResult or resolveGetNewYKResult, and a single new model is parsed by
 * either resolveOneYKResult overload. Each parsed model is appended to its center's model list and
 * then routed through putYK2Room, which picks a room from the room id saved in SPManager. The
 * single instance from getykManager shares this state with the presenters, and clearYK resets the
 * lists, the chosen center and every room's IR list. The remaining methods look up centers by
 * model id or uuid, or map a type code to a label or icon.
 */
package com.cyvelin.smartlife.model.manager;

import android.content.Context;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.model.NewIRInfo;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.YKModel;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.SPManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class YKManager {
    /**
     * Filled by resolveGetNewYKResult, which empties it first through clearYK.
     */
    public List<YKModel> NewYKDevices = new ArrayList<>();
    /**
     * Cached remote-control centers, each holding its own IR model list; every lookup below
     * searches this list in insertion order.
     */
    public List<YKCenterModel> gizWifiDevices = new ArrayList<>();
    /**
     * Filled by resolveGetYKResult, which appends to it without clearing.
     */
    public List<YKModel> YKDevices = new ArrayList<>();
    /**
     * Chosen center cached by getCurrentDevice; null means the next call chooses again.
     */
    private YKCenterModel CurrentDevice;
    /**
     * Only read and written through its getter and setter here.
     */
    private String voiceAirType = "";

    public String getVoiceAirType() {
        return voiceAirType;
    }

    public void setVoiceAirType(String voiceAirType) {
        this.voiceAirType = voiceAirType;
    }

    /**
     * Picks a center lazily and keeps it, so later calls return the same one even if its online
     * state changes. The first online center is preferred; if none is online, the first center is
     * used.
     */
    public YKCenterModel getCurrentDevice() {
        if (CurrentDevice == null) {
            // With no centers, null is returned and nothing is cached, so a later call after
            // centers are loaded still makes a choice.
            if (gizWifiDevices.size() > 0) {
                for (YKCenterModel center : gizWifiDevices) {
                    if (center.getOnline()) {
                        CurrentDevice = center;
                        return CurrentDevice;
                    } else if (CurrentDevice == null) {
                        CurrentDevice = gizWifiDevices.get(0);
                    }
                }
            } else {
                return null;
            }
        } else {
            return CurrentDevice;
        }
        // Reached when no center is online, returning the first center. Every other path returns
        // earlier.
        return CurrentDevice;
    }

    public void setCurrentDevice(YKCenterModel currentDevice) {
        this.CurrentDevice = currentDevice;
    }

    /**
     * Volatile so the double-checked locking in getykManager never hands out a partly built
     * instance.
     */
    private static volatile YKManager ykManager;

    public static YKManager getykManager() {
        if (ykManager == null) {
            synchronized (YKManager.class) {
                if (ykManager == null) {
                    ykManager = new YKManager();
                }
            }
        }
        return ykManager;
    }

    public YKCenterModel getDevicebyID(String id) {
        for (YKCenterModel center : gizWifiDevices) {
            List<YKModel> tempIPCModels = center.getYkModelList();
            for (YKModel ykModel : tempIPCModels) {
                // The id is parsed anew for each model, so a non-numeric id throws
                // NumberFormatException; the first center holding a model with that id is returned
                // whether or not it is online.
                if (ykModel.getId() == Integer.parseInt(id))
                    return center;
            }
        }
        return null;
    }

    /**
     * 根据UUID获取已缓存的遥控中心
     */
    public YKCenterModel getYKCenterByUUID(String uuid) {
        // A null or empty uuid returns null; checking the empty string first avoids calling a
        // method on null.
        if (!"".equals(uuid) && uuid != null) {
            for (YKCenterModel center : gizWifiDevices) {
                if (uuid.equals(center.getUuid())) {
                    return center;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    public YKCenterModel getDeviceOnline(String id) {
        if (id != null && !"".equals(id)) {

            for (YKCenterModel center : gizWifiDevices) {
                List<YKModel> tempYKModels = center.getYkModelList();
                for (YKModel ykModel : tempYKModels) {
                    // Unlike getDevicebyID, an offline center holding the id is skipped and the
                    // search goes on, so for example an id held only by offline centers gives
                    // null.
                    if (ykModel.getId() == Integer.parseInt(id) && center.getOnline())
                        return center;
                }
            }
        } else {
            return null;
        }
        return null;
    }

    /**
     * Appends to the cache without clearing it, so calling it twice keeps centers from both
     * responses; any missing key throws JSONException.
     */
    public void resolveGetYKResult(Context context, JSONObject obj) throws JSONException, IOException {
        JSONArray Remote_list = obj.getJSONArray("remote_list");
        for (int i = 0; i < Remote_list.length(); i++) {

            YKCenterModel remote = new YKCenterModel();
            JSONObject jsonObject = Remote_list.getJSONObject(i);
            remote.setId(jsonObject.getString("id"));
            remote.setUuid(jsonObject.getString("uuid"));
            remote.setMac(jsonObject.getString("mac"));
            remote.setName(jsonObject.getString("name"));
            remote.setNew(true);
            gizWifiDevices.add(remote);
            JSONArray Remote_ir_list = jsonObject.getJSONArray("ir_list");
            for (int j = 0; j < Remote_ir_list.length(); j++) {
                JSONObject json = Remote_ir_list.getJSONObject(j);
                YKModel ykModel;
                int iid = json.getInt("id");
                // For type "0" the modelid and key_squency fields are never read, so they may be
                // absent; fixed values "000000" and "00" are stored instead.
                if (json.getString("type").equals("0")) {
                    ykModel = new YKModel(iid, json.getString("name"), "000000", json.getString("type"), json.getString("version"), "00");
                } else {
                    ykModel = new YKModel(iid, json.getString("name"), json.getString("modelid"), json.getString("type"), json.getString("version"), json.getString("key_squency"));
                }
                // The lookup returns the first cached center with this uuid, so if an earlier
                // center shares the uuid the model goes to that earlier center.
                getYKCenterByUUID(remote.getUuid()).getYkModelList().add(ykModel);
                YKDevices.add(ykModel);
            }

        }
        // Every model in YKDevices is routed, including those kept from earlier calls.
        putYK2Room(context, YKDevices);
    }


    public void resolveOneYKResult(Context context, JSONObject obj) throws JSONException, IOException {
        // An unknown uuid makes the whole call do nothing.
        YKCenterModel remote = getYKCenterByUUID(obj.getString("uuid"));
        if (remote != null) {
            YKModel ykModel;
            if (obj.getString("type").equals("0")) {
                ykModel = new YKModel(obj.getInt("id"), obj.getString("name"), "000000", obj.getString("type"), obj.getString("version"), "00");
            } else {
                ykModel = new YKModel(obj.getInt("id"), obj.getString("name"), obj.getString("modelid"), obj.getString("type"), obj.getString("version"), obj.getString("key_squency"));
            }
            // The IR state request is sent before the model is added to the center.
            MqttManager.getMqttManager().getIRState();
            remote.getYkModelList().add(ykModel);

            List<YKModel> YKs = new ArrayList<>();
            YKs.add(ykModel);
            putYK2Room(context, YKs);
        }
    }

    /**
     * Used after a local add; only type "0" records are turned into models, and the iid must parse
     * as an int.
     */
    public void resolveOneYKResult(Context context, NewIRInfo info) throws JSONException, IOException {
        YKCenterModel remote = getYKCenterByUUID(info.getYid());
        if (remote != null) {
            YKModel ykModel;
            if (info.getType().equals("0")) {
                ykModel = new YKModel(Integer.parseInt(info.getIid()), info.getName(), "000000", info.getType(), info.getVersion(), "00");
            } else {
                // Any other type returns here without caching or placing a model.
                return;
            }
            MqttManager.getMqttManager().getIRState();
            remote.getYkModelList().add(ykModel);

            List<YKModel> YKs = new ArrayList<>();
            YKs.add(ykModel);
            putYK2Room(context, YKs);
        }
    }


    /**
     * Places each model into a room of the current family, using the room id saved per model id;
     * the position is read for that saved room id before the room is chosen.
     */
    private void putYK2Room(Context context, List<YKModel> YKs) {
        List<YKModel> ykModels = new ArrayList<>();
        for (YKModel ykModel : YKs) {

            int room_id = SPManager.getSPManager().getYKRoomId(context, ykModel.getId());
            ykModel.setYKposition(SPManager.getSPManager().getYKRoomPosition(context, ykModel.getId(), room_id));
            // Room ids -1 and -2 both send the model to the first room without saving a room id;
            // if the family has no rooms the model is left unplaced.
            if (room_id == -1 || room_id == -2) {
                if (FamilyManager.getFamilyManager().getCurrentFamily().getRooms().size() > 0) {
                    RoomModel room = FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(0);
                    room.getYk().add(ykModel);
                    ykModel.setRoom(room);
                    ykModels.add(ykModel);
                }
            } else {
                RoomModel room = FamilyManager.getFamilyManager().getCurrentFamily().getRoom(room_id);
                if (room != null) {
                    // Only when addYK returns false is the model also appended directly, linked to
                    // the room and its room id saved.
                    if (!room.addYK(ykModel)) {
                        room.getYk().add(ykModel);
                        ykModel.setRoom(room);
                        SPManager.getSPManager().setYKRoomId(context, ykModel.getId(), room.getId());
                    }
                } else {
                    // A saved id with no matching room falls back to the first room, and that
                    // room's id is saved so later loads find it directly.
                    if (FamilyManager.getFamilyManager().getCurrentFamily().getRooms().size() > 0) {
                        RoomModel roomnew = FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(0);
                        roomnew.getYk().add(ykModel);
                        ykModel.setRoom(roomnew);
                        SPManager.getSPManager().setYKRoomId(context, ykModel.getId(), roomnew.getId());
                        ykModels.add(ykModel);
                    }
                }
            }
        }
    }

    /**
     * Replaces the whole cache: clearYK empties every list and room first, then models go into
     * NewYKDevices rather than YKDevices.
     */
    public void resolveGetNewYKResult(Context context, JSONObject obj) throws JSONException, IOException {
        clearYK();
        JSONArray Remote_list = obj.getJSONArray("remote_list");
        for (int i = 0; i < Remote_list.length(); i++) {

            YKCenterModel remote = new YKCenterModel();
            JSONObject jsonObject = Remote_list.getJSONObject(i);
            remote.setId(jsonObject.getString("id"));
            remote.setUuid(jsonObject.getString("uuid"));
            remote.setMac(jsonObject.getString("mac"));
            remote.setName(jsonObject.getString("name"));
            remote.setNew(true);
            gizWifiDevices.add(remote);
            JSONArray Remote_ir_list = jsonObject.getJSONArray("ir_list");
            for (int j = 0; j < Remote_ir_list.length(); j++) {
                JSONObject json = Remote_ir_list.getJSONObject(j);
                YKModel ykModel;
                int iid = json.getInt("id");
                if (json.getString("type").equals("0")) {
                    ykModel = new YKModel(iid, json.getString("name"), "000000", json.getString("type"), json.getString("version"), "00");
                } else {
                    ykModel = new YKModel(iid, json.getString("name"), json.getString("modelid"), json.getString("type"), json.getString("version"), json.getString("key_squency"));
                }
                getYKCenterByUUID(remote.getUuid()).getYkModelList().add(ykModel);
                NewYKDevices.add(ykModel);


            }
        }
        // Requested once after all centers are parsed, unlike resolveOneYKResult which requests it
        // per model.
        MqttManager.getMqttManager().getIRState();
        putYK2Room(context, NewYKDevices);
    }

    /**
     * 清除遥控中心和红外设备信息
     */
    public void clearYK() {
        // Clears the lists on the shared singleton instance.
        getykManager().gizWifiDevices.clear();
        getykManager().YKDevices.clear();
        getykManager().NewYKDevices.clear();
        // Dropping the chosen center makes the next getCurrentDevice choose from the new list.
        getykManager().CurrentDevice = null;
        // The current room's IR list and those of every room in the current family are cleared.
        RoomManager.getRoomManager().getCurrentRoom().getYk().clear();
        for (RoomModel room : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            room.getYk().clear();
        }
    }

    /**
     * Type codes 4, 6, 7, 9 and any code not listed fall through to the unknown-device label.
     */
    public String getTypeByTid(int tid) {
        switch (tid) {
            /**
             * 自定义
             */
            case 0:
                return "自定义电器";
            /**
             * 空调
             */
            case 1:
                return "空调";
            /**
             * 电视
             */
            case 2:
                return "电视";
            /**
             * 电视机顶盒
             */
            case 3:
                return "电视机顶盒";
            /**
             * 风扇
             */
            case 5:
                return "风扇";
            /**
             * 投影仪
             */
            case 8:
                return "投影仪";
            /**
             * 互联网机顶盒
             */
            case 10:
                return "互联网机顶盒";
        }
        // Default label used for every type code without a case above.
        return "未知红外设备";

    }

    /**
     * 根据tid返回红外的图片id
     */
    public int getYKPicByType(int tid) {
        // Type 10 has a label in getTypeByTid but no icon case here, so it gets the fallback icon.
        switch (tid) {
            /**
             * 自定义
             */
            case 0:
                return R.mipmap.tid_customtb;
            /**
             * 空调
             */
            case 1:
                return R.mipmap.tid_airtb;
            /**
             * 电视
             */
            case 2:
                return R.mipmap.tid_tvtb;
            /**
             * 电视机顶盒
             */
            case 3:
                return R.mipmap.tid_tvboxtb;
            /**
             * 风扇
             */
            case 5:
                return R.mipmap.tid_fantb;
            /**
             * 投影仪
             */
            case 8:
                return R.mipmap.tid_projectortb;
            /**
             * 虚假红外
             */
            case -2:
                return R.mipmap.tid_matchingtb;
        }
        // Fallback icon, the same one returned for -2.
        return R.mipmap.tid_matchingtb;

    }


}
