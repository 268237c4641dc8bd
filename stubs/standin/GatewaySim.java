/*
 * Stand-in for the devices on MQTT: Zigbee gateways (SimGateway, topics "2018/<uuid>/todev|toapp"),
 * infrared remote-control centres and Wi-Fi sockets (topics "2017/ir/<uuid>/todev|toapp").
 * One Paho client on the real broker; every answer is computed from what the app sent and the
 * state kept here. Test hooks drive sensors, keys, remotes and timers.
 */
package standin;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewaySim {

    /** One remote-control centre: firmware, learn/match mode and the codes it was told to send. */
    private static class Centre {
        String fwVer = "1.0";
        boolean online = true;
        String mode;
        Object seq;
        final List<String> sent = new ArrayList<>();
    }

    private final MqttClient client;
    private final Map<String, SimGateway> gateways = new HashMap<>();
    private final Map<String, Centre> centres = new HashMap<>();
    private final Map<String, Integer> wifi = new HashMap<>();
    private final Map<String, Boolean> wifiOnline = new HashMap<>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> daemon(r, "gatewaysim"));
    private final ScheduledExecutorService clock = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "gatewaysim-clock"));
    private int lastMinute = -1;
    private int joined;
    private DatagramSocket scanSocket;

    private static Thread daemon(Runnable r, String name) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        return t;
    }

    private GatewaySim(String brokerUrl) throws Exception {
        client = new MqttClient(brokerUrl, "gatewaysim-" + UUID.randomUUID(), new MemoryPersistence());
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(final String topic, MqttMessage message) {
                final String body = new String(message.getPayload(), StandardCharsets.UTF_8);
                worker.execute(() -> handle(topic, body));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setCleanSession(true);
        options.setUserName("admin");
        options.setPassword("password".toCharArray());
        client.connect(options);
        client.subscribe(new String[]{"2018/+/todev", "2017/ir/+/todev"}, new int[]{1, 1});
    }

    public static GatewaySim start(String brokerUrl) throws Exception {
        GatewaySim sim = new GatewaySim(brokerUrl);
        sim.clock.scheduleAtFixedRate(sim::tick, 1, 1, TimeUnit.SECONDS);
        return sim;
    }

    public void stop() {
        if (scanSocket != null) scanSocket.close();
        clock.shutdownNow();
        worker.shutdownNow();
        try {
            client.disconnect(1000);
        } catch (Exception e) {
            try {
                client.disconnectForcibly(100, 100);
            } catch (Exception ignored) {
            }
        }
        try {
            client.close();
        } catch (Exception ignored) {
        }
    }

    void publish(String topic, JSONObject m, boolean retained) {
        try {
            client.publish(topic, m.toString().getBytes(StandardCharsets.UTF_8), 1, retained);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private synchronized void handle(String topic, String body) {
        try {
            JSONObject m = new JSONObject(body);
            String[] p = topic.split("/");
            if ("2018".equals(p[0])) {
                gateway(p[1]).handle(m);
            } else {
                handleIr(p[2], m);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SimGateway gateway(String uuid) throws JSONException {
        SimGateway g = gateways.get(uuid);
        if (g == null) {
            g = new SimGateway(this, uuid);
            gateways.put(uuid, g);
        }
        return g;
    }

    private static JSONObject irMsg(int cmd, String uuid, Object seq) throws JSONException {
        return new JSONObject().put("cmd", cmd).put("uuid", uuid).put("seq", seq == null ? "0" : seq)
                .put("model", "IR_Control").put("time", System.currentTimeMillis() / 1000);
    }

    private void toIr(String uuid, JSONObject m, boolean retained) {
        publish("2017/ir/" + uuid + "/toapp", m, retained);
    }

    private void record(String uuid, int cmd, Object seq, String record) throws JSONException {
        toIr(uuid, irMsg(cmd, uuid, seq).put("record_data", new JSONObject().put("record", record)), false);
    }

    private void handleIr(String uuid, JSONObject m) throws JSONException {
        int cmd = m.getInt("cmd");
        Object seq = m.opt("seq");
        if (cmd == 1008 || cmd == 1004) {
            // Wi-Fi socket: 1008 asks its state, 1004 switches it; both answered with 1008.
            if (!wifiOnline.containsKey(uuid)) addWifiSocket(uuid);
            if (!wifiOnline.get(uuid)) return;
            if (cmd == 1004) wifi.put(uuid, m.getInt("status"));
            toIr(uuid, irMsg(1008, uuid, seq).put("type", "wifi_socket").put("status", wifi.get(uuid)), false);
            return;
        }
        Centre c = centres.get(uuid);
        if (c == null) {
            addRemoteCentre(uuid);
            c = centres.get(uuid);
        }
        if (!c.online) return;
        if (cmd == 1012) {
            JSONObject data = m.getJSONObject("record_data");
            String rec = data.getString("record");
            if ("IRSTART".equals(rec)) {
                c.mode = "1".equals(data.optString("type")) ? "match" : "learn";
                c.seq = seq;
                record(uuid, 1012, seq, "IR_LEARN_START");
            } else if ("IRSTOP".equals(rec)) {
                c.mode = null;
            } else {
                c.sent.add(rec);
                record(uuid, 1012, seq, "IR_SEND_SUCESS");
            }
        } else if (cmd == 3002) {
            toIr(uuid, irMsg(3002, uuid, seq).put("res", 0), false);
            c.fwVer = m.getString("fw_ver");
            toIr(uuid, irMsg(3002, uuid, seq).put("res", 2), false);
            announceCentre(uuid, c);
        }
    }

    private void announceCentre(String uuid, Centre c) throws JSONException {
        toIr(uuid, irMsg(c.online ? 1001 : 1003, uuid, null).put("fw_ver", c.fwVer), true);
    }

    private void tick() {
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        if (minute != lastMinute) {
            if (lastMinute >= 0) {
                fireTimersAt(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), now.get(Calendar.DAY_OF_WEEK));
            }
            lastMinute = minute;
        }
    }

    // ---- test hooks ----

    /**
     * Gateways on the local network: answers the app's UDP scan {"log":"ddzd","cmd":"scan"} on
     * 127.0.0.1 with {"log":"ddzd","mac","uuid"} of each given gateway; returns the port.
     */
    public synchronized int startScanResponder(final String... uuids) throws Exception {
        final DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        scanSocket = socket;
        daemon(() -> {
            byte[] buf = new byte[1024];
            while (!socket.isClosed()) {
                try {
                    DatagramPacket p = new DatagramPacket(buf, buf.length);
                    socket.receive(p);
                    JSONObject q = new JSONObject(new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8));
                    if (!"ddzd".equals(q.optString("log")) || !"scan".equals(q.optString("cmd"))) continue;
                    for (String uuid : uuids) {
                        byte[] a = new JSONObject().put("log", "ddzd").put("mac", SimGateway.mac(uuid, 0)).put("uuid", uuid)
                                .toString().getBytes(StandardCharsets.UTF_8);
                        socket.send(new DatagramPacket(a, a.length, p.getSocketAddress()));
                    }
                } catch (Exception e) {
                    // closed by stop(), or not a scan
                }
            }
        }, "gatewaysim-scan").start();
        return socket.getLocalPort();
    }

    /** Seed devices of a gateway in the cloud's "equipment" shape, for the cloud stand-in's gateway list. */
    public static JSONArray seedEquipment(String uuid) {
        try {
            return SimGateway.seedEquipment(uuid);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the timers due at hour:minute; dayOfWeek as Calendar counts it (1 Sunday .. 7 Saturday). */
    public synchronized void fireTimersAt(int hour, int minute, int dayOfWeek) {
        try {
            String hhmm = String.format(Locale.US, "%02d:%02d", hour, minute);
            for (SimGateway g : gateways.values()) {
                if (g.online) g.fireTimers(hhmm, dayOfWeek);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** A sensor of the gateway alerts: reported as cmd 2004 with alert 1, and its linkages run. */
    public synchronized void raiseAlert(String uuid, String mac) throws JSONException {
        gateway(uuid).raiseAlert(gateway(uuid).devs.get(mac));
    }

    /** A device joins after the app opened the gateway (cmd 1009); returns its mac, or null when not open. */
    public synchronized String announceNewDevice(String uuid, String name, String type) throws JSONException {
        SimGateway g = gateway(uuid);
        if (System.currentTimeMillis() > g.joinUntil) return null;
        // A joined Zigbee device is known by the short network address the gateway gives it.
        String mac = String.format(Locale.US, "%02X%02X", uuid.hashCode() & 0xFF, 0x80 + joined++);
        g.addDev(name, type, mac);
        publish("2018/" + uuid + "/toapp", new JSONObject().put("cmd", 2013).put("uuid", uuid).put("res", 1)
                .put("name", name).put("type", type).put("mac", mac).put("time", System.currentTimeMillis() / 1000), false);
        return mac;
    }

    public String announceNewDevice(String uuid) throws JSONException {
        return announceNewDevice(uuid, "新开关", "switch_1");
    }

    /** Presses key 1..6 of a key panel: toggles the bound device or executes the bound scene. */
    public synchronized boolean pressKey(String uuid, String mac, int key) throws JSONException {
        JSONObject panel = gateway(uuid).devs.get(mac);
        return panel != null && gateway(uuid).pressKey(panel, key);
    }

    /** A copy of the device's state (the fields of its status message), or null. */
    public synchronized JSONObject deviceState(String uuid, String mac) throws JSONException {
        JSONObject d = gateway(uuid).devs.get(mac);
        return d == null ? null : new JSONObject(d.toString());
    }

    public synchronized String findMac(String uuid, String name) throws JSONException {
        for (JSONObject d : gateway(uuid).devs.values()) {
            if (name.equals(d.optString("name"))) return d.getString("mac");
        }
        return null;
    }

    /** A scene the gateway already holds, added as cmd 2005 adds one; returns its id. */
    public synchronized int addScene(String uuid, String name, int pic, JSONArray devList) throws JSONException {
        gateway(uuid).handle(new JSONObject().put("cmd", 2005).put("name", name).put("pic", pic).put("dev_list", devList));
        List<JSONObject> scenes = gateway(uuid).scenes;
        return scenes.get(scenes.size() - 1).getInt("id");
    }

    public synchronized JSONArray scenes(String uuid) throws JSONException {
        return new JSONArray(new JSONArray(gateway(uuid).scenes).toString());
    }

    public synchronized JSONArray timers(String uuid) throws JSONException {
        return new JSONArray(new JSONArray(gateway(uuid).timers).toString());
    }

    public synchronized JSONArray linkages(String uuid) throws JSONException {
        return new JSONArray(new JSONArray(gateway(uuid).linkages).toString());
    }

    /** Online state of a gateway, remote-control centre or Wi-Fi socket (a uuid not yet known is taken as a gateway). */
    public synchronized void setOnline(String uuid, boolean online) throws JSONException {
        if (centres.containsKey(uuid)) {
            centres.get(uuid).online = online;
            announceCentre(uuid, centres.get(uuid));
        } else if (wifiOnline.containsKey(uuid)) {
            wifiOnline.put(uuid, online);
            toIr(uuid, irMsg(online ? 1008 : 1003, uuid, null).put("type", "wifi_socket").put("status", wifi.get(uuid)), false);
        } else {
            gateway(uuid).online = online;
            gateway(uuid).sendInfo();
        }
    }

    /** Registers a remote-control centre and publishes its retained online message (cmd 1001, fw_ver). */
    public synchronized void addRemoteCentre(String uuid) throws JSONException {
        if (!centres.containsKey(uuid)) centres.put(uuid, new Centre());
        announceCentre(uuid, centres.get(uuid));
    }

    /** The user points a remote at a centre that is learning or matching: the code is reported (cmd 1014). */
    public synchronized boolean pressRemoteKey(String uuid, String code) throws JSONException {
        Centre c = centres.get(uuid);
        if (c == null || c.mode == null) return false;
        c.mode = null;
        toIr(uuid, irMsg(1014, uuid, c.seq).put("record_data", new JSONObject().put("record", code)), false);
        return true;
    }

    /** Learning or matching gives up without a code (IR_LEARN_TIMEOUT). */
    public synchronized boolean learnTimeout(String uuid) throws JSONException {
        Centre c = centres.get(uuid);
        if (c == null || c.mode == null) return false;
        c.mode = null;
        record(uuid, 1012, c.seq, "IR_LEARN_TIMEOUT");
        return true;
    }

    /** "learn", "match" or null. */
    public synchronized String remoteMode(String uuid) {
        return centres.containsKey(uuid) ? centres.get(uuid).mode : null;
    }

    public synchronized List<String> sentCodes(String uuid) {
        return centres.containsKey(uuid) ? new ArrayList<>(centres.get(uuid).sent) : new ArrayList<String>();
    }

    public synchronized String firmware(String uuid) {
        return centres.containsKey(uuid) ? centres.get(uuid).fwVer : null;
    }

    public synchronized void addWifiSocket(String uuid) {
        if (!wifi.containsKey(uuid)) wifi.put(uuid, 0);
        wifiOnline.put(uuid, true);
    }

    /** 1 on, 0 off, null when unknown. */
    public synchronized Integer wifiState(String uuid) {
        return wifi.get(uuid);
    }
}
