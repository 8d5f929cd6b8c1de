package com.cisco.user;

/**
 * The user's name; present when the store has a first or last name.
 */
public class NameCapability extends Capability {

    private static final long serialVersionUID = 1L;

    NameCapability(User user) {
        super(user);
    }

    public String getFirstName() {
        return user.entity.getFirstName();
    }

    public String getLastName() {
        return user.entity.getLastName();
    }
}
