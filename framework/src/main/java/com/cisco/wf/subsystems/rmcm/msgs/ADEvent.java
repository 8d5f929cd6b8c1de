package com.cisco.wf.subsystems.rmcm.msgs;

import java.io.Serializable;

/**
 * An unsolicited event sent to an agent desktop, with a message text and a reason code.
 */
public class ADEvent implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String resID;
    protected String ipAddress;
    protected int eventID;
    protected String message;
    protected ADReasonCode reasonCode;

    public ADEvent(String theResId, String theIpAddress, int theEventId, String theMessage,
                   ADReasonCode theReasonCode) {
        resID = theResId;
        ipAddress = theIpAddress;
        eventID = theEventId;
        message = theMessage;
        reasonCode = theReasonCode;
    }
}
