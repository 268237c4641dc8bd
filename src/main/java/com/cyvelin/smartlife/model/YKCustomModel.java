package com.cyvelin.smartlife.model;
/**
 * A learned key of a custom remote: key id, key name and the learned code.
 */
public class YKCustomModel {

    private String id;
    private String keyName;
    private String code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getKeyName() {
        return keyName;
    }

    public void setKeyName(String keyName) {
        this.keyName = keyName;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
