package com.cisco.wf.subsystems.http;

import com.cisco.wfapi.WFException;

/**
 * This indicates that the Trigger maximum concurent session is reached
 */
public class TriggerMaxSessionException extends WFException {

    public TriggerMaxSessionException() {

		super();
	}

    public TriggerMaxSessionException(String message) {

		super(message);
	}

    
}
