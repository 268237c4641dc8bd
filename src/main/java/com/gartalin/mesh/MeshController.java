/*
 * Turns each device operation into an encrypted command from the shared MeshAgreement and writes
 * it through the BleManager to one fixed service and characteristic, passing the caller's callback
 * to that write. Each call moves the shared sequence counter forward, so commands from every
 * caller share one numbering.
 */
package com.gartalin.mesh;

import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleCharacterCallback;

public class MeshController {
    private BleManager bleManager;

    public MeshController(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    void power(int meshAddr, boolean isOpen, BleCharacterCallback callback) {
        // The power payload is {1, 1} to open and {1, 0} to close.
        setMsgToDevice(MeshAgreement.getInstance().getPowerCmd(meshAddr, isOpen), callback);
    }

    void setLight(int meshAddr, int w, int l, BleCharacterCallback callback) {
        // w and l are cast to single bytes, so values above 255 wrap, for example 256 becomes 0.
        setMsgToDevice(MeshAgreement.getInstance().getLightCmd(meshAddr, w, l), callback);
    }

    void setColor(int meshAddr, int color, BleCharacterCallback callback) {
        setMsgToDevice(MeshAgreement.getInstance().getColorCmd(meshAddr, color), callback);
    }

    public void updateTime(int meshAddr, BleCharacterCallback callback) {
        setMsgToDevice(MeshAgreement.getInstance().getUpdateDeviceTimeCmd(meshAddr), callback);
    }

    void setTimer(int meshAddr, int timerIndex, boolean isOpen, int hour, int min, int whichDay, boolean gradient, int startW, int endW, BleCharacterCallback callback) {
        setMsgToDevice(MeshAgreement.getInstance().getConfigureTimerCmd(meshAddr, timerIndex, isOpen, hour, min, whichDay, gradient, startW, endW), callback);
    }

    void setGroupIdToDevice(int meshAddr, int groupId, boolean add, BleCharacterCallback callback) {
        setMsgToDevice(MeshAgreement.getInstance().getGroupIdCmd(meshAddr, add, groupId), callback);
    }

    void fatoryRest(int meshAddr, BleCharacterCallback callback) {
        setMsgToDevice(MeshAgreement.getInstance().getResetCmd(meshAddr), callback);
    }

    /**
     * Every command goes to the same characteristic that IotApplication.changeMeshAddress writes
     * to, which differs from the notification characteristic.
     */
    private void setMsgToDevice(byte[] data, BleCharacterCallback callback) {
        bleManager.writeDevice("4a425453-4720-4d65-7368-204c45441910", "4a425453-4720-4d65-7368-204c45441912", data, callback);
    }
}
