package com.cyvelin.smartlife.model;

import com.cyvelin.smartlife.model.manager.FamilyManager;

/**
 * 报警记录: one alarm raised by the device with that mac behind the gateway with that uuid.
 */
public class AlertModel {

    private int id;
    private String uuid;
    private String mac;
    /**
     * Seconds since 1970, as the server sends create_time.
     */
    private long time;
    private String deviceType;

    public AlertModel() {
    }

    public AlertModel(int id, String uuid, String mac, long time, String deviceType) {
        this.id = id;
        this.uuid = uuid;
        this.mac = mac;
        this.time = time;
        this.deviceType = deviceType;
    }

    /**
     * The device that raised the alarm, looked up in the current family's gateways; null when it
     * is not (or no longer) there.
     */
    public DeviceModel getDeviceModel() {
        FamilyModel family = FamilyManager.getFamilyManager().getCurrentFamily();
        if (family == null || mac == null) {
            return null;
        }
        for (GatewayModel gateway : family.getGateways()) {
            if (uuid != null && !uuid.equals(gateway.getUuid())) {
                continue;
            }
            for (DeviceModel device : gateway.getDevices()) {
                if (mac.equals(device.getMac())) {
                    return device;
                }
            }
        }
        return null;
    }

    public int getId() {
        return id;
    }

    public String getUuid() {
        return uuid;
    }

    public String getMac() {
        return mac;
    }

    public long getTime() {
        return time;
    }

    public String getDeviceType() {
        return deviceType;
    }
}
