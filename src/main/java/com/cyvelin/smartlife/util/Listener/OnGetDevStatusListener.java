/*
 * Requests to refresh device status, either for all devices or for one MAC.
 */
package com.cyvelin.smartlife.util.Listener;

/**
 * 通过设备返回的消息来更新当前按钮状态消息
 */

public interface OnGetDevStatusListener {
    void getDevStatus();

    void getDevStatus(String mac);
}
