package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire CONTACT_NOTANSWERED Event Message class.  
 */ 

public class CMFireContactNotAnsweredEventReqMsg extends
    CMEventReqMsg  {
    
    /**
     * Creates a new <code>EventRequest</code> instance. 
     * 
     * @param contact contact associated with Event
     * @param resource Resource associated with Event 
     * @param etype Contact Event type
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     */
    public CMFireContactNotAnsweredEventReqMsg(Contact contact,
                                               Object resource, int etype, Date eventTime,
                                               Vector connAgents) {
        // Id 19 is MSG_FIRST + 4, MSG_FIRE_NOT_ANSWERED_EVENT_REQ. Keep both constructors on the
        // same id.
        super(19, 
              contact, resource, etype, eventTime, connAgents);
                                            
    }

    public CMFireContactNotAnsweredEventReqMsg(Contact contact,
                                               Object resource, int etype, Date eventTime,
                                               Vector connAgents, CallEventData ced) {
        // Variant of the constructor above that also forwards call event data to the base message.
        super(19, 
              contact, resource, etype, eventTime, connAgents, ced);
    }

}
