package com.cisco.http;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import com.cisco.app.Application;
import com.cisco.contact.Contact;

/**
 * A contact made by an HTTP request: the request and the response that answers it. The
 * application answers through the contact's HttpControlChannel.
 */
public abstract class HttpContact extends Contact {

    protected HttpContact(String type, Application application) {
        super(type, application);
    }

    public abstract HttpServletRequest getRequest();

    public abstract HttpServletResponse getResponse();
}
