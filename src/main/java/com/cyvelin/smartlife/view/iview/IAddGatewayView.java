/*
 * View contract that supplies gateway name, family name and family select type as strings, shows a
 * dialog, fills a family spinner from a string list and sets an add text's visibility.
 */
package com.cyvelin.smartlife.view.iview;

import java.util.ArrayList;

public interface IAddGatewayView {
	String getGatewayName();
	String getFamilyName();
	String getFamilySelectType();
	void showDialoge();
	void bindSpinnerFamily(ArrayList<String> names);
	void setAddTextVis(int vis);
}
