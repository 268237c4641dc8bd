/*
 * View contract that binds and updates a gateway list of Category items and ends a refresh.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.Category;

import java.util.List;

public interface IGatewayManageView {
	void updateGatewayView(List<Category> categories);
	void bindGatewayList(List<Category> categories);
	void refreshDone();
}
