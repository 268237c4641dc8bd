/*
 * Draws a 19 px circle centred in the view, filled with the circle_bg colour, and writes the
 * current message count in white at its centre. Both paints and the bounds rect are built once in
 * init and reused on every draw, and setMsgCount stores the count and invalidates so onDraw
 * repaints with the new number.
 */
package cn.garlefen.mysmartdemo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.garlefen.mysmartdemo.R;

public class CircleMsgView extends View {
    private int mRadius;
    private Paint mPaint;
    private Paint mTextPaint;
    /**
     * Starts at 0, so a "0" is drawn until setMsgCount is called.
     */
    private int mCount = 0;
    private Rect mBounds;

    public CircleMsgView(Context context) {
        this(context, null);
    }

    public CircleMsgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CircleMsgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mRadius = 19;

        mTextPaint = new Paint();
        mTextPaint.setTextSize(26);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setAntiAlias(true);
        mBounds = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setColor(getResources().getColor(R.color.circle_bg));
        String text = String.valueOf(mCount);
        if (mCount == 0) {
            mPaint.setColor(getResources().getColor(R.color.circle_bg));
        }
        //画圆
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, mRadius, mPaint);

        // Measures the tight bounds of the digits; putting the baseline half their height below
        // the centre centres them vertically, e.g. digits 20 px tall in a 60 px high view get
        // baseline 30 + 10 = 40.
        mTextPaint.getTextBounds(text, 0, text.length(), mBounds);
        float textHeight = mBounds.height();

        //画字
        canvas.drawText(text, getWidth() / 2, getHeight() / 2 + (textHeight / 2), mTextPaint);
    }

    /**
     * Any int is accepted and drawn as its decimal text, including negatives and multi-digit
     * values that may spill outside the circle.
     */
    public void setMsgCount(int count) {
        this.mCount = count;
        invalidate();
    }
}
