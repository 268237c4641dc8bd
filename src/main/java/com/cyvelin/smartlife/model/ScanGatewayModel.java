package com.cyvelin.smartlife.model;
/**
 * A gateway found on the local network: mac and uuid.
 */
public class ScanGatewayModel {

    private String mac;
    private String uuid;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
