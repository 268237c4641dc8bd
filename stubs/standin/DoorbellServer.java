// Stand-in for the video doorbell's HTTP server (the addresses in cn.garlefen.mysmartdemo.http.HttpUrlIble;
// point the app at it with HttpUtil.sBaseUrl = url()). JDK HTTP server on 127.0.0.1 (free port), data in memory.
// Requests are form fields (GET: query). Login sets the session cookie PHPSESSID, which bind, unbind, setting,
// userlist and DelNotice need. Doorbells exist when a test adds them (they also come online on the AnyChat
// stand-in); each keeps its ring-notification modes, monitor and sensor settings. Messages are kept per doorbell
// and shown to its bound users. Answers: {"status":"success",...} or {"status":"failure","code":...}, codes:
// 001 account exists, 002 wrong password, 003 no such account, 004 not logged in, 005 bad request,
// 006 no such doorbell or message / not bound, 007 already bound.
package standin;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DoorbellServer {
    private static final String COOKIE = "PHPSESSID";
    /** The value digits 1..6 of the "mode" and "sensor" settings, as the parameter dialogs build them. */
    private static final String[] MODE_KEYS = {"mode_push", "mode_sms", "mode_call", "mode_mms", "mode_message", "mode_incoming"};
    private static final String[] SENSOR_KEYS = {"sensor_push", "sensor_sms", "sensor_call", "sensor_mms", "sensor_alarm", "sensor_incoming"};

    private static class Account {
        final int id;
        final String mobile;
        String password;
        /** Bound doorbell id -> alias, in binding order. */
        final Map<String, String> bound = new LinkedHashMap<>();

        Account(int id, String mobile, String password) {
            this.id = id;
            this.mobile = mobile;
            this.password = password;
        }
    }

    private static class Bell {
        final String id;
        final String name;
        final int anychatId;
        final Map<String, Integer> params = new LinkedHashMap<>();
        int reboots;

        Bell(String id, String name, int anychatId) {
            this.id = id;
            this.name = name;
            this.anychatId = anychatId;
            for (String key : MODE_KEYS)
                params.put(key, "mode_push".equals(key) || "mode_incoming".equals(key) ? 1 : 0);
            params.put("monitor", 0);
            params.put("mute", 0);
            for (String key : SENSOR_KEYS)
                params.put(key, 0);
        }
    }

    private static class Record {
        final int id;
        final String deviceId, title, contents;
        /** Accounts that deleted it. */
        final Set<String> deletedBy = new HashSet<>();

        Record(int id, String deviceId, String title, String contents) {
            this.id = id;
            this.deviceId = deviceId;
            this.title = title;
            this.contents = contents;
        }
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Bell> bells = new LinkedHashMap<>();
    private final List<Record> records = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private int nextRecordId = 1;
    private HttpServer server;
    private ExecutorService executor;

    public static DoorbellServer start() throws IOException {
        DoorbellServer s = new DoorbellServer();
        s.server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        s.executor = Executors.newCachedThreadPool();
        s.server.setExecutor(s.executor);
        s.server.createContext("/", s::handle);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- test hooks ----

    /** A doorbell that exists and can be bound; it also comes online on the AnyChat stand-in. Returns its AnyChat id. */
    public synchronized int addDoorbell(String deviceId, String name) {
        Bell bell = new Bell(deviceId, name, 20001 + bells.size());
        bells.put(deviceId, bell);
        AnyChatCoreSDK.addDoorBell(bell.anychatId, deviceId);
        return bell.anychatId;
    }

    public synchronized int addMessageRecord(String deviceId, String title, String contents) {
        Record r = new Record(nextRecordId++, deviceId, title, contents);
        records.add(r);
        return r.id;
    }

    public synchronized void addAccount(String mobile, String password) {
        accounts.put(mobile, new Account(accounts.size() + 1, mobile, password));
    }

    public synchronized void bindDoorbell(String mobile, String deviceId, String alias) {
        accounts.get(mobile).bound.put(deviceId, alias);
    }

    public synchronized boolean hasAccount(String mobile) {
        return accounts.containsKey(mobile);
    }

    public synchronized String getPassword(String mobile) {
        Account a = accounts.get(mobile);
        return a == null ? null : a.password;
    }

    public synchronized List<String> getBoundDoorbells(String mobile) {
        Account a = accounts.get(mobile);
        return a == null ? new ArrayList<String>() : new ArrayList<>(a.bound.keySet());
    }

    public synchronized String getAlias(String mobile, String deviceId) {
        Account a = accounts.get(mobile);
        return a == null ? null : a.bound.get(deviceId);
    }

    /** A doorbell parameter (mode_*, sensor_*, monitor, mute) as 0 or 1. */
    public synchronized int getParam(String deviceId, String key) {
        return bells.get(deviceId).params.get(key);
    }

    public synchronized int getRebootCount(String deviceId) {
        return bells.get(deviceId).reboots;
    }

    public synchronized int getAnychatId(String deviceId) {
        return bells.get(deviceId).anychatId;
    }

    /** The messages the account sees (of its doorbells, not deleted by it). */
    public synchronized int getMessageCount(String mobile) {
        Account a = accounts.get(mobile);
        return a == null ? 0 : visibleRecords(a).size();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(readAll(ex.getRequestBody()), "UTF-8"), p);
            synchronized (this) {
                answer = route(ex, ex.getRequestURI().getPath(), p, sessions.get(sessionCookie(ex)));
            }
        } catch (JSONException | RuntimeException e) {
            answer = fail("005");
        }
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(answer == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** The answer text, or null for an unknown address. user: the logged-in account's mobile, or null. */
    private String route(HttpExchange ex, String path, Map<String, String> p, String user) throws JSONException {
        switch (path) {
            case "/app/signup":
                if (empty(p.get("mobile")) || empty(p.get("password")))
                    return fail("005");
                if (accounts.containsKey(p.get("mobile")))
                    return fail("001");
                addAccount(p.get("mobile"), p.get("password"));
                return ok().toString();
            case "/app/login":
                return login(ex, p.get("mobile"), p.get("password"));
            case "/app/logout":
                sessions.remove(sessionCookie(ex));
                ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=; Max-Age=0; Path=/");
                return ok().toString();
            case "/app/password": {
                Account a = accounts.get(p.get("mobile"));
                if (a == null)
                    return fail("003");
                if (!a.password.equals(p.get("old_password")))
                    return fail("002");
                if (empty(p.get("new_password")))
                    return fail("005");
                a.password = p.get("new_password");
                return ok().toString();
            }
            case "/app/device_setting": {
                Bell bell = bells.get(p.get("imei"));
                Account a = null;
                for (Account each : accounts.values())
                    if (String.valueOf(each.id).equals(p.get("user_id")))
                        a = each;
                if (bell == null || a == null || !a.bound.containsKey(bell.id))
                    return fail("006");
                JSONObject o = ok();
                for (Map.Entry<String, Integer> e : bell.params.entrySet())
                    o.put(e.getKey(), e.getValue());
                return o.toString();
            }
            case "/Account/GetNotice": {
                Account a = accounts.get(p.get("account"));
                if (a == null)
                    return fail("003");
                JSONArray notices = new JSONArray();
                List<Record> visible = visibleRecords(a);
                for (int i = visible.size() - 1; i >= 0; i--) {
                    Record r = visible.get(i);
                    notices.put(new JSONObject().put("id", r.id).put("title", r.title).put("contents", r.contents));
                }
                return ok().put("notices", notices).toString();
            }
        }
        if (!path.equals("/app/catdevices") && !path.equals("/app/catremove") && !path.equals("/app/setting")
                && !path.equals("/app/userlist") && !path.equals("/Account/DelNotice"))
            return null;
        if (user == null)
            return fail("004");
        Account a = accounts.get(user);
        switch (path) {
            case "/app/catdevices": {
                Bell bell = bells.get(p.get("device"));
                if (bell == null)
                    return fail("006");
                if (a.bound.containsKey(bell.id))
                    return fail("007");
                a.bound.put(bell.id, empty(p.get("alias")) ? bell.name : p.get("alias"));
                return ok().toString();
            }
            case "/app/catremove":
                return a.bound.remove(p.get("device")) == null ? fail("006") : ok().toString();
            case "/app/setting":
                return setting(a, p.get("type"), p.get("imei"), p.get("value"));
            case "/app/userlist": {
                JSONArray users = new JSONArray();
                for (Account each : accounts.values())
                    if (each.bound.containsKey(p.get("imei")))
                        users.put(new JSONObject().put("mobile", each.mobile));
                return users.toString();
            }
            default: { // DelNotice: data is the JSON array of the records to delete
                JSONArray data = new JSONArray(p.get("data"));
                List<Record> visible = visibleRecords(a);
                List<Record> gone = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    int id = data.getJSONObject(i).getInt("id");
                    Record found = null;
                    for (Record r : visible)
                        if (r.id == id)
                            found = r;
                    if (found == null)
                        return fail("006");
                    gone.add(found);
                }
                for (Record r : gone)
                    r.deletedBy.add(a.mobile);
                return ok().toString();
            }
        }
    }

    private String login(HttpExchange ex, String mobile, String password) throws JSONException {
        Account a = mobile == null ? null : accounts.get(mobile);
        if (a == null)
            return fail("003");
        if (!a.password.equals(password))
            return fail("002");
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, a.mobile);
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + token + "; Path=/");
        JSONArray devices = new JSONArray();
        for (Map.Entry<String, String> e : a.bound.entrySet()) {
            Bell bell = bells.get(e.getKey());
            devices.put(new JSONObject().put("device_name", bell.id).put("alias", e.getValue())
                    .put("device_anychat_id", bell.anychatId).put("isDualCamera", 0));
        }
        JSONObject user = new JSONObject().put("id", a.id).put("user_id", String.valueOf(a.id))
                .put("device_count", devices.length()).put("userDevices", devices);
        return ok().put("user", user).toString();
    }

    /** type "mode"/"sensor": the digits of the flags that are on ("0": none); "monitor": 0/1; "command": reboot. */
    private String setting(Account a, String type, String imei, String value) throws JSONException {
        Bell bell = bells.get(imei);
        if (bell == null || !a.bound.containsKey(imei))
            return fail("006");
        if (value == null)
            return fail("005");
        if ("mode".equals(type) || "sensor".equals(type)) {
            if (!value.matches("[0-6]+"))
                return fail("005");
            String[] keys = "mode".equals(type) ? MODE_KEYS : SENSOR_KEYS;
            for (int i = 0; i < keys.length; i++)
                bell.params.put(keys[i], value.indexOf('1' + i) >= 0 ? 1 : 0);
        } else if ("monitor".equals(type) && value.matches("[01]")) {
            bell.params.put("monitor", Integer.parseInt(value));
        } else if ("command".equals(type) && "reboot".equals(value)) {
            bell.reboots++;
        } else {
            return fail("005");
        }
        return ok().toString();
    }

    private List<Record> visibleRecords(Account a) {
        List<Record> list = new ArrayList<>();
        for (Record r : records)
            if (a.bound.containsKey(r.deviceId) && !r.deletedBy.contains(a.mobile))
                list.add(r);
        return list;
    }

    private static JSONObject ok() throws JSONException {
        return new JSONObject().put("status", "success");
    }

    private static String fail(String code) {
        try {
            return new JSONObject().put("status", "failure").put("code", code).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String sessionCookie(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null)
            for (String header : headers)
                for (String part : header.split(";"))
                    if (part.trim().startsWith(COOKIE + "="))
                        return part.trim().substring(COOKIE.length() + 1);
        return null;
    }

    private static void parseForm(String text, Map<String, String> into) throws UnsupportedEncodingException {
        if (text == null || text.isEmpty())
            return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1)
            out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
