/*
 * Holds one family's data: member users, gateways with their devices, rooms, scenes, timers,
 * linkages and alerts, plus five int version counters. The constructor sets only id, name and the
 * ownership flag. The lists start empty, and callers either fill the live lists the getters return
 * or replace them through the setters. The lookups scan those lists in order and return the first
 * match, with null or 0 when nothing matches.
 */
package com.cyvelin.smartlife.model;

import java.util.ArrayList;

public class FamilyModel {

	private int id;
	private String name;
	private UserModel parent;
	private boolean isMyFamily;
	private ArrayList<UserModel> childList = new ArrayList<>();

	private boolean isCheck;

	/**
	 * setVer writes all five counters at once, and each counter also has its own setter.
	 */
	private int roomVer;

	private int gatewayDeviceVer;

	private int irVer;
	private int wifiEquipmentVer;
	private int cameraVer;

	private LinkageModel toaddLinkage;

	private ArrayList<LinkageModel> Linkages = new ArrayList<LinkageModel>();

	private ArrayList<TimerModel> timers = new ArrayList<TimerModel>();

	private ArrayList<SceneModel> scenes = new ArrayList<SceneModel>();

	private ArrayList<GatewayModel> gateways = new ArrayList<GatewayModel>();

	private ArrayList<RoomModel> rooms = new ArrayList<RoomModel>();

	private ArrayList<AlertModel> alerts = new ArrayList<AlertModel>();

	/**
	 * Public, so it can be written directly as well as through setLinkageDetail.
	 */
	public LinkageModel LinkageDetail;

	public LinkageModel getLinkageDetail() {
		return LinkageDetail;
	}

	public void setLinkageDetail(LinkageModel linkageDetail) {
		LinkageDetail = linkageDetail;
	}

	public FamilyModel(int id, String name, boolean isMyFamily) {
		super();
		this.id = id;
		this.name = name;
		this.isMyFamily = isMyFamily;
	}

	/**
	 * The fourth argument is the camera version and the fifth is the Wi-Fi equipment version; all
	 * are int, so swapping them still compiles.
	 */
	public void setVer(int roomVer, int deviceVer, int irVer, int cameraVer, int wifiEquipmentVer){
		this.roomVer = roomVer;
		this.gatewayDeviceVer = deviceVer;
		this.irVer = irVer;
		this.cameraVer = cameraVer;
		this.wifiEquipmentVer = wifiEquipmentVer;
	}

	/**
	 * 通过id获得房间
	 * 
	 * @param id
	 */
	public RoomModel getRoom(int id) {
		// When ids repeat, the earliest room in the list is the one returned.
		for (RoomModel roomModel : this.rooms) {
			if (roomModel.getId() == id) {
				return roomModel;
			}
		}
		return null;
	}

	/**
	 * 通过name获得情景模式
	 * 
	 * @param name
	 */
	public SceneModel getScene(String name) {
		for (SceneModel sceneModel : this.scenes) {
			// Calls equals on the argument, so name must be non-null; a scene with a null name
			// never matches.
			if (name.equals(sceneModel.getName())) {
				return sceneModel;
			}
		}
		return null;
	}

	/**
	 * 通过mac和lightIndex得到device
	 * 
	 * @param mac
	 * @param lightIndex
	 * @return
	 */
	public DeviceModel getDevice(String mac, int lightIndex) {
		// Checks every gateway's devices in list order, and both mac and lightIndex must agree, so
		// devices sharing one mac are told apart by lightIndex.
		for (GatewayModel gatewayModel : gateways) {
			for (DeviceModel deviceModel : gatewayModel.getDevices()) {
				if (deviceModel.getMac().equals(mac)
						&& deviceModel.getLightIndex() == lightIndex) {
					return deviceModel;
				}
			}
		}
		return null;
	}

	/**
	 * 通过房间id
	 * 
	 * @param id
	 */
	public int getRoomIndexById(int id) {
		// Stays 0 when no room has the id, so a miss and a match at position 0 give the same
		// result.
		int rIndex = 0;
		for (int i = 0; i < this.rooms.size(); i++) {
			if (this.rooms.get(i).getId() == id) {
				rIndex = i;
				break;
			}
		}
		return rIndex;
	}

	/**
	 * 通过联动IDS
	 * 
	 * LinkageModel
	 */
	public LinkageModel getLinkageModelById(int linkageId){
		LinkageModel model = null;
		// An id of -1 returns null before the linkage list is scanned.
		if(linkageId == -1){
			return model;
		}
		for (LinkageModel linkageModel : getLinkages()) {
			if (linkageId == linkageModel.getLinkage_id()) {
				model = linkageModel;
				break;
			}
		}
		return model;
	}

	/**
	 * 通过index得到房间的id
	 * 
	 * @param index
	 */
	public int getRoomIdByIndex(int index) {
		// An empty list yields 0; otherwise index must lie in 0..size-1 or ArrayList.get throws
		// IndexOutOfBoundsException.
		if(rooms.isEmpty()){
			return 0;
		}else{
			return rooms.get(index).getId();
		}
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

	public UserModel getParent() {
		return parent;
	}

	public void setParent(UserModel parent) {
		this.parent = parent;
	}

	public boolean isMyFamily() {
		return isMyFamily;
	}

	public void setMyFamily(boolean isMyFamily) {
		this.isMyFamily = isMyFamily;
	}

	public ArrayList<UserModel> getChildList() {
		return childList;
	}

	public void setChildList(ArrayList<UserModel> childList) {
		this.childList = childList;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public int getRoomVer() {
		return roomVer;
	}

	public void setRoomVer(int roomVer) {
		this.roomVer = roomVer;
	}

	public int getGatewayDeviceVer() {
		return gatewayDeviceVer;
	}

	public void setGatewayDeviceVer(int deviceVer) {
		this.gatewayDeviceVer = deviceVer;
	}

	public int getIrVer() {
		return irVer;
	}

	public void setIrVer(int irVer) {
		this.irVer = irVer;
	}

	public int getCameraVer() {
		return cameraVer;
	}

	public void setCameraVer(int cameraVer) {
		this.cameraVer = cameraVer;
	}

	public LinkageModel getToaddLinkage() {
		return toaddLinkage;
	}

	public void setToaddLinkage(LinkageModel linkageModel) {
		this.toaddLinkage = linkageModel;
	}

	/**
	 * The collection getters return the held list itself, not a copy, so edits made by callers
	 * change this family directly.
	 */
	public ArrayList<LinkageModel> getLinkages() {
		return Linkages;
	}

	/**
	 * The collection setters replace the reference outright; a null list makes the lookups that
	 * iterate it throw NullPointerException.
	 */
	public void setLinkages(ArrayList<LinkageModel> linkages) {
		Linkages = linkages;
	}

	public ArrayList<TimerModel> getTimers() {
		return timers;
	}

	public void setTimers(ArrayList<TimerModel> timers) {
		this.timers = timers;
	}

	public ArrayList<SceneModel> getScenes() {
		return scenes;
	}

	public void setScenes(ArrayList<SceneModel> scenes) {
		this.scenes = scenes;
	}

	public ArrayList<GatewayModel> getGateways() {
		return gateways;
	}

	public void setGateways(ArrayList<GatewayModel> gateways) {
		this.gateways = gateways;
	}

	public ArrayList<RoomModel> getRooms() {
		return rooms;
	}

	public void setRooms(ArrayList<RoomModel> rooms) {
		this.rooms = rooms;
	}

	public ArrayList<AlertModel> getAlerts() {
		return alerts;
	}

	public void setAlerts(ArrayList<AlertModel> alerts) {
		this.alerts = alerts;
	}

	public int getWifiEquipmentVer() {
		return wifiEquipmentVer;
	}

	public void setWifiEquipmentVer(int wifiEquipmentVer) {
		this.wifiEquipmentVer = wifiEquipmentVer;
	}
	
	

}
