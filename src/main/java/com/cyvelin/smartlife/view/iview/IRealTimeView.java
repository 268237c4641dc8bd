/*
 * Single-method view contract that sets a checked state from a boolean.
 */
package com.cyvelin.smartlife.view.iview;

public interface IRealTimeView {
	void setCheack(boolean res);
}
