/*
 * View contract for toast text, an igetView boolean check and an online flag.
 */
package com.cyvelin.smartlife.view.iview;

public interface IAirConditionView {
	void ishowToast(String res);
	/* 判断当前指定设备在不在当前的view内
	 * */
	boolean igetView();
	void ishowOnline(boolean isOnline);
}
