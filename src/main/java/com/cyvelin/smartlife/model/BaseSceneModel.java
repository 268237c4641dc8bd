/*
 * Holds one gateway's share of a scene. The two lists start empty, so their getters return
 * non-null lists unless a setter stores null. The getters return the live lists, so callers can
 * add devices or timers in place.
 */
package com.cyvelin.smartlife.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One gateway's part of a scene: the scene id on gateway uuid, its devices (maps holding "device"
 * and "operate") and the timers set on it.
 */
public class BaseSceneModel implements Serializable {

    private int id;
    private String uuid;
    private String name;
    private int pic;
    /**
     * Map values are typed Object, so readers must cast; for Java serialization to succeed, every
     * stored value must itself be Serializable.
     */
    private ArrayList<HashMap<String, Object>> devices = new ArrayList<>();
    /**
     * Despite its name it holds whole BaseTimerModel entries, each with its own id, time and
     * repeat.
     */
    private ArrayList<BaseTimerModel> timerId = new ArrayList<>();

    /**
     * Only identity and picture are set here; devices and timers are added afterwards through the
     * getters or setters.
     */
    public BaseSceneModel(int id, String uuid, String name, int pic) {
        this.id = id;
        this.uuid = uuid;
        this.name = name;
        this.pic = pic;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPic() {
        return pic;
    }

    public void setPic(int pic) {
        this.pic = pic;
    }

    public ArrayList<HashMap<String, Object>> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<HashMap<String, Object>> devices) {
        this.devices = devices;
    }

    public ArrayList<BaseTimerModel> getTimerId() {
        return timerId;
    }

    public void setTimerId(ArrayList<BaseTimerModel> timerId) {
        this.timerId = timerId;
    }
}
