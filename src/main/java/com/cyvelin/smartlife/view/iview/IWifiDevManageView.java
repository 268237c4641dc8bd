/*
 * Rooms arrive as ArrayList<Object> through bindListRoom and updateRoomView, each dialog has its
 * own show and dismiss call, and the name and edit fields are read and prefilled through paired
 * getters and setters.
 */
package com.cyvelin.smartlife.view.iview;

import java.util.ArrayList;

/**
 * View contract for managing Wi-Fi devices by room (rename, move, delete).
 */
public interface IWifiDevManageView {
	void refreshDone();
	void initSetDialog();
	void showAffrimDialog();
	void showSpinnerDialog();
	void dismissSpinnerDialog();
	void bindListRoom(ArrayList<Object> roomModels);
	void updateRoomView(ArrayList<Object> roomModels);
	void showSetDialog();
	void dismissSetDialog();
	void showEditDialog();
	void dismissEditDialog();
	void showLoadDialog();
	void dismissLoadDialog();
	String getNameEditText();
	String getEditText();
	void setEditName(String name);
	void setEditText(String name);
}
