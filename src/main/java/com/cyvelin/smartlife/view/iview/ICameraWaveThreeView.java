/*
 * View contract with two calls: set a loading flag and show toast text.
 */
package com.cyvelin.smartlife.view.iview;

public interface ICameraWaveThreeView {
	
	void ishowLoading(boolean flag);
	void ishowToast(String res);
}
