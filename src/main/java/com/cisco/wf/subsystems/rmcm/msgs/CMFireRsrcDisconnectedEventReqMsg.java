package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire RSRC_DISCONNECTED Event Message class.  
 */ 

public class CMFireRsrcDisconnectedEventReqMsg
    extends CMEventReqMsg {
    
    /**
     * Creates a new <code>CMFireRsrcDisconnectedEventReqMsg</code> instance
     * when only the contact and the event type is known. 
     * 
     * @param contact contact associated with Event
     * @param resource the resource that disconnects from purview
     * @param etype Contact Event type
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     */
    public CMFireRsrcDisconnectedEventReqMsg(
            Contact contact, Object resource, int etype, Date eventTime,
            Vector connAgents) {
        // Id 22 is MSG_FIRST + 7, MSG_FIRE_RSRC_DISCONNECTED_EVENT_REQ. All three constructors
        // must keep it.
        super(22, 
              contact, resource, etype, eventTime, connAgents);
    }
    
    /**
     * Creates a new <code>CMFireRsrcDisconnectedEventReqMsg</code> instance. 
     * 
     * @param contact contact associated with Event
     * @param resource the resource that disconnects from purview
     * @param etype Contact Event type
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     * @param ced CallEventData meta data for this event
     */
    public CMFireRsrcDisconnectedEventReqMsg(
            Contact contact, Object resource, int etype, Date eventTime,
            Vector connAgents, CallEventData ced) {
        // Adds call event data to the base message, with the same id, 22.
        super(22, 
              contact, resource, etype, eventTime, connAgents, ced);
    }

    /** 
     * Creates a new <code>CMFireRsrcDisconnectedEventReqMsg</code> instance.
     * 
     * @param contact contact associated with Event
     * @param resource the resource that disconnects from purview
     * @param etype Contact Event type
     * @param acmiCallType acmi call type for the resource
     * @param eventTime Date of Event
     * @param connAgents List of Agent participating in Contact
     * @param ced CallEventData meta data for this event
     */
    public CMFireRsrcDisconnectedEventReqMsg(
            Contact contact, Object resource, int etype,
            int acmiCallType, Date eventTime,
            Vector connAgents, CallEventData ced) {
        // Uses the base overload that takes acmiCallType as well as call event data. There is no
        // form with acmiCallType but without call event data.
        super(22, 
              contact, resource, etype, acmiCallType, eventTime, connAgents, ced);
    }
}
