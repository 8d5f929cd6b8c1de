package com.cisco.http;

import java.io.Reader;
import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;

import com.cisco.app.ApplicationException;
import com.cisco.channel.Channel;
import com.cisco.contact.ContactInactiveException;
import com.cisco.doc.Document;

/**
 * The channel by which an application answers an HTTP contact: accept it, send a page, a
 * status or an error, redirect, forward or include. Once the contact is aborting, every
 * operation fails.
 */
public abstract class HttpControlChannel extends Channel {
    private volatile Throwable aborting;

    protected HttpControlChannel(String name, int priority) {
        super(name, priority);
    }

    public abstract void accept(long timeout) throws ApplicationException;

    public abstract HttpServletResponse getResponse();

    public abstract void redirect(String url) throws ApplicationException;

    /** Sends the document as the response. */
    public abstract void send(Document doc) throws ApplicationException;

    /** Sends the reader's text as the response, of the mime type if one is given. */
    public abstract void send(String mimeType, Reader reader) throws ApplicationException;

    public abstract void forward(String forwardTo, Hashtable params) throws ApplicationException;

    public abstract void include(String includePath, Hashtable params) throws ApplicationException;

    /** The contact is being aborted for the reason: later operations fail. */
    public void aborting(Throwable reason) throws ApplicationException {
        aborting = reason;
    }

    /** Fails when the contact is aborting. */
    protected void isAborted() throws ApplicationException {
        Throwable reason = aborting;
        if (reason != null) {
            throw new ContactInactiveException(getContact(), this, "contact aborted", reason);
        }
    }
}
