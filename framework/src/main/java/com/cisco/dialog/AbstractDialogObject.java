package com.cisco.dialog;

import com.cisco.app.ApplicationException;

/**
 * Base of dialog objects: keeps the reason it was aborted with.
 */
public abstract class AbstractDialogObject implements DialogObject {

    private volatile ApplicationException abortReason;

    public void abort(ApplicationException reason) {
        abortReason = reason;
    }

    /** Throws the abort reason once the dialog was aborted. */
    protected void isAborted() throws ApplicationException {
        ApplicationException r = abortReason;
        if (r != null) throw r;
    }
}
