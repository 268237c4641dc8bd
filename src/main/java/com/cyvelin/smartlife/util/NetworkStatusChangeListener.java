/*
 * On each broadcast it receives, asks NetManager whether a network is available and, if so, tells
 * the shared MqttManager to reconnect; broadcasts with no network available are ignored.
 */
package com.cyvelin.smartlife.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cyvelin.smartlife.util.manager.MqttManager;
import com.cyvelin.smartlife.util.manager.NetManager;

public class NetworkStatusChangeListener extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        NetManager netManager = NetManager.getNetManager();
        if (netManager.isNetworkAvailable(context)) {
            MqttManager.getMqttManager().reConnect();
            Log.i("JSHouse", "networkStatusChange: ");
        }
    }
}
