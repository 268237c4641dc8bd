/*
 * View contract for choosing devices: binds DeviceModel rows with a Boolean list, signals data
 * changes, and returns a choose type, a key, an old activity string, old indexes and old MAC
 * strings.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.DeviceModel;

import java.util.ArrayList;

public interface IChooseDevView {
	void notifyDataChanged();
	void bindListData(ArrayList<DeviceModel> devices, ArrayList<Boolean> selected);
	String getChooseType();
	String getKey4Uuid();
	String getOldActivity();
	ArrayList<Integer> getOldIndexs();
	ArrayList<String> getOldMacs();
}
