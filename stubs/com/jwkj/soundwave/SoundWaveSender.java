/*
 * Stand-in for the Gwell sound-wave library's sender (com.jwkj.soundwave.SoundWaveSender): one round
 * "plays" the Wi-Fi name and password for ROUND_MS on the main looper; a simulated camera waiting for
 * Wi-Fi (SimCamera.pairing) then joins and answers with its id (onNext), otherwise the round just ends
 * (onStopSend).
 */
package com.jwkj.soundwave;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.hdl.udpsenderlib.UDPResult;
import com.p2p.core.SimCamera;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SoundWaveSender {
    public static final long ROUND_MS = 3000;
    private static SoundWaveSender instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String ssid, password;
    private int round;

    public static synchronized SoundWaveSender getInstance() {
        if (instance == null) {
            instance = new SoundWaveSender();
        }
        return instance;
    }

    public SoundWaveSender with(Context context) {
        return this;
    }

    public SoundWaveSender setWifiSet(String ssid, String password) {
        this.ssid = ssid;
        this.password = password;
        return this;
    }

    public void send(final ResultCallback callback) {
        final int r = ++round;
        if (!SoundWaveManager.isReady()) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new IllegalStateException("SoundWaveManager not initialised"));
                }
            });
            return;
        }
        final String s = ssid, p = password;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (r != round) return;
                SimCamera camera = SimCamera.joinWifi(s, p);
                if (camera == null) {
                    callback.onStopSend();
                    return;
                }
                byte[] data = ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(camera.id).putInt(0).array();
                callback.onNext(new UDPResult("127.0.0.1", data));
            }
        }, ROUND_MS);
    }

    public void stopSend() {
        round++;
    }
}
