/*
 * Answers PullToRefreshLayout's edge checks from the list's scroll position, gated by two flags
 * that the screen sets.
 */
package com.cyvelin.smartlife.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The ListView inside a PullToRefreshLayout; pulling down and up are each off until switched on.
 */
public class PullableListView extends ListView implements Pullable {
    private boolean pullDown;
    private boolean pullUp;

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullDown(boolean pullDown) {
        this.pullDown = pullDown;
    }

    public void setPullUp(boolean pullUp) {
        this.pullUp = pullUp;
    }

    @Override
    public boolean canPullDown() {
        // canScrollVertically(-1) is false only when no content lies above, so this is true just
        // at the top.
        return pullDown && !canScrollVertically(-1);
    }

    @Override
    public boolean canPullUp() {
        // An empty list never offers load-more, even though it cannot scroll further down.
        return pullUp && getCount() > 0 && !canScrollVertically(1);
    }
}
