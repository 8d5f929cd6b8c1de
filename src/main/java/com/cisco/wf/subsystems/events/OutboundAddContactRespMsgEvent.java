/*
 * Outbound event of type OB_RSRC_CONTACT_ADDED carrying an OutboundCallDetail, a success flag and
 * the dialer type; listeners receive it through outboundAddContactEvent.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.DialerType;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundCallDetail;

import java.util.Date;

public class OutboundAddContactRespMsgEvent extends OutboundEvent {

	private static final long serialVersionUID = 1L;
	
	private OutboundCallDetail outboundCallDetail;
	
	private boolean isSuccess;
	
	public OutboundAddContactRespMsgEvent(OutboundCallDetail callDetail, boolean isSuccess, DialerType dialerType) { 
		super(OutboundEvent.OB_RSRC_CONTACT_ADDED, new Date());
		this.outboundCallDetail = callDetail;
		this.isSuccess = isSuccess;
		this.dialerType = dialerType;
	}

    /**
     * Its null initializer runs before the constructor body even though it is written after it, so
     * the constructor's value is kept.
     */
    private DialerType dialerType = null;

    public DialerType getDialerType() {
        return dialerType;
    }
	public boolean isSuccess() {
		return isSuccess;
	}

	public OutboundCallDetail getOutboundCallDetail() {
		return outboundCallDetail;
	}


}
