/*
 * Plays alert sounds through a single SoundPool and pairs each played alert with the repeating
 * vibration from VibratorManager. A flag blocks any new alert for two seconds after one starts.
 * init loads the sounds and must run before playAlert, and haveInit reports whether it has run.
 */
package com.cyvelin.smartlife.util.manager;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;

import com.cyvelin.smartlife.R;

public class SoundManager {

    private final int PLAY_ALERT_TIME = 2000;

    private SoundPool soundPool;

    /**
     * Built with no arguments, the Handler posts to the Looper of the thread that creates this
     * instance, so the flag reset runs on that thread.
     */
    private Handler handler = new Handler();
    private boolean isPlayingAlert;

    private volatile static SoundManager soundManager;

    public SoundManager() {
    }

    public static SoundManager getSoundManager() {
        if (soundManager == null) {
            synchronized (SoundManager.class) {
                if (soundManager == null)
                    soundManager = new SoundManager();
            }
        }
        return soundManager;
    }

    public void init(Context context) {
        // Up to 10 streams can play at once on the system audio stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
        soundPool.load(context, R.raw.alert, 1);

        // The country code picks the sound set: CN loads one set, US, AU and GB load the _en set,
        // and any other country loads only the generic alert.
        String language = context.getResources().getConfiguration().locale.getCountry();
        switch (language) {
            case "CN":
                soundPool.load(context, R.raw.alert_door, 1);
                soundPool.load(context, R.raw.alert_gas, 1);
                soundPool.load(context, R.raw.alert_pir, 1);
                soundPool.load(context, R.raw.alert_smoke, 1);
                soundPool.load(context, R.raw.alert_water, 1);
                soundPool.load(context, R.raw.alert_open_door, 1);
                break;
            case "US":
            case "AU":
            case "GB":
                soundPool.load(context, R.raw.alert_door_en, 1);
                soundPool.load(context, R.raw.alert_gas_en, 1);
                soundPool.load(context, R.raw.alert_pir_en, 1);
                soundPool.load(context, R.raw.alert_smoke_en, 1);
                soundPool.load(context, R.raw.alert_water_en, 1);
                soundPool.load(context, R.raw.alert_open_door_en, 1);
                break;
        }
    }

    public void playAlert(int soundId) {
        if (!isPlayingAlert) {
            // Both volumes are 1, priority is 1, loop is 1 so the sound repeats once, and rate is
            // 1. Calls made while the flag is set are dropped, not queued.
            soundPool.play(soundId, 1, 1, 1, 1, 1);
            isPlayingAlert = true;
            VibratorManager.getVibratorManager().vibrateRepeat();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isPlayingAlert = false;
                }
            }, PLAY_ALERT_TIME);
        }
    }

    public boolean haveInit() {
        return soundPool != null;
    }


}
