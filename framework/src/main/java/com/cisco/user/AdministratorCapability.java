package com.cisco.user;

/**
 * The role of a user who administers the system. Held by the users whose
 * capability list names "CRS Administrator Capability".
 */
public class AdministratorCapability extends Capability {

    private static final long serialVersionUID = 1L;

    public static final String TYPE = "CRS Administrator Capability";

    AdministratorCapability(User user) {
        super(user);
    }

    /** The users holding this role. */
    public static UserIterator getUsers() throws UserException {
        return User.getUsersByType(TYPE);
    }
}
