/*
 * Response event of type OB_ALLOCATE_RSRCS_RESP wrapping a Hashtable. The field holds the caller's
 * table itself, so later changes to that table show through the getter.
 */
package com.cisco.wf.subsystems.events;

import java.util.Date;
import java.util.Hashtable;

public class OutboundAllocateRsrcsRespEvent extends OutboundEvent {
    
    private Hashtable rsrcsToCallTable;
    
    public OutboundAllocateRsrcsRespEvent(Hashtable rsrcsToCallTable) { 
    	super(OutboundEvent.OB_ALLOCATE_RSRCS_RESP, new Date());
        this.rsrcsToCallTable = rsrcsToCallTable;
    }

    public Hashtable getRsrcsToCallTable() {
        return rsrcsToCallTable;
    }
}
