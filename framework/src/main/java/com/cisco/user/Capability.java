package com.cisco.user;

import java.io.Serializable;

/**
 * Something a user has or can do; each kind is a subclass, looked up with User.getCapability.
 */
public abstract class Capability implements Serializable {

    private static final long serialVersionUID = 1L;

    protected final User user;

    public User getUser() {
        return user;
    }

    protected Capability(User user) {
        this.user = user;
    }
}
