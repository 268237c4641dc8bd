/*
 * Holds an infrared entry's int id, a format id kept as a String and an int rank, all through
 * plain getters and setters.
 */
package com.cyvelin.smartlife.model;

public class InfraredModel {
    private int id;
    private String mFormatId;
    private int mRank;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getmFormatId() {
        return mFormatId;
    }
    public void setmFormatId(String mFormatId) {
        this.mFormatId = mFormatId;
    }
    public int getmRank() {
        return mRank;
    }
    public void setmRank(int mRank) {
        this.mRank = mRank;
    }
}
