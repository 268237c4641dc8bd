/*
 * Samples the device-wide received byte count every 500 ms and posts the download rate as text,
 * with what 100, to the supplied Handler. startShowNetSpeed records a baseline and schedules the
 * sampler. Each sample computes KB per second from the change since the previous sample, then
 * moves the baseline. Samples run on the timer thread; the Handler delivers the text on its own
 * thread.
 */
package com.cyvelin.smartlife.util;

import android.content.Context;
import android.net.TrafficStats;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class NetSpeedUtils {
    private Context context;

    private Handler mHandler;

    private long lastTotalRxBytes = 0;
    private long lastTimeStamp = 0;

    private Timer timer;


    public NetSpeedUtils(Context context, Handler mHandler) {
        this.context = context;
        this.mHandler = mHandler;
    }

    /**
     * Each call starts another timer with its own TimerTask; stopShowNetSpeed cancels the latest.
     */
    public void startShowNetSpeed() {
        lastTotalRxBytes = getTotalRxBytes();
        lastTimeStamp = System.currentTimeMillis();
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                showNetSpeed();
            }
        };
        timer.schedule(task, 500, 500);
    }

    public void stopShowNetSpeed() {
        if (timer != null) {
            timer.cancel();
        }
    }


    TimerTask task = new TimerTask() {
        @Override
        public void run() {
            showNetSpeed();
        }
    };


    private long getTotalRxBytes() {
        // The value read is the device-wide total, in KB; 0 when unsupported.
        return TrafficStats.getTotalRxBytes() == TrafficStats.UNSUPPORTED ? 0 : (TrafficStats.getTotalRxBytes() / 1024);//转为KB
    }


    private void showNetSpeed() {
        long totalRxBytes = getTotalRxBytes();
        long nowTimeStamp = System.currentTimeMillis();
        long speed = 0;
        long speed_ekg = 0;
        // Avoids dividing by zero when two samples fall in the same millisecond; the rate then
        // reads 0.0.
        if (nowTimeStamp - lastTimeStamp != 0) {
            // Example: 151 KB more over 520 ms gives 151000/520 = 290, and tenths 1510000/520 =
            // 2903, % 10 = 3, so the text is 290.3 kb/s.
            speed = ((totalRxBytes - lastTotalRxBytes) * 1000 / (nowTimeStamp - lastTimeStamp));//毫秒转换
            // The first decimal digit (tenths) of the speed, shown after the dot.
            speed_ekg = ((totalRxBytes - lastTotalRxBytes) * 10000 / (nowTimeStamp - lastTimeStamp)) % 10;//毫秒转换
        }
        lastTimeStamp = nowTimeStamp;
        lastTotalRxBytes = totalRxBytes;

        Message msg = mHandler.obtainMessage();
        msg.what = 100;
        msg.obj = String.valueOf(speed) + "." + String.valueOf(speed_ekg) + " kb/s";
        mHandler.sendMessage(msg);
    }

}
