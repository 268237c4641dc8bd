/*
 * View contract with the same six methods as IProjectorView, ITVBoxView and ITVView: toast text,
 * the LearnModel list, the learning flag, igetView, and the loading and online flags.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.LearnModel;

import java.util.List;

public interface IFanView {
	void ishowToast(String res);
	/**Ir学习*/
	List<LearnModel> igetLeanrModels();
	/**Ir学习状态*/
	boolean iislearn();

	/* 判断当前指定设备在不在当前的view内
	 * */
	boolean igetView();
	void ishowLoading(boolean flag);
	void ishowOnline(boolean flag);
}
