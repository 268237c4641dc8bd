/*
 * A device model for sensors that adds an alert number and the time of the last alert. The
 * constructor fills the inherited type, name, MAC and gateway through their setters.
 */
package com.cyvelin.smartlife.model;

/**
 * 传感器
 */

public class SensorDM extends DeviceModel {

    private int alert;
    private long lastAlertTime;

    public SensorDM(String type, String name, String mac, GatewayModel gateway) {
        this.setType(type);
        this.setName(name);
        this.setMac(mac);
        this.setGateway(gateway);
    }

    public int getAlert() {
        return alert;
    }

    public void setAlert(int alert) {
        this.alert = alert;
    }

    public long getLastAlertTime() {
        return lastAlertTime;
    }

    public void setLastAlertTime(long lastAlertTime) {
        this.lastAlertTime = lastAlertTime;
    }

    public SensorDM() {
    }
}
