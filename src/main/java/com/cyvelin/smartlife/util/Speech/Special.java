/*
 * Bundles room, DeviceAllType and YkAllType lists with an Action. The setters store the given list
 * references without copying them.
 */
package com.cyvelin.smartlife.util.Speech;

import com.cyvelin.smartlife.model.RoomModel;

import java.util.ArrayList;

public class Special {

    private ArrayList<RoomModel> roomModel;
    private ArrayList<DeviceAllType> deviceAllType;
    private ArrayList<YkAllType> ykAllType;
    private Action action;

    public ArrayList<RoomModel> getRoomModel() {
        return roomModel;
    }

    public void setRoomModel(ArrayList<RoomModel> roomModel) {
        this.roomModel = roomModel;
    }

    public ArrayList<DeviceAllType> getDeviceAllType() {
        return deviceAllType;
    }

    public void setDeviceAllType(ArrayList<DeviceAllType> deviceAllType) {
        this.deviceAllType = deviceAllType;
    }

    public ArrayList<YkAllType> getYkAllType(){
        return ykAllType;
    }

    public void setYkAllType(ArrayList<YkAllType> ykAllType){
        this.ykAllType = ykAllType;
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
