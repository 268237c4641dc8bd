package com.cyvelin.smartlife.view.iview;

import java.util.ArrayList;

/**
 * View contract for creating a linkage. getTimeLimit returns 0 for a timed window and 1 for all
 * day, so start and end times only matter when it returns 0.
 */
public interface IAddLinkageView {
	
	
	
	/**
	 * 获取输入的名字
	 */
	String getEditName();
	/**
	 * 开关灯时间选择界面切换:0为定时，1为全天
	 */
	int getTimeLimit();
	/**
	 * 时间选择界面改变----开始时间界面
	 * @return 开始时间
	 */
	String getStartTime();
	/**
	 * 时间选择界面改变----结束时间界面
	 * @return 结束时间
	 */
	String getEndTime();
	/**
	 * 周一到周日重复选择-----
	 */
	String getRepeat();
	/**
	 * 绑定早晨、晚上的选择数据
	 * @param devNames 绑定的名字
	 * @param devPresence 绑定的图片
	 * @param isAvator 是否为启发条件
	 */
	void bindListData(ArrayList<String> devNames,ArrayList<Integer> devPresence,boolean isAvator);
	/**
	 * 设备选择更新
	 */
	void bindTermDevData(ArrayList<String> devNameList,ArrayList<Integer> devMacList,boolean isWave);
	/**
	 * 设置开始时间
	 */
	void setStartTimeText(String startTime);
	/**
	 * 设置结束时间
	 */
	void setEndTimeText(String endTime);
	/**
	 * 提示toast
	 */
	void ishowToast(String resId);
	/**
	 * 结束activity
	 */
	void ifinish();
	/**
	 * 提示列表没有设备
	 */
	void setTextTermDevNullVis(int vis);
}
