package com.cyvelin.smartlife.view.iview;

/**
 * View contract for the timer list; the empty hint shows when the family has no timers.
 */
public interface ITimingView {
	void showEmpty();
	void hideEmpty();
}
