/*
 * Base failure of the dialog services, a WFException carrying a message and, in the second form,
 * its cause.
 */
package com.cisco.dialogservices;

import com.cisco.wfapi.WFException;

/**
 * A dialog service (prompting, recognition) failed.
 */
public class DialogServicesException extends WFException {

    public DialogServicesException(String message) {
        super(message);
    }

    public DialogServicesException(String message, Throwable cause) {
        super(message, cause);
    }
}
