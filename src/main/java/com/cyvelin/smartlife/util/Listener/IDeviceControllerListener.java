package com.cyvelin.smartlife.util.Listener;

import com.cyvelin.smartlife.model.YKCenterModel;

/** 设备控制结果返回的回调 */
public interface IDeviceControllerListener {

    /**
     * 指令下发成功 并且 设备状态更改成功
     * @param deviceStatus
     */
    public void updateDeviceState(YKCenterModel deviceStatus);
}
