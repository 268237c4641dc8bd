/*
 * Stand-in for the Gwell account library's login answer (com.libhttp.entity.ThirdPartyLoginResult).
 */
package com.libhttp.entity;

public class ThirdPartyLoginResult {
    private final String error_code, userID, sessionID, sessionID2, p2pVerifyCode1, p2pVerifyCode2;

    public ThirdPartyLoginResult(String errorCode, String userID, String sessionID, String sessionID2,
                                 String p2pVerifyCode1, String p2pVerifyCode2) {
        this.error_code = errorCode;
        this.userID = userID;
        this.sessionID = sessionID;
        this.sessionID2 = sessionID2;
        this.p2pVerifyCode1 = p2pVerifyCode1;
        this.p2pVerifyCode2 = p2pVerifyCode2;
    }

    public String getError_code() {
        return error_code;
    }

    public String getUserID() {
        return userID;
    }

    public String getSessionID() {
        return sessionID;
    }

    public String getSessionID2() {
        return sessionID2;
    }

    public String getP2PVerifyCode1() {
        return p2pVerifyCode1;
    }

    public String getP2PVerifyCode2() {
        return p2pVerifyCode2;
    }
}
