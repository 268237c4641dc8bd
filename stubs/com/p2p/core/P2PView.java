/*
 * Stand-in for the Gwell P2P SDK's video surface (com.p2p.core.P2PView): there is no video here, so while
 * a call is playing it shows a plain placeholder picture (a flat colour); MediaPlayer._CaptureScreen saves it.
 */
package com.p2p.core;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class P2PView extends View {
    static final int IDLE = 0xFF202020, PICTURE = 0xFF336699;
    private int deviceType, layoutType;
    private boolean started;
    private boolean full;

    public P2PView(Context context) {
        super(context);
    }

    public P2PView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public void setLayoutType(int layoutType) {
        this.layoutType = layoutType;
        requestLayout();
    }

    /** The stream is ready: show the picture. */
    public void sendStartBrod() {
        started = true;
        postInvalidate();
    }

    public boolean isShowingPicture() {
        return started && P2PHandler.getInstance().isPlaying();
    }

    public void fullScreen() {
        full = true;
        requestLayout();
    }

    public void halfScreen() {
        full = false;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int w = MeasureSpec.getSize(widthSpec);
        int h = full || MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightSpec) : w * 9 / 16;
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(isShowingPicture() ? PICTURE : IDLE);
    }
}
