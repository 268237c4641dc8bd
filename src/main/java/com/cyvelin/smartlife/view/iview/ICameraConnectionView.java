/*
 * View contract with toast text, ifinish, and ishowLoading overloaded for a boolean flag or a long
 * delay.
 */
package com.cyvelin.smartlife.view.iview;

public interface ICameraConnectionView {

	void ishowLoading(boolean flag);
	void ishowToast(String res);
	void ishowLoading(long delay);
	void ifinish();
}
