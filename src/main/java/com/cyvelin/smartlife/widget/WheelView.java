/*
 * Draws up to seven adapter rows, spaced by a fixed item height around the current index, with the
 * middle one in black between two grey lines. currentItem and the pixel offset of an ongoing drag
 * are the shared state. A touch moves the offset and turns every half item of movement into a step
 * of currentItem; a lift or cancel snaps the offset back to zero. Cyclic mode wraps indices in
 * both setCurrentItem and onDraw; otherwise the index is clamped and rows past the ends stay
 * blank. Scroll listeners hear a start on the first move of a gesture and a finish when it ends.
 */
package com.cyvelin.smartlife.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical picker wheel: the items of a WheelAdapter, the current one in the middle between two
 * lines. Dragging turns it item by item, round and round when cyclic.
 */
public class WheelView extends View {
    /**
     * The number of rows the measured height holds; onDraw draws one more above and one more
     * below.
     */
    private static final int VISIBLE = 5;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();
    /**
     * 36 dp per row, fixed at construction.
     */
    private final float itemHeight;
    private WheelAdapter adapter;
    private int currentItem;
    private boolean cyclic;
    private boolean scrolling;
    private float lastY;
    /**
     * The pixel shift of all rows during a drag; it stays within half a row while items remain in
     * the drag direction.
     */
    private float offset;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemHeight = 36 * getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setViewAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        // Clamps the old index into the new adapter's range; an empty or missing adapter gives
        // min(current, -1), then max(0, -1) = 0.
        currentItem = Math.max(0, Math.min(currentItem, count() - 1));
        requestLayout();
        invalidate();
    }

    public void setCurrentItem(int index) {
        int count = count();
        // With no items there is nothing to select; returning here also avoids a modulo by zero
        // below.
        if (count == 0) {
            return;
        }
        // The double modulo keeps negative indices positive: with 10 items, -1 becomes 9 and 12
        // becomes 2. When not cyclic, indices are clamped to 0..count-1.
        currentItem = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(count - 1, index));
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    /** Turns the wheel by itemsToScroll items (wrapping round when cyclic). */
    public void scroll(int itemsToScroll, int time) {
        setCurrentItem(currentItem + itemsToScroll);
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float width = 48 * getResources().getDisplayMetrics().density;
        for (int i = 0; i < count(); i++) {
            // The width is the widest item text plus one item height of spacing, and at least 48
            // dp; every item is measured, so a long adapter costs a full pass.
            width = Math.max(width, paint.measureText(adapter.getItemText(i).toString()) + itemHeight);
        }
        // Five rows tall, which is 180 dp.
        setMeasuredDimension(resolveSize((int) width, widthMeasureSpec), resolveSize((int) (itemHeight * VISIBLE), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, paint);
        canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, paint);
        int count = count();
        // i runs from -3 to 3; the count > 0 test keeps an empty adapter from reaching the modulo
        // by zero.
        for (int i = -VISIBLE / 2 - 1; i <= VISIBLE / 2 + 1 && count > 0; i++) {
            int index = currentItem + i;
            if (cyclic) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // A positive offset (finger moved down) shifts all rows down.
            float y = cy + i * itemHeight + offset;
            canvas.drawText(adapter.getItemText(index).toString(), cx, y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Stops a scrolling parent from taking over the vertical drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!scrolling) {
                    scrolling = true;
                    // Iterates over a copy, so a listener may add listeners during the callback
                    // without a ConcurrentModificationException.
                    for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                        l.onScrollingStarted(this);
                    }
                }
                offset += event.getY() - lastY;
                lastY = event.getY();
                // Each half row of downward drag turns to the previous item and takes a full row
                // off the offset: with rows of 72 px, a drag of 100 px leaves offset -44 and
                // currentItem one lower. At the first item, when not cyclic, the loop stops and
                // the offset keeps growing.
                while (offset > itemHeight / 2 && (cyclic || currentItem > 0)) {
                    offset -= itemHeight;
                    setCurrentItem(currentItem - 1);
                }
                // The same for upward drags towards later items, stopping at the last item.
                while (offset < -itemHeight / 2 && (cyclic || currentItem < count() - 1)) {
                    offset += itemHeight;
                    setCurrentItem(currentItem + 1);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Snaps to the selected row; there is no fling or settling animation.
                offset = 0;
                invalidate();
                // A tap without a move fires neither start nor finish.
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener l : new ArrayList<>(scrollingListeners)) {
                        l.onScrollingFinished(this);
                    }
                }
                break;
        }
        return true;
    }
}
