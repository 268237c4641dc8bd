/*
 * View contract with two calls that show or hide an empty state.
 */
package com.cyvelin.smartlife.view.iview;

public interface ILinkageView {

	void showEmpty();
	void hideEmpty();
}
