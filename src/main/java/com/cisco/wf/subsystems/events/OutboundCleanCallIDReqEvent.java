/*
 * Outbound request event of type OB_CLEAN_CALL_ID_REQ holding a fake and a real CallContactID,
 * either of which may be null. It is stamped at creation and dispatched to outboundCleanCallIDReq.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.CallContactID;

import java.util.Date;

public class OutboundCleanCallIDReqEvent extends OutboundEvent {

	private CallContactID fakeCallId = null;
	
	private CallContactID realCallId = null;
    
    public OutboundCleanCallIDReqEvent(CallContactID fakeCallId, CallContactID realCallId) {
        super(OutboundEvent.OB_CLEAN_CALL_ID_REQ, new Date());
        this.fakeCallId = fakeCallId;
        this.realCallId = realCallId;
        
    }
    
    public CallContactID getFakeCallId(){
    	return fakeCallId;
    }
    
    public CallContactID getRealCallId(){
    	return realCallId;
    }
}
