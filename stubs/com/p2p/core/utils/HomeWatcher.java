/*
 * Stand-in for the Gwell P2P SDK's home-key watcher (com.p2p.core.utils.HomeWatcher): listens for the
 * system-dialogs-closed broadcast whose reason is "homekey" (home) or "recentapps" (long press).
 */
package com.p2p.core.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

/**
 * Between startWatch and stopWatch, a single receiver for close-system-dialogs broadcasts sends
 * the "homekey" reason to onHomePressed and "recentapps" to onHomeLongPressed.
 */
public class HomeWatcher {
    private final Context context;
    private OnHomePressedListener listener;
    private BroadcastReceiver receiver;

    public HomeWatcher(Context context) {
        this.context = context;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        this.listener = listener;
    }

    public void startWatch() {
        if (receiver != null) return;
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                String reason = intent.getStringExtra("reason");
                if (listener == null || reason == null) return;
                if (reason.equals("homekey")) listener.onHomePressed();
                else if (reason.equals("recentapps")) listener.onHomeLongPressed();
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public void stopWatch() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
