package com.cisco.email;

import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTask;
import com.cisco.channel.ChannelExecutionException;
import com.cisco.channel.Group;

import java.util.Iterator;
import java.util.Properties;

import javax.mail.Session;
import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * The group that makes outgoing e-mail contacts, each with its own EmailControlChannel, sent
 * through the SMTP server of the given javax.mail settings (mail.smtp.host, mail.smtp.port) from
 * the default sender unless the script names another.
 */
public class EmailControlGroup extends Group {
    public static final String TYPE = "EMAIL";

    private final Session session;
    private final InternetAddress defaultFrom;

    public EmailControlGroup(int id, Properties smtp, String defaultFrom) throws AddressException {
        super(TYPE, EmailControlChannel.class, id);
        this.session = Session.getInstance(smtp);
        this.defaultFrom = defaultFrom == null ? null : new InternetAddress(defaultFrom, true);
        setState(IN_SERVICE);
    }

    /** A new e-mail contact, with its channel, of the task that creates it: it ends with that task. */
    public EmailContact createContact() throws ChannelExecutionException, ApplicationException {
        final EmailControlChannel channel = new EmailControlChannel(TYPE + "-" + getId(), session, defaultFrom);
        ApplicationTask task = ApplicationTask.currentTask();
        EmailContact contact = new EmailContact(TYPE, task == null ? null : task.getApplication()) {
            public InternetAddress getFrom() {
                return channel.getFrom();
            }

            public InternetAddress[] getAllRecipients() {
                return channel.getAllRecipients();
            }

            public String getSubject() {
                return channel.getSubject();
            }

            public Iterator getAttachements() {
                return channel.getAttachements().iterator();
            }
        };
        contact.addChannel(channel);
        contact.setTask(task);
        contact.initiated();
        return contact;
    }
}
