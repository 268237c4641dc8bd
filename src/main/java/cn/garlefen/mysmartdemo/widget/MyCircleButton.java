/*
 * Draws a circular button: a filled circle, or a white outline in stroke mode, with centred text
 * and an optional centred image on top. Colours, stroke, text and image come from XML attributes
 * read once in init. The public methods switch the circle between fill, outline and invisible, or
 * swap the image, and each posts a redraw. The default size of twice DEFAULT_RADIUS is used when
 * the parent does not give an exact size.
 */
package cn.garlefen.mysmartdemo.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.garlefen.mysmartdemo.R;

public class MyCircleButton extends View {

    private Paint mPaint;
    private int mCircle_bg_color;
    private boolean isStroke;
    private Paint mTextPaint;
    private String mText;
    private Rect mBound;
    private Paint mRoundPaint;
    private Drawable mDrawable;
    private int DEFAULT_RADIUS;

    public MyCircleButton(Context context) {
        this(context, null);
    }

    public MyCircleButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyCircleButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 58 dp converted to pixels with the system display density.
        DEFAULT_RADIUS = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 58, Resources.getSystem().getDisplayMetrics());
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyCircleButton);
        // Each attribute falls back to a default when absent: black fill, 2 px stroke, no stroke,
        // white 14 px text, no text and no image.
        mCircle_bg_color = a.getColor(R.styleable.MyCircleButton_circle_bg_color, Color.BLACK);
        float stroke_width = a.getDimension(R.styleable.MyCircleButton_circle_stroke_width, 2.0f);
        isStroke = a.getBoolean(R.styleable.MyCircleButton_circle_stroke, false);
        int textColor = a.getColor(R.styleable.MyCircleButton_circle_text_color, Color.WHITE);
        float textSize = a.getDimension(R.styleable.MyCircleButton_circle_text_size, 14);
        mText = a.getString(R.styleable.MyCircleButton_circle_text);
        mDrawable = a.getDrawable(R.styleable.MyCircleButton_circle_btn_img);
        a.recycle();

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        // In stroke mode the circle is only a white outline of the configured width; otherwise it
        // is filled with the background colour.
        if (isStroke) {
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(stroke_width);
        } else {
            mPaint.setColor(mCircle_bg_color);
        }
        // Replaces missing text with an empty string so onDraw can measure and draw it without a
        // null.
        if (TextUtils.isEmpty(mText))
            mText = "";
        mTextPaint = new Paint();
        mTextPaint.setColor(textColor);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(textSize);

        mRoundPaint = new Paint();
        mRoundPaint.setAntiAlias(true);
        mRoundPaint.setColor(Color.WHITE);
        mRoundPaint.setStrokeWidth(2.0f);
        mRoundPaint.setStyle(Paint.Style.STROKE);

        mBound = new Rect();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius is half the measured width less 4 px, leaving a margin inside the view edge.
        canvas.drawCircle(getMeasuredWidth() / 2, getMeasuredHeight() / 2, getMeasuredWidth() / 2 - 4, mPaint);
        mTextPaint.getTextBounds(mText, 0, mText.length(), mBound);
        float textWidth = mBound.width();
        int textHeight = mBound.height();
        // Baseline is half the text height below the centre so the text sits vertically centred.
        canvas.drawText(mText, getMeasuredWidth() / 2, getMeasuredHeight() / 2 + textHeight / 2, mTextPaint);
        if (mDrawable != null) {
            // The image keeps its intrinsic size, is centred, and is drawn after the text, so it
            // covers it where they overlap.
            mDrawable.setBounds(getMeasuredWidth() / 2 - mDrawable.getIntrinsicWidth() / 2, getMeasuredHeight() / 2 - mDrawable.getIntrinsicHeight() / 2,
                    getMeasuredWidth() / 2 + mDrawable.getIntrinsicWidth() / 2, getMeasuredHeight() / 2 + mDrawable.getIntrinsicHeight() / 2);
            mDrawable.draw(canvas);
        }
    }

    /**
     * Returns the circle to a filled disc in the background colour, whatever the stroke setting
     * was.
     */
    public void review() {
        isStroke = false;
        mPaint.setColor(mCircle_bg_color);
        mPaint.setStyle(Paint.Style.FILL);
        postInvalidate();
    }

    /**
     * Switches to a 4 px white outline; isStroke is left unchanged.
     */
    public void addStroke() {
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(4.0f);
        postInvalidate();
    }

    /**
     * Only the alpha drops to 0, which hides the circle. The setColor calls in review or addStroke
     * set alpha again from their colour.
     */
    public void noStroke() {
        mPaint.setAlpha(0);
        postInvalidate();
    }

    public void setButtonImg(int resID) {
        mDrawable = getResources().getDrawable(resID);
        // postInvalidate is used here and above, so these methods may also be called off the UI
        // thread.
        postInvalidate();
    }

    int startX = -1;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getMeasured(widthMeasureSpec);
        int height = getMeasured(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * Uses the parent's size when it is EXACTLY; in other modes the result is built from
     * DEFAULT_RADIUS * 2.
     */
    private int getMeasured(int measureSpec) {
        if (MeasureSpec.getMode(measureSpec) == MeasureSpec.EXACTLY) {
            return MeasureSpec.getSize(measureSpec);
        } else {
            return MeasureSpec.makeMeasureSpec(DEFAULT_RADIUS * 2, MeasureSpec.EXACTLY);
        }
    }
}
