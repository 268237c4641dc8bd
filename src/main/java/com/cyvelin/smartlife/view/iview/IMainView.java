/*
 * View contract for the main screen: toasts, loading by flag or by long time, a FamilyModel list
 * with lookup by position, speak and unread state, the Activity and three fragment handles, an off
 * dialog and cancel-zone control.
 */
package com.cyvelin.smartlife.view.iview;

import android.app.Activity;

import com.cyvelin.smartlife.model.FamilyModel;
import com.cyvelin.smartlife.view.fragment.MonitorFragment;
import com.cyvelin.smartlife.view.fragment.MonitorViewFragment;
import com.cyvelin.smartlife.view.fragment.RoomFragment;

import java.util.ArrayList;

public interface IMainView {
	void ishowToast(String res);
	void ishowLoading(boolean flag);
	void ishowLoading(long time);
	
	void bindListViewFamily(ArrayList<FamilyModel> mDataFamily);
	void updateFamilyView(ArrayList<FamilyModel> mDataFamily);
	void setSpeakEnable(boolean speakEnable);
	boolean isSpeakEnable();
	void setUnreadVisible(boolean isUnreadVisible);
	Activity getActivity();
	FamilyModel getThisFamily(int position);
	RoomFragment getRoomsFragment();
	MonitorViewFragment getMonitorViewFragment();
	MonitorFragment getMonitorFragment();
	/**
	 * MonitorFragment is the only fragment with a setter here; RoomFragment and
	 * MonitorViewFragment can only be read.
	 */
	void setMonitorFragment(MonitorFragment monitorFragment);
	void initOffDialog(String res);
	void cancelZoneOn();
	void cancelZoneOff();
	void removeCancelZone();
}
