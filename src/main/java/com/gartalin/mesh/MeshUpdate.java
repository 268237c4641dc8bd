/*
 * Drives one account change as an asynchronous chain over BleManager. MeshLogin logs in with the
 * device's name and the old password, and MeshAgreement builds the packets for the new name and
 * password. writePackets sends them one at a time to the pair characteristic, posting each next
 * write to the main thread after the previous one succeeds, and readResult then reads the
 * characteristic back. Every outcome goes through finish, which delivers on the main looper and
 * clears the stored callback, so only the first result reaches it.
 */
package com.gartalin.mesh;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.exception.BleException;

import java.util.List;

/**
 * Moves one mesh device to a new mesh name and password: logs in with the old password, writes
 * the encrypted name, password and long-term-key packets to the pair characteristic one after
 * another, then reads the characteristic back; 0x07 there means the device took the new account.
 */
public class MeshUpdate {
    private static final String SERVICE = "4a425453-4720-4d65-7368-204c45441910";
    private static final String PAIR = "4a425453-4720-4d65-7368-204c45441914";
    /**
     * The first byte the device answers with once it has taken the new account.
     */
    private static final byte PAIR_CONFIRM = 7;

    private BleManager bleManager;
    /**
     * Shared by the whole chain: updateSomeone replaces it, and finish clears it after one
     * delivery.
     */
    private UpdateCallback callback;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MeshUpdate(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    public void updateSomeone(BluetoothDevice device, String oldPassword, final String meshName, final String password, UpdateCallback updateCallback) {
        this.callback = updateCallback;
        // The device's advertised name serves as the mesh name for the login.
        new MeshLogin(bleManager).login(device, device.getName(), oldPassword, new MeshLogin.LoginCallback() {
            @Override
            public void onSuccess(String msg) {
                // Writing starts only after the login succeeds, beginning with packet 0.
                writePackets(MeshAgreement.getInstance().configureMesh(meshName, password), 0);
            }

            @Override
            public void onFailed(String msg) {
                finish(false, msg);
            }
        });
    }

    private void writePackets(final List<byte[]> packets, final int index) {
        // Checked on every step, but the list is the same each time, so a list of fewer than three
        // packets fails before anything is written.
        if (packets.size() < 3) {
            finish(false, "更新失败");
            return;
        }
        // Past the last packet, the answer is read.
        if (index >= packets.size()) {
            readResult();
            return;
        }
        bleManager.writeDevice(SERVICE, PAIR, packets.get(index), new BleCharacterCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                // The next write is posted to the main handler, so every later write starts on the
                // main thread, outside the BLE callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        writePackets(packets, index + 1);
                    }
                });
            }

            @Override
            public void onFailure(BleException exception) {
                // One failed write ends the chain, and later packets are not sent.
                finish(false, "写入网络信息失败");
            }
        });
    }

    private void readResult() {
        bleManager.readDevice(SERVICE, PAIR, new BleCharacterCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                byte[] value = characteristic.getValue();
                // A missing or empty value counts as failure.
                boolean ok = value != null && value.length > 0 && value[0] == PAIR_CONFIRM;
                finish(ok, ok ? "更新成功" : "更新失败");
            }

            @Override
            public void onFailure(BleException exception) {
                finish(false, "读取更新结果失败");
            }
        });
    }

    private void finish(final boolean success, final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A second finish, e.g. from a late BLE callback, finds the callback cleared and
                // is dropped.
                if (callback == null) return;
                // Cleared before the call, so a callback that starts a new update can store its
                // new callback without it being wiped afterwards.
                UpdateCallback c = callback;
                callback = null;
                if (success) c.onSuccess(msg);
                else c.onFailed(msg);
            }
        });
    }

    public interface UpdateCallback {
        void onSuccess(String msg);

        void onFailed(String msg);
    }
}
