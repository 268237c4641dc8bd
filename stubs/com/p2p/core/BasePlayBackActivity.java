/*
 * Stand-in for the Gwell P2P SDK's playback screen base (com.p2p.core.BasePlayBackActivity): holds the
 * P2PView, pauses and resumes the simulated playback, and reports going to front/back and exit.
 */
package com.p2p.core;

import android.app.Activity;
import android.view.View;

public abstract class BasePlayBackActivity extends Activity {
    public P2PView pView;

    public abstract int getActivityInfo_2();

    protected abstract void onVideoPTS(long videoPTS);

    protected abstract void onP2PViewSingleTap();

    protected abstract void onExit();

    protected abstract void onGoBack();

    protected abstract void onCaptureScreenResult(boolean isSuccess, int result);

    protected abstract void onGoFront();

    /** Sets up pView (found by the subclass first); a tap on it reaches onP2PViewSingleTap. */
    public void initP2PView(int type, int layoutType) {
        pView.setDeviceType(type);
        pView.setLayoutType(layoutType);
        pView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onP2PViewSingleTap();
            }
        });
    }

    public void startPlayBack() {
        MediaPlayer.iRecFilePlayingControl(1, 0, null);
    }

    public void pausePlayBack() {
        MediaPlayer.iRecFilePlayingControl(2, 0, null);
    }

    public void captureScreen(int type) {
        int result = MediaPlayer.getInstance()._CaptureScreen(type);
        onCaptureScreenResult(result == 0, result);
    }

    @Override
    protected void onStart() {
        super.onStart();
        onGoFront();
    }

    @Override
    protected void onStop() {
        super.onStop();
        onGoBack();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        onExit();
    }
}
