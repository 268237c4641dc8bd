/*
 * View contract for a list of YKCustomModel items, with an initial bind and later notify, plus
 * online and loading flags, toast text and an igetView check.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.YKCustomModel;

import java.util.ArrayList;

public interface IIRCustomView {
	void bindList(ArrayList<YKCustomModel> modelList);
	void ishowOnline(boolean flag);
	void notifyList(ArrayList<YKCustomModel> modelList);
	void ishowToast(String res);
	boolean igetView();
	void ishowLoading(boolean flag);
}
