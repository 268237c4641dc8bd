/*
 * Draws a grey track circle, then a green arc from the top swept in proportion to mCurrent, then
 * the value as centred text. setmCurrent clamps the value and requests a redraw, and stroke,
 * radius and text size all scale with the view's shorter side.
 */
package com.cyvelin.smartlife.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with a percentage (0-100) in its middle: the camera firmware
 * download progress.
 */
public class CircleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private int mCurrent;

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setmCurrent(int current) {
        // Clamped to 0-100, so 150 draws a full ring and -5 an empty one.
        mCurrent = Math.max(0, Math.min(100, current));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The preferred size is 96 dp, which resolveSize then fits to the parent's constraints.
        int size = (int) (96 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is a twelfth of the shorter side, and the radius is pulled in by a whole
        // stroke so the ring stays inside the view; for 120 px the stroke is 10 and the radius is
        // 50.
        float stroke = Math.min(getWidth(), getHeight()) / 12f;
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.rgb(0x1E, 0xB7, 0x6A));
        // The arc starts at -90 degrees (12 o'clock), so 25 percent sweeps 90 degrees clockwise.
        canvas.drawArc(oval, -90, 360f * mCurrent / 100, false, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius / 2);
        // Subtracting half of descent plus ascent centres the glyphs vertically on cy instead of
        // resting them on it as a baseline.
        canvas.drawText(mCurrent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
