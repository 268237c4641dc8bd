package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.GatewayModel;

/**
 * View contract for one gateway's detail screen (rename, delete, firmware update).
 */
public interface IThisGatewayView {
	String getGatewayUuid();
	void bindGatewayMessge(GatewayModel gateway);
	void bindGatewayName(String name);
	void setEditVis(int visibility);
	void setGatewayUpdateStr(String text, boolean canUpdate);
	void showEditDialog();
	String getEditNameText();
	void dismissDialog();
	void showDelectGatewayDialog();
}
