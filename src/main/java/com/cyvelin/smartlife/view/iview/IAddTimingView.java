/*
 * Single-method view contract that shows a toast from a string.
 */
package com.cyvelin.smartlife.view.iview;

public interface IAddTimingView {
	void ishowToast(String resId);
}
