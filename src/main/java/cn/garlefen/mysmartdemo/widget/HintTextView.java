/*
 * Lays a string out one character at a time with its own 26 px paint, wrapping at the screen
 * width, and draws each character at its computed position. setText reads the display width, has
 * getPositions fill the position table, line count and contentHeight and request that height, then
 * invalidates. onMeasure uses that width and contentHeight when the parent does not fix the size.
 * onDraw reads the table and shifts every character right by one shared offset, so getPositions
 * must run before any text is drawn.
 */
package cn.garlefen.mysmartdemo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.garlefen.mysmartdemo.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述：提示文字
 */

public class HintTextView extends TextView {
    private Paint paint;

    int count;
    /**
     * One entry per character of content: index 0 is the x of its left edge, index 1 its baseline
     * y.
     */
    int[][] position;

    private int textHeight;
    private int xPadding, yPadding;
    private int xPaddingMin;
    private int width;
    private String content;
    private float mTextCenterX;
    private int contentHeight;

    public HintTextView(Context context) {
        this(context, null);
    }

    public HintTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HintTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        paint = new Paint();
        paint.setColor(getResources().getColor(R.color.tishi));
        paint.setTypeface(Typeface.DEFAULT);
        paint.setTextSize(26);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        // Line height from the top of the font to the bottom of its descent, rounded up, plus 2 px
        // of slack.
        textHeight = (int) (Math.ceil(fontMetrics.descent - fontMetrics.top) + 2);
        xPadding = 12;
        yPadding = 26;
        xPaddingMin = 13;
    }


    public void setText(String text) {
        width = getResources().getDisplayMetrics().widthPixels;
        getPositions(text);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = onMeasureR(0, widthMeasureSpec);
        int height = onMeasureR(1, heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    /**
     * The first argument picks the axis rather than a size: 0 measures width and 1 measures
     * height.
     */
    private int onMeasureR(int width, int measureSpec) {
        int result = 0;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.UNSPECIFIED:
                if (width == 0) {
                    // Wrap width is the screen width recorded by setText plus padding; before
                    // setText it is only the padding.
                    result = getPaddingLeft() + this.width + getPaddingRight();
                } else if (width == 1) {
                    // Height in wrap mode covers the lines laid out in getPositions, or one line
                    // before any text is set.
                    result = getPaddingTop() + Math.max(textHeight, contentHeight) + getPaddingBottom();
                }
                break;
            case MeasureSpec.EXACTLY:
                result = size;
                break;
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!TextUtils.isEmpty(content)) {
            // The offset comes from the x of the last character, so half the space left after it,
            // e.g. width 1080 and last x 600 gives 240, is added to every character and centres
            // the last line.
            int left = position[content.length() - 1][0];
            int surPlus = (width - left) / 2;
            for (int i = 0; i < count; i++) {
                char c = content.charAt(i);
                canvas.drawText(String.valueOf(c), position[i][0] + surPlus, position[i][1], paint);
            }
        }
    }

    /**
     * 更新坐标x,y
     */
    public void getPositions(String str) {
        content = str;
        // An empty string leaves count at 0 and an empty table, and onDraw then draws nothing.
        count = str.length();
        position = new int[count][2];
        int linesPlus = 1;
        int xRight = 0;  // 当前文字与上一个文字后的空间
        String c;
        for (int i = 0; i < count; i++) {
            c = String.valueOf(str.charAt(i));
            Rect bounds = new Rect();
            paint.getTextBounds(c, 0, 1, bounds);
            int textWidth = bounds.width();
            // These full-width punctuation marks get 2 * xPaddingMin = 26 px added to their
            // measured width.
            if (c.equals("《") || c.equals("（") || c.equals("，") || c.equals("。")) {
                textWidth += xPaddingMin * 2;
            }

            float xRightF = (float) textWidth + xRight;
            int xLeft;

            // 如果当前文字与上一个文字后的空间大于控件宽度,则换行
            if ((int) (xRightF) > width) {
                xLeft = 0;
                linesPlus++;
            } else {
                // Otherwise the character starts where the previous one's right edge plus its gap
                // ended.
                xLeft = (int) (xRightF - textWidth);
            }

            position[i][0] = xLeft;
            position[i][1] = linesPlus * textHeight + yPadding * (linesPlus - 1);
            // The gap after a letter, digit or underscore is 13 px; after anything else it is 12
            // px.
            if (isNumOrLetters(c)) {
                xRight = xLeft + (textWidth + xPaddingMin);
            } else {
                xRight = xLeft + (textWidth + xPadding);
            }
        }
        // Each line gets its text height plus the 26 px line gap, so 3 lines of height 30 need 168
        // px.
        contentHeight = (textHeight + yPadding) * linesPlus;
        setHeight(contentHeight);
    }

    /**
     * 判断是否为数字、字母或下划线
     */
    public boolean isNumOrLetters(String str) {
        // Matches only strings made entirely of ASCII letters, digits and underscores; here it
        // always gets a single character.
        String regex = "^[A-Za-z0-9_]+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        return m.matches();
    }

    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adds 0.5 before truncating so positive values round to the nearest pixel.
        return (int) (dpValue * scale + 0.5f);
    }


}
