package com.cyvelin.smartlife.model;
/**
 * An appliance brand of the infrared library: id and brand name (bn).
 */
public class BrandModel {

    private String id;
    private String bn;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBn() {
        return bn;
    }

    public void setBn(String bn) {
        this.bn = bn;
    }
}
