package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire PARTY_DISCONNECTED Event Message class
 * This is used when a party of the conference leaves the call.  
 */ 
public class CMFirePartyDisconnectedEventReqMsg extends CMEventReqMsg {
        
    /**
     * Creates a new <code>EventRequest</code> instance
     * when only the contact and event type is known.
     * 
     * @param contact contact associated with Event 
     * @param resource Resource associated with Event
     * @param etype Contact Event type
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     */
    public CMFirePartyDisconnectedEventReqMsg(Contact contact,
            Object resource, int etype, Date eventTime,
            Vector connAgents) {        
        // Id 45 is MSG_FIRST + 30, MSG_FIRE_PARTY_DISCONNECTED_EVENT_REQ. It is also MSG_LAST, the
        // highest id defined.
        super(45, 
                contact, resource, etype,
                eventTime, connAgents);
     }

    /**
     * Creates a new <code>EventRequest</code> instance. 
     * 
     * @param contact contact associated with Event
     * @param resource Resource associated with Event 
     * @param etype Contact Event type
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     * @param ced Meta data for call event
     */
    public CMFirePartyDisconnectedEventReqMsg(Contact contact,
                                    Object resource, int etype, Date eventTime,
                                    Vector connAgents, CallEventData ced) {
        // Same id as the other constructor. This one also forwards call event data.
        super(45, 
              contact, resource, etype, eventTime, connAgents, ced);
    }
}
