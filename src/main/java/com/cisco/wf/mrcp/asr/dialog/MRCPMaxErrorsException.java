/*
 * An MRCPException subtype whose constructors forward an optional message, error limit and cause
 * to the matching superclass constructor; MRCPTimeoutException extends it.
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.wf.mrcp.MRCPException;

public class MRCPMaxErrorsException extends MRCPException {
    public MRCPMaxErrorsException() {
        super();
    }

    public MRCPMaxErrorsException(String msg) {
        super(msg);
    }

    /**
     * The error limit is passed through to MRCPException as is.
     */
    public MRCPMaxErrorsException(String msg, int maxErrors) {
        super(msg, maxErrors);
    }

    public MRCPMaxErrorsException(String msg, Throwable e) {
        super(msg, e);
    }

    public MRCPMaxErrorsException(String msg, int maxErrors, Throwable e) {
        super(msg, maxErrors, e);
    }
}
