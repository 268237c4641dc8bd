/*
 * Stand-in for the Gwell P2P SDK's native media player (com.p2p.core.MediaPlayer): playback control of
 * the current recording, stop and mute, all acting on the simulated session in P2PHandler.
 */
package com.p2p.core;

import android.graphics.Bitmap;

import java.io.FileOutputStream;

public class MediaPlayer {
    private static MediaPlayer instance;
    private boolean mute;

    public static synchronized MediaPlayer getInstance() {
        if (instance == null) {
            instance = new MediaPlayer();
        }
        return instance;
    }

    /** cmd 1 play, 2 pause, 4 seek to value seconds; 0 when a playback is running, else -1. */
    public static int iRecFilePlayingControl(int cmd, int value, byte[] fileName) {
        return P2PHandler.getInstance().playbackControl(cmd, value);
    }

    public void stop() {
        P2PHandler.getInstance().stopMedia();
    }

    public void _SetMute(boolean mute) {
        this.mute = mute;
    }

    /** Saves the shown picture as JPEG where P2PHandler.setScreenShotpath said: 0 done, -1 nothing playing or no path. */
    public int _CaptureScreen(int type) {
        P2PHandler p2p = P2PHandler.getInstance();
        String path = p2p.getScreenShotFile();
        if (path == null || !p2p.isPlaying()) return -1;
        int w = p2p.frameWidth();
        Bitmap bm = Bitmap.createBitmap(w, w * 9 / 16, Bitmap.Config.ARGB_8888);
        bm.eraseColor(P2PView.PICTURE);
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bm.compress(Bitmap.CompressFormat.JPEG, 85, out) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean isMute() {
        return mute;
    }
}
