// Stand-in for Espressif's EspTouch (com.espressif.iot.esptouch), which no registry here serves.
package com.espressif.iot.esptouch;

public interface IEsptouchResult {
    /** Whether a device joined the Wi-Fi. */
    boolean isSuc();

    /** The device's BSSID (lower-case hex, no colons), or null for a failure. */
    String getBssid();
}
