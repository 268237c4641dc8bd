/*
 * View contract with ishowToast overloads for int and String, loading show and hide, and ifinish.
 */
package com.cyvelin.smartlife.view.iview;

public interface IAddWifiView {
	void ishowToast(int res);
	void ishowToast(String res);
	void ishowLoading();
	void ihideLoading();
	void ifinish();
}
