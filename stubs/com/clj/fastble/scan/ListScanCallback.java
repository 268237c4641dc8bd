// Stand-in for FastBle 1.x (com.clj.fastble), which no registry here serves.
package com.clj.fastble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.ArrayList;
import java.util.List;

/**
 * A scan for a fixed time: each advertisement comes to onLeScan; when the time is up, onScanTimeout
 * hands every device seen to onDeviceFound.
 */
public abstract class ListScanCallback implements BluetoothAdapter.LeScanCallback {

    private final long timeoutMillis;
    private final List<BluetoothDevice> devices = new ArrayList<>();

    public ListScanCallback(long timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public long getTimeoutMillis() {
        return timeoutMillis;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
        if (device != null && !devices.contains(device)) {
            devices.add(device);
        }
    }

    public void onScanTimeout() {
        onDeviceFound(devices.toArray(new BluetoothDevice[0]));
    }

    public abstract void onDeviceFound(BluetoothDevice[] devices);
}
