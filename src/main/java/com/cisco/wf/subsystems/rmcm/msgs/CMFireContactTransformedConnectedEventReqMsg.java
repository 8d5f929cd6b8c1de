package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire CONTACT_TRANSFORMED_CONNECTED Event Message class.  
 */ 

public class CMFireContactTransformedConnectedEventReqMsg extends CMEventReqMsg {
        
    /**
     * Creates a new <code>EventRequest</code> instance. 
     * 
     * @param contact contact associated with Event
     * @param resource Resource associated with Event 
     * @param etype Contact Event type
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     */
	public CMFireContactTransformedConnectedEventReqMsg(Contact contact,
	        Object resource, int etype, Date eventTime,
	        Vector connAgents) {
		// Id 37 is MSG_FIRST + 22, MSG_FIRE_TRANSFORMED_CONNECTED_EVENT_REQ. This message carries
		// no call event data.
		super(37, 
		        contact, resource, etype, eventTime, connAgents);
	}

}
