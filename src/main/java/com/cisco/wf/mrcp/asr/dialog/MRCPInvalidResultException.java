/*
 * An MRCPException subtype whose two constructors pass a message, and optionally a cause, straight
 * to the superclass.
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.wf.mrcp.MRCPException;

public class MRCPInvalidResultException extends MRCPException {

    public MRCPInvalidResultException(String msg) {
        super(msg);
    }

    public MRCPInvalidResultException(String msg, Throwable e) {
        super(msg, e);
    }
}
