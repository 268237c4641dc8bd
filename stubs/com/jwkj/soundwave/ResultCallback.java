/*
 * Stand-in for the Gwell sound-wave library's callback (com.jwkj.soundwave.ResultCallback): a camera
 * answered (onNext), one round of sound ended (onStopSend), or sending failed (onError).
 */
package com.jwkj.soundwave;

import com.hdl.udpsenderlib.UDPResult;

public abstract class ResultCallback {
    public void onNext(UDPResult result) {
    }

    public void onStopSend() {
    }

    public void onError(Throwable throwable) {
    }
}
