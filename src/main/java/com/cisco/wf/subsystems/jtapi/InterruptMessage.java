package com.cisco.wf.subsystems.jtapi;

import com.cisco.app.ApplicationInterruption;
import com.cisco.util.msgq.Message;

/**
 * Message ID MSG_INTERRUPT. The interruption may be null, in which case the description is just "Interrupted
 * ".
 */
public class InterruptMessage
	extends Message {
	private ApplicationInterruption interruption = null;

	public InterruptMessage() {
		super(MessageConstants.MSG_INTERRUPT);
		interruption = null;
	}

	public InterruptMessage(ApplicationInterruption interruption) {
		super(MessageConstants.MSG_INTERRUPT);
		this.interruption = interruption;
	}

	public String getDescription(){
		return ("Interrupted " + ((interruption != null)? interruption.toString(): ""));
	}

	public ApplicationInterruption getApplicationInterruption() {
		return interruption;
	}
	
}
