/*
 * View contract that changes a result text and a title text, sets a loading flag and shows toasts.
 */
package com.cyvelin.smartlife.view.iview;

public interface IIRMactchView {
	void changeText(String result,String TitleString);
	void ishowLoading(boolean flag);
	void ishowToast(String res);

}
