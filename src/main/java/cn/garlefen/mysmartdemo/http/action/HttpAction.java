/*
 * Sends the door-bell account, device and message requests to the server. Each method puts its
 * fields in a map and hands it, with an HttpUrlIble endpoint, to HttpUtil as a POST or GET. An
 * anonymous callback then turns the raw response into a listener call. The POST callbacks check
 * whether ParseJsonUtil.praseJson yields "success" and call onSuccess or onFailure; the two GET
 * methods pass results on without that check. A transport failure always ends in onFailure with an
 * empty string, and every callback tolerates a null listener.
 */
package cn.garlefen.mysmartdemo.http.action;

import android.content.Context;

import cn.garlefen.mysmartdemo.bean.DoorBellUser;
import cn.garlefen.mysmartdemo.bean.MsgRecord;
import cn.garlefen.mysmartdemo.http.HttpUrlIble;
import cn.garlefen.mysmartdemo.http.HttpUtil;
import cn.garlefen.mysmartdemo.http.interfaces.HttpCallBackListener;
import cn.garlefen.mysmartdemo.util.ParseJsonUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

/**
 * http请求
 */
class HttpAction {
    /**
     * Application context, refreshed by each getInstance call and used to obtain HttpUtil on every
     * request.
     */
    private static Context sContext;
    private static HttpAction sHttpAction;


    private HttpAction() {
    }

    /**
     * Refreshes sContext on every call, even when the instance already exists, so later requests
     * use the most recent caller's application context.
     */
    public static HttpAction getInstance(Context context) {
        sContext = context.getApplicationContext();
        if (sHttpAction == null) {
            // Locks on DoorBellAction.class, the same monitor DoorBellAction.getInstance uses; the
            // inner null test prevents a second instance when two threads pass the outer one.
            synchronized (DoorBellAction.class){
                if (sHttpAction == null)
                    sHttpAction = new HttpAction();
            }

        }
        return sHttpAction;
    }

    /**
     * 注册请求
     *
     * @param mobile   手机号
     * @param password 密码
     */
    void registDoorBell(String mobile, String password, HttpCallBackListener<Boolean> listener) {
        // name, city and device are always sent as empty strings, so only mobile and password
        // carry values.
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("password", password);
        params.put("name", "");
        params.put("city", "");
        params.put("device", "");
        // The callback decides the outcome from the response body, not merely from the request
        // completing.
        HttpUtil.getInstance(sContext).sendPostRequest(HttpUrlIble.REGISTER_URL, params, new HttpUtil.OnRequestListener() {
            @Override
            public void success(String result) {
                // The constant comes first in equals, so a null from praseJson just counts as
                // failure. A refusal passes the error code from getErrorCode to the listener,
                // whereas a transport failure below reports an empty string.
                if ("success".equals(ParseJsonUtil.praseJson(result))) {
                    if (listener != null) {
                        listener.onSuccess(true);
                    }
                } else {
                    if (listener != null) {
                        listener.onFailure(ParseJsonUtil.getErrorCode(result));
                    }
                }

            }

            @Override
            public void failure() {
                if (listener != null) {
                    listener.onFailure("");
                }
            }
        });

    }

    /**
     * 登陆请求
     *
     * @param uid  用户名
     * @param pwd  密码
     * @param listener
     */
    void loginDoorBell(final String uid, final String pwd, final HttpCallBackListener<DoorBellUser> listener) {
        Map<String, Object> param = new HashMap<>();
        param.put("mobile", uid);
        param.put("password", pwd);
        // The uid is sent under the mobile key, the same field name registration uses.
        HttpUtil.getInstance(sContext).sendPostRequest(HttpUrlIble.LOGIN_URL, param, new HttpUtil.OnRequestListener() {
            @Override
            public void success(String result) {
                // With no listener the response is not parsed at all, since the result would have
                // nowhere to go.
                if (listener != null) {
                    if ("success".equals(ParseJsonUtil.praseJson(result))) {
                        // ParseJsonUtil builds the user from the response together with the uid
                        // and pwd that were sent, which is why the callback captures them.
                        DoorBellUser doorBellUser = ParseJsonUtil.getDoorBellUser(uid, pwd, result);
                        listener.onSuccess(doorBellUser);
                    } else {
                        String errorCode = ParseJsonUtil.getErrorCode(result);
                        listener.onFailure(errorCode);
                    }
                }
            }

            @Override
            public void failure() {
                Timber.e("-----failure:");
                if (listener != null) {
                    listener.onFailure("");
                }
            }
        });
    }


    void bindDoorBell(String device, String alias, HttpCallBackListener<Boolean> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("device", device);
        params.put("alias", alias);
        HttpUtil.getInstance(sContext).sendPostRequest(HttpUrlIble.ADD_BIND_DOORBELL_URL, params, new HttpUtil.OnRequestListener() {
            @Override
            public void success(String result) {
                Timber.i("result:" + result);
                // Unlike register and login, a refusal here reports an empty string, the same as a
                // transport failure, so the listener cannot tell the two apart.
                String code = ParseJsonUtil.praseJson(result);
                if ("success".equals(code)) {
                    if (listener != null) {
                        listener.onSuccess(true);
                    }
                } else if (listener != null) {
                    listener.onFailure("");
                }

            }

            @Override
            public void failure() {
                if (listener != null) {
                    listener.onFailure("");
                }
            }
        });

    }

    void unBindDoorBell(String device, HttpCallBackListener<Boolean> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("device", device);
        // Uses the same device and alias fields as bindDoorBell, with alias sent empty.
        params.put("alias", "");
        HttpUtil.getInstance(sContext).sendPostRequest(HttpUrlIble.DEL_BIND_DOORBELL_URL, params, new HttpUtil.OnRequestListener() {
            @Override
            public void success(String result) {
                Timber.i("--------" + result);
                if ("success".equals(ParseJsonUtil.praseJson(result))) {
                    if (listener != null) {
                        listener.onSuccess(true);
                    }
                } else if (listener != null) {
                    listener.onFailure("");
                }
            }

            @Override
            public void failure() {
                if (listener != null) {
                    listener.onFailure("");
                }

            }
        });
    }

    void getDoorBellParams(String imei, String userId, HttpCallBackListener<String> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("imei", imei);
        params.put("user_id", userId);
        // A GET whose response gets no status check: any body text, including a server error, goes
        // to the listener unchanged for the caller to parse.
        HttpUtil.getInstance(sContext).sendGetRequest(HttpUrlIble.GET_DOORBELL_SETTING_URL, params, new HttpUtil.OnRequestListener() {
            @Override
            public void success(String result) {
                Timber.e("---------result" + result);
                if (listener != null)
                    listener.onSuccess(result);
            }

            @Override
            public void failure() {
                if (listener != null) {
                    listener.onFailure("");
                }

            }
        });


    }

    void setDoorBellParams(String type, String imei, String value, HttpCallBackListener<Boolean> listener) {
        Map<String, Object> params = new HashMap<>();
        // One request sets a single type and value for the device named by imei. A non-success
        // status reaches the listener as an empty string, just like a transport failure.
        params.put("type", type);
        params.put("imei", imei);
        params.put("value", value);
        HttpUtil.getInstance(sContext).sendPostRequest(HttpUrlIble.DOORBELL_SETTING_URL, params, new HttpUtil.OnRequestListener() {
            @Override
            public void success(String result) {
                if ("success".equals(ParseJsonUtil.praseJson(result))) {
                    if (listener != null)
                        listener.onSuccess(true);
                } else if (listener != null) {
                    listener.onFailure("");
                }
            }

            @Override
            public void failure() {
                if (listener != null) {
                    listener.onFailure("");
                }
            }
        });
    }

    void getBindDoorBellUsers(String imei, HttpCallBackListener<List<String>> listener) {
        Map<String, Object> params = new HashMap<>();
        params.put("imei", imei);
        HttpUtil.getInstance(sContext).sendGetRequest(HttpUrlIble.GET_BIND_DOORBELL_USERS_URL, params, new HttpUtil.OnRequestListener() {
            @Override
            public void success(String result) {
                Timber.e("-----result:" + result);
                if (listener != null) {
                    // No status check here either: whatever the response holds is turned into a
                    // list by getBindUserDeviceIds and delivered as success.
                    List<String> users = ParseJsonUtil.getBindUserDeviceIds(result);
                    listener.onSuccess(users);
                }
            }

            @Override
            public void failure() {
                if (listener != null) {
                    listener.onFailure("");
                }
            }
        });
    }

    void exitLoginDoorBell(HttpCallBackListener<Boolean> listener) {
        // Passes null instead of a parameter map, so the logout request carries no fields of its
        // own.
        HttpUtil.getInstance(sContext).sendPostRequest(HttpUrlIble.LOGOUT_URL, null, new HttpUtil.OnRequestListener() {
            @Override
            public void success(String result) {
                if (listener != null) {
                    if ("success".equals(ParseJsonUtil.praseJson(result))) {
                        listener.onSuccess(true);
                    } else {
                        listener.onFailure(ParseJsonUtil.getErrorCode(result));
                    }
                }
            }

            @Override
            public void failure() {
                if (listener != null) {
                    listener.onFailure("");
                }
            }
        });
    }

    void editPwd(String mobile, String oldPassword, String newPassword,HttpCallBackListener<Boolean> listener) {
        Map<String, Object> param = new HashMap<>();
        param.put("mobile",mobile);
        // Both the current and the new password go with the mobile number; a refusal gives the
        // listener the server's error code.
        param.put("old_password",oldPassword);
        param.put("new_password",newPassword);
        HttpUtil.getInstance(sContext).sendPostRequest(HttpUrlIble.EDIT_PWD_URL, param, new HttpUtil.OnRequestListener() {
            @Override
            public void success(String result) {
                if (listener != null) {
                    if ("success".equals(ParseJsonUtil.praseJson(result))) {
                        listener.onSuccess(true);
                    } else {
                        listener.onFailure(ParseJsonUtil.getErrorCode(result));
                    }
                }
            }

            @Override
            public void failure() {
                if (listener != null) {
                    listener.onFailure("");
                }
            }
        });

    }
    /**
     * 获取猫眼消息
     * @param account
     * @param listener
     */
    void getDoorbellMsgRecords(String account, HttpCallBackListener<List<MsgRecord>> listener) {

        Map<String, Object> param = new HashMap<>();
        param.put("account",account);
        HttpUtil.getInstance(sContext).sendPostRequest(HttpUrlIble.GET_DOORBELL_RECORDS_URL, param, new HttpUtil.OnRequestListener() {
            @Override
            public void success(String result) {
                Timber.e("-------------getDoorbellMsgRecords:" + result);
                if (listener != null) {
                    if ("success".equals(ParseJsonUtil.praseJson(result))) {
                        // Records are parsed only after the status check passes, so onSuccess
                        // never receives a list built from an error response.
                        List<MsgRecord> list = ParseJsonUtil.getDoorbellRecords(result);
                        listener.onSuccess(list);
                    } else {
                        listener.onFailure(ParseJsonUtil.getErrorCode(result));
                    }
                }

            }

            @Override
            public void failure() {
                if (listener != null) {
                    listener.onFailure("");
                }
            }
        });
    }

    /**
     * 删除消息
     * @param data
     * @param listener
     */
    void deleteDoorbellMsgRecords(String data,HttpCallBackListener<Boolean> listener) {
        Map<String, Object> param = new HashMap<>();
        // The whole selection is sent in one field unchanged, so the caller must already have
        // encoded which records to delete in this string.
        param.put("data",data);
        HttpUtil.getInstance(sContext).sendPostRequest(HttpUrlIble.DEL_DOORBELL_RECORDS_URL, param, new HttpUtil.OnRequestListener() {
            @Override
            public void success(String result) {
                if (listener != null) {
                    // Same pattern as editPwd: onSuccess(true) on a success status, otherwise the
                    // parsed error code.
                    if ("success".equals(ParseJsonUtil.praseJson(result))) {
                        listener.onSuccess(true);
                    } else {
                        listener.onFailure(ParseJsonUtil.getErrorCode(result));
                    }

                }

            }

            @Override
            public void failure() {
                if (listener != null) {
                    listener.onFailure("");
                }
            }
        });
    }




}
