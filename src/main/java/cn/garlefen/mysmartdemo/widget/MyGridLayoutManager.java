/*
 * Wraps the grid layout pass in a try/catch so that a data mismatch is logged instead of crashing
 * the app.
 */
package cn.garlefen.mysmartdemo.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import timber.log.Timber;

/**
 * GridLayoutManager that survives a list changed under it between notify calls instead of
 * crashing, like MyLinearLayoutManager.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    public MyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public MyGridLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // An IndexOutOfBoundsException from the layout pass is logged through Timber and that
            // pass is skipped. Rows may then stay out of date until the next layout.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Timber.e(e, "onLayoutChildren");
        }
    }
}
