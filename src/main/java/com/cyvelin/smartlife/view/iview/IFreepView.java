/*
 * View contract for a keyed panel: switches between four-key and three-key layouts, initialises
 * and binds six slots, manages a key dialog for a DeviceModel at an index, and returns a device
 * MAC string.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.DeviceModel;

public interface IFreepView {
	void showFourKey();
	void showThreeKey();
	//按键
	void initDev1View();
	void initDev2View();
	void initDev3View();
	void initDev4View();
	void initDev5View();
	void initDev6View();
	//按键数据显示
	void bindDev1(Object o);
	void bindDev2(Object o);
	void bindDev3(Object o);
	void bindDev4(Object o);
	void bindDev5(Object o);
	void bindDev6(Object o);
	void keyDialogDismiss();
	void initKey4Dialog(DeviceModel dev,int index);
	String getDevMac();
}
