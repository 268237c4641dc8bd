/*
 * Describes one linkage rule: its id, name, start and end times, days, all-day flag and uuid, the
 * base scenes named by do_scene, and the condition devices with their values. Most members are
 * plain accessors. Only the eight-argument constructor does real work, resolving raw JSON against
 * the current family held by FamilyManager. It turns do_scene ids into BaseSceneModel objects
 * found inside that family's scenes. It turns conditon_dev entries into BaseDeviceModel wrappers
 * that carry each device and a value read from its JSON entry.
 */
package com.cyvelin.smartlife.model;

import com.cyvelin.smartlife.model.manager.DeviceManager;
import com.cyvelin.smartlife.model.manager.FamilyManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LinkageModel implements Serializable {

	private int linkage_id;
	private String linkage_name;
	private String start_time;
	private String end_time;
	private String linkage_day;
	private int is_allday;
	private String uuid;
	private DeviceModel deviceModel;
	private GatewayModel gatewayModel;
	private ArrayList<BaseDeviceModel> conditionDev;
	private int condition_value;//判断信息和数值
	
	private int dev_value;//执行信息和数值

	private int dev_touch;
	
	private int condition_touch;
	
	/**
	 * Must be initialised here, because field initialisers run before the constructor body that
	 * adds matched scenes to this list.
	 */
	private List<BaseSceneModel> sceneModelList = new ArrayList<BaseSceneModel>();

	private ArrayList<SceneModel> addSceneModelList = new ArrayList<SceneModel>();

	public LinkageModel() {
	}

	public ArrayList<SceneModel> getAddSceneModelList() {
		// A null field yields a fresh empty list that is not stored, so adding to that returned
		// list does not change this model.
		if(addSceneModelList==null){
			return new ArrayList<>();
		}
		return addSceneModelList;
	}

	public void setAddSceneModelList(ArrayList<SceneModel> addSceneModelList) {
		this.addSceneModelList = addSceneModelList;
	}

	public LinkageModel(int linkage_id, String linkage_name, String start_time, String end_time,
						String linkage_day, String uuid) {
		super();
		this.linkage_id = linkage_id;
		this.linkage_name = linkage_name;
		this.start_time = start_time;
		this.end_time = end_time;
		this.linkage_day = linkage_day;
		this.uuid = uuid;
	}
	
	public LinkageModel(int linkage_id, String linkage_name, String start_time, String end_time,
			String linkage_day, JSONArray do_scene, String uuid, JSONArray conditon_dev) {
		super();
		this.linkage_id = linkage_id;
		this.linkage_name = linkage_name;
		this.start_time = start_time;
		this.end_time = end_time;
		this.linkage_day = linkage_day;
		ArrayList<BaseDeviceModel> list = new ArrayList<>();
		// Requires FamilyManager to have a current family, because its scenes and gateways are
		// what the JSON ids and macs are resolved against.
		FamilyModel familyModel = FamilyManager.getFamilyManager()
				.getCurrentFamily();
		for (SceneModel sceneModel : familyModel.getScenes()) {
			for(BaseSceneModel model : sceneModel.getListBase()){
			  for (int i = 0; i < do_scene.length(); i++) {
				try {
					// Each do_scene entry is cast to Integer and compared with the base scene's
					// id. The contains check keeps a single copy, so do_scene [5, 5] still adds
					// base scene 5 once.
					if(model.getId() == (Integer) do_scene.get(i)){
						if(!sceneModelList.contains(model))
							sceneModelList.add(model);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			  }
			}
		}
		FamilyModel familyModel1 = FamilyManager.getFamilyManager()
				.getCurrentFamily();
		for (GatewayModel gatewayModel : familyModel1.getGateways()) {
			for(DeviceModel deviceModel : gatewayModel.getDevices()){
			  for (int i = 0; i < conditon_dev.length(); i++) {
				try {
					JSONObject json = conditon_dev.getJSONObject(i);
					// Matches on mac alone, so every channel of a switch that shares one mac is
					// tested against the same JSON entry, and lightIndex then picks the key.
					if(deviceModel.getMac().equals(json.getString("mac"))){
						BaseDeviceModel holeModel = new BaseDeviceModel();
						holeModel.setDeviceModel(deviceModel);
						try {
							String type ;
							type = deviceModel.getType();
							// For switch_2 and switch_3 the key follows lightIndex: 0 reads
							// status, 1 reads status_2 and 2 reads status_3. For example,
							// lightIndex 1 with {mac, status:1, status_2:0} gives value 0. If the
							// key for that index is absent, nothing is added for this device.
							if((type).equals("switch_2") || type.equals("switch_3")){
								if(json.has("status") && deviceModel.getLightIndex() == 0){
									holeModel.setValue(json.getInt("status"));
									list.add(holeModel);
									// Each of these breaks leaves the loop over conditon_dev, the
									// same as the break at the end of the match.
									break;
								}
								if(json.has("status_2") && deviceModel.getLightIndex() == 1){
									holeModel.setValue(json.getInt("status_2"));
									list.add(holeModel);
									break;
								}
								if(json.has("status_3") && deviceModel.getLightIndex() == 2){
									holeModel.setValue(json.getInt("status_3"));
									list.add(holeModel);
									break;
								}
							}else if(DeviceManager.getDeviceManager().isAlertSensor(type)) {
								holeModel.setValue(json.getInt("alert"));
								list.add(holeModel);
							} else{
								holeModel.setValue(json.getInt("status"));
								list.add(holeModel);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// only the first entry with a matching mac is used
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			  }
			  // Runs after every device and always passes the same list object, so the field ends
			  // up holding all the collected entries. If the family has no devices it is never
			  // called, and conditionDev stays null.
			  this.setConditionDev(list);
			}
		}
		this.uuid = uuid;
	}
	
	/**
	 * @return the linkage_id
	 */
	public int getLinkage_id() {
		return linkage_id;
	}
	/**
	 * @param linkage_id the linkage_id to set
	 */
	public void setLinkage_id(int linkage_id) {
		this.linkage_id = linkage_id;
	}
	/**
	 * @return the linkage_name
	 */
	public String getLinkage_name() {
		return linkage_name;
	}
	/**
	 * @param linkage_name the linkage_name to set
	 */
	public void setLinkage_name(String linkage_name) {
		this.linkage_name = linkage_name;
	}
	/**
	 * @return the start_time
	 */
	public String getStart_time() {
		return start_time;
	}
	/**
	 * @param start_time the start_time to set
	 */
	public void setStart_time(String start_time) {
		this.start_time = start_time;
	}
	/**
	 * @return the end_time
	 */
	public String getEnd_time() {
		return end_time;
	}

	/**
	 * @param end_time the end_time to set
	 */
	public void setEnd_time(String end_time) {
		this.end_time = end_time;
	}
	/**
	 * @return the linkage_day
	 */
	public String getLinkage_day() {
		return linkage_day;
	}

	/**
	 * @param linkage_day the linkage_day to set
	 */
	public void setLinkage_day(String linkage_day) {
		this.linkage_day = linkage_day;
	}

	/**
	 * @return the is_allday
	 */
	public int getIs_allday() {
		return is_allday;
	}

	/**
	 * @param is_allday the is_allday to set
	 */
	public void setIs_allday(int is_allday) {
		this.is_allday = is_allday;
	}

	public GatewayModel getGatewayModel(){
		return gatewayModel;
	}
	
	public void setGatewayModel(GatewayModel gatewayModel){
		this.gatewayModel = gatewayModel;
	}

	public ArrayList<BaseDeviceModel> getConditionDev() {
		return conditionDev;
	}

	public void setConditionDev(ArrayList<BaseDeviceModel> conditionDev) {
		this.conditionDev = conditionDev;
	}
	public List<BaseSceneModel> getSceneModelList() {
		return sceneModelList;
	}

	public void setSceneModelList(List<BaseSceneModel> sceneModelList) {
		this.sceneModelList = sceneModelList;
	}

	public int getCondition_touch() {
		return condition_touch;
	}

	public void setCondition_touch(int condition_touch) {
		this.condition_touch = condition_touch;
	}
	
	public int getDev_touch() {
		return dev_touch;
	}

	public void setDev_touch(int dev_touch) {
		this.dev_touch = dev_touch;
	}

	public DeviceModel getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(DeviceModel deviceModel) {
		this.deviceModel = deviceModel;
	}

	public int getCondition_value() {
		return condition_value;
	}

	public void setCondition_value(int condition_value) {
		this.condition_value = condition_value;
	}
	public int getDev_value() {
		return dev_value;
	}

	public void setDev_value(int dev_value) {
		this.dev_value = dev_value;
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
}
