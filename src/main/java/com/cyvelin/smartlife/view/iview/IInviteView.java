/*
 * View contract that binds and updates a Category list, returns a family id and code text, and
 * sets edit text.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.Category;

import java.util.List;

public interface IInviteView {
	void bindListData(List<Category> categories);
	int getFamilyId();
	String getCodeEditText();
	void setEditText(String res);
	void updateList(List<Category> categories);
}
