/*
 * Debounces clicks app-wide: a call less than 500 ms after the last accepted click returns true
 * and leaves the reference time unchanged.
 */
package com.cyvelin.smartlife.shengbike.utils;

public class Utils {

	private static long lastClickTime;//上一次点击的时间 
	private static long MaxClickDuration=500;

	/**
	 * 
	 * 判断点击速度是否过快
	 *  true 为过快
	 *  false 不是过快
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		/* 0 - MaxClickDuration 间为用户连续点击,以外为正常点击 */
		if (0 < timeD && timeD < MaxClickDuration) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
