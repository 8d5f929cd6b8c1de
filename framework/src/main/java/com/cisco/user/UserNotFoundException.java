package com.cisco.user;

/**
 * No user of the given ID.
 */
public class UserNotFoundException extends UserException {

    private static final long serialVersionUID = 1L;

    public UserNotFoundException(String id) {
        super("User not found: " + id);
    }
}
