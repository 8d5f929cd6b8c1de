package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire CONTACT_SERVICE_INITIATED Event Message class.  
 */ 

public class CMFireContactServiceInitiatedEventReqMsg extends CMEventReqMsg {
        
    /**
     * Creates a new <code>EventRequest</code> instance. 
     * 
     * @param contact contact associated with Event
     * @param resource Resource associated with Event 
     * @param etype Contact Event type
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     */
    public CMFireContactServiceInitiatedEventReqMsg(Contact contact,
                                                    Object resource, int etype, Date eventTime,
                                                    Vector connAgents) {
        // Id 28 is MSG_FIRST + 13, MSG_FIRE_SERVICE_INITIATED_EVENT_REQ. Keep it the same in both
        // constructors.
        super(28, 
              contact, resource, etype, eventTime, connAgents);
                                            
    }

    public CMFireContactServiceInitiatedEventReqMsg(Contact contact,
                                                    Object resource, int etype, Date eventTime,
                                                    Vector connAgents, CallEventData ced) {
        // Variant that also forwards call event data to the base message.
        super(28, 
              contact, resource, etype, eventTime, connAgents, ced);
                                            
    }
    
}
