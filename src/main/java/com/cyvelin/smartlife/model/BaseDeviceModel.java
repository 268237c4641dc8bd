package com.cyvelin.smartlife.model;

import java.io.Serializable;

/**
 * A device paired with a value: a linkage condition (the device state that triggers it).
 */
public class BaseDeviceModel implements Serializable {

    private DeviceModel deviceModel;
    private int value;

    public DeviceModel getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(DeviceModel deviceModel) {
        this.deviceModel = deviceModel;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
