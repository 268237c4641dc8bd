package com.cyvelin.smartlife.model;
/**
 * A Wi-Fi network from a scan: name, security type (0 open, 1 WEP, 2 WPA) and signal level
 * (1 strong .. 3 weak).
 */
public class WifiModel {

    private String wifiName;
    private int ssid_type;
    private int level;

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public int getSsid_type() {
        return ssid_type;
    }

    public void setSsid_type(int ssid_type) {
        this.ssid_type = ssid_type;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
