/*
 * Holds the logged-in user and turns a login reply into a stored UserModel. resolveLoginResult
 * sets the session on NetManager, saves account and session through SPManager, writes the user to
 * the database and caches it with setCurrentUser, which also persists the uid and ip.
 * getCurrentUser falls back to that persisted uid when the cache is empty. logout clears the MQTT
 * state, user, family, session and room selection.
 */
package com.cyvelin.smartlife.model.manager;

import android.content.Context;

import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.model.UserModel;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.cyvelin.smartlife.util.manager.ConstantManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserManager {
    private volatile static UserManager userManager;

    public static UserManager getUserManager(){
        if (userManager==null){
            synchronized (UserManager.class) {
                if (userManager == null) {
                    userManager = new UserManager();
                }
            }
        }
        return userManager;
    }

    private UserModel currentUser;

    /**
     * user must not be null; uid and ip are written to preferences before the in-memory reference
     * is set, so getCurrentUser can rebuild the user later when the cached reference is gone.
     */
    public void setCurrentUser(Context context,UserModel user){
        SPManager.getSPManager().setUserID(context, user.getUid());
        SPManager.getSPManager().setUserIP(context, user.getIp());
        currentUser = user;
    }

    public UserModel getCurrentUser(Context context) {
        if (currentUser!=null){
            return currentUser;
        }else {
            // A stored uid of 0 means no user has been saved; otherwise a new UserModel is built
            // from the database row on every call and not cached, so edits to a returned object do
            // not show up in the next call.
            if (SPManager.getSPManager().getUserID(context)==0){
                return null;
            }else {
                return new UserModel(DaoHelper.getHelper().queryUserInfoForUid(context,SPManager.getSPManager().getUserID(context)));
            }
        }
    }

    public void clearCurrentUser(){
        currentUser = null;
    }

    public void resolveLoginResult(Context context, JSONObject object) throws JSONException {
        String session_id = object.getString("session_id");
        NetManager.USER_SESSION = session_id;
        int uid = object.getInt("uid");
        String account = object.getString("phone");
        SPManager.getSPManager().saveUser(context,account,session_id);
        String qr_id = object.getString("qr_id");
        UserModel userModel = new UserModel();
        String email = object.getString("email");
        // The server may send the literal text null for a missing email; it is stored as an empty
        // string instead.
        if ("null".equals(email)){
            email = "";
        }
        userModel.setUid(uid);
        userModel.setUsername(account);
        userModel.setQrId(qr_id);
        userModel.setEmail(email);
        userModel.setSex(object.getString("sex"));
        // The head field stores a full image URL built by appending head_id to the header image
        // base URL.
        userModel.setHead(ConstantManager.URL_GET_HEADER_IMAGE+object.getString("head_id"));
        userModel.setName(object.getString("name"));
        userModel.setCamera_userid(object.getString("camera_userid"));
        userModel.setCamera_verify1(object.getString("camera_verify1"));
        userModel.setCamera_verify2(object.getString("camera_verify2"));
        userModel.setSession1(object.getString("session1"));
        userModel.setSession2(object.getString("session2"));
        userModel.setIp(object.getString("ip"));
        DaoHelper.getHelper().insertUserData(context,userModel);
        // Runs after the database insert, so the uid it saves refers to a row already written.
        setCurrentUser(context,userModel);
        DoorRegiest(context);

    }

    public void DoorRegiest(final Context context) {
    }


    //缓存用户model
    public void saveUserModel(Context context,UserModel model) {
        DaoHelper.getHelper().insertUserData(context,model);
        setCurrentUser(context,model);
    }

    //登出
    public void logout() {
        // Clears the MQTT state first, then the in-memory user, current family, session token and
        // selected room.
        MqttManager.getMqttManager().clear();
        clearCurrentUser();
        FamilyManager.getFamilyManager().clearCurrentFamily();
        NetManager.USER_SESSION = "";
        RoomManager.getRoomManager().clearCurrentRoom();
    }

    public ArrayList<UserModel> getFamilyAllUser(JSONObject object) {
        ArrayList<UserModel> userInfos = new ArrayList<>();
        try {
            // Only children_list is read; a missing key or bad entry ends parsing and returns the
            // users built so far, possibly none.
            JSONArray child = object.getJSONArray("children_list");
            for (int i = 0; i < child.length(); i++) {
                JSONObject object2 = child.getJSONObject(i);
                UserModel userInfo = new UserModel();
                userInfo.setUid(object2.getInt("id"));
                userInfo.setUsername(object2.getString("phone"));
                userInfo.setHead(ConstantManager.URL_GET_HEADER_IMAGE+object2.getString("head_id"));
                userInfo.setName(object2.getString("name"));
                userInfos.add(userInfo);
            }
        } catch (Exception e) {
        }
        return userInfos;
    }
}
