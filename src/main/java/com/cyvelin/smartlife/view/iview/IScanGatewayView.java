/*
 * Single-method view contract that receives a name string through nofiyData.
 */
package com.cyvelin.smartlife.view.iview;

public interface IScanGatewayView {
	void nofiyData(String name);
}
