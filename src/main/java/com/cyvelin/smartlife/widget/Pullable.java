package com.cyvelin.smartlife.widget;

/**
 * A content view of PullToRefreshLayout: says when it may be pulled down (at its top) or up
 * (at its bottom).
 */
public interface Pullable {
    boolean canPullDown();

    boolean canPullUp();
}
