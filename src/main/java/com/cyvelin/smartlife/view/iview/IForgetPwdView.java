/*
 * View contract that enables the send-code control with a boxed Boolean, sets its text and returns
 * a lock MAC string.
 */
package com.cyvelin.smartlife.view.iview;

public interface IForgetPwdView {
	void setSendCodeClick(Boolean flag);
	void setSendCodeText(String res);
	String getLockMac();
}
