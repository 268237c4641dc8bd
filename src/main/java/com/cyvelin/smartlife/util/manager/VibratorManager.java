/*
 * Wraps the system Vibrator behind a lazily created singleton; init must run with a Context before
 * any vibrate method, or the vibrator field is still null.
 */
package com.cyvelin.smartlife.util.manager;

import android.content.Context;
import android.os.Vibrator;

public class VibratorManager {

    private Vibrator vibrator;

    private volatile static VibratorManager vibratorManager;

    public static VibratorManager getVibratorManager() {
        if (vibratorManager == null) {
            synchronized (VibratorManager.class) {
                if (vibratorManager == null)
                    vibratorManager = new VibratorManager();
            }
        }
        return vibratorManager;
    }

    public void init(Context context) {
        this.vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void vibrateShort() {
        vibrator.vibrate(50);
    }

    public void vibrateLong() {
        vibrator.vibrate(500);
    }

    public void vibrateRepeat() {
        // The pattern starts at once, then gives six 800 ms pulses separated by 300 ms pauses,
        // 6300 ms in all; repeat index -1 plays it only once.
        vibrator.vibrate(new long[]
                {0, 800, 300, 800, 300, 800, 300, 800, 300, 800, 300, 800}, -1);
    }


}
