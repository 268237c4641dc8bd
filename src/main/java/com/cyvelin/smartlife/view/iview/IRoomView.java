/*
 * View contract for the room screen: a RoomModel view pager, a device grid built from DeviceModel,
 * YKModel and WifiEquipmentModel lists, lock, no-family and load dialogs, family name and device
 * count, and handles to the grid, fragment, more view and SettingListener.
 */
package com.cyvelin.smartlife.view.iview;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.RoomModel;
import com.cyvelin.smartlife.model.WifiEquipmentModel;
import com.cyvelin.smartlife.model.YKModel;
import com.cyvelin.smartlife.util.Listener.SettingListener;
import com.cyvelin.smartlife.widget.ExpandGridView;

import java.util.ArrayList;

public interface IRoomView {
	void showLockDailog();
	void dismissLockDailog();
	void bindRoomViewPage(ArrayList<RoomModel> mDataViewPage);
	void updateRoomViewPage(ArrayList<RoomModel> mDataViewPage);
	ArrayList<RoomModel> getRoomInfo();
	ExpandGridView getGridView();
	/**
	 * bindGridView and updateDevGridView take the same three lists; one binds the grid and the
	 * other refreshes it.
	 */
	void bindGridView(ArrayList<DeviceModel> mDataDev, ArrayList<YKModel> mDataRem,ArrayList<WifiEquipmentModel> mDataWifiDev);
	/**
	 * Takes a grid widget as its argument, unlike bindGridView, which takes the data lists.
	 */
	void panoBindGridView(ExpandGridView MgridView);
	void updateDevGridView(ArrayList<DeviceModel> mDataDev, ArrayList<YKModel> mDataRem,ArrayList<WifiEquipmentModel> mDataWifiDev);
	void initNotFamilyDailog();
	void showNotFamilyDialog();
	void setDevNumber(int number);
	void setThisFamilyName(String nameThisFamily);
	void setOnItemClick(AdapterView.OnItemClickListener onItemClickListener);
	void dismissLoadDailog();
	String getLockPwdText();
	void setLockPwdEditText(String str);
	void showCamera(boolean flag);
	void fragmentImpower(String[] insArray,int res);
	Fragment getFragment();
	void showLoadDailog();
	void setTextNuLLVis(int visibility);
	View getMoreView();
	SettingListener getSettingLis();
	


}
