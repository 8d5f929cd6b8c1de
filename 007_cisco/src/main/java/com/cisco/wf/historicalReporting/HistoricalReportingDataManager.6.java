package com.cisco.wf.historicalReporting;
import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactHeldEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactTalkingEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundIVRCallDetail;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundIVRDialingListData;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Builds contact call detail records (CCDRs) and agent connection detail records (ACDRs) from
 * contact events and keeps the open ones in hashtables until they are written. Every handler shown
 * is synchronized on this instance, so the table lookups and updates inside one handler don't
 * interleave with another handler's.
 */
public final class HistoricalReportingDataManager implements ContactListener, 
							     RsrcListener,
							     RmonListener,
							     OutboundListener,
                                                             LogLevels,
                                                             LogRealTimeFailures,
                                                             OutboundIVRListener,
							     Mnemonics,
							     DataStructureMonitor {
  private static Log hrdmLog 		  = null;
  private Hashtable rsrcTable             = new Hashtable ();
  private Hashtable ccdrTable		  = new Hashtable ();
  /**
   * Filled elsewhere; contactIVRDisconnected removes the entry it uses, so a second disconnect for
   * the same application contact finds nothing and writes no CCDR.
   */
  private Hashtable <Integer, CallContact> appContactIDToRmCmContactID = new Hashtable <Integer, CallContact>();
  private Hashtable acdrTable		  = new Hashtable ();
  private Vector non_kw_agents	          = new Vector();

  /**
   * Stored into contactDisposition; CLEARED is applied after HANDLED, so an admin clear takes
   * priority.
   */
  public static byte HANDLED              = 2;
  public static byte CLEARED              = 99;
  /**
   * Only counts removals for the debug log.
   */
  private long removeRSRC                 = 0;

  /**
  * Hashtable key for contact call detail records, made of
  * contactID and sessionSeqNr.
  */
  public class CC_CRDRKey {
    private short sessionSeqNr;
    private int contactID;

    CC_CRDRKey (int contactID, short sessionSeqNr) {
      this.contactID = contactID;
      this.sessionSeqNr = sessionSeqNr;
    }

    public long getContactID () {
      return contactID;
    }
    public short getSessionSeqNr () {
      return sessionSeqNr;
    }

    public boolean equals (Object obj) {
       boolean returntype = false;
       if (obj instanceof CC_CRDRKey) {
         CC_CRDRKey cc_crdrObj = (CC_CRDRKey) obj;
         if ((cc_crdrObj.getContactID() == contactID) && (cc_crdrObj.getSessionSeqNr() == sessionSeqNr)) {
           returntype = true;
         }
       }
       return returntype;
    }

    /**
     * Constant hash: any replacement must stay consistent with equals and may use only contactID
     * and sessionSeqNr.
     */
    public int hashCode () {
      return 1;
    }
  }

  /**
   * Hashtable key for agent connection detail records: contactID, sessionSeqNr and the numeric
   * resource ID must all match.
   */
  public class ACDRKey {
    private short sessionSeqNr;
    private int rsrcID;
    private int contactID;
    
    ACDRKey (int contactID, short sessionSeqNr, int rsrcID) {
      this.contactID = contactID;
      this.sessionSeqNr = sessionSeqNr;
      this.rsrcID = rsrcID;
    }
    
    public short getSessionSeqNr () {
      return sessionSeqNr;
    }
    public int getContactID () {
      return contactID;
    }
    public int getRsrcID () {
      return rsrcID;
    }
    
    public boolean equals (Object obj) {
      if (obj instanceof ACDRKey) {
        ACDRKey acdrObj = (ACDRKey) obj;
        if ((acdrObj.getContactID() == contactID) && (acdrObj.getSessionSeqNr() == sessionSeqNr) &&
            (acdrObj.getRsrcID() == rsrcID)) {
          return true;
        }
      }
      return false;
    }
    
    /**
     * Constant hash: any replacement must stay consistent with equals and may use only the three
     * key fields.
     */
    public int hashCode () {
      return 1;
    }
  }
  
  /**
   * Finishes and writes the CCDR of an IVR contact. A campaignID of -1 skips the dialing list
   * lookup. Exceptions are logged, not thrown.
   */
  public synchronized void contactIVRDisconnected(com.cisco.contact.ContactEvent ev, int campaignID) {
    try {
      long msGMC = ev.getTime().getTime();
      Timestamp timestamp = new Timestamp(msGMC);
      Contact contact = ev.getContact();
      com.cisco.call.CallContact callContact = (com.cisco.call.CallContact)contact;
      int appContactID = contact.getId();
      hrdmLog.debug ("contactIVRDisconnected - appContactID: " + appContactID);
      
      CallContact rmcmContact = appContactIDToRmCmContactID.remove(new Integer(appContactID));
      if (rmcmContact != null) {
        int contactID = rmcmContact.getICDContactID();
        long sessionID = getSessionId(rmcmContact);
        // The cast keeps only the low 16 bits of the sequence number.
        short sessionSeqNr = (short) getSeqNum(rmcmContact);
        short nodeID = getNodeId (rmcmContact);
        hrdmLog.debug ("contactIVRDisconnected - contactID: " + contactID + ", sessionSeqNr: "
               + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID);
        
        // Look for the CCDR under the current sequence number and fall back
        // to lower sequence numbers until one is found or none is left.
        boolean found = false;
        CC_CRDRKey key = null;
        Object ob =  null;
        ContactCallDetailRecord ccdr = null;
        // Ends by writing a record or by returning at sequence number 0. A negative sequence
        // number gets one lookup and then returns.
        while (!found) {
          key = new CC_CRDRKey(contactID, sessionSeqNr);
          ob = ccdrTable.get(key);
          if ((ob != null) && (ob instanceof ContactCallDetailRecord)) {
            found = true;
            hrdmLog.debug("contactIVRDisconnected : WE FOUND the CCDR");
            ccdr = (ContactCallDetailRecord) ob;
            ccdr.setEndDateTime(timestamp);
            // Protocol call reference info captured from the 
            // underlying call contact
            getAndStoreProtocolCallRefs(callContact, ccdr);
            // some calculation start to set the connectTime
            long start = ccdr.getStartDateTimeMilliSec();
            // Seconds, truncated; for example 125,400 ms gives 125. Durations over 32767 seconds
            // don't fit in a short.
            ccdr.setConnectTime((short)((msGMC - start)/1000));
            ccdr.setDisconnected();

            // For IVR OutBound calls, contactType needs to be set to IVR_OUTBOUND,
            // callResult needs to be set, originatorDN, Type and ID need to be set
            // to DN, Type and ID of the Customer instead of CALLMANAGER,
            // destinationDN, Type and ID need to be set to DN, Type and ID of the
            // of the CALLMANAGER instead of the Customer.
            // To be able to do this we keep a hash map that associates campaignID
            // and Outbound IVR call ANSWER event DN with entries in dialing list.
            if (ccdr.isIVROutbound()) {
              hrdmLog.debug("contactIVRDisconnected - its an IVR Outbound Call");
              // Set contactType to 7 ( IVR_OUTBOUND )
              ccdr.setContactType((short)7);
              hrdmLog.debug("contactIVRDisconnected - Setting contactType to IVR_OUTBOUND");
              // Set ContactDisposition to 'HANDLED' (2)
              ccdr.setContactDisposition((short)HANDLED);
              hrdmLog.debug("contactIVRDisconnected - Setting contactDisposition to HANDLED for IVR Outbound call");
              // Interchange originatorDN, originatorID, originatorType with
              // destinationDN, destinationID, destinationType respectively
              hrdmLog.debug("contactIVRDisconnected - Interchanging originator and destination Type/DN because its an IVR Outbound call");
              // The originator values must be saved before the setters below overwrite them.
              int   originatorID = ccdr.getOriginatorID();
              String originatorDN = ccdr.getOriginatorDN();
              short originatorType = ccdr.getOriginatorType();

              ccdr.setOriginatorID(ccdr.getDestinationID());
              ccdr.setOriginatorDN(ccdr.getDestinationDN());
              ccdr.setOriginatorType(ccdr.getDestinationType());

              ccdr.setDestinationID(originatorID);
              ccdr.setDestinationDN(originatorDN);
              ccdr.setDestinationType(originatorType);

              // Try to get dialingListID and callResult from the Hash Table
              // by using campaignID and originatorDN as the key
              // If a record for them doesn't exist in the hash table
              // set the dialingListID to default value of -1 and also 
              // CallResult to -1
              int dlcID = -1;
              // Both values stay -1 when the campaign is unknown or no dialing list entry matches.
              byte callResult = -1;

              if (campaignID != -1) {
                hrdmLog.debug("contactIVRDisconnected - campaignID = " + 
                                campaignID + " originatorDN = " + originatorDN);
                // The key uses the originator DN from before the swap.
                OutboundIVRCallDetail outboundIVRKey =
                                       new OutboundIVRCallDetail(campaignID, originatorDN);
                // remove, not get: each dialing list entry is consumed by the first call that
                // matches it.
                OutboundIVRDialingListData dlcData = 
                        (OutboundIVRDialingListData) RIMgr.instance().getOutboundIVRCallDetail().remove(outboundIVRKey);
                if (dlcData != null) {
                  dlcID = dlcData.getDlcID();
                  hrdmLog.debug("contactIVRDisconnected - dlcID = " + dlcID);
                  callResult = dlcData.getCallResult();
                  hrdmLog.debug("contactConnected - set callResult to " + callResult + " for IVR Outbound call");
                } else {
                  hrdmLog.debug("contactIVRDisconnected - OutboundIVRDialingListData is null");
                }
              }
              ccdr.setDialingListID(dlcID);
              ccdr.setCallResult((short)callResult);
            }

            // Runs after the outbound block so that CLEARED overrides HANDLED.
            if (rmcmContact.isClearedByAdmin()) {
	        ccdr.setContactDisposition((short)CLEARED);
	        hrdmLog.debug("contactIVRDisconnected - setting contactDisposition to CLEARED");
            }

	    writeCCDRToDatabase(ccdr);
          } else {
	    if (sessionSeqNr > 0) {
	      hrdmLog.debug("contactIVRDisconnected - We can not find CCDR -> decrement sessionSeqNr");
  	      sessionSeqNr--;
	    } else {
	      hrdmLog.debug("contactIVRDisconnected - We can not find CCDR, sessionSeqNr = 0");
	      return;
	    }
	  }
        }
      } else {
        hrdmLog.debug ("contactIVRDisconnected - rmcmContact is null therefore not writing IVR CCDR");
      }
    } catch (Exception e) {
      hrdmLog.log ("HRDM_EXCEPTION", new Object [] {"contactIVRDisconnected - throws exception ", e});
    }
  }

  /**
   * Closes an agent's ACDR when the agent leaves a contact. It uses the same lookup with falling
   * sequence numbers as the IVR case, but keyed by resource too.
   */
  public synchronized void contactRsrcDisconnected (ContactEvent event) {
    try {
      long msGMC = event.getTime().getTime();
      Timestamp timestamp = new Timestamp(msGMC);
      ContactRsrcDisconnectedEvent ev = (ContactRsrcDisconnectedEvent) event;
 
      int contactID = ev.getContact().getICDContactID();
      Contact contact = ev.getContact().getAppContact();
      com.cisco.call.CallContact callContact = (com.cisco.call.CallContact)contact;
      long sessionID = getSessionId (ev.getContact());
      short sessionSeqNr = (short)getSeqNum (ev.getContact());
      short nodeID = getNodeId (ev.getContact());
      hrdmLog.debug ("contactRsrcDisconnected - contactID: " + contactID + ", sessionSeqNr: "
              + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID + ", resource: " + ev.getResource());
      boolean found = false;
      if ((ev.getResource() != null) && (ev.getResource() instanceof Resource)) {
	Resource rsrc = (Resource) ev.getResource();
	int rsrcID = getNumericID (rsrc.getID());
	ACDRKey a_key = null;
	Object ob =  null;
	while (!found) {
	  a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);
	  ob = acdrTable.get(a_key);
	  if ((ob != null) && (ob instanceof AgentConnectionDetailRecord)) {
	    found = true;
            AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
            
            // special case handling for the reservation call
            CallEventData callEventData = ev.getCallEventData();
            boolean obReservationCall = false;
            // A non-null fake call ID marks an outbound reservation call.
            if (callEventData != null && callEventData.getFakeCallID() != null) {
              hrdmLog.debug("contactRsrcDisconnected - reservationCall is dropped");
              obReservationCall = true;
            }
	    
	    else {
	      hrdmLog.debug("contactRsrcDisconnected - NOT reservationCall");
	    }
	    // Accepted reservation (callResult 1): the ACDR stays open in the table and nothing is
	    // written.
	    if ((obReservationCall) && (acdr.getCallResult().shortValue() == 1)) {
	      hrdmLog.debug("contactRsrcDisconnected - agent drops from reservation call (accept scenario)");
	      //nothing to do here
	    }
	    
	    else if (obReservationCall && (acdr.getCallResult().shortValue() != 1)) {
	      hrdmLog.debug("contactRsrcDisconnected - agent drops from reservation call (reject scenario)");
	      //finish the acdr
	      acdr.setEndDateTime (timestamp);
	      long startRing = acdr.getStartRingTime ();
              acdr.setRingTime ((short)((msGMC - startRing)/1000));
	      writeACDRToDatabase (acdr);
	      removeACDRFromTables (a_key, acdr, rsrcID);
	      
	      //update the ccdr but don't write it to the database
	      CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);
	      ob = ccdrTable.get(key);
	      if ((ob != null) && (ob instanceof ContactCallDetailRecord)) {
		ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ob;
		ccdr.removeConnectedAgent(rsrcID); //no longer works on this contact
                removeFromListForRsrcID(ccdr, rsrcID);
                // Protocol call reference info captured from the 
                // underlying call contact
                getAndStoreProtocolCallRefs(callContact, ccdr);

		
	      } else {
		hrdmLog.debug("Can not find CCDR for contactID= " +  contactID + " and seqnr= " + sessionSeqNr);
	      }
	    } else {
              //calculate talk time (state 1: talking)
              if (acdr.getState() == 1) {
                long lastTalkTime = acdr.getLastTalkTime();
                acdr.increaseTalkTime ((short)((msGMC - lastTalkTime)/1000));
              }
              //calculate hold time (state 2: held)
              else if (acdr.getState() == 2) {
                long lastHoldTime = acdr.getLastHoldTime();
                acdr.increaseHoldTime ((short)((msGMC - lastHoldTime)/1000));

              }
              //calculate ring time (state 3: ringing)
              else if (acdr.getState() == 3) {
                long startRing = acdr.getStartRingTime ();
                acdr.setRingTime ((short)((msGMC - startRing)/1000));
              }
              acdr.setEndDateTime (timestamp);
	      acdr.setDisconnected(true);
	      // callResult 1 is changed to 9 only when the call was neither connected to the customer,
	      // failed nor reclassified.
	      if (acdr.getCallResult().shortValue() == 1) {
                // an outbound call that was neither connected to the customer,
                // nor failed, nor reclassified is taken as rejected by the agent (9)
	        if (acdr.isOBConnectedToCustomer() || acdr.isOBFailure() || acdr.isOBReclassified()) {
	          hrdmLog.debug("Do not set callResult because call was connected or failed or was reclassified ");	      
	        } else { //not connected or failed or reclassified => assume reject
	          hrdmLog.debug("Set CallResult to AGENT_REJECT because not connected to customer and not failure and not reclassified");	      
		  acdr.setCallResult((short)9);
	        }
	      }
	      // Written only when a state event was seen or the agent is not in non_kw_agents.
	      // Otherwise the ACDR and the rsrcTable entry stay in place.
	      if (acdr.getStateEvent() || !non_kw_agents.contains(new Integer(rsrcID))) {
		hrdmLog.debug("contactRsrcDisconnected - acdr.getStateEvent() returns TRUE or agent is KW");
            	writeACDRToDatabase (acdr);
	    	removeACDRFromTables (a_key, acdr, rsrcID);
		rsrcTable.remove(new Integer (rsrcID));
		hrdmLog.debug("RSRC out of table " + removeRSRC++);
	      } else {
		hrdmLog.debug("contactRsrcDisconnected - acdr.getStateEvent() returns FALSE and agent is not KW");
	      }
              //update the ccdr but don't write it to the database
              CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);
              ob = ccdrTable.get(key);

              if ((ob != null) && (ob instanceof ContactCallDetailRecord)) {
                ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ob;
                ccdr.removeConnectedAgent(rsrcID); //no longer works on this contact
                removeFromListForRsrcID(ccdr, rsrcID);

              } else {
                hrdmLog.debug("Can not find CCDR for contactID= " +  contactID + " and seqnr= " + sessionSeqNr);
              }
	    }
	  } else {
	    if (sessionSeqNr > 0) {
	      hrdmLog.debug("contactRsrcDisconnected - We can not find ACDR " + contactID + "-" +
			    sessionSeqNr + "-" + rsrcID + " -> decrement sessionSeqNr");
  	      sessionSeqNr--;
	    } else {
	      hrdmLog.debug("contactRsrcDisconnected - We can not find ACDR, sessionSeqNr = 0");
	      return;
	    }
	  }
	}
      }
      else {
        hrdmLog.debug ("contactRsrcDisconnected - resource not of type Resource");
      }
    } catch (Exception e) {
      hrdmLog.log ("HRDM_EXCEPTION", new Object [] {"contactRsrcDisconnected - throws exception ", e});
    }
  }
  
  /**
   * Party disconnects add nothing to the records.
   */
  public void contactPartyDisconnected (ContactEvent event) {}
  
  /**
   * On hold: adds the elapsed talk seconds and starts the hold clock. Unlike disconnect, it looks
   * only under the current sequence number and ignores a missing ACDR.
   */
  public synchronized void contactHeld (ContactEvent event) {
    try {
      long msGMC = event.getTime().getTime();
      Timestamp timestamp = new Timestamp(msGMC);
      ContactHeldEvent ev = (ContactHeldEvent) event;
      int contactID = ev.getContact().getICDContactID();
      long sessionID = getSessionId (ev.getContact());
      short sessionSeqNr = (short)getSeqNum (ev.getContact());
      short nodeID = getNodeId (ev.getContact());
      hrdmLog.debug ("contactHeld - contactID: " + contactID + ", sessionSeqNr: "
              + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID);

      if ((ev.getResource() != null) && (ev.getResource() instanceof Resource)) {
	Resource rsrc = (Resource)ev.getResource();
	int rsrcID = getNumericID (rsrc.getID());
	ACDRKey a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);
	Object ob =  acdrTable.get(a_key);
	if ((ob != null) && (ob instanceof AgentConnectionDetailRecord)) {
	  AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
          //first release talkTime
          long lastTalkTime = acdr.getLastTalkTime();
          // Uses lastTalkTime as the start of the talk interval. Whole seconds, cast to short.
          acdr.increaseTalkTime ((short)((msGMC - lastTalkTime)/1000));
          acdr.setLastHoldTime (msGMC);
          acdr.setState (2); // held
	} 
      } 
    } catch (Exception e) {
      hrdmLog.log ("HRDM_EXCEPTION", new Object [] {"contactHeld - throws exception ", e});
    }
  }
  
  /**
   * Resume from hold: only an ACDR in state 2 is changed. The hold seconds are added, and the talk
   * clock restarts at the event time.
   */
  public synchronized void contactTalking (ContactEvent event) {
    try {
      long msGMC = event.getTime().getTime();
      Timestamp timestamp = new Timestamp(msGMC);
      ContactTalkingEvent ev = (ContactTalkingEvent) event;
      int contactID = ev.getContact().getICDContactID();
      long sessionID = getSessionId (ev.getContact());
      short sessionSeqNr = (short)getSeqNum (ev.getContact());
      short nodeID = getNodeId (ev.getContact());
      hrdmLog.debug ("contactTalking - contactID: " + contactID + ", sessionSeqNr: "
              + sessionSeqNr + ", sessionID: " + sessionID + ", nodeID: " + nodeID);
      
      if ((ev.getResource() != null) && (ev.getResource() instanceof Resource)) {
	Resource rsrc = (Resource)ev.getResource();
	int rsrcID = getNumericID (rsrc.getID());
	ACDRKey a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);
	Object ob =  acdrTable.get(a_key);
	if ((ob != null) && (ob instanceof AgentConnectionDetailRecord)) {
	  AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord) ob;
	  if (acdr.getState () == 2) {//the contact was HELD first
	    long lastHoldTime = acdr.getLastHoldTime();
            acdr.increaseHoldTime ((short)((msGMC - lastHoldTime)/1000));
	    acdr.setLastTalkTime (msGMC);
	    acdr.setState (1); // talking
	  }
	} 
      } 
    } catch (Exception e) {
      hrdmLog.log ("HRDM_EXCEPTION", new Object [] {"contactTalking - throws exception ", e});
    }
  }
}
