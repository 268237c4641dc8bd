package com.cyvelin.smartlife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import android.view.View;
import android.widget.EditText;
import android.widget.GridView;

import com.cyvelin.smartlife.greendao.DaoHelper;
import com.cyvelin.smartlife.greendao.DbManager;
import com.cyvelin.smartlife.model.manager.CameraManager;
import com.cyvelin.smartlife.model.manager.DeviceManager;
import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.model.manager.RoomManager;
import com.cyvelin.smartlife.model.manager.UserManager;
import com.cyvelin.smartlife.util.means.ActivityCollector;
import com.cyvelin.smartlife.util.manager.ConstantManager;
import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.view.activity.LoginActivity;
import com.cyvelin.smartlife.view.activity.MainActivity;
import com.cyvelin.smartlife.view.activity.OneActivity;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.Callable;

import cn.garlefen.mysmartdemo.http.HttpUtil;
import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import standin.CloudServer;
import standin.DoorbellServer;
import standin.GatewaySim;

/**
 * Test harness: starts the stand-ins of stubs/ (cloud, gateways, doorbell server) and a real MQTT
 * broker (Moquette) on 127.0.0.1, points the app's settings at them, and runs the main looper
 * while the app's background work goes on. Call start() in @Before and stop() in @After.
 * The cloud's demo account 13800000000 / 123456 owns the family "My home" with gateway GW0001.
 */
public final class StandIns {
    public static final String PHONE = "13800000000";
    public static final String PASSWORD = "123456";
    public static final String GATEWAY = "GW0001";
    public static CloudServer cloud;
    public static GatewaySim gateway;
    public static DoorbellServer doorbell;
    public static String brokerUrl;
    private static Server broker;

    private StandIns() {
    }

    public static void start() throws Exception {
        startBroker();
        cloud = CloudServer.start();
        ConstantManager.SERVER = cloud.url();
        ConstantManager.URL_GET_HEADER_IMAGE = cloud.url() + "Public/img/header/";
        ConstantManager.URL_GET_ROOM_IMAGE = cloud.url() + "Public/img/room/";
        cloud.setEquipment(GATEWAY, GatewaySim.seedEquipment(GATEWAY));
        connected(() -> {
            cloud.setBroker(brokerUrl);
            return cloud;
        });
        gateway = connected(() -> GatewaySim.start(brokerUrl));
        doorbell = DoorbellServer.start();
        HttpUtil.sBaseUrl = doorbell.url();
    }

    private static void startBroker() throws IOException {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        startBroker(port);
    }

    /** The broker goes away (the app sees its connection drop). */
    public static void stopBroker() {
        broker.stopServer();
    }

    /** The broker comes back on the same address, with a new gateway stand-in on it. */
    public static void restartBroker() throws Exception {
        startBroker(Integer.parseInt(brokerUrl.substring(brokerUrl.lastIndexOf(':') + 1)));
        gateway.stop();
        gateway = connected(() -> GatewaySim.start(brokerUrl));
    }

    /**
     * Starts a stand-in's MQTT client. The test broker (Moquette 0.17) marks a connection connected
     * only once its CONNACK is written, so now and then it drops a client whose SUBSCRIBE comes in
     * before that: the stand-in then connects again.
     */
    private static <T> T connected(Callable<T> start) throws Exception {
        for (int tries = 1; ; tries++) {
            try {
                return start.call();
            } catch (MqttException e) {
                if (tries == 3 || e.getReasonCode() != MqttException.REASON_CODE_CONNECTION_LOST) throw e;
            }
        }
    }

    private static void startBroker(int port) throws IOException {
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        props.setProperty("websocket_port", "disabled");
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        props.setProperty("allow_anonymous", "true");
        broker = new Server();
        broker.startServer(new MemoryConfig(props));
        brokerUrl = "tcp://127.0.0.1:" + port;
        ConstantManager.MQTT_SERVER = brokerUrl;
        ConstantManager.MQTT_IR_SERVER = brokerUrl;
    }

    public static void stop() throws Exception {
        closeAppMqtt();
        // screens of this test stay registered on the default EventBus: the next test starts afresh
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (gateway != null) {
            gateway.stop();
            gateway = null;
        }
        if (cloud != null) {
            cloud.stop();
            cloud = null;
        }
        if (doorbell != null) {
            doorbell.stop();
            doorbell = null;
            HttpUtil.sBaseUrl = null;
        }
        if (broker != null) {
            broker.stopServer();
            broker = null;
        }
    }

    /**
     * Drops the app's singletons (family, rooms, cameras, user, devices, screens, database), for
     * tests whose next test must not see the objects an earlier one loaded.
     */
    public static void resetApp() throws Exception {
        Object[][] singletons = {{FamilyManager.class, "familyManager"},
                {RoomManager.class, "roomManager"}, {CameraManager.class, "cameraManager"}, {UserManager.class, "userManager"},
                {DeviceManager.class, "deviceManager"}, {ActivityCollector.class, "activityCollector"},
                {DaoHelper.class, "helper"}, {DbManager.class, "dbManager"}};
        for (Object[] single : singletons) {
            Field field = ((Class<?>) single[0]).getDeclaredField((String) single[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Closes the app's MQTT clients and drops the MqttManager singleton, so no test inherits it. */
    private static void closeAppMqtt() throws Exception {
        for (String name : new String[]{"mqttClient", "IRmqttClient"}) {
            Field field = MqttManager.class.getDeclaredField(name);
            field.setAccessible(true);
            MqttClient client = (MqttClient) field.get(MqttManager.getMqttManager());
            if (client != null) {
                try {
                    client.disconnectForcibly(100, 100);
                } catch (Exception ignored) {
                    // not connected
                }
                try {
                    client.close(true);
                } catch (Exception ignored) {
                    // still connecting: the broker going away ends it
                }
            }
        }
        Field single = MqttManager.class.getDeclaredField("mqttManager");
        single.setAccessible(true);
        single.set(null, null);
    }

    /** The main screen's controller from the last loginToMain. */
    public static ActivityController<MainActivity> mainScreen;

    /** Starts the app, logs in on the login screen and returns the main screen it opens. */
    public static MainActivity loginToMain(String phone, String password) throws Exception {
        Robolectric.buildActivity(OneActivity.class).setup();
        LoginActivity login = follow(LoginActivity.class, 6000);
        ((EditText) login.findViewById(R.id.edit_number)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_pwd)).setText(password);
        login.findViewById(R.id.buttom_login).performClick();
        mainScreen = followScreen(MainActivity.class, 10000);
        MainActivity main = mainScreen.get();
        // Let the main screen settle: its family, rooms and devices load, and the gateway reports
        // its devices online. A user without devices just waits out the time.
        final GridView grid = main.findViewById(R.id.gridview_dev);
        try {
            waitFor("the room's devices online", 8000, () -> grid != null && grid.getAdapter() != null
                    && grid.getAdapter().getCount() > 0
                    && grid.getAdapter().getView(0, null, grid).findViewById(R.id.imageview_online).getVisibility() == View.GONE);
        } catch (AssertionError noDevices) {
            // nothing to wait for
        }
        return main;
    }

    /**
     * Runs the main looper until the condition holds, or fails after the timeout (doubled, for a
     * slow or busy machine). The looper's clock moves on with the real time spent, so the app's
     * delayed messages come due.
     */
    public static void waitFor(String what, long timeoutMs, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 2 * timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    /** Runs the main looper for that long, while the app's background work goes on. */
    public static void idle(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
    }

    /** Waits for the next activity the app starts and returns its intent. */
    public static Intent nextStarted(long timeoutMs) throws Exception {
        final Intent[] next = new Intent[1];
        waitFor("an activity to start", timeoutMs, () -> {
            next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next[0] != null;
        });
        return next[0];
    }

    /** Waits for the next started activity, checks its class and builds it as Android would. */
    public static <T extends Activity> T follow(Class<T> type, long timeoutMs) throws Exception {
        return followScreen(type, timeoutMs).get();
    }

    /** As follow, but gives the activity's controller, so a test can close it. */
    public static <T extends Activity> ActivityController<T> followScreen(Class<T> type, long timeoutMs) throws Exception {
        Intent intent = nextStarted(timeoutMs);
        if (!type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getName() + " but " + intent.getComponent().getClassName() + " started");
        }
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The cloud stand-in's row of a table whose key holds the value, or null. */
    public static JSONObject row(String table, String key, Object value) throws Exception {
        JSONArray rows = cloud.rows(table);
        for (int i = 0; i < rows.length(); i++)
            if (String.valueOf(value).equals(rows.getJSONObject(i).optString(key))) return rows.getJSONObject(i);
        return null;
    }
}
