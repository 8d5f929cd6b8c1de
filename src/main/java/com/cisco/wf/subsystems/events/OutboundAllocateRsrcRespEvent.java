/*
 * Response event of type OB_ALLOCATE_RSRC_RESP tying one resource ID string to an ICDCall; it is
 * dispatched to outboundAllocateRsrcResp with a creation timestamp.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.ICDCall;

import java.util.Date;

public class OutboundAllocateRsrcRespEvent extends OutboundEvent {

    private String rsrcID;
    private ICDCall realCall;
    
    public OutboundAllocateRsrcRespEvent(String rsrcID, ICDCall realCall) {
        super(OutboundEvent.OB_ALLOCATE_RSRC_RESP, new Date());
        this.rsrcID = rsrcID;
        this.realCall = realCall;
    }

    public String getRsrcID() {
        return rsrcID;
    }
    
    public ICDCall getRealCall() {
        return realCall;
    }
}
