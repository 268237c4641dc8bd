/*
 * View contract for speech: a speak-enable flag and hint, string-keyed map rows with notify and
 * selection, a long-touch flag, cancel-zone control and the Activity.
 */
package com.cyvelin.smartlife.view.iview;

import android.app.Activity;

import java.util.HashMap;
import java.util.List;

public interface ISpeakView {
	boolean isSpeakEnable();
	void setSpeakEnable(boolean speakEnable);
	void setSpeakHint(String string);
	void bindList(List<HashMap<String, Object>> dataList);
	void notifyList();
	void setSelection(int position);
	void isOntouchLong(boolean isOnTouchLong);
	void cancelZoneOn();
	void cancelZoneOff();
	void removeCancelZone();
	Activity getActivity();
}
