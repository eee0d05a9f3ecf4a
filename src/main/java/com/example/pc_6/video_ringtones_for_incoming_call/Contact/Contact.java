/*
 * Immutable record of one phone number of a device contact, with that contact's id and display
 * name; a contact with two numbers gives two records sharing one id.
 */
package com.example.pc_6.video_ringtones_for_incoming_call.Contact;

/**
 * A phone number of a device contact.
 */
public class Contact {
    private final String id;
    private final String name;
    private final String number;

    public Contact(String id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
