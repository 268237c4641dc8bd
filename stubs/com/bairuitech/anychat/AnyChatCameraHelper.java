// Stand-in for the AnyChat SDK (com.bairuitech.anychat), which no registry here serves.
// The phone's cameras, for the local video.
package com.bairuitech.anychat;

import android.hardware.Camera;

public class AnyChatCameraHelper {
    private int selected;

    public int GetCameraNumber() {
        return Camera.getNumberOfCameras();
    }

    public void SelectVideoCapture(int index) {
        if (index >= 0 && index < GetCameraNumber()) {
            selected = index;
        }
    }

    public int getSelectedCamera() {
        return selected;
    }
}
