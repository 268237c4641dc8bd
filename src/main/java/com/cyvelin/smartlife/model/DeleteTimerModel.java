package com.cyvelin.smartlife.model;

/**
 * A timer to delete: its id on the gateway with that uuid.
 */
public class DeleteTimerModel {

    private String uuid;
    private int timerId;

    public DeleteTimerModel(String uuid, int timerId) {
        this.uuid = uuid;
        this.timerId = timerId;
    }

    public String getUuid() {
        return uuid;
    }

    public int getTimerId() {
        return timerId;
    }
}
