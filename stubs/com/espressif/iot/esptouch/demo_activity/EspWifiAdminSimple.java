// Stand-in for the EspTouch demo's EspWifiAdminSimple (com.espressif.iot.esptouch.demo_activity),
// which no registry here serves: the phone's current Wi-Fi, read from Android's WifiManager.
package com.espressif.iot.esptouch.demo_activity;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class EspWifiAdminSimple {

    private final Context context;

    public EspWifiAdminSimple(Context context) {
        this.context = context;
    }

    /** The SSID without its quotes, or null when not on Wi-Fi. */
    public String getWifiConnectedSsid() {
        WifiInfo info = getConnectionInfo();
        if (info == null || info.getSSID() == null || WifiManager.UNKNOWN_SSID.equals(info.getSSID())) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public String getWifiConnectedBssid() {
        WifiInfo info = getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }

    /** The SSID as EspTouch sends it; plain text SSIDs are sent as they are. */
    public String getWifiConnectedSsidAscii(String ssid) {
        return ssid;
    }

    private WifiInfo getConnectionInfo() {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifi == null ? null : wifi.getConnectionInfo();
    }
}
