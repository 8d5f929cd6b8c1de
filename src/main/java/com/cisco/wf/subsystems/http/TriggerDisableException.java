package com.cisco.wf.subsystems.http;

import com.cisco.wfapi.WFException;

/**
 * This indicates that the Trigger is disabled
 */
public class TriggerDisableException extends WFException {

    public TriggerDisableException() {

		super();
	}

    public TriggerDisableException(String message) {

		super(message);
	}

    
}
