/*
 * Stand-in for the Gwell P2P SDK's helpers (com.p2p.core.utils.MyUtils): panoramic sub-type test, the
 * hotspot Wi-Fi packet and the hotspot camera's address (the gateway of the Wi-Fi the phone is on).
 */
package com.p2p.core.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public class MyUtils {
    /** Sub-type 30 is the 360-degree panoramic camera. */
    public static boolean is360Pano(int subType) {
        return subType == 30;
    }

    /**
     * The "set Wi-Fi" packet for a camera in hotspot mode, little-endian: int 1, int device id, int Wi-Fi
     * type, then zero-padded UTF-8 fields: SSID (32 bytes), Wi-Fi password (64), device password (32).
     */
    public static byte[] getApSendWifi(String deviceId, String ssid, String wifiPwd, int type, String devicePwd) {
        int id;
        try {
            id = Integer.parseInt(deviceId.trim());
        } catch (RuntimeException e) {
            id = 0;
        }
        ByteBuffer b = ByteBuffer.allocate(140).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(id).putInt(type);
        put(b, ssid, 12, 32);
        put(b, wifiPwd, 44, 64);
        put(b, devicePwd, 108, 32);
        return b.array();
    }

    private static void put(ByteBuffer b, String s, int at, int len) {
        byte[] d = (s == null ? "" : s).getBytes(StandardCharsets.UTF_8);
        System.arraycopy(d, 0, b.array(), at, Math.min(len - 1, d.length));
    }

    public static String getAPDeviceIp(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wm == null ? null : wm.getDhcpInfo();
        int ip = dhcp == null ? 0 : dhcp.gateway;
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 24) & 0xFF);
    }
}
