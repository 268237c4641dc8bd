package com.cyvelin.smartlife.model;

/**
 * 计量插座: a socket that also reports current, voltage and power (texts with their units).
 */
public class EnergySocketDM extends DeviceModel {

    /**
     * key_enable: 1 when the socket's own button works.
     */
    public int isEnableBtn;
    /**
     * switch_attr: the state the socket takes when power comes back.
     */
    public int statusAfterOn;
    public String current;
    public String voltage;
    public String power;

    public EnergySocketDM(String type, String name, String mac, GatewayModel gateway) {
        this.setType(type);
        this.setName(name);
        this.setMac(mac);
        this.setGateway(gateway);
    }
}
