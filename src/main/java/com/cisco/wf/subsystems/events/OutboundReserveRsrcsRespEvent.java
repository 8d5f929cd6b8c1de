/*
 * Response event of type OB_RESERVE_RSRCS_RESP reporting, for a CSQ, how many resources were
 * requested, the list of resources and the dialer type; it is dispatched to
 * outboundReserveRsrcsResp.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.DialerType;

import java.util.Date;
import java.util.List;

public class OutboundReserveRsrcsRespEvent extends OutboundEvent {

    private int csqId = -1;
    private int numRequested = -1;
    protected List rsrcs = null;

    /**
     * The IVR_DIALER default is always overwritten by the constructor, even when the argument is
     * null.
     */
    private DialerType dialerType = DialerType.IVR_DIALER;
    
    /**
     * Constructor
     */
    public OutboundReserveRsrcsRespEvent(int csqId, int numRequested, List rsrcs, DialerType dialerType) {
        super(OutboundEvent.OB_RESERVE_RSRCS_RESP, new Date());
        this.csqId = csqId;
        this.numRequested = numRequested;
        this.rsrcs = rsrcs;
        this.dialerType = dialerType;
        
    }

    public int getCsqID() {
        return this.csqId;
    }
    
    public int getNumRequested() {
        return this.numRequested;
    }
    
    public List getRsrcs() {
        return this.rsrcs;
    }

    public DialerType getDialerType() {
        return dialerType;
    }
}
