/*
 * Callbacks for the gateway going online or offline, setters that receive its MAC, router MAC,
 * software and hardware versions and bind IP, and a signal when a refresh finishes.
 */
package com.cyvelin.smartlife.util.Listener;

/**
 * 网关网络状态改变消息
 */

public interface OnGatewayNetChangeListener {
    public void onGatewayOffline();

    public void onGatewayOnline();

    public void setGatewayMac(String mac);

    public void setGatewayRouterMac(String mac);

    public void setGatewaySoftwareVer(String version);

    public void setGatewayHardwareVer(String version);

    void setBindIp(String ip);

    void refreshGatewayDone();
}
