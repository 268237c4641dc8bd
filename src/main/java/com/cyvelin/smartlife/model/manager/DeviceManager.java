/*
 * Classifies device type strings and rebuilds the current family's gateways and room device lists
 * from a server JSON reply. resolveGetGWDevResult empties the old lists and builds a model
 * subclass for each device entry. It splits multi-gang switches into one model per light through
 * seperateLight and getLightName. It then hands the results to putDevice2Room, which places each
 * light in a room using the ids saved through SPManager and posts a refresh event. The remaining
 * predicates decide which types may take part in combos and conditions.
 */
package com.cyvelin.smartlife.model.manager;

import android.content.Context;

import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.EnergySocketDM;
import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.model.GatewayModel;
import com.cyvelin.smartlife.model.Key4Model;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.SensorDM;
import com.cyvelin.smartlife.util.EventMessage;
import com.cyvelin.smartlife.util.Tools;
import com.cyvelin.smartlife.util.manager.SPManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceManager {

    /**
     * Volatile for double-checked locking; the private constructor leaves getDeviceManager as the
     * only way to obtain the instance.
     */
    private volatile static DeviceManager deviceManager;

    private DeviceManager() {}

    public static DeviceManager getDeviceManager() {
        if (deviceManager == null) {
            synchronized (DeviceManager.class) {
                if (deviceManager == null) {
                    deviceManager = new DeviceManager();
                }
            }
        }
        return deviceManager;
    }

    /**
     * Matching is substring containment in one concatenated string rather than equality, so any
     * type that occurs inside it counts, e.g. "pir" or "wind_rain".
     */
    public boolean isAlertSensor(String type) {
        if ("doorwatersmokegaspirdanger_btnwind_rainbroken".contains(type)) {
            return true;
        }
        return false;
    }

    /**
     * Same substring test as isAlertSensor over a shorter string that leaves out door and pir.
     */
    public boolean isDangerousSensor(String type) {
        if ("smokegaswaterdanger_btnwind_rainbroken".contains(type)) {
            return true;
        }
        return false;
    }

    /**
     * Substring test, so "key3", "key4" and "key6" all match.
     */
    public boolean isKeyDevice(String type) {
        if ("key4key3key6".contains(type)) {
            return true;
        }
        return false;
    }

    /**
     * Both curtain types share one label; types not listed, such as "danger_btn" or "key3", fall
     * through to the default unknown-device label.
     */
    public String getDevTypeName(String type) {
        switch (type) {
            case "door":
                return "门磁感应";
            case "switch_1":
                return "一位开关";
            case "switch_2":
                return "二位开关";
            case "switch_3":
                return "三位开关";
            case "socket":
                return "智能插座";
            case "lock":
                return "指纹门锁";
            case "smoke":
                return "烟雾感应";
            case "gas":
                return "燃气感应";
            case "water":
                return "水位感应";
            case "pir":
                return "红外感应";
            case "curtain":
                return "智能窗帘";
            case "curtain_no_pos":
                return "智能窗帘";
            case "meter_socket":
                return "计量插座";
            case "key4":
                return "4位随意贴";
            default:
                return "未知设备";
        }
    }

    /**
     * Returns a one-element list holding the input for every type except switch_2 and switch_3.
     * Those two types become two or three new models that share mac, type, gateway, room and pass,
     * with light indexes 0, 1 and 2. E.g. a switch_2 named "Hall,Porch" yields "Hall" at index 0
     * and "Porch" at index 1.
     */
    public ArrayList<DeviceModel> seperateLight(DeviceModel deviceModel) {
        ArrayList<DeviceModel> devices = new ArrayList<>();

        if (!deviceModel.getType().equals("switch_2")
                && !deviceModel.getType().equals("switch_3")) {
            devices.add(deviceModel);
        } else {
            String[] lightName = getLightName(deviceModel);
            if (deviceModel.getType().equals("switch_2")) {
                DeviceModel deviceModel1 = new DeviceModel(deviceModel.getMac(), lightName[0], deviceModel.getType(), 0,
                        deviceModel.getGateway(), deviceModel.getRoom(), deviceModel.getPass());
                DeviceModel deviceModel2 = new DeviceModel(deviceModel.getMac(), lightName[1], deviceModel.getType(), 1,
                        deviceModel.getGateway(), deviceModel.getRoom(), deviceModel.getPass());
                devices.add(deviceModel1);
                devices.add(deviceModel2);
            } else if (deviceModel.getType().equals("switch_3")) {
                DeviceModel deviceModel1 = new DeviceModel(deviceModel.getMac(), lightName[0], deviceModel.getType(), 0,
                        deviceModel.getGateway(), deviceModel.getRoom(), deviceModel.getPass());
                DeviceModel deviceModel2 = new DeviceModel(deviceModel.getMac(), lightName[1], deviceModel.getType(), 1,
                        deviceModel.getGateway(), deviceModel.getRoom(), deviceModel.getPass());
                DeviceModel deviceModel3 = new DeviceModel(deviceModel.getMac(), lightName[2], deviceModel.getType(), 2,
                        deviceModel.getGateway(), deviceModel.getRoom(), deviceModel.getPass());
                devices.add(deviceModel1);
                devices.add(deviceModel2);
                devices.add(deviceModel3);
            }
        }
        return devices;
    }

    /**
     * Names come from splitting the device name on commas with limit -1, which keeps empty parts,
     * so "Hall," gives "Hall" and "". The split is used only when getStrAppearTimes reports 1 for
     * switch_2 or 2 for switch_3; otherwise numbered placeholder names fill the array.
     */
    private String[] getLightName(DeviceModel deviceModel) {
        String[] strings = new String[2];
        Tools tools = new Tools();
        if (deviceModel.getType().equals("switch_2")) {
            if (tools.getStrAppearTimes(deviceModel.getName(), ",") == 1) {
                strings = deviceModel.getName().split(",", -1);
            } else {
                strings[0] = "未命名1";
                strings[1] = "未命名2";
            }
        } else if (deviceModel.getType().equals("switch_3")) {
            strings = new String[3];
            if (tools.getStrAppearTimes(deviceModel.getName(), ",") == 2) {
                strings = deviceModel.getName().split(",", -1);
            } else {
                strings[0] = "未命名1";
                strings[1] = "未命名2";
                strings[2] = "未命名3";
            }
        }
        return strings;
    }

    /**
     * Throws JSONException when gateway_list, equipment, id, name, uuid, type or mac is missing,
     * and when pass is missing for plain devices. Because the lists are emptied first, a failure
     * partway leaves them holding only what was parsed up to that point.
     */
    public void resolveGetGWDevResult(Context context, JSONObject object) throws JSONException {
        Tools tools = new Tools();
        JSONArray gatewayArray = object.getJSONArray("gateway_list");

        FamilyModel familyModel = FamilyManager.getFamilyManager().getCurrentFamily();
        if (familyModel != null) {
            // Old gateways and room devices are dropped so that a repeated reply does not
            // duplicate entries; the rooms themselves are kept.
            familyModel.getGateways().clear();

            for(RoomModel roomModel: familyModel.getRooms()) {
                roomModel.getDevices().clear();
            }
        }

        for (int i = 0; i < gatewayArray.length(); i++) {
            JSONObject gwObj = (JSONObject) gatewayArray.get(i);
            GatewayModel gatewayModel = new GatewayModel(gwObj.getInt("id"), gwObj.getString("name"), gwObj.getString("uuid"));

            JSONArray deviceArray = gwObj.getJSONArray("equipment");
            for (int j = 0; j < deviceArray.length(); ++j) {
                JSONObject deviceObj = deviceArray.getJSONObject(j);
                String deviceType = deviceObj.getString("type");
                String deviceName = deviceObj.getString("name");
                String deviceMac = deviceObj.getString("mac");
                DeviceModel dev = null;
                // Order matters: the alert-sensor test runs first, so a matching type becomes
                // SensorDM even if a later test would also match. Only the plain DeviceModel
                // branch reads "pass".
                if (isAlertSensor(deviceType)) {
                    dev = new SensorDM(deviceType, deviceName, deviceMac, gatewayModel);
                } else if ("meter_socket".equals(deviceType)) {
                    dev = new EnergySocketDM(deviceType, deviceName, deviceMac, gatewayModel);
                } else if (isKeyDevice(deviceType)) {
                    dev = new Key4Model(deviceType, deviceName, deviceMac, gatewayModel);
                } else {
                    dev = new DeviceModel(deviceType, deviceName, deviceMac, gatewayModel, deviceObj.getString("pass"));
                }

                //危险类传感器与门磁的初始值设为1
                if (isDangerousSensor(dev.getType()) || dev.getType().equals("door")) {
                    dev.setValue(1);
                }

                // Each light is added to the gateway and placed in a room separately, so a
                // switch_3 contributes three entries to both.
                ArrayList<DeviceModel> devices = seperateLight(dev);
                gatewayModel.getDevices().addAll(devices);
                putDevice2Room(context, devices);
            }

            // The gateway is attached to the family only after all of its devices have been
            // processed.
            FamilyManager.getFamilyManager().getCurrentFamily().getGateways().add(gatewayModel);
        }
    }

    /**
     * Processing stops at the first key device. Since seperateLight returns a key type as a single
     * model, key devices end up in their gateway but in no room.
     */
    private void putDevice2Room(Context context, ArrayList<DeviceModel> deviceModels) {
        ArrayList<DeviceModel> devicesInDefaultRoom = new ArrayList<>();
        for (DeviceModel device : deviceModels) {
            if (getDeviceManager().isKeyDevice(device.getType())) {
                break;
            }
            // Room id and position are stored per mac and light index, so each gang of a switch
            // keeps its own placement.
            int roomId = SPManager.getSPManager().getDeviceRoomId(context, device.getMac(), device.getLightIndex());

            device.setDevPosition(SPManager.getSPManager().getDeviceRoomPosition(context, device.getMac(), device.getLightIndex(), roomId));

            // Both -1 and -2 lead to the first room, and that choice is not saved back; when the
            // family has no rooms the device is placed nowhere.
            if (roomId == -1 || roomId == -2) {
                //若设备未分配房间id, 放置在第一个房间
                if (FamilyManager.getFamilyManager().getCurrentFamily().getRooms().size() > 0) {
                    RoomModel roomModel = FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(0);
                    roomModel.getDevices().add(device);
                    device.setRoom(roomModel);
                    devicesInDefaultRoom.add(device);
                }
            } else {
                RoomModel room = FamilyManager.getFamilyManager().getCurrentFamily().getRoom(roomId);
                if (room != null) {

                    // The device is appended and its room id saved again only when addDev returns
                    // false; a true result leaves the lists untouched here.
                    if (!room.addDev(device)) {
                        //若该设备所在房间存在，则放入该房间
                        room.getDevices().add(device);
                        device.setRoom(room);
                        //更新SharedPreference
                        SPManager.getSPManager().setDeviceRoomId(context, device.getMac(), device.getLightIndex(), room.getId());
                    }

                } else {
                    //该设备的房间id不存在，放入第一个房间
                    if (FamilyManager.getFamilyManager().getCurrentFamily().getRooms().size() > 0) {
                        // Unlike the unassigned case, this fallback room is saved, so the next
                        // load finds the device's room id directly.
                        RoomModel roomModel = FamilyManager.getFamilyManager().getCurrentFamily().getRooms().get(0);
                        roomModel.getDevices().add(device);
                        device.setRoom(roomModel);
                        //更新SharedPreference
                        SPManager.getSPManager().setDeviceRoomId(context, device.getMac(), device.getLightIndex(), roomModel.getId());
                        devicesInDefaultRoom.add(device);
                    }
                }
            }
        }

        // Posted once per call, even when the loop stopped early or placed nothing.
        EventBus.getDefault().post(new EventMessage("com.cyvelin.smartlifeREFRESH_PANO"));
    }

    /**
     * Alert sensors, key devices and locks are excluded from combos.
     */
    public boolean isAvailableForCombo(String type) {
        return !(isAlertSensor(type) || isKeyDevice(type) || "lock".equals(type));
    }

    public boolean isAvailableForCondition(String type) {
        return !isKeyDevice(type);
    }

    /**
     * True for every type except lock, door, smoke, water, gas, pir and key devices.
     */
    public boolean isKeyForCondition(String type) {
        return !("lock".equals(type) || "door".equals(type) || isKeyDevice(type) || "smoke".equals(type) ||
                "water".equals(type) || "gas".equals(type) ||"pir".equals(type));
    }

    /**
     * Uses exact equality, unlike isAlertSensor, so only the eight listed types match.
     */
    public boolean isAlertCondition(String type) {
        return "door".equals(type) || "gas".equals(type) || "smoke".equals(type) ||
                "water".equals(type) ||"pir".equals(type) || "danger_btn".equals(type) ||
                "wind_rain".equals(type) || "broken".equals(type);
    }

    /**
     * Returns false when the room id is unknown. Names are compared with equals, so the match is
     * exact and case-sensitive.
     */
    public Boolean inRoomDevTautonym(int roomId, String devName) {

        RoomModel room = FamilyManager.getFamilyManager().getRoomById(roomId);

        if (room == null) return false;

        for(DeviceModel device: room.getDevices()) {
            if (device.getName().equals(devName)) return true;
        }

        return false;
    }
}
