package com.cisco.wf.subsystems.rmcm.msgs;

/**
 * A positive (successful) answer to an agent desktop request.
 */
public class ADPosResponse extends ADResponse {
    private static final long serialVersionUID = 1L;

    public ADPosResponse(String theResId, String theIpAddress, int theReqId) {
        super(theResId, theIpAddress, theReqId);
    }
}
