/*
 * Draws a scale of tick marks on a 270° arc, with the temperature and status text in its middle.
 * The range minTemp..maxTemp, the current temp and angleRate are shared by drawing and touch
 * handling, and every setter clamps temp into the range and redraws. A touch on the arc maps its
 * angle to a whole temperature and fires the change listener when that differs from the current
 * one. An ACTION_UP fires the completion listener with whatever temp then holds, even when the
 * lift lands in the gap at the bottom.
 */
package com.cyvelin.smartlife.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The air conditioner's temperature dial: a 270-degree scale from min to max with the set
 * temperature and the mode text in its middle. Dragging round the dial sets the temperature,
 * reporting each step (OnTempChangeListener) and the value when the finger lifts
 * (OnTempChangeCompleteListener).
 */
public class TempControlView extends View {
    /**
     * Canvas angles grow clockwise from 3 o'clock. The arc therefore starts at the lower left
     * (135°), passes over the top and ends at the lower right (45°), leaving a 90° gap at the
     * bottom.
     */
    private static final float START = 135f, SWEEP = 270f;

    public interface OnTempChangeListener {
        void change(int temp);
    }

    public interface OnTempChangeCompleteListener {
        void changeComplete(int temp);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTempChangeListener changeListener;
    private OnTempChangeCompleteListener completeListener;
    private int angleRate = 1;
    private int minTemp = 16, maxTemp = 30, temp = 16;
    private String statu = "";

    public TempControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    /** Scale marks drawn per degree. */
    public void setAngleRate(int angleRate) {
        // At least 1, so the mark count and the modulo in onDraw never get zero.
        this.angleRate = Math.max(1, angleRate);
        invalidate();
    }

    public void setTemp(int minTemp, int maxTemp, int temp) {
        this.minTemp = minTemp;
        // max is forced at least one above min, so (maxTemp - minTemp) is never a zero divisor in
        // onDraw. The bounds are stored before the one-argument setTemp clamps against them.
        this.maxTemp = Math.max(minTemp + 1, maxTemp);
        setTemp(temp);
    }

    public void setTemp(int temp) {
        // E.g. with range 16..30, setTemp(35) stores 30.
        this.temp = Math.max(minTemp, Math.min(maxTemp, temp));
        invalidate();
    }

    public void setStatu(String statu) {
        this.statu = statu;
        invalidate();
    }

    public void addTemp() {
        // Goes through setTemp, so stepping past either bound stays at that bound; no listener
        // fires for these calls.
        setTemp(temp + 1);
    }

    public void duceTemp() {
        setTemp(temp - 1);
    }

    public void setOnTempChangeListener(OnTempChangeListener listener) {
        changeListener = listener;
    }

    public void setOnTempChangeCompleteListener(OnTempChangeCompleteListener listener) {
        completeListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (240 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.9f;
        // With 16..30 and angleRate 2 there are 28 intervals and 29 marks, every other one a long
        // mark on a whole degree.
        int marks = (maxTemp - minTemp) * angleRate;
        // Marks up to this index are green: temp 20 with rate 2 colours marks 0 to 8.
        float done = (float) (temp - minTemp) * angleRate;
        paint.setStrokeWidth(radius / 60);
        for (int i = 0; i <= marks; i++) {
            // i/marks spreads the marks evenly over the sweep, with mark 0 at 135° and the last at
            // 405°, which is 45°.
            double a = Math.toRadians(START + SWEEP * i / marks);
            // Long marks (inner end at 82% of the radius) fall on whole degrees, and shorter ones
            // (88%) fall between them.
            float inner = i % angleRate == 0 ? radius * 0.82f : radius * 0.88f;
            paint.setColor(i <= done ? Color.rgb(0x1E, 0xB7, 0x6A) : Color.LTGRAY);
            canvas.drawLine(cx + (float) Math.cos(a) * inner, cy + (float) Math.sin(a) * inner,
                    cx + (float) Math.cos(a) * radius, cy + (float) Math.sin(a) * radius, paint);
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(radius / 2.5f);
        // The baseline sits a third of the text size below the centre, so the digits sit roughly
        // centred.
        canvas.drawText(temp + "°", cx, cy + paint.getTextSize() / 3, paint);
        paint.setTextSize(radius / 7);
        // A null status draws as empty text.
        canvas.drawText(statu == null ? "" : statu, cx, cy + radius / 2, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        // atan2 in degrees lies in -180..180, and adding 720 keeps the value positive before %
        // 360, giving the clockwise angle from the arc's start. Left of centre (180°) gives 45,
        // above (-90°) gives 135, and straight below (90°) gives 315, which is in the gap and
        // ignored.
        float fromStart = (float) ((angle - START + 720) % 360);
        if (fromStart <= SWEEP) {
            // The fraction of the arc times the span, rounded: 45° on 16..30 gives 16 +
            // round(2.33) = 18, and 135° gives 23.
            int t = minTemp + Math.round(fromStart / SWEEP * (maxTemp - minTemp));
            // Only a change of a whole degree redraws and notifies, so small moves don't repeat
            // the same value.
            if (t != temp) {
                setTemp(t);
                if (changeListener != null) {
                    changeListener.change(temp);
                }
            }
        }
        if (event.getAction() == MotionEvent.ACTION_UP && completeListener != null) {
            completeListener.changeComplete(temp);
        }
        return true;
    }
}
