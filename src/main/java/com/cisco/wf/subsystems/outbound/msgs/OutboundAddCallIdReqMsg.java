/*
 * Carries two call contact IDs: the reservationCallId argument is stored as fakeCallId and
 * outboundPreviewCallId as realCallId. Both constructors pass 19 to OutboundMsg.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.CallContactID;

public class OutboundAddCallIdReqMsg extends OutboundMsg {
	private CallContactID fakeCallId = null;
	private CallContactID realCallId = null;
	
	/**
	 * Constructor
	 */
	public OutboundAddCallIdReqMsg()
	{
		// Leaves both IDs null, which getDescription prints as the text null.
		super(19);
	}

	/**
	 * Constructor
	 */
	public OutboundAddCallIdReqMsg(CallContactID reservationCallId, CallContactID outboundPreviewCallId)
	{
		super(19);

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
		return "OutboundAddCallIdReqMsg (fakeCallId:" + fakeCallId 
				+" (realCallId:" + realCallId + ") ";
	}
}
