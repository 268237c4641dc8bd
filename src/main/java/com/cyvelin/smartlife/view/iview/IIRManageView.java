/*
 * View contract for a Category list with data-change notice, loading and empty flags and toast
 * text; getYKmodel hands a YKModel to callers.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.YKModel;

import java.util.List;

public interface IIRManageView {
	void bindListData(List<Category> categories);
	void ishowLoading(boolean flag);
	void ishowToast(String res);
	void showEmpty(boolean show);
	void inotifyDataSetChanged();
	YKModel getYKmodel();

}
