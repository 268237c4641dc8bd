package com.cyvelin.smartlife.model;

import java.io.Serializable;

/**
 * A timer as a gateway holds it for one of its scenes: id, time and repeat days.
 */
public class BaseTimerModel implements Serializable {

    private int timerID;
    private String executeTime;
    private String repeat;

    public BaseTimerModel(int timerID, String executeTime, String repeat) {
        this.timerID = timerID;
        this.executeTime = executeTime;
        this.repeat = repeat;
    }

    public int getTimerID() {
        return timerID;
    }

    public String getExecuteTime() {
        return executeTime;
    }

    public String getRepeat() {
        return repeat;
    }
}
