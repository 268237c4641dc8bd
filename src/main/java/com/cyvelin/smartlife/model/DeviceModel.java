/*
 * Holds a gateway device's identity (mac, type, pass, lightIndex), its links to a gateway and a
 * room, and its live states. Three constructors fill different subsets of fields, and a copy
 * constructor duplicates every field. Other code finds devices by mac: AlertModel returns the
 * first device whose mac matches, so for a multi-gang switch that is the first gang in its
 * gateway's list. SecurityAdapter reads linkageModel to show whether a sensor is armed. Java
 * serialization also writes the gateway and room.
 */
package com.cyvelin.smartlife.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 网关下的设备: one gateway device, or one gang of a multi-gang switch (same mac, lightIndex 0..2).
 */
public class DeviceModel implements Serializable {

    private String type;
    private String name;
    private String mac;
    private String pass;
    /**
     * Selects the gang of a multi-gang switch; for example, a two-gang switch is two objects with
     * the same mac and lightIndex 0 and 1.
     */
    private int lightIndex;
    /**
     * Shared by reference between copies, so changing the gateway through one copy affects all of
     * them.
     */
    private GatewayModel gateway;
    private RoomModel room;
    private int value;
    private int online;
    /**
     * Stored as given; no range is checked here.
     */
    private int curtainPosition;
    /**
     * Saved position in its room's grid, -1 when none.
     */
    private int devPosition = -1;
    /**
     * The gateway's linkage_mode of a security sensor: 0 armed, 1 disarmed.
     */
    private int linkageModel;
    /**
     * A selection flag that the copy constructor carries over, so a copy starts with the
     * original's selection.
     */
    private boolean ischecked;
    /**
     * Start and end character positions of this device's name in a spoken sentence.
     */
    private ArrayList<Integer> index;

    /**
     * Leaves every field at its Java default except devPosition, which stays -1.
     */
    public DeviceModel() {
    }

    /**
     * Leaves lightIndex at 0 and room null; note that type comes before mac here, unlike the next
     * constructor.
     */
    public DeviceModel(String type, String name, String mac, GatewayModel gateway, String pass) {
        this.type = type;
        this.name = name;
        this.mac = mac;
        this.gateway = gateway;
        this.pass = pass;
    }

    /**
     * Argument order is mac, name, type, the reverse of the previous constructor, so swapped
     * strings still compile.
     */
    public DeviceModel(String mac, String name, String type, int lightIndex, GatewayModel gateway,
                       RoomModel room, String pass) {
        this.mac = mac;
        this.name = name;
        this.type = type;
        this.lightIndex = lightIndex;
        this.gateway = gateway;
        this.room = room;
        this.pass = pass;
    }

    /**
     * Copy constructor: a new object with the same values, sharing gateway and room.
     */
    public DeviceModel(DeviceModel model) {
        this.type = model.type;
        this.name = model.name;
        this.mac = model.mac;
        this.pass = model.pass;
        this.lightIndex = model.lightIndex;
        this.gateway = model.gateway;
        this.room = model.room;
        this.value = model.value;
        this.online = model.online;
        this.curtainPosition = model.curtainPosition;
        this.devPosition = model.devPosition;
        this.linkageModel = model.linkageModel;
        this.ischecked = model.ischecked;
        // The index list is copied into a new list, so editing one object's list leaves the other
        // unchanged; a null list stays null.
        if (model.index != null) {
            this.index = new ArrayList<>(model.index);
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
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

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public int getLightIndex() {
        return lightIndex;
    }

    public void setLightIndex(int lightIndex) {
        this.lightIndex = lightIndex;
    }

    public GatewayModel getGateway() {
        return gateway;
    }

    public void setGateway(GatewayModel gateway) {
        this.gateway = gateway;
    }

    public RoomModel getRoom() {
        return room;
    }

    public void setRoom(RoomModel room) {
        this.room = room;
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

    public int getCurtainPosition() {
        return curtainPosition;
    }

    public void setCurtainPosition(int curtainPosition) {
        this.curtainPosition = curtainPosition;
    }

    public int getDevPosition() {
        return devPosition;
    }

    public void setDevPosition(int devPosition) {
        this.devPosition = devPosition;
    }

    public int getLinkageModel() {
        return linkageModel;
    }

    public void setLinkageModel(int linkageModel) {
        this.linkageModel = linkageModel;
    }

    public boolean isIschecked() {
        return ischecked;
    }

    public void setIschecked(boolean ischecked) {
        this.ischecked = ischecked;
    }

    /**
     * May be null until setIndex runs; returns the live list.
     */
    public ArrayList<Integer> getIndex() {
        return index;
    }

    public void setIndex(ArrayList<Integer> index) {
        this.index = index;
    }
}
