/*
 * Keeps the descriptive data of one audio book as eight plain strings: name, author, announcer,
 * description, photo, a play value, a sections value and a type. All of them are read and written
 * through getters and setters with no parsing or checking.
 */
package com.cyvelin.smartlife.shengbike.entity;
/**
 * The book of an audio-book list.
 */
public class LrtsBookInfor {

    private String bookName;
    private String bookAuthor;
    private String bookAnnouncer;
    /**
     * The field, getter and setter all use the spelling bookDesription, so anything that maps data
     * onto this class by name has to use that same spelling.
     */
    private String bookDesription;
    private String bookPhoto;
    /**
     * bookPlay and bookSections are stored as text and nothing here converts them to numbers. A
     * caller that needs a number must parse the text and handle bad input itself.
     */
    private String bookPlay;
    private String bookSections;
    private String bookType;

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public String getBookAnnouncer() {
        return bookAnnouncer;
    }

    public void setBookAnnouncer(String bookAnnouncer) {
        this.bookAnnouncer = bookAnnouncer;
    }

    public String getBookDesription() {
        return bookDesription;
    }

    public void setBookDesription(String bookDesription) {
        this.bookDesription = bookDesription;
    }

    public String getBookPhoto() {
        return bookPhoto;
    }

    public void setBookPhoto(String bookPhoto) {
        this.bookPhoto = bookPhoto;
    }

    public String getBookPlay() {
        return bookPlay;
    }

    public void setBookPlay(String bookPlay) {
        this.bookPlay = bookPlay;
    }

    public String getBookSections() {
        return bookSections;
    }

    public void setBookSections(String bookSections) {
        this.bookSections = bookSections;
    }

    public String getBookType() {
        return bookType;
    }

    public void setBookType(String bookType) {
        this.bookType = bookType;
    }
}
