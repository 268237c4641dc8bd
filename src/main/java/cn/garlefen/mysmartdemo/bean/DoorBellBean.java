package cn.garlefen.mysmartdemo.bean;

import java.io.Serializable;

/**
 * One doorbell bound to the user, as the login answer lists it under "userDevices"; isOnLine is
 * filled in from the AnyChat friend status.
 */
public class DoorBellBean implements Serializable {
    private String device_name;
    private String alias;
    private int device_anychat_id;
    private int isOnLine;
    private int isDualCamera;

    public String getDevice_name() {
        return device_name;
    }

    public String getAlias() {
        return alias;
    }

    public int getDevice_anychat_id() {
        return device_anychat_id;
    }

    public int getIsOnLine() {
        return isOnLine;
    }

    public void setIsOnLine(int isOnLine) {
        this.isOnLine = isOnLine;
    }

    public int getIsDualCamera() {
        return isDualCamera;
    }

    @Override
    public String toString() {
        return "DoorBellBean{device_name='" + device_name + "', alias='" + alias + "', device_anychat_id="
                + device_anychat_id + ", isOnLine=" + isOnLine + ", isDualCamera=" + isDualCamera + "}";
    }
}
