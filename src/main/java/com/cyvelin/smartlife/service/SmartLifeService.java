/*
 * Keeps the app's background services running and, while no MQTT client exists, logs the user back
 * in and reloads their families and gateways. Each start command starts SmartLifeGuardService and
 * DoorRegistService if they are not reported running, then may run AutoLoginTask. That task may
 * start GetFamilyTask, which reads gateways from the local database through DaoHelper or starts
 * GetGatewayDevicesTask. The tasks share the time, nowtime and id fields set in onStartCommand.
 * The gateway step ends with DeviceManager parsing, an MQTT gateway-info request,
 * SPManager.setRealive and, where arranged, a GET_DEV_COMPLETE event.
 */
package com.cyvelin.smartlife.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.manager.DeviceManager;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.ServiceMangerUtils;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.NetManager;
import com.cyvelin.smartlife.util.manager.SPManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 守护服务
 */
public class SmartLifeService extends Service {
    public static final String TAG = "SmartLifeService";
    /**
     * time and nowtime are both divided by 1000 and compared in AutoLoginTask, and id is the user
     * whose families are fetched. All three are set before the tasks that read them are started.
     */
    private Long time;
    private Long nowtime;
    private int id = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command re-checks the companion services first, whether or not a login
        // follows.
        startServiceTwo();
        startDoor();
        // The login chain runs only while mqttClient is null; otherwise a start command only
        // checks the companion services.
        if (MqttManager.getMqttManager().mqttClient == null) {
            time = SPManager.getSPManager().getRealive(this) / 1000;
            nowtime = System.currentTimeMillis() / 1000;
            // Falls back to the user ID saved in SPManager when no current user is loaded.
            if (UserManager.getUserManager().getCurrentUser(this) == null) {
                id = SPManager.getSPManager().getUserID(this);
            } else {
                id = UserManager.getUserManager().getCurrentUser(this).getUid();
            }
            new AutoLoginTask(SPManager.getSPManager().getUsername(this)
                    , SPManager.getSPManager().getCookie(this)).execute();
        }
        // START_REDELIVER_INTENT asks Android to recreate the service after it is killed and to
        // redeliver the last intent, so these checks run again.
        return START_REDELIVER_INTENT;
    }

    public void onCreate() {
        super.onCreate();
        startServiceTwo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Starting the guard from onDestroy lets it start this service again, because the guard
        // starts SmartLifeService whenever its running check fails.
        startServiceTwo();
    }

    /**
     * 开启门后台服务
     */
    public void startDoor() {
        // The check uses the name DoorRegistService, so no start is requested while a service by
        // that name is reported running.
        if (!ServiceMangerUtils.isServiceWorked(getApplicationContext().getApplicationContext(), "DoorRegistService")) {
            Intent intent = new Intent(this, DoorRegistService.class);
            startService(intent);  //启动门后台服务
        }
    }

    /**
     * 开启服务2
     */
    private void startServiceTwo() {
        if (!ServiceMangerUtils.isServiceWorked(getApplicationContext(), "SmartLifeGuardService")) {
            Intent intent = new Intent(this, SmartLifeGuardService.class);
            startService(intent);  //守护服务
        }
    }


    /**
     * 开启服务3
     */
    private void startServiceJob() {
        if (!ServiceMangerUtils.isServiceWorked(getApplicationContext(), SmartLifeService.TAG)) {
            Intent intent = new Intent(this, SmartLifeService.class);
            startService(intent);  //守护服务
        }
    }

    /**
     * 自动登录
     */
    private class AutoLoginTask extends AsyncTask {
        private String username;
        private String cookie;

        public AutoLoginTask(String username, String cookie) {
            this.username = username;
            this.cookie = cookie;
        }

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().cookiesLogin(username, cookie);
        }

        @Override
        protected void onPostExecute(Object result) {
            String resultStr = result.toString();
            try {
                // NetManager reports failure with the string SERVER_EXCEPTION. That string, a
                // reply whose success is false, or unparsable JSON all end the chain here.
                if (!resultStr.equals("SERVER_EXCEPTION")) {
                    JSONObject json = new JSONObject(resultStr);
                    if (json.getBoolean("success")) {
                        if (time == 0) {
                            new GetFamilyTask(id).execute();
                        } else if (time != 0 && (nowtime - time >= 120)) {
                            new GetFamilyTask(id).execute();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


        }
    }

    /**
     * 获取Family
     */
    private class GetFamilyTask extends AsyncTask {
        private int uid;

        public GetFamilyTask(int uid) {
            this.uid = uid;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getUserFamily(uid);
        }

        @Override
        protected void onPostExecute(Object object) {
            String result = object.toString();
            if (!result.equals("SERVER_EXCEPTION")) {
                // The family lists and the current family are cleared before parsing, so a
                // malformed reply leaves them empty.
                FamilyManager.getFamilyManager().familyList.clear();
                FamilyManager.getFamilyManager().myFamilyList.clear();
                FamilyManager.getFamilyManager().clearCurrentFamily();
                try {
                    JSONObject json = new JSONObject(result);
                    FamilyManager.getFamilyManager().resolveGetFamilyResult(SmartLifeService.this, json);
                    int familySize = FamilyManager.getFamilyManager().familyList.size();
                    // MQTT is set up only when at least one family was parsed; with none, nothing
                    // further runs.
                    if (familySize >= 1) {
                        MqttManager.getMqttManager().init(SmartLifeService.this);
                        final FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
                        if (familyModel != null) {
                            // The local copy is used only when the stored gateway device version
                            // for this family is at least the server's and the database is not
                            // flagged as cleared. Otherwise the network task runs without posting
                            // GET_DEV_COMPLETE.
                            if (SPManager.getSPManager().getFamilyGatewayDeviceVer(SmartLifeService.this, familyModel.getId()) >= familyModel.getGatewayDeviceVer()
                                    && !SPManager.getSPManager().getGWIsClearSqlite(SmartLifeService.this)) {
                                // The database query runs on its own thread, and its result comes
                                // back through the listener registered below.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DaoHelper.getHelper().queryGatewayForFid(SmartLifeService.this, familyModel.getId() + "", true);
                                    }
                                }).start();
                                DaoHelper.getHelper().setOnQueryGWCompleteListern(new DaoHelper.QueryComplete() {
                                    @Override
                                    public void onQueryComplete(JSONObject json) {
                                        // Records whether posting the event has been handed to the
                                        // fallback task, so each query result produces the event
                                        // only once.
                                        boolean fetchPending = false;
                                        try {
                                            JSONArray gatewayList = json.getJSONArray("gateway_list");
                                            // An empty cached gateway list falls back to the
                                            // network fetch.
                                            if (gatewayList.length() > 0) {
                                                DeviceManager.getDeviceManager().resolveGetGWDevResult(SmartLifeService.this, json);
                                                MqttManager.getMqttManager().getGatewayInfo();
                                                SPManager.getSPManager().setRealive(SmartLifeService.this);
                                            } else {
                                                GetGatewayDevicesTask task = new GetGatewayDevicesTask(familyModel.getId());
                                                task.postDevComplete = true;
                                                fetchPending = true;
                                                // executeOnExecutor runs the fetch on the shared
                                                // thread pool instead of queuing it behind other
                                                // AsyncTasks on the serial executor.
                                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        } finally {
                                            // GET_DEV_COMPLETE is posted even when parsing fails.
                                            // A network fallback posts it once its fetch finishes.
                                            if (!fetchPending) {
                                                EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeGET_DEV_COMPLETE"));
                                            }
                                        }
                                    }
                                });
                            } else {
                                new GetGatewayDevicesTask(familyModel.getId()).execute();
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取gw和设备的列表
     */
    private class GetGatewayDevicesTask extends AsyncTask {

        private int familyId;
        private boolean postDevComplete;

        public GetGatewayDevicesTask(int familyId) {
            this.familyId = familyId;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return NetManager.getNetManager().getFamilyGateway(familyId);
        }

        @Override
        protected void onPostExecute(Object object) {
            String result = object.toString();
            if (!result.equals("SERVER_EXCEPTION")) {
                try {
                    // The cleared-database flag is reset before parsing, so it is reset even if
                    // the reply then fails to parse. A later GetFamilyTask can then use the local
                    // copy when the versions also match.
                    SPManager.getSPManager().setGWIsClearSqlite(SmartLifeService.this, false);
                    JSONObject json = new JSONObject(result);
                    DeviceManager.getDeviceManager().resolveGetGWDevResult(SmartLifeService.this, json);
                    MqttManager.getMqttManager().getGatewayInfo();
                    SPManager.getSPManager().setRealive(SmartLifeService.this);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Posted whatever the fetch outcome, including SERVER_EXCEPTION or a parse failure,
            // but only when the task was created as the cache fallback.
            if (postDevComplete) {
                EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeGET_DEV_COMPLETE"));
            }
        }
    }
}
