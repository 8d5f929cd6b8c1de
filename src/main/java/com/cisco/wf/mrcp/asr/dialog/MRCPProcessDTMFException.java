/*
 * An MRCPException subtype whose two constructors hand a message, and optionally a cause, straight
 * to the superclass.
 */
package com.cisco.wf.mrcp.asr.dialog;

import com.cisco.wf.mrcp.MRCPException;

public class MRCPProcessDTMFException extends MRCPException {

    public MRCPProcessDTMFException(String msg) {
        super(msg);
    }

    public MRCPProcessDTMFException(String msg, Throwable e) {
        super(msg, e);
    }
}
