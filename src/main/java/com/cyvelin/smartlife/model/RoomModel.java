/*
 * Holds one room's id, name, main-room flag and image, plus four lists of what is placed in it:
 * devices, cameras, YK entries and Wi-Fi equipment. Each add method keeps a two-way link. It
 * removes the item from its previous room's list, appends it here and points the item's room back
 * at this room, so moving an item through these methods does not leave it listed in its old room.
 * Lookups scan a list by exact name, by the pinyin checks in Tools, or by camera id. clear
 * detaches every item and can also write a room id through SPManager.
 */
package com.cyvelin.smartlife.model;

import android.content.Context;

import com.cyvelin.smartlife.model.manager.FamilyManager;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.SPManager;
import com.p2p.core.utils.MyUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间模型
 */

public class RoomModel implements Serializable {

    private int id;
    private String name;
    private int isMainRoom;
    private String room_img;
    /**
     * The four lists start empty, so add and find work on a new instance. The setters below swap
     * in the caller's own list object, and later adds go into that list.
     */
    private ArrayList<DeviceModel> devices = new ArrayList<>();
    private List<CameraModel> cameras = new ArrayList<>();
    private ArrayList<YKModel> yk = new ArrayList<>();
    private CameraModel currentCameraModel;
    private List<Integer> index;
    private ArrayList<WifiEquipmentModel> wifiEquipments = new ArrayList<>();

    public RoomModel() {

    }

    public RoomModel(int id, String name, int isMainRoom, String room_img) {
        this.id = id;
        this.name = name;
        this.isMainRoom = isMainRoom;
        this.room_img = room_img;
    }

    /**
     * Returns false and changes nothing when this room already holds a device with the same name,
     * including the same device added again. Example: adding a second "Lamp" leaves the room as it
     * was.
     */
    public boolean addDev(DeviceModel dev){
        /*增加设备*/
        if(findDev(dev.getName()) != null){
            return false;
        };
        // The old room's private list is reached directly because both objects are RoomModel.
        // Without this step the device would stay listed in both rooms.
        if(dev.getRoom() != null)
            dev.getRoom().devices.remove(dev);
        this.devices.add(dev);
        dev.setRoom(this);
        return true;
    }

    /**
     * Same rules as addDev, applied to the Wi-Fi equipment list: a duplicate name is rejected, and
     * the item is detached from its previous room first.
     */
    public boolean addWifiDev(WifiEquipmentModel dev){
        /*增加设备*/
        if(findWifiDev(dev.getName()) != null){
            return false;
        };
        if(dev.getRoom() != null)
            dev.getRoom().wifiEquipments.remove(dev);
        this.wifiEquipments.add(dev);
        dev.setRoom(this);
        return true;
    }

    /**
     * A linear scan that returns the first device whose stored name equals the argument, or null
     * if none does. A device stored with a null name throws NullPointerException here.
     */
    public DeviceModel findDev(String name){
        /*根据名字查找设备*/
        for(DeviceModel deviceModel : devices){
            if(deviceModel.getName().equals(name)){
                return deviceModel;
            }
        }
        return null;
    }

    public WifiEquipmentModel findWifiDev(String name){
        /*根据名字查找设备*/
        for(WifiEquipmentModel deviceModel : wifiEquipments){
            if(deviceModel.getName().equals(name)){
                return deviceModel;
            }
        }
        return null;
    }

    /**
     * 根据相似名字查找设备
     */
    public List<DeviceModel> findDevBySimilarName(String name){
        // Collects every device for which Tools.isSamePinYin is true, in list order. It returns an
        // empty list, never null, when nothing matches.
        List<DeviceModel> devs = new ArrayList<>();
        Tools tool = new Tools();
        for(DeviceModel deviceModel : devices){
            if(tool.isSamePinYin(deviceModel.getName(),name)){
                devs.add(deviceModel);
            }
        }
        return  devs;
    }

    /**
     * 根据相似名字查找设备
     */
    public List<DeviceModel> findDevByPerhapsName(String name){
        // Same scan as findDevBySimilarName, but a match is decided by Tools.isSamePinYinHeadChar.
        List<DeviceModel> devs = new ArrayList<>();
        Tools tool = new Tools();
        for(DeviceModel deviceModel : devices){
            if(tool.isSamePinYinHeadChar(deviceModel.getName(),name)){
                devs.add(deviceModel);
            }
        }
        return  devs;
    }

    /**
     * Cameras get no name check, only a cap. At 99 cameras the call adds one and returns true; at
     * 100 it returns false. The size is checked before any removal, so a full room also rejects a
     * camera it already holds.
     */
    public boolean addCamera(CameraModel cameraModel){
        if(cameras.size() < 100){
            if(cameraModel.getRoom()!= null)
                cameraModel.getRoom().cameras.remove(cameraModel);
            cameras.add(cameraModel);
            cameraModel.setRoom(this);
            return true;
        }
        return false;
    }

    /**
     * Same rules as addDev: a duplicate name returns false, and the entry is detached from its
     * previous room first.
     */
    public boolean addYK(YKModel kModel){
        if(findYK(kModel.getName()) != null){
            return false;
        }
        if(kModel.getRoom()!= null)
            kModel.getRoom().yk.remove(kModel);
        yk.add(kModel);
        kModel.setRoom(this);
        return true;
    }

    /**
     * Returns the first YK entry with exactly this name, or null.
     */
    public YKModel findYK(String name){
        for(YKModel yk : yk){
            if(yk.getName().equals(name)){
                return yk;
            }
        }
        return null;
    }

    /**
     * 根据相似名字查找遥控
     */
    public List<YKModel> findYKBySimilarName(String name){
        // Every entry accepted by Tools.isSamePinYin is returned, or an empty list.
        List<YKModel> ykModels = new ArrayList<>();
        Tools tool = new Tools();
        for(YKModel yk : yk){
            if(tool.isSamePinYin(yk.getName(),name)){
                ykModels.add(yk);
            }
        }
        return ykModels;
    }

    /**
     * 根据相似名字查找遥控
     */
    public List<YKModel> findYKByPerhapsName(String name){
        // Like findYKBySimilarName, but the test is Tools.isSamePinYinHeadChar.
        List<YKModel> ykModels = new ArrayList<>();
        Tools tool = new Tools();
        for(YKModel yk : yk){
            if(tool.isSamePinYinHeadChar(yk.getName(),name)){
                ykModels.add(yk);
            }
        }
        return ykModels;
    }

    /**
     * 清除数据
     * @param removeData 是否删除数据
     */
    public void clear(Context context, boolean removeData) {
        FamilyManager.getFamilyManager().getCurrentFamily();
        // Each item's room link is cleared before the list is emptied. When removeData is true, -2
        // is stored as its room id, keyed by MAC and light index for devices and by id for the
        // other kinds.
        for(DeviceModel dm : devices){
            dm.setRoom(null);
            if(removeData) {
                SPManager.getSPManager().setDeviceRoomId(context, dm.getMac(), dm.getLightIndex(), -2);
            }
        }
        // Lists are emptied only after their loop, because removing inside a for-each throws
        // ConcurrentModificationException.
        devices.clear();
        for(YKModel ykModel : yk){
            ykModel.setRoom(null);
            if(removeData) {
                SPManager.getSPManager().setYKRoomId(context, ykModel.getId(), -2);
            }
        }
        yk.clear();
        for(CameraModel cameraModel : cameras){
            cameraModel.setRoom(null);
            if(removeData) {
                SPManager.getSPManager().setCameraRoomId(context, cameraModel.getCameraId(), -2);
            }
        }
        cameras.clear();
        for(WifiEquipmentModel wifiEquipment : wifiEquipments){
            wifiEquipment.setRoom(null);
            if(removeData) {
                SPManager.getSPManager().setWifiEquipmentRoomId(context, wifiEquipment.getId(), -2);
            }
        }
        wifiEquipments.clear();
    }

    public CameraModel findCamera(String name) {
        for (CameraModel model : cameras) {
            if (model.getName().equals(name)) {
                return model;
            }
        }
        return null;
    }

    /**
     * Matches on camera id rather than name. The first match wins, and null means no camera in
     * this room has that id.
     */
    public CameraModel findCameraById(int id) {
        for (CameraModel model : cameras) {
            if (model.getCameraId() == id) {
                return model;
            }
        }
        return null;
    }

    /**
     * 是否是全景摄像机
     */
    public boolean isPanoCamera(int id){
        // Returns MyUtils.is360Pano for the subtype of the first camera here with this id. It
        // returns false when no camera in this room has it.
        for (CameraModel model : cameras) {
            if (model.getCameraId() == id) {
                return MyUtils.is360Pano(model.getSubType());
            }
        }
        return false;
    }

    /* 以下为get set 方法 */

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

    public String getRoom_img() {
        return room_img;
    }

    public void setRoom_img(String room_img) {
        this.room_img = room_img;
    }

    public int getIsMainRoom() {
        return isMainRoom;
    }

    public void setIsMainRoom(int isMainRoom) {
        this.isMainRoom = isMainRoom;
    }

    public ArrayList<DeviceModel> getDevices() {
        return devices;
    }

    /**
     * Stores the given list itself, not a copy. Passing null makes the later find and add calls
     * throw.
     */
    public void setDevices(ArrayList<DeviceModel> devices) {
        this.devices = devices;
    }

    public List<CameraModel> getCameras() {
        return cameras;
    }

    public void setCameras(List<CameraModel> cameras) {
        this.cameras = cameras;
    }

    public ArrayList<YKModel> getYk() {
        return yk;
    }

    public void setYk(ArrayList<YKModel> yk) {
        this.yk = yk;
    }

    public CameraModel getCurrentCameraModel() {
        return currentCameraModel;
    }

    public void setCurrentCameraModel(CameraModel currentCameraModel) {
        this.currentCameraModel = currentCameraModel;
    }

    public List<Integer> getIndex() {
        return index;
    }

    public void setIndex(List<Integer> index) {
        this.index = index;
    }

    public ArrayList<WifiEquipmentModel> getWifiEquipments() {
        return wifiEquipments;
    }

    public void setWifiEquipments(ArrayList<WifiEquipmentModel> wifiEquipments) {
        this.wifiEquipments = wifiEquipments;
    }
}
