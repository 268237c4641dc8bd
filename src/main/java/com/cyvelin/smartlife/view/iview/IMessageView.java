/*
 * View contract that binds a MessageModel list, signals data changes, and shows or dismisses a
 * dialog and a delete dialog.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.MessageModel;

import java.util.ArrayList;

public interface IMessageView {
	void bindListMessage(ArrayList<MessageModel> mData);
	void notifyDataSetChanged();
	void dismissDialog();
	void showDialog();
	void showDelectDialog();
}
