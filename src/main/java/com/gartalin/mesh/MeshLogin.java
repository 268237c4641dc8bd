/*
 * Logs into a Bluetooth LE mesh device as a chain of steps: an optional scan for a matching
 * device, then connect, discover services, write packed account info to a characteristic, and read
 * it back to check the result. Each BLE callback only posts the next step's code to a handler on
 * the main looper, so every step and every LoginCallback call runs on the main thread. Device,
 * name, password, filter and callback live in fields set by login or loginSomeOneByName, so a
 * second call before the first finishes overwrites them. On failure the GATT connection is closed
 * and the callback dropped.
 */
package com.gartalin.mesh;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.clj.fastble.BleManager;
import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.conn.BleGattCallback;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.ListScanCallback;

/**
 * Mesh 蓝牙设备的登录
 */

public class MeshLogin {

    /**
     * Step codes, each sent as an empty message to the handler to start that stage of the login
     * chain.
     */
    private static final int SCAN = 100;
    private static final int CONNECT = 101;
    private static final int REQUEST_VERIFY = 102;
    private static final int READ_VALIDATION_RESULTS = 103;

    /**
     * Outcome codes, posted by handleCallback with the text for the callback stored under the MSG
     * key.
     */
    private static final int SUCCESS = 200;
    private static final int FAILED = 201;

    private static final String MSG = "msg";

    private static final String TAG = "Login";

    private BleManager bleManager;

    /**
     * The target device, given directly to login or set from the first matching scan result in
     * _scan.
     */
    private BluetoothDevice device;
    private String name;
    private String pwd;

    /**
     * Scan length handed to ListScanCallback; filter may be null, in which case any device seen
     * matches.
     */
    private long scanTimeOut;
    private ScanFilter filter;

    private LoginCallback callback;

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SCAN:
                    _scan();
                    break;
                case CONNECT:
                    _connect();
                    break;
                case REQUEST_VERIFY:
                    // A throw while packing or writing the account info takes the same route as
                    // FAILED: close the GATT connection, report, drop the callback.
                    try {
                        requestVerify();
                    } catch (Exception e) {
                        bleManager.closeBluetoothGatt();
                        if (callback != null) {
                            callback.onFailed("登录失败");
                            callback = null;
                        }
                    }
                    break;
                case READ_VALIDATION_RESULTS:
                    readValidationResults();
                    break;
                // Success leaves the GATT connection open and keeps the callback; the link stays
                // up until logout or a later failure closes it.
                case SUCCESS: {
                    String result = msg.getData().getString(MSG);
                    if (callback != null)
                        callback.onSuccess(result);
                    Log.i(TAG, result);
                    break;
                }
                case FAILED: {
                    String errorMsg = msg.getData().getString(MSG);
                    bleManager.closeBluetoothGatt();
                    if (callback != null) {
                        callback.onFailed(errorMsg);
                        // Cleared after reporting so further failure messages from the same
                        // attempt are only logged.
                        callback = null;
                    }
                    Log.e(TAG, errorMsg);
                    break;
                }
                default:
                    break;
            }

        }
    };

    public MeshLogin(BleManager bleManager) {
        this.bleManager = bleManager;
    }

    /**
     * Connects straight to a known device and skips the scan; the arguments replace any left from
     * an earlier call.
     */
    public void login(BluetoothDevice device, String name, String pwd, LoginCallback callback) {
        this.device = device;
        this.name = name;
        this.pwd = pwd;
        this.callback = callback;

        handler.sendEmptyMessage(CONNECT);
    }

    /**
     * Despite its name, true while a scan waits for its first match: the first match clears it,
     * and if it is still set when the scan ends the login fails.
     */
    private boolean isTimeout = false;

    /**
     * Scans for up to timeOut, then logs into the first device the filter accepts; a null filter
     * takes the first device seen.
     */
    public void loginSomeOneByName(String name, String pwd, long timeOut, ScanFilter filter, LoginCallback callback) {
        this.filter = filter;
        this.name = name;
        this.pwd = pwd;
        this.scanTimeOut = timeOut;
        this.callback = callback;

        handler.sendEmptyMessage(SCAN);
    }

    public void logout() {
        bleManager.closeBluetoothGatt();
    }

    private void _scan() {
        // Set before scanning starts so that the first accepted result, and only that one, goes on
        // to connect.
        isTimeout = true;

        bleManager.scanDevice(new ListScanCallback(scanTimeOut) {
            @Override
            public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
                super.onLeScan(device, rssi, scanRecord);
                if (isTimeout && (filter == null || filter.isCondition(device, rssi, scanRecord))) {
                    MeshLogin.this.device = device;
                    isTimeout = false;
                    // Only the first matching scan result queues a connect; later matches are
                    // ignored.
                    handler.sendEmptyMessage(CONNECT);
                }
            }

            // Called when the scan finishes; a flag that is still set means no result passed the
            // filter.
            @Override
            public void onDeviceFound(BluetoothDevice[] devices) {
                if (isTimeout)
                    handleCallback(false, "没有发现设备!");
            }
        });
    }

    private void _connect() {
        bleManager.connectDevice(device, false, new BleGattCallback() {
            @Override
            public void onNotFoundDevice() {
                handleCallback(false, "没有发现设备!");
            }

            @Override
            public void onConnectSuccess(BluetoothGatt gatt, int status) {
                // Services must be discovered before the characteristic write and read can find
                // their service; the chain resumes in onServicesDiscovered.
                gatt.discoverServices();
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                super.onServicesDiscovered(gatt, status);
                // Posted rather than called so the write runs on the main thread inside the
                // handler's try block.
                handler.sendEmptyMessage(REQUEST_VERIFY);
            }

            @Override
            public void onConnectFailure(BleException exception) {
                handleCallback(false, "连接失败");
            }
        });
    }

    /**
     * Packs the device address with the name and password through MeshAgreement and writes them to
     * the ...1914 characteristic; a confirmed write moves on to reading the result back.
     */
    private void requestVerify() {
        byte[] data = MeshAgreement.getInstance().pktAccountInfo(device.getAddress(), name, pwd);

        bleManager.writeDevice("4a425453-4720-4d65-7368-204c45441910", "4a425453-4720-4d65-7368-204c45441914", data, new BleCharacterCallback() {
            @Override
            public void onSuccess(final BluetoothGattCharacteristic characteristic) {
                handler.sendEmptyMessage(READ_VALIDATION_RESULTS);
            }

            @Override
            public void onFailure(final BleException exception) {
                handleCallback(false, "写入验证信息，写入失败");
            }
        });
    }

    /**
     * Reads back the same characteristic that was written; MeshAgreement decides from the returned
     * bytes whether the login was accepted.
     */
    private void readValidationResults() {
        bleManager.readDevice("4a425453-4720-4d65-7368-204c45441910", "4a425453-4720-4d65-7368-204c45441914", new BleCharacterCallback() {
            @Override
            public void onSuccess(BluetoothGattCharacteristic characteristic) {
                final byte[] response = characteristic.getValue();
                if (MeshAgreement.getInstance().checkLoginResult(response))
                    handleCallback(true, String.format("Mesh device: [%s] login success!", device.getAddress()));
                else
                    handleCallback(false, "验证失败，密码错误");
            }

            @Override
            public void onFailure(BleException exception) {
                handleCallback(false, "读取认证结果，读取失败");
            }
        });
    }

    /**
     * Wraps the outcome in a SUCCESS or FAILED message with its text under MSG, so the
     * LoginCallback is always invoked on the main thread.
     */
    private void handleCallback(final boolean success, final String msg) {
        Message message = new Message();
        message.what = success ? SUCCESS : FAILED;
        Bundle bundle = new Bundle();
        bundle.putString(MSG, msg);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Decides for each scan result whether it may be logged into; package-private, so only code in
     * this package can supply one.
     */
    interface ScanFilter {
        boolean isCondition(BluetoothDevice device, int rssi, byte[] scanRecord);
    }

    /**
     * Gets the outcome on the main thread: onSuccess with a text naming the device address,
     * onFailed with a reason.
     */
    public interface LoginCallback {
        void onSuccess(String msg);

        void onFailed(String msg);
    }
}
