/*
 * View contract that binds a Category list to an adapter and sets a loading flag.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.Category;

import java.util.List;

public interface IIRBrandView {
	void bindListAdapter(List<Category> categories);
	void ishowLoading(boolean flag);
}
