/*
 * Keeps two MQTT connections for the app, one for gateway traffic and one for infrared-hub and
 * Wi-Fi device traffic, and turns incoming JSON messages into changes on the current family's
 * in-memory models. Each change is then announced through EventBus messages, toasts, dialogs or
 * listener callbacks. Outgoing commands are JSON objects with a numeric cmd code, a gateway or
 * device uuid, a user id and a timestamp, sent on background threads through the publish methods.
 * One lazily created instance holds the shared state: both clients, the connect options, the last
 * received uid, listeners and the stored Context. init must run before anything is sent, because
 * the stored context is what the user lookups need.
 */
package com.cyvelin.smartlife.util.manager;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.greendao.model.GatewayInfo;
import com.cyvelin.smartlife.model.BaseDeviceModel;
import com.cyvelin.smartlife.model.BaseSceneModel;
import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.EnergySocketDM;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.Key4Model;
import com.cyvelin.smartlife.model.LinkageModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.SceneModel;
import com.cyvelin.smartlife.model.SensorDM;
import com.cyvelin.smartlife.model.TimerModel;
import com.cyvelin.smartlife.model.WifiEquipmentModel;
import com.cyvelin.smartlife.model.YKCenterModel;
import com.cyvelin.smartlife.model.YKModel;
import com.cyvelin.smartlife.model.manager.DeviceManager;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.RoomManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.model.manager.YKManager;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.Listener.IDeviceControllerListener;
import com.cyvelin.smartlife.util.Listener.OnGatewayDeleteListener;
import com.cyvelin.smartlife.util.Listener.OnGatewayNetChangeListener;
import com.cyvelin.smartlife.util.Listener.OnGetDevStatusListener;
import com.cyvelin.smartlife.util.LogUtil;
import com.cyvelin.smartlife.util.OperateResult;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.means.ActivityCollector;
import com.cyvelin.smartlife.util.means.MqttOperation;
import com.cyvelin.smartlife.util.means.ToastMessge;
import com.cyvelin.smartlife.view.MyApplication;
import com.cyvelin.smartlife.view.activity.AddSceneActivity;
import com.cyvelin.smartlife.view.activity.AlterSceneActivity;
import com.cyvelin.smartlife.view.activity.GatewayManageActivity;
import com.cyvelin.smartlife.view.activity.IRManageActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.ThisFamilyAcitivity;
import com.cyvelin.smartlife.view.activity.ThisGatewayActivity;
import com.cyvelin.smartlife.view.activity.WaringMessageActivity;
import com.cyvelin.smartlife.view.activity.YKCenterManagerActivity;
import com.cyvelin.smartlife.widget.HintDialog;
import com.cyvelin.smartlife.widget.MAlertDialog;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttManager {

    /**
     * Lazily built single instance. It is volatile so the double-checked locking in getMqttManager
     * never hands out a half-constructed object to another thread.
     */
    private static volatile MqttManager mqttManager;
    /**
     * User id captured in initMqtt. Handlers compare it with seq to tell replies to this user's
     * own requests (success or failure toast) from changes made by other family members (refresh
     * toast).
     */
    private int CurrentUesrId;
    /**
     * Client for gateway topics ("2018/<uuid>/toapp") and user topics ("2017/user/..."). initMqtt
     * replaces it whenever ConstantManager.MQTT_SERVER differs from the server it was built for.
     */
    public MqttClient mqttClient;
    /**
     * Separate client for ConstantManager.MQTT_IR_SERVER. It carries "2017/ir/<uuid>/toapp" topics
     * for infrared hubs and Wi-Fi equipment, and initIRMqtt rebuilds it on every call that is not
     * skipped.
     */
    private MqttClient IRmqttClient;

    private MainActivity mainActivity;
    private Context context;

    /**
     * Milliseconds after which operate puts a lock's value back from 1 to 0 and posts UPDATE_ROOM.
     */
    private final int REFRESH_DOOR_LOCK_TIME = 5000;

    /**
     * Connect options shared by both clients. initMqtt creates them only while they are null, but
     * initIRMqtt assigns new ones with a 6 s keep-alive, so a later gateway connect uses whichever
     * object was assigned last.
     */
    private MqttConnectOptions options;
    /**
     * serverId and server are only reset in clear(). The gateway connection itself is built from
     * ConstantManager.MQTT_SERVER.
     */
    public int serverId;
    public String server = "tcp://203.0.113.10:61613";
    /**
     * uid of the most recent incoming message that carried one; it is overwritten before each
     * dispatch. A value equal to CurrentUesrId means the reply answers a request sent by this
     * user.
     */
    private int seq=0;
    /**
     * The notification manager and builder are set up in initMqtt and used by setDevStatus to post
     * alarm notifications while the app is in the background.
     */
    private NotificationManager manager;
    private Notification.Builder builder;
    /**
     * Raised by 2 before each alarm notification, so successive alarms get ids 3, 5, 7 and so on
     * and stack instead of replacing each other.
     */
    private int notiftId=1;
    private OnGetDevStatusListener onGetDevStatusListener;
    private OnGatewayNetChangeListener onGatewayNetChangeListener;
    private OnGatewayDeleteListener onGatewayDeleteListener;
    private IDeviceControllerListener deviceControllerListener;
    /**
     * Set by reConnect and cleared when a connectSubscribe thread finishes. While it is true,
     * further reConnect calls only show the reconnecting toast, and the delayed retry in reConnect
     * runs only if the flag is still set.
     */
    private boolean isReconnecting;
    /**
     * Server address the current mqttClient was built for. initMqtt compares it with
     * ConstantManager.MQTT_SERVER to decide whether the client must be thrown away.
     */
    private String mqttser = "";
    /**
     * Thread joined before a scene list (cmd 1006) is merged, so that its work finishes before the
     * family's scenes are rebuilt.
     */
    private Thread updateSceneThread;
    /**
     * True from the start of initIRMqtt until the connect attempt in connectIRSubscribe returns.
     * It stops reConnect and initIR from starting a second IR connect while one is running.
     */
    private volatile boolean irConnecting;
    /**
     * Guards mqttClient.connect, so that connectSubscribe threads started close together connect
     * one after another instead of all at once.
     */
    private final Object connectLock = new Object();

    /**
     * Double-checked locking: the unsynchronized null test keeps later calls cheap, and the second
     * test inside the lock stops two first callers from both creating an instance.
     */
    public static MqttManager getMqttManager() {
        if (mqttManager == null) {
            synchronized (MqttManager.class) {
                if (mqttManager == null) {
                    mqttManager = new MqttManager();
                }
            }
        }

        return mqttManager;
    }

    /**
     * Stores the activity both as the UI target and as the context. Many handlers only touch the
     * UI when mainActivity is set, so toasts and dialogs appear only after this overload has been
     * used.
     */
    public void init(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        context = mainActivity;
        initMqtt(false);
        SoundManager.getSoundManager().init(mainActivity);
    }

    /**
     * If the IR client is already connected, only the hub topics are renewed through getIRState;
     * otherwise a new IR client is built and connected.
     */
    public void initIR(Context context) {
        this.context = context;
        if (IRmqttClient != null && IRmqttClient.isConnected()) {
            getIRState();
        } else {
            initIRMqtt();
        }
    }

    /**
     * Same as the MainActivity overload but leaves mainActivity untouched, so handlers that need
     * the activity for toasts or dialogs skip that part until it is set.
     */
    public void init(Context context) {
        this.context = context;
        initMqtt(false);
        SoundManager.getSoundManager().init(context);
    }

    /**
     * Builds the notification helpers, replaces the gateway client if the server setting changed,
     * installs the message callback and then connects on a background thread. isReconnection is
     * passed through to connectSubscribe, where it decides whether a family refresh is requested
     * after connecting.
     */
    private void initMqtt(final boolean isReconnection) {

        // If no user is logged in, CurrentUesrId keeps its previous value, which is 0 on a fresh
        // instance.
        if(UserManager.getUserManager().getCurrentUser(context) != null){
            CurrentUesrId = UserManager.getUserManager().getCurrentUser(context).getUid();
        }

        // 通知管理器

        if(context != null){
            // A tap on any alarm notification opens WaringMessageActivity. When context is null
            // this block is skipped and the previous builder and manager stay in place.
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            builder = new Notification.Builder(context);
            Intent intent = new Intent(context, WaringMessageActivity.class);
            PendingIntent pi = PendingIntent.getActivity(context, 0,
                    intent, 0);
            builder.setSmallIcon(R.mipmap.ic_launcher);
            builder.setContentIntent(pi);

        }

        // When the server setting changed, the old client is detached first and disconnected on
        // its own thread, because disconnect blocks. Setting mqttClient to null makes the block
        // below build a client for the new server.
        if (!ConstantManager.MQTT_SERVER.equals(mqttser)) {
            final MqttClient oldClient = mqttClient;
            mqttClient = null;
            if (oldClient != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            oldClient.disconnect();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        }

        try {
            // 连接mqtt
            if (mqttClient == null) {
                // A new random client id is used for every client. With clean sessions the broker
                // keeps no subscriptions for it, which is why connectSubscribe subscribes again
                // after each connect.
                String clientId = UUID.randomUUID().toString();
                LogUtil.d("ddzd", "MQTT_SERVER:   " + ConstantManager.MQTT_SERVER);
                mqttser = ConstantManager.MQTT_SERVER;
                mqttClient = new MqttClient(ConstantManager.MQTT_SERVER, clientId, new MemoryPersistence());
                mqttClient.setCallback(new MqttCallback() {
                    // 失去连接
                    @Override
                    public void connectionLost(Throwable throwable) {
                        LogUtil.i("JSHouse", "connectionLost: ");
                        // A lost gateway connection goes through the same reConnect path as a lost
                        // IR connection; reConnect checks both clients before doing anything.
                        reConnect();
                    }

                    // 收到消息
                    @Override
                    public void messageArrived(String arg0, final MqttMessage message) {
                        // Runs on the MQTT client's callback thread, so any dialog or activity
                        // work is posted with runOnUiThread. Any exception from parsing or
                        // handling ends at the catch below, which logs the raw payload; the rest
                        // of that message is then skipped.
                        final JSONObject jsonMessage;
                        try {
                            LogUtil.d("ddzd", "messageArrived:   " + message.toString());
                            jsonMessage = new JSONObject(message.toString());
                            int cmd = jsonMessage.getInt("cmd");
                            String uuid = "";
                            // Snapshot of the current family, used for uuid filtering and for the
                            // scene merge in cmd 1006.
                            final FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();

                            // Message time defaults to 0 when absent. setDevStatus uses it as the
                            // last alert time and in the notification title.
                            long time = 0;
                            if(jsonMessage.has("time")){
                                time = jsonMessage.getLong("time");
                            }
                            // A message naming a gateway that is not in the current family is
                            // dropped. With no current family nothing is filtered, and messages
                            // without a uuid, such as the user-topic commands 9003, 9004 and 9006,
                            // always pass.
                            if(jsonMessage.has("uuid")){
                                uuid = jsonMessage.getString("uuid");

                                if (currentFamily != null) {
                                    boolean isMathing = false;
                                    for (int i = 0; i < currentFamily.getGateways().size(); i++) {
                                        if (currentFamily.getGateways().get(i).getUuid().equals(uuid)) {
                                            isMathing = true;
                                            break;
                                        }
                                    }
                                    if (!isMathing) {
                                        return;
                                    }
                                }
                            }
                            // The uuid is copied to a final local so the anonymous runnables below
                            // can capture it. It stays empty when the message has none.
                            final String uuidAddDev = uuid;
                            // seq is updated before dispatch. For example, a 2005 reply with uid
                            // equal to CurrentUesrId closes AddSceneActivity, while the same reply
                            // with another uid only shows the refresh toast.
                            if (jsonMessage.has("uid")) {
                                seq = jsonMessage.getInt("uid");
                            }

                            // Dispatch on the command code. Codes 1001 to 1008 answer query
                            // requests, codes 2001 to 2017 answer or push configuration changes,
                            // and codes 9xxx arrive on user topics.
                            switch (cmd) {
                                // Gateway status reply. The online flag is applied first;
                                // protocol, zb_ver and ip are optional inputs to editGWInfo. The
                                // listener branch reads zb_ver unconditionally, so a message
                                // without it ends in the outer catch once a listener is set.
                                case 1001: {
                                    String ip = null;
                                    int online = jsonMessage.getInt("online");
                                    setGWOnline(uuidAddDev,online);
                                    if(jsonMessage.has("ip")){
                                        ip = jsonMessage.getString("ip");
                                    }
                                    if(jsonMessage.has("protocol")){
                                        editGWInfo(jsonMessage.getInt("protocol"),uuidAddDev,jsonMessage.getString("zb_ver"),ip);
                                    }
                                    if (onGatewayNetChangeListener != null) {
                                        onGatewayNetChangeListener.setGatewayHardwareVer(jsonMessage.getString("zb_ver"));
                                        onGatewayNetChangeListener.setBindIp(ip);
                                        onGatewayNetChangeListener.refreshGatewayDone();
                                    }

                                    break;
                                }
                                // Firmware upgrade acknowledgement. A res of 1 means the gateway
                                // accepted it, and only that case is shown.
                                case 1004:
                                    if (mainActivity != null) {
                                        if (jsonMessage.getInt("res") == 1) {
                                            mainActivity.showToast(R.string.gateway_updateing);
                                        }
                                    }
                                    break;
                                // Full device list of one gateway. Entries are applied with
                                // isUpdateSelf false, so a bulk refresh updates values without
                                // sounding alarms or posting notifications.
                                case 1005:
                                    JSONArray jsonArray = jsonMessage.getJSONArray("dev_detail_list");

                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                                        setDevStatus(uuidAddDev, jsonObject, time, false);
                                    }
                                    EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_DEV"));
                                    EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeGET_DEV_STATUS_COMPLETE"));
                                    break;
                                // Single device reports pushed by the gateway. isUpdateSelf is
                                // true, so an alert in them can play a sound and post a
                                // notification.
                                case 2002:
                                case 2004:
                                    setDevStatus(uuidAddDev, jsonMessage, time, true);
                                    break;
                                // Reply to a 2003 parameter command (alert linkage mode or curtain
                                // position); only the linkage mode of a matching alert sensor is
                                // updated.
                                case 2003:
                                    setAlertDev(uuidAddDev, jsonMessage, time, true);
                                    break;
                                // Reply to a device command sent by operate; only the failure
                                // value -1 is shown.
                                case 2001:
                                    if (jsonMessage.getInt("res") == -1) {
                                        if (mainActivity != null) {
                                            mainActivity.showToast(context.getString(R.string.set_devtip));
                                        }
                                    }
                                    break;
                                // Scene list for one gateway. Scenes with the same name on
                                // different gateways are merged into one SceneModel that holds one
                                // BaseSceneModel per gateway.
                                case 1006:
                                    // join blocks this MQTT callback thread, and so every later
                                    // incoming message, until the registered scene-update thread
                                    // ends.
                                    if (updateSceneThread != null) {
                                        updateSceneThread.join();
                                    }
                                    JSONArray scenes = jsonMessage.getJSONArray("scene_list");
                                    LogUtil.i("GET_SCENE", "scenes: " + scenes);
                                    if (currentFamily != null) {
                                        LogUtil.i("GET_SCENE", "familyName: " + currentFamily.getName());
                                        LogUtil.i("GET_SCENE", "familySceneSize: " + currentFamily.getScenes().size());
                                        // First pass removes this gateway's old entries so the
                                        // list below fully replaces them. The index is stepped
                                        // back after each removal so the element that slides into
                                        // its place is still checked: with entries [A, B] both
                                        // from this gateway, removing A at j = 0 sets j to -1, the
                                        // loop raises it to 0, and B is examined next.
                                        for (int i = 0; i < currentFamily.getScenes().size(); i++) {
                                            SceneModel sceneModel = currentFamily.getScenes().get(i);
                                            for (int j = 0; j < sceneModel.getListBase().size(); j++) {
                                                BaseSceneModel baseSceneModel = sceneModel.getListBase().get(j);
                                                if (baseSceneModel.getUuid().equals(uuidAddDev)) {
                                                    sceneModel.getListBase().remove(baseSceneModel);
                                                    j--;
                                                }
                                            }
                                            // A scene that has lost its last gateway entry is
                                            // removed entirely, with the same index step-back as
                                            // above.
                                            if (sceneModel.getListBase().size() == 0) {
                                                currentFamily.getScenes().remove(sceneModel);
                                                i--;
                                            }
                                        }
                                    }
                                    for (int i = 0; i < scenes.length(); i++) {
                                        JSONObject scene = scenes.getJSONObject(i);
                                        // A scene without a name gets a fixed placeholder, so all
                                        // unnamed scenes merge into a single scene.
                                        String name = "未命名";
                                        if (scene.has("name")) {
                                            name = scene.getString("name");
                                        }
                                        // Negative picture indexes are clamped to 0 before use.
                                        int pic = scene.getInt("pic");
                                        if(pic < 0){
                                            pic = 0;
                                        }
                                        // One BaseSceneModel is built per gateway scene. It
                                        // carries the gateway's own scene id, which executeScene
                                        // and deleteScene need.
                                        BaseSceneModel baseSceneModel = new BaseSceneModel(scene.getInt("id"), uuidAddDev, name, pic);

                                        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
                                        if (familyModel != null) {
                                            boolean hasMatching = false;
                                            // Scenes are matched by name only. On a match, this
                                            // gateway's entry is replaced if it exists and added
                                            // if not, and the shared picture and name are
                                            // overwritten with this gateway's values.
                                            for (int j = 0; j < familyModel.getScenes().size(); j++) {
                                                SceneModel sceneModel = familyModel.getScenes().get(j);
                                                if (sceneModel.getName().equals(name)) {
                                                    boolean hasBase = false;
                                                    for (int k = 0; k < sceneModel.getListBase().size(); k++) {
                                                        if (uuidAddDev.equals(sceneModel.getListBase().get(k).getUuid())) {
                                                            sceneModel.setName(name);
                                                            sceneModel.setPic(pic);
                                                            sceneModel.getListBase().set(k, baseSceneModel);
                                                            hasBase = true;
                                                        }
                                                    }
                                                    if (!hasBase) {
                                                        sceneModel.setPic(pic);
                                                        sceneModel.setName(name);
                                                        sceneModel.getListBase().add(baseSceneModel);
                                                    }
                                                    hasMatching = true;
                                                }
                                            }
                                            // No scene of that name yet, so a new SceneModel is
                                            // created holding only this gateway's entry.
                                            if (!hasMatching) {
                                                SceneModel newScene = new SceneModel();
                                                newScene.getListBase().add(baseSceneModel);
                                                newScene.setPic(pic);
                                                newScene.setName(name);
                                                familyModel.getScenes().add(newScene);
                                            }

                                            // Each dev_list entry is resolved to a known
                                            // DeviceModel of this gateway by mac. Multi-channel
                                            // switches ("switch_2", "switch_3") are several
                                            // DeviceModels sharing one mac with lightIndex 0, 1
                                            // and 2, and the keys status, status_2 and status_3
                                            // select the channel.
                                            JSONArray scene_devices = scene.getJSONArray("dev_list");
                                            for (int j = 0; j < scene_devices.length(); j++) {
                                                JSONObject object = scene_devices.getJSONObject(j);
                                                String mac = object.getString("mac");
                                                for (GatewayModel gatewayModel : FamilyManager.getFamilyManager().getCurrentFamily().getGateways()) {
                                                    if (gatewayModel.getUuid().equals(uuidAddDev)) {
                                                        for (DeviceModel deviceModel : gatewayModel.getDevices()) {
                                                            if (deviceModel.getMac().equals(mac)) {
                                                                HashMap<String, Object> deviceMap = new HashMap<>();
                                                                // Example: entry {mac: M, status_2: 1} on a switch_3
                                                                // gives the channel with lightIndex 1 the map
                                                                // {device, operate 1}. Channels 0 and 2 match no
                                                                // key, so their maps stay empty and are skipped
                                                                // below.
                                                                if(deviceModel.getType().equals("switch_2") || deviceModel.getType().equals("switch_3")){
                                                                    if(object.has("status") && deviceModel.getLightIndex() == 0){
                                                                        deviceMap.put("device",deviceModel);
                                                                        deviceMap.put("operate",object.getInt("status"));
                                                                    }
                                                                    if(object.has("status_2") && deviceModel.getLightIndex() == 1){
                                                                        deviceMap.put("device",deviceModel);
                                                                        deviceMap.put("operate",object.getInt("status_2"));
                                                                    }
                                                                    if(object.has("status_3") && deviceModel.getLightIndex() == 2){
                                                                        deviceMap.put("device",deviceModel);
                                                                        deviceMap.put("operate",object.getInt("status_3"));
                                                                    }
                                                                }else{
                                                                    deviceMap.put("device",deviceModel);
                                                                    deviceMap.put("operate",object.getInt("status"));
                                                                }

                                                                // Only maps that found a channel are added, so a
                                                                // scene never holds an entry without a device.
                                                                if(!deviceMap.isEmpty()){
                                                                    baseSceneModel.getDevices().add(deviceMap);
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Posted once, after every scene of this gateway has been
                                    // merged.
                                    EventMessage eventMessage = new EventMessage("com.cyvelin.smartlifeREFRESH_SCENCE");
                                    EventBus.getDefault().post(eventMessage);
                                    break;
                                // Reply to a key-button query. Only the uid that asked handles it;
                                // a null current user throws here and ends in the outer catch.
                                case 2017:
                                    if (jsonMessage.getInt("uid") == UserManager.getUserManager().getCurrentUser(context).getUid()) {
                                        resolveKey4(jsonMessage);
                                    }

                                    break;
                                // Add-scene reply. res 1 is success, -2 has its own failure text
                                // and any other value is a generic failure. Failures are shown
                                // only to the requesting user, while success shows either the
                                // success toast or the refresh toast.
                                case 2005:
                                    if (mainActivity != null) {
                                        int res = jsonMessage.getInt("res");
                                        if (res == 1) {
                                            if (seq == CurrentUesrId && AddSceneActivity.activity != null) {
                                                AddSceneActivity.activity.finish();
                                            }
                                            mainActivity.showToast(seq == CurrentUesrId ? context.getString(R.string.add_scene_suc) : context.getString(R.string.flush_scene));

                                        } else if (res == -2) {
                                            if (seq == CurrentUesrId) {
                                                mainActivity.showToast(context.getString(R.string.add_scene_failedtip2));
                                            }
                                        } else {
                                            if (seq == CurrentUesrId) {
                                                mainActivity.showToast(context.getString(R.string.add_scene_failed));
                                            }
                                        }
                                    }
                                    break;
                                // Execute-scene reply, shown only to the user who asked.
                                case 2006:
                                    if (mainActivity != null && seq == CurrentUesrId) {
                                        int res = jsonMessage.getInt("res");
                                        mainActivity.showToast(res == 1 ? context.getString(R.string.actuating_scene) + context.getString(R.string.succeed) : context.getString(R.string.execute_scene_tip));
                                    }
                                    break;
                                // Delete-scene reply, handled on the UI thread. The matching
                                // gateway entry is removed by uuid and id, the scene is removed
                                // when it becomes empty, and the return leaves both for-each loops
                                // straight after the list is changed.
                                case 2007:
                                    if (mainActivity != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    if (jsonMessage.getInt("res") == 1) {
                                                        int sceneId = jsonMessage.getInt("id");
                                                        String delUUID = jsonMessage.getString("uuid");
                                                        // The current family is read again here because the
                                                        // runnable runs later than the message arrived.
                                                        List<SceneModel> scenes = FamilyManager.getFamilyManager().getCurrentFamily().getScenes();
                                                        for (SceneModel sceneModel : scenes) {
                                                            for (BaseSceneModel baseSceneModel : sceneModel.getListBase()) {
                                                                if (baseSceneModel.getUuid().equals(delUUID) && baseSceneModel.getId() == sceneId) {
                                                                    sceneModel.getListBase().remove(baseSceneModel);
                                                                    if (sceneModel.getListBase().isEmpty()) {
                                                                        FamilyManager.getFamilyManager().getCurrentFamily().getScenes().remove(sceneModel);

                                                                    }

                                                                    mainActivity.showToast(seq == CurrentUesrId ? context.getString(R.string.del_scene_suc) : context.getString(R.string.flush_scene));
                                                                    EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_SCENCE"));
                                                                    return;
                                                                }
                                                            }
                                                        }
                                                    } else {
                                                        // Failure is reported only to the user who sent the
                                                        // delete.
                                                        if (seq == CurrentUesrId) {
                                                            mainActivity.showToast(context.getString(R.string.del_scene_failed));
                                                        }
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                    }
                                    break;
                                // Timer-add reply. uid is read again into seq even though it was
                                // already copied before dispatch.
                                case 2008:
                                    if (mainActivity != null) {
                                        int res = jsonMessage.getInt("res");
                                        if (res == 1) {
                                            if (seq == CurrentUesrId && AlterSceneActivity.activity != null) {
                                                AlterSceneActivity.activity.finish();
                                            }
                                            mainActivity.showToast(seq == CurrentUesrId ? context.getString(R.string.update_scene_suc) : context.getString(R.string.flush_scene));
                                        } else if (res == -2) {
                                            if (seq == CurrentUesrId) {
                                                mainActivity.showToast(context.getString(R.string.add_scene_failedtip2));
                                            }
                                        } else {
                                            if (seq == CurrentUesrId) {
                                                mainActivity.showToast(context.getString(R.string.update_scene_failed));
                                            }
                                        }
                                    }
                                    break;
                                case 2009:
                                    if (mainActivity != null) {
                                        seq = jsonMessage.getInt("uid");
                                        if(jsonMessage.getInt("res")==1){
                                            mainActivity.showToast(seq==CurrentUesrId?"定时添加成功":"家人添加了一个定时");
                                        }else{
                                            if(seq==CurrentUesrId){
                                                mainActivity.showToast("定时添加失败");
                                            }
                                        }
                                    }
                                    break;
                                // Timer list for one gateway. Mode 2 timers trigger a scene and
                                // are built directly from the scene id; any other mode is a device
                                // timer resolved by getTimer.
                                case 1007:
                                    JSONArray timers = jsonMessage.getJSONArray("timer_list");
                                    LogUtil.i("GET_TIMER", "timers: " + timers);
                                    for (int i = 0; i < timers.length(); i++) {
                                        JSONObject timer = timers.getJSONObject(i);
                                        TimerModel model = null;
                                        // Example: {mode: 2, id: 7, scene: {id: 3}} becomes a
                                        // timer with id 7 pointing at scene id 3 on this gateway.
                                        if (timer.getInt("mode") == 2) {
                                            model = new TimerModel(timer.getInt("id"), timer.getString("execute_time"), timer.getString("repeat_day"), timer.getJSONObject("scene").getInt("id"), uuidAddDev);
                                        } else {
                                            model = getTimer(timer, uuidAddDev);
                                        }
                                        // Existing timers are overwritten in place when they
                                        // match, so repeated list replies do not create
                                        // duplicates.
                                        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
                                        boolean hasSame = false;
                                        boolean hasTag = false;
                                        if (familyModel != null) {
                                            // Scene timers match on scene name, execute time and
                                            // repeat days; timers whose scene model is missing on
                                            // either side are skipped.
                                            if (timer.getInt("mode") == 2) {
                                                for (int j = 0; j < familyModel.getTimers().size(); j++) {
                                                    TimerModel timerModel = familyModel.getTimers().get(j);
                                                    if (timerModel.getSceneModel() == null || model.getSceneModel() == null) {
                                                        continue;
                                                    }
                                                    if (timerModel.getSceneModel().getName().equals(model.getSceneModel().getName()) && timerModel.getExecuteTime().equals(model.getExecuteTime()) && timerModel.getRepeat().equals(model.getRepeat())) {
                                                        familyModel.getTimers().set(j, model);
                                                        hasSame = true;
                                                    }
                                                }
                                            } else {
                                                // Device timers match on timer id plus gateway uuid;
                                                // a new model that carries a scene model skips this
                                                // comparison.
                                                for (int j = 0; j < familyModel.getTimers().size(); j++) {
                                                    TimerModel timerModel = familyModel.getTimers().get(j);
                                                    if (model.getSceneModel() != null) {
                                                        continue;
                                                    }
                                                    if (model.getId() == timerModel.getId() && model.getUuid().equals(timerModel.getUuid())) {
                                                        familyModel.getTimers().set(j, model);
                                                        hasTag = true;
                                                    }
                                                }

                                            }
                                        }

                                        // Neither kind of match was found, so the timer is
                                        // appended. Nothing is stored when there is no current
                                        // family.
                                        if (familyModel != null && !hasSame && !hasTag) {
                                            familyModel.getTimers().add(model);
                                        }
                                    }
                                    // Posted once after the whole list, and only when the activity
                                    // is present.
                                    if (mainActivity != null) {

                                        EventMessage completeMessage = new EventMessage("com.cyvelin.smartlifeGET_TIMER_COMPLETE");
                                        EventBus.getDefault().post(completeMessage);
                                    }
                                    break;
                                // Timer-delete reply. The first timer with the same id and gateway
                                // uuid is removed, and the loop stops straight after the removal.
                                case 2010:
                                    if(jsonMessage.getInt("res") == 1){
                                        int timerId = jsonMessage.getInt("id");
                                        for (TimerModel timerModel : FamilyManager.getFamilyManager().getCurrentFamily().getTimers()) {
                                            if (timerModel.getId() == timerId && uuidAddDev.equals(timerModel.getUuid())) {
                                                FamilyManager.getFamilyManager().getCurrentFamily().getTimers().remove(timerModel);
                                                if (mainActivity != null) {
                                                    EventMessage completeMessage = new EventMessage("com.cyvelin.smartlifeGET_TIMER_COMPLETE");
                                                    EventBus.getDefault().post(completeMessage);
                                                }
                                                break;
                                            }
                                        }
                                        // Success text depends on who sent the delete; failures
                                        // are shown only to the requester.
                                        mainActivity.showToast(seq==CurrentUesrId?"定时删除成功":"家人删除了一个定时");
                                    }else{
                                        if(seq==CurrentUesrId){
                                            mainActivity.showToast("定时删除失败");
                                        }
                                    }
                                    break;
                                // Linkage-add reply. res -2 has its own failure text (duplicate
                                // name), other non-1 values a generic one.
                                case 2011:
                                    if (mainActivity != null) {
                                        seq = jsonMessage.getInt("uid");
                                        int res = jsonMessage.getInt("res");
                                        if(res == 1){
                                            mainActivity.showToast(seq == CurrentUesrId ? "联动添加成功" : "家人添加了一个联动");
                                        }else if(res == -2){
                                            if (seq == CurrentUesrId) {
                                                mainActivity.showToast("联动添加失败，名称重复");
                                            }
                                        }else{
                                            if (seq == CurrentUesrId) {
                                                mainActivity.showToast("联动添加失败");
                                            }
                                        }
                                    }
                                    break;
                                // Linkage list for one gateway. Mode 2 linkages trigger scenes and
                                // are built straight from the JSON arrays; others are resolved to
                                // devices by getLinkage.
                                case 1008:
                                    JSONArray linkages = jsonMessage.getJSONArray("linkage_list");
                                    LogUtil.d("messageArrived",jsonMessage.toString());
                                    for (int i = 0; i < linkages.length(); i++) {
                                        JSONObject jsonObject = linkages.getJSONObject(i);
                                        LinkageModel linkageModel = null;
                                        if (jsonObject.getInt("mode") == 2) {
                                            linkageModel = new LinkageModel(jsonObject.getInt("id"), jsonObject.getString("remarks"), jsonObject.getString("start_time"), jsonObject.getString("end_time"), jsonObject.getString("repeat_day"), jsonObject.getJSONArray("scene_list"), uuidAddDev, jsonObject.getJSONArray("condition_list"));
                                        } else {
                                            // An entry that getLinkage cannot parse is skipped,
                                            // and the rest of the list is still processed.
                                            try {
                                                linkageModel = getLinkage(jsonObject, uuidAddDev);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                continue;

                                            }
                                        }
                                        // Matched by linkage id and gateway uuid; a match is
                                        // replaced in place, otherwise the linkage is appended.
                                        // The completion event is posted for each entry.
                                        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
                                        if (familyModel != null) {
                                            boolean hasSame = false;
                                            for (int j = 0; j < familyModel.getLinkages().size(); j++) {
                                                LinkageModel alermodel = familyModel.getLinkages().get(j);
                                                if (alermodel.getLinkage_id() == linkageModel.getLinkage_id() && alermodel.getUuid().equals(linkageModel.getUuid())) {
                                                    FamilyManager.getFamilyManager().getCurrentFamily().getLinkages().set(j, linkageModel);
                                                    hasSame = true;
                                                }
                                            }
                                            if (!hasSame) {
                                                familyModel.getLinkages().add(linkageModel);
                                            }

                                            if (mainActivity != null) {
                                                EventMessage completeMessage = new EventMessage("com.cyvelin.smartlifeGET_LINKAGE_COMPLETE");
                                                EventBus.getDefault().post(completeMessage);
                                            }
                                        }
                                    }
                                    break;
                                // Linkage-delete reply. Removal matches on linkage id alone, not
                                // on gateway uuid, and stops after the first hit.
                                case 2012: {
                                    int res = jsonMessage.getInt("res");
                                    seq = jsonMessage.getInt("uid");
                                    if(res==1){
                                        int linkageId = jsonMessage.getInt("id");
                                        for (LinkageModel linkageModel : FamilyManager.getFamilyManager().getCurrentFamily().getLinkages()) {
                                            if (linkageModel.getLinkage_id() == linkageId) {
                                                FamilyManager.getFamilyManager().getCurrentFamily().getLinkages().remove(linkageModel);
                                                break;
                                            }
                                        }

                                        if (mainActivity != null) {
                                            EventMessage completeMessage = new EventMessage("com.cyvelin.smartlifeGET_LINKAGE_COMPLETE");
                                            EventBus.getDefault().post(completeMessage);
                                        }
                                        mainActivity.showToast(seq==CurrentUesrId?"联动删除成功":"家人删除了一个联动");
                                    }else{
                                        if(seq==CurrentUesrId){
                                            mainActivity.showToast("联动删除失败");
                                        }
                                    }
                                    break;
                                }
                                // Device-add reply. res 1 and 0 both reach the first dialog
                                // branch, but only 1 shows success and stores the device; 4 means
                                // the device already exists; any other value shows the server's
                                // info text when one is present.
                                case 2013:
                                    if (mainActivity != null) {
                                        final int resAddServer = jsonMessage.getInt("res");

                                        if (resAddServer == 1 || resAddServer == 0) {
                                            final String devName = jsonMessage.getString("name");
                                            final String devMac = jsonMessage.getString("mac");
                                            final String devType = jsonMessage.getString("type");
                                            // Multi-channel switches keep one comma-separated name
                                            // per channel, so missing channel names are filled
                                            // with the placeholder. For switch_3 with P as
                                            // placeholder: "Hall" gives "Hall,P,P"; "Hall," splits
                                            // to one part and ends with a comma, giving
                                            // "Hall,P,P"; ",Desk" splits to two parts and starts
                                            // with a comma, giving "P,Desk,P"; "Hall,Desk" gives
                                            // "Hall,Desk,P".
                                            String name = devName;
                                            if(devType.equals("switch_2")){
                                                if(!devName.contains(",")){
                                                    name = devName+",未命名";
                                                }
                                            }
                                            if(devType.equals("switch_3")){
                                                if(devName.contains(",")){
                                                    if(devName.split(",").length == 1 && devName.endsWith(",")){
                                                        name = devName+"未命名,未命名";
                                                    }
                                                    if(devName.split(",").length == 2 && devName.startsWith(",")){
                                                        name = "未命名"+devName+",未命名";
                                                    }
                                                    if(devName.split(",").length == 2 && !devName.startsWith(",")){
                                                        name = devName+",未命名";
                                                    }
                                                }else{
                                                    name = devName+",未命名,未命名";
                                                }
                                            }
                                            final String finalName = name;
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (resAddServer == 1) {
                                                        new HintDialog(ActivityCollector.getActivityCollector().getCurrentActivity(), context.getString(R.string.add_dev), context.getString(R.string.add_dev) + context.getString(R.string.succeed), false).showDialog();
                                                        // The gateway's local record keeps devices in one
                                                        // string: records joined by "&&", each made of name,
                                                        // type, mac and a flag separated by "_jshouse_". The
                                                        // mac test is a substring search, so a device
                                                        // already listed is not appended twice.
                                                        GatewayInfo gatewayInfo = DaoHelper.getHelper().queryGatewayfromUuid(mainActivity, uuidAddDev);

                                                        if (gatewayInfo != null ) {
                                                            String add = "";
                                                            if(!gatewayInfo.getEquipment().contains(devMac)){
                                                                add = finalName+ "_jshouse_" + devType + "_jshouse_" + devMac + "_jshouse_" + "false" + "&&";
                                                            }
                                                            gatewayInfo.setEquipment(gatewayInfo.getEquipment() + add);
                                                            DaoHelper.getHelper().save(mainActivity, gatewayInfo, 2);

                                                            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_ROOM"));

                                                        }
                                                    } else {
                                                        new HintDialog(context, context.getString(R.string.add_dev), context.getString(R.string.add_dev) + context.getString(R.string.failed), false).showDialog();
                                                    }
                                                }
                                            });
                                        } else if (resAddServer == 4) {
                                            // The exists case builds its texts from the current
                                            // activity rather than from the stored context.
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new HintDialog(ActivityCollector.getActivityCollector().getCurrentActivity(), ActivityCollector.getActivityCollector().getCurrentActivity().getString(R.string.add_dev), ActivityCollector.getActivityCollector().getCurrentActivity().getString(R.string.add_dev)+context.getString(R.string.failed)+","+ActivityCollector.getActivityCollector().getCurrentActivity().getString(R.string.dev_exist), false).showDialog();
                                                }
                                            });
                                        } else {
                                            // Other failure codes show the server's own text, and
                                            // show nothing when info is missing or null.
                                            if (!jsonMessage.isNull("info")) {
                                                final String info = jsonMessage.getString("info");
                                                mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new HintDialog(context, context.getString(R.string.add_dev), info, false).showDialog();
                                                    }
                                                });
                                            }
                                        }
                                    }
                                    break;
                                // Device-delete reply, handled on the UI thread. The room
                                // assignment of all three possible channels of the mac is cleared
                                // with -1, and every record containing the mac is dropped from the
                                // stored equipment string.
                                case 2014:
                                    if (mainActivity != null) {
                                        mainActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    int res = jsonMessage.getInt("res");
                                                    if (res == 1) {
                                                        String delUUID = jsonMessage.getString("uuid");
                                                        String delMac = jsonMessage.getString("mac");
                                                        SPManager.getSPManager().setDeviceRoomId(mainActivity,delMac,0,-1);
                                                        SPManager.getSPManager().setDeviceRoomId(mainActivity,delMac,1,-1);
                                                        SPManager.getSPManager().setDeviceRoomId(mainActivity,delMac,2,-1);
                                                        new HintDialog(ActivityCollector.getActivityCollector().getCurrentActivity(), context.getString(R.string.delect_dev), context.getString(R.string.delect_dev) + context.getString(R.string.succeed), false).showDialog();
                                                        GatewayInfo gatewayInfo = DaoHelper.getHelper().queryGatewayfromUuid(mainActivity, delUUID);
                                                        if (gatewayInfo != null) {
                                                            // The equipment string is rebuilt with "&&" after
                                                            // each kept record; for example "a&&b&&" with b
                                                            // deleted becomes "a&&".
                                                            String str = "";
                                                            String[] equipments = gatewayInfo.getEquipment().split("&&");
                                                            for (String equipment : equipments) {
                                                                if (!equipment.contains(delMac)) {
                                                                    str += equipment + "&&";
                                                                }
                                                            }
                                                            gatewayInfo.setEquipment(str);
                                                            DaoHelper.getHelper().save(mainActivity, gatewayInfo, 2);
                                                            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_ROOM"));

                                                        }

                                                    } else {
                                                        new HintDialog(context, context.getString(R.string.delect_dev), context.getString(R.string.delect_dev) + context.getString(R.string.failed), false).showDialog();
                                                        ToastMessge.showMessage(mainActivity, context.getString(R.string.delect_dev) + context.getString(R.string.failed));
                                                    }
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }

                                            }
                                        });
                                    }
                                    break;
                                // Key-button save reply, handled only for the uid that sent it;
                                // success also posts SET_KEY4_COMPLETE so the settings screen can
                                // react.
                                case 2015:
                                    if (jsonMessage.getInt("uid") == UserManager.getUserManager().getCurrentUser(context).getUid()) {
                                        int res = jsonMessage.getInt("res");
                                        if (mainActivity != null) {
                                            if (res == 1) {
                                                ToastMessge.showMessageOnThread(context, context.getString(R.string.set_key4) + context.getString(R.string.succeed));
                                                EventMessage completeMessage = new EventMessage("com.cyvelin.smartlifeSET_KEY4_COMPLETE");
                                                EventBus.getDefault().post(completeMessage);
                                            } else {

                                                ToastMessge.showMessageOnThread(context, context.getString(R.string.set_key4) + context.getString(R.string.failed));

                                            }
                                        }
                                    }

                                    break;
                                // Family data version change. All four versions arrive as strings
                                // and go through Integer.parseInt, so a non-numeric value ends in
                                // the outer catch. Families this user owns store the changed type
                                // through SPManager; for other families only type "4" is acted on,
                                // by requesting a camera refresh.
                                case 9999:
                                    if (mainActivity != null) {
                                        String familyIdStr = jsonMessage.getString("family_id");
                                        String type = jsonMessage.getString("type");
                                        if (familyIdStr != null && !"".equals(familyIdStr)) {
                                            int familyId = Integer.parseInt(familyIdStr);
                                            FamilyModel familyModel = FamilyManager.getFamilyManager().getFamily(familyId);
                                            if (familyModel != null) {
                                                familyModel.setVer(Integer.parseInt(jsonMessage.getString("room_version")),
                                                        Integer.parseInt(jsonMessage.getString("gateway_version")),
                                                        Integer.parseInt(jsonMessage.getString("remote_version")),
                                                        Integer.parseInt(jsonMessage.getString("camera_version")), 1);
                                                if(familyModel.isMyFamily()){
                                                    SPManager.getSPManager().updateVer(mainActivity,Integer.parseInt(familyIdStr), Integer.parseInt(type));
                                                }else {
                                                    if ("4".equals(type)) {
                                                        EventMessage emvvv = new EventMessage("com.cyvelin.smartlifeREFRESH_CAMERA");
                                                        EventBus.getDefault().post(emvvv);
                                                    }
                                                }

                                            }

                                        }
                                    }
                                    break;
                                // Family invitation. It is handled only for the matching app_type
                                // and only when the unique field differs from this phone's
                                // ConstantManager.PHONE_MAC, so the device that sent the
                                // invitation does not prompt itself.
                                case 9003:
                                    if (jsonMessage.has("app_type") && jsonMessage.getString("app_type").equals("ddzd")) {
                                        if (jsonMessage.has("unique") && !jsonMessage.getString("unique").equals(ConstantManager.PHONE_MAC)) {
                                            final String username = jsonMessage.getString("parent_phone");
                                            final String name = jsonMessage.getString("parent_name");
                                            final String familyName = jsonMessage.getString("family_name");
                                            final int id = jsonMessage.getInt("id");
                                            if (mainActivity != null) {
                                                mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        new AlertDialog.Builder(ActivityCollector.getActivityCollector().getCurrentActivity(), R.style.MyDialog)
                                                                .setTitle(context.getString(R.string.receive_invitation))
                                                                .setMessage(name + "(" + username + ")" + context.getString(R.string.invitaion_min) + "(" + familyName + ")")
                                                                .setPositiveButton(R.string.btn_apply, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog1, int which1) {
                                                                        dialog1.dismiss();
                                                                        // Accepting sends status 1 and refreshes the family
                                                                        // list once the server confirms; denying sends -1
                                                                        // without dismissing the dialog explicitly.
                                                                        new SetInviteTask(id, 1).execute();
                                                                    }
                                                                })
                                                                .setNegativeButton(R.string.btn_deny, new DialogInterface.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(DialogInterface dialog1, int which1) {
                                                                        new SetInviteTask(id, -1).execute();
                                                                    }
                                                                })
                                                                .create().show();

                                                    }
                                                });
                                            }
                                        }
                                    }
                                    break;
                                // This user was removed from a family. Management screens for that
                                // family are closed first, then a dialog is shown and the family
                                // list is refreshed.
                                case 9004:
                                    if (mainActivity != null) {
                                        if (jsonMessage.has("app_type") && jsonMessage.getString("app_type").equals("ddzd")) {
                                            final int familyId = jsonMessage.getInt("family_id");
                                            finishManageActivity(familyId);
                                            final String familyName = jsonMessage.getString("family_name");
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    new MAlertDialog.Builder(mainActivity)
                                                            .setTitle("您已被移出家庭")
                                                            .setMessage("您被移出了[" + familyName + "]")
                                                            .setPositiveButton(R.string.btn_i_know, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                                    dialogInterface.dismiss();
                                                                }
                                                            })
                                                            .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialogInterface, int i) {

                                                                }
                                                            })
                                                            .create().show();
                                                    EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_FAMILY"));
                                                }
                                            });

                                        }
                                    }
                                    break;
                                // Login notice on the user topic, of the kind sendOnlineMessage
                                // sends. resuuid starts at 1, meaning another session; it becomes
                                // 0 when the notice comes from this session, and any other session
                                // forces this one offline.
                                case 9006:
                                    int resuuid = 1;
                                    if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                        break;
                                    } else if (jsonMessage.getInt("uid") != UserManager.getUserManager().getCurrentUser(context).getUid()) {
                                        break;
                                    }
                                    if (!jsonMessage.has("app_type") || !jsonMessage.getString("app_type").equals("ddzd")) {
                                        break;
                                    }
                                    // A notice carrying a cookie counts as this session only if
                                    // the cookie equals NetManager.USER_SESSION. Without a cookie,
                                    // both the ip stored for the user and the device identifier
                                    // must match.
                                    String cook = jsonMessage.optString("cookie", null);
                                    final String ip ;
                                    ip = jsonMessage.getString("ip");
                                    if (cook != null) {
                                        if (cook.equals(NetManager.USER_SESSION)) {
                                            resuuid = 0;
                                        }
                                    } else {
                                        String imeixx = ((TelephonyManager) MyApplication.app.getSystemService(Context
                                                .TELEPHONY_SERVICE)).getDeviceId();
                                        String imei = jsonMessage.getString("imei");
                                        if (ip.equals(UserManager.getUserManager().getCurrentUser(context).getIp()) && imei.equals(imeixx)) {
                                            resuuid = 0;
                                        }
                                    }

                                    // For another session, the offline notice is shown through the
                                    // presenter before logging out, or the logout happens directly
                                    // when there is no activity.
                                    if (resuuid != 0) {
                                        if (mainActivity != null) {
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mainActivity.getPresenter().showOffline(ip);
                                                    UserManager.getUserManager().logout();
                                                }
                                            });
                                        } else {
                                            UserManager.getUserManager().logout();
                                        }
                                    }
                                    break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            LogUtil.d("messageArrived", "message: " + message.toString());
                        }
                    }

                    @Override
                    public void deliveryComplete(IMqttDeliveryToken arg0) {

                    }
                });
            }

            // Options are built once with a clean session, a 5 s connect timeout and a 20 s
            // keep-alive. They are kept for later calls unless initIRMqtt has replaced them.
            if (options == null) {
                options = new MqttConnectOptions();
                options.setCleanSession(true);
                options.setUserName("admin");// 设置连接的用户名
                options.setPassword("password".toCharArray());// 设置连接的密码
                options.setConnectionTimeout(5);// 设置连接超时时间 单位为秒
                options.setKeepAliveInterval(20);// 设置会话心跳时间 单位为秒
            }
            // Connecting and subscribing happen on a new thread, so initMqtt returns before the
            // connection exists.
            connectSubscribe(isReconnection);


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts only when the removed family is the current one. The current activity is finished when
     * its simple class name equals the simple name of one of the management screens or managers
     * listed.
     */
    private void finishManageActivity(int familyId) {
        FamilyModel currentFamily = FamilyManager.getFamilyManager().getCurrentFamily();
        if (currentFamily != null && familyId == currentFamily.getId()) {
            Activity currentActivity = ActivityCollector.getActivityCollector().getCurrentActivity();
            String name = currentActivity.getClass().getSimpleName();
            for (int i = 0; i < 2; i++) {
                if (name.equals(ThisFamilyAcitivity.class.getSimpleName()) || name.equals(DeviceManager.class.getSimpleName()) || name.equals(RoomManager.class.getSimpleName()) || name.equals(GatewayManageActivity.class.getSimpleName()) || name.equals(ThisGatewayActivity.class.getSimpleName()) || name.equals(IRManageActivity.class.getSimpleName()) || name.equals(YKCenterManagerActivity.class.getSimpleName())) {
                    currentActivity.finish();
                }
            }
        }
    }

    /**
     * Sends the answer to a family invitation off the UI thread. The result is parsed on the UI
     * thread: success with status 1 refreshes families, a server-side failure shows its info text,
     * and a response that is not valid JSON shows a generic failure toast.
     */
    private class SetInviteTask extends AsyncTask<Object, String, String> {

        private int id;
        private int status;

        public SetInviteTask(int id, int status) {
            this.id = id;
            this.status = status;
        }

        /**
         * Network call on the AsyncTask worker thread; its return value is the raw response body
         * that onPostExecute parses.
         */
        @Override
        protected String doInBackground(Object[] params) {
            return NetManager.getNetManager().setInviteStatus(id, status);
        }

        /**
         * Nothing is shown or posted once mainActivity has been cleared.
         */
        @Override
        protected void onPostExecute(String s) {
            try {
                if (mainActivity != null) {
                    JSONObject jsonObject = new JSONObject(s);
                    if (jsonObject.getBoolean("success")) {

                        if (status == 1) {
                            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_FAMILY"));
                        }

                    } else {
                        ToastMessge.showMessage(context, jsonObject.getString("info"));
                    }

                }
            } catch (Exception e) {
                e.toString();
                if (mainActivity != null) {
                    ToastMessge.showMessage(mainActivity, mainActivity.getString(R.string.failed));
                }
            }
        }
    }

    /**
     * Registered thread that the scene-list handler joins before merging.
     */
    public void setUpdateSceneThread(Thread updateSceneThread) {
        this.updateSceneThread = updateSceneThread;
    }

    /**
     * Builds and connects the IR client unless a connect is already running or the client is
     * connected. irConnecting is set before any work and cleared in connectIRSubscribe after the
     * connect attempt.
     */
    private void initIRMqtt() {
        if (irConnecting || IRmqttClient != null && IRmqttClient.isConnected()) {
            return;
        }
        irConnecting = true;
        try {
            String clientId = UUID.randomUUID().toString();
            // A fresh client with a random id replaces any old IR client object; the old one is
            // not disconnected here.
            IRmqttClient = new MqttClient(ConstantManager.MQTT_IR_SERVER, clientId, new MemoryPersistence());// 创建客户端
            // Replaces the shared options with a 6 s keep-alive, which also affects the next
            // gateway connect.
            options = new MqttConnectOptions();
            options.setCleanSession(true);
            options.setUserName("admin");// 设置连接的用户名
            options.setPassword("password".toCharArray());// 设置连接的密码
            options.setConnectionTimeout(5);// 设置连接超时时间 单位为秒
            options.setKeepAliveInterval(6);
            // The IR callback declares throws Exception, so parsing errors leave messageArrived
            // instead of being caught here.
            IRmqttClient.setCallback(new MqttCallback() {

                // A lost IR connection goes through reConnect, which checks both clients.
                @Override
                public void connectionLost(Throwable throwable) {
                    LogUtil.d("messageArrived", "throwable: " + throwable);

                    reConnect();

                }

                // Every IR message must carry cmd and uuid; a missing uuid throws out of the
                // callback.
                @Override
                public void messageArrived(String s, MqttMessage mqttMessage) throws Exception {

                    JSONObject jsonObject = new JSONObject(mqttMessage.toString());
                    LogUtil.d("irmessageArrived", jsonObject);
                    int cmd = jsonObject.getInt("cmd");
                    String uuid = jsonObject.getString("uuid");

                    switch (cmd) {
                        // Online notice. A message with a type belongs to Wi-Fi equipment (only
                        // "wifi_socket" is handled); without a type it is an IR hub, which is
                        // marked online together with all its remotes, and fw_ver is stored when
                        // present.
                        case 1001:
                            if (jsonObject.has("type")) {

                                String type = jsonObject.getString("type");
                                switch (type) {
                                    case "wifi_socket":
                                        setWifiDevStatus(uuid, jsonObject, 1);
                                        break;
                                    default:
                                        break;
                                }

                            } else {
                                List<YKCenterModel> gizWifiDevices = YKManager.getykManager().gizWifiDevices;
                                for (final YKCenterModel ym : gizWifiDevices) {
                                    if (uuid.equals(ym.getUuid())) {
                                        if (!jsonObject.isNull("fw_ver")) {
                                            ym.setFw_ver(jsonObject.getString("fw_ver"));
                                        }
                                        ym.setOnline(true);
                                        List<YKModel> ykModelList = ym.getYkModelList();
                                        for (YKModel ykModel : ykModelList) {
                                            ykModel.setOnline(true);
                                        }
                                        // The listener is checked again inside the runnable
                                        // because it may be cleared between posting and running.
                                        if (mainActivity != null) {
                                            if (deviceControllerListener != null) {
                                                mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (deviceControllerListener != null) {
                                                            deviceControllerListener.updateDeviceState(ym);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }
                            break;

                        // Offline notice, the mirror of 1001: Wi-Fi sockets get online 0, and hubs
                        // plus their remotes are marked offline.
                        case 1003:
                            if (jsonObject.has("type")) {
                                String type = jsonObject.getString("type");
                                switch (type) {
                                    case "wifi_socket":
                                        setWifiDevStatus(uuid, jsonObject, 0);
                                        break;
                                    default:
                                        break;
                                }
                            } else {
                                List<YKCenterModel> gizWifiDevices = YKManager.getykManager().gizWifiDevices;
                                for (final YKCenterModel ym : gizWifiDevices) {
                                    if (uuid.equals(ym.getUuid())) {
                                        ym.setOnline(false);
                                        if (!jsonObject.isNull("fw_ver")) {
                                            ym.setFw_ver(jsonObject.getString("fw_ver"));
                                        }
                                        List<YKModel> ykModelList = ym.getYkModelList();
                                        for (YKModel ykModel : ykModelList) {
                                            ykModel.setOnline(false);
                                        }
                                        if (mainActivity != null) {
                                            if (deviceControllerListener != null) {
                                                mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (deviceControllerListener != null) {
                                                            deviceControllerListener.updateDeviceState(ym);
                                                        }
                                                    }
                                                });
                                            }
                                        }
                                    }
                                }
                            }

                            break;
                        // IR firmware upgrade reply. It is forwarded only to the user whose uid is
                        // in seq, which arrives as a string and is parsed.
                        case 3002:
                            if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                break;
                            } else if (Integer.parseInt(jsonObject.getString("seq")) != UserManager.getUserManager().getCurrentUser(context).getUid()) {
                                break;
                            }

                            EventMessage em = new EventMessage("com.cyvelin.smartlifeIR_UPDATE_FW");
                            em.put("res",jsonObject.getInt("res"));
                            EventBus.getDefault().post(em);

                            break;

                        // Wi-Fi device state reply, the answer to getWifiDevState. The device is
                        // marked online and its status applied.
                        case 1008:
                            setWifiDevStatus(uuid, jsonObject, 1);
                            break;

                        // Infrared send or learn report. The record is read before the uid check,
                        // so a report without record_data throws even when it belongs to another
                        // user.
                        case 1012:
                            String record = null;
                            if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                break;
                            }

                            record = jsonObject.getJSONObject("record_data").getString("record");

                            if (Integer.parseInt(jsonObject.getString("seq")) != UserManager.getUserManager().getCurrentUser(context).getUid()) {
                                break;
                            }

                            // A successful send only vibrates; learn start and timeout are
                            // forwarded to the learning screen as REFRESH_YK_LEARN events.
                            if ("IR_SEND_SUCESS".equals(record)) {
                                VibratorManager.getVibratorManager().vibrateShort();
                            }

                            if ("IR_LEARN_TIMEOUT".equals(record)) {
                                EventMessage eventMessage = new EventMessage("com.cyvelin.smartlifeREFRESH_YK_LEARN");
                                eventMessage.put("learn_code", "IR_LEARN_TIMEOUT");
                                EventBus.getDefault().post(eventMessage);
                            }

                            if ("IR_LEARN_START".equals(record)) {
                                EventMessage eventMessage = new EventMessage("com.cyvelin.smartlifeREFRESH_YK_LEARN");
                                eventMessage.put("learn_code", "IR_LEARN_START");
                                EventBus.getDefault().post(eventMessage);
                            }
                            break;

                        // Learned code report. Only the requester vibrates, but every user
                        // receives the code as the learn_code of REFRESH_YK_LEARN.
                        case 1014:
                            if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                break;
                            }
                            if (Integer.parseInt(jsonObject.getString("seq")) == UserManager.getUserManager().getCurrentUser(context).getUid()) {
                                VibratorManager.getVibratorManager().vibrateShort();
                            }

                            record = jsonObject.getJSONObject("record_data").getString("record");
                            EventMessage eventMessage = new EventMessage("com.cyvelin.smartlifeREFRESH_YK_LEARN");
                            eventMessage.put("learn_code", record);
                            EventBus.getDefault().post(eventMessage);

                            break;
                        // Same as 1014 except the learned code is forwarded with the prefix "02".
                        case 1013:
                            if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                break;
                            }
                            if (Integer.parseInt(jsonObject.getString("seq")) == UserManager.getUserManager().getCurrentUser(context).getUid()) {
                                VibratorManager.getVibratorManager().vibrateShort();
                            }
                            record = jsonObject.getJSONObject("record_data").getString("record");
                            eventMessage = new EventMessage("com.cyvelin.smartlifeREFRESH_YK_LEARN");
                            eventMessage.put("learn_code", "02" + record);
                            EventBus.getDefault().post(eventMessage);

                            break;

                        // Same as 1014 except the learned code is forwarded with the prefix "02_".
                        case 1015:
                            if (UserManager.getUserManager().getCurrentUser(context) == null) {
                                break;
                            }
                            if (Integer.parseInt(jsonObject.getString("seq")) == UserManager.getUserManager().getCurrentUser(context).getUid()) {
                                VibratorManager.getVibratorManager().vibrateShort();
                            }
                            record = jsonObject.getJSONObject("record_data").getString("record");
                            eventMessage = new EventMessage("com.cyvelin.smartlifeREFRESH_YK_LEARN");
                            eventMessage.put("learn_code", "02_" + record);
                            EventBus.getDefault().post(eventMessage);
                            break;
                        default:
                            break;
                    }

                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken iMqttDeliveryToken) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Connecting runs even if building the client above threw, in which case
        // connectIRSubscribe works with whatever IRmqttClient then holds.
        connectIRSubscribe();
    }

    /**
     * Builds a device timer from a 1007 entry. The device is looked up by mac across every gateway
     * of the family, with the channel chosen by status, status_2 or status_3 as in the scene
     * merge. A JSON error returns the timer built so far, possibly without a device, and there is
     * no result at all without a current family.
     */
    private TimerModel getTimer(JSONObject jsonObject, String uuid) {
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel != null) {
            TimerModel timerModel = null;
            try {
                timerModel = new TimerModel(jsonObject.getInt("id"), jsonObject.getString("execute_time"), jsonObject.getString("repeat_day"), uuid);
                JSONObject deviceJson = jsonObject.getJSONObject("dev");
                // The search stops at the start of the next gateway once a device has been set, so
                // a device found in an earlier gateway is not replaced by one found later.
                for (GatewayModel gatewayModel : familyModel.getGateways()) {
                    if (timerModel.getDeviceModel() != null) {
                        return timerModel;
                    }
                    for (DeviceModel deviceModel : gatewayModel.getDevices()) {
                        if (deviceModel.getMac().equals(deviceJson.getString("mac"))) {

                            String type = deviceModel.getType();
                            // Example: dev {mac: M, status_3: 0} matches only the channel with
                            // lightIndex 2 and gives the timer value 0.
                            if(type.equals("switch_2") || type.equals("switch_3")){
                                if (deviceJson.has("status") && deviceModel.getLightIndex() == 0) {
                                    timerModel.setDeviceModel(deviceModel);
                                    timerModel.setValue(deviceJson.getInt("status"));
                                }
                                if (deviceJson.has("status_2") && deviceModel.getLightIndex() == 1) {
                                    timerModel.setDeviceModel(deviceModel);
                                    timerModel.setValue(deviceJson.getInt("status_2"));
                                }
                                if (deviceJson.has("status_3") && deviceModel.getLightIndex() == 2) {
                                    timerModel.setDeviceModel(deviceModel);
                                    timerModel.setValue(deviceJson.getInt("status_3"));
                                }
                            }else{
                                timerModel.setDeviceModel(deviceModel);
                                timerModel.setValue(deviceJson.getInt("status"));
                            }

                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reached when no gateway holds the mac; the timer then has no device model.
            return timerModel;
        }
        return null;
    }

    /**
     * Builds a device linkage from a 1008 entry: the target device comes from "dev", and one
     * BaseDeviceModel is built for each condition whose mac matches a device. JSON errors
     * propagate to the caller, which skips the entry.
     */
    private LinkageModel getLinkage(JSONObject jsonObject, String uuid) throws JSONException {
        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel != null) {
            // The time window and repeat days are copied as strings without checking.
            LinkageModel linkageModel = new LinkageModel(jsonObject.getInt("id"), jsonObject.getString("remarks"), jsonObject.getString("start_time"), jsonObject.getString("end_time"), jsonObject.getString("repeat_day"), uuid);
            ArrayList<BaseDeviceModel> list = new ArrayList<BaseDeviceModel>();
            JSONObject deviceJson = jsonObject.getJSONObject("dev");
            JSONArray conditionList = jsonObject.getJSONArray("condition_list");
            for (GatewayModel gatewayModel : familyModel.getGateways()) {
                for (DeviceModel deviceModel : gatewayModel.getDevices()) {
                    // Target lookup scans every gateway, not only the one named by uuid; the
                    // channel is chosen by the status keys as in getTimer.
                    if (deviceModel.getMac().equals(deviceJson.getString("mac"))) {
                        String type = deviceModel.getType();
                        if(type.equals("switch_2") || type.equals("switch_3")){
                            if (deviceJson.has("status") && deviceModel.getLightIndex() == 0) {
                                linkageModel.setDeviceModel(deviceModel);
                                linkageModel.setDev_value(deviceJson.getInt("status"));
                            }
                            if (deviceJson.has("status_2") && deviceModel.getLightIndex() == 1) {
                                linkageModel.setDeviceModel(deviceModel);
                                linkageModel.setDev_value(deviceJson.getInt("status_2"));
                            }
                            if (deviceJson.has("status_3") && deviceModel.getLightIndex() == 2) {
                                linkageModel.setDeviceModel(deviceModel);
                                linkageModel.setDev_value(deviceJson.getInt("status_3"));
                            }
                        }else{
                            linkageModel.setDeviceModel(deviceModel);
                            linkageModel.setDev_value(deviceJson.getInt("status"));
                        }
                    }
                    // Conditions are matched against every device. Multi-channel switches use the
                    // key of their channel, alert-condition types read "alert", and other devices
                    // read "status".
                    for (int j = 0; j < conditionList.length(); j++) {
                        JSONObject conditionJson = conditionList.getJSONObject(j);
                        if (deviceModel.getMac().equals(conditionJson.getString("mac"))) {
                            BaseDeviceModel baseDeviceModel = new BaseDeviceModel();
                            baseDeviceModel.setDeviceModel(deviceModel);
                            String type = deviceModel.getType();
                            if(type.equals("switch_2") || type.equals("switch_3")){
                                if (conditionJson.has("status") && deviceModel.getLightIndex() == 0) {
                                    baseDeviceModel.setValue(conditionJson.getInt("status"));
                                    list.add(baseDeviceModel);
                                }
                                if (conditionJson.has("status_2") && deviceModel.getLightIndex() == 1) {
                                    baseDeviceModel.setValue(conditionJson.getInt("status_2"));
                                    list.add(baseDeviceModel);
                                }
                                if (conditionJson.has("status_3") && deviceModel.getLightIndex() == 2) {
                                    baseDeviceModel.setValue(conditionJson.getInt("status_3"));
                                    list.add(baseDeviceModel);
                                }
                            }else{
                                if (DeviceManager.getDeviceManager().isAlertCondition(conditionJson.getString("type"))) {
                                    baseDeviceModel.setValue(conditionJson.getInt("alert"));
                                    list.add(baseDeviceModel);
                                } else {
                                    baseDeviceModel.setValue(conditionJson.getInt("status"));
                                    list.add(baseDeviceModel);
                                }
                            }

                        }
                    }
                    // The same list object is set after each device, so after the last device the
                    // linkage holds every matched condition.
                    linkageModel.setConditionDev(list);
                }
            }
            return linkageModel;
        }
        return null;
    }

    /**
     * Sends a mode 1 linkage, where the conditions switch one device. Each condition map must hold
     * "mac", "type" and an "operation" MqttOperation, whose key and value become one JSON field;
     * an operation with key "status" and value 1 gives {"mac": ..., "type": ..., "status": 1}.
     */
    public void addLinkage(String uuid, String mac, String type, MqttOperation mqttOperation, String remarks, ArrayList<HashMap<String, Object>> conditionList, int timeLimit, String startTime, String endTime, String repeatDay) {
        JSONObject object = new JSONObject();
        JSONObject dev = new JSONObject();
        JSONArray conditions = new JSONArray();

        try {
            object.put("cmd", 2011);
            object.put("uuid", uuid);
            object.put("time", System.currentTimeMillis() / 1000);
            object.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            object.put("mode", 1);
            dev.put("mac", mac);
            dev.put("type", type);
            dev.put(mqttOperation.getOperation(), mqttOperation.getValue());
            for (HashMap<String, Object> hashMap : conditionList) {
                JSONObject condition = new JSONObject();
                condition.put("mac", hashMap.get("mac"));
                condition.put("type", hashMap.get("type"));
                MqttOperation operation = (MqttOperation) hashMap.get("operation");
                condition.put(operation.getOperation(), operation.getValue());
                conditions.put(condition);
            }
            object.put("condition_list", conditions);
            object.put("dev", dev);
            object.put("remarks", remarks);
            object.put("time_limit", timeLimit);
            // time_limit 1 uses the given window; any other value sends the whole day, 00:00 to
            // 23:59.
            if (timeLimit == 1) {
                object.put("start_time", startTime);
                object.put("end_time", endTime);
            } else {
                object.put("start_time", "00:00");
                object.put("end_time", "23:59");
            }
            object.put("repeat_day", repeatDay);
            publish(uuid, object.toString());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Sends a mode 2 linkage, where the conditions trigger scenes by their gateway scene ids
     * instead of a single device.
     */
    public void addLinkage(String uuid, ArrayList<Integer> scenes, String remarks, ArrayList<HashMap<String, Object>> conditionList, int timeLimit, String startTime, String endTime, String repeatDay) {
        JSONObject object = new JSONObject();
        JSONArray conditions = new JSONArray();
        JSONArray scenesArray = new JSONArray();
        try {
            object.put("cmd", 2011);
            object.put("uuid", uuid);
            object.put("time", System.currentTimeMillis() / 1000);
            object.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            object.put("mode", 2);
            for (HashMap<String, Object> hashMap : conditionList) {
                JSONObject condition = new JSONObject();
                condition.put("mac", hashMap.get("mac"));
                condition.put("type", hashMap.get("type"));
                MqttOperation operation = (MqttOperation) hashMap.get("operation");
                condition.put(operation.getOperation(), operation.getValue());
                conditions.put(condition);
            }
            object.put("condition_list", conditions);
            for (Integer sceneId : scenes) {
                scenesArray.put(sceneId);
            }
            object.put("scene_list", scenesArray);
            object.put("remarks", remarks);
            object.put("time_limit", timeLimit);
            if (timeLimit == 1) {
                object.put("start_time", startTime);
                object.put("end_time", endTime);
            } else {
                object.put("start_time", "00:00");
                object.put("end_time", "23:59");
            }
            object.put("repeat_day", repeatDay);
            publish(uuid, object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a new scene to one gateway as cmd 2005; the reply is handled in the 2005 branch. Each
     * map needs a "device" DeviceModel and an int "operate"; a missing operate fails while
     * unboxing and aborts the whole command in the catch.
     */
    public void addScene(int pic, String uuid, String name, ArrayList<HashMap<String, Object>> list) {
        JSONObject sceneJson = new JSONObject();
        try {
            sceneJson.put("cmd", 2005);
            sceneJson.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            sceneJson.put("uuid", uuid);
            sceneJson.put("name", name);
            sceneJson.put("pic", pic);
            JSONArray dev_list = new JSONArray();
            for (HashMap<String, Object> hashMap : list) {
                JSONObject jsonObject = new JSONObject();
                DeviceModel deviceModel = (DeviceModel) hashMap.get("device");
                jsonObject.put("mac", deviceModel.getMac());
                jsonObject.put("type", deviceModel.getType());
                // The channel decides the key: lightIndex 1 of a switch_2 with operate 0 is sent
                // as {"mac": ..., "type": "switch_2", "status_2": 0}. A multi-channel switch with
                // an index other than 0, 1 or 2 is sent without any status key.
                int operate = (int) hashMap.get("operate");

                if (deviceModel.getType().equals("switch_1")) {
                    jsonObject.put("status", operate);
                } else if(deviceModel.getType().equals("switch_2") || deviceModel.getType().equals("switch_3")) {
                    if (deviceModel.getLightIndex() == 0) {
                        jsonObject.put("status", operate);
                    } else if (deviceModel.getLightIndex() == 1) {
                        jsonObject.put("status_2", operate);
                    } else if (deviceModel.getLightIndex() == 2) {
                        jsonObject.put("status_3", operate);
                    }
                }else{
                    jsonObject.put("status", operate);
                }
                dev_list.put(jsonObject);
            }
            sceneJson.put("dev_list", dev_list);
            sceneJson.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, sceneJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same encoding as addScene but as cmd 2008 with the gateway scene id; the reply is handled in
     * the 2008 branch.
     */
    public void updateScene(int pic, String uuid, int sceneId, String name, ArrayList<HashMap<String, Object>> list) {
        JSONObject sceneJson = new JSONObject();
        try {
            sceneJson.put("cmd", 2008);
            sceneJson.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            sceneJson.put("uuid", uuid);
            sceneJson.put("id", sceneId);
            sceneJson.put("pic", pic);
            // A null name is left out of the message rather than sent as null.
            if (name != null) {
                sceneJson.put("name", name);
            }
            JSONArray dev_list = new JSONArray();
            for (HashMap<String, Object> hashMap : list) {
                JSONObject jsonObject = new JSONObject();
                DeviceModel deviceModel = (DeviceModel) hashMap.get("device");
                jsonObject.put("mac", deviceModel.getMac());
                jsonObject.put("type", deviceModel.getType());
                int operate = (int) hashMap.get("operate");

                if (deviceModel.getType().equals("switch_1")) {
                    jsonObject.put("status", operate);
                } else if(deviceModel.getType().equals("switch_2") || deviceModel.getType().equals("switch_3")) {
                    if (deviceModel.getLightIndex() == 0) {
                        jsonObject.put("status", operate);
                    } else if (deviceModel.getLightIndex() == 1) {
                        jsonObject.put("status_2", operate);
                    } else if (deviceModel.getLightIndex() == 2) {
                        jsonObject.put("status_3", operate);
                    }
                }else{
                    jsonObject.put("status", operate);
                }
                dev_list.put(jsonObject);
            }
            sceneJson.put("dev_list", dev_list);
            sceneJson.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, sceneJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks one gateway to run one of its scenes; only the requester sees the 2006 reply.
     */
    public void executeScene(String uuid, int sceneId) {
        JSONObject sceneJson = new JSONObject();
        try {
            sceneJson.put("cmd", 2006);
            sceneJson.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            sceneJson.put("uuid", uuid);
            sceneJson.put("id", sceneId);
            sceneJson.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, sceneJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a scene on one gateway; the 2007 reply removes it from the local model.
     */
    public void deleteScene(String uuid, int id) {
        JSONObject deleteJson = new JSONObject();
        try {
            deleteJson.put("cmd", 2007);
            deleteJson.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            deleteJson.put("uuid", uuid);
            deleteJson.put("id", id);
            deleteJson.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, deleteJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized so that callbacks from both clients and sending threads cannot start
     * overlapping reconnects. It returns early without network, when both clients are connected,
     * or when the application says not to reconnect.
     */
    public synchronized void reConnect() {

        if (!NetManager.getNetManager().isNetworkAvailable(context)) {
            return;
        }
        // Both clients must be connected for the early return, so the loss of either one leads to
        // a reconnect attempt.
        boolean isConnected = mqttClient != null && mqttClient.isConnected()
                && IRmqttClient != null && IRmqttClient.isConnected();

        if (isConnected) {
            return;
        }
        if (!MyApplication.app.shouldReconnect()) {
            return;
        }
        // A reconnect is already running, so only the reconnecting toast is shown.
        if (isReconnecting) {
            showReconnect();
            return;
        }
        // The flag is set before any attempt, so a connectionLost that fires during the attempt
        // only shows the toast.
        isReconnecting = true;
        final MainActivity mainActivity = this.mainActivity;

        // Retry after 3 s that runs only if isReconnecting is still true, which means no
        // connectSubscribe thread has finished in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isReconnecting) {
                    showReconnect();
                    initMqtt(true);
                    initIRMqtt();
                }
            }
        },3 * 1000);

        // Without a gateway client the whole setup is rebuilt; otherwise the existing client is
        // connected again. initIRMqtt returns at once when the IR client is connected or
        // connecting.
        if (mqttClient == null) {
            showReconnect();
            initMqtt(true);
            initIRMqtt();
        } else {
            connectSubscribe(true);
            initIRMqtt();
        }
    }
    /**
     * Created together with the instance on the thread that first calls getMqttManager; the
     * no-argument Handler constructor needs that thread to have a Looper, and its runnables run on
     * it.
     */
    private Handler handler = new Handler();

    /**
     * The toast appears only while the application reports being in the foreground.
     */
    private void showReconnect() {
        if (mainActivity != null) {
            if (MyApplication.app.isForeground()) {
                mainActivity.showToast(R.string.reconnecting);
            }

        }
    }

    /**
     * Listener told about each alert sensor's mac and, after every status update, that statuses
     * changed.
     */
    public void setOnGetDevStatusListener(OnGetDevStatusListener onGetDevStatusListener) {
        this.onGetDevStatusListener = onGetDevStatusListener;
    }

    /**
     * Applies a 2003 reply: the linkage mode of each alert sensor with this mac on this gateway is
     * set. The time and isUpdateSelf arguments are not used, and a missing current family or field
     * ends in the catch.
     */
    public void setAlertDev(String uuid, JSONObject jsonObject, long time, boolean isUpdateSelf) {
        try {
            String mac = jsonObject.getString("mac");
            FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
            List<GatewayModel> gateways = familyModel.getGateways();
            for (GatewayModel gatewayModel : gateways) {
                if (gatewayModel.getUuid().equals(uuid)) {
                    for (DeviceModel deviceModel : gatewayModel.getDevices()) {
                        if (!deviceModel.getMac().equals(mac)) {
                            continue;
                        }
                        // Types are tested with isAlertSensor below, a substring test.
                        if (isAlertSensor(deviceModel.getType())) {
                            deviceModel.setLinkageModel(jsonObject.getInt("linkage_mode"));
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Marks Wi-Fi equipment with this uuid online (type 1) or offline (type 0) and copies status
     * when present; only "wifi_socket" is updated. Within each room the search stops at the first
     * match, and UPDATE_DEV is posted once per match.
     */
    private void setWifiDevStatus(final String uuid, final JSONObject jsonObject, int type) {
        try {
            final FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
            List<RoomModel> rooms = familyModel.getRooms();

            for (RoomModel roomModel : rooms) {
                List<WifiEquipmentModel> wifiEquipments = roomModel.getWifiEquipments();
                for (WifiEquipmentModel wifiEquipmentModel : wifiEquipments) {
                    // Wi-Fi equipment is matched by uuid, because each such device has its own
                    // IR-server topic.
                    if (uuid.equals(wifiEquipmentModel.getUuid())) {
                        String devType = wifiEquipmentModel.getType();
                        switch (devType) {
                            case "wifi_socket":
                                wifiEquipmentModel.setOnline(type);
                                if (jsonObject.has("status")) {
                                    wifiEquipmentModel.setValue(jsonObject.getInt("status"));
                                }
                                break;
                            default:
                                break;
                        }
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_DEV"));
                        break;
                    }
                }

            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Applies one device report from a gateway to the matching DeviceModel: online state, curtain
     * position, linkage mode, alert handling and the value by type. isUpdateSelf is true only for
     * pushed reports (2002/2004), which are the only ones that can raise an alarm. A missing
     * required field aborts the whole entry in the catch.
     */
    private void setDevStatus(String uuid, JSONObject jsonObject, long time, boolean isUpdateSelf) {
        try {
            String mac = jsonObject.getString("mac");
            int status = 1;
            int linkageMode = -1;
            // A report without "online" counts as online.
            if (jsonObject.has("online")) {
                status = jsonObject.getInt("online");
            }
            // -1 stands for no linkage_mode in the report and never overwrites the stored mode.
            if (jsonObject.has("linkage_mode")) {
                linkageMode = jsonObject.getInt("linkage_mode");
            }
            FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
            List<GatewayModel> gateways = familyModel.getGateways();

            for (GatewayModel gatewayModel : gateways) {
                if (gatewayModel.getUuid().equals(uuid)) {
                    for (DeviceModel deviceModel : gatewayModel.getDevices()) {
                        if (deviceModel.getMac().equals(mac)) {
                            deviceModel.setOnline(status);
                            // Curtains must carry "position"; without it getInt throws and nothing
                            // after this line is applied.
                            if (deviceModel.getType().equals("curtain")) {
                                deviceModel.setCurtainPosition(jsonObject.getInt("position"));
                            }

                            // The event is posted only when the mode really changed, and carries
                            // the mac so listeners can filter.
                            if (deviceModel.getLinkageModel() != linkageMode && linkageMode != -1) {
                                deviceModel.setLinkageModel(linkageMode);
                                EventMessage eventMessage = new EventMessage("com.cyvelin.smartlifeGET_DEV_LINKAGE_COMPLETE");
                                eventMessage.put("mac", mac);
                                EventBus.getDefault().post(eventMessage);
                            }


                            // The listener is told about every report for an alert sensor, alarm
                            // or not.
                            if (isAlertSensor(deviceModel.getType())) {
                                if (onGetDevStatusListener != null) {
                                    onGetDevStatusListener.getDevStatus(deviceModel.getMac());
                                }
                                // An alarm is considered only when the stored value is 1 and the
                                // linkage mode is 0. The stored value is the one before this
                                // report, because the value update happens further below.
                                if (deviceModel.getValue() == 1 && deviceModel.getLinkageModel() == 0) {
                                    boolean hasAlert = false;
                                    // Protocol 3 reports carry status_list as one object, and
                                    // sound_light devices never alarm on it; other reports carry
                                    // an array, and any element with alert 1 raises the alarm.
                                    if (jsonObject.has("protocol")) {
                                        if (jsonObject.getInt("protocol") == 3) {
                                            JSONObject statusJson = jsonObject.getJSONObject("status_list");
                                            if (!deviceModel.getType().equals("sound_light")) {
                                                if (statusJson.getInt("alert") == 1) {
                                                    hasAlert = true;
                                                }
                                            }
                                        } else {
                                            JSONArray statusList = jsonObject.getJSONArray("status_list");
                                            for (int i = 0; i < statusList.length(); i++) {
                                                JSONObject statusJson = statusList.getJSONObject(i);
                                                if (statusJson.getInt("alert") == 1) {
                                                    hasAlert = true;
                                                }
                                            }
                                        }
                                    } else {
                                        JSONArray statusList = jsonObject.getJSONArray("status_list");
                                        for (int i = 0; i < statusList.length(); i++) {
                                            JSONObject statusJson = statusList.getJSONObject(i);
                                            if (statusJson.getInt("alert") == 1) {
                                                hasAlert = true;
                                            }
                                        }
                                    }
                                    // Sound index passed to SoundManager.playAlert: door 2, gas 3,
                                    // pir 4, smoke 5, water 6, and 1 for every other alert type.
                                    int alertType = 1;
                                    if (deviceModel.getType().equals("door")) {
                                        alertType = 2;
                                    } else if (deviceModel.getType().equals("gas")) {
                                        alertType = 3;
                                    } else if (deviceModel.getType().equals("smoke")) {
                                        alertType = 5;
                                    } else if (deviceModel.getType().equals("water")) {
                                        alertType = 6;
                                    } else if (deviceModel.getType().equals("pir")) {
                                        alertType = 4;
                                    }
                                    // Pushed alarms only: the sensor records the alert and its
                                    // time and plays the sound. The cast expects alert-sensor
                                    // models to be SensorDM instances.
                                    if (hasAlert && isUpdateSelf) {
                                        SensorDM sensorDM = (SensorDM) deviceModel;

                                        sensorDM.setAlert(1);

                                        sensorDM.setLastAlertTime(time);
                                        SoundManager.getSoundManager().playAlert(alertType);

                                        // A system notification is added only while the app is in
                                        // the background; its title embeds the report time
                                        // formatted by Tools.
                                        if(!MyApplication.app.isForeground()){
                                            Tools tools = new Tools();
                                            notiftId+=2;
                                            builder.setContentTitle("警告！" + tools.getProbableTime(time) + "有设备报警");
                                            builder.setContentText("点击查看");
                                            Notification notification = builder.getNotification();
                                            notification.flags |= Notification.FLAG_AUTO_CANCEL;
                                            manager.notify(notiftId, notification);


                                        }
                                        // Listeners refresh the message count, and an open warning
                                        // screen reloads its data.
                                        if (mainActivity != null && mainActivity.getPresenter() != null) {

                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_MESSAGE"));

                                                    if (ActivityCollector.getActivityCollector().getCurrentActivity().getClass().getSimpleName().equals(WaringMessageActivity.class.getSimpleName())) {
                                                        WaringMessageActivity waringMessageActivity = (WaringMessageActivity) ActivityCollector.getActivityCollector().getCurrentActivity();
                                                        waringMessageActivity.getPresenter().initData();
                                                    }

                                                }
                                            });
                                        }
                                    }


                                }
                            }
                            // Values by type. Multi-channel switches take the key of their own
                            // channel, so one report updates each channel model of the same mac.
                            if (deviceModel.getType().equals("switch_1") && jsonObject.has("status")) {
                                deviceModel.setValue(jsonObject.getInt("status"));
                            } else if(deviceModel.getType().equals("switch_2") || deviceModel.getType().equals("switch_3")) {
                                if (deviceModel.getLightIndex() == 0 && jsonObject.has("status")) {
                                    deviceModel.setValue(jsonObject.getInt("status"));
                                } else if (deviceModel.getLightIndex() == 1 && jsonObject.has("status_2")) {
                                    deviceModel.setValue(jsonObject.getInt("status_2"));
                                } else if (deviceModel.getLightIndex() == 2 && jsonObject.has("status_3")) {
                                    deviceModel.setValue(jsonObject.getInt("status_3"));
                                }
                            } else if (deviceModel.getType().equals("socket")) {
                                deviceModel.setValue(jsonObject.getInt("status"));
                            } else if (deviceModel.getType().equals("lock")) {
                                // Lock reports with a record are turned into a name by Tools.
                                // Names ending in "%" are compared with the fingerprint name
                                // stored for this user, and any mismatch plays alert sound 7.
                                if (jsonObject.has("record")) {

                                    String str = jsonObject.getString("record");
                                    Tools tools = new Tools();
                                    String name = tools.getNameByRecord(str);

                                    if (name.endsWith("%")) {
                                        String mm = SPManager.getSPManager().getUserFinger(mainActivity, UserManager.getUserManager().getCurrentUser(context).getUid() + "");
                                        if (!mm.equals(name)) {
                                            SoundManager.getSoundManager().playAlert(7);
                                        }
                                    }
                                }

                            } else if (deviceModel.getType().equals("curtain")) {
                                // position is handled above
                            } else if ("meter_socket".equals(deviceModel.getType())) {
                                // Energy socket: "relay" is the on/off value, key_enable and
                                // switch_attr are copied as raw ints.
                                EnergySocketDM energySocketDM = (EnergySocketDM) deviceModel;
                                if (jsonObject.has("relay")) {
                                    deviceModel.setValue(jsonObject.getInt("relay"));
                                }
                                if (jsonObject.has("key_enable")) {
                                    energySocketDM.isEnableBtn = jsonObject.getInt("key_enable");
                                }
                                if (jsonObject.has("switch_attr")) {
                                    energySocketDM.statusAfterOn = jsonObject.getInt("switch_attr");
                                }
                                // Readings arrive as tenths and are formatted with at most one
                                // decimal in the default locale: current 1234 becomes "123.4"
                                // followed by the unit; voltage and power must be present whenever
                                // current is.
                                if (jsonObject.has("current")) {
                                    NumberFormat numberFormat = NumberFormat.getNumberInstance();
                                    numberFormat.setMaximumFractionDigits(1);
                                    energySocketDM.current = numberFormat.format(jsonObject.getDouble("current") / 10) + "毫安";
                                    energySocketDM.voltage = numberFormat.format(jsonObject.getDouble("voltage") / 10) + "伏";
                                    energySocketDM.power = numberFormat.format(jsonObject.getDouble("power") / 10) + "瓦";
                                }
                            } else if ("pir".equals(deviceModel.getType())) {
                                // PIR sensors take their value from "online" under protocol 3 and
                                // from "work_status" otherwise.
                                if (jsonObject.has("protocol")) {
                                    if (jsonObject.getInt("protocol") == 3) {
                                        deviceModel.setValue(jsonObject.getInt("online"));
                                    } else {
                                        deviceModel.setValue(jsonObject.getInt("work_status"));
                                    }
                                } else {
                                    deviceModel.setValue(jsonObject.getInt("work_status"));
                                }

                            } else if ("door".equals(deviceModel.getType())) {
                                if (jsonObject.has("status")) {
                                    deviceModel.setValue(jsonObject.getInt("status"));
                                }
                            } else if (DeviceManager.getDeviceManager().isKeyDevice(deviceModel.getType())) {
                                // Key panels: each key_n present is resolved by getKey to a device
                                // or scene binding, and GET_KEY4_COMPLETE is posted even when no
                                // key was present.
                                Key4Model key4Model = (Key4Model) deviceModel;
                                if (jsonObject.has("key_1")) {
                                    getKey(jsonObject, gatewayModel, key4Model, 0);
                                }
                                if (jsonObject.has("key_2")) {
                                    getKey(jsonObject, gatewayModel, key4Model, 1);
                                }
                                if (jsonObject.has("key_3")) {
                                    getKey(jsonObject, gatewayModel, key4Model, 2);
                                }
                                if (jsonObject.has("key_4")) {
                                    getKey(jsonObject, gatewayModel, key4Model, 3);
                                }
                                if (jsonObject.has("key_5")) {
                                    getKey(jsonObject, gatewayModel, key4Model, 4);
                                }
                                if (jsonObject.has("key_6")) {
                                    getKey(jsonObject, gatewayModel, key4Model, 5);
                                }
                                EventMessage eventMessage = new EventMessage("com.cyvelin.smartlifeGET_KEY4_COMPLETE");
                                EventBus.getDefault().post(eventMessage);
                            } else if ("sound_light".equals(deviceModel.getType())) {
                                deviceModel.setValue(jsonObject.getInt("status"));
                            } else if ("arm".equals(deviceModel.getType())) {
                                deviceModel.setValue(jsonObject.getInt("status"));
                            }
                        }
                    }
                }
            }
            // Runs once per call, after the device loops, so a 1005 list posts UPDATE_DEV once per
            // entry and once more at the end.
            if (onGetDevStatusListener != null) {
                onGetDevStatusListener.getDevStatus();
            }
            EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_DEV"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves one button binding of a key panel. Index 0 to 5 selects "key_1" to "key_6". Mode 1
     * binds a device of this gateway matched by mac and channel index, mode 2 binds this gateway's
     * scene entry with the given id, and other modes leave the stored binding unchanged.
     */
    private void getKey(JSONObject jsonObject, GatewayModel gatewayModel, Key4Model key4Model, int i) throws JSONException {
        String json = "key_1";
        switch (i) {
            case 0:
                json = "key_1";
                break;
            case 1:
                json = "key_2";
                break;
            case 2:
                json = "key_3";
                break;
            case 3:
                json = "key_4";
                break;
            case 4:
                json = "key_5";
                break;
            case 5:
                json = "key_6";
                break;
        }
        // The key object must exist; callers check has(...) before calling.
        JSONObject key_1 = jsonObject.getJSONObject(json);
        if (key_1.getInt("mode") == 1) {
            JSONObject key_dev = key_1.getJSONObject("key_dev");
            String mac = key_dev.getString("mac");
            for (DeviceModel deviceModel : gatewayModel.getDevices()) {
                if (!deviceModel.getMac().equals(mac)) {
                    continue;
                }
                // Example: key_dev {mac: M, index: 1} binds the channel of M whose lightIndex is
                // 1.
                if (deviceModel.getLightIndex() == key_dev.getInt("index")) {
                    switch (i) {
                        case 0:
                            key4Model.setDeviceModel0(deviceModel);
                            break;
                        case 1:
                            key4Model.setDeviceModel1(deviceModel);
                            break;
                        case 2:
                            key4Model.setDeviceModel2(deviceModel);
                            break;
                        case 3:
                            key4Model.setDeviceModel3(deviceModel);
                            break;
                        case 4:
                            key4Model.setDeviceModel4(deviceModel);
                            break;
                        case 5:
                            key4Model.setDeviceModel5(deviceModel);
                            break;
                    }
                }
            }
        } else if (key_1.getInt("mode") == 2) {
            // Only scene entries from this gateway are considered, because scene ids are per
            // gateway.
            JSONObject scenes = key_1.getJSONObject("scene");
            int id = scenes.getInt("id");
            for (SceneModel sceneModel : FamilyManager.getFamilyManager().getCurrentFamily().getScenes()) {
                for (BaseSceneModel baseSceneModel : sceneModel.getListBase()) {
                    if (!baseSceneModel.getUuid().equals(gatewayModel.getUuid())) {
                        continue;
                    }
                    if (baseSceneModel.getId() == id) {
                        switch (i) {
                            case 0:
                                key4Model.setSceneModel0(baseSceneModel);
                                break;
                            case 1:
                                key4Model.setSceneModel1(baseSceneModel);
                                break;
                            case 2:
                                key4Model.setSceneModel2(baseSceneModel);
                                break;
                            case 3:
                                key4Model.setSceneModel3(baseSceneModel);
                                break;
                            case 4:
                                key4Model.setSceneModel4(baseSceneModel);
                                break;
                            case 5:
                                key4Model.setSceneModel5(baseSceneModel);
                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Listener for gateway online changes and the details of 1001 replies.
     */
    public void setOnGatewayNetChangeListener(OnGatewayNetChangeListener onGatewayNetChangeListener) {
        this.onGatewayNetChangeListener = onGatewayNetChangeListener;
    }

    /**
     * Listener told on the UI thread when an IR hub goes online or offline.
     */
    public void setOnDeviceControllerListener(IDeviceControllerListener onDeviceControllerListener) {
        this.deviceControllerListener = onDeviceControllerListener;
    }

    /**
     * Connects the gateway client on a new thread and subscribes both user topics with QoS 2. Any
     * failure, including a null client, ends in the catch, after which isReconnecting is still
     * cleared.
     */
    private void connectSubscribe(final boolean isReconnection) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Read before connecting, so the family refresh below runs only when this call
                    // made the connection.
                    boolean wasConnected = mqttClient.isConnected();
                    synchronized (connectLock) { // a connect already under way is waited for
                        if (!mqttClient.isConnected()) {
                            mqttClient.connect(options);
                        }
                    }
                    // Without a logged-in user, the personal topic uses the id saved by SPManager.
                    if (UserManager.getUserManager().getCurrentUser(context) == null) {
                        mqttClient.subscribe("2017/user/" + SPManager.getSPManager().getUserID(context), 2);
                        mqttClient.subscribe("2017/user/", 2);
                    } else {
                        mqttClient.subscribe("2017/user/" + UserManager.getUserManager().getCurrentUser(context).getUid(), 2);
                        mqttClient.subscribe("2017/user/", 2);
                    }

                    // a fresh connection reloads a family already loaded, whose topics were subscribed while it was down
                    if (!wasConnected && (isReconnection || FamilyManager.getFamilyManager().getCurrentFamily() != null)) {
                        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_FAMILY"));
                        LogUtil.i("t", "REFRESH_FAMILY: ");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared whether or not the connect worked, which stops the delayed retry in
                // reConnect if it has not run yet.
                if (isReconnecting) {
                    isReconnecting = false;
                    MainActivity mainActivity = MqttManager.this.mainActivity;

                }
            }
        }).start();
    }

    /**
     * Connects the IR client on a new thread, then subscribes each hub on its own thread with QoS
     * 2 and finally the Wi-Fi equipment of the current family.
     */
    private void connectIRSubscribe() {
        // The client is captured now, so this thread keeps working with it even if initIRMqtt
        // later replaces the field.
        final MqttClient client = IRmqttClient;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    client.connect(options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Cleared after the connect attempt whatever its result, so a later initIRMqtt can
                // try again.
                irConnecting = false;
                for (int i = 0; i < YKManager.getykManager().gizWifiDevices.size(); i++) {
                    final YKCenterModel ym = YKManager.getykManager().gizWifiDevices.get(i);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                client.subscribe("2017/ir/" + ym.getUuid() + "/toapp", 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                // Wi-Fi devices listen on the same client: subscribed again once it is connected.
                if (FamilyManager.getFamilyManager().getCurrentFamily() != null) subscribeWifiDev();
            }
        }).start();
    }

    /**
     * Subscribes one Wi-Fi device's IR topic on its own thread; the caller does not wait for it.
     */
    private void subscribeWifi(final String uuid) {
        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    IRmqttClient.subscribe("2017/ir/" + uuid + "/toapp", 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Renews every hub subscription on the IR client: all hub topics are unsubscribed first, then
     * subscribed again, one after another on a single thread. A missing or disconnected client
     * leads to reConnect instead.
     */
    public void getIRState() {

        if (IRmqttClient == null || !IRmqttClient.isConnected()) {
            reConnect();
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                for (int i = 0; i < YKManager.getykManager().gizWifiDevices.size(); i++) {

                    YKCenterModel ym = YKManager.getykManager().gizWifiDevices.get(i);
                    try {
                        IRmqttClient.unsubscribe("2017/ir/" + ym.getUuid() + "/toapp");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                for (int i = 0; i < YKManager.getykManager().gizWifiDevices.size(); i++) {

                    YKCenterModel ym = YKManager.getykManager().gizWifiDevices.get(i);
                    try {
                        IRmqttClient.subscribe("2017/ir/" + ym.getUuid() + "/toapp", 2);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        }).start();
    }

    /**
     * Removes the IR-topic subscription of every Wi-Fi device in the current family, one thread
     * per device.
     */
    public void unsubscribeWifiDev() {
        List<RoomModel> rooms = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();
        for (int i = 0; i < rooms.size(); i++) {
            final RoomModel roomModel = rooms.get(i);
            List<WifiEquipmentModel> wifiEquipments = roomModel.getWifiEquipments();
            for (final WifiEquipmentModel wifiEquipmentModel : wifiEquipments) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            IRmqttClient.unsubscribe("2017/ir/" + wifiEquipmentModel.getUuid() + "/toapp");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        }
    }
    /**
     * Removes each gateway topic of the current family from the gateway client, one thread per
     * gateway.
     */
    public void unsubscribeGateway() {
        for (int i = 0; i < FamilyManager.getFamilyManager().getCurrentFamily().getGateways().size(); i++) {
            final GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().getGateways().get(i);

            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        mqttClient.unsubscribe("2018/" + gatewayModel.getUuid() + "/toapp");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();

        }

    }
    /**
     * Removes every hub topic from the IR client, one thread per hub.
     */
    public void unsubscribeIr() {
        for (int i = 0; i < YKManager.getykManager().gizWifiDevices.size(); i++) {
            final YKCenterModel ym = YKManager.getykManager().gizWifiDevices.get(i);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        IRmqttClient.unsubscribe("2017/ir/" + ym.getUuid() + "/toapp");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }

    }

    /**
     * Requests the full state of each gateway of the current family one after another on a single
     * thread; each gateway takes about 2 to 4 s because of the pauses in getGatewayInfo(uuid).
     */
    public void getGatewayInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < FamilyManager.getFamilyManager().getCurrentFamily().getGateways().size(); i++) {
                    GatewayModel gatewayModel = FamilyManager.getFamilyManager().getCurrentFamily().getGateways().get(i);
                    try {
                        getGatewayInfo(gatewayModel.getUuid());
                    } catch (MqttException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Starts one thread per Wi-Fi device of the current family to subscribe to it and request its
     * state.
     */
    public void subscribeWifiDev() {
        List<RoomModel> rooms = FamilyManager.getFamilyManager().getCurrentFamily().getRooms();
        for (int i = 0; i < rooms.size(); i++) {
            final RoomModel roomModel = rooms.get(i);
            List<WifiEquipmentModel> wifiEquipments = roomModel.getWifiEquipments();
            for (final WifiEquipmentModel wifiEquipmentModel : wifiEquipments) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            getWifiDevInfo(wifiEquipmentModel.getUuid());
                        } catch (Exception e) {
                            e.toString();
                        }
                    }
                }).start();

            }
        }

    }

    /**
     * Resets the server fields, disconnects the gateway client in the background and drops the
     * activity. The IR client and the stored context are left as they are.
     */
    public void clear() {
        serverId = 0;
        server = "tcp://203.0.113.10:61613";
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mqttClient.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        mainActivity = null;
    }

    /**
     * Disconnects the gateway client on a background thread because disconnect blocks; the IR
     * client stays connected.
     */
    public void disconnect() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mqttClient.disconnect();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Subscribes to a gateway and requests its status (1001), devices (1005), scenes (1006),
     * timers (1007) and linkages (1008) in that order, pausing between requests. The subscription
     * runs on its own thread and is not awaited before the first request goes out.
     */
    private void getGatewayInfo(final String uuid) throws
            MqttException, JSONException, InterruptedException {
        subscribe(uuid);
        getGWHardwareInfo(uuid);
        Random random = new Random();
        // nextInt(1000) gives 0 to 999, and % 501 reduces that to 0 to 500, so each pause lasts
        // 500 to 1000 ms; nextInt 700 gives 700 % 501 = 199, a 699 ms pause.
        int randomtime = 500 + random.nextInt(1000) % (1000 - 500 + 1);
        Thread.sleep(randomtime);
        getDevInfo(uuid);
        randomtime = 500 + random.nextInt(1000) % (1000 - 500 + 1);
        Thread.sleep(randomtime);
        getScene(uuid);
        randomtime = 500 + random.nextInt(1000) % (1000 - 500 + 1);
        Thread.sleep(randomtime);
        getTimer(uuid);
        randomtime = 500 + random.nextInt(1000) % (1000 - 500 + 1);
        Thread.sleep(randomtime);
        getLinkage(uuid);
    }

    /**
     * Subscribes to one Wi-Fi device, waits 500 to 1000 ms, then asks it for its state.
     */
    public void getWifiDevInfo(final String uuid) throws JSONException, MqttException, InterruptedException {
        subscribeWifi(uuid);
        Random random = new Random();
        int randomtime = 500 + random.nextInt(1000) % (1000 - 500 + 1);
        Thread.sleep(randomtime);
        getWifiDevState(uuid);
    }

    /**
     * Asks every key panel of the current family for its button bindings, 50 ms apart. It sleeps
     * on the calling thread.
     */
    public void getAllKey4Data() {
        try {
            for (GatewayModel gatewayModel : FamilyManager.getFamilyManager().getCurrentFamily().getGateways()) {
                for (DeviceModel deviceModel : gatewayModel.getDevices()) {
                    if (DeviceManager.getDeviceManager().isKeyDevice(deviceModel.getType())) {
                        Thread.sleep(50);
                        getKey4Button((Key4Model) deviceModel);
                    }
                }
            }
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Subscribes to one gateway's outgoing topic with QoS 2 on its own thread.
     */
    public void subscribe(final String uuid) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mqttClient.subscribe("2018/" + uuid + "/toapp", 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Applies a gateway's online flag. A gateway that was upgrading counts as finished on its next
     * status report, which clears the flag and shows a long toast.
     */
    private void setGWOnline(String uuid, int online) {

        List<GatewayModel> gateways = FamilyManager.getFamilyManager().getCurrentFamily().getGateways();

        for (GatewayModel gatewayModel : gateways) {
            if (gatewayModel.getUuid().equals(uuid)) {
                gatewayModel.setOnline(online);
                if(gatewayModel.isUpdating()){
                    gatewayModel.setUpdating(false);
                    if(mainActivity!=null){
                        mainActivity.showLongToast(R.string.gateway_upgrade_done);
                    }
                }
            }
        }

        // UPDATE_DEV is posted both from the UI thread and from this thread.
        if (mainActivity != null) {

            mainActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_DEV"));
                }
            });

        }
        if (onGatewayNetChangeListener != null) {
            if (online == 1) {
                onGatewayNetChangeListener.onGatewayOnline();
            } else {
                onGatewayNetChangeListener.onGatewayOffline();
            }
        }

        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_DEV"));

    }

    /**
     * Protocol 2 stores zb_ver as the HA version and protocol 3 as the 433 version; other
     * protocols only update the bound ip. A non-numeric zb_ver throws NumberFormatException to the
     * caller.
     */
    private void editGWInfo(int protocol,String uuid,String zb_ver,@Nullable String ip){
        List<GatewayModel> gateways = FamilyManager.getFamilyManager().getCurrentFamily().getGateways();
        for (GatewayModel gatewayModel : gateways) {
            if (gatewayModel.getUuid().equals(uuid)) {
                switch (protocol){
                    case 2:
                        gatewayModel.setVer_ha(Float.parseFloat(zb_ver));
                        break;
                    case 3:
                        gatewayModel.setVer_433(Float.parseFloat(zb_ver));
                        break;
                }
                gatewayModel.setBindIp(ip);
            }
        }
    }

    /**
     * Requests gateway status; the answer is handled by the 1001 branch.
     */
    public void getGWHardwareInfo(String uuid) throws JSONException, MqttException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 1001);
        jsonObject.put("uuid", uuid);
        jsonObject.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
        jsonObject.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonObject.toString());
    }

    /**
     * Each flag selects whether its image url and md5 pair is sent; a null flag fails while
     * unboxing and ends in the catch.
     */
    public void getGWUpdate(String uuid, String url1, String url2, String md51, String md52, Boolean huobao1, Boolean huobao2) throws JSONException, MqttException {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", 1004);
            jsonObject.put("uuid", uuid);
            if (huobao1) {
                jsonObject.put("url1", url1);
                jsonObject.put("md5_1", md51);
            }
            if (huobao2) {
                jsonObject.put("url2", url2);
                jsonObject.put("md5_2", md52);
            }
            jsonObject.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonObject.toString());
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Requests a gateway's full device list, answered by the 1005 branch. The model and seq values
     * are fixed.
     */
    public void getDevInfo(String uuid) throws JSONException, MqttException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 1005);
        jsonObject.put("model", "ZBX5");
        jsonObject.put("seq", 1);
        jsonObject.put("uuid", uuid);
        jsonObject.put("time", System.currentTimeMillis() / 1000);
        publish(uuid, jsonObject.toString());
    }

    /**
     * Requests a Wi-Fi device's state over the IR server; on that server seq carries the user id,
     * and the answer arrives as IR cmd 1008.
     */
    public void getWifiDevState(String uuid) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("cmd", 1008);
        jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).getUid());
        jsonObject.put("uuid", uuid);
        jsonObject.put("model", "IR_Control");
        jsonObject.put("time", System.currentTimeMillis() / 1000);

        publishIR(uuid, jsonObject.toString());
    }

    /**
     * Sends a command to one gateway on a new thread. The JSON is parsed again so that uid can be
     * overwritten with the current user's id, or the saved id when nobody is logged in.
     */
    public void publish(final String uuid, final String msg) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final JSONObject msgJO = new JSONObject(msg);
                    if (UserManager.getUserManager().getCurrentUser(context) == null) {
                        msgJO.put("uid", SPManager.getSPManager().getUserID(context));
                    } else {
                        msgJO.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
                    }
                    LogUtil.d("Thingtillpb", "publish" + msgJO.toString());
                    basePublish("2018/" + uuid + "/todev", msgJO.toString().getBytes());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Sends a command to an IR hub or Wi-Fi device with QoS 0, not retained. When the client is
     * not connected, reConnect is started and the publish is attempted anyway; a failure ends in
     * the catch.
     */
    private void publishIR(final String uuid, final String msg) {

        final MqttMessage message = new MqttMessage(msg.getBytes());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    if(IRmqttClient == null || !IRmqttClient.isConnected()){
                        reConnect();
                    }

                    IRmqttClient.publish("2017/ir/" + uuid + "/todev", msg.getBytes(), 0, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        LogUtil.d("messageArrived", "messageArrivedTodev: " + msg);
    }

    /**
     * Sends to a user topic ("2017/user/<uid>") through the gateway client.
     */
    private void publish(final int uid, final String msg) {
        final MqttMessage message = new MqttMessage(msg.getBytes());
        new Thread(new Runnable() {
            @Override
            public void run() {

                basePublish("2017/user/" + uid, message.toString().getBytes());

            }
        }).start();
    }

    /**
     * Publishes with QoS 2, not retained. reConnect only starts a reconnect, so publishing on a
     * dropped connection can still fail here and is caught.
     */
    private void basePublish(String topic, byte[] payload) {
        if (!mqttClient.isConnected()) {
            reConnect();
        }
        try {
            mqttClient.publish(topic, payload, 2, false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Announces this login on the user's topic. Other sessions of the same user compare the
     * cookie, ip and identifier in the 9006 branch and go offline when they differ from their own.
     */
    public void sendOnlineMessage(int uid, String ip, String simId) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", 9006);
            jsonObject.put("uid", uid);
            jsonObject.put("ip", ip);
            jsonObject.put("imei", simId);
            jsonObject.put("cookie", NetManager.USER_SESSION);
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            jsonObject.put("app_type", "ddzd");
            publish(uid, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends an alert sensor's linkage mode as cmd 2003; the reply updates the local model through
     * setAlertDev.
     */
    public void setAlertDevParameter(DeviceModel deviceModel, int value) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", 2003);
            jsonObject.put("uuid", deviceModel.getGateway().getUuid());
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            jsonObject.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());

            jsonObject.put("mac", deviceModel.getMac());
            jsonObject.put("type", deviceModel.getType());
            JSONArray jsonArray = new JSONArray();
            JSONObject json = new JSONObject();
            json.put("linkage_mode", value);
            jsonArray.put(json);
            jsonObject.put("status_list", jsonArray);

            publish(deviceModel.getGateway().getUuid(), jsonObject.toString());

        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Sends an on/off command. Status 2 toggles the stored value. Dangerous sensors refuse
     * anything but 1 with result 7, and a device already in the requested state gives 2 or 3
     * (curtains excepted). Example: status 2 on a device with value 0 sends 1, and because the
     * checks compare the status argument, a toggle never gets 2 or 3.
     */
    public OperateResult operate(DeviceModel device, int status) {
        device.getType().equals("door");

        MqttOperation mqttOperation = getMqttOperation(device);
        if (status == 2) {
            mqttOperation.setValue(device.getValue() == 0 ? 1 : 0);
        } else {
            mqttOperation.setValue(status);
        }

        // Checked after the value was set, so a refused call leaves nothing sent.
        if (DeviceManager.getDeviceManager().isDangerousSensor(device.getType())) {
            if (status != 1) {
                return new OperateResult(7);
            }

        }
        if (status == 1 && device.getValue() == 1 && !device.getType().equals("curtain")) {
            return new OperateResult(2);
        }
        if (status == 0 && device.getValue() == 0 && !device.getType().equals("curtain")) {
            return new OperateResult(3);
        }


        // Curtains also send "touch_1" with the opposite value: a requested 1 sends touch_1 0, a
        // requested 0 sends touch_1 1.
        if ("curtain".equals(device.getType())) {

            MqttOperation mqttOperation2 = new MqttOperation();
            mqttOperation2.setOperation("touch_1");

            if (mqttOperation.getValue() == 1) {
                mqttOperation2.setValue(0);
            } else if (mqttOperation.getValue() == 0) {
                mqttOperation2.setValue(1);
            }

            return operate(device, mqttOperation, mqttOperation2);
        } else {
            return operate(device, mqttOperation);
        }

    }

    /**
     * Chooses the JSON key for a device's command and leaves the value for the caller.
     * Multi-channel switches use status, status_2 or status_3 by channel, alert sensors "alert",
     * and everything else "status".
     */
    public MqttOperation getMqttOperation(DeviceModel device) {
        MqttOperation mqttOperation = new MqttOperation();

        if(device.getType().equals("switch_2") || device.getType().equals("switch_3")){
            if(device.getLightIndex() == 0){
                mqttOperation.setOperation("status");
            }else if(device.getLightIndex() == 1){
                mqttOperation.setOperation("status_2");
            }else if(device.getLightIndex() == 2){
                mqttOperation.setOperation("status_3");
            }
        }else{
            if (DeviceManager.getDeviceManager().isAlertSensor(device.getType())) {
                mqttOperation.setOperation("alert");
            } else if (device.getType().equals("sound_light")) {
                mqttOperation.setOperation("status");
            } else if (device.getType().equals("arm")) {
                mqttOperation.setOperation("status");
            } else {
                mqttOperation.setOperation("status");
            }
        }

        return mqttOperation;
    }

    /**
     * Sends cmd 2001 with one field per operation. Result codes: 5 device offline, 6 gateway
     * offline, 4 lock asked to close, -1 JSON error, 0 gateway client not connected, 1 sent.
     * Sending is asynchronous, so 1 does not confirm delivery. At least one operation must be
     * given.
     */
    public OperateResult operate(final DeviceModel deviceModel, MqttOperation... mqttOperations) {
        if (deviceModel.getOnline() == 0) {
            return new OperateResult(5);
        }
        if (deviceModel.getGateway().getOnline() == 0) {
            return new OperateResult(6);
        }
        // Locks can only be opened; the local value shows open at once and is reset to closed
        // after REFRESH_DOOR_LOCK_TIME ms.
        if (deviceModel.getType().equals("lock")) {
            if (mqttOperations[0].getValue() == 0) {
                return new OperateResult(4);
            }
            deviceModel.setValue(1);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    deviceModel.setValue(0);
                    EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeUPDATE_ROOM"));
                }
            }, REFRESH_DOOR_LOCK_TIME);
        }
        String uuid = deviceModel.getGateway().getUuid();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", 2001);
            jsonObject.put("uuid", uuid);
            jsonObject.put("mac", deviceModel.getMac());
            jsonObject.put("type", deviceModel.getType());


            for (MqttOperation mqttOperation : mqttOperations) {
                jsonObject.put(mqttOperation.getOperation(), mqttOperation.getValue());
            }
            // Unlike most commands here, this time is in milliseconds, not seconds.
            jsonObject.put("time", System.currentTimeMillis());
            publish(uuid, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }

        if (deviceModel.getOnline() == 0) {
            return new OperateResult(5);
        }
        if (deviceModel.getGateway().getOnline() == 0) {
            return new OperateResult(6);
        }
        // Door sensors trigger a full 1005 device-list request after the command.
        if (deviceModel.getType().equals("door")) {
            try {
                getDevInfo(deviceModel.getGateway().getUuid());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Reports 0 when the gateway client is disconnected at this point, even though a send
        // thread has already been started.
        if (!mqttClient.isConnected()) {
            return new OperateResult(0);
        }

        return new OperateResult(1);
    }


    /**
     * Moves a curtain to a position through cmd 2003 with the position inside status_list; the
     * result is 1 unless building the JSON fails.
     */
    public OperateResult operateCurtain(String uuid, String mac, String type, int position) {
        JSONObject jsonObject = new JSONObject();
        JSONArray status_list = new JSONArray();
        JSONObject status = new JSONObject();
        try {
            jsonObject.put("cmd", 2003);
            jsonObject.put("uuid", uuid);
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            jsonObject.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            jsonObject.put("mac", mac);
            jsonObject.put("type", type);

            status.put("position", position);

            status_list.put(status);
            jsonObject.put("status_list", status_list);


            publish(uuid, jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }

        return new OperateResult(1);
    }

    /**
     * Toggles a Wi-Fi device through the IR server: the status sent is the opposite of the stored
     * value.
     */
    public OperateResult operate(WifiEquipmentModel devicModel) {

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("cmd", 1004);
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).getUid());
            jsonObject.put("uuid", devicModel.getUuid());
            jsonObject.put("status", devicModel.getValue() == 0 ? 1 : 0);
            jsonObject.put("model", "IR_Control");
            jsonObject.put("time", System.currentTimeMillis());
            publishIR(devicModel.getUuid(), jsonObject.toString());

        } catch (Exception e) {
            e.toString();
            return new OperateResult(-1);
        }
        return new OperateResult(1);

    }

    /**
     * Sends one infrared code through a hub as cmd 1012, with the code name as the record. A null
     * or empty name gives -1 without sending, and the send report comes back as IR cmd 1012.
     */
    public OperateResult operate(YKCenterModel ykCenterModel, String codeName) {

        if (codeName != null && !"".equals(codeName)) {
            String uuid = ykCenterModel.getUuid();
            JSONObject jsonObject = new JSONObject();
            JSONObject recordData = new JSONObject();
            try {
                jsonObject.put("cmd", 1012);
                jsonObject.put("model", "IR_Control");
                jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).getUid());
                jsonObject.put("uuid", uuid);

                recordData.put("mac", ykCenterModel.getMac());
                recordData.put("network_status", 1);
                recordData.put("record", codeName);

                jsonObject.put("record_data", recordData);
                jsonObject.put("time", System.currentTimeMillis());
                publishIR(uuid, jsonObject.toString());

            } catch (Exception e) {
                e.printStackTrace();
                return new OperateResult(-1);
            }
            return new OperateResult(1);
        } else {
            return new OperateResult(-1);
        }
    }

    /**
     * Puts a hub into learning mode: record "IRSTART" with type "2". Learned codes come back as IR
     * cmds 1013, 1014 or 1015.
     */
    public OperateResult YKLearn(YKCenterModel ykCenterModel) {
        String uuid = ykCenterModel.getUuid();
        JSONObject send = new JSONObject();
        JSONObject recordData = new JSONObject();
        try {
            send.put("cmd", 1012);
            send.put("model", "IR_Control");
            send.put("seq", UserManager.getUserManager().getCurrentUser(context).getUid());
            send.put("uuid", uuid);
            recordData.put("mac", ykCenterModel.getMac());
            recordData.put("type", "2");
            recordData.put("network_status", 1);
            recordData.put("record", "IRSTART");
            send.put("record_data", recordData);
            send.put("time", System.currentTimeMillis());
            publishIR(uuid, send.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }
        return new OperateResult(1);
    }

    /**
     * Same start message as YKLearn but with type "1".
     */
    public OperateResult YKMatch(YKCenterModel ykCenterModel) {
        String uuid = ykCenterModel.getUuid();
        JSONObject send = new JSONObject();
        JSONObject recordData = new JSONObject();
        try {
            send.put("cmd", 1012);
            send.put("model", "IR_Control");
            send.put("seq", UserManager.getUserManager().getCurrentUser(context).getUid());
            send.put("uuid", uuid);
            recordData.put("mac", ykCenterModel.getMac());
            recordData.put("type", "1");
            recordData.put("network_status", 1);
            recordData.put("record", "IRSTART");
            send.put("record_data", recordData);
            send.put("time", System.currentTimeMillis());
            publishIR(uuid, send.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }
        return new OperateResult(1);
    }

    /**
     * Ends learning or matching with record "IRSTOP".
     */
    public OperateResult YKStopLearn(YKCenterModel ykCenterModel) {
        String uuid = ykCenterModel.getUuid();
        JSONObject send = new JSONObject();
        JSONObject recordData = new JSONObject();
        try {
            send.put("cmd", 1012);
            send.put("model", "IR_Control");
            send.put("seq", UserManager.getUserManager().getCurrentUser(context).getUid());
            send.put("uuid", uuid);
            recordData.put("mac", ykCenterModel.getMac());
            recordData.put("network_status", 1);
            recordData.put("record", "IRSTOP");
            send.put("record_data", recordData);
            send.put("time", System.currentTimeMillis());
            publishIR(uuid, send.toString());
        } catch (Exception e) {
            e.printStackTrace();
            return new OperateResult(-1);
        }
        return new OperateResult(1);
    }

    /**
     * Removes a device from its gateway; the 2014 reply updates the stored equipment string and
     * room assignments.
     */
    public void deleteDev(DeviceModel deviceModel) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", 2014);
            jsonObject.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            jsonObject.put("uuid", deviceModel.getGateway().getUuid());
            jsonObject.put("mac", deviceModel.getMac());
            jsonObject.put("type", deviceModel.getType());
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            publish(deviceModel.getGateway().getUuid(), jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks a hub to upgrade to fw_ver; the result comes back as IR cmd 3002.
     */
    public void YKUpdate(YKCenterModel ykCenterModel, String fw_ver) {
        String uuid = ykCenterModel.getUuid();
        JSONObject jsonObject = new JSONObject();
        JSONObject recordData = new JSONObject();

        try {
            jsonObject.put("cmd", 3002);
            jsonObject.put("model", "IR_Control");
            jsonObject.put("seq", UserManager.getUserManager().getCurrentUser(context).getUid());
            jsonObject.put("uuid", uuid);
            jsonObject.put("fw_ver", fw_ver);
            jsonObject.put("time", System.currentTimeMillis());
            publishIR(uuid, jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a mode 2 timer that runs a scene on this gateway. The timeId argument is sent as the
     * scene id.
     */
    public void addTimer(String uuid, int timeId, String executeTime, String repeatDay) {
        JSONObject timer = new JSONObject();
        JSONObject scene = new JSONObject();
        try {
            timer.put("cmd", 2009);
            timer.put("uuid", uuid);
            timer.put("time", System.currentTimeMillis() / 1000);
            timer.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            timer.put("mode", 2);
            scene.put("id", timeId);
            timer.put("scene", scene);
            timer.put("execute_time", executeTime);
            timer.put("repeat_day", repeatDay);

            publish(uuid, timer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a mode 1 timer that sets one device; the operation's key and value go into "dev" the
     * same way as in addLinkage.
     */
    public void addTimer(String uuid, String deviceMac, String deviceType, MqttOperation mqttOperation, String executeTime, String repeatDay) {
        JSONObject timer = new JSONObject();
        JSONObject dev = new JSONObject();
        try {
            timer.put("cmd", 2009);
            timer.put("uuid", uuid);
            timer.put("time", System.currentTimeMillis() / 1000);
            timer.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            timer.put("mode", 1);
            dev.put("mac", deviceMac);
            dev.put("type", deviceType);
            dev.put(mqttOperation.getOperation(), mqttOperation.getValue());
            timer.put("dev", dev);
            timer.put("execute_time", executeTime);
            timer.put("repeat_day", repeatDay);

            publish(uuid, timer.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a gateway's timers; the answer is merged by the 1007 branch.
     */
    public void getTimer(String uuid) throws JSONException {
        JSONObject getTimer = new JSONObject();
        getTimer.put("cmd", 1007);
        getTimer.put("uuid", uuid);
        getTimer.put("time", System.currentTimeMillis() / 1000);
        getTimer.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
        publish(uuid, getTimer.toString());
    }

    /**
     * Deletes a timer on a gateway; the 2010 reply removes it locally.
     */
    public void deleteTimer(String uuid, int id) {
        JSONObject deleteJson = new JSONObject();
        try {
            deleteJson.put("cmd", 2010);
            deleteJson.put("uuid", uuid);
            deleteJson.put("time", System.currentTimeMillis() / 1000);
            deleteJson.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            deleteJson.put("id", id);
            publish(uuid, deleteJson.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a gateway's linkages; the answer is merged by the 1008 branch.
     */
    public void getLinkage(String uuid) throws JSONException {
        JSONObject getLinkage = new JSONObject();
        getLinkage.put("cmd", 1008);
        getLinkage.put("uuid", uuid);
        getLinkage.put("time", System.currentTimeMillis() / 1000);
        getLinkage.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
        publish(uuid, getLinkage.toString());
        LogUtil.d("messageArrived", "getLinkage: " + getLinkage.toString());
    }

    /**
     * Deletes a linkage on a gateway; the 2012 reply removes it locally.
     */
    public void deleteLinkage(String uuid, int id) {
        JSONObject deleteLinkage = new JSONObject();
        try {
            deleteLinkage.put("cmd", 2012);
            deleteLinkage.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            deleteLinkage.put("uuid", uuid);
            deleteLinkage.put("id", id);
            deleteLinkage.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, deleteLinkage.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a gateway's scenes; the answer is merged by the 1006 branch.
     */
    public void getScene(String uuid) throws JSONException {
        JSONObject getScene = new JSONObject();
        getScene.put("cmd", 1006);
        getScene.put("uuid", uuid);
        getScene.put("time", System.currentTimeMillis() / 1000);
        getScene.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
        publish(uuid, getScene.toString());
    }

    /**
     * Drops every Activity and Context reference; initMqtt builds the notification helpers again
     * from a new context.
     */
    public void clearContext() {
        this.mainActivity = null;
        this.context = null;
        this.builder = null;
        this.manager = null;
    }

    /**
     * Requests a key panel's button bindings as cmd 2017; the reply reaches resolveKey4, and only
     * for this uid.
     */
    public void getKey4Button(Key4Model key4Model) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("cmd", 2017);
            jsonObject.put("uuid", key4Model.getGateway().getUuid());
            jsonObject.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            publish(key4Model.getGateway().getUuid(), jsonObject.toString());
        } catch (Exception e) {
            e.toString();
        }
    }

    /**
     * Sends all six button bindings of a key panel. A device binding wins over a scene binding and
     * becomes mode 1 with mac, type and channel index; a scene becomes mode 2 with its gateway
     * scene id; an unbound button is sent as an empty object. Example: button 1 bound to channel 1
     * of switch M gives key_1 {"mode": 1, "key_dev": {"mac": M, "type": "switch_2", "index": 1}}.
     */
    public void setKey4Button(Key4Model key4Model) {
        try {
            JSONObject key_1 = new JSONObject();
            JSONObject key_2 = new JSONObject();
            JSONObject key_3 = new JSONObject();
            JSONObject key_4 = new JSONObject();
            JSONObject key_5 = new JSONObject();
            JSONObject key_6 = new JSONObject();

            JSONObject key_dev_1 = new JSONObject();
            JSONObject key_dev_2 = new JSONObject();
            JSONObject key_dev_3 = new JSONObject();
            JSONObject key_dev_4 = new JSONObject();
            JSONObject key_dev_5 = new JSONObject();
            JSONObject key_dev_6 = new JSONObject();

            if (key4Model.getDeviceModel0() != null) {
                key_1.put("mode", 1);
                key_dev_1.put("mac", key4Model.getDeviceModel0().getMac());
                key_dev_1.put("type", key4Model.getDeviceModel0().getType());
                key_dev_1.put("index", key4Model.getDeviceModel0().getLightIndex());
                key_1.put("key_dev", key_dev_1);
            } else if (key4Model.getSceneModel0() != null) {
                key_1.put("mode", 2);
                key_dev_1.put("id", key4Model.getSceneModel0().getId());
                key_1.put("scene", key_dev_1);
            }

            if (key4Model.getDeviceModel1() != null) {
                key_2.put("mode", 1);
                key_dev_2.put("mac", key4Model.getDeviceModel1().getMac());
                key_dev_2.put("type", key4Model.getDeviceModel1().getType());
                key_dev_2.put("index", key4Model.getDeviceModel1().getLightIndex());
                key_2.put("key_dev", key_dev_2);
            } else if (key4Model.getSceneModel1() != null) {
                key_2.put("mode", 2);
                key_dev_2.put("id", key4Model.getSceneModel1().getId());
                key_2.put("scene", key_dev_2);
            }

            if (key4Model.getDeviceModel2() != null) {
                key_3.put("mode", 1);
                key_dev_3.put("mac", key4Model.getDeviceModel2().getMac());
                key_dev_3.put("type", key4Model.getDeviceModel2().getType());
                key_dev_3.put("index", key4Model.getDeviceModel2().getLightIndex());
                key_3.put("key_dev", key_dev_3);
            } else if (key4Model.getSceneModel2() != null) {
                key_3.put("mode", 2);
                key_dev_3.put("id", key4Model.getSceneModel2().getId());
                key_3.put("scene", key_dev_3);
            }

            if (key4Model.getDeviceModel3() != null) {
                key_4.put("mode", 1);
                key_dev_4.put("mac", key4Model.getDeviceModel3().getMac());
                key_dev_4.put("type", key4Model.getDeviceModel3().getType());
                key_dev_4.put("index", key4Model.getDeviceModel3().getLightIndex());
                key_4.put("key_dev", key_dev_4);
            } else if (key4Model.getSceneModel3() != null) {
                key_dev_4.put("id", key4Model.getSceneModel3().getId());
                key_4.put("mode", 2);
                key_4.put("scene", key_dev_4);
            }

            if (key4Model.getDeviceModel4() != null) {
                key_5.put("mode", 1);
                key_dev_5.put("mac", key4Model.getDeviceModel4().getMac());
                key_dev_5.put("type", key4Model.getDeviceModel4().getType());
                key_dev_5.put("index", key4Model.getDeviceModel4().getLightIndex());
                key_5.put("key_dev", key_dev_5);
            } else if (key4Model.getSceneModel4() != null) {
                key_dev_5.put("id", key4Model.getSceneModel4().getId());
                key_5.put("mode", 2);
                key_5.put("scene", key_dev_5);
            }

            if (key4Model.getDeviceModel5() != null) {
                key_6.put("mode", 1);
                key_dev_6.put("mac", key4Model.getDeviceModel5().getMac());
                key_dev_6.put("type", key4Model.getDeviceModel5().getType());
                key_dev_6.put("index", key4Model.getDeviceModel5().getLightIndex());
                key_6.put("key_dev", key_dev_6);
            } else if (key4Model.getSceneModel5() != null) {

                key_dev_6.put("id", key4Model.getSceneModel5().getId());
                key_6.put("mode", 2);
                key_6.put("scene", key_dev_6);
            }

            // Every key object is non-null here, so all six keys are always sent.
            setKey4Button(key4Model, key_1, key_2, key_3, key_4, key_5, key_6);
        } catch (Exception e) {
            e.toString();
        }

    }

    public void setKey4Button(Key4Model key4Model, BaseSceneModel sceneModel, int i) {
        DeviceModel deviceModel0 = key4Model.getDeviceModel0();
        BaseSceneModel s0 = key4Model.getSceneModel0();
        DeviceModel deviceModel1 = key4Model.getDeviceModel1();
        BaseSceneModel s1 = key4Model.getSceneModel1();
        DeviceModel deviceModel2 = key4Model.getDeviceModel2();
        BaseSceneModel s2 = key4Model.getSceneModel2();
        DeviceModel deviceModel3 = key4Model.getDeviceModel3();
        BaseSceneModel s3 = key4Model.getSceneModel3();
        switch (i) {
            case 0:
                if (deviceModel0 != null) {
                }
                break;
            case 1:
                break;
            case 2:
                break;
            case 3:
                break;
        }

    }

    /**
     * Wraps the key objects into cmd 2015 for the panel's gateway; null keys are left out. The
     * reply is handled by the 2015 branch.
     */
    private void setKey4Button(Key4Model baseModel, @Nullable JSONObject key_1, @Nullable JSONObject key_2, @Nullable JSONObject key_3, @Nullable JSONObject key_4, @Nullable JSONObject key_5, @Nullable JSONObject key_6) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", 2015);
            jsonObject.put("uid", UserManager.getUserManager().getCurrentUser(context).getUid());
            jsonObject.put("uuid", baseModel.getGateway().getUuid());
            jsonObject.put("mac", baseModel.getMac());
            jsonObject.put("type", baseModel.getType());
            if (key_1 != null) {
                jsonObject.put("key_1", key_1);
            }
            if (key_2 != null) {
                jsonObject.put("key_2", key_2);
            }
            if (key_3 != null) {
                jsonObject.put("key_3", key_3);
            }
            if (key_4 != null) {
                jsonObject.put("key_4", key_4);
            }
            if (key_5 != null) {
                jsonObject.put("key_5", key_5);
            }
            if (key_6 != null) {
                jsonObject.put("key_6", key_6);
            }
            jsonObject.put("time", System.currentTimeMillis() / 1000);

            publish(baseModel.getGateway().getUuid(), jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one binding under "key4_0" to "key4_3": a DeviceModel gives mac, dev_type and index,
     * and any other object is cast to BaseSceneModel and gives scene_id.
     */
    private void setKey4ButtonJSON(JSONObject jsonObject, Object object, int i) throws JSONException {
        JSONObject subObject = new JSONObject();
        String key = "";
        switch (i) {
            case 0:
                key = "key4_0";
                break;
            case 1:
                key = "key4_1";
                break;
            case 2:
                key = "key4_2";
                break;
            case 3:
                key = "key4_3";
                break;
        }
        jsonObject.put(key, subObject);
        if (object instanceof DeviceModel) {
            DeviceModel deviceModel = (DeviceModel) object;
            subObject.put("mac", deviceModel.getMac());
            subObject.put("dev_type", deviceModel.getType());
            subObject.put("index", deviceModel.getLightIndex());
        } else {
            BaseSceneModel sceneModel = (BaseSceneModel) object;
            subObject.put("scene_id", sceneModel.getId());
        }
    }

    /**
     * Sends cmd 1009 for a gateway with the family id and a fixed duration value.
     */
    public void sendOpenGatewayMessage(String uuid, int familyId) {
        int uid = UserManager.getUserManager().getCurrentUser(context).getUid();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", 1009);
            jsonObject.put("uuid", uuid);
            jsonObject.put("uid", uid);
            jsonObject.put("family_id", familyId);
            jsonObject.put("duration", 60);
            jsonObject.put("time", System.currentTimeMillis() / 1000);
            publish(uuid, jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Substring test against a single concatenated string of type names, so "door", "gas" or "pir"
     * give true and "switch_1" gives false.
     */
    public boolean isAlertSensor(String type) {
        if("doorwatersmokegaspirdanger_btnwind_rainbroken".contains(type)){
            return true;
        }
        return false;
    }

    /**
     * Applies each entry of a 2017 reply's key_list as a device report on the message's gateway,
     * with time 0 and no alarm handling, so key bindings are resolved through setDevStatus and
     * getKey.
     */
    public void resolveKey4(JSONObject jsonObject){
        try
        {
            JSONArray key_list = jsonObject.getJSONArray("key_list");
            for(int i = 0 ; i < key_list.length() ; i++){
                JSONObject object = key_list.getJSONObject(i);
                setDevStatus(jsonObject.getString("uuid"), object,0,false);
            }

        }catch (Exception e){
            e.toString();
        }
    }
}
