package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire CONTACT_TRANSFORMED_DISCONNECTED Event Message class.  
 */ 
public class
CMFireContactTransformedDisconnectedEventReqMsg
                              extends CMEventReqMsg {

   /**
    * The numeric and string forms are stored separately and never checked against each other.
    * Either may be set without the other.
    */
   protected int oldICDContactID;
   protected String oldICDContactIDStr;
   
   /**
    * Creates a new <code>CMFireContactTransformedDisconnectedEventReqMsg</code> instance
    * with the current time as event time. 
    * 
    * @param contact contact associated with Event
    * @param resource Resource associated with Event 
    * @param etype Contact Event type
    * @param oldICDContactID - old icd contact id that gets disconnectd
    * @param oldICDContactIDStr - old icd contact id that gets disconnectd (String)
    * @param connAgents List of Agent participating in Contact
    */
   public
   CMFireContactTransformedDisconnectedEventReqMsg (
                                     Contact contact,
                                     Object resource, int etype,
                                     int oldICDContactID, String oldICDContactIDStr,
                                     Vector connAgents) {

      // Id 34 is MSG_FIRST + 19, MSG_FIRE_TRANSFORMED_DISCONNECTED_EVENT_REQ. The event time is
      // taken when the message is built, so any delay before construction shifts the reported
      // time.
      super(34,
            contact, resource, etype, new Date(), connAgents);
   
      this.oldICDContactID = oldICDContactID;
      this.oldICDContactIDStr = oldICDContactIDStr;
   }
   
   /**
    * Creates a new <code>CMFireContactTransformedDisconnectedEventReqMsg</code> instance. 
    * 
    * @param contact contact associated with Event
    * @param resource Resource associated with Event 
    * @param etype Contact Event type
    * @param oldICDContactID - old icd contact id that gets disconnectd
    * @param oldICDContactIDStr - old icd contact id that gets disconnectd (String)
    * @param eventTime Date of Event
    * @param connAgents List of Agent participating in Contact
    */
   public
   CMFireContactTransformedDisconnectedEventReqMsg (
                                     Contact contact,
                                     Object resource, int etype,
                                     int oldICDContactID, String oldICDContactIDStr,
                                     Date eventTime, Vector connAgents) {

      // Same id, 34, as the other constructor. Here the caller supplies the event time.
      super(34,
            contact, resource, etype, eventTime, connAgents);
      this.oldICDContactID = oldICDContactID;
      this.oldICDContactIDStr = oldICDContactIDStr;
   }

   /**
    * Gets the old contact id that got disconnected in numeric format.
    *
    */
   public int 
   getOldICDContactID() {
      return oldICDContactID; 
   }
   
   /**
    * Gets the old contact id that got disconnected in string format.
    *
    */
   public String 
   getOldICDContactIDStr() {
      return oldICDContactIDStr;
   }

}
