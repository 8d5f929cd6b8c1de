package com.cisco.user;

/**
 * The role of a user who supervises teams. Held by the users whose
 * capability list names "CRS Supervisor Capability".
 */
public class SupervisorCapability extends Capability {

    private static final long serialVersionUID = 1L;

    public static final String TYPE = "CRS Supervisor Capability";

    SupervisorCapability(User user) {
        super(user);
    }

    /** The users holding this role. */
    public static UserIterator getUsers() throws UserException {
        return User.getUsersByType(TYPE);
    }
}
