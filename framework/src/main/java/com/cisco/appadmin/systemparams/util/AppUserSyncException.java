package com.cisco.appadmin.systemparams.util;

/**
 * The devices and profiles of the application user could not be synchronized.
 */
public class AppUserSyncException extends Exception {
    private static final long serialVersionUID = 1L;

    public AppUserSyncException(String message, Throwable cause) {
        super(message, cause);
    }
}
