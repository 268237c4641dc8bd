/*
 * Bundles one audio book, its chapter list and the position of the chapter to play. Apart from
 * being held in the same object, the three are not linked or checked against one another.
 */
package com.cyvelin.smartlife.shengbike.entity;

import java.util.List;

/**
 * An audio-book list: the book, its chapters and the chapter index to play.
 */
public class LrtsEntityInfo {

    /**
     * This is an Integer, not an int, so it is null until set, and unboxing it while null throws.
     * Nothing checks that it lies within the size of lrtsInfos.
     */
    private Integer index;
    private LrtsBookInfor lrtsBookInfor;
    private List<LrtsInfo> lrtsInfos;

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public LrtsBookInfor getLrtsBookInfor() {
        return lrtsBookInfor;
    }

    public void setLrtsBookInfor(LrtsBookInfor lrtsBookInfor) {
        this.lrtsBookInfor = lrtsBookInfor;
    }

    public List<LrtsInfo> getLrtsInfos() {
        return lrtsInfos;
    }

    public void setLrtsInfos(List<LrtsInfo> lrtsInfos) {
        this.lrtsInfos = lrtsInfos;
    }
}
