/*
 * View contract for a loading flag, toast text, a spinner filled from a string list and an online
 * flag through refrshOnline.
 */
package com.cyvelin.smartlife.view.iview;

import java.util.ArrayList;

public interface IAddIRView {
	void ishowLoading(boolean flag);
	void ishowToast(String res);
	void bindSpinner(ArrayList<String> names);
	void refrshOnline(boolean flag);
}
