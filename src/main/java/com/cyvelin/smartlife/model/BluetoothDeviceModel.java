package com.cyvelin.smartlife.model;

import android.bluetooth.BluetoothDevice;

/**
 * One advertisement of a Bluetooth mesh light seen in a scan: the device, its signal strength
 * (absolute value), raw scan record and mesh address.
 */
public class BluetoothDeviceModel {

    private BluetoothDevice device;
    private int rssi;
    private byte[] bytes;
    private int meshadress;

    public BluetoothDevice getDevice() {
        return device;
    }

    public void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    public int getRssi() {
        return rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    public byte[] getBytes() {
        return bytes;
    }

    public void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public int getMeshadress() {
        return meshadress;
    }

    public void setMeshadress(int meshadress) {
        this.meshadress = meshadress;
    }
}
