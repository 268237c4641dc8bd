/*
 * View contract that binds and updates an untyped Object list and sets the opened-sum text.
 */
package com.cyvelin.smartlife.view.iview;

import java.util.ArrayList;

public interface ISecurityView {
	void bindListData(ArrayList<Object> mData1);
	void updateListView(ArrayList<Object> mData1);
	void setTextOpened(String opendSum);
}
