package com.cisco.contact;

/**
 * Called for every new contact, before it is worked on (adds the channels a subsystem
 * gives contacts ...).
 */
public interface ContactInitializer {

    void init(Contact contact);
}
