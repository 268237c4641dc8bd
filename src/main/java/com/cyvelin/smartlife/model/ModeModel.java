package com.cyvelin.smartlife.model;
/**
 * A model (remote code set) of one brand: id, model name and key sequence type.
 */
public class ModeModel {

    private String id;
    private String model;
    private String key_squency;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getKey_squency() {
        return key_squency;
    }

    public void setKey_squency(String key_squency) {
        this.key_squency = key_squency;
    }
}
