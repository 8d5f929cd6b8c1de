package com.cisco.user;

/**
 * The user does not have the capability asked for.
 */
public class CapabilityNotFoundException extends UserException {

    private static final long serialVersionUID = 1L;

    public CapabilityNotFoundException(String userId, Class<?> capability) {
        super("User " + userId + " has no " + capability.getName());
    }
}
