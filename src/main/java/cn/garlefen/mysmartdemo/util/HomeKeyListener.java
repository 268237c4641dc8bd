/*
 * Watches the system's "close system dialogs" broadcast for an activity and calls a listener when
 * its reason is "homekey". startWatch and stopWatch register and unregister the receiver on that
 * activity, guarded by a flag.
 */
package cn.garlefen.mysmartdemo.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells an activity when the Home key sends the app to the background (the system closes its
 * dialogs with reason "homekey").
 */
public class HomeKeyListener {
    private final Activity mActivity;
    private OnHomePressedListener mListener;
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String reason = intent.getStringExtra("reason");
            // Broadcasts with any other reason are ignored.
            if (mListener != null && "homekey".equals(reason)) {
                mListener.onHomePressed(mActivity);
            }
        }
    };
    /**
     * Keeps register and unregister paired. Calling startWatch twice does not register twice, and
     * stopWatch without startWatch does not make unregisterReceiver throw.
     */
    private boolean mWatching;

    public interface OnHomePressedListener {
        void onHomePressed(Activity activity);
    }

    public HomeKeyListener(Activity activity) {
        mActivity = activity;
    }

    public void setOnHomePressedListener(OnHomePressedListener listener) {
        mListener = listener;
    }

    public void startWatch() {
        if (!mWatching) {
            // Registered on the activity itself, so stopWatch must run before that activity is
            // destroyed.
            mActivity.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
            mWatching = true;
        }
    }

    public void stopWatch() {
        if (mWatching) {
            mActivity.unregisterReceiver(mReceiver);
            mWatching = false;
        }
    }
}
