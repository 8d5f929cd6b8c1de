package com.cisco.user;

/**
 * The user's phone extension; present when the store has one.
 */
public class TelephonyCapability extends Capability {

    private static final long serialVersionUID = 1L;

    TelephonyCapability(User user) {
        super(user);
    }

    public String getExtension() {
        return user.entity.getExtension();
    }
}
