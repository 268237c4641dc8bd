/*
 * Draws the adapter's numbers on a vertical wheel and keeps the touch state as a fractional
 * position in item units. Drags change position directly through the GestureDetector. A fling, or
 * a release without one, calls settle, which animates position to a whole item, wraps it into
 * range, and only then updates currentItem and calls the listener. onDraw reads position on every
 * frame and places each row by its distance from the centre, either flat or bent onto a cylinder
 * when is3D is set.
 */
package cn.garlefen.mysmartdemo.widget.timepicker;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of the adapter's items: drag or fling it, it settles on an item and reports
 * that item's index to the listener. The centre item sits between two lines, with the label
 * after it.
 */
public class WheelView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    private NumericWheelAdapter adapter;
    private OnItemSelectedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector gestureDetector;
    private ValueAnimator animator;
    /** Position of the centre line in items; whole numbers are items at rest. */
    private float position;
    /**
     * The last settled index. It lies within 0..count-1 when set by settle; setCurrentItem stores
     * whatever index it is given.
     */
    private int currentItem;
    private String label;
    private boolean cyclic = true;
    private boolean is3D = true;
    private int itemsVisible = 7;
    private float textSize;
    private int outTextColor = 0xFFA8A8A8;
    private int centerTextColor = 0xFF2A2A2A;
    private int lineCenterColor = 0xFFD5D5D5;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // A new touch stops any running settle animation; that animation's cancel flag
                // keeps it from selecting an item.
                if (animator != null) {
                    animator.cancel();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // dy is the finger's travel since the last scroll event and is positive when
                // moving up, so dragging up moves towards higher indices; for example, 45 px with
                // 90 px rows adds 0.5.
                position = clamp(position + dy / itemHeight());
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                // About a third of a second of travel at the fling speed.
                settle(position - vy / 3f / itemHeight());
                return true;
            }
        });
    }

    public void setAdapter(NumericWheelAdapter adapter) {
        this.adapter = adapter;
        // Resets to index 0 and remeasures, because the width depends on the widest item.
        setCurrentItem(0);
        requestLayout();
    }

    public void setCurrentItem(int index) {
        if (animator != null) {
            animator.cancel();
        }
        currentItem = index;
        // Position jumps straight to the index with no animation, and the listener is not called.
        position = index;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setLabel(String label) {
        this.label = label;
        invalidate();
    }

    /** Size in sp. */
    public void setTextSize(int size) {
        if (size > 0) {
            textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size,
                    getResources().getDisplayMetrics());
            requestLayout();
            invalidate();
        }
    }

    public void setOutTextColor(int color) {
        outTextColor = color;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        // Re-applying the current item cancels any animation and snaps position back to a whole
        // index, since a cyclic position may lie outside 0..count-1.
        setCurrentItem(currentItem);
    }

    /** An even count is made odd so one item sits in the middle. */
    public void setItemsVisible(int count) {
        if (count > 0) {
            // For example, 6 becomes 7, leaving three rows on each side of the centre.
            itemsVisible = count % 2 == 0 ? count + 1 : count;
            requestLayout();
            invalidate();
        }
    }

    public void show3D(boolean flag) {
        is3D = flag;
        invalidate();
    }

    public void setLineCenterColor(int color) {
        lineCenterColor = color;
        invalidate();
    }

    private int count() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    private float itemHeight() {
        // Each row is 1.8 times the text size; for example, 50 px text gives 90 px rows.
        return textSize * 1.8f;
    }

    private float clamp(float pos) {
        if (cyclic || count() == 0) {
            return pos;
        }
        // Non-cyclic wheels stop at the first and last items. Cyclic positions may run past either
        // end and are folded back later by wrap.
        return Math.max(0, Math.min(count() - 1, pos));
    }

    private int wrap(int index) {
        int n = count();
        // The double modulo keeps negatives in range: index -1 with 12 items gives 11.
        return n == 0 ? 0 : ((index % n) + n) % n;
    }

    /** Animates to the nearest item of target, then reports it. */
    private void settle(float target) {
        // Rounded once, so the animation ends exactly on a whole item.
        final int end = Math.round(clamp(target));
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(position, end);
        // Duration starts at 150 ms, grows 40 ms per item travelled and is capped at 600 ms: 5
        // items take 350 ms, while 12 items would take 630 ms and get 600 ms.
        animator.setDuration(Math.min(600, 150 + (long) (Math.abs(end - position) * 40)));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                position = (Float) a.getAnimatedValue();
                invalidate();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator a) {
                // ValueAnimator.cancel also fires onAnimationEnd, so this flag stops a cancelled
                // run from changing the selection.
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator a) {
                if (cancelled || count() == 0) {
                    return;
                }
                // On a cyclic wheel, end may lie outside 0..count-1. Wrapping it and resetting
                // position to the wrapped index keeps position near the real range.
                currentItem = wrap(end);
                position = currentItem;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(currentItem);
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no items, touches are not consumed and pass on to other views.
        if (count() == 0) {
            return false;
        }
        // Stops parent scroll containers from taking the gesture while the wheel is being touched.
        getParent().requestDisallowInterceptTouchEvent(true);
        // On release, the detector returns true only when onFling handled it. On a cancel, or a
        // release without a fling, the wheel settles on the nearest item from where the finger
        // left it.
        boolean flung = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (!flung && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            settle(position);
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(textSize);
        float width = 0;
        for (int i = 0; i < count(); i++) {
            width = Math.max(width, paint.measureText(String.valueOf(adapter.getItem(i))));
        }
        if (label != null) {
            // The label width is counted twice because items are centred on the view's middle with
            // the label to their right, so equal room is kept on the left; textSize adds a gap.
            width += paint.measureText(label) * 2 + textSize;
        }
        int w = (int) width + getPaddingLeft() + getPaddingRight() + (int) textSize;
        // Height fits itemsVisible rows; for example, 7 rows of 90 px give 630 px plus padding.
        int h = (int) (itemHeight() * itemsVisible) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float itemHeight = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Half the height of the visible rows, used as the wheel's radius in 3D mode.
        float radius = itemHeight * itemsVisible / 2f;
        paint.setTextSize(textSize);
        // Shifts the baseline so the text's vertical centre lands on the row's y.
        float baseline = -(paint.descent() + paint.ascent()) / 2f;

        paint.setColor(lineCenterColor);
        canvas.drawLine(0, cy - itemHeight / 2, getWidth(), cy - itemHeight / 2, paint);
        canvas.drawLine(0, cy + itemHeight / 2, getWidth(), cy + itemHeight / 2, paint);

        int n = count();
        int base = Math.round(position);
        // One extra row beyond each edge is drawn so that partly scrolled rows fill the ends; with
        // 7 visible, k runs from -4 to 4.
        int half = itemsVisible / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = base + k;
            // Non-cyclic wheels leave blank rows beyond the first and last items.
            if (n == 0 || (!cyclic && (index < 0 || index >= n))) {
                continue;
            }
            float offset = (index - position) * itemHeight;
            float y = cy + offset;
            float scale = 1f;
            if (is3D) {
                // The flat distance becomes an angle on the cylinder, and rows a quarter turn or
                // more away (about 1.57 radii) are skipped. Each drawn row moves to radius times
                // sin(angle) and is squashed vertically by cos(angle).
                double angle = offset / radius;
                if (Math.abs(angle) >= Math.PI / 2) {
                    continue;
                }
                y = cy + (float) (radius * Math.sin(angle));
                scale = (float) Math.cos(angle);
            }
            // Only the row within half a row of the centre line gets the centre colour.
            paint.setColor(Math.abs(offset) < itemHeight / 2 ? centerTextColor : outTextColor);
            canvas.save();
            canvas.translate(cx, y);
            canvas.scale(1f, scale);
            // wrap maps cyclic indices such as -1 back onto real items.
            canvas.drawText(String.valueOf(adapter.getItem(wrap(index))), 0, baseline, paint);
            canvas.restore();
        }

        if (label != null && n > 0) {
            paint.setColor(centerTextColor);
            paint.setTextAlign(Paint.Align.LEFT);
            // The label sits just right of the item at the rounded position, with a gap of a
            // quarter text size; the alignment is restored afterwards for the next frame.
            float textWidth = paint.measureText(String.valueOf(adapter.getItem(wrap(base))));
            canvas.drawText(label, cx + textWidth / 2 + textSize / 4, cy + baseline, paint);
            paint.setTextAlign(Paint.Align.CENTER);
        }
    }
}
