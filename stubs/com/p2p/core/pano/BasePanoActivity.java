/*
 * Stand-in for the Gwell P2P SDK's panoramic camera screen base (com.p2p.core.pano.BasePanoActivity):
 * puts a P2PView into the subclass's video container, starts the call, and offers play, display mode,
 * mute, capture, orientation and home-key handling over the simulated session.
 */
package com.p2p.core.pano;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PHandler;
import com.p2p.core.P2PView;
import com.p2p.core.utils.HomeWatcher;
import com.p2p.core.utils.OnHomePressedListener;

/**
 * Adds a full-size P2PView to the subclass's container, routes clicks on the parent layout to
 * onParentClick, then calls callDevice. Play, display mode, mute, capture and orientation go to
 * the view and the shared singletons. A HomeWatcher runs from onStart to onStop.
 */
public abstract class BasePanoActivity extends Activity implements OnHomePressedListener {
    protected P2PView pView;
    private HomeWatcher homeWatcher;

    public abstract PanoParentRelativelayout initParent();

    public abstract ViewGroup initRelativeLayout();

    public abstract void callDevice();

    public abstract void captureHeader();

    public abstract void onCaptureSreenShot(boolean result, String path);

    public abstract void onParentClick(View v);

    protected abstract void onVideoPTS(long videoPTS);

    public abstract int getActivityInfo_2();

    public abstract int getSubType();

    protected abstract void onAvBytesPerSec(int bytesPerSec);

    /** Adds the video view to the subclass's container and calls the camera. */
    public void initPanoSDK() {
        pView = new P2PView(this);
        initRelativeLayout().addView(pView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initParent().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onParentClick(v);
            }
        });
        callDevice();
    }

    public void starPlay() {
        pView.sendStartBrod();
    }

    public void setShowMode(String mode) {
        PanoManager.getInstance().setShowMode(mode);
        pView.invalidate();
    }

    public void setMute(boolean mute) {
        MediaPlayer.getInstance()._SetMute(mute);
    }

    public void captureScreen(int type) {
        boolean done = MediaPlayer.getInstance()._CaptureScreen(type) == 0;
        onCaptureSreenShot(done, P2PHandler.getInstance().getScreenShotFile());
    }

    public void setScreenOritation(int orientation) {
        setRequestedOrientation(orientation);
        pView.requestLayout();
    }

    @Override
    protected void onStart() {
        super.onStart();
        homeWatcher = new HomeWatcher(getApplicationContext());
        homeWatcher.setOnHomePressedListener(this);
        homeWatcher.startWatch();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (homeWatcher != null) {
            homeWatcher.stopWatch();
            homeWatcher = null;
        }
    }

    @Override
    public void onHomePressed() {
    }

    @Override
    public void onHomeLongPressed() {
    }
}
