/*
 * Stand-in for the Gwell P2P camera SDK's entry point (com.p2p.core.P2PHandler). Requests go to the
 * simulated cameras in SimCamera; the answers come back later on the main looper through the app's
 * IP2P / ISetting listeners, as the SDK would call them. ACK codes: 9997 accepted, 9999 wrong password,
 * 9998 camera unreachable (unknown, offline, or no P2P login). Reject reasons: 0 wrong password,
 * 4 local user id not logged in, 6 camera offline, 2 recording not found.
 */
package com.p2p.core;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.p2p.core.P2PInterface.IP2P;
import com.p2p.core.P2PInterface.ISetting;
import com.p2p.core.P2PSpecial.HttpSend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class P2PHandler {
    private static final int OK = 9997, WRONG_PWD = 9999, NET_ERROR = 9998;
    private static P2PHandler instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private IP2P p2p;
    private ISetting setting;
    private String userId;
    private int msgId = 0x1000;

    // the one call (live view or playback) the SDK holds at a time
    private int session;
    private int callType;
    private boolean accepted, wantPlay, playing, paused;
    private int videoMode = 5;
    private int playLength, playPos;
    private String shotFile;

    public static synchronized P2PHandler getInstance() {
        if (instance == null) {
            instance = new P2PHandler();
        }
        return instance;
    }

    public void p2pInit(Context context, IP2P p2p, ISetting setting) {
        this.p2p = p2p;
        this.setting = setting;
    }

    /** Logs in to the P2P network; only the ids, sessions and codes the camera account service issued pass. */
    public synchronized boolean p2pConnect(String userId, int session1, int session2, int verify1, int verify2, int flag) {
        this.userId = HttpSend.isValidSession(userId, session1, session2, verify1, verify2) ? userId : null;
        return this.userId != null;
    }

    public synchronized void p2pDisconnect() {
        reject();
        userId = null;
    }

    /** Device passwords travel as the decimal form of the first 31 bits of their MD5. */
    public String EntryPassword(String password) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest((password == null ? "" : password).getBytes("UTF-8"));
            return String.valueOf(((d[0] & 0x7F) << 24) | ((d[1] & 0xFF) << 16) | ((d[2] & 0xFF) << 8) | (d[3] & 0xFF));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- simulated transport ----

    private interface Answer {
        void run(ISetting s);
    }

    private static SimCamera cam(String id) {
        try {
            return SimCamera.get(Integer.parseInt(id.trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private synchronized int ack(SimCamera c, String pwd) {
        if (userId == null || c == null || !c.online) return NET_ERROR;
        return EntryPassword(c.password).equals(pwd) ? OK : WRONG_PWD;
    }

    private synchronized int nextId() {
        return ++msgId;
    }

    private void answer(final Answer a) {
        answerLater(0, a);
    }

    private void answerLater(long ms, final Answer a) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (setting != null) a.run(setting);
            }
        }, ms);
    }

    // ---- settings ----

    public void getNpcSettings(final String id, String pwd) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetGetNpcSettings(id, pid, r);
            if (r != OK) return;
            s.vRetDeviceType(id, c.mainType, c.subType);
            s.vRetGetRemoteDefenceResult(id, c.defence);
            s.vRetGetBuzzerResult(c.buzzer);
            s.vRetGetMotionResult(c.motion);
            s.vRetGetMotionSensResult(c.motionSens);
            s.vRetGetImageReverseResult(c.imageReverse);
            s.vRetGetNetTypeResult(c.netType);
            s.vRetGetRemoteRecordResult(c.remoteRecord);
        });
    }

    public void getFriendStatus(final String[] ids, int flag) {
        final int n = ids.length;
        final int[] status = new int[n], types = new int[n], sub = new int[n];
        synchronized (this) {
            for (int i = 0; i < n; i++) {
                SimCamera c = cam(ids[i]);
                status[i] = userId != null && c != null && c.online ? 1 : 0;
                types[i] = c == null ? 0 : c.mainType;
                sub[i] = c == null ? 0 : c.subType;
            }
        }
        answer(s -> s.vRetGetIndexFriendStatus(n, ids, types, status, types, sub, new int[n], (byte) 0, new long[n]));
    }

    public void getDefenceStates(final String id, String pwd) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetGetDefenceStates(id, pid, r);
            if (r == OK) s.vRetGetRemoteDefenceResult(id, c.defence);
        });
    }

    public void setRemoteDefence(final String id, String pwd, final int state) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            if (r == OK) c.defence = state;
            s.ACK_vRetSetRemoteDefence(id, pid, r);
            if (r == OK) s.vRetSetRemoteDefenceResult(id, state);
        });
    }

    public void setDevicePassword(String id, String oldPwd, final String newPwd, final String userPwd, String visitorPwd) {
        final SimCamera c = cam(id);
        final int r = ack(c, oldPwd), pid = nextId();
        final boolean consistent = EntryPassword(userPwd).equals(newPwd);
        answer(s -> {
            if (r == OK && consistent) c.password = userPwd;
            s.ACK_vRetSetDevicePassword(pid, r);
            if (r == OK) s.vRetSetDevicePasswordResult(consistent ? 0 : 1);
        });
    }

    public void setImageReverse(String id, String pwd, final int value) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            if (r == OK) c.imageReverse = value;
            s.ACK_vRetSetImageReverse(pid, r);
            if (r == OK) s.vRetSetImageReverse(0);
        });
    }

    public void setMotion(String id, String pwd, final int value) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            if (r == OK) c.motion = value;
            s.ACK_vRetSetNpcSettingsMotion(pid, r);
            if (r == OK) s.vRetSetMotionResult(0);
        });
    }

    public void setMotionSens(String id, String pwd, final int value) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            if (r == OK) c.motionSens = value;
            s.ACK_vRetSetNpcSettingsMotionSens(pid, r);
            if (r == OK) s.vRetSetMotionSensResult(0);
        });
    }

    public void setBuzzer(String id, String pwd, final int value) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            if (r == OK) c.buzzer = value;
            s.ACK_vRetSetNpcSettingsBuzzer(pid, r);
            if (r == OK) s.vRetSetBuzzerResult(0);
        });
    }

    public void vgetLampStatus(final String id, String pwd) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd);
        answer(s -> {
            if (r == OK) s.vRetGetWhiteLightState(id, c.lamp);
        });
    }

    public void setWhiteLight(final String id, String pwd, final int state) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd);
        answer(s -> {
            if (r != OK || c.lamp == -1) return;
            c.lamp = state;
            s.vRetSetWhiteLight(id, state);
        });
    }

    public void getBindAlarmId(String id, String pwd) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetGetAlarmBindId(pid, r);
            if (r == OK) s.vRetBindAlarmIdResult(c.id, 1, c.maxAlarmIds, c.alarmIds.toArray(new String[0]));
        });
    }

    public void setBindAlarmId(String id, String pwd, final int count, final String[] ids) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetSetAlarmBindId(pid, r);
            if (r != OK) return;
            if (count <= c.maxAlarmIds) {
                c.alarmIds.clear();
                for (int i = 0; i < count && i < ids.length; i++) c.alarmIds.add(ids[i]);
            }
            s.vRetBindAlarmIdResult(c.id, count <= c.maxAlarmIds ? 0 : 2, c.maxAlarmIds, c.alarmIds.toArray(new String[0]));
        });
    }

    /** Removes the logged-in account from the camera's alarm receivers (the SDK needs no password here). */
    public void DeleteDeviceAlarmId(final String id) {
        final SimCamera c = cam(id);
        final String me;
        synchronized (this) {
            me = userId;
        }
        final int state = me == null || c == null || !c.online ? 1 : 0;
        answer(s -> {
            if (state == 0) c.alarmIds.remove(me);
            s.vRetDeleteDeviceAlarmID(id, 0, state);
        });
    }

    public void getDeviceTime(String id, String pwd) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetGetDeviceTime(pid, r);
            if (r == OK) s.vRetGetDeviceTimeResult(timeFormat().format(new Date(System.currentTimeMillis() + c.timeOffset)));
        });
    }

    /** time as "yyyy-MM-dd HH:mm"; anything else is refused with result 1. */
    public void setDeviceTime(String id, String pwd, final String time) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetSetDeviceTime(pid, r);
            if (r != OK) return;
            int result = 0;
            try {
                c.timeOffset = timeFormat().parse(time).getTime() - System.currentTimeMillis();
            } catch (ParseException | NullPointerException e) {
                result = 1;
            }
            s.vRetSetDeviceTimeResult(result);
        });
    }

    private static SimpleDateFormat timeFormat() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
        f.setLenient(false);
        return f;
    }

    /** The networks the camera sees: names, types (0 open, 2 WPA), strengths, and the index of its own. */
    public void getWifiList(String id, String pwd) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetGetWifiList(pid, r);
            if (r != OK) return;
            String[] names = c.wifiNetworks.keySet().toArray(new String[0]);
            int[] types = new int[names.length], strength = new int[names.length];
            int current = -1;
            for (int i = 0; i < names.length; i++) {
                types[i] = c.wifiNetworks.get(names[i]).isEmpty() ? 0 : 2;
                strength[i] = 4 - Math.min(i, 3);
                if (c.netType == 1 && names[i].equals(c.wifiSsid)) current = i;
            }
            s.vRetWifiResult(1, current, names.length, types, strength, names);
        });
    }

    /** Moves the camera to a network it sees when the password fits: result 0, else 2 (it stays where it is). */
    public void setWifi(String id, String pwd, int type, final String ssid, final String wifiPwd) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetSetWifi(pid, r);
            if (r != OK) return;
            boolean fits = wifiPwd != null && wifiPwd.equals(c.wifiNetworks.get(ssid));
            if (fits) {
                c.wifiSsid = ssid;
                c.wifiPassword = wifiPwd;
                c.netType = 1;
            }
            s.vRetWifiResult(fits ? 0 : 2, 0, 0, new int[0], new int[0], new String[0]);
        });
    }

    // ---- firmware update: 0x36 latest, 0x3A updating, 1 update available; progress 1, done 0x41 ----

    public void checkDeviceUpdate(final String id, String pwd) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetCheckDeviceUpdate(pid, r);
            if (r != OK) return;
            int state = c.updating ? 0x3A : c.newVersion == null ? 0x36 : 1;
            s.vRetCheckDeviceUpdate(id, state, c.version, c.newVersion == null ? c.version : c.newVersion);
        });
    }

    public void doDeviceUpdate(final String id, String pwd) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetDoDeviceUpdate(pid, r);
            if (r != OK) return;
            if (c.newVersion == null) {
                s.vRetDoDeviceUpdate(id, 0x41, 100);
                return;
            }
            c.updating = true;
            updateStep(id, c, ++c.updateToken, 0);
        });
    }

    private void updateStep(final String id, final SimCamera c, final int token, final int progress) {
        answerLater(progress == 0 ? 0 : 500, s -> {
            if (token != c.updateToken) return;
            if (progress < 100) {
                s.vRetDoDeviceUpdate(id, 1, progress);
                updateStep(id, c, token, progress + 20);
            } else {
                c.updating = false;
                c.version = c.newVersion;
                c.newVersion = null;
                s.vRetDoDeviceUpdate(id, 0x41, 100);
            }
        });
    }

    public void cancelDeviceUpdate(String id, String pwd) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetCancelDeviceUpdate(pid, r);
            if (r != OK) return;
            boolean was = c.updating;
            c.updating = false;
            c.updateToken++;
            s.vRetCancelDeviceUpdate(was ? 0 : -1);
        });
    }

    // ---- SD card and recordings ----

    public void getSdCardCapacity(String id, String pwd) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetGetSDCard(pid, r);
            if (r != OK) return;
            if (c.sdCard) s.vRetGetSdCard(c.sdTotal, c.freeMb(), c.sdId, 1);
            else s.vRetGetSdCard(0, 0, 0, 0);
        });
    }

    /** Answers 80 formatted, 81 failed (wrong card id), 82 no card. */
    public void setSdFormat(String id, String pwd, final int sdId) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetSdFormat(pid, r);
            if (r != OK) return;
            int result = !c.sdCard ? 82 : sdId != c.sdId ? 81 : 80;
            if (result == 80) {
                c.recordings.clear();
                c.pictures.clear();
            }
            s.vRetSdFormat(result);
        });
    }

    public void setRemoteRecord(String id, String pwd, final int value) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetSetRemoteRecord(pid, r);
            if (r != OK) return;
            if (c.sdCard) c.remoteRecord = value;
            s.vRetSetRemoteRecordResult(c.sdCard ? 0 : 1);
        });
    }

    /** Lists up to 20 recordings starting in [start, end), newest first; the option byte is 0, or 82 without a card. */
    public void getRecordFiles(String id, String pwd, final Date start, final Date end) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd), pid = nextId();
        answer(s -> {
            s.ACK_vRetGetRecordFileList(pid, r);
            if (r != OK) return;
            if (!c.sdCard) {
                s.vRetGetRecordFiles(new String[0], (byte) 0, (byte) 82);
                return;
            }
            List<Long> times = new ArrayList<>();
            for (long t : c.recordings.keySet()) {
                if (t >= start.getTime() && t < end.getTime()) times.add(t);
            }
            java.util.Collections.sort(times, java.util.Collections.reverseOrder());
            String[] names = new String[Math.min(20, times.size())];
            for (int i = 0; i < names.length; i++) names[i] = SimCamera.recordName(times.get(i));
            s.vRetGetRecordFiles(names, (byte) 0, (byte) 0);
        });
    }

    /**
     * Copies an alarm picture from the camera's card to localPath; the answer's data type is 0 on success,
     * else 1 wrong password, 3 no card, 5 read error, 8 timeout (as the app's error table reads it).
     */
    public int GetAllarmImage(final String id, String pwd, final String remotePath, final String localPath) {
        final SimCamera c = cam(id);
        final int r = ack(c, pwd);
        answer(s -> {
            int code = r == NET_ERROR ? 8 : r == WRONG_PWD ? 1 : !c.sdCard ? 3 : 0;
            if (code == 0) {
                byte[] data = c.pictures.get(remotePath);
                code = data == null ? 5 : 0;
                if (data != null) {
                    File f = new File(localPath);
                    if (f.getParentFile() != null) f.getParentFile().mkdirs();
                    try (FileOutputStream out = new FileOutputStream(f)) {
                        out.write(data);
                    } catch (Exception e) {
                        code = 5;
                    }
                }
            }
            int cid = -1;
            try {
                cid = Integer.parseInt(id.trim());
            } catch (RuntimeException e) {
                // not a camera id
            }
            s.vRetGetAllarmImage(cid, localPath, code);
        });
        return 0;
    }

    /** Pushes a camera's alarm to the app (see SimCamera.raiseAlarm). */
    synchronized boolean alarm(final SimCamera c, final String when, final String recordPath) {
        if (p2p == null || userId == null || !c.alarmIds.contains(userId)) return false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                p2p.vAllarmingWitghTime(String.valueOf(c.id), 0, 2, 1, 0, 0, when, recordPath, "", "", 0);
            }
        });
        return true;
    }

    // ---- live view and playback ----

    public synchronized boolean call(String userId, String password, boolean isOutCall, int type, final String callId,
                                     String ipFlag, String pushMsg, int videoType, String contactId) {
        reject();
        SimCamera c = cam(callId);
        int reason = this.userId == null || !this.userId.equals(userId) ? 4
                : c == null || !c.online ? 6 : !EntryPassword(c.password).equals(password) ? 0 : -1;
        connect(callId, c, 1, reason, 0);
        return true;
    }

    public synchronized void playbackConnect(String id, String pwd, String filename, int recordIndex,
                                             int a, int b, int width, int height, int c2) {
        reject();
        SimCamera c = cam(id);
        int reason = userId == null ? 4 : c == null || !c.online ? 6 : !EntryPassword(c.password).equals(pwd) ? 0 : 2;
        int length = 0;
        if (reason == 2) {
            for (Map.Entry<Long, Integer> e : c.recordings.entrySet()) {
                if (SimCamera.recordName(e.getKey()).equals(filename)) {
                    reason = -1;
                    length = e.getValue();
                }
            }
        }
        connect(id, c, 2, reason, length);
    }

    private void connect(final String id, final SimCamera c, int type, final int reason, int length) {
        final int s = session;
        callType = type;
        playLength = length;
        playPos = 0;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (p2p == null) return;
                synchronized (P2PHandler.this) {
                    if (s != session) return;
                    if (reason >= 0) {
                        session++;
                    } else {
                        accepted = true;
                    }
                }
                if (reason >= 0) {
                    p2p.vReject(id, reason, 0, 0);
                    return;
                }
                p2p.vAccept(1, c.mainType);
                if (wantPlay) ready(s);
            }
        });
    }

    public void openAudioAndStartPlaying(int mode) {
        synchronized (this) {
            wantPlay = true;
            if (!accepted) return;
        }
        final int s = session;
        handler.post(new Runnable() {
            @Override
            public void run() {
                ready(s);
            }
        });
    }

    public void openAudioAndStartPlaying(int mode, int panoMode) {
        openAudioAndStartPlaying(mode);
    }

    private void ready(int s) {
        synchronized (this) {
            if (s != session || playing || p2p == null) return;
            playing = true;
            paused = false;
        }
        p2p.vRetPlaySize(frameWidth(), frameWidth() * 9 / 16);
        p2p.vRetPlayNumber(1, new int[]{1});
        p2p.vConnectReady();
        if (callType == 2) tick(s);
    }

    private void tick(final int s) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (P2PHandler.this) {
                    if (s != session || !playing || p2p == null) return;
                    if (!paused && playPos < playLength) playPos++;
                }
                p2p.vRetPlayBackPos(playLength, playPos);
                if (playPos < playLength) tick(s);
                else p2p.vRetPlayBackStatus(0);
            }
        }, 1000);
    }

    /** Playback control from MediaPlayer: 1 play (from the start once ended), 2 pause, 4 seek to value seconds. */
    synchronized int playbackControl(int cmd, int value) {
        if (callType != 2 || !playing) return -1;
        boolean ended = playPos >= playLength;
        if (cmd == 1) {
            paused = false;
            if (ended) playPos = 0;
        } else if (cmd == 2) {
            paused = true;
        } else if (cmd == 4) {
            playPos = Math.max(0, Math.min(playLength, value));
            paused = false;
        } else {
            return -1;
        }
        if (ended && playPos < playLength) tick(session);
        return 0;
    }

    synchronized void stopMedia() {
        playing = false;
    }

    synchronized boolean isPlaying() {
        return playing;
    }

    synchronized int frameWidth() {
        return videoMode == 7 ? 1280 : videoMode == 6 ? 320 : 640;
    }

    /** 7 HD, 5 SD, 6 LD. */
    public synchronized void setVideoMode(int mode) {
        videoMode = mode;
        if (playing && p2p != null) {
            final int w = frameWidth();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    p2p.vRetPlaySize(w, w * 9 / 16);
                }
            });
        }
    }

    public synchronized int getAvBytesPerSec() {
        if (!playing || paused) return 0;
        return (videoMode == 7 ? 120 : videoMode == 6 ? 24 : 60) * 1024;
    }

    public synchronized void reject() {
        session++;
        accepted = wantPlay = playing = paused = false;
    }

    public void finish() {
        reject();
    }

    /** Where the next capture is written; 0 when the folder can be used, -1 otherwise. */
    public synchronized int setScreenShotpath(String dir, String name) {
        File d = new File(dir);
        d.mkdirs();
        if (!d.isDirectory() || !d.canWrite()) {
            shotFile = null;
            return -1;
        }
        shotFile = new File(d, name).getPath();
        return 0;
    }

    public synchronized String getScreenShotFile() {
        return shotFile;
    }
}
