package com.cisco.user;

import java.util.EventObject;

/**
 * A user was created, modified or deleted; the source is the user ID.
 */
public class UserEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    public UserEvent(String id) {
        super(id);
    }

    public String getId() {
        return (String) getSource();
    }
}
