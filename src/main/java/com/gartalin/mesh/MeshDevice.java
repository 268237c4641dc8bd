package com.gartalin.mesh;

/**
 * One mesh light as last reported by a status notification: its mesh address, its state
 * (-1 offline, 0 off, 1 on) and the two-byte value that follows in the record.
 */
public class MeshDevice {
    private int meshAddress;
    private int status;
    private int value;

    public MeshDevice(int meshAddress, int status, int value) {
        this.meshAddress = meshAddress;
        this.status = status;
        this.value = value;
    }

    public int getMeshAddress() {
        return meshAddress;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
