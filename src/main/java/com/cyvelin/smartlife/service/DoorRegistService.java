/*
 * Registers the stored user with the doorbell server and keeps the doorbell library's background
 * service supplied with the logged-in user. onHandleIntent reads the saved username and starts
 * RegisterTask with a fixed password. A success status saves the credentials in the library's
 * SharePreUtil, and failure code 001 saves them and then logs in. login asks DoorBellAction to
 * sign in and, if the user has at least one device, starts and binds KeepBackLocalService, passes
 * it the user through the binder and unbinds. 2000 ms later it requests friend data for the same
 * user.
 */
package com.cyvelin.smartlife.service;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;

import cn.garlefen.mysmartdemo.bean.DoorBellUser;
import cn.garlefen.mysmartdemo.control.DoorBellControlCenter;
import cn.garlefen.mysmartdemo.http.action.DoorBellAction;
import cn.garlefen.mysmartdemo.http.interfaces.HttpCallBackListener;
import cn.garlefen.mysmartdemo.service.KeepBackLocalService;
import cn.garlefen.mysmartdemo.util.SharePreUtil;

import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;

import org.json.JSONException;
import org.json.JSONObject;

public class DoorRegistService extends IntentService {

    /**
     * Set in the login success callback before binding, so onServiceConnected can hand it to the
     * service.
     */
    private DoorBellUser mDoorBellUser;
    private KeepBackLocalService.MyBinder mBinder;
    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The binding is used only to call updateDoorbellUser once and is dropped right after.
            // The earlier startService call keeps the service running once it is unbound.
            mBinder = (KeepBackLocalService.MyBinder) service;
            mBinder.updateDoorbellUser(mDoorBellUser);
            DoorRegistService.this.getApplicationContext().unbindService(this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };

    public DoorRegistService() {
        super("DoorRegistService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        String username = SPManager.getSPManager().getUsername(DoorRegistService.this);
        // The password is a constant string, so only the username differs between users.
        new RegisterTask(username, "DOORBELL_PASSWORD").execute();

    }

    private class RegisterTask extends AsyncTask {
        private String username;
        private String password;

        public RegisterTask(String username, String password) {
            this.username = username;
            this.password = password;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] objects) {
            return NetManager.getNetManager().RegistDoorBell(username, password);
        }

        @Override
        protected void onPostExecute(Object o) {
            // A reply that is not JSON, or that lacks status, ends in the catch with nothing
            // stored.
            String response = o.toString();

            try {
                JSONObject jsonObj = new JSONObject(response);

                LogUtil.d("intoMaindoor", "RegisterTask:  " + response);
                String status = jsonObj.getString("status");

                // A status other than success or failure, or a failure code other than 001, stores
                // nothing and does not log in.
                if ("success".equals(status)) {
                    SharePreUtil mSharePreUtil = SharePreUtil.getInstance(DoorRegistService.this.getApplicationContext());
                    // This branch only stores the credentials; login is not called here.
                    mSharePreUtil.setString("account", username);
                    mSharePreUtil.setString("pwd", password);
                } else if ("failure".equals(status)) {
                    String code = jsonObj.getString("code");
                    // account already registered: store credentials and log in
                    if ("001".equals(code)) {
                        SharePreUtil mSharePreUtil = SharePreUtil.getInstance(DoorRegistService.this.getApplicationContext());
                        mSharePreUtil.setString("account", username);
                        mSharePreUtil.setString("pwd", password);
                        login(username, password);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void login(String account, String pwd) {
        // An empty account or password skips the login entirely, while a null one passes this
        // check.
        if (!"".equals(account) && !"".equals(pwd)) {

            DoorBellAction.getInstance(DoorRegistService.this.getApplicationContext()).loginDoorBell(account, pwd, new HttpCallBackListener<DoorBellUser>() {
                @Override
                public void onSuccess(DoorBellUser data) {
                    // A user with zero devices is logged in, but no service is started and no
                    // friend data is fetched.
                    if (data.getDevice_count() > 0) {
                        mDoorBellUser = data;
                        Intent i = new Intent(DoorRegistService.this, KeepBackLocalService.class);
                        getApplicationContext().startService(i);
                        getApplicationContext().bindService(i, mServiceConnection, Context.BIND_AUTO_CREATE);
                        // mDoorBellUser is read when the runnable runs 2000 ms later, so a login
                        // that finishes in between would replace the user it uses.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DoorBellControlCenter.getInstance(DoorRegistService.this).getFriendDatas(mDoorBellUser);
                            }
                        }, 2000);
                    }
                }

                // Login failures are ignored; nothing is stored or retried.
                @Override
                public void onFailure(String code) {

                }
            });
        }
    }
}
