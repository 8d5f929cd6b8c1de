package com.cisco.wf.subsystems.jtapi;

import com.cisco.call.CallContact;
import com.cisco.util.msgq.Message;

/**
 * Base of the call events posted to a call's queue: the call the message concerns and its id.
 */
public abstract class CallMessage extends Message {

	private final CallContact call;

	public CallMessage(CallContact call, int id) {
		super(id);
		this.call = call;
	}

	public CallContact getCall() {
		return call;
	}
}
