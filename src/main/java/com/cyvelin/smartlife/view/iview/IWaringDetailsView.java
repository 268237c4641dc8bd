/*
 * The screen supplies the alarm id through getThisId and gets the device, gateway and formatted
 * texts back in one bindData call.
 */
package com.cyvelin.smartlife.view.iview;

import com.cyvelin.smartlife.model.DeviceModel;
import com.cyvelin.smartlife.model.GatewayModel;

/**
 * View contract for one alarm's details.
 */
public interface IWaringDetailsView {
	int getThisId();
	void bindData(DeviceModel device, GatewayModel gateway, String type_name, String details_title, String waring_time);
}
