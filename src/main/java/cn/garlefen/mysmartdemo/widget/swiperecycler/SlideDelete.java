/*
 * A two-child row where a horizontal drag scrolls the whole row by scrollX, between 0 and the
 * second child's width, to bring that child in from the right. Touches go through handleTouch,
 * called from both onInterceptTouchEvent and onTouchEvent. The down is left to the children until
 * the movement counts as a horizontal drag. On release the row snaps open or shut through
 * isShowDelete, which is the single place that updates mOpen and tells the listener.
 */
package cn.garlefen.mysmartdemo.widget.swiperecycler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row that slides left to show a delete button: the first child is the content, as wide
 * as the row; the second child is the button, laid out to its right.
 */
public class SlideDelete extends ViewGroup {
    private OnSlideDeleteListener mListener;
    private boolean mIsSlide = true;
    private boolean mOpen;
    private float mDownX, mDownY;
    /**
     * The scroll offset at the down event, so a drag that starts on an open row continues from the
     * open position rather than from zero.
     */
    private int mDownScrollX;
    /**
     * Set once the gesture counts as a horizontal drag; from then on the row scrolls with the
     * finger and takes the rest of the gesture from its children.
     */
    private boolean mDragging;
    private final int mTouchSlop;

    public interface OnSlideDeleteListener {
        void onOpen(SlideDelete slideDelete);

        void onClose(SlideDelete slideDelete);
    }

    public SlideDelete(Context context) {
        this(context, null);
    }

    public SlideDelete(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDeleteListener(OnSlideDeleteListener listener) {
        mListener = listener;
    }

    /**
     * Whether the row may be slid open.
     */
    public void setSlide(boolean isSlide) {
        mIsSlide = isSlide;
        // Turning sliding off also closes an open row, which calls onClose on the listener.
        if (!isSlide)
            isShowDelete(false);
    }

    private int getDeleteWidth() {
        // With only the content child the width is 0, so drags and opening leave the row where it
        // is.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    /**
     * Opens or closes the delete button, telling the listener when the state changes.
     */
    public void isShowDelete(boolean show) {
        // Scrolls even when the state is unchanged, so an open row re-snaps to the current button
        // width; the listener is called only on a real change.
        scrollTo(show ? getDeleteWidth() : 0, 0);
        if (show != mOpen) {
            mOpen = show;
            if (mListener != null) {
                if (show)
                    mListener.onOpen(this);
                else
                    mListener.onClose(this);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams lp = child.getLayoutParams();
            // The content is forced to the row's full width so the button starts past the right
            // edge; any other child may be at most that wide.
            int childWidthSpec = i == 0
                    ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                    : getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST), 0, lp.width);
            child.measure(childWidthSpec, getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        // Only the first two children are placed; the button's left edge equals the content's
        // width, so it stays off-screen until scrollX grows.
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            View child = getChildAt(i);
            child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
            left += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // handleTouch always returns true, so this is true only once a drag has begun; the down
        // and small moves still reach the children, so taps work.
        return mIsSlide && handleTouch(ev) && mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsSlide)
            return super.onTouchEvent(event);
        handleTouch(event);
        // Returning true keeps the rest of the gesture coming here, even when the down landed
        // where no child took it.
        return true;
    }

    private boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mDownScrollX = getScrollX();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - mDownX;
                // A drag needs horizontal travel beyond the touch slop and larger than the
                // vertical travel; the parent is then told not to intercept, so a vertically
                // scrolling list stops taking the gesture.
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                    mDragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (mDragging) {
                    // Example: the button is 200 wide and the row is open (down scroll 200). The
                    // finger moves right 80, so dx = 80 and x = 120; the clamp keeps the scroll
                    // within 0..200.
                    int x = (int) (mDownScrollX - dx);
                    scrollTo(Math.max(0, Math.min(getDeleteWidth(), x)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    // Snaps to whichever state is nearer: with a 200-wide button, a scroll of 120
                    // stays open and a scroll of 50 closes.
                    isShowDelete(getScrollX() > getDeleteWidth() / 2);
                    mDragging = false;
                }
                break;
        }
        return true;
    }
}
