package com.cyvelin.smartlife.util.means;

/**
 * One field of a device command: MqttManager puts each operation into the command JSON as
 * operation -> value (e.g. "status": 1, "touch_1": 0).
 */
public class MqttOperation {
    private String operation;
    private int value;

    public MqttOperation() {
    }

    public MqttOperation(String operation, int value) {
        this.operation = operation;
        this.value = value;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
