package com.cisco.user;

/**
 * The user's email address; present when the store has one.
 */
public class EmailCapability extends Capability {

    private static final long serialVersionUID = 1L;

    EmailCapability(User user) {
        super(user);
    }

    public String getAddress() {
        return user.entity.getEmail();
    }
}
