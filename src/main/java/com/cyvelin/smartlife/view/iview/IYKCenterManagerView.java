/*
 * The presenter reads the chosen centre through getCenterModel and pushes categories, toasts,
 * loading and empty state to the screen; getIRFw receives the infrared firmware version rather
 * than returning one.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.model.YKCenterModel;

import java.util.List;

/**
 * View contract for the remote-control centre list.
 */
public interface IYKCenterManagerView {
	void bindListData(List<Category> categories);
	void inotifyDataSetChanged();
	YKCenterModel getCenterModel();
	void getIRFw(String fw_ver);
	void ishowToast(String content);
	void ishowLoading(boolean show);
	void showEmpty(boolean show);
}
