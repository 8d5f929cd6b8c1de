package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire CONTACT_ORIGINATED Event Message class.  
 */ 

public class CMFireContactOriginatedEventReqMsg extends CMEventReqMsg {
        
    /**
     * Creates a new <code>EventRequest</code> instance. 
     * 
     * @param contact contact associated with Event
     * @param resource Resource associated with Event 
     * @param etype Contact Event type
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     */
    public CMFireContactOriginatedEventReqMsg(Contact contact, 
                                              Object resource, int etype, Date eventTime,
                                              Vector connAgents, CallEventData ced) {
        // Id 40 is MSG_FIRST + 25, MSG_FIRE_ORIGINATED_EVENT_REQ. This is the only constructor, so
        // call event data is always passed to the base.
        super(40, 
              contact, resource, etype, eventTime, connAgents, ced);
    }

}
