/*
 * Wraps the cloud API in one shared instance whose public methods each name an endpoint and its
 * form fields; most go through post, which flattens name/value pairs with form and hands them to
 * request with the current USER_SESSION. request does a single POST, reads the whole answer, and
 * turns any non-200 status or exception into the failure string, so callers never see a thrown
 * error. The two login calls use request directly to send their own cookie and capture a fresh
 * PHPSESSID. Because the base address is read from ConstantManager.SERVER on every call,
 * changeNetWork redirects all later requests.
 */
package com.cyvelin.smartlife.util.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Singleton client of the cloud HTTP API. Every call is a form POST (UTF-8) to
 * ConstantManager.SERVER + action, sent with the session cookie PHPSESSID=USER_SESSION, and
 * returns the answer's text, or "SERVER_EXCEPTION" when the server can't be reached or fails.
 * Callers run these in AsyncTasks. The action and the form fields of each call are written in
 * its body: post(action, name1, value1, name2, value2, ...).
 * Session: the login answers' Set-Cookie PHPSESSID is kept in USER_SESSION at once; then
 * UserManager.resolveLoginResult sets it from the answer's session_id and saves it with
 * SPManager.saveUser, and the splash sends that saved cookie back through cookiesLogin.
 */
public class NetManager {
    /**
     * volatile makes the double-checked creation in getNetManager publish a fully built object to
     * other threads.
     */
    private static volatile NetManager netManager;
    /** The session id sent as the PHPSESSID cookie; "" when logged out. */
    public static String USER_SESSION = "";
    private static final String SESSION_COOKIE = "PHPSESSID";
    private static final String SERVER_EXCEPTION = ConstantManager.SERVER_EXCEPTION;
    /** The cloud and MQTT addresses in use before switching to the inner network. */
    private String outServer, outMqttServer;

    /**
     * The unlocked first check skips synchronization once the instance exists; the second check
     * inside the lock stops two threads that both saw null from each creating one.
     */
    public static NetManager getNetManager() {
        if (netManager == null) {
            synchronized (NetManager.class) {
                if (netManager == null) {
                    netManager = new NetManager();
                }
            }
        }
        return netManager;
    }

    private NetManager() {
    }

    /**
     * A missing ConnectivityManager, no active network, or a network still connecting all count as
     * offline.
     */
    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * true switches the cloud and MQTT servers to the inner network (IN_SERVER, IN_MQTT_SERVER);
     * false goes back to the addresses in use before that switch (at start CH_SERVER and
     * DEFAULT_SERVER, or whatever the settings were pointed at). false never changes a setting
     * that was not switched.
     */
    public synchronized void changeNetWork(boolean inNetwork) {
        if (inNetwork) {
            // Trace: SERVER is A, so true saves A and switches to IN_SERVER; a second true sees
            // SERVER already equal to IN_SERVER and keeps A rather than saving the inner address
            // over it; false then restores A. The MQTT address follows the same steps.
            if (!ConstantManager.IN_SERVER.equals(ConstantManager.SERVER)) {
                outServer = ConstantManager.SERVER;
                outMqttServer = ConstantManager.MQTT_SERVER;
            }
            ConstantManager.SERVER = ConstantManager.IN_SERVER;
            ConstantManager.MQTT_SERVER = ConstantManager.IN_MQTT_SERVER;
        } else if (ConstantManager.IN_SERVER.equals(ConstantManager.SERVER)) {
            // The fallbacks apply only when the inner address is active without this method having
            // saved anything, e.g. when SERVER started out equal to IN_SERVER.
            ConstantManager.SERVER = outServer != null ? outServer : ConstantManager.CH_SERVER;
            ConstantManager.MQTT_SERVER = outMqttServer != null ? outMqttServer : ConstantManager.DEFAULT_SERVER;
        }
    }

    //-------------------------------------- 账号 --------------------------------------
    public String login(String phone, String password) {
        // A null session sends no old cookie, and keepSession stores the server's new PHPSESSID in
        // USER_SESSION before the caller parses the answer.
        return request(ConstantManager.SERVER + ConstantManager.URL_LOGIN, null, true, form("phone", phone, "password", password));
    }

    public String cookiesLogin(String phone, String cookie) {
        // The saved cookie goes out both as the session cookie and as a form field; a new
        // PHPSESSID in the answer replaces USER_SESSION.
        return request(ConstantManager.SERVER + ConstantManager.URL_AUTO_LOGIN, cookie, true, form("phone", phone, "cookie", cookie));
    }

    public String registerUser(String phone, String password) {
        return post(ConstantManager.URL_REGISTER, "phone", phone, "password", password);
    }

    /** type: "door_lock", "forget", or "code" or null (register); random: the client's code session number. */
    public String sendVerificationCode(String type, String phone, String random) {
        return post(ConstantManager.URL_SMS_PUSH, "type", type, "phone", phone, "random", random);
    }

    public String checkVerificationCode(String phone, String code, String random) {
        return post(ConstantManager.URl_SMS_VALIDATE, "phone", phone, "code", code, "random", random);
    }

    public String resetUserPwd(String phone, String password) {
        return post(ConstantManager.URL_RESET_PASS, "phone", phone, "password", password);
    }

    public String alterUserPwd(String phone, String old_password, String password) {
        return post(ConstantManager.URL_EDIT_PASS, "phone", phone, "old_password", old_password, "password", password);
    }

    /** The newest app version (url, version, size, log, date). */
    public String checkVersion(boolean is_app, String type) {
        // is_app travels as the text "true" or "false", and APP_TYPE is added here rather than by
        // the caller.
        return post(ConstantManager.URL_CHECK_VERSION, "app_type", ConstantManager.APP_TYPE, "is_app", "" + is_app, "type", type);
    }

    public String saveUserMessage(String email, int uid, String sex, String name) {
        // uid is turned into text; a null email, sex or name is sent as an empty value by form.
        return post(ConstantManager.URL_EDIT_INFORMATION, "uid", "" + uid, "email", email, "sex", sex, "name", name);
    }

    /** head: the picture as Base64 text; the answer's url is the new file name. */
    public String saveUserImage(Context context, int uid, String head) {
        return post(ConstantManager.URL_EDIT_HEAD, "uid", "" + uid, "head", head);
    }

    public String saveCameraInfo(int uid, String camera_userid, String camera_verify1, String camera_verify2, String session1, String session2) {
        return post(ConstantManager.SAVE_CAMERA, "uid", "" + uid, "camera_userid", camera_userid, "camera_verify1", camera_verify1,
                "camera_verify2", camera_verify2, "session1", session1, "session2", session2);
    }

    public String getUnreadMessageCount(int uid) {
        return post(ConstantManager.GET_UNREAD_MESSAGE, "uid", "" + uid);
    }

    /** Registers the user on the doorbell server (HTTP POST like HttpAction.registDoorBell). */
    public String RegistDoorBell(String mobile, String password) {
        // Unlike the other calls this goes to a separate address built from the doorbell package's
        // base and path, without sending or capturing the session cookie; name, city and device
        // are sent as empty fields.
        String url = cn.garlefen.mysmartdemo.http.HttpUtil.resolve(
                cn.garlefen.mysmartdemo.http.HttpUrlIble.EAGLERKING_IP + ConstantManager.REGIST_DOORBELL);
        return request(url, null, false,
                form("mobile", mobile, "password", password, "name", "", "city", "", "device", ""));
    }

    /** Downloads a picture from its full address; null when it can't be had. */
    public Bitmap getImageById(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Its own timeouts, 10 s to connect and 15 s per read, and the picture is fetched
            // without the session cookie.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            // A non-200 status gives null without reading the body; decodeStream also yields null
            // for data that is not a picture.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return null;
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                // The stream is closed here, before the outer finally disconnects the connection.
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null)
                conn.disconnect();
        }
    }

    //-------------------------------------- 家庭 --------------------------------------
    public String getUserFamily(int uid) {
        return post(ConstantManager.URL_GET_FAMILY, "uid", "" + uid);
    }

    public String addFamily(int uid, String family_name) {
        return post(ConstantManager.URL_ADD_FAMILY, "uid", "" + uid, "family_name", family_name);
    }

    public String alterFamilyName(String family_name, int family_id) {
        return post(ConstantManager.URL_EDIT_FAMILY_NAME, "family_id", "" + family_id, "family_name", family_name);
    }

    public String deleteFamily(int family_id) {
        return post(ConstantManager.URL_DELETE_FAMILY, "family_id", "" + family_id);
    }

    public String exitFamily(int uid, int family_id) {
        return post(ConstantManager.EXIT_FAMILY, "uid", "" + uid, "family_id", "" + family_id);
    }

    public String removeChildren(int uid, int family_id) {
        return post(ConstantManager.URL_REMOVE_CHILDREN, "uid", "" + uid, "family_id", "" + family_id);
    }

    public String getFamilyAllUser(int family_id) {
        return post(ConstantManager.URL_GET_FAMILY_CHILDREN, "family_id", "" + family_id);
    }

    public String inviteAddFamily(int family_id, String phone) {
        return post(ConstantManager.URL_INVITE_JOIN_FAMILY, "family_id", "" + family_id, "phone", phone);
    }

    public String getAddFamilyMessage(String uid) {
        // Here uid is already text and is passed as given.
        return post(ConstantManager.URL_GET_JOIN_FAMILY, "uid", uid);
    }

    public String getRemoveFamilyMessage(String uid) {
        return post(ConstantManager.URL_GET_REMOVE_FAMILY, "uid", uid);
    }

    public String delectJoinFamilyMessage(String id) {
        return post(ConstantManager.URL_DEL_JOIN_FAMILY, "id", id);
    }

    public String setInviteStatus(int id, int status) {
        // status goes as its number text, e.g. 1 becomes "1".
        return post(ConstantManager.EDIT_JOIN_FAMILY, "id", "" + id, "status", "" + status);
    }

    //-------------------------------------- 房间 --------------------------------------
    public String getRoom(int family_id) {
        return post(ConstantManager.URL_GET_ROOM, "family_id", "" + family_id);
    }

    public String addRoom(int family_id, String room_name, String room_img) {
        return post(ConstantManager.URL_ADD_ROOM, "family_id", "" + family_id, "room_name", room_name, "room_img", room_img);
    }

    /** An empty room_name or room_img (Base64 picture) leaves that value as it is. */
    public String editRoom(int room_id, String room_name, String room_img) {
        return post(ConstantManager.URL_EDIT_ROOM, "room_id", "" + room_id, "room_name", room_name, "room_img", room_img);
    }

    public String delectRoom(int room_id, int family_id) {
        return post(ConstantManager.URL_DELETE_ROOM, "room_id", "" + room_id, "family_id", "" + family_id);
    }

    public String resetRoomImg(int room_id) {
        return post(ConstantManager.URL_RESET_ROOM_IMG, "room_id", "" + room_id);
    }

    /** Moves a device between rooms; type names the room list it is in: equipment, camera, ir, wifi_dev. */
    private String moveRoom(String type, String id, int from_room_id, int to_room_id) {
        // The four public move methods differ only in the type word; the wifi id is converted to
        // text before this call.
        return post(ConstantManager.MOVE_TOOM_DEV, "type", type, "id", id, "from_room_id", "" + from_room_id, "to_room_id", "" + to_room_id);
    }

    /** mac: "mac_lightIndex" of the gateway device channel. */
    public String moveRoomDev(String mac, int from_room_id, int to_room_id) {
        return moveRoom("equipment", mac, from_room_id, to_room_id);
    }

    public String moveRoomCamera(String camera_id, int from_room_id, int to_room_id) {
        return moveRoom("camera", camera_id, from_room_id, to_room_id);
    }

    public String moveRoomIr(String ir_id, int from_room_id, int to_room_id) {
        return moveRoom("ir", ir_id, from_room_id, to_room_id);
    }

    public String moveRoomWifiDev(int wifi_id, int from_room_id, int to_room_id) {
        return moveRoom("wifi_dev", "" + wifi_id, from_room_id, to_room_id);
    }

    //-------------------------------------- 网关与设备 --------------------------------------
    public String getFamilyGateway(int family_id) {
        return post(ConstantManager.URL_GET_GATEWAY, "family_id", "" + family_id);
    }

    /** Adds the gateway to the user's family named family_name. */
    public String addGateway(String name, int uid, String uuid, String mac, String family_name) {
        return post(ConstantManager.URL_ADD_GATEWAY_FAMILY, "name", name, "uid", "" + uid, "uuid", uuid, "mac", mac, "family_name", family_name);
    }

    /** Adds the gateway to the existing family family_id. */
    public String gatewayAddFamily(String uuid, String name, String family_id) {
        return post(ConstantManager.URL_GATEWAY_ADD_FAMILY, "uuid", uuid, "name", name, "family_id", family_id);
    }

    public String checkGatewayFamily(String uuid) {
        return post(ConstantManager.URL_CHECK_GATEWAY_FAMILY, "uuid", uuid);
    }

    public String editGatewayName(String name, int id) {
        return post(ConstantManager.URL_EDIT_GATEWAY_NAME, "id", "" + id, "name", name);
    }

    public String delectGateway(String uuid) {
        return post(ConstantManager.DELECT_GATEWAY, "uuid", uuid);
    }

    /** ip: the gateway's bind address. */
    public String checkGatewayVer(String ip) {
        return post(ConstantManager.URL_CHECK_GATE_VERDION, "ip", ip);
    }

    public String editDevName(String mac, String name) {
        return post(ConstantManager.URL_EDIT_EQUIPMENT_NAME, "mac", mac, "name", name);
    }

    public String getUnreadAlertCount(int family_id) {
        return post(ConstantManager.GET_ALERT_MESSAGE, "family_id", "" + family_id);
    }

    public String getWaringMessage(int family_id, int start, int count) {
        return post(ConstantManager.URL_GET_ALERT, "family_id", "" + family_id, "start", "" + start, "count", "" + count);
    }

    /** all: delete every alert of the family, else the one with this id. */
    public String delectWaringMessage(boolean all, int family_id, int id) {
        // id is sent even when all is true, e.g. all=true, family_id=3, id=0.
        return post(ConstantManager.URL_DELETE_ALERT, "all", "" + all, "family_id", "" + family_id, "id", "" + id);
    }

    /** uuids: the family's gateway uuids joined by commas. */
    public String getLockMessage(String uuids, boolean all) {
        return post(ConstantManager.URL_GET_DOOR_INFO, "uuids", uuids, "all", "" + all);
    }

    /** all: "true" deletes every record of the family, "" only the one with this id. */
    public String delectLockMessage(int id, String all, int family_id) {
        // all is passed through as given, so the caller chooses the exact text.
        return post(ConstantManager.URL_DELETE_DOOR_INFO, "id", "" + id, "all", all, "family_id", "" + family_id);
    }

    public String checkDoorPass(String mac, String pass) {
        // Same fields as checkLockPwd but a different endpoint constant.
        return post(ConstantManager.CHECK_DOOR_PASS, "mac", mac, "pass", pass);
    }

    public String checkLockPwd(String mac, String pass) {
        return post(ConstantManager.URL_CHECK_DOOR_PASS, "mac", mac, "pass", pass);
    }

    public String alterLockPwd(String mac, String pass) {
        return post(ConstantManager.URL_EDIT_DOOR_PASS, "mac", mac, "pass", pass);
    }

    //-------------------------------------- 摄像头 --------------------------------------
    public String getCamera(int family_id) {
        return post(ConstantManager.GET_CAMERA, "family_id", "" + family_id);
    }

    public String addCamera(int family_id, String name, int id, String pass, int room_id) {
        return post(ConstantManager.ADD_CAMERA, "family_id", "" + family_id, "name", name, "id", "" + id, "pass", pass, "room_id", "" + room_id);
    }

    public String deleteCamera(int family_id, int id) {
        return post(ConstantManager.DELETE_CAMERA, "family_id", "" + family_id, "id", "" + id);
    }

    public String editCameraName(int id, String name) {
        return post(ConstantManager.EDITE_CAMERA, "id", "" + id, "name", name);
    }

    public String editCameraPass(int id, String name, String pass) {
        // Same endpoint as editCameraName, with pass added to the fields.
        return post(ConstantManager.EDITE_CAMERA, "id", "" + id, "name", name, "pass", pass);
    }

    //-------------------------------------- Wi-Fi设备 --------------------------------------
    public String getWifiDev(int family_id) {
        return post(ConstantManager.GET_WIFIDEV, "family_id", "" + family_id);
    }

    public String checkWifiEquipment(String mac) {
        return post(ConstantManager.CHECK_WIFI_EQUIPMENT, "mac", mac);
    }

    public String addWifiDev(String name, String uuid, String mac, int family_id) {
        return post(ConstantManager.ADD_WIFI_DEV, "family_id", "" + family_id, "name", name, "uuid", uuid, "mac", mac);
    }

    public String editWifiDevName(String uuid, String name) {
        return post(ConstantManager.EDIT_WIFIDEV_NAME, "uuid", uuid, "name", name);
    }

    public String delectWifiDev(String uuid) {
        return post(ConstantManager.DELECT_WIDI_DEV, "uuid", uuid);
    }

    //-------------------------------------- 红外 --------------------------------------
    /** code: 1 with every remote's codes, 0 without. */
    public String getIrEquipment(int family_id, int code) {
        return post(ConstantManager.URL_GET_REMOTE, "family_id", "" + family_id, "code", "" + code);
    }

    public String addYKIR(String family_id, String name, String mac) {
        return post(ConstantManager.ADD_REMOTE_CENTER, "family_id", family_id, "name", name, "mac", mac);
    }

    public String editYKIRName(int id, String name) {
        return post(ConstantManager.EDITE_REMOTE, "id", "" + id, "name", name);
    }

    public String deleteYKIR(int family_id, int id) {
        return post(ConstantManager.DELETE_REMOTE, "family_id", "" + family_id, "id", "" + id);
    }

    public String getIrFwVer() {
        // With no fields form returns an empty body, but the POST still carries the session
        // cookie.
        return post(ConstantManager.GET_IR_VERSION);
    }

    public String addYK(String uuid, String name, String type, String modelid, int room_id) {
        return post(ConstantManager.ADD_IR, "uuid", uuid, "name", name, "type", type, "modelid", modelid, "room_id", "" + room_id);
    }

    public String editNewIrName(int id, String name) {
        return post(ConstantManager.EDITE_IR, "id", "" + id, "name", name);
    }

    public String deleteNewIr(int id, String uuid) {
        return post(ConstantManager.DELETE_IR, "id", "" + id, "uuid", uuid);
    }

    /** The IR device with every code. */
    public String getOneIR(String id) {
        return post(ConstantManager.GET_ONE_IR, "id", id);
    }

    public String getIRBrand(String device_id, String mac) {
        return post(ConstantManager.GET_BRAND_LIST, "device_id", device_id, "mac", mac);
    }

    public String getIRMode(String device_id, String mac, String brand_id) {
        return post(ConstantManager.GET_MODEL_LIST, "device_id", device_id, "mac", mac, "brand_id", brand_id);
    }

    public String getIRBrandCode(String device_id, String brand_id) {
        return post(ConstantManager.GET_BRAND_CODE, "device_id", device_id, "brand_id", brand_id);
    }

    /** data: [{modelid, key_squency}], sent as JSON text. */
    public String getIndexCode(JSONObject json) {
        // The JSON overload of post turns each top-level member into a form field.
        return post(ConstantManager.GET_INDEX_CODE, json);
    }

    /** ir_id and key {keylist, keyvalue} (as JSON text). */
    public String addYKLearnCode(JSONObject json) {
        return post(ConstantManager.ADD_IR_LEARN_CODE, json);
    }

    public String getCustomIr(int ir_id) {
        return post(ConstantManager.GET_CUSTOM_CODE, "ir_id", "" + ir_id);
    }

    public String addCustomIr(int ir_id, String name, String code) {
        return post(ConstantManager.ADD_CUSTOM_DEV, "ir_id", "" + ir_id, "name", name, "code", code);
    }

    public String editCustomIr(int id, String name, String code) {
        return post(ConstantManager.EDIT_CUSTOM_DEV, "id", "" + id, "name", name, "code", code);
    }

    public String deleteCustomIr(int id) {
        return post(ConstantManager.DELETE_CUSTOM_DEV, "id", "" + id);
    }

    //-------------------------------------- 请求 --------------------------------------
    private String post(String action, String... keyValues) {
        // USER_SESSION is read at call time, so once it is "" requests go without a Cookie header.
        return request(ConstantManager.SERVER + action, USER_SESSION, false, form(keyValues));
    }

    /** Each top-level member is one form field; objects and arrays go as their JSON text. */
    private String post(String action, JSONObject json) {
        StringBuilder body = new StringBuilder();
        // Each value goes through toString: a string as itself, a number as its digits, a nested
        // object or array as its JSON text; form then URL-encodes key and value.
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // Each encoded pair is followed by '&', e.g. {"ir_id":5} gives "ir_id=5&".
            body.append(form(key, json.opt(key).toString())).append('&');
        }
        return request(ConstantManager.SERVER + action, USER_SESSION, false, body.toString());
    }

    private static String form(String... keyValues) {
        StringBuilder body = new StringBuilder();
        try {
            // Steps through pairs; the i + 1 < length test drops a last key that has no value.
            // Example: ("a", "x y", "b", null) gives "a=x+y&b=", as URLEncoder writes spaces as
            // '+' and null becomes an empty value.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (body.length() > 0)
                    body.append('&');
                body.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1] == null ? "" : keyValues[i + 1], "UTF-8"));
            }
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java runtime must support, so this branch only satisfies
            // the checked exception.
            throw new IllegalStateException(e);
        }
        return body.toString();
    }

    /**
     * Sends the form body; session (may be empty) goes as the session cookie. keepSession: take the
     * answer's session cookie into USER_SESSION (the login answers).
     */
    private String request(String url, String session, boolean keepSession, String body) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // 10 s to connect and 20 s per read before the call gives up with SERVER_EXCEPTION.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            conn.setRequestMethod("POST");
            // setDoOutput lets the connection send a request body.
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // A null or empty session sends no Cookie header at all, which the login call relies
            // on.
            if (session != null && !session.isEmpty())
                conn.setRequestProperty("Cookie", SESSION_COOKIE + "=" + session);
            // The body is written and the stream closed before getResponseCode, which sends the
            // request and waits for the status.
            OutputStream out = conn.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            // Any status but 200 returns the failure string and skips cookie capture, so a failed
            // login leaves USER_SESSION unchanged.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK)
                return SERVER_EXCEPTION;
            // The header map has a null key for the status line, which equalsIgnoreCase simply
            // rejects. Only the value before the first ';' is kept, so "PHPSESSID=ab12; path=/"
            // gives "ab12"; if several such cookies arrive, the last one wins.
            if (keepSession)
                for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet())
                    if ("Set-Cookie".equalsIgnoreCase(header.getKey()))
                        for (String cookie : header.getValue())
                            if (cookie.startsWith(SESSION_COOKIE + "="))
                                USER_SESSION = cookie.substring(SESSION_COOKIE.length() + 1).split(";")[0];
            // Bytes are gathered in full and decoded once, so a multi-byte UTF-8 character split
            // across two 4096-byte reads still comes out whole.
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1)
                text.write(buffer, 0, n);
            in.close();
            return text.toString("UTF-8");
        } catch (Exception e) {
            // Timeouts, unknown hosts, malformed URLs and read errors all end here, so callers
            // only need to compare the text with SERVER_EXCEPTION.
            return SERVER_EXCEPTION;
        } finally {
            // disconnect runs on every path, including the early return above.
            if (conn != null)
                conn.disconnect();
        }
    }
}
