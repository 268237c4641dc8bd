/*
 * Bundles a key code string, an Android TextView and an int learn type into one mutable holder.
 */
package com.cyvelin.smartlife.model;

import android.widget.TextView;

public class LearnModel {
    private String KeyCode;
    /**
     * Holds a live view reference, so an instance kept after its screen is gone keeps that view
     * reachable.
     */
    private TextView textView;
    private int learnType;
    public String getKeyCode() {
        return KeyCode;
    }
    public void setKeyCode(String keyCode) {
        KeyCode = keyCode;
    }
    public TextView getTextView() {
        return textView;
    }
    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    public int getLearnType() {
        return learnType;
    }

    public void setLearnType(int learnType) {
        this.learnType = learnType;
    }
}
