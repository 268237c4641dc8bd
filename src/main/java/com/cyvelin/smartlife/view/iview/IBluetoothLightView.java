package com.cyvelin.smartlife.view.iview;

/**
 * View contract for Bluetooth light pairing. LightLogin gives the calibration result along with
 * the MAC of the matching light.
 */
public interface IBluetoothLightView {
	
	/**
	 * 改变标题的方法
	 * @param text
	 */
	void changeTitle(String text);
	
	/***
	 * 扫描中设置图片
	 * @param isScan	是否是在扫描中
	 * @param resultOK	图片（是否码对）的标记
	 */
	void scan(boolean isScan, boolean resultOK);
	
	/**
	 * 校准蓝牙的结果，
	 * @param loginOk	是否校准成功
	 * @param lightMac	返回对应的灯mac
	 */
	void LightLogin(boolean loginOk,String lightMac);

	
	
}
