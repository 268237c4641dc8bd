/*
 * Keeps the app's home data in greenDAO tables through DbManager: the user, rooms, gateways,
 * cameras, Wi-Fi devices, infrared remotes and their codes. It also turns that data back into the
 * JSON shapes the insert methods accept. Most insert methods delete one family's rows, rebuild
 * entities from server JSON, write them in one transaction, then record the current family's
 * version in SPManager. The list queries read a family's rows and build JSON. They hand it to a
 * QueryComplete listener that must be set beforehand, mostly posted to a MainActivity's UI thread.
 * A bundled infrared library database is copied into the database folder and read through its own
 * session, which is closed after each lookup.
 */
package com.cyvelin.smartlife.greendao;

import android.content.Context;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.model.CameraInfo;
import com.cyvelin.smartlife.greendao.model.FormatsInfo;
import com.cyvelin.smartlife.greendao.model.GatewayInfo;
import com.cyvelin.smartlife.greendao.model.ModelInfo;
import com.cyvelin.smartlife.greendao.model.NewAirDataInfo;
import com.cyvelin.smartlife.greendao.model.NewIRInfo;
import com.cyvelin.smartlife.greendao.model.NewIRLearnInfo;
import com.cyvelin.smartlife.greendao.model.NewIrDataInfo;
import com.cyvelin.smartlife.greendao.model.NewYKInfo;
import com.cyvelin.smartlife.greendao.model.RoomInfo;
import com.cyvelin.smartlife.greendao.model.UserInfo;
import com.cyvelin.smartlife.greendao.model.WifiEquipmentInfo;
import com.cyvelin.smartlife.model.InfraredFormats;
import com.cyvelin.smartlife.model.InfraredModel;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.util.manager.ConstantManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared access point to the local tables, reached through getHelper. It holds the listener slots
 * that the list queries report through.
 */
public class DaoHelper {

    /**
     * The one shared instance, created lazily in getHelper.
     */
    private static DaoHelper helper;
    /** 更新状态版本号*/
    public final int ADD_EQUIPMENT = 10;
    /**
     * These and ADD_EQUIPMENT are the type codes for save and delete; each picks the entity class
     * the Object argument is cast to. As final ints with constant values they count as constant
     * expressions, which is what lets them serve as case labels. YK_VERSION and IR_VERSION have no
     * case in either switch, so passing them does nothing.
     */
    public final int ROOM_VERSION = 1;
    public final int GATEWAY_VERSION = 2;
    public final int YK_VERSION = 3;
    public final int IR_VERSION= 4;
    public final int CAMERAY_VERSION= 5;
    public final int NEW_YK_VERSION= 6;
    public final int NEW_IR_VERSION = 7;
    public final int NEW_AIR_CODE_VERSION = 8;
    public final int NEW_IR_CODE_VERSION = 9;
    /**
     * Listener slots filled by the setters below. queryRoomForFid, queryGatewayForFid,
     * querycameraForFid, queryNewYKIRForFid and queryWifiDevForFid each call their own listener
     * with no null check. The matching setter must therefore run before the query, or the call
     * throws NullPointerException. A later setter call replaces the earlier listener.
     */
    private QueryComplete myqueryRoomComplete;
    private QueryComplete myqueryGatewayComplete;
    private QueryComplete myqueryCameraComplete;
    private QueryComplete myqueryYKIRComplete;
    private QueryComplete myqueryNewYKIRComplete;
    private QueryComplete myqueryWifiDevComplete;
    /**
     * File name of the bundled infrared library database. copyDbFile writes under this name and
     * queryFormats and queryModel open a session with it. It is static and not final, so a
     * reassignment changes both sides at once.
     */
    public static String DB_NAME="ir.db";

    /**
     * Double-checked locking. The outer null test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each creating an instance.
     */
    public static DaoHelper getHelper() {
        if (helper == null) {
            synchronized (DaoHelper.class) {
                if (helper == null) {
                    helper = new DaoHelper();
                }
            }
        }
        return helper;
    }

    /**
     * The setters only store the listener; nothing is called until the matching query runs.
     */
    public void setOnQueryRoomCompleteListern(QueryComplete Listern){
        myqueryRoomComplete = Listern;
    }
    public void setOnQueryGWCompleteListern(QueryComplete Listern){
        myqueryGatewayComplete = Listern;
    }
    public void setOnQueryCameraCompleteListern(QueryComplete Listern){
        myqueryCameraComplete = Listern;
    }
    public void setOnQueryYKCompleteListern(QueryComplete Listern){
        myqueryYKIRComplete = Listern;
    }

    public void setOnQueryNewYKCompleteListern(QueryComplete Listern){
        myqueryNewYKIRComplete = Listern;
    }

    public void setOnQueryWifiDevCompleteListern(QueryComplete Listern){
        myqueryWifiDevComplete = Listern;
    }

    /** 录入用户信息*/
    public void insertUserData(Context context, UserModel userModel){
        // Copies every profile field from the server model into the local row for uid, creating
        // the row when none exists. Any exception, from a getter or the database, is printed and
        // the remaining steps are skipped.
        try {
            int uid = userModel.getUid();
            String username = userModel.getUsername();
            String qrid = userModel.getQrId();
            String email = userModel.getEmail();
            // The literal text "null" from the server is stored as an empty email.
            if("null".equals(email))
                email = "";
            String sex = userModel.getSex();
            String name = userModel.getName();
            // The stored head is a full URL: the header-image base from ConstantManager followed
            // by the value from the server.
            String head = ConstantManager.URL_GET_HEADER_IMAGE+userModel.getHead();
            String camera_userid = userModel.getCamera_userid();
            String camera_verify1 = userModel.getCamera_verify1();
            String camera_verify2 = userModel.getCamera_verify2();
            String session1 = userModel.getSession1();
            String session2 = userModel.getSession2();
            String ip = userModel.getIp();
            // greenDAO's unique() returns null when no row matches and throws when more than one
            // does. The same uid lookup runs again below to choose between insert and update.
            UserInfo userinfo = queryUserInfoForUid(context,uid);
            if(userinfo == null )
                userinfo = new UserInfo();
            userinfo.setUid(uid);
            userinfo.setUsername(username);
            userinfo.setQrId(qrid);
            userinfo.setEmail(email);
            userinfo.setSex(sex);
            userinfo.setHead(head);
            userinfo.setName(name);
            userinfo.setCamera_userid(camera_userid);
            userinfo.setCamera_verify1(camera_verify1);
            userinfo.setCamera_verify2(camera_verify2);
            userinfo.setSession1(session1);
            userinfo.setSession2(session2);
            userinfo.setIp(ip);

            // For a new uid the row is inserted and then the update also runs with the same
            // values. An existing uid gets only the update.
            if(queryUserInfoForUid(context,uid) == null)
                DbManager.getInstance().getDaoSession(context).getUserInfoDao().insert(userinfo);
            DbManager.getInstance().getDaoSession(context).getUserInfoDao().update(userinfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /** 录入房间信息*/
    public void insertRoomData(Context context,JSONObject jsonObject,String fid){
        // Replaces all rooms of family fid with the server's room_list. It then records the
        // current family's room version so later syncs can compare against it.
        List<RoomInfo> list = new ArrayList<>();
        // The deletion runs before the JSON is read. If parsing fails, the family's rooms stay
        // deleted, nothing is inserted, and the room version in SPManager is not written.
        DbManager.getInstance().getDaoSession(context).getRoomInfoDao().deleteInTx(queryRoom(context,fid));
        try {
            JSONArray array = jsonObject.getJSONArray("room_list");
            for (int i = 0; i<array.length();i++){
                RoomInfo roominfo ;
                JSONObject object = array.getJSONObject(i);
                String mac = "";
                String wifi = "";
                String camera = "";
                String ir = "";

                // This family's rows were just deleted, so a row is found here only when the same
                // room id is stored under another family. That entity is then reused with fid set
                // on it.
                roominfo = queryRoomfromRid(context,object.getString("id"));
                if(roominfo == null)
                    roominfo = new RoomInfo();
                roominfo.setFamily_id(fid);
                roominfo.setRoom_id(object.getString("id"));
                roominfo.setIs_main(object.getString("is_main"));
                roominfo.setRoom_name(object.getString("room_name"));
                roominfo.setRoom_img(object.getString("room_img"));

                // Each device becomes "mac_index-position,", or "mac_index," when position is -1.
                // For example, mac AB, index 2 and position 3 give "AB_2-3,". queryRoomForFid
                // splits on ",", "_" and "-" to read these back, so mac and index must not contain
                // those characters.
                JSONArray equipmentArray = object.getJSONArray("equipment");
                for (int j = 0; j<equipmentArray.length();j++){
                    JSONObject deviceObject = equipmentArray.getJSONObject(j);
                    // Position arrives as a string. A non-numeric value makes parseInt throw,
                    // which the outer catch turns into an aborted import with nothing inserted.
                    if (Integer.parseInt(deviceObject.getString("position"))!=-1){
                        mac = mac +deviceObject.getString("mac")+"_"+deviceObject.getString("index")+"-"+deviceObject.getString("position")+",";
                    }else {
                        mac = mac +deviceObject.getString("mac")+"_"+deviceObject.getString("index")+",";
                    }
                }
                roominfo.setMac(mac);

                // Camera ids are stored as a plain comma-terminated list with no position part;
                // ids 7 and 9 give "7,9,".
                JSONArray cameraArray = object.getJSONArray("camera");
                for (int j = 0; j<cameraArray.length();j++){
                    JSONObject deviceObject = cameraArray.getJSONObject(j);
                    camera = camera+deviceObject.getString("id")+",";
                }
                roominfo.setCamera_id(camera);

                // IR and Wi-Fi entries use "id-position," or "id,". queryRoomForFid parses them
                // back the same way as equipment entries, so ids must not contain "-" or ",".
                JSONArray irArray = object.getJSONArray("ir");
                for (int j = 0; j<irArray.length();j++){
                    JSONObject deviceObject = irArray.getJSONObject(j);
                    if (Integer.parseInt(deviceObject.getString("position"))!=-1){
                        ir = ir+deviceObject.getString("id")+"-"+deviceObject.getString("position")+",";
                    }else {
                        ir = ir+deviceObject.getString("id")+",";
                    }
                }
                roominfo.setIr_id(ir);

                JSONArray wifiArray = object.getJSONArray("wifi_dev");
                for (int j = 0; j<wifiArray.length();j++){
                    JSONObject deviceObject = wifiArray.getJSONObject(j);
                    if (Integer.parseInt(deviceObject.getString("position"))!=-1){
                        wifi = wifi+deviceObject.getString("id")+"-"+deviceObject.getString("position")+",";
                    }else {
                        wifi = wifi+deviceObject.getString("id")+",";
                    }
                }
                roominfo.setWifi_id(wifi);
                list.add(roominfo);
            }
            // All rooms are written in one transaction, only after every room has parsed. The
            // version write uses the current family from FamilyManager rather than the fid
            // argument, so callers pass the current family's id as fid.
            DbManager.getInstance().getDaoSession(context).getRoomInfoDao().insertInTx(list);
            SPManager.getSPManager().setFamilyRoomVer(context, FamilyManager.getFamilyManager().getCurrentFamily().getId(),FamilyManager.getFamilyManager().getCurrentFamily().getRoomVer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 录入一条wifi设备数据
     */
    public void insertOneWifiEquipmentData(Context context , JSONObject device_info){
        // Stores one Wi-Fi device from its info object. insertOrReplaceInTx replaces a stored row
        // with the same primary key instead of failing on it.
        List<WifiEquipmentInfo> infos = new ArrayList<>();
        try {
            WifiEquipmentInfo info = new WifiEquipmentInfo();
            info.setName(device_info.getString("name"));
            info.setUuid(device_info.getString("uuid"));
            info.setMac(device_info.getString("mac"));
            // The id is read with getInt while the other fields are strings. getInt throws if id
            // is missing or not numeric, and then nothing is stored.
            info.setWifi_id(device_info.getInt("id"));
            info.setType(device_info.getString("type"));
            infos.add(info);
            DbManager.getInstance().getDaoSession(context).getWifiEquipmentInfoDao().insertOrReplaceInTx(infos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /** 修改房间信息*/
    public void updateRoom(Context context,String roomid ,String fid,JSONObject jsonObject){
        // Rewrites only the equipment and IR strings of one room, leaving its name, image, camera
        // and Wi-Fi fields as they are. A room that is not stored yet is created with just fid,
        // the room id and these two strings.
        RoomInfo roominfo ;
        boolean isEdit;
        roominfo = queryRoomfromRid(context,roomid);
        if(roominfo == null) {
            isEdit = false;
            roominfo = new RoomInfo();
            roominfo.setFamily_id(fid);
            roominfo.setRoom_id(roomid);
        }else
            isEdit = true;
        // Only JSONException is caught here. A non-numeric position makes parseInt throw
        // NumberFormatException, which propagates to the caller and leaves the room unwritten.
        try {
            String mac = "";
            String ir = "";

            JSONArray equipmentArray = jsonObject.getJSONArray("equipment");
            for (int j = 0; j<equipmentArray.length();j++){
                JSONObject deviceObject = equipmentArray.getJSONObject(j);
                // As in insertRoomData, a position of -1 is left out, so it reads back as -1.
                if (Integer.parseInt(deviceObject.getString("position"))!=-1){
                    mac = mac+deviceObject.getString("mac")+"_"+deviceObject.getString("index")+"-"+deviceObject.getString("position")+",";
                }else {
                    mac = mac+deviceObject.getString("mac")+"_"+deviceObject.getString("index")+",";
                }
            }
            roominfo.setMac(mac);

            JSONArray irArray = jsonObject.getJSONArray("ir");
            for (int j = 0; j<irArray.length();j++){
                JSONObject deviceObject = irArray.getJSONObject(j);
                if (Integer.parseInt(deviceObject.getString("position"))!=-1){
                    ir = ir+deviceObject.getString("id")+"-"+deviceObject.getString("position")+",";
                }else {
                    ir = ir+deviceObject.getString("id")+",";
                }
            }
            roominfo.setIr_id(ir);

            // isEdit records whether the lookup found a row, which picks update over insert.
            if(!isEdit)
                DbManager.getInstance().getDaoSession(context).getRoomInfoDao().insert(roominfo);
            else
                DbManager.getInstance().getDaoSession(context).getRoomInfoDao().update(roominfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /** 录入网关信息*/
    public void insertGatewayData(Context context, JSONObject jsonObject, String fid) {
        // Uses the same replace-all pattern as insertRoomData, for gateways. It deletes the
        // family's gateways, rebuilds them from gateway_list, inserts them in one transaction, and
        // then stores the current family's gateway device version.
        List<GatewayInfo> list = new ArrayList<>();
        DbManager.getInstance().getDaoSession(context).getGatewayInfoDao().deleteInTx(queryGateway(context, fid));
        try {
            JSONArray array = jsonObject.getJSONArray("gateway_list");
            for (int i = 0; i < array.length(); i++) {
                GatewayInfo gatewayInfo;
                JSONObject object = array.getJSONObject(i);
                String equipment = "";
                // The lookup is by uuid. After the delete above, a match can only be a row stored
                // under another family id.
                gatewayInfo = queryGatewayfromUuid(context, object.getString("uuid"));
                if (gatewayInfo == null)
                    gatewayInfo = new GatewayInfo();

                gatewayInfo.setFamily_id(fid);
                gatewayInfo.setName(object.getString("name"));
                gatewayInfo.setGid(object.getString("id"));
                gatewayInfo.setUuid(object.getString("uuid"));

                // Each sub-device is packed as name, type, mac and pass joined by "_jshouse_" and
                // terminated by "&&". For example, lamp, 1, AB and x give
                // "lamp_jshouse_1_jshouse_AB_jshouse_x&&". queryGatewayForFid splits on the same
                // two separators, so no field may contain either of them.
                JSONArray equipmentArray = object.getJSONArray("equipment");
                for (int j = 0; j < equipmentArray.length(); j++) {
                    JSONObject deviceObject = equipmentArray.getJSONObject(j);
                    equipment = equipment + deviceObject.getString("name") + "_jshouse_" + deviceObject.getString("type") + "_jshouse_" + deviceObject.getString("mac") + "_jshouse_" + deviceObject.getString("pass") + "&&";
                }
                gatewayInfo.setEquipment(equipment);
                list.add(gatewayInfo);
            }
            DbManager.getInstance().getDaoSession(context).getGatewayInfoDao().insertInTx(list);
            SPManager.getSPManager().setFamilyGatewayDeviceVer(context, FamilyManager.getFamilyManager().getCurrentFamily().getId(), FamilyManager.getFamilyManager().getCurrentFamily().getGatewayDeviceVer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 根据fid返回网关列表*/
    public void queryGatewayForFid(Context context,String fid,boolean isStartup){
        // Rebuilds, from the stored rows of family fid, the gateway_list JSON that
        // insertGatewayData accepts.
        List<GatewayInfo> list = DbManager.getInstance().getDaoSession(context).getGatewayInfoDao().queryBuilder().where(GatewayInfoDao.Properties.Family_id.eq(fid)).list();
        final JSONObject jsonObj = new JSONObject();
        JSONArray arry =new JSONArray();
        for (GatewayInfo gw : list){
            JSONObject obj = new JSONObject();
            JSONArray equipmentarry =new JSONArray();
            try {
                obj.put("name",gw.getName());
                obj.put("id",gw.getGid());
                obj.put("uuid",gw.getUuid());
                // split drops trailing empty strings, so the final "&&" adds no element. An empty
                // equipment string still yields one empty element, which the check below skips. A
                // null equipment field throws here; the catch drops that gateway.
                String[] equipments = gw.getEquipment().split("&&");
                for (int i=0;i<equipments.length;i++){
                    // This tests element 0 on every pass. Element 0 is empty only when the stored
                    // string was empty, meaning the gateway has no devices.
                    if(!"".equals(equipments[0])){
                        JSONObject equipment = new JSONObject();
                        // Fields are read back by position 0 to 3 in the order they were packed:
                        // name, type, mac, pass. An entry with fewer parts throws, and the catch
                        // drops the whole gateway.
                        equipment.put("name",equipments[i].split("_jshouse_")[0]);
                        equipment.put("type",equipments[i].split("_jshouse_")[1]);
                        equipment.put("mac",equipments[i].split("_jshouse_")[2]);
                        equipment.put("pass",equipments[i].split("_jshouse_")[3]);
                        equipmentarry.put(equipment);
                    }
                }
                obj.put("equipment",equipmentarry);
                arry.put(obj);
                jsonObj.put("gateway_list",arry);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // gateway_list is only set inside the loop, so an empty result needs this put for the
        // listener to still receive the key with an empty array.
        if(list.size() == 0)
            try {
                jsonObj.put("gateway_list",new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        // At startup the listener runs on the calling thread. Otherwise context must be a
        // MainActivity, or the cast throws ClassCastException, and the listener runs on that
        // activity's UI thread.
        if(isStartup)
            myqueryGatewayComplete.onQueryComplete(jsonObj);
        else
            ((MainActivity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    myqueryGatewayComplete.onQueryComplete(jsonObj);
                }
            });
    }

    /** 录入摄像头信息*/
    public void insertCameraData(Context context, JSONObject jsonObject, String fid) {
        // Replaces all cameras of family fid from camera_list, then stores the current family's
        // camera version. As with rooms, the delete comes before parsing.
        List<CameraInfo> list = new ArrayList<>();
        DbManager.getInstance().getDaoSession(context).getCameraInfoDao().deleteInTx(queryCamera(context, fid));
        try {
            JSONArray array = jsonObject.getJSONArray("camera_list");
            for (int i = 0; i < array.length(); i++) {
                CameraInfo cameraInfo;
                JSONObject object = array.getJSONObject(i);
                cameraInfo = queryCamerafromCid(context, object.getString("id"));
                if (cameraInfo == null)
                    cameraInfo = new CameraInfo();
                cameraInfo.setFamily_id(fid);
                cameraInfo.setName(object.getString("name"));
                cameraInfo.setPass(object.getString("pass"));
                cameraInfo.setCid(object.getString("id"));

                // main_type and sub_type are optional. When they are absent the entity keeps
                // whatever it held, and querycameraForFid reports a null value as 0.
                if(object.has("main_type"))
                    cameraInfo.setMainType(object.getString("main_type"));
                if(object.has("sub_type"))
                    cameraInfo.setSubType(object.getString("sub_type"));
                list.add(cameraInfo);
            }

            DbManager.getInstance().getDaoSession(context).getCameraInfoDao().insertInTx(list);
            SPManager.getSPManager().setFamilyCameraVer(context, FamilyManager.getFamilyManager().getCurrentFamily().getId(), FamilyManager.getFamilyManager().getCurrentFamily().getCameraVer());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * 录入获取到信息
     * @param context
     * @param jsonObject
     * @param fid
     */
    public void insertWifiDevData(Context context , JSONObject jsonObject,String fid){
        // Unlike the room, gateway and camera imports, the whole list is parsed before anything is
        // deleted. A parse failure therefore leaves the family's stored devices as they were. The
        // catch only calls toString, so nothing is printed or rethrown.
        try {
            ArrayList<WifiEquipmentInfo> list = new ArrayList<>();
            JSONArray array = jsonObject.getJSONArray("dev_list");
            for (int i = 0; i < array.length(); i++) {
                WifiEquipmentInfo info;
                JSONObject object = array.getJSONObject(i);
                info = new WifiEquipmentInfo();
                info.setFamily_id(fid);
                info.setName(object.getString("name"));
                info.setMac(object.getString("mac"));
                info.setUuid(object.getString("uuid"));
                info.setType(object.getString("type"));
                info.setWifi_id(object.getInt("id"));
                list.add(info);
            }
            // The delete and the insert run as two separate transactions. The version is stored
            // only after both have run.
            DbManager.getInstance().getDaoSession(context).getWifiEquipmentInfoDao().deleteInTx(DbManager.getInstance().getDaoSession(context).getWifiEquipmentInfoDao().queryBuilder().where(WifiEquipmentInfoDao.Properties.Family_id.eq(fid)).list());
            DbManager.getInstance().getDaoSession(context).getWifiEquipmentInfoDao().insertInTx(list);
            SPManager.getSPManager().setWifiDevVer(context , FamilyManager.getFamilyManager().getCurrentFamily().getId(),FamilyManager.getFamilyManager().getCurrentFamily().getWifiEquipmentVer());
        }catch (Exception e){
            e.toString();
        }
    }
    /**
     * 根据家庭id查询所有wifi设备信息。
     * @param context
     * @param fid
     */
    public void queryWifiDevForFid(Context context , String fid){
        // Builds dev_list from every Wi-Fi device of family fid, using id, name, mac, type and
        // uuid. These are the same keys insertWifiDevData reads.
        List<WifiEquipmentInfo> list = DbManager.getInstance().getDaoSession(context).getWifiEquipmentInfoDao().queryBuilder().where(WifiEquipmentInfoDao.Properties.Family_id.eq(fid)).list();
        final JSONObject jsonObj = new JSONObject();
        JSONArray arry = new JSONArray();
        for (WifiEquipmentInfo info : list){
            JSONObject dev_info = new JSONObject();
            try {
                dev_info.put("id", info.getWifi_id());
                dev_info.put("name",info.getName());
                dev_info.put("mac",info.getMac());
                dev_info.put("type",info.getType());
                dev_info.put("uuid",info.getUuid());
                arry.put(dev_info);
                jsonObj.put("dev_list",arry);
            }catch (Exception e){
                e.toString();
            }
        }
        // As in the other list queries, this makes an empty family still report dev_list as an
        // empty array.
        if(list.size() == 0)
            try {
                jsonObj.put("dev_list",new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        ((MainActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myqueryWifiDevComplete.onQueryComplete(jsonObj);
            }
        });
    }
    /** 根据fid返回监控列表*/
    public void querycameraForFid(Context context,String fid){
        // Lists the cameras of fid as camera_list and posts the result to the camera listener on
        // the MainActivity UI thread.
        List<CameraInfo> list = DbManager.getInstance().getDaoSession(context).getCameraInfoDao().queryBuilder().where(CameraInfoDao.Properties.Family_id.eq(fid)).list();
        final JSONObject jsonObj = new JSONObject();
        JSONArray arry =new JSONArray();
        for (CameraInfo gw : list){
            JSONObject obj = new JSONObject();
            try {
                obj.put("name",gw.getName());
                obj.put("id",gw.getCid());
                obj.put("pass",gw.getPass());
                // Cameras imported without main_type or sub_type report the number 0. Stored
                // values are reported as the strings they were saved as.
                obj.put("main_type",gw.getMainType() == null ? 0 :gw.getMainType());
                obj.put("sub_type",gw.getSubType() == null ? 0 :gw.getSubType());
                arry.put(obj);
                jsonObj.put("camera_list",arry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(list.size() == 0)
            try {
                jsonObj.put("camera_list",new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        ((MainActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myqueryCameraComplete.onQueryComplete(jsonObj);
            }
        });
    }

    /** 录入红外遥控信息*/
    public void insertNewYKData(Context context, JSONObject jsonObject, String fid,boolean isEdit) {
        // With isEdit the remote rows are left alone. Only the IR details of remotes already
        // stored for fid, matched by uuid, are refreshed, and remotes in the JSON that are not
        // stored are skipped. Without isEdit the family's remotes are replaced wholesale and the
        // IR version is recorded.
        if(isEdit){
            final List<NewYKInfo> ykList = queryNewYK(context,fid);
            List<String> list = new ArrayList<>();
            for (NewYKInfo yk : ykList)
                list.add(yk.getUuid());
            try {
                JSONArray array = jsonObject.getJSONArray("remote_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String uuid = object.getString("uuid");
                    if(list.contains(uuid)){
                        JSONArray ir_array = object.getJSONArray("ir_list");
                        // The remote's uuid, not its id, is passed as the yid. IR rows are
                        // therefore linked to remotes by uuid, and queryNewIRForUUid and
                        // queryNewIr rely on that link.
                        insertNewYKIRData(context,ir_array,uuid,isEdit);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            List<NewYKInfo> ykInfos = new ArrayList<>();
            // Only the NewYKInfo rows of fid are deleted here. IR entry rows are cleared per
            // remote inside insertNewYKIRData below.
            DbManager.getInstance().getDaoSession(context).getNewYKInfoDao().deleteInTx(queryNewYK(context,fid));
            try {
                JSONArray array = jsonObject.getJSONArray("remote_list");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    String uuid = object.getString("uuid");
                    NewYKInfo info = new NewYKInfo();
                    info.setFamily_id(fid);
                    info.setYid(object.getString("id"));
                    info.setUuid(object.getString("uuid"));
                    info.setName(object.getString("name"));
                    info.setMac(object.getString("mac"));
                    JSONArray ir_array = object.getJSONArray("ir_list");
                    // This runs before the remote is added to ykInfos. Each remote's IR rows are
                    // written in their own transaction, while all remote rows wait for the single
                    // insert after the loop.
                    insertNewYKIRData(context,ir_array,uuid,isEdit);
                    ykInfos.add(info);
                }
                DbManager.getInstance().getDaoSession(context).getNewYKInfoDao().insertOrReplaceInTx(ykInfos);
                // The IR version is written only when every remote in remote_list has parsed.
                SPManager.getSPManager().setFamilyIrVer(context, FamilyManager.getFamilyManager().getCurrentFamily().getId(), FamilyManager.getFamilyManager().getCurrentFamily().getIrVer());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /** 录入红外遥控信息细则*/
    public void insertNewYKIRData(Context context, JSONArray jsonArray, String yid,boolean isEdit) {
        // With isEdit, only IR entries already stored under this remote have their codes
        // rewritten, chosen by type: "1" writes air codes, "0" writes learned keys only, and any
        // other type writes regular keys plus learned keys when present. Without isEdit the
        // remote's IR entry rows are replaced, but no code table is written.
        if(isEdit){
            final List<NewIRInfo> irList = queryNewIr(context,yid);
            List<String> list = new ArrayList<>();
            for (NewIRInfo ir : irList)
                list.add(ir.getIid());
            try {
                JSONArray array = jsonArray;
                for (int j = 0; j < array.length(); j++) {
                    JSONObject object = array.getJSONObject(j);
                    if(list.contains(object.getString("id"))){
                        String type = object.getString("type");
                        if(type.equals("1"))
                            insertNewYKAirCodeData(context,object.getJSONObject("code").getJSONArray("code"),object.getString("modelid"),object.getString("id"),isEdit);
                        else if(type.equals("0")){
                            // isNull is true both for a missing key and for a JSON null, so
                            // entries without learned keys skip the call.
                            if(!object.isNull("learn_key"))
                                insertNewYKIRLearnCodeData(context,object.getJSONObject("learn_key"),"000000",object.getString("id"),isEdit);
                        } else {
                            insertNewYKIRCodeData(context,object.getJSONObject("key"),object.getString("modelid"),object.getString("id"),isEdit);
                            if(!object.isNull("learn_key"))
                                insertNewYKIRLearnCodeData(context,object.getJSONObject("learn_key"),object.getString("modelid"),object.getString("id"),isEdit);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else{
            List<NewIRInfo> ykInfos = new ArrayList<>();
            DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().deleteInTx(queryNewIr(context,yid));
            try {
                JSONArray array = jsonArray;
                for (int j = 0; j < array.length(); j++) {
                    JSONObject object = array.getJSONObject(j);
                    NewIRInfo irInfo = new NewIRInfo();
                    String type = object.getString("type");
                    irInfo.setYid(yid);
                    irInfo.setIid(object.getString("id"));
                    irInfo.setName(object.getString("name"));
                    irInfo.setType(type);
                    irInfo.setVersion(object.getString("version"));
                    // Type "0" entries take the fixed model id "000000" and key sequence "00"
                    // instead of reading modelid and key_squency. Every other type must carry
                    // both, or the import stops at that entry.
                    if(type.equals("0")){
                        irInfo.setMid("000000");
                        irInfo.setKey_squency("00");
                    }else{
                        irInfo.setMid(object.getString("modelid"));
                        irInfo.setKey_squency(object.getString("key_squency"));
                    }

                    ykInfos.add(irInfo);
                }
                DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().insertOrReplaceInTx(ykInfos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**录入新增设备信息*/
    public void insertOneNewYKIRData(Context context, JSONObject object,String yid){
        // Adds one IR entry under remote yid, writing its codes first, and deletes nothing
        // beforehand.
        List<NewIRInfo> irInfos = new ArrayList<>();
        try {
            NewIRInfo irInfo = new NewIRInfo();
            irInfo.setYid(yid);
            irInfo.setIid(object.getString("id"));
            irInfo.setMid(object.getString("modelid"));
            irInfo.setName(object.getString("name"));
            irInfo.setType(object.getString("type"));
            irInfo.setVersion(object.getString("version"));
            irInfo.setKey_squency(object.getString("key_squency"));
            // Here type "1" reads code as an array directly on the entry, a different shape from
            // the edit path's code.code. Every other type, "0" included, must carry a key object.
            // modelid and key_squency are required for all types.
            if(object.getString("type").equals("1"))
                insertNewYKAirCodeData(context,object.getJSONArray("code"),object.getString("modelid"),object.getString("id"),false);
            else {
                insertNewYKIRCodeData(context, object.getJSONObject("key"), object.getString("modelid"),object.getString("id"),false);
                if(!object.isNull("learn_key"))
                    insertNewYKIRLearnCodeData(context,object.getJSONObject("learn_key"),object.getString("modelid"),object.getString("id"),false);
            }
            irInfos.add(irInfo);
            // The entry row is written after its codes. A missing field read in this method throws
            // before this point, so the entry is not stored.
            DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().insertOrReplaceInTx(irInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 录入红外遥控代码数据-空调*/
    public void insertNewYKAirCodeData(Context context, JSONArray jsonArray, String mid, String iid,boolean isEdit) {
        // Stores one row per element of jsonArray with its ir_index and ir_code, tagged with iid
        // and mid. With isEdit the entry's existing air rows are deleted first; without it the
        // rows only go through insertOrReplace.
        List<NewAirDataInfo> ykInfos = new ArrayList<>();
        if(isEdit)
            DbManager.getInstance().getDaoSession(context).getNewAirDataInfoDao().deleteInTx(queryNewYKAir(context,iid));
        try {
            for (int j = 0; j < jsonArray.length(); j++) {
                JSONObject jsonObject = jsonArray.getJSONObject(j);
                NewAirDataInfo irInfo = new NewAirDataInfo();
                irInfo.setIid(iid);
                irInfo.setModeid(mid);
                irInfo.setIndex(jsonObject.getString("ir_index"));
                irInfo.setCode(jsonObject.getString("ir_code"));

                ykInfos.add(irInfo);
            }
            // Rows are written only after the whole array parses. A bad element leaves nothing new
            // stored, though with isEdit the old rows are already gone.
            DbManager.getInstance().getDaoSession(context).getNewAirDataInfoDao().insertOrReplaceInTx(ykInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /** 录入红外遥控代码数据-普通*/
    public void insertNewYKIRCodeData(Context context, JSONObject jsonObject, String mid, String iid,boolean isEdit) {
        // keylist and keyvalue are parallel arrays paired by index; keylist ["power","mode"] with
        // keyvalue ["A","B"] gives rows power→A and mode→B. The loop follows keyvalue's length, so
        // a shorter keylist makes get throw and nothing is inserted.
        List<NewIrDataInfo> ykInfos = new ArrayList<>();
        if(isEdit)
            DbManager.getInstance().getDaoSession(context).getNewIrDataInfoDao().deleteInTx(queryNewYKIR(context,iid));
        try {
            JSONArray keyvalue_array = jsonObject.getJSONArray("keyvalue");
            for (int i = 0;i<keyvalue_array.length();i++){
                NewIrDataInfo irInfo = new NewIrDataInfo();
                irInfo.setIid(iid);
                irInfo.setModeid(mid);
                // keylist is read from the object on every pass. toString stores number and string
                // elements alike as text.
                irInfo.setKey(jsonObject.getJSONArray("keylist").get(i).toString());
                irInfo.setKeyvalue(keyvalue_array.get(i).toString());
                ykInfos.add(irInfo);
            }
            DbManager.getInstance().getDaoSession(context).getNewIrDataInfoDao().insertOrReplaceInTx(ykInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 录入红外遥控学习代码数据*/
    public void insertNewYKIRLearnCodeData(Context context, JSONObject jsonObject, String mid, String iid,boolean isEdit) {
        // Uses the same index pairing as insertNewYKIRCodeData, but the loop follows keylist's
        // length. Here a shorter keyvalue array is what makes get throw and aborts the insert.
        List<NewIRLearnInfo> ykInfos = new ArrayList<>();
        if(isEdit)
            DbManager.getInstance().getDaoSession(context).getNewIRLearnInfoDao().deleteInTx(queryNewYKIRLearn(context,iid));
        try {
            JSONArray keyvalue_array = jsonObject.getJSONArray("keylist");
            for (int i = 0;i<keyvalue_array.length();i++){
                NewIRLearnInfo irInfo = new NewIRLearnInfo();
                irInfo.setIid(iid);
                irInfo.setModeid(mid);
                irInfo.setKey(keyvalue_array.get(i).toString());
                irInfo.setKeyvalue(jsonObject.getJSONArray("keyvalue").get(i).toString());
                ykInfos.add(irInfo);
            }
            DbManager.getInstance().getDaoSession(context).getNewIRLearnInfoDao().insertOrReplaceInTx(ykInfos);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 拷贝红外库数据至data*/
    public void copyDbFile(Context context){
        // The app's database folder (/data/data/<package>/databases/ on a device).
        String path = context.getDatabasePath(DB_NAME).getParent() + "/";
        // dir is the target database file and F is its folder. The folder is created when missing
        // so the output stream can open the file.
        File dir = new File(path + DB_NAME);
        File F = new File(path);
        if(!F.exists()){//判断目录是存在
            F.mkdirs();//创建目录
        }
        // The copy runs only when the file is absent, so once a copy exists it is not rewritten
        // from the bundled resource.
        if (dir.exists()){
            return;
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getResources().openRawResource(R.raw.ir);
            fos = new FileOutputStream(dir);

            // Streams the raw resource in 1024-byte chunks. read returns -1 at the end, and only
            // the length bytes read into each chunk are written.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = is.read(buffer)) != -1) {
                fos.write(buffer, 0, length);
            }
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed here whether the copy finished or threw.
            try {
                if (is != null) {
                    is.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }


    /** 查询用户信息*/
    public UserInfo queryUserInfoForUid(Context context ,int uid){
        // Finds the single user row for uid, or null when there is none.
        return DbManager.getInstance().getDaoSession(context).getUserInfoDao().queryBuilder().where(UserInfoDao.Properties.Uid.eq(uid)).unique();
    }
    /** 查询遥控信息*/
    public NewYKInfo queryNewYKfromUUid(Context context ,String uuid){
        // Finds the remote with this uuid, or null when there is none; save and delete use it to
        // decide whether the remote exists.
        return DbManager.getInstance().getDaoSession(context).getNewYKInfoDao().queryBuilder().where(NewYKInfoDao.Properties.Uuid.eq(uuid)).unique();
    }

    /**
     * Finds one IR entry by its id, used by save and delete for NEW_IR_VERSION.
     */
    public NewIRInfo queryNewIrinfofromIid(Context context ,String iid){
        return DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().queryBuilder().where(NewIRInfoDao.Properties.Iid.eq(iid)).unique();
    }

    /**
     * Looks up one air code by entry id, model id and index, the triple that save and delete use
     * to find an existing row. The parameter named uuid is compared with the Iid column.
     */
    public NewAirDataInfo queryNewAir(Context context , String uuid , String mid , String index){
        return DbManager.getInstance().getDaoSession(context).getNewAirDataInfoDao().queryBuilder().where(NewAirDataInfoDao.Properties.Iid.eq(uuid), NewAirDataInfoDao.Properties.Modeid.eq(mid), NewAirDataInfoDao.Properties.Index.eq(index)).unique();
    }

    /**
     * This is the same triple lookup for regular codes, with the key in place of the index.
     */
    public NewIrDataInfo queryNewIr(Context context , String uuid , String mid , String key){
        return DbManager.getInstance().getDaoSession(context).getNewIrDataInfoDao().queryBuilder().where(NewIrDataInfoDao.Properties.Iid.eq(uuid), NewIrDataInfoDao.Properties.Modeid.eq(mid), NewIrDataInfoDao.Properties.Key.eq(key)).unique();
    }

    /**
     * This is the same triple lookup for learned codes.
     */
    public NewIRLearnInfo queryNewIrLearn(Context context , String uuid , String mid , String key){
        return DbManager.getInstance().getDaoSession(context).getNewIRLearnInfoDao().queryBuilder().where(NewIRLearnInfoDao.Properties.Iid.eq(uuid), NewIRLearnInfoDao.Properties.Modeid.eq(mid), NewIRLearnInfoDao.Properties.Key.eq(key)).unique();
    }

    /** 查询设备列表*/
    public List<NewYKInfo> queryNewYK(Context context , String fid){
        // Lists all remotes of family fid; insertNewYKData uses it both to delete them and to
        // collect the known uuids.
        return DbManager.getInstance().getDaoSession(context).getNewYKInfoDao().queryBuilder().where(NewYKInfoDao.Properties.Family_id.eq(fid)).list();
    }
    /** 查询wifi设备列表*/
    public List<WifiEquipmentInfo> queryWifiEquipment(Context context, String mac){
        // Matches by mac, so the ADD_EQUIPMENT case in save treats any stored device with the same
        // mac as already present.
        return DbManager.getInstance().getDaoSession(context).getWifiEquipmentInfoDao().queryBuilder().where(WifiEquipmentInfoDao.Properties.Mac.eq(mac)).list();
    }
    /**
     * This two-argument overload lists the IR entries of a remote by the uuid stored in Yid. The
     * four-argument form returns a single code row.
     */
    public List<NewIRInfo> queryNewIr(Context context , String uuid){
        return DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().queryBuilder().where(NewIRInfoDao.Properties.Yid.eq(uuid)).list();
    }
    /**
     * Lists the air code rows of one IR entry, which the edit path deletes before rewriting them.
     */
    public List<NewAirDataInfo> queryNewYKAir(Context context , String uuid){
        return DbManager.getInstance().getDaoSession(context).getNewAirDataInfoDao().queryBuilder().where(NewAirDataInfoDao.Properties.Iid.eq(uuid)).list();
    }

    /**
     * Lists the regular code rows of one IR entry.
     */
    public List<NewIrDataInfo> queryNewYKIR(Context context , String uuid){
        return DbManager.getInstance().getDaoSession(context).getNewIrDataInfoDao().queryBuilder().where(NewIrDataInfoDao.Properties.Iid.eq(uuid)).list();
    }

    /**
     * Lists the learned code rows of one IR entry.
     */
    public List<NewIRLearnInfo> queryNewYKIRLearn(Context context , String uuid){
        return DbManager.getInstance().getDaoSession(context).getNewIRLearnInfoDao().queryBuilder().where(NewIRLearnInfoDao.Properties.Iid.eq(uuid)).list();
    }

    public List<FormatsInfo> queryFormats(Context context, int device_id){
        // Reads from the separate library database named DB_NAME and then closes it. list() has
        // already loaded the rows into memory, so they stay usable after closeDB.
        List<FormatsInfo> list = DbManager.getInstance().getDaoSessionWithDB(context,DB_NAME).getFormatsInfoDao().queryBuilder().where(FormatsInfoDao.Properties.Device_id.eq(device_id)).list();
        DbManager.getInstance().closeDB();
        return  list;
    }


    public List<ModelInfo> queryModel(Context context, int device_id){
        // Lists the library models for one device type, closing the library session afterwards as
        // queryFormats does.
        List<ModelInfo> list = DbManager.getInstance().getDaoSessionWithDB(context,DB_NAME).getModelInfoDao().queryBuilder().where(ModelInfoDao.Properties.Device_id.eq(device_id)).list();
        DbManager.getInstance().closeDB();
        return  list;
    }

    /**
     * The overload is chosen by argument type: an int device_id lists models, while a Long id
     * returns the single model with that id, or null.
     */
    public ModelInfo queryModel(Context context, Long id){
        ModelInfo info= DbManager.getInstance().getDaoSessionWithDB(context,DB_NAME).getModelInfoDao().queryBuilder().where(ModelInfoDao.Properties.Id.eq(id)).unique();
        DbManager.getInstance().closeDB();
        return  info;
    }

    /**
     * 查询空调指令
     * @param context
     * @param device_id
     * @return
     */
    public List<InfraredModel> getAllAcModel(Context context, int device_id){
        // Converts the library models for a device into InfraredModel objects. m_rank is stored as
        // text and parsed here, so a non-numeric rank throws NumberFormatException to the caller.
        List<InfraredModel> result = new ArrayList<>();
        List<ModelInfo> list = queryModel(context,device_id);
        for (ModelInfo info:list){
            InfraredModel model = new InfraredModel();
            model.setId((int) info.getId());
            model.setmFormatId(info.getM_format_id());
            model.setmRank(Integer.parseInt(info.getM_rank()));
            result.add(model);
        }
        return result;
    }

    /**
     * 查询空调指令说明
     * @param context
     * @param device_id
     * @return
     */
    public List<InfraredFormats> getAllAcMormat(Context context, int device_id){
        // Copies the fid and matchs values of each library format row for the device into
        // InfraredFormats objects.
        List<InfraredFormats> result = new ArrayList<>();
        List<FormatsInfo> list = queryFormats(context,device_id);
        for (FormatsInfo info:list){
            InfraredFormats formats = new InfraredFormats();
            formats.setFid(info.getFid());
            formats.setMatchs(info.getMatchs());
            result.add(formats);
        }
        return result;
    }

    /** 查询房间列表*/
    public List<RoomInfo> queryRoom(Context context , String fid){
        // Lists the rooms of family fid; insertRoomData deletes exactly this set.
        return DbManager.getInstance().getDaoSession(context).getRoomInfoDao().queryBuilder().where(RoomInfoDao.Properties.Family_id.eq(fid)).list();
    }
    /** 查询房间信息*/
    public RoomInfo queryRoomfromRid(Context context , String rid){
       // Finds a room by room id across all families, not only the current one.
       return DbManager.getInstance().getDaoSession(context).getRoomInfoDao().queryBuilder().where(RoomInfoDao.Properties.Room_id.eq(rid)).unique();
    }

    /** 查询网关信息*/
    public GatewayInfo queryGatewayfromUuid(Context context , String uuid){
        // Finds a gateway by uuid across all families.
        return DbManager.getInstance().getDaoSession(context).getGatewayInfoDao().queryBuilder().where(GatewayInfoDao.Properties.Uuid.eq(uuid)).unique();
    }

    /** 查询网关列表*/
    public List<GatewayInfo> queryGateway(Context context , String fid){
        // Lists the gateways of family fid; insertGatewayData deletes exactly this set.
        return DbManager.getInstance().getDaoSession(context).getGatewayInfoDao().queryBuilder().where(GatewayInfoDao.Properties.Family_id.eq(fid)).list();
    }

    /** 查询摄像头信息*/
    public CameraInfo queryCamerafromCid(Context context , String cid){
        // Finds a camera by its camera id across all families.
        return DbManager.getInstance().getDaoSession(context).getCameraInfoDao().queryBuilder().where(CameraInfoDao.Properties.Cid.eq(cid)).unique();
    }

    /** 查询摄像头列表*/
    public List<CameraInfo> queryCamera(Context context , String fid){
        // Lists the cameras of family fid; insertCameraData deletes exactly this set.
        return DbManager.getInstance().getDaoSession(context).getCameraInfoDao().queryBuilder().where(CameraInfoDao.Properties.Family_id.eq(fid)).list();
    }


    /** 存储一条Info*/
    public void save(Context context, Object info,int type){
        // Inserts the entity when its lookup finds no row, and otherwise updates it. The Object
        // must be the class that matches type, or the cast throws ClassCastException.
        switch (type){
            case ROOM_VERSION:
                RoomInfo roominfo = (RoomInfo) info;
                // New rooms get default values. The empty device strings matter because
                // queryRoomForFid calls split on them, and a null would throw there.
                if(queryRoomfromRid(context,roominfo.getRoom_id()) == null){
                    // The family id comes from the current family and is stored as a string.
                    roominfo.setFamily_id(""+FamilyManager.getFamilyManager().getCurrentFamily().getId());
                    roominfo.setRoom_img("0.jpg");
                    roominfo.setIs_main("0");
                    roominfo.setMac("");
                    roominfo.setIr_id("");
                    roominfo.setCamera_id("");
                    roominfo.setWifi_id("");
                    DbManager.getInstance().getDaoSession(context).getRoomInfoDao().insert(roominfo);
                }
                else
                    DbManager.getInstance().getDaoSession(context).getRoomInfoDao().update(roominfo);
                break;
            case GATEWAY_VERSION:
                GatewayInfo gatewayInfo = (GatewayInfo) info;
                // New gateways get an empty equipment string so that queryGatewayForFid can split
                // it.
                if(queryGatewayfromUuid(context,gatewayInfo.getUuid()) == null){
                    gatewayInfo.setEquipment("");
                    DbManager.getInstance().getDaoSession(context).getGatewayInfoDao().insert(gatewayInfo);
                }
                else
                    DbManager.getInstance().getDaoSession(context).getGatewayInfoDao().update(gatewayInfo);
                break;
            case CAMERAY_VERSION:
                CameraInfo cameraInfo = (CameraInfo) info;
                if(queryCamerafromCid(context,cameraInfo.getCid()) == null){
                    cameraInfo.setFamily_id(""+FamilyManager.getFamilyManager().getCurrentFamily().getId());
                    DbManager.getInstance().getDaoSession(context).getCameraInfoDao().insert(cameraInfo);
                }else
                    DbManager.getInstance().getDaoSession(context).getCameraInfoDao().update(cameraInfo);
                break;
            case NEW_YK_VERSION:
                NewYKInfo ykInfo = (NewYKInfo) info;
                if(queryNewYKfromUUid(context,ykInfo.getUuid()) == null) {
                    ykInfo.setFamily_id(""+FamilyManager.getFamilyManager().getCurrentFamily().getId());
                    DbManager.getInstance().getDaoSession(context).getNewYKInfoDao().insert(ykInfo);
                }else
                    DbManager.getInstance().getDaoSession(context).getNewYKInfoDao().update(ykInfo);
                break;
            case NEW_IR_VERSION:
                NewIRInfo irInfo = (NewIRInfo) info;
                // IR entries, air codes and regular codes are saved as given, with no defaults
                // filled in.
                if(queryNewIrinfofromIid(context,irInfo.getIid()) == null)
                    DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().insert(irInfo);
                else
                    DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().update(irInfo);
                break;
            case NEW_AIR_CODE_VERSION:
                NewAirDataInfo airCodeInfo = (NewAirDataInfo) info;
                if(queryNewAir(context,airCodeInfo.getIid(),airCodeInfo.getModeid(),airCodeInfo.getIndex()) == null)
                    DbManager.getInstance().getDaoSession(context).getNewAirDataInfoDao().insert(airCodeInfo);
                else
                    DbManager.getInstance().getDaoSession(context).getNewAirDataInfoDao().update(airCodeInfo);
                break;
            case NEW_IR_CODE_VERSION:
                NewIrDataInfo irCodeInfo = (NewIrDataInfo) info;
                if(queryNewIr(context,irCodeInfo.getIid(),irCodeInfo.getModeid(),irCodeInfo.getKey()) == null)
                    DbManager.getInstance().getDaoSession(context).getNewIrDataInfoDao().insert(irCodeInfo);
                else
                    DbManager.getInstance().getDaoSession(context).getNewIrDataInfoDao().update(irCodeInfo);
                break;
            case ADD_EQUIPMENT:
                WifiEquipmentInfo equipmentInfo = (WifiEquipmentInfo) info;
                // Any stored device with the same mac counts as existing, and the passed object is
                // then updated.
                if(queryWifiEquipment(context,equipmentInfo.getMac()).isEmpty())
                    DbManager.getInstance().getDaoSession(context).getWifiEquipmentInfoDao().insert(equipmentInfo);
                else
                    DbManager.getInstance().getDaoSession(context).getWifiEquipmentInfoDao().update(equipmentInfo);
                break;
            default:break;
        }
    }

    /** 删除一条Info*/
    public void delete(Context context, Object info, int type) {
        // Each case looks the row up by its natural id and deletes the stored row, so the passed
        // object only needs those lookup fields set. A row that is not found is ignored.
        // ADD_EQUIPMENT, YK_VERSION and IR_VERSION do nothing here.
        switch (type) {
            case ROOM_VERSION:
                RoomInfo roominfo = (RoomInfo) info;
                RoomInfo roominfo2 = queryRoomfromRid(context, roominfo.getRoom_id());
                if (roominfo2 != null) {
                    DbManager.getInstance().getDaoSession(context).getRoomInfoDao().delete(roominfo2);
                }
                break;
            case GATEWAY_VERSION:
                GatewayInfo gatewayInfo = (GatewayInfo) info;
                GatewayInfo gatewayInfo2 = queryGatewayfromUuid(context, gatewayInfo.getUuid());
                if (gatewayInfo2 != null)
                    DbManager.getInstance().getDaoSession(context).getGatewayInfoDao().delete(gatewayInfo2);
                break;
            case CAMERAY_VERSION:
                CameraInfo cameraInfo = (CameraInfo) info;
                CameraInfo cameraInfo2 = queryCamerafromCid(context, cameraInfo.getCid());
                if (cameraInfo2 != null)
                    DbManager.getInstance().getDaoSession(context).getCameraInfoDao().delete(cameraInfo2);
                break;
            case NEW_YK_VERSION:
                NewYKInfo ykInfo = (NewYKInfo) info;
                NewYKInfo ykInfo2 = queryNewYKfromUUid(context, ykInfo.getUuid());
                if (ykInfo2 != null)
                    DbManager.getInstance().getDaoSession(context).getNewYKInfoDao().delete(ykInfo2);
                break;
            case NEW_IR_VERSION:
                NewIRInfo irInfo = (NewIRInfo) info;
                NewIRInfo irInfo2 = queryNewIrinfofromIid(context, irInfo.getIid());
                if (irInfo2 != null)
                    DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().delete(irInfo2);
                break;
            case NEW_AIR_CODE_VERSION:
                NewAirDataInfo airCodeInfo = (NewAirDataInfo) info;
                NewAirDataInfo airCodeInfo2 = queryNewAir(context,airCodeInfo.getIid(),airCodeInfo.getModeid(),airCodeInfo.getIndex());
                if (airCodeInfo2 != null)
                    DbManager.getInstance().getDaoSession(context).getNewAirDataInfoDao().delete(airCodeInfo2);
                break;
            case NEW_IR_CODE_VERSION:
                NewIrDataInfo irCodeInfo = (NewIrDataInfo) info;
                NewIrDataInfo irCodeInfo2 = queryNewIr(context,irCodeInfo.getIid(),irCodeInfo.getModeid(),irCodeInfo.getKey());
                if (irCodeInfo2 != null)
                    DbManager.getInstance().getDaoSession(context).getNewIrDataInfoDao().delete(irCodeInfo2);
                break;
            default:
                break;
        }

    }

    /** 清除所有表*/
    public void clearSqlite(Context context){
        // Empties all nine local tables, leaving UserInfo and the library database untouched. It
        // then sets four clear flags through SPManager.
        DbManager.getInstance().getDaoSession(context).getGatewayInfoDao().deleteAll();
        DbManager.getInstance().getDaoSession(context).getRoomInfoDao().deleteAll();
        DbManager.getInstance().getDaoSession(context).getCameraInfoDao().deleteAll();
        DbManager.getInstance().getDaoSession(context).getNewYKInfoDao().deleteAll();
        DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().deleteAll();
        DbManager.getInstance().getDaoSession(context).getNewAirDataInfoDao().deleteAll();
        DbManager.getInstance().getDaoSession(context).getNewIrDataInfoDao().deleteAll();
        DbManager.getInstance().getDaoSession(context).getNewIRLearnInfoDao().deleteAll();
        DbManager.getInstance().getDaoSession(context).getWifiEquipmentInfoDao().deleteAll();
        SPManager.getSPManager().setYKIRIsClearSqlite(context,true);
        SPManager.getSPManager().setRoomIsClearSqlite(context,true);
        SPManager.getSPManager().setGWIsClearSqlite(context,true);
        SPManager.getSPManager().setCameraIsClearSqlite(context,true);
    }
    /**
     * Empties only the room table and sets the room clear flag.
     */
    public void clearRoom(Context context){
        DbManager.getInstance().getDaoSession(context).getRoomInfoDao().deleteAll();
        SPManager.getSPManager().setRoomIsClearSqlite(context,true);
    }

    /** 根据fid返回房间列表*/
    public void queryRoomForFid(Context context,String fid){
        // Rebuilds, from the stored rows of family fid, room_list in the same shape insertRoomData
        // reads.
        List<RoomInfo> list = DbManager.getInstance().getDaoSession(context).getRoomInfoDao().queryBuilder().where(RoomInfoDao.Properties.Family_id.eq(fid)).list();
        final JSONObject jsonObj = new JSONObject();
        JSONArray arry =new JSONArray();
        for (RoomInfo rs : list){
            JSONObject obj = new JSONObject();
            JSONArray equipmentarry =new JSONArray();
            JSONArray cameraarry =new JSONArray();
            JSONArray iravry =new JSONArray();
            JSONArray wifiarry =new JSONArray();
            try {
                obj.put("room_name",rs.getRoom_name());
                obj.put("id",rs.getRoom_id());
                obj.put("is_main",rs.getIs_main());
                obj.put("room_img",rs.getRoom_img());

                // "AB_2-3,AB_5," splits into "AB_2-3" and "AB_5". The first gives mac AB, index 2
                // and position 3; the second gives mac AB, index 5 and position -1. An empty
                // string yields one empty element, which the check on element 0 skips.
                String[] macs = rs.getMac().split(",");
                for (int i=0;i<macs.length;i++){
                    if(!"".equals(macs[0])){
                        JSONObject equipment = new JSONObject();
                        equipment.put("mac",macs[i].split("_")[0]);
                        if(macs[i].contains("-")){
                            equipment.put("index",macs[i].split("_")[1].split("-")[0]);
                            equipment.put("position",macs[i].split("_")[1].split("-")[1]);
                        }else {
                            equipment.put("index",macs[i].split("_")[1]);
                            // A stored position comes back as a string, but a missing one becomes
                            // the int -1.
                            equipment.put("position",-1);
                        }
                        equipmentarry.put(equipment);
                    }
                }

                // Each comma-separated piece becomes one camera object holding only its id.
                String[] cameras = rs.getCamera_id().split(",");
                for (int i=0;i<cameras.length;i++){
                    if(!"".equals(cameras[0])){
                        JSONObject equipment = new JSONObject();
                        equipment.put("id",cameras[i]);
                        cameraarry.put(equipment);
                    }
                }

                // "4-1" gives id 4 and position 1, while a bare "4" gives id 4 and position -1.
                String[] irs = rs.getIr_id().split(",");
                for (int i=0;i<irs.length;i++){
                    if(!"".equals(irs[0])){
                        JSONObject equipment = new JSONObject();
                        if(irs[i].contains("-")){
                            equipment.put("id",irs[i].split("-")[0]);
                            equipment.put("position",irs[i].split("-")[1]);
                        }else {
                            equipment.put("id",irs[i]);
                            equipment.put("position",-1);
                        }
                        iravry.put(equipment);
                    }
                }

                // Wi-Fi entries are parsed exactly like the IR entries above.
                String[] wifis = rs.getWifi_id().split(",");
                for (int i=0;i<wifis.length;i++){
                    if(!"".equals(wifis[0])){
                        JSONObject equipment = new JSONObject();
                        if(wifis[i].contains("-")){
                            equipment.put("id",wifis[i].split("-")[0]);
                            equipment.put("position",wifis[i].split("-")[1]);
                        }else {
                            equipment.put("id",wifis[i]);
                            equipment.put("position",-1);
                        }
                        wifiarry.put(equipment);
                    }
                }

                obj.put("equipment",equipmentarry);
                obj.put("camera",cameraarry);
                obj.put("ir",iravry);
                obj.put("wifi_dev",wifiarry);

                arry.put(obj);
                jsonObj.put("room_list",arry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Without this, an empty family would report no room_list key at all.
        if(list.size() == 0)
            try {
                jsonObj.put("room_list",new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        ((MainActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myqueryRoomComplete.onQueryComplete(jsonObj);
            }
        });
    }

    /** 根据fid返回新的遥控设备列表*/
    public void queryNewYKIRForFid(Context context,String fid){
        // Builds remote_list for fid from each remote's id, uuid, name and mac, plus ir_list from
        // queryNewIRForUUid. Stored code rows are not included.
        List<NewYKInfo> list = DbManager.getInstance().getDaoSession(context).getNewYKInfoDao().queryBuilder().where(NewYKInfoDao.Properties.Family_id.eq(fid)).list();
        final JSONObject jsonObj = new JSONObject();
        JSONArray arry =new JSONArray();
        for (NewYKInfo gw : list){
            JSONObject obj = new JSONObject();
            try {
                obj.put("id",gw.getYid());
                obj.put("uuid",gw.getUuid());
                obj.put("name",gw.getName());
                obj.put("mac",gw.getMac());

                // IR entries are linked by the remote's uuid, matching how insertNewYKData stored
                // them.
                JSONArray array = queryNewIRForUUid(context,gw.getUuid());
                obj.put("ir_list",array);

                arry.put(obj);
                jsonObj.put("remote_list",arry);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(list.size() == 0)
            try {
                jsonObj.put("remote_list",new JSONArray());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        ((MainActivity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myqueryNewYKIRComplete.onQueryComplete(jsonObj);
            }
        });
    }

    /**
     * Returns the IR entries whose Yid equals uuid, with the fields that insertNewYKIRData's
     * non-edit branch writes. An entry that fails to serialize is left out.
     */
    public JSONArray queryNewIRForUUid(Context context,String uuid){
        List<NewIRInfo> list = DbManager.getInstance().getDaoSession(context).getNewIRInfoDao().queryBuilder().where(NewIRInfoDao.Properties.Yid.eq(uuid)).list();
        JSONArray arry =new JSONArray();
        for (NewIRInfo yk : list){
            JSONObject obj = new JSONObject();
            try {
                obj.put("name",yk.getName());
                obj.put("id",yk.getIid());
                obj.put("modelid",yk.getMid());
                obj.put("type",yk.getType());
                obj.put("version",yk.getVersion());
                obj.put("key_squency",yk.getKey_squency());
                arry.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return arry;
    }

    /**
     * Callback through which the list queries deliver their JSON. It runs on the MainActivity UI
     * thread, except when queryGatewayForFid is called at startup.
     */
    public interface QueryComplete {
        void onQueryComplete(JSONObject jsonObject);
    }
}
