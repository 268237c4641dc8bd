package com.cyvelin.smartlife.model;

/**
 * One entry of a TopRightMenu: an optional icon and its text.
 */
public class MenuItemModel {

    private int icon;
    private String text;

    public MenuItemModel(int icon, String text) {
        this.icon = icon;
        this.text = text;
    }

    /**
     * Text only, no icon (icon 0).
     */
    public MenuItemModel(String text) {
        this.text = text;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
