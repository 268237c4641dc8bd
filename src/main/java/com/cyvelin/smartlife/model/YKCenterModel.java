/*
 * Groups one infrared remote-control hub with the appliance remotes set up on it: its identity,
 * firmware text, an online flag, the isNew marker and a list of YKModel entries. Unlike YKModel it
 * does not implement Serializable, so it cannot be written whole with Java serialization.
 */
package com.cyvelin.smartlife.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 遥控中心: a Wi-Fi infrared remote-control centre and the appliances set up on it.
 */
public class YKCenterModel {

    private String id;
    private String uuid;
    private String mac;
    private String name;
    private String fw_ver;
    private boolean online;
    /**
     * True for a centre loaded from the server's current remote list.
     */
    private boolean isNew;
    /**
     * Starts empty. getYkModelList returns this list itself, and setYkModelList replaces it
     * without copying, so changes made through either are seen by the hub.
     */
    private List<YKModel> ykModelList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFw_ver() {
        return fw_ver;
    }

    public void setFw_ver(String fw_ver) {
        this.fw_ver = fw_ver;
    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public List<YKModel> getYkModelList() {
        return ykModelList;
    }

    public void setYkModelList(List<YKModel> ykModelList) {
        this.ykModelList = ykModelList;
    }
}
