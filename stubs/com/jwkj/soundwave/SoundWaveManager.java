/*
 * Stand-in for the Gwell sound-wave library's set-up (com.jwkj.soundwave.SoundWaveManager): sending
 * works only between init and onDestroy.
 */
package com.jwkj.soundwave;

import android.content.Context;

public class SoundWaveManager {
    private static boolean ready;

    public static boolean init(Context context) {
        ready = true;
        return true;
    }

    public static void onDestroy(Context context) {
        ready = false;
        SoundWaveSender.getInstance().stopSend();
    }

    static boolean isReady() {
        return ready;
    }
}
