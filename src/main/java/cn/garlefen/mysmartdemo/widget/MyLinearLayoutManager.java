/*
 * Runs the standard linear layout pass but catches an IndexOutOfBoundsException thrown during it
 * and logs it through Timber. The pass is then abandoned quietly instead of the exception crashing
 * the app.
 */
package cn.garlefen.mysmartdemo.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import timber.log.Timber;

/**
 * LinearLayoutManager that survives a list changed under it between notify calls (RecyclerView's
 * "Inconsistency detected" IndexOutOfBoundsException) instead of crashing.
 */
public class MyLinearLayoutManager extends LinearLayoutManager {

    public MyLinearLayoutManager(Context context) {
        super(context);
    }

    public MyLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            // Only IndexOutOfBoundsException is caught here; any other exception from the layout
            // pass still propagates to the caller.
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Timber.e(e, "onLayoutChildren");
        }
    }
}
