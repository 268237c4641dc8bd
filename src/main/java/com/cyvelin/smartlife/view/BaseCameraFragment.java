package com.cyvelin.smartlife.view;

import android.view.View;

import com.cyvelin.smartlife.view.fragment.BaseCoreFragment;
import com.p2p.core.MediaPlayer;
import com.p2p.core.P2PView;

/**
 * Base of the camera live-view fragments (the fragment form of the P2P SDK's monitor screen):
 * holds the one P2PView the live video draws into, sets it up, and offers mute and screenshot
 * through the SDK's MediaPlayer. A tap on the video reaches onP2PViewSingleTap; a screenshot's
 * outcome reaches onCaptureScreenResult.
 */
public abstract class BaseCameraFragment extends BaseCoreFragment {
    public static P2PView pView;

    /**
     * Sets up pView (already looked up by the subclass) for a device type and layout type.
     */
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

    public void setMute(boolean mute) {
        MediaPlayer.getInstance()._SetMute(mute);
    }

    /**
     * Saves the current frame to the path set with P2PHandler.setScreenShotpath; 0 is success.
     */
    public void captureScreen(int type) {
        int result = MediaPlayer.getInstance()._CaptureScreen(type);
        onCaptureScreenResult(result == 0, result);
    }

    protected abstract void onVideoPTS(long timestamp);

    protected abstract void onCaptureScreenResult(boolean isSuccess, int result);

    protected abstract void onP2PViewSingleTap();
}
