package com.cyvelin.smartlife.model;
/**
 * A brand code of the infrared library: code for the model whose id is kfid.
 */
public class BrandCodeModel {

    private String kfid;
    private String code;

    public String getKfid() {
        return kfid;
    }

    public void setKfid(String kfid) {
        this.kfid = kfid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
