/*
 * Extends MRCPMaxErrorsException, so a handler that catches the max-errors exception also catches
 * this one; each constructor forwards its arguments to the matching superclass constructor.
 */
package com.cisco.wf.mrcp.asr.dialog;

public class MRCPTimeoutException extends MRCPMaxErrorsException {
    public MRCPTimeoutException() {
        super();
    }

    public MRCPTimeoutException(String msg) {
        super(msg);
    }

    public MRCPTimeoutException(String msg, int maxErrors) {
        super(msg, maxErrors);
    }

    public MRCPTimeoutException(String msg, Throwable e) {
        super(msg, e);
    }

    public MRCPTimeoutException(String msg, int maxErrors, Throwable e) {
        super(msg, maxErrors, e);
    }
}
