/*
 * View contract that returns user number and password text and controls the send-code control's
 * clickability and text.
 */
package com.cyvelin.smartlife.view.iview;

public interface IRegisterView {
	 String getEditUserNumber();
	 String getEditPwd();
	 void setSendCodeClick(Boolean flag);
	 void setSendCodeText(String res);
}
