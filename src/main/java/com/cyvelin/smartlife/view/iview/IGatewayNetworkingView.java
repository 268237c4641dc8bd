/*
 * View contract that fills a spinner with string ids and sets an open text's string and
 * clickability.
 */
package com.cyvelin.smartlife.view.iview;

import java.util.ArrayList;

public interface IGatewayNetworkingView {
	void bindSpinnerData(ArrayList<String> ids);
	void setOpenTextStr(String str);
	void setOpenTextClick(boolean isFlag);
}
