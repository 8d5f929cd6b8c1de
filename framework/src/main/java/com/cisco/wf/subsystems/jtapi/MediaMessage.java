package com.cisco.wf.subsystems.jtapi;

import com.cisco.util.msgq.Message;

/**
 * Base of the media events (logical channel open, RTP started) posted to a call's queue; it holds
 * no call.
 */
public abstract class MediaMessage extends Message {

	public MediaMessage(int id) {
		super(id);
	}
}
