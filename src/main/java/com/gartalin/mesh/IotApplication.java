/*
 * Holds the app-wide BLE manager, the command controller and a table of mesh device states. It
 * forwards each device operation either to the controller or to a new login, update or OTA helper.
 * Notifications reach onChange once enableNotification has registered this object as the listener.
 * Each packet is decrypted with the session state kept in the shared MeshAgreement instance, and
 * its device records update the table keyed by mesh address; changes are posted as MeshDeviceEvent
 * on RxBus. Command bytes are encrypted with the session key that MeshAgreement.checkLoginResult
 * stores, so they only make sense after that has run.
 */
package com.gartalin.mesh;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.multidex.MultiDexApplication;
import android.util.Log;
import android.util.SparseArray;

import com.clj.fastble.BleManager;
import com.clj.fastble.bluetooth.BleBluetooth;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;

public class IotApplication extends MultiDexApplication implements BleBluetooth.OnMeshStatusChangeListener {
    /**
     * Set in onCreate, so getInstance returns null until Android has created the application
     * object.
     */
    static IotApplication instance;
    BleManager bleManager;
    MeshController controller;
    /**
     * Keyed by the low byte of a device's mesh address as parsed in updateDeviceStatus; each entry
     * holds a status of -1, 0 or 1 plus a second value taken from bytes 3 and 4 of the record.
     */
    SparseArray<MeshDevice> deviceSparseArray;


    /**
     * Runs on the main looper; message 1 writes a single 0x01 byte to the same service and
     * characteristic that enableNotification subscribes to, and both callbacks only log.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                bleManager.writeDevice("4a425453-4720-4d65-7368-204c45441910", "4a425453-4720-4d65-7368-204c45441911", new byte[]{0x01}, new BleCharacterCallback() {
                    @Override
                    public void onSuccess(BluetoothGattCharacteristic characteristic) {
                        Log.e("notify", "onSuccess");
                    }

                    @Override
                    public void onFailure(BleException exception) {
                        Log.e("notify", "onFailure");
                    }
                });
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        bleManager = new BleManager(this);
        controller = new MeshController(bleManager);
        deviceSparseArray = new SparseArray<>();
    }

    public static IotApplication getInstance() {
        return instance;
    }

    public void login(BluetoothDevice device, String password, MeshLogin.LoginCallback loginCallback) {
        // Cleared first so states from an earlier connection are not shown as current for the new
        // mesh.
        deviceSparseArray.clear();
        MeshLogin meshLogin = new MeshLogin(bleManager);
        // The device's advertised name is passed as the mesh name, so login assumes the device
        // still advertises under its mesh name.
        meshLogin.login(device, device.getName(), password, loginCallback);
    }

    public void changeAccount(BluetoothDevice device, String oldPassword, String meshName, String password, @NonNull MeshUpdate.UpdateCallback updateCallback) {
        MeshUpdate meshUpdate = new MeshUpdate(bleManager);
        meshUpdate.updateSomeone(device, oldPassword, meshName, password, updateCallback);
    }

    public void changeMeshAddress(int address, BleCharacterCallback callback) {
        // The command is built for target address 0, and it is written to the same characteristic
        // that MeshController uses for every command.
        byte[] data = MeshAgreement.getInstance().getChangeMeshAddressCmd(0, address);
        bleManager.writeDevice("4a425453-4720-4d65-7368-204c45441910", "4a425453-4720-4d65-7368-204c45441912", data, callback);
    }

    public void disConnect() {
        bleManager.closeBluetoothGatt();
        // The table is emptied together with the GATT close, so a later onChange starts from an
        // empty table.
        deviceSparseArray.clear();
    }


    public void enableNotification(boolean enable) {
        if (enable) {
            bleManager.meshNotify("4a425453-4720-4d65-7368-204c45441910", "4a425453-4720-4d65-7368-204c45441911", this);
            // The 0x01 write is queued on the main looper instead of being done inline, so it runs
            // only after this call and the meshNotify subscription call have returned.
            handler.sendEmptyMessage(1);
        } else {
            bleManager.stopNotify("4a425453-4720-4d65-7368-204c45441910", "4a425453-4720-4d65-7368-204c45441911");
        }
    }

    public void power(int meshAddr, boolean isOpen, BleCharacterCallback callback) {
        controller.power(meshAddr, isOpen, callback);
    }

    public void setLight(int meshAddr, int w, int l, BleCharacterCallback callback) {
        Log.d("setLight", "setLight: w:" + w + "" + l);
        controller.setLight(meshAddr, w, l, callback);
    }

    public void setColor(int meshAddr, int color, BleCharacterCallback callback) {
        // Exceptions from building or writing the colour command are only printed, so in that case
        // the caller's callback may never be invoked.
        try {
            controller.setColor(meshAddr, color, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void factoryReset(int meshAddr, BleCharacterCallback callback) {
        controller.fatoryRest(meshAddr, callback);
    }

    public void setGroupId(int meshAddr, int groupId, boolean add, BleCharacterCallback callback) {
        controller.setGroupIdToDevice(meshAddr, groupId, add, callback);
    }

    public void updateTime(int meshAddr, BleCharacterCallback callback) {
        controller.updateTime(meshAddr, callback);
    }

    public void setTimer(int meshAddr, int timerIndex, boolean isOpen, int hour, int min, int whichDay, boolean gradient, int startW, int endW, BleCharacterCallback callback) {
        controller.setTimer(meshAddr, timerIndex, isOpen, hour, min, whichDay, gradient, startW, endW, callback);
    }

    public void startOta(String mac, MeshOTA.OTACallback otaCallback) {
        MeshOTA meshOTA = new MeshOTA(bleManager);
        meshOTA.start(mac, otaCallback);
    }

    public SparseArray<MeshDevice> getDeviceArray() {
        return deviceSparseArray;
    }

    @Override
    public void onChange(BluetoothGattCharacteristic characteristic) {
        byte[] data = characteristic.getValue();
        // Decryption uses the session key and the MAC from the last login, and the first 5 bytes
        // of the raw packet go into the IV.
        data = MeshAgreement.getInstance().decryptData(data);
        if (data.length != 20) {
            return;
        }
        // The vendor id is read little-endian from bytes 8 (low) and 9 (high): 0x11 and 0x02 give
        // 0x0211 = 529, which equals COMPANYCODE.
        int vendorId = ((int) data[9] << 8) | data[8] & 0xFF;
        // a status notification carries up to two 5-byte device records
        if (data[7] == (byte) 0xdc && vendorId == MeshAgreement.COMPANYCODE) {
            byte[] mdata = {data[10], data[11], data[12], data[13], data[14]};
            updateDeviceStatus(mdata);
            // A second record is handled only when its first byte, the mesh address, is non-zero.
            if (data[15] != 0) {
                mdata = new byte[]{data[15], data[16], data[17], data[18], data[19]};
                updateDeviceStatus(mdata);
            }
        }
    }

    private void updateDeviceStatus(byte[] data) {
        int mdata = 0;
        // For a negative byte, toHexString gives eight digits (0x85 gives "ffffff85"), and keeping
        // the last two ("85") yields 133; for 0x05 the result is "5", which parses to 5.
        String hexStr = Integer.toHexString(data[0]);
        if (hexStr.length() > 2) {
            hexStr = hexStr.substring(hexStr.length() - 2, hexStr.length());
        }
        int intHex_Byte0 = Integer.parseInt(hexStr, 16);
        int intHex_Byte1 = data[1];
        int intByte2 = data[4] << 8 | data[3] & 0xFF;
        int intHex_Byte3 = data[2];
        // -1: offline, 0: off, 1: on
        if (intHex_Byte1 == 0) {
            mdata = -1;
        } else {
            if (intHex_Byte3 != 0) {
                mdata = 1;
            }
        }
        int meshAddress = intHex_Byte0;
        int index = deviceSparseArray.indexOfKey(meshAddress);
        // A new address is inserted and posted with index -1. For a known address only the status
        // is compared and updated, and an event with that entry's index is posted only when the
        // status changed.
        if (index < 0) {
            deviceSparseArray.put(meshAddress, new MeshDevice(meshAddress, mdata, intByte2));
            RxBus.getInstance().post(new MeshDeviceEvent(-1));
        } else {
            MeshDevice bean = deviceSparseArray.get(meshAddress);
            if (bean.getStatus() != mdata) {
                bean.setStatus(mdata);
                RxBus.getInstance().post(new MeshDeviceEvent(index));
            }
        }
    }

}
