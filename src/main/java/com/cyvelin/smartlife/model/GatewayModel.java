/*
 * Holds one gateway's identity, its online state, the two firmware versions it reports, an
 * updating flag and the devices attached to it, all as plain fields behind getters and setters
 * that do no checking. It implements Serializable, so writing one out with Java serialization also
 * writes its device list, and that only succeeds if every DeviceModel in the list is serializable
 * as well.
 */
package com.cyvelin.smartlife.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 网关模型: a gateway and the devices behind it.
 */
public class GatewayModel implements Serializable {

    private int id;
    private String name;
    private String uuid;
    private int online;
    private String bindIp;
    private float ver_433;
    private float ver_ha;
    /**
     * True while a firmware update runs; cleared when the gateway reports in again.
     */
    private boolean updating;
    /**
     * Starts as an empty list, so getDevices returns a usable list until setDevices replaces it.
     * getDevices returns this same list, so a caller who adds to it changes the gateway's own
     * devices.
     */
    private ArrayList<DeviceModel> devices = new ArrayList<>();

    public GatewayModel() {
    }

    /**
     * online, both versions and updating keep their defaults here: 0, 0.0f and false.
     */
    public GatewayModel(int id, String name, String uuid) {
        this.id = id;
        this.name = name;
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public String getBindIp() {
        return bindIp;
    }

    public void setBindIp(String bindIp) {
        this.bindIp = bindIp;
    }

    public float getVer_433() {
        return ver_433;
    }

    public void setVer_433(float ver_433) {
        this.ver_433 = ver_433;
    }

    public float getVer_ha() {
        return ver_ha;
    }

    public void setVer_ha(float ver_ha) {
        this.ver_ha = ver_ha;
    }

    public boolean isUpdating() {
        return updating;
    }

    public void setUpdating(boolean updating) {
        this.updating = updating;
    }

    public ArrayList<DeviceModel> getDevices() {
        return devices;
    }

    /**
     * Stores the list it is given rather than a copy; passing null makes getDevices return null.
     */
    public void setDevices(ArrayList<DeviceModel> devices) {
        this.devices = devices;
    }
}
