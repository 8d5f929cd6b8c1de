package com.cisco.wf.subsystems.jtapi;

import com.cisco.app.ApplicationInterruption;
import com.cisco.util.msgq.Message;

/**
 * Message ID 16. The interruption may be null, in which case the description is just "Interrupted
 * ".
 */
public class InterruptMessage
	extends Message {
	private ApplicationInterruption interruption = null;

	public InterruptMessage() {
		super(16);
		interruption = null;
	}

	public InterruptMessage(ApplicationInterruption interruption) {
		super(16);
		this.interruption = interruption;
	}

	public String getDescription(){
		return ("Interrupted " + ((interruption != null)? interruption.toString(): ""));
	}

	public ApplicationInterruption getApplicationInterruption() {
		return interruption;
	}
	
}
