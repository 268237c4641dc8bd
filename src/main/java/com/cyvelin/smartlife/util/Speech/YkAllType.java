package com.cyvelin.smartlife.util.Speech;

/**
 * One entry of the spoken-word table: the words that name it and the type codes they match.
 */
public class YkAllType {
    private String[] name;
    private String[] type;

    public String[] getName() {
        return name;
    }

    public void setName(String[] name) {
        this.name = name;
    }

    public String[] getType() {
        return type;
    }

    public void setType(String[] type) {
        this.type = type;
    }
}
