/*
 * View contract for lock records: binds and refreshes LockRecordModel lists, sets a loading flag,
 * and shows a set dialog or a delete dialog; initDelectDialog takes the row position that the
 * argument-less showDelectDialog cannot receive.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.LockRecordModel;

import java.util.ArrayList;

public interface ILockRecordView {
	void updateListView(ArrayList<LockRecordModel> mDataList);
	void bindListData(ArrayList<LockRecordModel> mDataList);
	void showSetDialog();
	void iShowLoading(boolean show);
	void dismissDialog();
	void initDelectDialog(int position);
	void showDelectDialog();
}
