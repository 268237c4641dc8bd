/*
 * Carries one resolved command: the Action, the submitted text, the target room, and the device or
 * remote-control models it applies to. A single device and a device list, and a single YKModel and
 * a YKModel list, can all be set independently; nothing here keeps them consistent.
 */
package com.cyvelin.smartlife.util.Speech;

import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.YKModel;

import java.util.ArrayList;

public class OperateDevice {
    private Action action;//操作
    private String content;//提交的内容
    private DeviceModel device;
    private ArrayList<DeviceModel> devices;
    private RoomModel room;//房间
    /**
     * Remote-control appliance models, kept separate from the device models above.
     */
    private YKModel ykModel;
    private ArrayList<YKModel> ykModels;

    public ArrayList<DeviceModel> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<DeviceModel> devices) {
        this.devices = devices;
    }

    public RoomModel getRoom() {
        return room;
    }

    public void setRoom(RoomModel room) {
        this.room = room;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public DeviceModel getDevice() {
        return device;
    }

    public void setDevice(DeviceModel device) {
        this.device = device;
    }

    public ArrayList<YKModel> getYkModels() {
        return ykModels;
    }

    public void setYkModels(ArrayList<YKModel> ykModels) {
        this.ykModels = ykModels;
    }

    public YKModel getYkModel() {
        return ykModel;
    }

    public void setYkModel(YKModel ykModel) {
        this.ykModel = ykModel;
    }
}
