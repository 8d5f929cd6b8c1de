/*
 * Carries, as message 89, the outbound resources reserved for a CSQ, together with the CSQ id, the
 * requested count and the dialer type.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.DialerType;

import java.util.List;

/**
 * Response message carrying the outbound resources reserved for a CSQ
 */
public class ReserveOutboundRsrcsRespMsg extends RsrcMgrMsg {
    /**
     * Stored by reference from the constructor, so getRsrcs returns the caller's own list and any
     * later changes to it show here.
     */
    protected List rsrcs = null;
    private int  csqId       = -1;
    private int numRequested = -1;
    private DialerType dialerType = DialerType.IVR_DIALER; 
    
    public ReserveOutboundRsrcsRespMsg(int csqId, int numRequested, List rsrcs, DialerType dialerType ) {
        super( 89, "" );
        this.rsrcs = rsrcs;
        this.numRequested = numRequested;
        this.csqId = csqId;
        this.dialerType = dialerType;
    }
    
    public List getRsrcs() {
        return rsrcs;
    }

    public int getCsqID() {
        return csqId;
    }
    
    public int getNumRequested() {
        return numRequested;
    }
    
    public DialerType getDialerType() {
        return dialerType;
    }
    
    public String getDescription() {
        StringBuffer outputBuf = new StringBuffer("ReserveOutboundRsrcsRespMsg:  CSQ: " + csqId + " numRequested: " + numRequested + " dialerType: " + dialerType + " rsrc: " );
        
        // Each element is appended by its toString plus a space, so a list of a and b ends the
        // text with rsrc: a b, while a null list appends the word null.
        if ( rsrcs != null ){
            for ( int i = 0; i < rsrcs.size(); i++ ) {
                outputBuf.append(rsrcs.get(i));
                outputBuf.append(" " );
            }
        } else {
            outputBuf.append(rsrcs);
            outputBuf.append(" " );
        }
        
        return outputBuf.toString();
    }
}
