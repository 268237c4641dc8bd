/*
 * View contract that clears an affirm edit field and returns a lock MAC string.
 */
package com.cyvelin.smartlife.view.iview;

public interface IResetPwdView {
	void clearAffirmEdit();
	String getLockMac();
}
