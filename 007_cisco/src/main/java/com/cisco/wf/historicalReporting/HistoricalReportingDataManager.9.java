package com.cisco.wf.historicalReporting;
import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.ContactQueueDetailRecord;
import com.cisco.persistence.entities.ContactRoutingDetailRecord;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactFailedEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactRejectedEvent;
import com.cisco.wf.subsystems.events.ContactTransformedEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Records historical contact reporting data: call, routing, queue and
 * agent connection detail records.
 */
public final class HistoricalReportingDataManager implements
   ContactListener, RsrcListener, RmonListener, OutboundListener, 
   LogLevels, LogRealTimeFailures, OutboundIVRListener, 
   Mnemonics, DataStructureMonitor {

   // fields
   private static Log hrdmLog = null;
   /**
    * Call detail records in progress, keyed by CC_CRDRKey (contact ID plus session sequence
    * number).
    */
   private Hashtable ccdrTable = new Hashtable();
   /**
    * Agent connection detail records in progress, keyed by ACDRKey, so one contact session can
    * hold one record per agent.
    */
   private Hashtable acdrTable = new Hashtable();
   private Hashtable cqdrTable = new Hashtable();
   /**
    * Passed into every call detail record this class creates.
    */
   private int profileID = 0;

   public class CC_CRDRKey {

      /**
       *  Sequence number of the contact's session
       */
      private short sessionSeqNr;

      /**
       *  Unique identifier for a contact              
       */
      private int contactID;

      CC_CRDRKey(int contactID, short sessionSeqNr) {
         this.contactID = contactID;
         this.sessionSeqNr = sessionSeqNr;
      } //end constructor

      /**
       *  Return the contactID.                        
       */
      public long getContactID() {
         // Widened from the int field to long. equals() still compares correctly because the int
         // side is promoted.
         return contactID;
      } //end getContactID

      /**
       *  Return the sessionSeqNr.                     
       */
      public short getSessionSeqNr() {
         return sessionSeqNr;
      } //end getSessionSeqNr

      /**
       * Object's equals().
       */
      public boolean equals(Object obj) {
         CC_CRDRKey cc_crdrObj;
         boolean returntype = false;

         if (obj instanceof CC_CRDRKey) {
            cc_crdrObj = (CC_CRDRKey) obj;

            if ((cc_crdrObj.getContactID() == contactID) &&
               (cc_crdrObj.getSessionSeqNr() == sessionSeqNr)) {
               returntype = true;
            }
         }

         return returntype;
      } //end equals()

      /**
       * Object's hashCode().
       */
      public int hashCode() {
         // Every key hashes to 1, so all keys share one bucket and equals() alone tells entries
         // apart. Any new hashCode must agree with equals() on contactID and sessionSeqNr.
         return 1;
      } //end hashCode()
   } //end class CC_CRDRKey

   public class QueueKey {

      /**
       *  Identifier of the queue target
       */
      private int targetID;
      private byte targetType;
      private byte qIndex;

      QueueKey(int targetID, byte targetType, byte qIndex) {
         this.targetID = targetID;
         this.targetType = targetType;
         this.qIndex = qIndex;
      } //end constructor

      /**
       *  Return the targetID.                        
       */
      public int getTargetID() {
         return targetID;
      } //end getTargetID

      /**
       *  Return the targetType.                     
       */
      public byte getTargetType() {
         return targetType;
      } //end getTargetType

      public byte getQIndex() {
         return qIndex;
      } //end getQIndex

      /**
       * qIndex takes part in equals(). Changing it on a key already stored in a table changes
       * which lookups find that entry. The constant hash means the entry is still reachable under
       * the new index.
       */
      public void setQIndex(byte index) {
         this.qIndex = index;
      } //end setQIndex

      /**
       * Object's equals().
       */
      public boolean equals(Object obj) {
         QueueKey queueObj;
         boolean returntype = false;

         if (obj instanceof QueueKey) {
            queueObj = (QueueKey) obj;

            if ((queueObj.getTargetID() == targetID) &&
                  (queueObj.getTargetType() == targetType) &&
                  (queueObj.getQIndex() == qIndex)) {
               returntype = true;
            }
         }

         return returntype;
      } //end equals()

      /**
       * Object's hashCode().
       */
      public int hashCode() {
         // Constant hash, so a lookup scans every QueueKey in the table and equals() decides the
         // match.
         return 1;
      } //end hashCode()
   } //end class QueueKey


   public class ACDRKey {

      /**
       *  Sequence number of the contact's session
       */
      private short sessionSeqNr;

      /**
       *  Identifier of the agent resource
       */
      private int rsrcID;

      /**
       *  Unique identifier for a contact              
       */
      private int contactID;

      ACDRKey(int contactID, short sessionSeqNr, int rsrcID) {
         this.contactID = contactID;
         this.sessionSeqNr = sessionSeqNr;
         this.rsrcID = rsrcID;
      } //end constructor

      /**
       *  Return the sessionSeqNr.                     
       */
      public short getSessionSeqNr() {
         return sessionSeqNr;
      } //end getSessionSeqNr

      /**
       *  Return the contactID.                        
       */
      public int getContactID() {
         return contactID;
      } //end getContactID

      /**
       *  Return the rsrcID.                        
       */
      public int getRsrcID() {
         return rsrcID;
      } //end getRsrcID

      /**
       * Object's equals().
       */
      public boolean equals(Object obj) {
         ACDRKey acdrObj;

         if (obj instanceof ACDRKey) {
            acdrObj = (ACDRKey) obj;

            if ((acdrObj.getContactID() == contactID) &&
               (acdrObj.getSessionSeqNr() == sessionSeqNr) &&
               (acdrObj.getRsrcID() == rsrcID)) {
               return true;
            }
         }

         return false;
      } //end equals()

      /**
       * Object's hashCode().
       */
      public int hashCode() {
         // Constant hash, so equals() on contactID, sessionSeqNr and rsrcID alone separates agent
         // records.
         return 1;
      } //end hashCode()
   } //end class ACDRKey

   /**
    * Groups a contact session's routing records (in order) with its queue records keyed by
    * QueueKey. This cqdrTable is per bucket and separate from the outer field of the same name.
    */
   public class CR_CQDRBucket {

      /**
       *  List of CRDRs for the Contact.
       */
      private LinkedList crdrList = null;

      /**
       *  List of CQDRs for the Contact.
       */
      private Hashtable cqdrTable = null;

      CR_CQDRBucket() {
      } //end constructor

      /**
       *  Set the CRDR LinkedList.
       */
      public void setCRDRList(LinkedList crdrList) {
         this.crdrList = crdrList;
      } //end setCRDRList

      /**
       *  Set the CQDR Table.
       */
      public void setCQDRTable(Hashtable cqdrTable) {
         this.cqdrTable = cqdrTable;
      } //end setCQDRTable

      /**
       *  Get the CRDR LinkedList.
       */
      public LinkedList getCRDRList() {
         return crdrList;
      } //end getCRDRList

      /**
       * Get the CQDR Table.
       */
      public Hashtable getCQDRTable() {
         return cqdrTable;
      } //end getCQDRTable
   } //end class CR_CQDRBucket

   // rmcm.ContactListener interface methods

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public synchronized void contactRejected(ContactEvent event) {
      // Any exception is logged and swallowed, so a bad event never reaches the caller. A partly
      // updated record may remain in ccdrTable.
      try {

         Calendar calendar = new GregorianCalendar();
         // Local zone offset plus daylight saving offset, in milliseconds, at the time of
         // handling, not at the event time.
         int offset = calendar.get(Calendar.ZONE_OFFSET) +
             calendar.get(Calendar.DST_OFFSET);

         long msGMC = event.getTime().getTime();

         Timestamp timestamp = new Timestamp(msGMC);

         com.cisco.wf.subsystems.rmcm.Contact rmcmContact = null;
         ContactRejectedEvent ev = (ContactRejectedEvent) event;
         rmcmContact = ev.getContact();

         com.cisco.contact.Contact contact =
               ((com.cisco.wf.subsystems.rmcm.Contact) rmcmContact).
            getAppContact();
         int contactID = rmcmContact.getICDContactID();

         com.cisco.call.CallContact callContact = null;
         callContact = (com.cisco.call.CallContact) contact;

         long sessionID = getSessionId(ev.getContact());
         short sessionSeqNr = (short) getSeqNum(ev.getContact());
         short nodeID = getNodeId(ev.getContact());

         hrdmLog.debug("contactRejected - contactID: " + contactID +
               ", sessionSeqNr: " + sessionSeqNr +
               ", sessionID: " + sessionID +
               ", nodeID: " + nodeID);

         ContactCallDetailRecord ccdr = null;
         CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);

         // Reuses a record already started for this contact session. Otherwise a new one is built,
         // but it is not put into ccdrTable here.
         Object ccdrObj = ccdrTable.get(key);

         if ((ccdrObj != null) && (ccdrObj instanceof ContactCallDetailRecord)) {
            ccdr = (ContactCallDetailRecord) ccdrObj;
            hrdmLog.debug("contactRejected - existing ccdr record modified: " +
               ccdr);
         } else if (ccdr == null) {
            ccdr = new ContactCallDetailRecord(sessionID, sessionSeqNr, nodeID,
                  profileID,
                  contactID, rmcmContact.getICDContactIDStr());
            hrdmLog.debug(
               "contactRejected - new ccdr record created: " + ccdr);
         }

         ccdr.setStartDateTime(timestamp);
         // offset is in milliseconds, stored in minutes
         ccdr.setGmtOffset((short) (offset / 60000));

         getAndStoreProtocolCallRefs(callContact, ccdr);


         String origCalledNr = callContact.getOriginalCalledNumber();
         if (origCalledNr != null) {
            ccdr.setOrigCalledNumber(origCalledNr);
         }
         String calledNr = callContact.getCalledNumber();
         setCalledNumber(ccdr, calledNr);
         String origDN = null;
         CallEventData ced = event.getCallEventData();

         // The event's originator type is stored one higher (0 becomes 1, 1 becomes 2, 2 becomes
         // 3). Any other value leaves originator fields and contact type unset.
         switch (ev.getOriginatorType()) {
            case 0:
               ccdr.setOriginatorType((short) 1);
               int origID = getNumericID(ev.getOriginatorId());
               ccdr.setOriginatorID(origID);
               // Without call event data the originator DN is the empty string rather than null.
               if (ced == null) {
                  origDN = "";
               } else {
                  origDN = ced.getCallingDevice();
               }
               setOriginatorDN(ccdr, origDN);
               ccdr.setContactType((short) 3);
               break;
            case 1:
               ccdr.setOriginatorType((short) 2);
               origDN = callContact.getCallingNumber();
               ccdr.setOriginatorDN(origDN);
               ccdr.setOriginatorID(-1);
               ccdr.setContactType((short) 3);
               break;
            case 2:
               ccdr.setOriginatorType((short) 3);
               origDN = callContact.getCallingNumber();
               ccdr.setOriginatorDN(origDN);
               ccdr.setOriginatorID(-1);
               ccdr.setContactType((short) 1);
               break;
         }

         // Rejecting type maps to destination type the same way, shifted by one. The destination
         // ID is always -1 for a rejection.
         switch (ev.getRejectingType()) {
            case 0:
               ccdr.setDestinationType((short) 1);
               ccdr.setDestinationID(-1);
               break;
            case 1:
               ccdr.setDestinationType((short) 2);
               ccdr.setDestinationID(-1);
               break;
            case 2:
               ccdr.setDestinationType((short) 3);
               ccdr.setDestinationID(-1);
               break;
         }

         hrdmLog.debug("contactRejected: origCalledNr = " + origCalledNr);

         String rsrcID = RIMgr.instance().getResID(origCalledNr);
         
         hrdmLog.debug("contactRejected: rsrcID = " + rsrcID);
         // When the original called number resolves to no resource ID, application info is left
         // unset. Call variables are set either way.
         if (rsrcID == null) {
            hrdmLog.debug("contactRejected: Not setting the application info "
                  + "because origCalledNr is either agent's extension");
         } else { 
            setApplicationInfo(ccdr, contact);
         }
         setCallVariables(ccdr, contact);

         // Start and end share the same timestamp and connect time is 0, since a rejected contact
         // never connected.
         ccdr.setEndDateTime(timestamp);
         ccdr.setConnectTime((short) 0);

         // The byte cast keeps only the low 8 bits, sign-extended. For example, a reason of 300 is
         // stored as 44.
         ccdr.setContactDisposition((short)((byte)ev.getRejectReason()));
         ccdr.setDisconnected();
         // The record is written only once its agents are also disconnected. Otherwise it stays
         // pending.
         if (ccdr.getAgentsDisconnected()) {
            writeCCDRToDatabase(ccdr);
         }

      } catch (Exception e) {
         hrdmLog.log("HRDM_EXCEPTION", new Object[] {
                     "contactRejected - throws exception ", e});
      }
   } //end contactRejected

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public synchronized void contactTransformed(ContactEvent event) {
      ContactCallDetailRecord ccdr = null;
      AgentConnectionDetailRecord acdr = null;

      try {

         ContactTransformedEvent ev = (ContactTransformedEvent) event;
         int newContactID = ev.getCallEventData().getNewContactId();
         int oldContactID = ev.getCallEventData().getOldContactId();
         String newContactIDString = ev.getCallEventData().getNewContactIdStr();

         long sessionID = getSessionId(ev.getContact());
         short sessionSeqNr = (short) getSeqNum(ev.getContact());
         short nodeID = getNodeId(ev.getContact());
         Resource rsrc = (Resource) ev.getResource();

         hrdmLog.debug("contactTransformed - newContactID: " + newContactID +
               ", oldContactID: " + oldContactID +
               ", sessionSeqNr: " + sessionSeqNr +
               ", sessionID: " + sessionID +
               ", newContactIDStr: " + newContactIDString +
               ", nodeID: " + nodeID);


         CC_CRDRKey old_key = new CC_CRDRKey(oldContactID, sessionSeqNr);
         CC_CRDRKey temp_key = old_key;
         CC_CRDRKey new_key = new CC_CRDRKey(newContactID, sessionSeqNr);
         short tempSessionSeqNr = 0;

          // The record may be held under an earlier sequence number of the old contact. The loop
          // probes sessionSeqNr-1 down to 0. For example, 3 probes 2, 1, 0, and a sequence number
          // of 0 or below probes nothing.
          Object ob = ccdrTable.get(old_key);

         if(ob == null)
         {
            hrdmLog.debug("ContactTransformed: Could not find ccdr, so decrement seq no");
            //check for a matching sessionID with a lower seq num
            for( tempSessionSeqNr = sessionSeqNr; tempSessionSeqNr > 0; )
            {
              tempSessionSeqNr--;
              temp_key = new CC_CRDRKey(oldContactID, tempSessionSeqNr);
              ob = ccdrTable.get(temp_key);
              if (ob != null)
              {
                break;
              }
            }
         }

	    // The found record is re-keyed in place: its contact ID, string ID and primary key move to
	    // the new contact and the current session ID and sequence number.
	    if ((ob != null) && (ob instanceof ContactCallDetailRecord)) 
	    {
	      hrdmLog.debug("contactTransformed : WE FOUND the CCDR with seq no:" + tempSessionSeqNr);
	      ccdr = (ContactCallDetailRecord) ob;
	      ccdr.setContactID(newContactID);
	      ccdr.setContactIDStr(newContactIDString);
	      ccdr.getContactCallDetailPK().setSessionID(sessionID);
	      ccdr.getContactCallDetailPK().setSessionSeqNum(sessionSeqNr);
	      ccdrTable.remove(temp_key);
	      ccdr.setTransformedEv();

            //there is a slight key overlapping problem possible here.  The new 
            //contact ID may already be present in the hashtable with a 
            //lesser sequence number.  We will check for and remove, if exists.
             temp_key = new CC_CRDRKey(newContactID, tempSessionSeqNr);
             ob = ccdrTable.get(temp_key);
             if (ob != null)
             {
               hrdmLog.debug("ContactTransformed: remove ccdr with contactID:"+
                             newContactID+ " seqNum:"+tempSessionSeqNr);
	         ccdrTable.remove(temp_key);
             }

	    //now add the entry with the new contact ID
	       ccdrTable.put(new_key, ccdr);
	    }
	    else
	    {
	      hrdmLog.debug("ContactTransformed: Could not find ccdr");
	    }

         // Same downward search as for the call record, this time for the session's last routing
         // record.
         ob = getLastCRDR(old_key);
         temp_key = old_key;

         if (ob == null)
         {
            hrdmLog.debug("ContactTransformed: Could not find crdr, so decrement seq num");
            for (tempSessionSeqNr = sessionSeqNr; tempSessionSeqNr > 0; ) {
              tempSessionSeqNr--;
              temp_key = new CC_CRDRKey(oldContactID, tempSessionSeqNr);
              ob = getLastCRDR(temp_key);
              if (ob != null) {
                break;
              }
            }
         }

         if ((ob != null) && (ob instanceof ContactRoutingDetailRecord)) {
            hrdmLog.debug("contactTransformed : WE FOUND the CRDR with seq num:" 
                          + tempSessionSeqNr);

            // The whole bucket moves. Every routing and queue record in it is updated in place,
            // then the bucket is added back under new_key.
            CR_CQDRBucket cr_cqdrBucket = removeCR_CQDRBucket(temp_key);
            LinkedList crdrList = cr_cqdrBucket.getCRDRList();
            if (crdrList != null) {
               ListIterator iterator = crdrList.listIterator(0);
               while (iterator.hasNext()) {
                  ContactRoutingDetailRecord crdrItem =
                     (ContactRoutingDetailRecord) iterator.next();
                  crdrItem.setContactID(newContactID);
                  crdrItem.setContactIDStr(newContactIDString);
                  crdrItem.getContactRoutingDetailPK().setSessionID(sessionID);
                  crdrItem.getContactRoutingDetailPK().setSessionSeqNum(sessionSeqNr);
               }
            }

            // Local table of this bucket's queue records. It shadows the outer cqdrTable field.
            Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
            if (cqdrTable != null) {
               Enumeration e = cqdrTable.keys();
               while (e.hasMoreElements()) {
                  QueueKey qKey = (QueueKey) e.nextElement();
                  ContactQueueDetailRecord cqdrItem =
                     (ContactQueueDetailRecord) cqdrTable.get(qKey);
                  cqdrItem.setContactID(newContactID);
                  cqdrItem.setContactIDStr(newContactIDString);
                  cqdrItem.getContactQueueDetailPK().setSessionID(sessionID);
                  cqdrItem.getContactQueueDetailPK().setSessionSeqNum(sessionSeqNr);
               }
            }
            addCR_CQDRBucket(new_key, cr_cqdrBucket);
         } else {
            hrdmLog.debug("contactTransformed: could not find crdr");
         }

         // Agent records are moved only when the event names a resource, because the resource ID
         // is part of ACDRKey.
         if (rsrc != null) {
            int rsrcID = getNumericID(rsrc.getID());
            ACDRKey old_acdr_key = new ACDRKey(oldContactID, sessionSeqNr, rsrcID);
            ACDRKey temp_acdr_key = old_acdr_key;
            ACDRKey new_acdr_key = new ACDRKey(newContactID, sessionSeqNr, rsrcID);

             // Searches lower sequence numbers of the old contact with the same resource ID, as
             // above.
             ob = acdrTable.get(old_acdr_key);
 
            if(ob == null)
            {
             hrdmLog.debug("contactTransformed: could not find acdr, so decrement seq num"); 
             for (tempSessionSeqNr = sessionSeqNr; tempSessionSeqNr > 0; ) 
             {
               tempSessionSeqNr--;
               temp_acdr_key = new ACDRKey(oldContactID, tempSessionSeqNr, rsrcID);
               ob = acdrTable.get(temp_acdr_key);
               if(ob != null)
                  break;
             }
            }

            if ((ob != null) && (ob instanceof AgentConnectionDetailRecord)) {
               hrdmLog.debug("contactTransformed : WE FOUND the ACDR with seq num:" 
                             + tempSessionSeqNr);
               acdr = (AgentConnectionDetailRecord) ob;
               acdr.setContactID(newContactID);
               acdr.setContactIDStr(newContactIDString);
               acdr.getAgentConnectionDetailPK().setSessionID(sessionID);
               acdr.getAgentConnectionDetailPK().setSessionSeqNum(sessionSeqNr);
               // Removed under the key it was found with, then stored under the new contact ID and
               // current sequence number.
               acdrTable.remove(temp_acdr_key);
               acdrTable.put(new_acdr_key, acdr);
            } else {
               hrdmLog.debug("contactTransformed : could not find acdr");
            }
         }

      } catch (Exception e) {
         // Failures are logged only. Tables may be left partly re-keyed, for example call record
         // moved but agent record not.
         hrdmLog.log("HRDM_EXCEPTION", new Object[] {
                     "contactTransformed - throws exception ", e});
      }

   } //end contactTransformed

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactTransformedDisconnected(ContactEvent event) {
   } //end contactTransformedDisconnected

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactTransformedQueued(ContactEvent event) {
   } //end contactTransformedQueued

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactTransformedRsrcDisconnected(ContactEvent event) {
   } //end contactTransformedRsrcDisconnected

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactTransformedConnected(ContactEvent event) {
   } //end contactTransformedConnected

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactServiceInitiated(ContactEvent event) {
   } //end contactServiceInitiated

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactEnded(ContactEvent event) {
   } //end contactEnded

   /**
   * Sets the call result of the connected agents' ACDRs of a failed
   * outbound contact.
   * INPUT:        ContactEvent event
   * RETURN VALUE: None                       
   */
   public synchronized   void contactFailed(ContactEvent event){

   // Unlike contactRejected, this method has no try/catch, so exceptions from casts or lookups
   // reach the caller.
   ContactFailedEvent ev = (ContactFailedEvent) event;
   int contactID         = ev.getContact().getICDContactID();
   com.cisco.wf.subsystems.rmcm.Contact rmcmContact = ev.getContact(); 
   com.cisco.contact.Contact contact = 
                               ( ( (com.cisco.wf.subsystems.rmcm.Contact)
                               rmcmContact).getAppContact());
   com.cisco.call.CallContact callContact = null;
   callContact = (com.cisco.call.CallContact) contact;
   long sessionID        = getSessionId(ev.getContact());
   short  sessionSeqNr   = (short)getSeqNum(ev.getContact());
   short  nodeID         = getNodeId(ev.getContact());
   hrdmLog.debug("ContactFailed - contactID: " + contactID +
                             ", sessionSeqNr: " + sessionSeqNr + 
                             ", sessionID: "  + sessionID + 
                             ", nodeID: " + nodeID);
   ContactCallDetailRecord ccdr = null;
   CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);
   Object ob = ccdrTable.get(key);
   // Nothing happens unless a call record already exists for this contact session. No record is
   // created here.
   if ((ob != null) && (ob instanceof ContactCallDetailRecord)) {
       ccdr = (ContactCallDetailRecord) ob;
       hrdmLog.debug("ContactFailed - found CCDR");
       // Protocol call references are refreshed even when the contact is not outbound.
       getAndStoreProtocolCallRefs(callContact, ccdr);
       if( ccdr.isOutbound() ){
           //Get outbound agent resIDs
           Resource resource = null;
           String rsrcIDStr  = null;
           int rsrcIDInt     = -1;

           Vector connectedAgts = ev.getConnectedAgents();
           // A null list means no agent records are updated. Entries that are not Resource objects
           // are skipped.
           if( connectedAgts != null){
              int  numConnAgts = connectedAgts.size();
              for(int i=0;i<numConnAgts;i++){
                if(connectedAgts.elementAt(i) instanceof Resource ) {
                    resource = (Resource)connectedAgts.elementAt(i);
                    rsrcIDStr = resource.getID();
                    rsrcIDInt = getNumericID(rsrcIDStr);
                    // The guard avoids building the debug string when debug logging is off.
                    if(hrdmLog.isEnabled(DEBUG)){
                       hrdmLog.debug("ContactFailed - connectedAgts["+ i+ "]:"+rsrcIDStr);
                    }
                    ACDRKey a_key = new ACDRKey(contactID,sessionSeqNr,rsrcIDInt);
                    ob = acdrTable.get(a_key);
                    // Only agent records already keyed by this contact, sequence number and
                    // resource are updated. No new record is added.
                    if((ob != null) &&(ob instanceof AgentConnectionDetailRecord)){
                       hrdmLog.debug("ContactFailed - found ACDR to set CallResult");
                       AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord)ob;
                       acdr.setOBFailure();
                       int cause = ev.getEventCause();
                       // Call result is 4 by default and 11 when the event cause is 6.
                       short result = 4;
                       if( cause == 6 ){
                           result = 11;
                       }
                       acdr.setCallResult(result);
                    }
                }// if
              }
           } // if(connectedAgts)

       } //if(ccdr.isOutbound())
  } // if ((ob! = null) && ..

  }//end contactFailed

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactRsrcRTPStarted(ContactEvent event) {
   } //end contactRsrcRTPStarted

   /**
    *  Invoked by a Contact's underlying application control layer
    * @param event A <code>ContactEvent</code> from a contact's underlying
    * application control layer.
    */
   public void contactRsrcRTPStopped(ContactEvent event) {
   } //end contactRsrcRTPStopped

} //end class HistoricalReportingDataManager
