/*
 * Extracts fields and beans from JSON response strings, using org.json to reach the wanted node
 * and Gson to map it onto DoorBellUser or MsgRecord. Each method catches JSONException and prints
 * it rather than throwing. The fallback differs: praseJson and getDoorBellUser return null,
 * getErrorCode returns an empty string, and getDoorbellRecords returns an empty list.
 */
package cn.garlefen.mysmartdemo.util;

import cn.garlefen.mysmartdemo.bean.DoorBellUser;
import cn.garlefen.mysmartdemo.bean.MsgRecord;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseJsonUtil {
    public static String praseJson(String json) {
        try {
            JSONObject jo = new JSONObject(json);
            return jo.getString("status");
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getErrorCode(String json) {
        String code = "";
        try {
            JSONObject jo = new JSONObject(json);
            code = jo.getString("code");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * 获取用户的信息
     *
     * @param json
     * @return
     */
    public static DoorBellUser getDoorBellUser(String account, String pwd, String json) {
        DoorBellUser doorBellUser = null;
        try {
            JSONObject jsonObject = new JSONObject(json);
            String user = jsonObject.getJSONObject("user").toString();
            doorBellUser = new Gson().fromJson(user, DoorBellUser.class);
            // Account and password come from the caller, not the JSON, and are set after mapping.
            doorBellUser.setAccount(account);
            doorBellUser.setPassword(pwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return doorBellUser;
    }

    /**
     * 门铃的呼叫记录
     *
     * @param json
     * @return
     */
    public static List<MsgRecord> getDoorbellRecords(String json) {
        List<MsgRecord> resultList = null;
        try {
            // Created before parsing, so a missing "notices" key or malformed JSON returns an
            // empty list rather than null.
            resultList = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(json);
            JSONArray noticeJSONArray = jsonObject.getJSONArray("notices");

            // The anonymous TypeToken subclass keeps the List<MsgRecord> element type at runtime,
            // so Gson builds MsgRecord objects.
            TypeToken<List<MsgRecord>> type = new TypeToken<List<MsgRecord>>() {
            };
            resultList = new Gson().fromJson(noticeJSONArray.toString(), type.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;

    }

    /**
     * 得到绑定到同一个设备的用户手机号码
     * @param json
     * @return
     */
    public static List<String> getBindUserDeviceIds(String json){
        List<String> resultList = null;
        try {
            // Expects a top-level array of objects and collects their "mobile" values. The list is
            // created only after the array parses, so a bad string returns null, while an element
            // without "mobile" stops the loop and returns the entries collected so far.
            JSONArray noticeJSONArray = new JSONArray(json);
            resultList = new ArrayList<>();
            for (int i = 0; i < noticeJSONArray.length(); i++) {
                JSONObject jsonObject = noticeJSONArray.getJSONObject(i);
                String mobileId = jsonObject.getString("mobile");
                resultList.add(mobileId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultList;
    }

}
