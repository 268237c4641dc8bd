/*
 * View contract with ishowToast overloads for String and int, loading show and hide, and ifinish.
 */
package com.cyvelin.smartlife.view.iview;

public interface IAddRemoteView {
	void ishowToast(String res);
	void ishowToast(int res);
	void ishowLoading();
	void ihideLoading();
	void ifinish();
}
