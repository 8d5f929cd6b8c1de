package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire CONTACT_HELD Event Message class.  
 */ 

public class CMFireContactHeldEventReqMsg extends CMEventReqMsg {
    
            
    /**
     * Creates a new <code>EventRequest</code> instance. 
     * 
     * @param contact contact associated with Event
     * @param resource Resource associated with Event 
     * @param etype Contact Event type
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     */
    public CMFireContactHeldEventReqMsg(Contact contact,
                                        Object resource, int etype, Date eventTime,
                                        Vector connAgents) {
        // Id 23 is MSG_FIRST + 8, MSG_FIRE_HELD_EVENT_REQ. Both constructors must keep the same
        // id.
        super(23, 
              contact, resource, etype, eventTime, connAgents);
                                            
    }

    public CMFireContactHeldEventReqMsg(Contact contact,
                                        Object resource, int etype, Date eventTime,
                                        Vector connAgents, CallEventData ced) {
        // Same message id as above, but this constructor also forwards call event data to the base
        // message.
        super(23, 
              contact, resource, etype, eventTime, connAgents, ced);
    }

}
