package com.cisco.wf.subsystems.jtapi;

import com.cisco.util.msgq.Message;

/**
 * Base of the messages about the workflow (stopped, exception) posted to a call's queue.
 */
public abstract class WFMessage extends Message {

	public WFMessage(int id) {
		super(id);
	}
}
