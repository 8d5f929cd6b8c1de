package com.cisco.user.steps;

import com.cisco.log.LogMnemonics;

/**
 * Set of Mnemonics used in log messages. Derive from this if additional
 * mnenmonics are needed
 */
public interface Mnemonics extends LogMnemonics {

    /**
     * Log message keys. Each value equals its constant name; keep them equal when adding keys.
     */
    String USER_STEP_RUNNING = "USER_STEP_RUNNING";
    String USER_STEP_STOPPING = "USER_STEP_STOPPING";
    String USERS_NOT_UNIQUE = "USERS_NOT_UNIQUE";
    String USER_NOT_FOUND = "USER_NOT_FOUND";
    String DATASTORE_IO_ACCESS_EX = "DATASTORE_IO_ACCESS_EX";
    String SPOKEN_NAME_UPLOAD_ERROR = "SPOKEN_NAME_UPLOAD_ERROR";
    /**
     * Authenticate logs under this key for credential failures and workflow exceptions.
     */
    String AUTHENTICATE_ERROR = "AUTHENTICATE_ERROR";
}
