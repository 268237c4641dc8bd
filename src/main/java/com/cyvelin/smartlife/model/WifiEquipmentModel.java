/*
 * Describes a device that connects on its own over Wi-Fi: its identity (id, name, mac, uuid,
 * type), a current value, an online flag, the room it belongs to and its slot in that room's grid.
 * It implements Serializable, so writing one out also writes its RoomModel, which must be
 * serializable too.
 */
package com.cyvelin.smartlife.model;

import java.io.Serializable;

/**
 * Wi-Fi设备: a device that talks to the cloud by itself, placed in a room.
 */
public class WifiEquipmentModel implements Serializable {

    private int id;
    private String name;
    private String mac;
    private String uuid;
    private String type;
    /**
     * A single int stored without interpretation; this class attaches no meaning to particular
     * values.
     */
    private int value;
    private int online;
    /**
     * Saved position in its room's grid, -1 when none.
     */
    private int devPosition = -1;
    /**
     * Held by reference: setRoom stores the given object, so edits to that RoomModel are seen
     * through every device that points to it.
     */
    private RoomModel room;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getDevPosition() {
        return devPosition;
    }

    public void setDevPosition(int devPosition) {
        this.devPosition = devPosition;
    }

    public RoomModel getRoom() {
        return room;
    }

    public void setRoom(RoomModel room) {
        this.room = room;
    }
}
