/*
 * Stand-in for the Gwell sound-wave library's answering device (com.jwkj.soundwave.bean.NearbyDevice),
 * read from the camera's "I am on the network" packet: little-endian ints command, device id, flag.
 */
package com.jwkj.soundwave.bean;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class NearbyDevice {
    private int deviceId;
    private String ip;

    public static NearbyDevice getDeviceInfoByByteArray(byte[] data) {
        NearbyDevice d = new NearbyDevice();
        if (data != null && data.length >= 8) {
            d.deviceId = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getInt(4);
        }
        return d;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
