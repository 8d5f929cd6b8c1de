package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire CONTACT_TALKING Event Message class.  
 */ 

public class CMFireContactTalkingEventReqMsg extends CMEventReqMsg {
    
      
    /**
     * Creates a new <code>EventRequest</code> instance. 
     * 
     * @param contact contact associated with Event
     * @param resource Resource associated with Event 
     * @param etype Contact Event type
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     */
    public CMFireContactTalkingEventReqMsg(Contact contact, Object resource,
                                           int etype, Date eventTime, Vector connAgents) {
        // Id 24 is MSG_FIRST + 9, MSG_FIRE_TALKING_EVENT_REQ.
        super(24, contact, resource, etype,
              eventTime, connAgents);
    }

    public CMFireContactTalkingEventReqMsg(Contact contact, Object resource,
                                           int etype, Date eventTime, Vector connAgents,
                                           CallEventData ced) {
        // Variant that also forwards call event data. It must use the same id, 24.
        super(24, contact, resource, etype,
              eventTime, connAgents, ced);
    }
}
