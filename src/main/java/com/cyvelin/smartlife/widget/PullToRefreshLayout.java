/*
 * Wraps its inflated children in a vertical column between a header and a footer TextView whose
 * heights follow the finger. dispatchTouchEvent sees every move before the children do. It asks
 * the first Pullable child whether the content is at an edge and, once a pull starts, keeps hold
 * of it through a state field and cancels the children's gesture. A release past the threshold
 * holds the label at threshold height and calls the listener. After a finish call shows the
 * result, a Handler collapses both labels 800 ms later.
 */
package com.cyvelin.smartlife.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvelin.smartlife.R;

/**
 * Holds a Pullable view (its child in the layout). Pulling it down past a threshold and letting
 * go calls onRefresh, pulling it up calls onLoadMore; the header or footer then says so until
 * refreshFinish / loadmoreFinish(SUCCEED or FAIL) is called, and hides shortly after.
 */
public class PullToRefreshLayout extends LinearLayout {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    /**
     * IDLE waits for a pull, PULL_DOWN and PULL_UP last while the finger drags, and REFRESHING and
     * LOADING last after release until reset.
     */
    private static final int IDLE = 0, PULL_DOWN = 1, PULL_UP = 2, REFRESHING = 3, LOADING = 4;

    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private final Handler handler = new Handler();
    private final TextView head;
    private final TextView foot;
    private final int threshold;
    private OnRefreshListener listener;
    private int state = IDLE;
    private float lastY;
    /**
     * This is the current height of the header or footer in px, shared by both because only one
     * pull runs at a time.
     */
    private float offset;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // 60 dp in pixels, used both as the release distance and as the height the label keeps
        // while it refreshes or loads.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        head = label(context);
        foot = label(context);
    }

    private static TextView label(Context context) {
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        return view;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            // Every inflated child gets weight 1 and zero height, so it fills whatever head and
            // foot leave; this runs before head and foot are added, so they keep their own params.
            getChildAt(i).setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        }
        // Head goes first and foot last, both starting at zero height so they are hidden.
        addView(head, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addView(foot, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the first Pullable child, or null; without one, moves pass straight to the children
     * and no pull ever starts.
     */
    private Pullable pullable() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                return (Pullable) getChildAt(i);
            }
        }
        return null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - lastY;
                lastY = ev.getY();
                Pullable pullable = pullable();
                if (pullable == null) {
                    break;
                }
                // A pull down starts only from IDLE, on a downward move while the content is at
                // its top, and continues while PULL_DOWN even if the finger moves back up. During
                // REFRESHING or LOADING neither branch matches, so touches go to the children.
                if (state == PULL_DOWN || (state == IDLE && dy > 0 && pullable.canPullDown())) {
                    state = PULL_DOWN;
                    // Only half the finger travel is added, which gives resistance: 120 px of drag
                    // makes a 60 px header.
                    pull(head, offset + dy / 2, R.string.widget_pull_to_refresh, R.string.widget_release_to_refresh);
                    return cancelChildren(ev);
                }
                if (state == PULL_UP || (state == IDLE && dy < 0 && pullable.canPullUp())) {
                    state = PULL_UP;
                    // dy is negative when the finger moves up, so subtracting it grows the footer.
                    pull(foot, offset - dy / 2, R.string.widget_pullup_to_load, R.string.widget_release_to_load);
                    return cancelChildren(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == PULL_DOWN || state == PULL_UP) {
                    release();
                    // The UP is consumed here because the children already got a cancel during the
                    // pull.
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void pull(TextView view, float distance, int pullText, int releaseText) {
        offset = Math.max(0, distance);
        // Dragging back to zero ends the pull, so the next move can pick a direction again.
        if (offset == 0) {
            state = IDLE;
        }
        view.setText(offset >= threshold ? releaseText : pullText);
        setHeight(view, (int) offset);
    }

    private boolean cancelChildren(MotionEvent ev) {
        // The children get a copy of this move turned into ACTION_CANCEL, so a list stops
        // scrolling or pressing; the copy is recycled once it has been sent.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
        return true;
    }

    private void release() {
        // Short of the threshold, both labels collapse. Otherwise the header or footer stays at
        // threshold height and the listener is told.
        if (offset < threshold) {
            reset();
        } else if (state == PULL_DOWN) {
            state = REFRESHING;
            head.setText(R.string.widget_refreshing);
            setHeight(head, threshold);
            if (listener != null) {
                listener.onRefresh(this);
            }
        } else {
            state = LOADING;
            foot.setText(R.string.widget_loading_more);
            setHeight(foot, threshold);
            if (listener != null) {
                listener.onLoadMore(this);
            }
        }
    }

    /** Ends a refresh with SUCCEED or FAIL; does nothing when no refresh is showing. */
    public void refreshFinish(int result) {
        if (state == REFRESHING) {
            finish(head, result == SUCCEED ? R.string.widget_refresh_succeed : R.string.widget_refresh_fail);
        }
    }

    /** Ends a load-more with SUCCEED or FAIL; does nothing when no load is showing. */
    public void loadmoreFinish(int result) {
        if (state == LOADING) {
            finish(foot, result == SUCCEED ? R.string.widget_load_succeed : R.string.widget_load_fail);
        }
    }

    private void finish(TextView view, int text) {
        view.setText(text);
        // reset runs 800 ms later on the handler's thread, the one that built the view;
        // clearHandler can drop it first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                reset();
            }
        }, 800);
    }

    private void reset() {
        state = IDLE;
        offset = 0;
        setHeight(head, 0);
        setHeight(foot, 0);
    }

    private static void setHeight(View view, int height) {
        LayoutParams params = (LayoutParams) view.getLayoutParams();
        // setLayoutParams is skipped when the height has not changed, so repeated moves at the
        // same height do not request a layout.
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /** Drops the pending hide of the header/footer (called when the screen closes). */
    public void clearHandler() {
        handler.removeCallbacksAndMessages(null);
    }
}
