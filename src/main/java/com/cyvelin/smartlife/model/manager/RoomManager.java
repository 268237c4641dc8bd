/*
 * Tracks which room of the current family is selected and rebuilds that family's room list from a
 * server room_list reply. FamilyManager's current family owns the rooms, and this singleton only
 * holds a reference to the selected one. resolveGetRoomResult clears and repopulates the rooms and
 * stores the room id and position of each device, camera, remote and Wi-Fi device through
 * SPManager. It then selects the first room, so a current family must be set before it is called.
 */
package com.cyvelin.smartlife.model.manager;

import android.content.Context;

import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.util.manager.SPManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomManager {
    private volatile static RoomManager roomManager;
    /**
     * Room type names indexed by the values passed to getRoomType, from 0 to 4.
     */
    private final String[] roomTypes = {"客厅","主卧","次卧","洗手间","厨房"};
    public static RoomManager getRoomManager(){
        if (roomManager==null){
            synchronized (RoomManager.class) {
                if (roomManager == null) {
                    roomManager = new RoomManager();
                }
            }
        }
        return roomManager;
    }
    private RoomModel currentRoom;
    /**
     * position must be a valid index into the current family's rooms, otherwise get throws; with
     * no family or no rooms the selection is cleared instead.
     */
    public void setCurrentRoom(int position) {
        if (FamilyManager.getFamilyManager().getCurrentFamily()!=null
                &&!FamilyManager.getFamilyManager().getCurrentFamily().getRooms().isEmpty()) {
            currentRoom = FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(position);
        }else {
            currentRoom = null;
        }
    }

    public RoomModel getCurrentRoom() {
        // With nothing selected, the first room of the current family is returned without being
        // stored, so the answer follows the current room order; null comes back when there is no
        // family or it has no rooms.
        if (currentRoom==null){
            FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
            if (familyModel==null){
                return null;
            }
            if (!familyModel.getRooms().isEmpty()){
                return FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(0);
            }
        }
        return currentRoom;
    }
    public void clearCurrentRoom(){
        currentRoom = null;
    }
    private final int LIVINGROOM = 0;
    private final int MAIN_BEDROOM = 1;
    private final int SUB_BEDROOM = 2;
    private final int WASHROOM = 3;
    private final int KITCHEN = 4;

    /**
     * Any value outside 0 to 4 throws ArrayIndexOutOfBoundsException.
     */
    public String getRoomType(int roomType) {
        return roomTypes[roomType];
    }

    public void resolveGetRoomResult(Context context, JSONObject object) throws JSONException {
        // Old rooms are cleared and removed first, so the rebuilt list holds only rooms from this
        // reply, in server order, and index 0 is the first entry of room_list.
        for (RoomModel roomModel : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {
            roomModel.clear(context,false);
        }
        FamilyManager.getFamilyManager().getCurrentFamily().getRooms().clear();

        JSONArray roomArray = object.getJSONArray("room_list");
        for (int i = 0; i < roomArray.length(); i++) {
            JSONObject roomItem = roomArray.getJSONObject(i);
            int room_id = roomItem.getInt("id");
            RoomModel room = new RoomModel(room_id, roomItem.getString("room_name"), roomItem.getInt("is_main"),roomItem.getString("room_img"));
            FamilyManager.getFamilyManager().getCurrentFamily().getRooms().add(room);

            JSONArray equArray = roomItem.getJSONArray("equipment");
            for (int j = 0; j < equArray.length(); j++) {
                JSONObject equ = equArray.getJSONObject(j);
                SPManager.getSPManager().setDeviceRoomId(context,equ.getString("mac"),equ.getInt("index"),room_id);
                // A null position is stored as -1; otherwise position arrives as a string and is
                // parsed, so a non-numeric value throws NumberFormatException out of this method.
                SPManager.getSPManager().setDeviceRoomPosition(context,equ.getString("mac"),equ.getInt("index"),room_id,equ.isNull("position")?-1:Integer.parseInt(equ.getString("position")));
            }

            JSONArray cameraArray = roomItem.getJSONArray("camera");
            for (int j = 0; j < cameraArray.length(); j++) {
                JSONObject cameraObj = cameraArray.getJSONObject(j);
                SPManager.getSPManager().setCameraRoomId(context,cameraObj.getInt("id"),room_id);
            }

            JSONArray ykArray = roomItem.getJSONArray("ir");
            for (int j = 0; j < ykArray.length(); j++) {
                JSONObject ykObj = ykArray.getJSONObject(j);
                SPManager.getSPManager().setYKRoomId(context,ykObj.getInt("id"),room_id);
                SPManager.getSPManager().setYKRoomPosition(context,ykObj.getInt("id"),room_id,ykObj.isNull("position")?-1:Integer.parseInt(ykObj.getString("position")));
            }

            JSONArray wifiDevArray = roomItem.getJSONArray("wifi_dev");
            for (int j = 0; j < wifiDevArray.length(); j++) {
                JSONObject wifiDevObj = wifiDevArray.getJSONObject(j);
                SPManager.getSPManager().setWifiEquipmentRoomId(context,wifiDevObj.getInt("id"),room_id);
                SPManager.getSPManager().setWifiDevRoomPosition(context,wifiDevObj.getInt("id"),room_id,wifiDevObj.isNull("position")?-1:Integer.parseInt(wifiDevObj.getString("position")));
            }
        }
        // Selects the first rebuilt room; with an empty room_list the selection becomes null.
        setCurrentRoom(0);
    }
}
