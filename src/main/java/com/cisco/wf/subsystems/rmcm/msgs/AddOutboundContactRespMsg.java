/*
 * Response message carrying the outcome of adding an outbound contact: the call detail, a success
 * flag and the dialer type, all fixed at construction and read back through getters.
 * getDescription builds one line from the inherited rsrcID and the detail's agent DN and phone
 * number.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.DialerType;

public class AddOutboundContactRespMsg extends OutboundRsrcsMsg {

	private OutboundCallDetail	outboundCallDetail;
	private boolean			isSuccess;
	private DialerType		dialerType = null;

	public AddOutboundContactRespMsg(OutboundCallDetail obCallDetail,
			 boolean success, DialerType dialerType ) {
		// Each outbound message class here passes its own fixed code to the superclass; this one
		// uses 99.
		super(99);
		this.outboundCallDetail = obCallDetail;
		this.isSuccess			= success;
		this.dialerType			= dialerType;
	}

	public DialerType getDialerType() {
		return dialerType;
	}

	public boolean getIsSuccess() {
		return this.isSuccess;
	}

	public OutboundCallDetail getOutboundCallDetail() {
		return this.outboundCallDetail;
	}

	/**
	 * Reads outboundCallDetail without a null check, so describing a message built with a null
	 * detail throws.
	 */
	public String getDescription() {
		StringBuffer outputBuf = new StringBuffer("AddOutboundContactRespMsg: ");

		outputBuf.append(" rsrcID: ");
		outputBuf.append(this.rsrcID);
		outputBuf.append(" ,agentDN: ");
		outputBuf.append(this.outboundCallDetail.getAgentDN());
		outputBuf.append(", outbound phoneNumber:");
		outputBuf.append(this.outboundCallDetail.getPhoneNumber());
		outputBuf.append(" ,isSuccess");
		outputBuf.append(this.isSuccess);

		return outputBuf.toString();
	}
}
