/*
 * Asks, as message 88, to reserve a given number of outbound resources for one CSQ and dialer
 * type, with an empty resource id in the base.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.DialerType;

public class ReserveOutboundRsrcsReqMsg extends RsrcMgrMsg {
    /**
     * The only constructor always overwrites these defaults, and a null dialerType argument leaves
     * the field null rather than IVR_DIALER.
     */
    private int     csqId           = -1;
    private int     numToRequest    = -1;
    private DialerType  dialerType  = DialerType.IVR_DIALER; 
    
    public ReserveOutboundRsrcsReqMsg(int  CSQId, int numToRequest, DialerType dialerType) {
        super( 88, "" );
        csqId           = CSQId;
        this.numToRequest    = numToRequest;
        this.dialerType = dialerType;
    }

    public int getCsqID() {
        return csqId;
    }
    
    public int getNumToRequest() {
        return numToRequest;
    }
    
    public DialerType getDialerType() {
        return dialerType;
    }
    
    public String getDescription() {
        return "ReserveOutboundRsrcsReqMsg   CSQ:" + csqId + " numToRequest: " + numToRequest + " dialerType:" + dialerType;
    }
}
