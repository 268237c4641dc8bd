/*
 * Stand-in for the cameras behind the Gwell P2P SDK (no real device here): an in-memory camera per id
 * with its password, settings, defence state, SD card recordings and alarm pictures. P2PHandler reads and
 * changes these; a test creates cameras and drives them:
 *   SimCamera cam = SimCamera.add(12345, "123");   // online camera, factory password, three recordings
 *   cam.defence = 1; cam.alarmIds.add(userId);     // armed, alarms pushed to that camera account
 *   cam.raiseAlarm();                              // motion detected: picture stored, alarm sent to the app
 *   SimCamera.pairing(23456, "123");               // fresh camera waiting for Wi-Fi by sound wave / hotspot
 *   int port = SimCamera.startApService(0);        // the hotspot camera's UDP service (stop with stopApService)
 * subType 30 marks a 360-degree panoramic camera.
 */
package com.p2p.core;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SimCamera {
    private static final Map<Integer, SimCamera> cameras = new LinkedHashMap<>();

    public final int id;
    public String password;
    public boolean online = true;
    /** Waiting for Wi-Fi credentials (sound wave or hotspot); offline until it gets them. */
    public boolean pairing;
    public String wifiSsid = "HomeWiFi", wifiPassword = "12345678";
    /** Wi-Fi networks the camera sees, by name, with their passwords ("" = open). */
    public final Map<String, String> wifiNetworks = new LinkedHashMap<>();
    public int mainType = 7, subType = 0;
    public int defence = 0, motion = 1, motionSens = 3, buzzer = 0, imageReverse = 0, netType = 1, remoteRecord = 0;
    /** White light: -1 not fitted, 0 off, 1 on. */
    public int lamp = -1;
    /** Device clock minus this machine's clock, in ms. */
    public long timeOffset;
    public boolean sdCard = true;
    public int sdTotal = 7580, sdId = 0x10;
    public String version = "13.0.1.23";
    /** Firmware offered by the update server, or null when the camera is up to date. */
    public String newVersion;
    public final List<String> alarmIds = new ArrayList<>();
    public int maxAlarmIds = 5;
    /** Recording start times (ms, whole seconds) to their lengths in seconds. */
    public final Map<Long, Integer> recordings = new LinkedHashMap<>();
    /** Alarm pictures on the SD card by their remote path. */
    public final Map<String, byte[]> pictures = new LinkedHashMap<>();
    int updateToken;
    boolean updating;

    private SimCamera(int id, String password) {
        this.id = id;
        this.password = password;
    }

    /** An online camera with three recordings of the last day. */
    public static SimCamera add(int id, String password) {
        SimCamera c = new SimCamera(id, password);
        c.wifiNetworks.put("HomeWiFi", "12345678");
        c.wifiNetworks.put("Guest", "");
        long now = System.currentTimeMillis();
        c.addRecording(now - 86400000L, 120).addRecording(now - 7200000L, 60).addRecording(now - 3600000L, 90);
        synchronized (cameras) {
            cameras.put(id, c);
        }
        return c;
    }

    /** A new camera that is not on any network yet and waits for Wi-Fi credentials. */
    public static SimCamera pairing(int id, String password) {
        SimCamera c = add(id, password);
        c.online = false;
        c.pairing = true;
        return c;
    }

    public static SimCamera get(int id) {
        synchronized (cameras) {
            return cameras.get(id);
        }
    }

    public static void reset() {
        stopApService();
        synchronized (cameras) {
            cameras.clear();
        }
    }

    public SimCamera addRecording(long startMs, int seconds) {
        recordings.put(startMs / 1000 * 1000, seconds);
        return this;
    }

    /** Name of a recording as the camera lists it, e.g. "disc1/2024-05-01_10:20:30_S.av". */
    static String recordName(long start) {
        return "disc1/" + new SimpleDateFormat("yyyy-MM-dd_HH:mm:ss", Locale.US).format(new Date(start)) + "_S.av";
    }

    int freeMb() {
        int used = 0;
        for (int seconds : recordings.values()) used += seconds / 5;
        return Math.max(0, sdTotal - used - pictures.size());
    }

    /**
     * Motion detected: when the camera is online, armed and has motion detection on, it stores a picture
     * on its SD card and pushes the alarm to the app if the logged-in camera account is among alarmIds.
     * Returns whether the alarm went out.
     */
    public boolean raiseAlarm() {
        if (!online || defence != 1 || motion != 1) return false;
        String when = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
        String recordPath = "/rec/alarm/" + when + "_";
        if (sdCard) pictures.put(recordPath + "01.jpg", picture());
        return P2PHandler.getInstance().alarm(this, when, recordPath);
    }

    private byte[] picture() {
        Bitmap bm = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFF336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    /** A sound wave carrying Wi-Fi credentials reached the room: the first pairing camera joins. */
    public static SimCamera joinWifi(String ssid, String wifiPassword) {
        synchronized (cameras) {
            for (SimCamera c : cameras.values()) {
                if (c.pairing) {
                    c.pairing = false;
                    c.online = true;
                    c.wifiSsid = ssid;
                    c.wifiPassword = wifiPassword;
                    return c;
                }
            }
        }
        return null;
    }

    private static DatagramSocket apSocket;

    /**
     * Starts the hotspot camera's UDP service on 127.0.0.1 (port 0 = any free port) and returns its port.
     * It reads the packet MyUtils.getApSendWifi builds; a pairing camera with that id takes the Wi-Fi
     * settings and device password and answers result 100, a known camera that is not pairing answers 255.
     * Answers are two little-endian ints, result and device id, sent back to the sender.
     */
    public static synchronized int startApService(int port) throws SocketException {
        stopApService();
        final DatagramSocket socket = new DatagramSocket(port, java.net.InetAddress.getLoopbackAddress());
        apSocket = socket;
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[512];
                while (!socket.isClosed()) {
                    try {
                        DatagramPacket p = new DatagramPacket(buf, buf.length);
                        socket.receive(p);
                        ByteBuffer in = ByteBuffer.wrap(p.getData(), 0, p.getLength()).order(ByteOrder.LITTLE_ENDIAN);
                        if (p.getLength() < 140 || in.getInt(0) != 1) continue;
                        SimCamera c = get(in.getInt(4));
                        if (c == null) continue;
                        int result = 255;
                        if (c.pairing) {
                            c.netType = in.getInt(8);
                            c.wifiSsid = text(p.getData(), 12, 32);
                            c.wifiPassword = text(p.getData(), 44, 64);
                            String devicePwd = text(p.getData(), 108, 32);
                            if (!devicePwd.isEmpty()) c.password = devicePwd;
                            c.pairing = false;
                            c.online = true;
                            result = 100;
                        }
                        byte[] answer = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putInt(result).putInt(c.id).array();
                        socket.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
                    } catch (Exception e) {
                        // socket closed or a bad packet: the loop condition decides
                    }
                }
            }
        }, "sim-camera-ap");
        t.setDaemon(true);
        t.start();
        return socket.getLocalPort();
    }

    public static synchronized void stopApService() {
        if (apSocket != null) {
            apSocket.close();
            apSocket = null;
        }
    }

    private static String text(byte[] data, int from, int len) {
        int end = from;
        while (end < from + len && data[end] != 0) end++;
        return new String(data, from, end - from, StandardCharsets.UTF_8);
    }
}
