/*
 * Holds the app-wide list of families and which one is current, and answers lookups about that
 * family's rooms, gateways, scenes and devices. resolveGetFamilyResult fills familyList and
 * myFamilyList from a server JSON reply, then picks the current family from the id kept by
 * SPManager through setCurrentFamily and saves the result back. Most lookups read the
 * currentFamily field directly and return null, 0 or an empty result while it is unset, whereas
 * getCurrentFamily falls back to the stored id. operateSecurity walks the current family to switch
 * alarm sensors over MQTT and cameras through P2PHandler.
 */
package com.cyvelin.smartlife.model.manager;

import android.content.Context;
import android.widget.EditText;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.CameraModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.p2p.core.P2PHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyManager {
    /**
     * Index of the selected family in familyList; written by setFamilySelectPos and by the
     * stored-id fallback in getCurrentFamily.
     */
    public int family_select_pos = 0;

    public void setFamilySelectPos(int pisotion) {
        family_select_pos = pisotion;
    }

    public ArrayList<FamilyModel> familyList = new ArrayList<>(); //所有家庭列表
    /**
     * Each entry here is also in familyList as the same object, so a change made through one list
     * shows in the other.
     */
    public ArrayList<FamilyModel> myFamilyList = new ArrayList<>(); //个人的家庭列表（有管理员权限）

    /**
     * Single shared instance, created lazily by getFamilyManager; volatile so the double-checked
     * lock hands other threads a fully built object.
     */
    private static volatile FamilyManager familyManager = null;
    /**
     * Selected family; null until setCurrentFamily finds one, or after clearCurrentFamily. Its
     * check flag is kept true while it is current.
     */
    private FamilyModel currentFamily = null;

    public static FamilyManager getFamilyManager() {
        if (familyManager == null) {
            synchronized (FamilyManager.class) {
                if (familyManager == null) {
                    familyManager = new FamilyManager();
                }
            }
        }
        return familyManager;
    }

    /**
     * Marks the family with home_id as current and checked and unchecks every other one, falling
     * back to the first family when no id matches. Returns the chosen id, or -1 when familyList is
     * empty. Example: home_id 7 with families [3, 5] selects 3 and returns 3. If several entries
     * share the id, all are checked and the last one becomes current.
     */
    public int setCurrentFamily(int home_id) {
        // Unchecks the old selection first so its flag is cleared even when it is no longer in
        // familyList.
        if (this.currentFamily != null) {
            currentFamily.setCheck(false);
        }

        boolean find = false;
        for (FamilyModel family : familyList) {
            if (family.getId() == home_id) {
                find = true;
                family.setCheck(true);
                currentFamily = family;
            } else {
                family.setCheck(false);
            }
        }

        if (!find) {
            if (familyList.size() > 0) {
                currentFamily = familyList.get(0);
                currentFamily.setCheck(true);
            } else {
                currentFamily = null;
            }
        }

        return currentFamily == null ? -1 : currentFamily.getId();
    }

    /**
     * When no family is current, finds the one whose id SPManager holds, records its index in
     * family_select_pos and returns it without storing it in currentFamily, so later calls repeat
     * the search. Returns null when that id is not in the list.
     */
    public FamilyModel getCurrentFamily() {
        if (currentFamily == null) {
            int family_id = SPManager.getSPManager().getFamilyId();
            for (int i = 0; i < familyList.size(); i++) {
                FamilyModel family_temp = familyList.get(i);
                if (family_temp.getId() == family_id) {
                    family_select_pos = i;
                    return family_temp;
                }
            }
        } else {
            return currentFamily;
        }
        return currentFamily;
    }

    public void clearCurrentFamily() {
        currentFamily = null;
    }

    /**
     * Names, in list order, of families whose isMyFamily flag is set; an empty array when there
     * are none.
     */
    public String[] getMyFamilyNames() {
        List<String> names = new ArrayList<String>();
        for (FamilyModel family : familyList) {
            if (family.isMyFamily()) {
                names.add(family.getName());
            }
        }
        return names.toArray(new String[names.size()]);
    }

    public FamilyModel getFamily(int family_id) {
        for (FamilyModel family : familyList) {
            if (family.getId() == family_id) {
                return family;
            }
        }
        return null;
    }

    /**
     * Gateway names of the current family in its order; null when no family is current, an empty
     * list when it has no gateways. Reads the field directly, so a family known only through the
     * stored id is not used.
     */
    public ArrayList<String> getGatewayNames() {
        ArrayList<String> names = new ArrayList<>();
        if (currentFamily != null) {
            for (GatewayModel gateway : currentFamily.getGateways()) {
                names.add(gateway.getName());
            }
        } else {
            return null;
        }
        return names;
    }

    /**
     * Same as getGatewayNames but for scenes and returned as an array; null without a current
     * family.
     */
    public String[] getSceneNames() {
        List<String> names = new ArrayList<String>();
        if (currentFamily != null) {
            for (SceneModel scene : currentFamily.getScenes()) {
                names.add(scene.getName());
            }
            return names.toArray(new String[names.size()]);
        } else {
            return null;
        }
    }

    /**
     * Appends one FamilyModel per my_family_list entry, flagged true, and one per
     * other_family_list entry, flagged false and parented to a UserModel built from the owner
     * fields of that entry. The lists are appended to, not cleared. A missing key makes getInt or
     * getString throw JSONException out of the method, leaving the families added so far in the
     * lists and no current family chosen.
     */
    public void resolveGetFamilyResult(Context context, JSONObject info) throws JSONException {
        JSONArray myFamilyList = info.getJSONArray("my_family_list");
        for (int i = 0; i < myFamilyList.length(); i++) {
            JSONObject item = myFamilyList.getJSONObject(i);
            FamilyModel familyModel = new FamilyModel(
                    item.getInt("id"),
                    item.getString("name"),
                    true
            );
            familyModel.setGatewayDeviceVer(item.getInt("gateway_version"));
            familyModel.setIrVer(item.getInt("remote_version"));
            familyModel.setCameraVer(item.getInt("camera_version"));
            familyModel.setRoomVer(item.getInt("room_version"));
            // Owned families take the logged-in user from UserManager as their parent.
            familyModel.setParent(UserManager.getUserManager().getCurrentUser(context));
            FamilyManager.getFamilyManager().familyList.add(familyModel);
            FamilyManager.getFamilyManager().myFamilyList.add(familyModel);
        }
        JSONArray familyList = info.getJSONArray("other_family_list");
        for (int i = 0; i < familyList.length(); i++) {
            JSONObject item = familyList.getJSONObject(i);
            FamilyModel familyModel = new FamilyModel(
                    item.getInt("id"),
                    item.getString("name"),
                    false
            );
            UserModel parent = new UserModel(
                    item.getInt("pid"),
                    item.getString("phone"),
                    item.getString("qr_id")
            );
            parent.setName(item.getString("pname"));
            // The avatar is stored as a full address: the image base address joined with head_id.
            parent.setHead(ConstantManager.URL_GET_HEADER_IMAGE + item.getString("head_id"));
            parent.setCamera_userid(item.getString("camera_userid"));
            parent.setCamera_verify1(item.getString("camera_verify1"));
            parent.setCamera_verify2(item.getString("camera_verify2"));

            familyModel.setGatewayDeviceVer(item.getInt("gateway_version"));
            familyModel.setIrVer(item.getInt("remote_version"));
            familyModel.setCameraVer(item.getInt("camera_version"));
            familyModel.setRoomVer(item.getInt("room_version"));

            familyModel.setParent(parent);
            FamilyManager.getFamilyManager().familyList.add(familyModel);
        }

        // 选择默认家庭
        SPManager.getSPManager().loadFamilyId(context);
        // The stored id is reloaded before it is read; setCurrentFamily may replace it with the
        // first family's id or -1, and that resolved value is what changeFamily saves.
        int homeId = SPManager.getSPManager().getFamilyId();
        homeId = FamilyManager.getFamilyManager().setCurrentFamily(homeId);
        SPManager.getSPManager().changeFamily(context, homeId);
    }

    /**
     * Returns the first room, in room order, whose name starts name; the indexOf check alone
     * already implies contains. Example: with rooms Bed then Bedroom, the name Bedroom lamp
     * returns Bed, so room order decides overlaps. Null without a current family or a match.
     */
    public RoomModel containsRoomName(String name) {
        if (currentFamily == null) {
            return null;
        }
        ArrayList<RoomModel> rooms = currentFamily.getRooms();
        for (RoomModel room : rooms) {
            if (name.contains(room.getName()) && name.indexOf(room.getName()) == 0) {
                return room;
            }
        }
        return null;
    }

    public ArrayList<String> getRoomNames() {
        if (currentFamily == null) {
            return null;
        }
        ArrayList<String> names = new ArrayList<>();
        ArrayList<RoomModel> rooms = currentFamily.getRooms();
        for (RoomModel room : rooms) {
            names.add(room.getName());
        }
        return names;
    }

    /**
     * Index of the room with room_id in the current family's room list. Returns 0 both for a match
     * at index 0 and for no match or no current family, so callers cannot tell these cases apart.
     */
    public int getRoomPositionById(int room_id) {
        if (currentFamily == null) {
            return 0;
        }
        for (int i = 0; i < currentFamily.getRooms().size(); i++) {
            if (room_id == currentFamily.getRooms().get(i).getId()) {
                return i;
            }
        }
        return 0;
    }

    public RoomModel getRoomById(int room_id) {
        if (currentFamily == null) {
            return null;
        }
        for (int i = 0; i < currentFamily.getRooms().size(); i++) {
            RoomModel r = currentFamily.getRooms().get(i);
            if (room_id == r.getId()) {
                return r;
            }
        }
        return null;
    }

    /**
     * Case-sensitive uuid match against the current family's gateways; null when none matches or
     * no family is current.
     */
    public String getGatewayName(String gateway_uuid) {
        if (currentFamily == null) {
            return null;
        }
        ArrayList<GatewayModel> m_gateways = currentFamily.getGateways();
        for (GatewayModel gateway : m_gateways) {
            if (gateway.getUuid().equals(gateway_uuid)) {
                return gateway.getName();
            }
        }
        return null;
    }

    public GatewayModel getGateway(String gateway_uuid) {
        if (currentFamily == null) {
            return null;
        }
        ArrayList<GatewayModel> m_gateways = currentFamily.getGateways();
        for (GatewayModel gateway : m_gateways) {
            if (gateway.getUuid().equals(gateway_uuid)) {
                return gateway;
            }
        }
        return null;
    }

    // 判断家庭是否存在同名的家庭
    public boolean haveSameFamilyName(String family_name) {
        // Exact, case-sensitive compare against every family, owned or not; the loop keeps
        // scanning after a match.
        boolean have = false;
        for (FamilyModel fm : familyList) {
            if (family_name.equals(fm.getName())) {
                have = true;
            }
        }
        return have;
    }

    /**
     * Maps the spinner position to a room id and then to a room of the current family; when findYK
     * finds name there, shows the duplicate-name error on eText and returns true. Uses
     * getCurrentFamily, so the stored-id fallback applies.
     */
    public boolean haveSameYKInRoom(Context context, String name, int spinSelectPosition, EditText eText) {
        int room_id = getCurrentFamily().getRoomIdByIndex(spinSelectPosition);
        RoomModel room = getCurrentFamily().getRoom(room_id);
        if (null != room) {
            if (null != room.findYK(name)) {
                eText.setError(context.getString(R.string.same_name_device_already));
                return true;
            }
        }
        return false;
    }

    /**
     * Same check as haveSameYKInRoom, using findCamera.
     */
    public boolean haveSameCameraInRoom(Context context, String name, int spinSelectPosition, EditText eText) {

        int room_id = getCurrentFamily().getRoomIdByIndex(spinSelectPosition);
        RoomModel room = getCurrentFamily().getRoom(room_id);
        if (null != room) {
            if (null != room.findCamera(name)) {
                eText.setError(context.getString(R.string.same_name_device_already));
                return true;
            }
        }
        return false;
    }

    /**
     * Sets every alert sensor and every camera of the current family to isSecurity and returns
     * {sum, have}: how many were visited and how many had value 1. Values are read before any
     * command is sent, so have reflects the old state. Example: sensors with values 1, 0, 1 and
     * isSecurity 1 give {3, 2} and send one MQTT command. No current family gives {0, 0}.
     */
    public int[] operateSecurity(int isSecurity) {
        int sum = 0;
        int have = 0;
        //操作家里的每个设备
        if (FamilyManager.getFamilyManager().getCurrentFamily() == null)
            return new int[]{0, 0};
        for (GatewayModel m_gwm : FamilyManager.getFamilyManager().getCurrentFamily().getGateways()) {

            for (DeviceModel m_dm : m_gwm.getDevices()) { //只控制防区探头

                // Only types DeviceManager reports as alert sensors are counted or sent commands;
                // other devices are skipped.
                if (DeviceManager.getDeviceManager().isAlertSensor(m_dm.getType())) {
                    sum++;
                    if (m_dm.getValue() == 1) {
                        have++;
                    }
                    // A command goes out only when the value differs, so devices already in the
                    // wanted state get nothing.
                    if (m_dm.getValue() != isSecurity) {
                        MqttManager.getMqttManager().operate(m_dm, isSecurity);
                    }
                    try {
                        // Pauses the calling thread 50 ms after each alert sensor, whether or not
                        // a command was sent, so ten sensors add about half a second.
                        Thread.sleep(50);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        for (RoomModel m_rm : FamilyManager.getFamilyManager().getCurrentFamily().getRooms()) {

            for (CameraModel m_cm : m_rm.getCameras()) {
                sum++;
                if (m_cm.getValue() == 1) {
                    have++;
                }
                if (m_cm.getValue() != isSecurity) {
                    // Cameras are reached through P2PHandler with the id as a string and the
                    // password passed through EntryPassword; there is no pause between cameras.
                    P2PHandler.getInstance().setRemoteDefence(String.valueOf(m_cm.getCameraId()), P2PHandler.getInstance().EntryPassword(m_cm.getPassword()), isSecurity);
                }
            }
        }
        int[] p = new int[]{sum, have};
        return p;
    }

}
