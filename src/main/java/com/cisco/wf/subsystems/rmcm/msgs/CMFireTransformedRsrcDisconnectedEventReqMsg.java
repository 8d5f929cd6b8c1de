package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.subsystems.rmcm.Contact;

import java.util.Date;
import java.util.Vector;

/**
 * Fire TRANSFORMED_RSRC_DISCONNECTED Event Message class.  
 */ 
public class
CMFireTransformedRsrcDisconnectedEventReqMsg extends CMEventReqMsg {

   protected int oldICDContactID;
   protected String oldICDContactIDStr;
   
   /**
    * Creates a new <code>CMFireTransformedRsrcDisconnectedEventReqMsg</code> instance. 
    * 
    * @param contact contact associated with Event
    * @param resource Resource associated with Event 
    * @param etype Contact Event type
    * @param oldICDContactID - old icd contact id that gets disconnectd
    * @param oldICDContactIDStr - old icd contact id that gets disconnectd in String format
    * @param eventTime Date of Event
    * @param connAgents List of Agent participating in Contact
    */
   public
   CMFireTransformedRsrcDisconnectedEventReqMsg (
                                     Contact contact,
                                     Object resource, int etype,
                                     int oldICDContactID,
                                     String oldICDContactIDStr,
                                     Date eventTime,
                                     Vector connAgents) {

      // Id 36 is MSG_FIRST + 21, MSG_TRANSFORMED_RSRC_DISCONNECTED_EVENT_REQ. Unlike the class
      // name, the constant's name has no FIRE_ prefix.
      super(36,
            contact, resource, etype, eventTime, connAgents);
      // The numeric and string contact ids are stored independently, with no check that they
      // match.
      this.oldICDContactID = oldICDContactID;
      this.oldICDContactIDStr = oldICDContactIDStr;
   }

   public int
   getOldICDContactID() {
      return oldICDContactID; 
   }
   
   public String
   getOldICDContactIDStr() {
      return oldICDContactIDStr; 
   }

}
