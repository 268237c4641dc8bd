package com.cyvelin.smartlife.widget;

/**
 * What a WheelView shows: how many items, and the text of each.
 */
public interface WheelAdapter {
    int getItemsCount();

    CharSequence getItemText(int index);
}
