/*
 * Tracks which registered screens are started, across every instance of its subclasses, and fires
 * onGoFront or onGoBack as that set changes. Each instance writes its getActivityInfo() key into
 * the static activity_stack map: 0 on onStart, 1 on onStop, and removal on onDestroy. Every write
 * is followed by onStackChange. onStart also creates and starts a HomeWatcher with this fragment
 * as listener, and onStop stops and drops it.
 */
package com.cyvelin.smartlife.view.fragment;

import android.app.Fragment;
import android.os.Bundle;

import com.p2p.core.utils.HomeWatcher;
import com.p2p.core.utils.OnHomePressedListener;

import java.util.HashMap;

public abstract class BaseCoreFragment extends Fragment implements OnHomePressedListener {
    /**
     * Shared by all instances, so instances that return the same getActivityInfo() key overwrite
     * one entry.
     */
    protected static HashMap<Integer, Integer> activity_stack = new HashMap<>();
    public HomeWatcher mHomeWatcher;
    private boolean isGoExit = false;

    protected abstract void onExit();

    protected abstract void onGoBack();

    protected abstract void onGoFront();

    /**
     * Counts the entries marked 0 (started). Example: {3:1, 5:0} gives back=1 and calls onGoFront;
     * {3:1} gives back=0 and calls onGoBack unless isGoExit was set. An empty map triggers neither
     * callback.
     */
    private void onStackChange() {
        int back = 0;
        for (int key : BaseCoreFragment.activity_stack.keySet()) {
            if (BaseCoreFragment.activity_stack.get(Integer.valueOf(key)) == 0) {
                back++;
            }
        }
        if (BaseCoreFragment.activity_stack.size() > 0 && back == 0) {
            if (!isGoExit) {
                onGoBack();
            } else {
                return;
            }
        }
        if (BaseCoreFragment.activity_stack.size() > 0 && back > 0) {
            onGoFront();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onStart() {
        super.onStart();
        this.mHomeWatcher = new HomeWatcher(getActivity().getApplicationContext().getApplicationContext());
        this.mHomeWatcher.setOnHomePressedListener(this);
        this.mHomeWatcher.startWatch();
        activity_stack.put(Integer.valueOf(getActivityInfo()), Integer.valueOf(0));
        onStackChange();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void onStop() {
        super.onStop();
        if (this.mHomeWatcher != null) {
            this.mHomeWatcher.stopWatch();
            this.mHomeWatcher = null;
        }
        activity_stack.put(Integer.valueOf(getActivityInfo()), Integer.valueOf(1));
        onStackChange();
    }

    public void onDestroy() {
        super.onDestroy();
        activity_stack.remove(Integer.valueOf(getActivityInfo()));
        onStackChange();
    }

    public void onHomePressed() {
    }

    public void onHomeLongPressed() {
    }

    /**
     * True when the map is empty or any entry is 0, the same test onStackChange uses for its
     * onGoFront case.
     */
    protected boolean isOnFront() {
        int back = 0;
        for (int key : activity_stack.keySet()) {
            if (activity_stack.get(Integer.valueOf(key)) == 0) {
                back++;
            }
        }
        if (activity_stack.size() <= 0 || back != 0) {
            return true;
        }
        return false;
    }

    protected void isGoExit(boolean isGoExit) {
        this.isGoExit = isGoExit;
    }

    public abstract int getActivityInfo();
}
