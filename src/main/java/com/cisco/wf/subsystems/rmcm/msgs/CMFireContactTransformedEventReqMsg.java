package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire CONTACT_TRANSFORMED Event Message class.  
 */ 

public class CMFireContactTransformedEventReqMsg extends CMEventReqMsg {
    
    /**
     * Creates a new <code>EventRequest</code> instance. 
     * 
     * @param source contact associated with Event
     * @param rsrc Resource associated with Event 
     * @param etype Contact Event type
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     */
	public CMFireContactTransformedEventReqMsg(Contact source, Object rsrc, int etype,
	        CallEventData ced, Date eventTime, Vector connAgents) {
		// Id 27 is MSG_FIRST + 12, MSG_FIRE_TRANSFORMED_EVENT_REQ. Call event data comes before
		// eventTime in this constructor's parameters but last in the base call.
		super(27, source, rsrc, etype,
		        eventTime, connAgents, ced);
	}
   
}
