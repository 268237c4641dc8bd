/*
 * Holds one mutable int update position, set in the constructor and changeable afterwards;
 * UPDATEALL is the constant -1 offered for it.
 */
package com.gartalin.mesh;

public class MeshDeviceEvent {

    public static final int UPDATEALL = -1;

    public MeshDeviceEvent(int updatePosition) {
        this.updatePosition = updatePosition;
    }

    private int updatePosition;

    public int getUpdatePosition() {
        return updatePosition;
    }

    public void setUpdatePosition(int updatePosition) {
        this.updatePosition = updatePosition;
    }
}
