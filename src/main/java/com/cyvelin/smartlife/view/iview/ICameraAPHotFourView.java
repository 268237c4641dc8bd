/*
 * View contract with two calls: show toast text and set a loading flag.
 */
package com.cyvelin.smartlife.view.iview;

public interface ICameraAPHotFourView {

	void ishowToast(String res);
	void ishowLoading(boolean flag);
}
