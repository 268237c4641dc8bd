// Stand-in for FastBle 1.x (com.clj.fastble), which no registry here serves.
package com.clj.fastble.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

public class BluetoothUtil {

    /** Asks the user to turn Bluetooth on; the answer comes to onActivityResult with requestCode. */
    public static void enableBluetooth(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    public static void disableBluetooth(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.disable();
        }
    }
}
