/*
 * Same layout as OutboundAddCallIdReqMsg, holding the reservation ID as fakeCallId and the
 * outbound preview ID as realCallId. Here both constructors pass 20 to OutboundMsg instead.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.CallContactID;

public class OutboundCleanCallIdReqMsg extends OutboundMsg {
	
	private CallContactID fakeCallId = null;
	private CallContactID realCallId = null;
	
	/**
	 * Constructor
	 */
	public OutboundCleanCallIdReqMsg() 
	{
		// Leaves both IDs null, so the getters return null and getDescription prints null for
		// each.
		super(20);
	}

	/**
	 * Constructor
	 */
	public OutboundCleanCallIdReqMsg(CallContactID reservationCallId, CallContactID outboundPreviewCallId)
	{
		super(20);

		fakeCallId = reservationCallId;
		realCallId = outboundPreviewCallId;
	}

	public CallContactID getFakeCallId()
	{
		return fakeCallId;
	}

	public CallContactID getRealCallId()
	{
		return realCallId;
	}

	/**
	 * Get the message description.
	 */
	@Override
	public String getDescription()
	{
		return "OutboundCleanCallIdReqMsg (fakeCallId:" + fakeCallId 
				+" (realCallId:" + realCallId + ") ";
	}
}
