/*
 * Describes one appliance remote on a hub: its ids and name, a numeric type, version and
 * key-sequence text, an online flag, its grid slot and room, and where its name sits in a spoken
 * sentence. Only name, online, slot, room and index have setters, so id, modelid, type, version
 * and key_squency are fixed once the object is constructed. It implements Serializable, which also
 * requires the referenced RoomModel to be serializable.
 */
package com.cyvelin.smartlife.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 遥控: an infrared appliance learned or matched on a remote-control centre ("0" type = custom).
 */
public class YKModel implements Serializable {

    private int id;
    private String name;
    private String modelid;
    private int type;
    private String version;
    private String key_squency;
    private boolean online;
    /**
     * Saved position in its room's grid, -1 when none.
     */
    private int YKposition = -1;
    private RoomModel room;
    /**
     * Start and end character positions of this remote's name in a spoken sentence.
     */
    private ArrayList<Integer> index;

    /**
     * type arrives as text and is trimmed, then parsed, so " 7 " becomes 7. A null type throws
     * NullPointerException and empty or non-numeric text throws NumberFormatException; in either
     * case no object is made.
     */
    public YKModel(int id, String name, String modelid, String type, String version, String key_squency) {
        this.id = id;
        this.name = name;
        this.modelid = modelid;
        this.type = Integer.parseInt(type.trim());
        this.version = version;
        this.key_squency = key_squency;
    }

    /**
     * Copy constructor: a new object with the same values, sharing the room.
     */
    public YKModel(YKModel model) {
        this.id = model.id;
        this.name = model.name;
        this.modelid = model.modelid;
        this.type = model.type;
        this.version = model.version;
        this.key_squency = model.key_squency;
        this.online = model.online;
        this.YKposition = model.YKposition;
        this.room = model.room;
        // The copy gets its own list, so adding to or removing from one object's index leaves the
        // other's unchanged. When model.index is null, the copy's index also stays null.
        if (model.index != null) {
            this.index = new ArrayList<>(model.index);
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getModelid() {
        return modelid;
    }

    public int getType() {
        return type;
    }

    public String getVersion() {
        return version;
    }

    public String getKey_squency() {
        return key_squency;
    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getYKposition() {
        return YKposition;
    }

    public void setYKposition(int YKposition) {
        this.YKposition = YKposition;
    }

    public RoomModel getRoom() {
        return room;
    }

    public void setRoom(RoomModel room) {
        this.room = room;
    }

    public ArrayList<Integer> getIndex() {
        return index;
    }

    public void setIndex(ArrayList<Integer> index) {
        this.index = index;
    }
}
