package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.util.msgq.Message;
import com.cisco.wf.subsystems.rmcm.Contact;

/**
 * A message to be sent to the Contact Manager Queue 
 * Represents a generic contact message. If a msg is handler specific, it subclasses this or a child
 */
public abstract class CMMsg extends Message {

    protected Contact contact;

    public CMMsg(int id, Contact contact) {
        super(id);
        this.contact = contact;
    }

    public Contact getContact() { return contact; }
    /**
     * Throws NullPointerException if contact is null. There is no space after "Contact", so
     * contact id 7 ends the text with "...EventReqMsg Contact7".
     */
    public String  getDescription() { 
        return  getClass().toString() + " Contact" + contact.getContactId(); 
    }
}
