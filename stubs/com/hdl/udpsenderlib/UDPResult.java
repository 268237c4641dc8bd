/*
 * Stand-in for the UDPSender library's received packet (com.hdl.udpsenderlib.UDPResult): sender address
 * and payload.
 */
package com.hdl.udpsenderlib;

public class UDPResult {
    private final String ip;
    private final byte[] resultData;

    public UDPResult(String ip, byte[] resultData) {
        this.ip = ip;
        this.resultData = resultData;
    }

    public String getIp() {
        return ip;
    }

    public byte[] getResultData() {
        return resultData;
    }
}
