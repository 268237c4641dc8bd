package com.cyvelin.smartlife.model;

public class YkMatchModel {
    /**
     * A plain holder for code, seletct, device_id, m_keyfile, m_key_squency and name, with a
     * getter and setter for each. Nothing is validated, so strings stay null and ints stay 0 until
     * they are set.
     */
    private String code;
    private int seletct;
    private String device_id;
    private String m_keyfile;
    private int m_key_squency;
    private String name;

    public String getCode() {
        return code;
    }
    public void setCode(String code) {
        this.code = code;
    }
    public int getSeletct() {
        return seletct;
    }

    public void setSeletct(int seletct) {
        this.seletct = seletct;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getM_keyfile() {
        return m_keyfile;
    }

    public void setM_keyfile(String m_keyfile) {
        this.m_keyfile = m_keyfile;
    }

    public int getM_key_squency() {
        return m_key_squency;
    }

    public void setM_key_squency(int m_key_squency) {
        this.m_key_squency = m_key_squency;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
