/*
 * Keeps app state in Android SharedPreferences through one lazily created singleton, and splits it
 * between two files. The shared file holds login details, per-family version counters, remote
 * lists, language and cached images. A per-user file, named from the current user's uid, holds
 * toggles, room and position mappings and cache-clear flags. Each setter opens an editor, writes
 * its keys and commits synchronously, and each getter supplies a fallback for a missing key,
 * mostly -1, 0, false or an empty string. The family id is also cached in a field, so loadFamilyId
 * must run before getFamilyId returns stored data.
 */
package com.cyvelin.smartlife.util.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.model.manager.UserManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SPManager {
    public static final String SR_LAST_USERNAME = "LAST_USERNAME";

    private final String SR_TABLE = "PHICOMM_SMART_HOUSE";
    private final String SR_LAST_COOKIE = "LAST_COOKIE";
    private final String SR_LOGINED_USERNAME = "LOGINED_USERNAME";
    private final String SR_USER_TABLE = "USERINFO";
    private final String VIBRATE_MODE_NAME = "VIBRATE_MODE";
    private final boolean VIBRATE_MODE_DEFAULT = true;
    private final String ALIVE_MODE_NAME = "ALIVE_MODE";
    private final boolean ALIVE_MODE_DEFAULT = false;
    private final String CHANGE_NETWORK_NAME = "CHANGE_NETWORK";
    private final boolean CHANGE_NETWORK_DEFAULT = false;
    private final String FAMILY_ID_NAME = "FAMILY_ID";
    /**
     * In-memory copy of the family id. It stays 0 until loadFamilyId or changeFamily runs, and is
     * -1 after loadFamilyId when nothing is stored. It reflects whichever user file was current at
     * that call.
     */
    private int FAMILY_ID;

    private final String TAG_GATEWAY_DEVICE_VER = "GATEWAY_DEVICE_VER";
    private final String TAG_ROOM_WIFIDEV_VER = "ROOM_WIFIDEV_VER";
    private final String TAG_CAMERA_VER = "CAMERA_VER";
    private final String TAG_WIFIDEV_VER = "WIFIDEVV_VER";
    private final String TAG_IR_VER = "IR_VER";
    private final String TAG_ROOM_VER = "ROOM_VER";
    private final String TAG_UID = "UID";
    private final String TAG_IP = "UIP";

    private final String TAG_ALIVE = "REALIVE";

    private final String LANGUAGE = "LANGUAGE";
    private final String FINGER_USER = "FINGER_USER";

    private volatile static SPManager spManager;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static SPManager getSPManager() {
        if (spManager == null) {
            synchronized (SPManager.class) {
                if (spManager == null)
                    spManager = new SPManager();
            }
        }
        return spManager;
    }

    private SPManager() {
    }

    /**
     * Records a login. The last username and cookie are overwritten, and the username joins the
     * set of every name that has logged in, so a repeat login by the same name leaves the set
     * unchanged. All three writes go out in one synchronous commit.
     */
    public void saveUser(Context context, String username, String cookie) {
        SharedPreferences preferences = getSRTable(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(SR_LAST_USERNAME, username);
        editor.putString(SR_LAST_COOKIE, cookie);
        {
            // copy: the set returned by SharedPreferences must not be modified in place
            Set<String> usernames = new HashSet<String>(preferences.getStringSet(SR_LOGINED_USERNAME, new HashSet<String>()));
            usernames.add(username);
            editor.putStringSet(SR_LOGINED_USERNAME, usernames);
        }
        editor.commit();
    }

    public String getUsername(Context context) {
        return getSRTable(context).getString(SR_LAST_USERNAME, "");
    }

    public String getCookie(Context context) {
        return getSRTable(context).getString(SR_LAST_COOKIE, "");
    }

    /**
     * Returns every username saved by saveUser, or an empty array when none is saved; the order
     * follows the HashSet, not the login order.
     */
    public String[] getUsernames(Context context) {
        Set<String> usernames = getSRTable(context).getStringSet(SR_LOGINED_USERNAME, new HashSet<String>());
        return usernames.toArray(new String[usernames.size()]);
    }

    /**
     * The shared file is the same for every user, so its contents stay put when the current user
     * changes.
     */
    private SharedPreferences getSRTable(Context context) {
        return context.getSharedPreferences(SR_TABLE, Context.MODE_PRIVATE);
    }

    /**
     * Opens the file of the user that UserManager reports as current, so per-user settings follow
     * that user. With uid 42 the file is USERINFO42, and with no current user every call shares
     * USERINFO0.
     */
    private SharedPreferences getUserTable(Context context) {
        UserModel user = UserManager.getUserManager().getCurrentUser(context);
        return context.getSharedPreferences(SR_USER_TABLE + (user != null ? user.getUid() : 0), Context.MODE_PRIVATE);
    }

    /**
     * Vibration reads as on and keep-alive as off until a value is written.
     */
    public boolean getVibrateMode(Context context) {
        return getUserTable(context).getBoolean(VIBRATE_MODE_NAME, VIBRATE_MODE_DEFAULT);
    }

    public void changeVibrateMode(Context context, boolean open) {
        SharedPreferences preferences = getUserTable(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(VIBRATE_MODE_NAME, open);
        editor.commit();
    }

    public boolean getAliveMode(Context context) {
        return getUserTable(context).getBoolean(ALIVE_MODE_NAME, ALIVE_MODE_DEFAULT);
    }

    public void changeAliveMode(Context context, boolean open) {
        SharedPreferences preferences = getUserTable(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(ALIVE_MODE_NAME, open);
        editor.commit();
    }

    public boolean getInNetwork(Context context) {
        return getUserTable(context).getBoolean(CHANGE_NETWORK_NAME, CHANGE_NETWORK_DEFAULT);
    }

    public void changeInNetwork(Context context, boolean isInnet) {
        SharedPreferences preferences = getUserTable(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(CHANGE_NETWORK_NAME, isInnet);
        editor.commit();
    }

    /**
     * Loads the current user's family id into the cached field, -1 when none is stored;
     * getFamilyId returns that cached value without reading storage.
     */
    public void loadFamilyId(Context com) {
        SharedPreferences preferences = getUserTable(com);
        FAMILY_ID = preferences.getInt(FAMILY_ID_NAME, -1);
    }

    public int getFamilyId() {
        return FAMILY_ID;
    }

    public void changeFamily(Context context, int newId) {
        SharedPreferences preferences = getUserTable(context);
        SharedPreferences.Editor editor = preferences.edit();
        // The cache is updated before the write, so getFamilyId sees the new id at once.
        FAMILY_ID = newId;
        editor.putInt(FAMILY_ID_NAME, FAMILY_ID);
        editor.commit();
    }

    /**
     * The key is the mac followed by alert, so mac AA11 uses AA11alert; a device never set reads
     * as false.
     */
    public void setSensorDeviceAlert(Context context, String mac, boolean isAlert) {
        SharedPreferences preferences = getUserTable(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(mac + "alert", isAlert);
        editor.commit();
    }

    public boolean getSensorDeviceAlert(Context context, String mac) {
        return getUserTable(context).getBoolean(mac + "alert", false);
    }

    /**
     * The key is built by plain concatenation: mac AB with position 3 gives DevAB3roomId. A result
     * of -1 means no room is stored.
     */
    public int getDeviceRoomId(Context context, String mac, int roomPosition) {
        SharedPreferences preferences = getUserTable(context);
        return preferences.getInt("Dev" + mac + roomPosition + "roomId", -1);
    }

    public void setDeviceRoomId(Context context, String mac, int roomPosition, int roomId) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putInt("Dev" + mac + roomPosition + "roomId", roomId);
        editor.commit();
    }

    /**
     * Stores the given value under WifiEquipemnt, the equipment id and roomId, so id 5 gives
     * WifiEquipemnt5roomId; getWifiEquipmentRoomId reads that key back with -1 as fallback.
     */
    public void setWifiEquipmentRoomId(Context context, int equipmentid, int roomPosition) {
        getUserTable(context).edit().putInt("WifiEquipemnt" + equipmentid + "roomId", roomPosition).commit();
    }

    public int getWifiEquipmentRoomId(Context context, int equipmentid) {
        SharedPreferences preferences = getUserTable(context);
        return preferences.getInt("WifiEquipemnt" + equipmentid + "roomId", -1);
    }

    public void setDeviceRoomPosition(Context context, String type, int roomId, int deviceId, int position) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        // For type T, room 2 and device 9 the key is DevT2roomId9position; the getter below builds
        // the same key from its last int argument.
        editor.putInt("Dev" + type + roomId + "roomId" + deviceId + "position", position);
        editor.commit();
    }

    public int getDeviceRoomPosition(Context context, String type, int roomId, int position) {
        SharedPreferences preferences = getUserTable(context);
        return preferences.getInt("Dev" + type + roomId + "roomId" + position + "position", -1);
    }

    /**
     * Reads keys written by setWifiDevRoomPosition. roomId arrives here as a string, so "3" and
     * the setter's int 3 both give WIFI3roomId1position for position 1.
     */
    public int getWifiDevRoomPosition(Context context, String roomId, int position) {
        SharedPreferences preferences = getUserTable(context);
        return preferences.getInt("WIFI" + roomId + "roomId" + position + "position", -1);
    }

    public int getYKRoomId(Context com, int deviceId) {
        SharedPreferences preferences = getUserTable(com);
        // Remote keys use the YK prefix: device 4 maps to YK4roomId, and room 4 at position 2 maps
        // to YK4roomId2position.
        return preferences.getInt("YK" + deviceId + "roomId", -1);
    }

    public void setYKRoomId(Context com, int deviceId, int roomId) {
        SharedPreferences.Editor editor = getUserTable(com).edit();
        editor.putInt("YK" + deviceId + "roomId", roomId);
        editor.commit();
    }

    public int getYKRoomPosition(Context com, int roomId, int position) {
        SharedPreferences preferences = getUserTable(com);
        return preferences.getInt("YK" + roomId + "roomId" + position + "position", -1);
    }

    public void setYKRoomPosition(Context com, int roomId, int position, int id) {
        SharedPreferences.Editor editor = getUserTable(com).edit();
        editor.putInt("YK" + roomId + "roomId" + position + "position", id);
        editor.commit();
    }

    /**
     * This writes keys beginning "WIFI", the same prefix getWifiDevRoomPosition reads.
     */
    public void setWifiDevRoomPosition(Context com, int roomId, int position, int id) {
        SharedPreferences.Editor editor = getUserTable(com).edit();
        editor.putInt("WIFI" + roomId + "roomId" + position + "position", id);
        editor.commit();
    }

    public int getCameraRoomId(Context context, int cameraId) {
        SharedPreferences preferences = getUserTable(context);
        // Each camera has three int keys, Cam plus its id plus roomId, sub_type or main_type, and
        // each reads -1 when unset.
        return preferences.getInt("Cam" + cameraId + "roomId", -1);
    }

    public void setCameraRoomId(Context context, int cameraId, int roomId) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putInt("Cam" + cameraId + "roomId", roomId);
        editor.commit();
    }

    public int getCameraSubType(Context context, int cameraId) {
        SharedPreferences preferences = getUserTable(context);
        return preferences.getInt("Cam" + cameraId + "sub_type", -1);
    }

    public void setCameraSubType(Context context, int cameraId, int subType) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putInt("Cam" + cameraId + "sub_type", subType);
        editor.commit();
    }

    public int getCameraMainType(Context context, int cameraId) {
        SharedPreferences preferences = getUserTable(context);
        return preferences.getInt("Cam" + cameraId + "main_type", -1);
    }

    public void setCameraMainType(Context context, int cameraId, int mainType) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putInt("Cam" + cameraId + "main_type", mainType);
        editor.commit();
    }

    public boolean getYKIRIsDownload(Context context, int macYK) {
        // Download flag for each macYK value, false until set.
        return getUserTable(context).getBoolean("YKIRIsDownload" + macYK, false);
    }

    public void setYKIRIsDownload(Context context, int macYK, boolean isDownload) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putBoolean("YKIRIsDownload" + macYK, isDownload);
        editor.commit();
    }

    public boolean getYKIRIsClearSqlite(Context context) {
        // The SQLITE_*_CLEAR flags are per-user booleans that read false until written, and each
        // getter/setter pair touches only its own key.
        return getUserTable(context).getBoolean("SQLITE_YKIR_CLEAR", false);
    }

    public void setYKIRIsClearSqlite(Context context, boolean isClear) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putBoolean("SQLITE_YKIR_CLEAR", isClear);
        editor.commit();
    }

    public boolean getRoomIsClearSqlite(Context context) {
        return getUserTable(context).getBoolean("SQLITE_ROOM_CLEAR", false);
    }

    public void setRoomIsClearSqlite(Context context, boolean isClear) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putBoolean("SQLITE_ROOM_CLEAR", isClear);
        editor.commit();
    }

    public boolean getGWIsClearSqlite(Context context) {
        return getUserTable(context).getBoolean("SQLITE_GW_CLEAR", false);
    }

    public void setGWIsClearSqlite(Context context, boolean isClear) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putBoolean("SQLITE_GW_CLEAR", isClear);
        editor.commit();
    }

    public boolean getCameraIsClearSqlite(Context context) {
        return getUserTable(context).getBoolean("SQLITE_CAMERA_CLEAR", false);
    }

    public void setCameraIsClearSqlite(Context context, boolean isClear) {
        SharedPreferences.Editor editor = getUserTable(context).edit();
        editor.putBoolean("SQLITE_CAMERA_CLEAR", isClear);
        editor.commit();
    }

    public boolean getWifiDevClearSqlite(Context context, boolean isClear) {
        // Unlike the other clear-flag getters, the caller's isClear is only the fallback used when
        // the key is absent; a stored value, written by setWifiEquipmentClearSqlite, is returned
        // instead.
        return getUserTable(context).getBoolean("SQLITE_WIFIDEV_CLEAR", isClear);
    }

    public void setWifiEquipmentClearSqlite(Context context, boolean isClear) {
        getUserTable(context).edit().putBoolean("SQLITE_WIFIDEV_CLEAR", isClear).commit();
    }

    public void setIsFirst(Context context, boolean is) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        // isFirst is in the shared file and reads true until false is stored, so changing user
        // does not reset it.
        editor.putBoolean("isFirst", is);
        editor.commit();
    }

    public boolean getIsFirst(Context context) {
        return getSRTable(context).getBoolean("isFirst", true);
    }

    public void setFamilyGatewayDeviceVer(Context context, int familyid, int ver) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        // Version counters live in the shared file, keyed by family id, and read 0 until first
        // set; family 7 gives GATEWAY_DEVICE_VER7.
        editor.putInt(TAG_GATEWAY_DEVICE_VER + "" + familyid, ver);
        editor.commit();
    }

    public int getFamilyGatewayDeviceVer(Context context, int familyid) {
        return getSRTable(context).getInt(TAG_GATEWAY_DEVICE_VER + "" + familyid, 0);
    }

    public void setFamilyRoomWifiDevVer(Context context, int familyId, int roomId, int ver) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        // Here the family id comes first: family 7 and room 2 give 7ROOM_WIFIDEV_VER2. The String
        // constant in the middle turns the whole expression into concatenation, so the two ints
        // are never added together.
        editor.putInt(familyId + TAG_ROOM_WIFIDEV_VER + roomId, ver);
        editor.commit();
    }

    public int getFamilyRoomWifiDevVer(Context context, int familyId, int roomId) {
        return getSRTable(context).getInt(familyId + TAG_ROOM_WIFIDEV_VER + roomId, 0);
    }

    public void setFamilyCameraVer(Context context, int familyId, int ver) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putInt(TAG_CAMERA_VER + "" + familyId, ver);
        editor.commit();
    }

    public int getFamilyCameraVer(Context context, int familyId) {
        return getSRTable(context).getInt(TAG_CAMERA_VER + "" + familyId, 0);
    }

    public void setWifiDevVer(Context context, int familyId, int ver) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putInt(TAG_WIFIDEV_VER + "" + familyId, ver);
        editor.commit();
    }

    public int getWifiDevVer(Context context, int familyId) {
        return getSRTable(context).getInt(TAG_WIFIDEV_VER + "" + familyId, 0);
    }

    public void setFamilyIrVer(Context context, int familyId, int ver) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putInt(TAG_IR_VER + "" + familyId, ver);
        editor.commit();
    }

    public int getFamilyIrVer(Context context, int familyId) {
        return getSRTable(context).getInt(TAG_IR_VER + "" + familyId, 0);
    }

    public void setFamilyRoomVer(Context context, int familyId, int ver) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putInt(TAG_ROOM_VER + "" + familyId, ver);
        editor.commit();
    }

    public void setUserID(Context context, int id) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        // Stored under UIDUID; reads 0 when unset.
        editor.putInt(TAG_UID + TAG_UID, id);
        editor.commit();
    }

    public int getUserID(Context context) {
        return getSRTable(context).getInt(TAG_UID + TAG_UID, 0);
    }

    public void setUserIP(Context context, String ip) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        // Stored under UIPUIP; reads an empty string when unset.
        editor.putString(TAG_IP + TAG_IP, ip);
        editor.commit();
    }

    public String getUserIP(Context context) {
        return getSRTable(context).getString(TAG_IP + TAG_IP, "");
    }

    public void setRealive(Context context) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        // Records the current wall-clock time in milliseconds; getRealive returns it boxed as a
        // Long, or 0 when nothing has been recorded.
        editor.putLong(TAG_ALIVE + TAG_ALIVE, System.currentTimeMillis());
        editor.commit();
    }

    public Long getRealive(Context context) {
        return getSRTable(context).getLong(TAG_ALIVE + TAG_ALIVE, 0);
    }

    public int getFamilyRoomVer(Context context, int familyId) {
        return getSRTable(context).getInt(TAG_ROOM_VER + "" + familyId, 0);
    }

    /**
     * Raises a family's version counters after a change of the given type. Types 2, 3 and 4 each
     * add one to their own counter and one to the room counter, type 1 adds one to the room
     * counter only, and any other type does nothing. For type 4 with camera version 3 and room
     * version 5, the results are 4 and 6. Each setter makes its own commit.
     */
    public void updateVer(Context context, int familyid, int type) {
        switch (type) {
            case 2: // gateway device
                getSPManager().setFamilyGatewayDeviceVer(context, familyid, getFamilyGatewayDeviceVer(context, familyid) + 1);
                getSPManager().setFamilyRoomVer(context, familyid, getFamilyRoomVer(context, familyid) + 1);
                break;
            case 4: // camera
                getSPManager().setFamilyCameraVer(context, familyid, getFamilyCameraVer(context, familyid) + 1);
                getSPManager().setFamilyRoomVer(context, familyid, getFamilyRoomVer(context, familyid) + 1);
                break;
            case 3: // IR
                getSPManager().setFamilyIrVer(context, familyid, getFamilyIrVer(context, familyid) + 1);
                getSPManager().setFamilyRoomVer(context, familyid, getFamilyRoomVer(context, familyid) + 1);
                break;
            case 1: // room
                getSPManager().setFamilyRoomVer(context, familyid, getFamilyRoomVer(context, familyid) + 1);
                break;
        }
    }

    /**
     * Returns the remote MACs saved for macYK in a JSON object whose romete_mac array holds them.
     * When nothing is stored, or the data lacks that array, parsing throws JSONException, which is
     * caught, so an empty list comes back. Each call builds a new list, so callers may change it.
     */
    public List<String> getYKRomete(Context context, int macYK) {
        List<String> mirKey = new ArrayList<>();
        String jsonData = getSRTable(context).getString("YK_ROMETE" + macYK, "");
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray array = jsonObject.getJSONArray("romete_mac");
            for (int i = 0; i < array.length(); i++) mirKey.add((String) array.get(i));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return mirKey;
    }

    /**
     * Read-modify-write: loads the current list, adds macRemote only if absent, and rewrites the
     * whole JSON. With [a] stored, adding b stores {"romete_mac":["a","b"]}, and adding a again
     * leaves it as it was.
     */
    public void setYKRomete(Context context, int macYK, String macRemote) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        List<String> macs = getYKRomete(context, macYK);
        if (!macs.contains(macRemote)) macs.add(macRemote);

        for (String mac : macs) jsonArray.put(mac);
        try {
            jsonObject.put("romete_mac", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putString("YK_ROMETE" + macYK, jsonObject.toString());
        editor.commit();
    }

    /**
     * Works like setYKRomete but drops macRemote; a mac that isn't present just rewrites the list
     * as stored. When the last mac is removed, {"romete_mac":[]} is stored instead of the key
     * being deleted.
     */
    public void removeYKRomete(Context context, int macYK, String macRemote) {
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        List<String> macs = getYKRomete(context, macYK);
        if (macs.contains(macRemote)) macs.remove(macRemote);

        for (String mac : macs) jsonArray.put(mac);
        try {
            jsonObject.put("romete_mac", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putString("YK_ROMETE" + macYK, jsonObject.toString());
        editor.commit();
    }

    public void saveLanguage(Context context, String language) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        editor.putString(LANGUAGE, language);
        editor.commit();
    }

    public String getLanguage(Context context) {
        // Falls back to the language code of Locale.CHINESE when no language has been saved.
        return getSRTable(context).getString(LANGUAGE, Locale.CHINESE.getLanguage());
    }

    public void setCameraImage(Context context, String imgBase64, String mac) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        // The mac itself is the key, with no prefix, so the image string sits among the other
        // shared keys; the getter returns an empty string when none is saved.
        editor.putString(mac, imgBase64);
        editor.commit();
    }


    public String getCameraImage(Context context, String mac) {
        return getSRTable(context).getString(mac, "");
    }

    public void setUserFinger(Context context, String username, String json) {
        SharedPreferences.Editor editor = getSRTable(context).edit();
        // The key is the username followed by FINGER_USER, so u1 gives u1FINGER_USERFINGER_USER?
        // No: u1 gives u1FINGER_USER. The JSON string is stored and returned unchanged, and an
        // empty string comes back when it is missing.
        editor.putString(username + FINGER_USER, json);
        editor.commit();
    }

    public String getUserFinger(Context context, String username) {
        return getSRTable(context).getString(username + FINGER_USER, "");
    }
}
