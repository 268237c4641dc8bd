package com.cyvelin.smartlife.model;

/**
 * A contact from the phone book: name and number (spaces removed).
 */
public class ContactModel {

    public String name;
    public String phoneNumber;

    public ContactModel(String name, String phoneNumber) {
        this.name = name;
        this.phoneNumber = phoneNumber;
    }
}
