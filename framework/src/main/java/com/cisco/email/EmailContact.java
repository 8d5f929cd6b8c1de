package com.cisco.email;

import java.util.Iterator;

import javax.mail.Message;
import javax.mail.internet.InternetAddress;

import com.cisco.app.Application;
import com.cisco.contact.Contact;

/**
 * A contact that is an e-mail message: its sender, recipients, subject and attachments
 * (EmailAttachement).
 */
public abstract class EmailContact extends Contact {

    /** The kinds of recipients of a message. */
    public static final class RecipientType {
        public static final Message.RecipientType TO = Message.RecipientType.TO;
        public static final Message.RecipientType CC = Message.RecipientType.CC;
        public static final Message.RecipientType BCC = Message.RecipientType.BCC;

        private RecipientType() {
        }
    }

    protected EmailContact(String type, Application application) {
        super(type, application);
    }

    /** The system has initiated the contact, once its channel is added. */
    void initiated() {
        setState(INITIATED);
    }

    public abstract InternetAddress getFrom();

    public abstract InternetAddress[] getAllRecipients();

    public abstract String getSubject();

    public abstract Iterator getAttachements();
}
