package com.cisco.wf.subsystems.rmcm.msgs;

import java.io.Serializable;

/**
 * A request that an agent desktop sends over RMI: the resource it is for, the desktop's IP
 * address and the request number that the response carries back.
 */
public class ADRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    protected String resID;
    protected String ipAddress;
    private int reqID;

    public ADRequest(String theResId, String theIpAddress, int theReqId) {
        resID = theResId;
        ipAddress = theIpAddress;
        reqID = theReqId;
    }

    public String getResID() {
        return resID;
    }

    public int getReqID() {
        return reqID;
    }
}
