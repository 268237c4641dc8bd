package com.cyvelin.smartlife.view.iview;

import android.app.AlertDialog;

import com.cyvelin.smartlife.model.AlertModel;

import java.util.ArrayList;

/**
 * View contract for the alarm message list (filter menu, delete one or all, refresh and load more).
 */
public interface IWaringMessageView {
	void refreshDone();
	void loadDone();
	void setNullVisiblity(int isVisiblity);
	void bindListView(ArrayList<AlertModel> infos);
	void notifyDataSet();
	void ishowLoading(boolean isShow);
	void showMenuDialog();
	void dismissMenuDialog();
	void showDelectDialog();
	void showDelAllDialog();
	void dismissDelAllDialog();
	AlertDialog getDialogAll();
	void clearWaringInfos();
	void notifyDataSetChanged();
}
