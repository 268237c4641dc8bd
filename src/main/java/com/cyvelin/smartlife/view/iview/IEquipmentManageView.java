/*
 * View contract for equipment management: binds and refreshes GatewayModel lists, shows or
 * dismisses set, edit and spinner dialogs, shows an affirm dialog, and reads and writes device
 * name text.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.GatewayModel;

import java.util.ArrayList;

public interface IEquipmentManageView {

	void updateListView(ArrayList<GatewayModel> groups);
	void bindListData(ArrayList<GatewayModel> mData, int i);
	void dismissSetDialog();
	void showSetDialog();
	void showAffrimDialog();
	void showEditDialog();
	void dismissEditDialog();
	String getEditText();
	void showSpinnerDialog();
	void dismissSpinnerDialog();
	/**
	 * Receives the DeviceModel for the set dialog; showSetDialog itself takes no argument.
	 */
	void initSetDialog(DeviceModel dev);
	void setEditDevName(String name);
	void refreshDone();
	
}
