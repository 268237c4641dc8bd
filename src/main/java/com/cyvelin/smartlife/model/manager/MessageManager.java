/*
 * Turns a server JSON reply about family invitations and removals into a list of MessageModel
 * entries for display. A single shared instance, created lazily by getMessageManager, keeps one
 * list in its infos field. getJoinFamily replaces that list, and getRmoveFamilyMessag appends to
 * whatever list the last getJoinFamily call left. Both methods stop quietly at the first parse
 * error and return the entries built up to that point.
 */
package com.cyvelin.smartlife.model.manager;

import android.content.Context;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.model.MessageModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageManager {
    /**
     * volatile together with the second null check in getMessageManager ensures only one instance
     * is created even when several threads call it at once.
     */
    private volatile static MessageManager manager = null;
    /**
     * Shared result list that both methods return directly, so a caller holding the list from
     * getJoinFamily also sees entries that a later getRmoveFamilyMessag call appends.
     */
    private ArrayList<MessageModel> infos;
    public static MessageManager getMessageManager(){
        if (manager==null){
            synchronized (MessageManager.class) {
                if (manager == null) {
                    manager = new MessageManager();
                }
            }
        }
        return manager;
    }

    public ArrayList<MessageModel> getJoinFamily(Context context, String jsonStr){
        infos = new ArrayList<>();
        try {
            JSONObject resultObject = new JSONObject(jsonStr);
            //邀请加入
            JSONArray array = resultObject.getJSONArray("send_family");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MessageModel messageInfo = new MessageModel();
                messageInfo.setId(object.getString("id"));
                messageInfo.setFamilyid(object.getString("family_id"));
                messageInfo.setFamilyname(object.getString("family_name"));
                messageInfo.setUser_number(object.getString("user_number"));
                messageInfo.setUser_name(object.getString("user_name"));
                messageInfo.setStatus(object.getInt("status"));
                messageInfo.setTime(object.getString("time"));
                messageInfo.setMessage(context.getString(R.string.message_tip3)+"["+object.getString("family_name")+"]");
                infos.add(messageInfo);
            }
            // receive_family entries read the inviting user from parent_number and parent_name
            // instead, and append the family name without brackets; if this key is missing, the
            // sent entries already added are still returned.
            JSONArray array1 = resultObject.getJSONArray("receive_family");
            for (int i = 0; i < array1.length(); i++) {
                JSONObject object = array1.getJSONObject(i);
                MessageModel messageInfo = new MessageModel();
                messageInfo.setId(object.getString("id"));
                messageInfo.setFamilyid(object.getString("family_id"));
                messageInfo.setFamilyname(object.getString("family_name"));
                messageInfo.setUser_number(object.getString("parent_number"));
                messageInfo.setUser_name(object.getString("parent_name"));
                messageInfo.setStatus(object.getInt("status"));
                messageInfo.setTime(object.getString("time"));
                messageInfo.setMessage(context.getString(R.string.message_tip)+object.getString("family_name"));
                infos.add(messageInfo);
            }
        } catch (Exception e) {
        }
        return infos;
    }

    /*移除*/
    public ArrayList<MessageModel> getRmoveFamilyMessag(Context context,String jsonStr){
        // Nothing is reset here, so removal messages are added after the invitation messages of
        // the preceding getJoinFamily call; removal entries set no user number, status or time,
        // and the user name is set to empty.
        try {
            JSONObject resultObject = new JSONObject(jsonStr);
            JSONArray array = resultObject.getJSONArray("remove_family");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                MessageModel messageInfo = new MessageModel();
                messageInfo.setId(object.getString("id"));
                messageInfo.setFamilyname(object.getString("family_name"));
                messageInfo.setFamilyid(object.getString("family_id"));
                messageInfo.setUser_name("");
                messageInfo.setMessage(context.getString(R.string.message_tip2)+"["+object.getString("family_name")+"]");
                infos.add(messageInfo);
            }
        } catch (Exception e) {
        }
        return infos;

    }
}
