/*
 * View contract with two calls: ifinish and a loading flag.
 */
package com.cyvelin.smartlife.view.iview;

public interface ILoginView {
	void ifinish();
	void ishowLoading(boolean flag);
	
}
