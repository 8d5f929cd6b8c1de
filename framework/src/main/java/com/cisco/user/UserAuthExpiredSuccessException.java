package com.cisco.user;

/**
 * Authentication refused: The credential was right but has expired; it must be changed soon.
 */
public class UserAuthExpiredSuccessException extends UserException {

    private static final long serialVersionUID = 1L;

    public UserAuthExpiredSuccessException(String message) {
        super(message);
    }
}
