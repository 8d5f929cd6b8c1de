package com.cisco.wf.historicalReporting;

import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.ContactQueueDetailRecord;
import com.cisco.persistence.entities.ContactRoutingDetailRecord;
import com.cisco.wf.subsystems.events.ContactCreatedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactPresentedEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.ListIterator;

/**
 * Builds contact call detail records from contact events and keeps them in ccdrTable under a
 * CC_CRDRKey. The event handlers are synchronized so that a multi-step update, such as the
 * re-keying in contactPresented, is never interleaved with another handler on the same instance.
 */
public final class HistoricalReportingDataManager
        implements ContactListener, RsrcListener, RmonListener, OutboundListener, LogLevels, LogRealTimeFailures,
                   OutboundIVRListener, Mnemonics, DataStructureMonitor


{
    private static Log hrdmLog = null;
    private Hashtable ccdrTable = new Hashtable();
    private Hashtable cqdrTable = new Hashtable();
    private int profileID = 0;
    private long createCCDR = 0;
    /*
     * Key for the ccdr table. The key is unique for each calls; Unique
     * combination of ContactID and its sequence number
     */
    public class CC_CRDRKey {
        private short sessionSeqNr;
        private int contactID;
        CC_CRDRKey (int contactID,short sessionSeqNr) {
            this.contactID = contactID;
            this.sessionSeqNr = sessionSeqNr;
        }
        public long getContactID() {
            return contactID;
        }

        public short getSessionSeqNr() {
            return sessionSeqNr;
        }

        public boolean equals(Object obj) {
            boolean returntype = false;
            if (obj instanceof CC_CRDRKey) {
                CC_CRDRKey cc_crdrObj = (CC_CRDRKey)obj;
                if ((cc_crdrObj.getContactID() == contactID) &&
                        (cc_crdrObj.getSessionSeqNr() == sessionSeqNr))
                    returntype = true;
            }
            return returntype;
        }

        /**
         * Every key hashes to 1, so all keys share one bucket and lookups rely on equals alone.
         * Any new hashCode must still give equal keys equal hashes.
         */
        public int hashCode() {
            return 1;
        }
    }

    /*
     * Key for the cqdr table. The key is unique for targetIDs
     * Unique combination of targetIDs, targetType and qIndex
     */
    public class QueueKey {
        private int targetID;
        private byte targetType;
        private byte qIndex;
        QueueKey(int targetID, byte targetType, byte qIndex) {
            this.targetID = targetID;
            this.targetType = targetType;
            this.qIndex = qIndex;
        }
        public int getTargetID() {
            return targetID;
        }
        public byte getTargetType() {
            return targetType;
        }
        public byte getQIndex() {
            return qIndex;
        }
        public void setQIndex( byte index) {
            qIndex = index;
        }
        public boolean equals(Object obj) {
            boolean returntype = false;
            if (obj instanceof QueueKey) {
                QueueKey queueObj = (QueueKey)obj;
                if ((queueObj.getTargetID() == targetID) &&
                        (queueObj.getTargetType() == targetType ) &&
                        (queueObj.getQIndex()  == qIndex) )
                    returntype = true;
            }
            return returntype;
        }

        /**
         * Same constant hash as the other keys; the rule about equal keys and equal hashes applies
         * here too.
         */
        public int hashCode() {
            return 1;
        }
    }
    /** Key for a Hashtable for saving the ACDRs with their
    * session keys, which are used for other events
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

        public short getSessionSeqNr() {
            return sessionSeqNr;
        }

        public int getContactID() {
            return contactID;
        }
        public int getRsrcID() {
            return rsrcID;
        }

        public boolean equals(Object obj) {
            if (obj instanceof ACDRKey) {
                ACDRKey acdrObj = (ACDRKey)obj;
                if ((acdrObj.getContactID() == contactID) &&
                        (acdrObj.getSessionSeqNr() == sessionSeqNr) &&
                        (acdrObj.getRsrcID() == rsrcID)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Same constant hash as the other keys; the rule about equal keys and equal hashes applies
         * here too.
         */
        public int hashCode() {
            return 1;
        }
    }
    /*
     * Groups a contact's crdrList and cqdrTable into a single object,
     * so that both can be stored under one key
     */
    public class CR_CQDRBucket {
        private LinkedList crdrList = null;
        private Hashtable cqdrTable = null;
        CR_CQDRBucket () {
        }
        public void setCRDRList(LinkedList crdrList) {
            this.crdrList = crdrList;
        }
        public void setCQDRTable(Hashtable cqdrTable) {
            this.cqdrTable = cqdrTable;
        }
        public LinkedList getCRDRList() {
            return crdrList;
        }
        public Hashtable getCQDRTable() {
            return cqdrTable;
        }
    }
    public synchronized void contactCreated(ContactEvent event) {
        try {
            Calendar c = new GregorianCalendar();
            // The offset is in milliseconds and covers daylight saving. For example, -18000000 +
            // 3600000 = -14400000 ms, which is stored as -240 minutes further down.
            int offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
            long msGMC = event.getTime().getTime();
            Timestamp tsGMC = new Timestamp(msGMC);
            ContactCreatedEvent ev = (ContactCreatedEvent) event;
            CallEventData data = event.getCallEventData();
            // skip events that are flagged to be ignored for reporting
            if ( data != null && data.getReportingIgnoreIEFEventFlag()) {
                return;
            }
            Contact contact = ev.getContact().getAppContact();
            int contactID = ev.getContact().getICDContactID();
            com.cisco.call.CallContact callContact = (com.cisco.call.CallContact) contact;

            hrdmLog.debug(XDEBUG, callContact.toString());

            //For CCDR key always use rmcmContact
            long sessionID = this.getSessionId(ev.getContact());
            // The key uses this sequence number. contactPresented rebuilds the key from the
            // event's sequence number, so the two must agree for it to find this record.
            short sessionSeqNr = (short)this.getSeqNum(ev.getContact());
            short nodeID = this.getNodeId(ev.getContact());

            if (hrdmLog.isEnabled(DEBUG))
                hrdmLog.debug("contactCreated - contactID: " + contactID +
                              ", sessionSeqNr: " + sessionSeqNr +
                              ", sessionID: " + sessionID +
                              ", nodeID: " + nodeID);

            ContactCallDetailRecord ccdr =
                new ContactCallDetailRecord(sessionID,
                                            sessionSeqNr,
                                            nodeID,
                                            profileID,
                                            contactID,
                                            ev.getContact().getICDContactIDStr());
            ccdr.setStartDateTime(tsGMC);
            ccdr.setStartDateTimeMilliSec ( msGMC ) ;
            // store the protocol call refs in the CCDR
            getAndStoreProtocolCallRefs(callContact,ccdr);

            ccdr.setGmtOffset((short)(offset / (60*1000)));
            String origCalledNr  = callContact.getOriginalCalledNumber();
            if (origCalledNr != null) {
                ccdr.setOrigCalledNumber(origCalledNr);
            }
            String calledNr = callContact.getCalledNumber();
            setCalledNumber(ccdr, calledNr);

            String origDN = null;
            switch(ev.getOriginatorType()) {
            case 0:
                ccdr.setOriginatorType((short)1);
                int origID = getNumericID(ev.getOriginatorId());
                ccdr.setOriginatorID(origID);
                origDN = data.getCallingDevice();
                setOriginatorDN(ccdr, origDN);
                ccdr.setContactType((short)2); //Call was originated by agent
                break;
            case 1:
                ccdr.setOriginatorType((short)2);
                origDN = callContact.getCallingNumber();
                ccdr.setOriginatorDN(origDN);
                ccdr.setOriginatorID(-1);
                break;
            case 2:
                ccdr.setOriginatorType((short)3);
                origDN = callContact.getCallingNumber();
                ccdr.setOriginatorDN(origDN);
                ccdr.setOriginatorID(-1);
                break;

            default:
            }
            // set the application info
            setApplicationInfo(ccdr, contact);

            // set the call variables
            setCallVariables(ccdr, contact);

            // The type settings below overwrite each other in order. A call with a campaign, a
            // fake call ID and ACMI type 18 ends with contact type 6, not 7.
            Integer campaignID = (Integer)contact.getSession().getContext().get("CAMPAIGN_FOR_CALL");
            hrdmLog.debug("contactCreated - (Integer)contact.getSession().getContext().get(CAMPAIGN_FOR_CALL) = " + campaignID);
            if (campaignID != null) {
                ccdr.setIVROutbound();
                hrdmLog.debug("contactCreated - its an IVR Outbound Call");
                ccdr.setContactType((short)7);
                hrdmLog.debug("contactCreated - Setting contactType to IVR_OUTBOUND");
                ccdr.setCampaignID(campaignID.intValue());
                hrdmLog.debug("contactCreated - Setting campaignID to " + campaignID);
            }

            //If this is a preview reservation call
            //then the call event will have the fakeCallID
            CallEventData callEventData = ev.getCallEventData();
            boolean obReservationCall = false;
            if( callEventData != null && callEventData.getFakeCallID() != null) {
                hrdmLog.debug("contactCreated - reservationCall");
                obReservationCall = true;
                ccdr.setOutbound();
                ccdr.setContactType((short)6);
                hrdmLog.debug("CCDR set contactType to PREVIEW_OUTBOUND (callEventData)");
            }
            else {
                hrdmLog.debug("contactCreated - NOT reservationCall");
            }
            // a preview outbound ACMI call type also marks the call as preview outbound
            if(((CallContact)ev.getContact()).getACMICallType() == 18) {
                ccdr.setOutbound();
                ccdr.setContactType((short)6);
                hrdmLog.debug("CCDR set contactType to PREVIEW_OUTBOUND (acmi)");
            }
            CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);
            ccdrTable.put(key, ccdr);
            // The counter advances on every stored record whatever the log level, because Java
            // builds the string before debug is called.
            hrdmLog.debug("CCDR in table " + createCCDR++);
        }
        catch(Exception  e) {
            hrdmLog.log("HRDM_EXCEPTION", new Object[] {"contactCreated - throws exception ", e});
        }
    }

    public synchronized void contactPresented(ContactEvent event) {
        try {
            Calendar c = new GregorianCalendar();
            int offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);
            long msGMC = event.getTime().getTime();
            Timestamp tsGMC = new Timestamp(msGMC);
            ContactPresentedEvent ev = (ContactPresentedEvent) event;
            Contact contact = ev.getContact().getAppContact();
            int contactID = ev.getContact().getICDContactID();
            com.cisco.call.CallContact callContact = (com.cisco.call.CallContact) contact;
            long sessionID = this.getSessionId(ev.getContact());
            short sessionSeqNr = (short)ev.getSeqNum();
            short nodeID = this.getNodeId(ev.getContact());

            hrdmLog.debug("contactPresented - contactID: " + contactID +
                          ", sessionSeqNr: " + sessionSeqNr +
                          ", sessionID: " + sessionID +
                          ", nodeID: " + nodeID);
            hrdmLog.debug("contactPresented destDN = " + ev.getPresentedNumber());
            // do we have a ccdr?
            ContactCallDetailRecord ccdr = null;
            CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);
            Object ob = ccdrTable.get(key);
            // No record exists under the exact key. The search below looks at lower sequence
            // numbers of the same contact for a record made after a redirect, so that it can be
            // reused.
            if (ob == null || !(ob instanceof ContactCallDetailRecord)) {

                //look for reusing exisiting ccdr
                boolean found=false;
                short tempSessionSeqNr = 0;

                // The search covers sessionSeqNr-1 down to 1 and never looks at 0. With
                // sessionSeqNr 0 or 1 the loop never runs; for 0, the short cast gives -1.
                tempSessionSeqNr = (short)(sessionSeqNr-1);
                while((found==false) && (tempSessionSeqNr > 0)) {
                    if (hrdmLog.isEnabled(DEBUG))
                        hrdmLog.debug("contactPresented - let's look for CCDR with tempSessionSeqNr" + tempSessionSeqNr);

                    CC_CRDRKey temp_key = new CC_CRDRKey(contactID,tempSessionSeqNr);
                    ob = ccdrTable.get(temp_key);

                    if (ob != null && ob instanceof ContactCallDetailRecord ) {
                        if (hrdmLog.isEnabled(DEBUG))
                            hrdmLog.debug("contactPresented - a CCDR is found for tempSessionSeqNr " +
                                          tempSessionSeqNr);
                        //A CCDR that was created after a contact redirect
                        //is reused instead of creating a new CCDR
                        ccdr = (ContactCallDetailRecord)ob;
                        // A record found at a lower number that was not made after a redirect is
                        // not reused, and the search goes on downwards.
                        if (ccdr.getCcdrAfterRedirect()) {
                            if (hrdmLog.isEnabled(DEBUG))
                                hrdmLog.debug("contactPresented - CCDR which was created afer redirect is present");
                            found=true;
                            // remove the old key
                            ccdrTable.remove(temp_key);

                            //update the sessionSeqNr of ccdr, CRDR and CQDR
                            ccdr.getContactCallDetailPK().setSessionSeqNum(sessionSeqNr);

                            //put the ccdr with new sequence number into the table
                            ccdrTable.put(key, ccdr);

                            //Now we will update the sequence number in CRDR and
                            //CQDR for this contact

                            CR_CQDRBucket cr_cqdrBucket= removeCR_CQDRBucket(temp_key);
                            if(cr_cqdrBucket != null) {
                                LinkedList crdrList = cr_cqdrBucket.getCRDRList();

                                //if crdrList is present then update the sessionSeqNums
                                if(crdrList!=null) {
                                    if (hrdmLog.isEnabled(DEBUG))
                                        hrdmLog.debug("contactPresented - CRDR which was created afer redirect is present");

                                    ListIterator iterator = crdrList.listIterator(0);
                                    ContactRoutingDetailRecord crdrItem = null;
                                    while (iterator.hasNext()) {
                                        crdrItem = (ContactRoutingDetailRecord)iterator.next();
                                        crdrItem.getContactRoutingDetailPK().setSessionSeqNum(sessionSeqNr);
                                    }

                                }

                                Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
                                //if cqdrTable is present then update the sessionSeqNums
                                if(cqdrTable!= null) {
                                    if (hrdmLog.isEnabled(DEBUG))
                                        hrdmLog.debug("contactPresented - CQDR which was created afer redirect is present");

                                    for ( Enumeration e = cqdrTable.keys();e.hasMoreElements();) {
                                        QueueKey qKey = (QueueKey)e.nextElement() ;
                                        ContactQueueDetailRecord cqdrItem = (ContactQueueDetailRecord) cqdrTable.get(qKey);
                                        cqdrItem.getContactQueueDetailPK().setSessionSeqNum(sessionSeqNr);
                                    }
                                }

                                //reset the table with new sequnce numbers in crdr & cqdr
                                addCR_CQDRBucket(key,cr_cqdrBucket);
                            }
                            // Leaves the loop without decrementing once the record has been moved.
                            break;
                        }
                    }

                    if(tempSessionSeqNr > 0) {
                        if (hrdmLog.isEnabled(DEBUG))
                            hrdmLog.debug("contactPresented - We can not find CCDR -> decrement tempSessionSeqNr");

                        tempSessionSeqNr--;
                    } else {
                        if (hrdmLog.isEnabled(DEBUG))
                            hrdmLog.debug("contactPresented - sessionSeqNr is ZERO - CCDR doesn't exist");

                        break;
                    }
                } // end while

                 // If no exisiting ccdr found, then go ahead and create new CCDR
                if(found==false)  {
                    if (hrdmLog.isEnabled(DEBUG))
                        hrdmLog.debug("contactPresented - no existing CCDR was found");

                    ccdr = new ContactCallDetailRecord(sessionID,
                                                       sessionSeqNr,
                                                       nodeID,
                                                       profileID,
                                                       contactID,
                                                       ev.getContact().getICDContactIDStr());
                    ccdr.setStartDateTime(tsGMC);
                    ccdr.setStartDateTimeMilliSec ( msGMC ) ;
                    ccdr.setGmtOffset((short)(offset / (60*1000)));
                    String origDN = null;
                    CallEventData ced = ev.getCallEventData();

                    switch(ev.getOriginatorType()) {
                    case 0:
                        ccdr.setOriginatorType((short)1);
                        int origID = getNumericID(ev.getOriginatorId());
                        ccdr.setOriginatorID(origID);

                        origDN = ced.getCallingDevice();
                        setOriginatorDN(ccdr, origDN);
                        break;

                    case 1:
                        ccdr.setOriginatorType((short)2);
                        origDN = callContact.getCallingNumber();
                        ccdr.setOriginatorDN(origDN);
                        ccdr.setOriginatorID(-1);
                        break;

                    case 2:
                        ccdr.setOriginatorType((short)3);
                        origDN = callContact.getCallingNumber();
                        ccdr.setOriginatorDN(origDN);
                        ccdr.setOriginatorID(-1);
                        break;

                    default:

                    } // end switch

                    // set the call variables
                    setCallVariables(ccdr, contact);

                    ccdrTable.put(key, ccdr);
                    hrdmLog.debug("CCDR in table " + createCCDR++);
                }
            }   //no matching prev ccdr on ccdrtable
            else
                ccdr = (ContactCallDetailRecord)ob;


            // Application info is filled in only once, so a reused record keeps what was written
            // first.
            if(ccdr.appInfoPresent() == false) {
                setApplicationInfo(ccdr, contact);
            }

            //store the protocol call refs
            getAndStoreProtocolCallRefs(callContact, ccdr);

            //Set Called Number
            String calledNr = callContact.getCalledNumber();
            setCalledNumber(ccdr, calledNr);

            hrdmLog.debug("SETTING ORIG CALLED NR");
            String origCalledNr  = callContact.getOriginalCalledNumber();
            // For a redirect from WF, the dialed number becomes the original called number only
            // when the record holds an empty one. A value already present is kept.
            if(ev.getIsRedirectFromWF()) {
                hrdmLog.debug("ev.getIsRedirectFromWF() returns TRUE");
                hrdmLog.debug("ccdr.getOrigCalledNumber() returns " + ccdr.getOrigCalledNumber());
                CallEventData ced = ev.getCallEventData();
                String dialedNumber = ced.getDialedNumber();
                hrdmLog.debug("dialedNumber is " + dialedNumber);
                if(ccdr.getOrigCalledNumber().equalsIgnoreCase("") && dialedNumber!=null){
                    hrdmLog.debug("valid calledNr=" + dialedNumber);
                    ccdr.setOrigCalledNumber(dialedNumber);
                } else {
                    hrdmLog.debug("invalid calledNr=" + calledNr);
                }
            }  else {
                hrdmLog.debug("ev.getIsRedirectFromWF() returns FALSE");
                String ccdrOrigCalledNr = ccdr.getOrigCalledNumber();
                hrdmLog.debug("ccdr.getOrigCalledNumber() = " + ccdrOrigCalledNr);
                // Otherwise the contact's original called number is copied only when the record's
                // value is empty or "Unknown" and the contact's value is not null.
                if ((!ccdrOrigCalledNr.equalsIgnoreCase("") && !ccdrOrigCalledNr.equalsIgnoreCase("Unknown")) ||(origCalledNr == null) ) {
                    hrdmLog.debug("invalid origCalledNr=" + origCalledNr);
                } else {
                    hrdmLog.debug("valid origCalledNr=" + origCalledNr);
                    ccdr.setOrigCalledNumber(origCalledNr);
                }
            }

            //store the destination information during presented

            setCalledNumber(ccdr, ev.getPresentedNumber());
            // Destination info is written once. On later presentations it is rewritten only while
            // the stored destination type is 1 or 3.
            if (!ccdr.destinationPresent()) {
                setDestinationInfo(ccdr, (ContactPresentedEvent)ev);
                ccdr.setDestinationPresent(true);
            }
            else {
                hrdmLog.debug("contactPresented destination already present, destination type:"+
                              ccdr.getDestinationType());
                if((ccdr.getDestinationType() == 1 ) ||
                      (ccdr.getDestinationType() == 3)) {
                    setDestinationInfo(ccdr, (ContactPresentedEvent)ev);
                }
            }
            //a redirect from WF sets contactType as redirect_in
            if(ev.getIsRedirectFromWF()){
                hrdmLog.debug("contactPresented ev.getIsRedirectFromWF() returns TRUE -> REDIRECT_IN");
                ccdr.setContactType((short)4);
            } else {
                hrdmLog.debug("contactPresented ev.getIsRedirectFromWF() returns FALSE ");
                // Contact types 4 and 5, and outbound calls, keep their type across later
                // presentations. Only other contacts have their type worked out again from this
                // event.
                if((ccdr.getContactType() != 5) &&
                        (ccdr.getContactType() != 4)
                        && !ccdr.isOutbound() ){
                    hrdmLog.debug("contactPresented contactType in ccdr is " + ccdr.getContactType());
                    ccdr.setContactType((short)findContactType(ev.getOriginatorType(), ev.getPresentedType()));
                }
            }

            if (ccdr.isOutbound())
                setCampaignID(ccdr, contact);

            // if the contact is presented to a resource, create an ACDR
            if (ev.getResource() != null &&
                    ev.getResource() instanceof Resource &&
                    (ev.getContactType() == 0 || ev.getContactType() == 2
                     || ccdr.isOutbound())) {
                Resource rsrc = (Resource)ev.getResource();
                int rsrcID = getNumericID(rsrc.getID());
                // The session ID is taken from the CCDR and not from the event, because a reused
                // record may carry a different session ID. This keeps the agent record tied to the
                // stored call record.
                sessionID = ccdr.getContactCallDetailPK().getSessionID();
                // Create a new ACDR
                AgentConnectionDetailRecord acdr =
                    new AgentConnectionDetailRecord(sessionID,
                                                    sessionSeqNr,
                                                    nodeID,
                                                    contactID,
                                                    rsrcID,
                                                    profileID,
                                                    ev.getContact().getICDContactIDStr());

                //set the connection startDate and time
                acdr.getAgentConnectionDetailPK().setStartDateTime(tsGMC);

                // The queue index comes from the last routing record. It is copied only for
                // inbound calls that have one, and is otherwise left as the constructor set it.
                if (ccdr.isOutbound() == false && getLastCRDR(key) != null) { // need
                    // CRDR to get qIndex
                    ContactRoutingDetailRecord crdr = getLastCRDR(key);
                    acdr.getAgentConnectionDetailPK().setQIndex(crdr.getContactRoutingDetailPK().getQIndex());
                }

                acdr.setGmtOffset((short)(offset / (60*1000)));
                acdr.setStartRingTime(msGMC);
                setCallVariables(acdr, contact);
                ACDRKey a_key = new ACDRKey(contactID, sessionSeqNr, rsrcID);

                addACDRToTables(a_key, acdr, rsrcID);

                addACDRtoRsrcTable(rsrcID,acdr);
                //set the connected agent ID
                ccdr.setConnectedAgent(rsrcID);
                addCCDRtoRsrcTable(new Integer(rsrcID),ccdr);
                addToListForRsrcID(ccdr, rsrcID);

                // The last routing record is taken off the list of the resource it was presented
                // to before, and then added to the new resource's list. This way it ends up on the
                // new one and is no longer on the old one.
                ob = getLastCRDR(key);
                // move the last crdr to the presented resource, except for outbound calls
                if(!ccdr.isOutbound() && ob!= null && ob instanceof ContactRoutingDetailRecord) {
                    ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord)ob;
                    // A presented resource ID of 0 means the record has not been presented before,
                    // so there is no list to remove it from.
                    if (crdr.getPresentedRsrcID() != 0) {
                        removeFromListForRsrcID(crdr, crdr.getPresentedRsrcID());
                    }
                    crdr.setPresentedRsrcID(rsrcID);
                    addToListForRsrcID(crdr, rsrcID);
                }

                // Outbound calls take the dialing list from the contact. Other calls copy it, with
                // the call result, from the CCDR only when its dialing list ID is not -1.
                int dlc = ccdr.getDialingListID();
                if(ccdr.isOutbound())
                    setDialingListID(acdr, contact);
                else if( dlc != -1 ) {
                    acdr.setDialingListID(dlc);
                    acdr.setCallResult(ccdr.getCallResult());
                }

            }
        }
        catch(Exception  e) {
            hrdmLog.log("HRDM_EXCEPTION", new Object[] {"contactPresented - throws exception ", e});
        }
    }
}
