// Stand-in for FastBle 1.x (com.clj.fastble), which no registry here serves: the calls the mesh
// layer makes, passed to BleBluetooth (which talks to the simulated lights). Service UUIDs are
// not needed by the simulation.
package com.clj.fastble;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.clj.fastble.bluetooth.BleBluetooth;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.conn.BleGattCallback;
import com.clj.fastble.scan.ListScanCallback;

public class BleManager {

    private final BleBluetooth bleBluetooth;

    public BleManager(Context context) {
        bleBluetooth = new BleBluetooth(context);
    }

    public boolean scanDevice(ListScanCallback callback) {
        return bleBluetooth.startLeScan(callback);
    }

    public void connectDevice(BluetoothDevice device, boolean autoConnect, BleGattCallback callback) {
        bleBluetooth.connect(device, autoConnect, callback);
    }

    public void writeDevice(String uuidService, String uuidWrite, byte[] data, BleCharacterCallback callback) {
        bleBluetooth.write(uuidWrite, data, callback);
    }

    public void readDevice(String uuidService, String uuidRead, BleCharacterCallback callback) {
        bleBluetooth.read(uuidRead, callback);
    }

    /** Mesh status notifications go to the listener until stopNotify. */
    public void meshNotify(String uuidService, String uuidNotify, BleBluetooth.OnMeshStatusChangeListener listener) {
        bleBluetooth.setMeshListener(listener);
    }

    public void stopNotify(String uuidService, String uuidNotify) {
        bleBluetooth.setMeshListener(null);
    }

    public void closeBluetoothGatt() {
        bleBluetooth.closeBluetoothGatt();
    }
}
