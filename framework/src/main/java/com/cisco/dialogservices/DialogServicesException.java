package com.cisco.dialogservices;

/**
 * A dialog service (prompting, recognition) failed.
 */
public class DialogServicesException extends Exception {

    public DialogServicesException(String message) {
        super(message);
    }
}
