package com.cyvelin.smartlife.util;

import java.util.HashMap;

/**
 * Message posted on EventBus: an action name plus optional named values.
 */
public class EventMessage {
    private String action;
    private HashMap<String, Object> values = new HashMap<>();

    public EventMessage(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    /**
     * The value stored under key, or defaultValue when none was put.
     */
    public Object get(String key, Object defaultValue) {
        return values.containsKey(key) ? values.get(key) : defaultValue;
    }
}
