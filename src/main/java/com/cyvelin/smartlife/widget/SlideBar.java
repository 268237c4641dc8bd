/*
 * Draws the 27 index labels stacked in equal cells over the view's height, with the touched one in
 * fake bold. A touch maps its y position to a cell and remembers it as the highlighted index while
 * the finger is down. The listener is called on press, lift or cancel, and whenever a move enters
 * a different cell.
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
 * The A-Z (and #) index bar beside a sorted list: touching or sliding over it reports the letter
 * under the finger together with the touch event.
 */
public class SlideBar extends View {
    /**
     * The order fixes the cells: index i covers heights i/27 to (i+1)/27 of the view.
     */
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnTouchLetterChangeListenner {
        void onTouchLetterChange(MotionEvent event, String s);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchLetterChangeListenner listenner;
    /**
     * -1 while no finger is on the bar, so no label is bold.
     */
    private int touched = -1;

    public SlideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.GRAY);
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnTouchLetterChangeListenner(OnTouchLetterChangeListenner listenner) {
        this.listenner = listenner;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // 24 dp wide and 18 dp per label tall, 486 dp in all.
        setMeasuredDimension(resolveSize((int) (24 * density), widthMeasureSpec),
                resolveSize((int) (LETTERS.length * 18 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = (float) getHeight() / LETTERS.length;
        for (int i = 0; i < LETTERS.length; i++) {
            paint.setFakeBoldText(i == touched);
            // Centres the text vertically in its cell: ascent is negative, so subtracting half of
            // descent plus ascent moves the baseline down by half the text's height.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + cell / 2 - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // E.g. height 486 and y 100 give 5.55, cut to 5, which is "F". The result is clamped
        // because the view keeps receiving the gesture when the finger slides above or below it.
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        int action = event.getAction();
        // Compared before touched is overwritten, so it tests against the cell of the previous
        // event.
        boolean changed = index != touched;
        // Lifting or cancelling clears the highlight.
        touched = action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE ? index : -1;
        // Moves inside the same cell are not reported; a down, up or cancel always is, with the
        // letter under the finger.
        if (listenner != null && (changed || action != MotionEvent.ACTION_MOVE)) {
            listenner.onTouchLetterChange(event, LETTERS[index]);
        }
        invalidate();
        return true;
    }
}
