package com.cyvelin.smartlife.view.iview;

/**
 * View contract for changing the account password.
 */
public interface IUpdatePwdView {
	String getOldPwd();
	String getNewPwd();
	String getAffirmpwd();
	void setConfirmPwd(String pwd);
	void showLoadDialog();
	void dismissLoadDialog();
}
