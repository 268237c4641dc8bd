/*
 * View contract that binds and updates a family list of Category items and ends a refresh.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.Category;

import java.util.List;

public interface IFamilyManageView {
	void updateMyFamilyView(List<Category> categories);
	void bindMyFamilyList(List<Category> categories);
	void refreshDone();
}
