/*
 * View contract that binds a list of YkMatchModel entries, sets a loading flag, shows toast text
 * and ends with ifinish.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.YkMatchModel;

import java.util.ArrayList;

public interface IIRFastMatchView {
	
	void bindListView(ArrayList<YkMatchModel> deviceList);
	void ishowLoading(boolean flag);
	void ishowToast(String res);
	void ifinish();

}
