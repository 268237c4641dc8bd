// Stand-in for FastBle 1.x (com.clj.fastble), which no registry here serves, with the app's mesh
// status listener. Scans, connects, writes, reads and notifies against the simulated lights of
// com.clj.fastble.SimMeshLight; every callback comes on the main looper.
package com.clj.fastble.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.conn.BleGattCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.ListScanCallback;

import java.util.List;
import java.util.UUID;

public class BleBluetooth {

    /** Mesh status notifications, as the characteristic that carried them. */
    public interface OnMeshStatusChangeListener {
        void onChange(BluetoothGattCharacteristic characteristic);
    }

    private static final String CHARA_STATUS = "4a425453-4720-4d65-7368-204c45441911";

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ListScanCallback scanCallback;
    private Runnable scanTimeout;
    private SimMeshLight light;
    private BluetoothGatt gatt;
    private OnMeshStatusChangeListener meshListener;

    public BleBluetooth(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private static boolean bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Reports each light in range to onLeScan, then onScanTimeout after the callback's time. */
    public boolean startLeScan(final ListScanCallback callback) {
        if (!bluetoothOn() || scanCallback != null) {
            return false;
        }
        scanCallback = callback;
        for (final SimMeshLight l : SimMeshLight.all()) {
            handler.post(() -> {
                if (scanCallback == callback) {
                    callback.onLeScan(l.device(), l.getRssi(), l.advertisement());
                }
            });
        }
        scanTimeout = () -> {
            if (scanCallback == callback) {
                stopScan(callback);
                callback.onScanTimeout();
            }
        };
        handler.postDelayed(scanTimeout, callback.getTimeoutMillis());
        return true;
    }

    public void stopScan(ListScanCallback callback) {
        if (scanCallback == callback) {
            handler.removeCallbacks(scanTimeout);
            scanCallback = null;
        }
    }

    public boolean isInScanning() {
        return scanCallback != null;
    }

    public void connect(final BluetoothDevice device, final boolean autoConnect, final BleGattCallback callback) {
        handler.post(() -> {
            SimMeshLight target = SimMeshLight.find(device.getAddress());
            if (target == null || !bluetoothOn()) {
                callback.onConnectFailure(new BleException(BleException.ERROR_CODE_GATT, "device not reachable"));
                return;
            }
            closeBluetoothGatt();
            light = target;
            // The GATT callback handed to connectGatt is empty, so Android's own connection events
            // are never seen; the simulated light found above is the only link that writes and
            // reads go through.
            final BluetoothGatt g = device.connectGatt(context, autoConnect, new BluetoothGattCallback() {
            });
            gatt = g;
            // Connection state and success are reported at once, without waiting for the
            // asynchronous result Android's connectGatt would normally deliver.
            callback.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            callback.onConnectSuccess(g, BluetoothGatt.GATT_SUCCESS);
            // the light's services are found right after the connection
            handler.post(() -> {
                // No discoverServices call is ever made; onServicesDiscovered is simply posted one
                // step after the connection.
                if (gatt == g) {
                    callback.onServicesDiscovered(g, BluetoothGatt.GATT_SUCCESS);
                }
            });
        });
    }

    public void write(final String chara, final byte[] data, final BleCharacterCallback callback) {
        handler.post(() -> {
            // as in FastBle, a write may come without a callback
            if (light == null) {
                if (callback != null) {
                    callback.onFailure(new BleException(BleException.ERROR_CODE_NOT_CONNECTED, "not connected"));
                }
                return;
            }
            // Status notifications arrive as the simulated light's reply to this write, not from a
            // subscribed notify characteristic on the device.
            List<byte[]> notes = light.write(chara, data);
            if (callback != null) {
                callback.onSuccess(characteristic(chara, data));
            }
            for (byte[] note : notes) {
                if (meshListener != null) {
                    meshListener.onChange(characteristic(CHARA_STATUS, note));
                }
            }
        });
    }

    public void read(final String chara, final BleCharacterCallback callback) {
        handler.post(() -> {
            byte[] value = light == null ? null : light.read(chara);
            if (value == null) {
                callback.onFailure(new BleException(BleException.ERROR_CODE_GATT, "read failed"));
            } else {
                callback.onSuccess(characteristic(chara, value));
            }
        });
    }

    public void setMeshListener(OnMeshStatusChangeListener listener) {
        meshListener = listener;
        if (listener == null && light != null) {
            light.stopStatus();
        }
    }

    public void closeBluetoothGatt() {
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
        if (light != null) {
            light.disconnect();
            light = null;
        }
    }

    /**
     * Builds a detached characteristic with fixed properties and permissions rather than one taken
     * from the device's discovered services.
     */
    private static BluetoothGattCharacteristic characteristic(String chara, byte[] value) {
        UUID uuid = UUID.fromString(chara);
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE
                        | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        c.setValue(value);
        return c;
    }
}
