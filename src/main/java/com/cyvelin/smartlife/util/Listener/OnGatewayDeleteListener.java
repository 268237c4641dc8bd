/*
 * Callbacks reporting whether deleting the gateway with a given MAC succeeded.
 */
package com.cyvelin.smartlife.util.Listener;

/**
 * 网关删除消息
 */

public interface OnGatewayDeleteListener {
    void onGatewayDeleteFail(String mac);

    void onGatewayDeleteSucceed(String mac);
}
