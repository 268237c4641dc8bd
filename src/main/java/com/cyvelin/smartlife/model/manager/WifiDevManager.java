/*
 * Rebuilds the Wi-Fi devices of each room in the current family from a dev_list reply.
 * resolveWifiDevResult empties every room's Wi-Fi list, builds a WifiEquipmentModel per entry with
 * value and online reset to 0, and hands each to putWifiDevInRoom. That method places the device
 * in the room cached for its id through SPManager or, failing that, in the family's first room. A
 * bad entry is logged and skipped without stopping the rest.
 */
package com.cyvelin.smartlife.model.manager;

import android.content.Context;
import android.util.Log;

import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.WifiEquipmentModel;
import com.cyvelin.smartlife.util.manager.SPManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class WifiDevManager {
    private volatile static WifiDevManager manager = null;
    public static WifiDevManager getWifiDevManager(){
        if (manager==null){
            synchronized (WifiDevManager.class) {
                if (manager == null) {
                    manager = new WifiDevManager();
                }
            }
        }
        return manager;
    }

    private WifiEquipmentModel model;
    public void resolveWifiDevResult(Context context, JSONObject object) {
        try {
            // A reply without dev_list leaves every room's current devices untouched.
            if (object.has("dev_list")){//获取成功
                JSONArray array = object.getJSONArray("dev_list");
                //清空所有房间下的wifi设备
                for (RoomModel room:FamilyManager.getFamilyManager().getCurrentFamily().getRooms()){
                    room.getWifiEquipments().clear();
                }

                String[] deviceInfos = new String[array.length()];
                for (int i=0;i<array.length();i++){
                    try {
                        JSONObject object1 = array.getJSONObject(i);
                        WifiEquipmentModel wifiDevModel = new WifiEquipmentModel();
                        // optInt gives 0 for a missing or non-numeric id, while the string fields
                        // use getString, so a missing name, mac, uuid or type skips that entry.
                        wifiDevModel.setId(object1.optInt("id"));
                        wifiDevModel.setName(object1.getString("name"));
                        wifiDevModel.setMac(object1.getString("mac"));
                        wifiDevModel.setUuid(object1.getString("uuid"));
                        wifiDevModel.setType(object1.getString("type"));
                        //设置默认值
                        wifiDevModel.setValue(0);
                        wifiDevModel.setOnline(0);
                        putWifiDevInRoom(context,wifiDevModel);
                    } catch (Exception e1) {
                        Log.w("WifiDevManager", "Skipping wifi device entry " + i, e1);
                    }
                }
            }
        } catch (Exception e) {
            String s = e.toString();
            Log.e("WifiDevManager", "Failed to resolve wifi device list", e);
        }
    }

    public void putWifiDevInRoom(Context context,WifiEquipmentModel wifiDevModel){
        ArrayList<WifiEquipmentModel> wifiDevsInMainSensorRoom = new ArrayList<>();

        //查找设备对应缓存房间位置
        int roomId = SPManager.getSPManager().getWifiEquipmentRoomId(context,wifiDevModel.getId());
        // The position is looked up by the id as text together with the cached room id, so the
        // same device can hold a different position in each room.
        int positon = SPManager.getSPManager().getWifiDevRoomPosition(context,String.valueOf(wifiDevModel.getId()),roomId);
        wifiDevModel.setDevPosition(positon);

        // -1 and -2 are both treated as no cached room, and the device goes straight to the first
        // room without its room id being saved.
        if (roomId!=-1&&roomId!=-2){//缓存了上次的位置
            RoomModel oldRoom = FamilyManager.getFamilyManager().getCurrentFamily().getRoom(roomId);
            if (oldRoom!=null){//若对应的房间存在
                // addWifiDev's return value decides the next step; the device's room reference and
                // cached room id are set here only when it returns false.
                boolean isNewDev = oldRoom.addWifiDev(wifiDevModel);
                if (!isNewDev){//若设备已存在
                    oldRoom.addWifiDev(wifiDevModel);
                    wifiDevModel.setRoom(oldRoom);
                    SPManager.getSPManager().setWifiEquipmentRoomId(context,wifiDevModel.getId(),oldRoom.getId());
                }
            }else {//若原本对应的房间不存在
                // The cached room no longer exists, so the device moves to the first room and that
                // room's id is saved as its new cache; with no rooms the device is placed in none.
                if (FamilyManager.getFamilyManager().getCurrentFamily().getRooms().size()>0) {
                    RoomModel mainRoomInFamily = FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(0);
                    mainRoomInFamily.getWifiEquipments().add(wifiDevModel);
                    wifiDevModel.setRoom(mainRoomInFamily);
                    SPManager.getSPManager().setWifiEquipmentRoomId(context,wifiDevModel.getId(),mainRoomInFamily.getId());
                    wifiDevsInMainSensorRoom.add(wifiDevModel);
                }
            }
        }else {
            if (FamilyManager.getFamilyManager().getCurrentFamily().getRooms().size()>0) {
                RoomModel mainRoomInFamily = FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(0);
                mainRoomInFamily.getWifiEquipments().add(wifiDevModel);
                wifiDevModel.setRoom(mainRoomInFamily);
                wifiDevsInMainSensorRoom.add(wifiDevModel);
            }
        }
    }

}
