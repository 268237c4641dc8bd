/*
 * Stand-in for the Gwell P2P SDK's panorama renderer settings (com.p2p.core.pano.PanoManager): the
 * picture's cut shape and the display mode (PM_QUARTER, PM_2PLANE, PM_NAVMIX, PM_CYLINDER, PM_NAVSPHERE).
 */
package com.p2p.core.pano;

public class PanoManager {
    private static PanoManager instance;
    private float shape = 1.0f;
    private String showMode = "PM_NAVSPHERE";

    public static synchronized PanoManager getInstance() {
        if (instance == null) {
            instance = new PanoManager();
        }
        return instance;
    }

    public synchronized void cutShape(float shape) {
        this.shape = shape;
    }

    public synchronized void setShowMode(String mode) {
        showMode = mode;
    }

    public synchronized String getShowMode() {
        return showMode;
    }
}
