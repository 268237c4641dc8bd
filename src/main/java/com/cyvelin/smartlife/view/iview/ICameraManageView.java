/*
 * View contract for a camera list: binds Category items, signals data changes, toggles loading and
 * empty state, ends a refresh, takes an item-click listener, and returns its PullableListView and
 * BaseActivity.
 */
package com.cyvelin.smartlife.view.iview;

import android.widget.AdapterView;

import com.cyvelin.smartlife.model.Category;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.widget.PullableListView;

import java.util.List;

public interface ICameraManageView {
	void bindListData(List<Category> categories);
	void inotifyDataSetChanged();
	void ishowLoading(boolean flag);
	void ishowToast(String res);
	void showEmpty(boolean isEmpty);
	void refreshDone();
	/**
	 * Returns the list widget itself, so a caller can act on the widget directly rather than only
	 * through the methods declared here.
	 */
	PullableListView getListView();
	BaseActivity igetActivity();
	void setOnItemClickListener(final AdapterView.OnItemClickListener onItemClickListener);
}
