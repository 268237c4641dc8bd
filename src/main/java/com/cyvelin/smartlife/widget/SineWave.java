/*
 * Animates a damped sine curve. startAni posts a Runnable that, while the running flag is set,
 * advances the phase and invalidates every 30 ms; stopAni clears the flag and removes the pending
 * post. onDraw rebuilds one Path across the full width from the current phase on each frame, so
 * the wave appears to travel. Detaching from the window stops the loop.
 */
package com.cyvelin.smartlife.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A moving sine wave shown while the voice assistant listens; startAni / stopAni run and stop it.
 */
public class SineWave extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float phase;
    private boolean running;

    /**
     * The Runnable reposts itself only while running, so clearing the flag ends the loop even if a
     * run is already queued.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (running) {
                // The phase advances 0.15 rad per tick of 30 ms.
                phase += 0.15f;
                invalidate();
                postDelayed(this, 30);
            }
        }
    };

    public SineWave(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        paint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
    }

    public void startAni() {
        // The guard stops a second start from posting a second chain of ticks, which would double
        // the speed.
        if (!running) {
            running = true;
            post(tick);
        }
    }

    public void stopAni() {
        running = false;
        removeCallbacks(tick);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAni();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width follows the parent's spec; the height prefers 80 dp.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (80 * getResources().getDisplayMetrics().density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float mid = getHeight() / 2f;
        // The peak is 80% of half the height, which leaves a margin at the top and bottom.
        float amplitude = mid * 0.8f;
        path.reset();
        // Points are placed every 4 px; when the width is not a multiple of 4, the last point
        // falls short of the right edge.
        for (int x = 0; x <= w; x += 4) {
            // The wave is damped towards both ends.
            double envelope = Math.sin(Math.PI * x / Math.max(1, w));
            // Two full periods fit across the width, and Math.max(1, w) avoids dividing by zero
            // before layout. For w = 400 at x = 100, the envelope is sin(π/4) ≈ 0.71 and the
            // wave's angle is π plus the phase.
            float y = (float) (mid + amplitude * envelope * Math.sin(2 * Math.PI * 2 * x / Math.max(1, w) + phase));
            if (x == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        canvas.drawPath(path, paint);
    }
}
