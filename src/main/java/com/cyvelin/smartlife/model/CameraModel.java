/*
 * Holds a camera's settings and states in plain fields. The constructor fills only id, name and
 * password. Every other field keeps the Java default (0, false or null) until its setter runs, so
 * a new camera starts disarmed, with the lamp off, with no room and with alarmIds null. Java
 * serialization also writes the room.
 */
package com.cyvelin.smartlife.model;

import java.io.Serializable;

/**
 * 摄像头模型: a P2P camera with its id and password, types, states and room.
 */
public class CameraModel implements Serializable {

    /**
     * The P2P id that, together with password, identifies the camera; it can be changed by
     * setCameraId after construction.
     */
    private int cameraId;
    private String name;
    private String password;
    private int mainType;
    private int subType;
    private int online;
    /**
     * Defence (arming) state: 1 armed, 0 disarmed.
     */
    private int value;
    /**
     * White light: 1 on, 0 off.
     */
    private int lampStatus;
    /**
     * True while the picture is shown upside down.
     */
    private boolean reserveImg;
    /**
     * Null until set; the getter hands out the same array, so writes to it change this model.
     */
    private String[] alarmIds;
    /**
     * Stored apart from alarmIds and not checked against that array's length here.
     */
    private int maxAlarmIdCount;
    private RoomModel room;

    public CameraModel(int cameraId, String name, String password) {
        this.cameraId = cameraId;
        this.name = name;
        this.password = password;
    }

    public int getCameraId() {
        return cameraId;
    }

    public void setCameraId(int cameraId) {
        this.cameraId = cameraId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getMainType() {
        return mainType;
    }

    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    /**
     * SecurityAdapter treats 1 as armed and any other value as disarmed.
     */
    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public int getLampStatus() {
        return lampStatus;
    }

    public void setLampStatus(int lampStatus) {
        this.lampStatus = lampStatus;
    }

    /**
     * Uses the get prefix instead of is for a boolean, so property-based tools may not see it as a
     * boolean property.
     */
    public boolean getReserveImg() {
        return reserveImg;
    }

    public void setReserveImg(boolean reserveImg) {
        this.reserveImg = reserveImg;
    }

    public String[] getAlarmIds() {
        return alarmIds;
    }

    public void setAlarmIds(String[] alarmIds) {
        this.alarmIds = alarmIds;
    }

    public int getMaxAlarmIdCount() {
        return maxAlarmIdCount;
    }

    public void setMaxAlarmIdCount(int maxAlarmIdCount) {
        this.maxAlarmIdCount = maxAlarmIdCount;
    }

    public RoomModel getRoom() {
        return room;
    }

    /**
     * Shared by reference; the adapters read its name and show an empty string when it is null.
     */
    public void setRoom(RoomModel room) {
        this.room = room;
    }
}
