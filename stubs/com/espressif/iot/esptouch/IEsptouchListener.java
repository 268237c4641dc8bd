// Stand-in for Espressif's EspTouch (com.espressif.iot.esptouch), which no registry here serves.
package com.espressif.iot.esptouch;

public interface IEsptouchListener {
    void onEsptouchResultAdded(IEsptouchResult result);
}
