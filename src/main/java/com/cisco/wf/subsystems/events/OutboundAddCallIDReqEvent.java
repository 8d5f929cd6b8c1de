/*
 * Outbound request event of type OB_ADD_CALL_ID_REQ pairing a fake and a real CallContactID,
 * stamped with the creation time; OutboundEvent.dispatchEvent sends it to outboundAddCallIDReq.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.CallContactID;

import java.util.Date;

public class OutboundAddCallIDReqEvent extends OutboundEvent {

	private CallContactID fakeCallId = null;
	
	private CallContactID realCallId = null;
    
    public OutboundAddCallIDReqEvent(CallContactID fakeCallId, CallContactID realCallId) {
        super(OutboundEvent.OB_ADD_CALL_ID_REQ, new Date());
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
