package com.gartalin.mesh.beacon;

/**
 * One advertising-data structure: its AD type and its data bytes (without length and type).
 */
public class BeaconItem {
    public int type;
    public byte[] bytes;

    public BeaconItem(int type, byte[] bytes) {
        this.type = type;
        this.bytes = bytes;
    }
}
