package com.cisco.wf.subsystems.rmcm.msgs;

import java.io.Serializable;

/**
 * The answer to an ADRequest: same resource, desktop IP address and request number.
 */
public class ADResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String resID;
    protected String ipAddress;
    private int reqID;

    public ADResponse(String theResId, String theIpAddress, int theReqId) {
        resID = theResId;
        ipAddress = theIpAddress;
        reqID = theReqId;
    }

    public int getReqID() {
        return reqID;
    }
}
