/*
 * Stand-in for one Zigbee gateway and the devices paired to it, run by GatewaySim: keeps device,
 * scene, timer, linkage and key-panel state and answers the commands MqttManager sends on
 * "2018/<uuid>/todev" with the messages it parses on "2018/<uuid>/toapp".
 */
package standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds one simulated gateway's devices (keyed by mac, in insertion order, starting with the seven
 * seed devices), scenes, timers and linkages, and answers each JSON command given to handle by
 * publishing replies through the owning GatewaySim; while online is false, commands get no answer.
 * Device changes go through apply: it sets the fields, publishes a 2002 status, then runs linkages
 * whose conditions match that device. A linkage may start scenes or device operations that run
 * further linkages, and the depth counter stops this after three nested levels. Scenes, timers and
 * linkages all take their ids from the single counter nextId, which starts at 1.
 */
class SimGateway {

    /** Devices every gateway starts with: name and type as the cloud's equipment list names them. */
    static final String[][] SEED = {{"客厅灯", "switch_1"}, {"卧室灯", "switch_1"}, {"插座", "socket"},
            {"窗帘", "curtain"}, {"门磁", "door"}, {"四键开关", "key4"}, {"门锁", "lock"}};
    private static final List<String> ALERT_TYPES = Arrays.asList("door", "water", "smoke", "gas", "pir",
            "danger_btn", "wind_rain", "broken");
    private static final List<String> META = Arrays.asList("cmd", "uuid", "uid", "time", "mac", "type",
            "index", "name", "seq", "touch_1");

    final String uuid;
    boolean online = true;
    String zbVer = "1.5";
    long joinUntil;
    final Map<String, JSONObject> devs = new LinkedHashMap<>();
    final List<JSONObject> scenes = new ArrayList<>();
    final List<JSONObject> timers = new ArrayList<>();
    final List<JSONObject> linkages = new ArrayList<>();
    private int nextId = 1;
    private int depth;
    private final GatewaySim sim;

    SimGateway(GatewaySim sim, String uuid) throws JSONException {
        this.sim = sim;
        this.uuid = uuid;
        for (int i = 0; i < SEED.length; i++) {
            addDev(SEED[i][0], SEED[i][1], mac(uuid, i + 1));
        }
    }

    static String mac(String uuid, int i) {
        return String.format(Locale.US, "00158D%08X%02X", uuid.hashCode(), i);
    }

    /** The seed devices in the cloud's "equipment" shape (name, type, mac, pass). */
    static JSONArray seedEquipment(String uuid) throws JSONException {
        JSONArray a = new JSONArray();
        for (int i = 0; i < SEED.length; i++) {
            a.put(new JSONObject().put("name", SEED[i][0]).put("type", SEED[i][1])
                    .put("mac", mac(uuid, i + 1)).put("pass", "0"));
        }
        return a;
    }

    JSONObject addDev(String name, String type, String mac) throws JSONException {
        JSONObject d = new JSONObject().put("mac", mac).put("type", type).put("name", name).put("online", 1);
        if (ALERT_TYPES.contains(type)) {
            d.put("status", 1).put("work_status", 1).put("linkage_mode", 0).put("status_list", alert(0));
        } else if (type.startsWith("key")) {
            for (int k = 1; k <= (type.equals("key3") ? 3 : type.equals("key6") ? 6 : 4); k++) {
                d.put("key_" + k, new JSONObject().put("mode", 0));
            }
        } else if ("meter_socket".equals(type)) {
            d.put("relay", 0).put("key_enable", 1).put("switch_attr", 0).put("current", 0).put("voltage", 2200).put("power", 0);
        } else {
            d.put("status", 0);
            if ("curtain".equals(type)) d.put("position", 0);
            if ("switch_2".equals(type) || "switch_3".equals(type)) d.put("status_2", 0);
            if ("switch_3".equals(type)) d.put("status_3", 0);
        }
        devs.put(mac, d);
        return d;
    }

    private static JSONArray alert(int v) throws JSONException {
        return new JSONArray().put(new JSONObject().put("alert", v));
    }

    private JSONObject msg(int cmd, Object uid) throws JSONException {
        JSONObject m = new JSONObject().put("cmd", cmd).put("uuid", uuid).put("time", System.currentTimeMillis() / 1000);
        return uid == null ? m : m.put("uid", uid);
    }

    private void send(JSONObject m) {
        sim.publish("2018/" + uuid + "/toapp", m, false);
    }

    void sendInfo() throws JSONException {
        sim.publish("2018/" + uuid + "/toapp", msg(1001, null).put("online", online ? 1 : 0)
                .put("protocol", 2).put("zb_ver", zbVer).put("ip", "127.0.0.1"), true);
    }

    void handle(JSONObject m) throws JSONException {
        if (!online) return;
        int cmd = m.getInt("cmd");
        Object uid = m.opt("uid");
        int res = 1;
        switch (cmd) {
            case 1001:
                sendInfo();
                break;
            case 1004: {
                // Zigbee (HA) firmware named like ".../gwha_<version>.bin": the gateway comes back on it.
                java.util.regex.Matcher v = java.util.regex.Pattern.compile("_([0-9.]+)\\.bin$").matcher(m.optString("url2"));
                if (v.find()) zbVer = v.group(1);
                send(msg(1004, uid).put("res", 1));
                sendInfo();
                break;
            }
            case 1005: {
                JSONArray list = new JSONArray();
                for (JSONObject d : devs.values()) list.put(new JSONObject(d.toString()));
                send(msg(1005, uid).put("dev_detail_list", list));
                break;
            }
            case 1006:
                send(msg(1006, uid).put("scene_list", new JSONArray(scenes)));
                break;
            case 1007:
                send(msg(1007, uid).put("timer_list", new JSONArray(timers)));
                break;
            case 1008:
                send(msg(1008, uid).put("linkage_list", new JSONArray(linkages)));
                break;
            case 1009:
                joinUntil = System.currentTimeMillis() + m.optInt("duration", 60) * 1000L;
                break;
            case 2001:
            case 2003: {
                JSONObject d = devs.get(m.optString("mac"));
                if (cmd == 2001) send(msg(2001, uid).put("res", d == null ? -1 : 1));
                if (d != null) apply(d, m);
                break;
            }
            case 2005:
            case 2008: {
                JSONObject s = cmd == 2008 ? find(scenes, m.getInt("id")) : new JSONObject().put("id", nextId);
                String name = m.optString("name", s == null ? "" : s.optString("name"));
                for (JSONObject o : scenes) {
                    if (o != s && o.optString("name").equals(name)) res = -2;
                }
                if (s == null) res = 0;
                if (res == 1) {
                    s.put("name", name).put("pic", m.optInt("pic")).put("dev_list", m.getJSONArray("dev_list"));
                    if (cmd == 2005) {
                        scenes.add(s);
                        nextId++;
                    }
                }
                send(msg(cmd, uid).put("res", res).put("id", m.optInt("id", s == null ? 0 : s.getInt("id"))));
                if (res == 1) send(msg(1006, uid).put("scene_list", new JSONArray(scenes)));
                break;
            }
            case 2006:
                send(msg(2006, uid).put("res", executeScene(m.getInt("id")) ? 1 : 0).put("id", m.getInt("id")));
                break;
            case 2007:
            case 2010:
            case 2012: {
                List<JSONObject> list = cmd == 2007 ? scenes : cmd == 2010 ? timers : linkages;
                JSONObject o = find(list, m.getInt("id"));
                list.remove(o);
                send(msg(cmd, uid).put("res", o == null ? 0 : 1).put("id", m.getInt("id")));
                break;
            }
            case 2009:
            case 2011: {
                List<JSONObject> list = cmd == 2009 ? timers : linkages;
                for (JSONObject o : list) {
                    if (cmd == 2011 && o.optString("remarks").equals(m.optString("remarks"))) res = -2;
                }
                if (res == 1) {
                    JSONObject o = new JSONObject(m.toString());
                    for (String k : new String[]{"cmd", "uuid", "uid", "time"}) o.remove(k);
                    list.add(o.put("id", nextId++));
                }
                send(msg(cmd, uid).put("res", res));
                if (res == 1) send(msg(cmd == 2009 ? 1007 : 1008, uid)
                        .put(cmd == 2009 ? "timer_list" : "linkage_list", new JSONArray(list)));
                break;
            }
            case 2014: {
                JSONObject d = devs.remove(m.optString("mac"));
                send(msg(2014, uid).put("res", d == null ? 0 : 1).put("mac", m.optString("mac")));
                break;
            }
            case 2015: {
                JSONObject d = devs.get(m.optString("mac"));
                if (d != null) {
                    for (int k = 1; k <= 6; k++) {
                        if (m.has("key_" + k)) d.put("key_" + k, m.getJSONObject("key_" + k));
                    }
                }
                send(msg(2015, uid).put("res", d == null ? 0 : 1));
                if (d != null) send(status(d, 2002));
                break;
            }
            case 2017: {
                JSONArray list = new JSONArray();
                for (JSONObject d : devs.values()) {
                    if (d.getString("type").startsWith("key")) list.put(new JSONObject(d.toString()));
                }
                send(msg(2017, uid).put("key_list", list));
                break;
            }
            default:
                break;
        }
    }

    private static JSONObject find(List<JSONObject> list, int id) {
        for (JSONObject o : list) {
            if (o.optInt("id") == id) return o;
        }
        return null;
    }

    private JSONObject status(JSONObject d, int cmd) throws JSONException {
        return new JSONObject(d.toString()).put("cmd", cmd).put("uuid", uuid).put("time", System.currentTimeMillis() / 1000);
    }

    /** Sets the fields an operation names, reports the new state, then runs matching linkages. */
    void apply(JSONObject d, JSONObject ops) throws JSONException {
        set(d, ops);
        send(status(d, 2002));
        runLinkages(d);
    }

    private void set(JSONObject d, JSONObject ops) throws JSONException {
        Iterator<String> it = ops.keys();
        while (it.hasNext()) {
            String k = it.next();
            if (META.contains(k)) continue;
            if ("alert".equals(k)) {
                d.put("status_list", alert(ops.getInt(k)));
            } else if ("status_list".equals(k)) {
                JSONArray a = ops.getJSONArray(k);
                for (int i = 0; i < a.length(); i++) set(d, a.getJSONObject(i));
            } else {
                d.put(k, ops.get(k));
            }
        }
        if ("curtain".equals(d.getString("type"))) {
            if (ops.has("position")) d.put("status", d.getInt("position") > 0 ? 1 : 0);
            else if (ops.has("status")) d.put("position", d.getInt("status") == 1 ? 100 : 0);
        }
        if ("meter_socket".equals(d.getString("type")) && ops.has("status")) d.put("relay", ops.getInt("status"));
    }

    boolean executeScene(int id) throws JSONException {
        JSONObject s = find(scenes, id);
        if (s == null) return false;
        JSONArray list = s.getJSONArray("dev_list");
        for (int i = 0; i < list.length(); i++) {
            JSONObject op = list.getJSONObject(i);
            JSONObject d = devs.get(op.optString("mac"));
            if (d != null) apply(d, op);
        }
        return true;
    }

    /** A sensor reports an alert (cmd 2004 with alert 1); linkages on it run; the alert then clears. */
    void raiseAlert(JSONObject d) throws JSONException {
        d.put("status_list", alert(1));
        send(status(d, 2004));
        runLinkages(d);
        d.put("status_list", alert(0));
    }

    /** key is 1..6: toggles the bound device gang or executes the bound scene. */
    boolean pressKey(JSONObject panel, int key) throws JSONException {
        JSONObject b = panel.optJSONObject("key_" + key);
        if (b == null) return false;
        if (b.optInt("mode") == 2) return executeScene(b.getJSONObject("scene").getInt("id"));
        if (b.optInt("mode") != 1) return false;
        JSONObject kd = b.getJSONObject("key_dev");
        JSONObject d = devs.get(kd.optString("mac"));
        if (d == null) return false;
        int index = kd.optInt("index");
        String field = index == 0 ? "status" : "status_" + (index + 1);
        apply(d, new JSONObject().put(field, d.optInt(field) == 1 ? 0 : 1));
        return true;
    }

    /** dayOfWeek as java.util.Calendar counts it: 1 Sunday .. 7 Saturday (repeat_day is Sunday first). */
    void fireTimers(String hhmm, int dayOfWeek) throws JSONException {
        for (JSONObject t : new ArrayList<>(timers)) {
            String repeat = t.optString("repeat_day");
            boolean once = !repeat.contains("1");
            if (!hhmm.equals(t.optString("execute_time"))) continue;
            if (!once && (repeat.length() < dayOfWeek || repeat.charAt(dayOfWeek - 1) != '1')) continue;
            run(t);
            if (once) timers.remove(t);
        }
    }

    private void run(JSONObject action) throws JSONException {
        if (action.optInt("mode") == 2) {
            if (action.has("scene")) executeScene(action.getJSONObject("scene").getInt("id"));
            JSONArray ids = action.optJSONArray("scene_list");
            for (int i = 0; ids != null && i < ids.length(); i++) executeScene(ids.getInt(i));
        } else {
            JSONObject op = action.getJSONObject("dev");
            JSONObject d = devs.get(op.optString("mac"));
            if (d != null) apply(d, op);
        }
    }

    private void runLinkages(JSONObject d) throws JSONException {
        if (depth > 2) return;
        depth++;
        try {
            Calendar now = Calendar.getInstance();
            String hhmm = String.format(Locale.US, "%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
            for (JSONObject l : new ArrayList<>(linkages)) {
                String repeat = l.optString("repeat_day");
                if (repeat.contains("1") && repeat.length() >= 7 && repeat.charAt(now.get(Calendar.DAY_OF_WEEK) - 1) != '1') continue;
                if (l.optInt("time_limit") == 1 && (hhmm.compareTo(l.optString("start_time")) < 0
                        || hhmm.compareTo(l.optString("end_time")) > 0)) continue;
                JSONArray conds = l.getJSONArray("condition_list");
                for (int i = 0; i < conds.length(); i++) {
                    if (matches(d, conds.getJSONObject(i))) {
                        run(l);
                        break;
                    }
                }
            }
        } finally {
            depth--;
        }
    }

    private static boolean matches(JSONObject d, JSONObject cond) throws JSONException {
        if (!d.getString("mac").equals(cond.optString("mac"))) return false;
        Iterator<String> it = cond.keys();
        while (it.hasNext()) {
            String k = it.next();
            if (META.contains(k)) continue;
            int now = "alert".equals(k) ? d.getJSONArray("status_list").getJSONObject(0).optInt("alert") : d.optInt(k, -1);
            if (now != cond.optInt(k)) return false;
        }
        return true;
    }
}
