// Stand-in for FastBle 1.x (com.clj.fastble), which no registry here serves.
package com.clj.fastble.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import com.clj.fastble.exception.BleException;

/** Result of one characteristic write, read or notification. */
public abstract class BleCharacterCallback {

    public abstract void onSuccess(BluetoothGattCharacteristic characteristic);

    public abstract void onFailure(BleException exception);
}
