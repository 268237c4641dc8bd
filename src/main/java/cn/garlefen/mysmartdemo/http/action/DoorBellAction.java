/*
 * Public facade for the door-bell HTTP calls. It is a process-wide singleton whose methods forward
 * their arguments unchanged to the package-private HttpAction singleton, which then reports to the
 * given listener. Code outside this package goes through it because HttpAction is not visible
 * there.
 */
package cn.garlefen.mysmartdemo.http.action;

import android.content.Context;

import cn.garlefen.mysmartdemo.bean.DoorBellUser;
import cn.garlefen.mysmartdemo.bean.MsgRecord;
import cn.garlefen.mysmartdemo.http.interfaces.HttpCallBackListener;

import java.util.List;

public class DoorBellAction {
    private static  Context sContext;
    private static DoorBellAction sDoorBellAction;
    private HttpAction mHttpAction;

    public static DoorBellAction getInstance(Context context){
        // Set on every call and before the null check, because the private constructor reads
        // sContext to obtain HttpAction. Storing the application context keeps this static field
        // from holding an activity.
        sContext = context.getApplicationContext();
        if (sDoorBellAction==null){
            // Double-checked creation: the second null test inside the lock stops two threads that
            // both saw null from building two instances.
            synchronized (DoorBellAction.class){
                if (sDoorBellAction==null)
                    sDoorBellAction = new DoorBellAction();
            }
        }
        return  sDoorBellAction;
    }
    private DoorBellAction(){
        // Fetched once, so this instance keeps using the same HttpAction for its whole life.
        mHttpAction = HttpAction.getInstance(sContext);

    }

    public void loginDoorBell(String uid, String pwd, HttpCallBackListener<DoorBellUser> listener) {
        mHttpAction.loginDoorBell(uid,pwd,listener);
    }

    public void registDoorBell(String mobile, String password, HttpCallBackListener<Boolean> listener) {
        mHttpAction.registDoorBell(mobile, password, listener);

    }

    public void bindDoorBell(String device, String alias, HttpCallBackListener<Boolean> listener) {
        mHttpAction.bindDoorBell(device, alias, listener);

    }

    public void unBindDoorBell(String device, HttpCallBackListener<Boolean> listener) {
        mHttpAction.unBindDoorBell(device, listener);
    }

    public void getDoorBellParams(String imei, String userId, HttpCallBackListener<String> listener) {
        mHttpAction.getDoorBellParams(imei, userId, listener);
    }

    public void setDoorBellParams(String type, String imei, String value, HttpCallBackListener<Boolean> listener) {
        mHttpAction.setDoorBellParams(type, imei, value, listener);
    }

    public void getBindDoorBellUsers(String imei, HttpCallBackListener<List<String>> listener) {
        mHttpAction.getBindDoorBellUsers(imei, listener);
    }
    public void exitLoginDoorBell(HttpCallBackListener<Boolean> listener){
        mHttpAction.exitLoginDoorBell(listener);
    }

    public void getDoorbellMsgRecords(String account, HttpCallBackListener<List<MsgRecord>> listener) {
        mHttpAction.getDoorbellMsgRecords(account,listener);
    }
    public void deleteDoorbellMsgRecords(String data, HttpCallBackListener<Boolean> listener) {
        mHttpAction.deleteDoorbellMsgRecords(data,listener);
    }

    public void editPwd(String mobile, String oldPassword, String newPassword,HttpCallBackListener<Boolean> listener) {
        mHttpAction.editPwd(mobile, oldPassword, newPassword, listener);
    }

}
