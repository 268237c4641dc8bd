/*
 * Draws a ring painted with a sweep gradient through the COLORS stops, and a filled disc in its
 * middle showing the current colour. onSizeChanged builds the gradient and stroke width from the
 * view size, and onDraw reads them back to fit the ring inside the bounds. Each touch turns the
 * angle around the centre into a fraction of a turn. The same stops are then interpolated linearly
 * in RGB to get the colour and the disc is repainted, and only an ACTION_UP hands that colour to
 * the listener.
 */
package com.cyvelin.smartlife.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour ring: touching it picks the hue under the finger, which is marked and reported to the
 * listener given to getColor when the finger lifts.
 */
public class RainbowPalette extends View {
    /**
     * Seven stops with red at both ends, so the gradient closes without a seam at 3 o'clock and
     * interpolate works on six equal segments.
     */
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA, Color.RED};

    public interface onColorLinstern {
        void getcolor(int color);
    }

    /**
     * ringPaint only gets its shader and width in onSizeChanged, so it has nothing useful to draw
     * before the view is sized; centerPaint always holds the last picked colour.
     */
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint centerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private onColorLinstern linstern;
    private int color = Color.RED;

    public RainbowPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        centerPaint.setColor(color);
    }

    /** Sets the listener that receives each picked colour. */
    public void getColor(onColorLinstern linstern) {
        this.linstern = linstern;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Prefers 240 dp, e.g. 480 px at density 2; resolveSize gives way to an exact size or a
        // smaller at-most size from the parent.
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        ringPaint.setShader(new SweepGradient(w / 2f, h / 2f, COLORS, null));
        // The stroke is a sixth of the shorter side, e.g. 100 px on a 600×600 view.
        ringPaint.setStrokeWidth(Math.min(w, h) / 6f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        // A stroke is centred on its circle, so half its width is taken off to keep the ring's
        // outer edge inside the view: 600×600 gives radius 250, with the ring spanning 200 to 300
        // px from the centre.
        float radius = Math.min(cx, cy) - ringPaint.getStrokeWidth() / 2;
        canvas.drawCircle(cx, cy, radius, ringPaint);
        // The colour disc is a third of the ring radius, about 83 px in that example.
        canvas.drawCircle(cx, cy, radius / 3, centerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Offsets from the centre; a touch exactly on the centre gives atan2(0, 0) = 0, which is
        // red.
        float dx = event.getX() - getWidth() / 2f;
        float dy = event.getY() - getHeight() / 2f;
        // SweepGradient starts at 3 o'clock and turns clockwise, as atan2 on screen coordinates does.
        float unit = (float) (Math.atan2(dy, dx) / (2 * Math.PI));
        // atan2 lies in -π..π, so the fraction is -0.5..0.5; adding 1 to negative values maps it
        // onto 0..1, going clockwise round the ring.
        if (unit < 0) {
            unit += 1;
        }
        color = interpolate(unit);
        centerPaint.setColor(color);
        invalidate();
        // The colour follows the finger on every event, but the listener hears only the final one.
        if (event.getAction() == MotionEvent.ACTION_UP && linstern != null) {
            linstern.getcolor(color);
        }
        // Returning true keeps the gesture's move and up events coming to this view.
        return true;
    }

    private static int interpolate(float unit) {
        float p = unit * (COLORS.length - 1);
        // min keeps i at 5 or below when the fraction reaches 1.0f (a tiny negative unit plus 1
        // rounds there in float), so COLORS[6] is reached with f = 1 instead of overrunning.
        // Trace: unit 0.25 gives p 1.5, i 1, f 0.5, halfway from yellow to green: rgb(128, 255,
        // 0).
        int i = Math.min((int) p, COLORS.length - 2);
        float f = p - i;
        int c0 = COLORS[i], c1 = COLORS[i + 1];
        return Color.rgb(mix(Color.red(c0), Color.red(c1), f), mix(Color.green(c0), Color.green(c1), f),
                mix(Color.blue(c0), Color.blue(c1), f));
    }

    private static int mix(int a, int b, float f) {
        // Linear blend rounded to the nearest integer: mix(255, 0, 0.5) is round(127.5) = 128.
        return Math.round(a + (b - a) * f);
    }
}
