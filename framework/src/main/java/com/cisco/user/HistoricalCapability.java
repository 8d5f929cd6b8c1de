package com.cisco.user;

/**
 * The role of a user who runs historical reports. Held by the users whose
 * capability list names "CRS Historical Capability".
 */
public class HistoricalCapability extends Capability {

    private static final long serialVersionUID = 1L;

    public static final String TYPE = "CRS Historical Capability";

    HistoricalCapability(User user) {
        super(user);
    }

    /** The users holding this role. */
    public static UserIterator getUsers() throws UserException {
        return User.getUsersByType(TYPE);
    }
}
