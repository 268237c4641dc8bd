/*
 * Holds one chapter as four strings: its id, its name, its path and the name of the book it
 * belongs to.
 */
package com.cyvelin.smartlife.shengbike.entity;
/**
 * One chapter of an audio book, as the JSON list holds it.
 */
public class LrtsInfo {

    private String id;
    private String name;
    private String path;
    /**
     * Kept on each chapter separately from LrtsBookInfor's bookName, and nothing here keeps the
     * two equal.
     */
    private String bookName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }
}
