package com.cisco.wf.historicalReporting;
import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.ContactQueueDetailRecord;
import com.cisco.persistence.entities.ContactRoutingDetailRecord;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactDequeuedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Contains the data of Historical Reporting. This class is thread safe
 * since it synchronizes the access to tables where the data is stored in.
 *
 */
public final class HistoricalReportingDataManager
    implements ContactListener, RsrcListener, RmonListener,
        OutboundListener, LogLevels, LogRealTimeFailures,OutboundIVRListener, Mnemonics, DataStructureMonitor{


    /*------------------------------- private members ------------------------*/

    private static Log hrdmLog = null;

    // tables where the data is stored in
    private Hashtable ccdrTable /*ccContactID -> ContactCallDetailRecord */ =
        new Hashtable();

    /**
     * Filled only for IVR outbound contacts when they connect.
     */
    private Hashtable<Integer,CallContact> appContactIDToRmCmContactID /*Appcontact Id -> RmCm CallContact */=
        new Hashtable<Integer,CallContact>();

 /**
  * Keyed by ACDRKey: contact, session sequence number and resource.
  */
 private Hashtable acdrTable /* rsrcID + ccContactID -> AgentConnectionDetailRecord*/ =
        new Hashtable();

    /**
     * Holds, per contact key, a table of QueueKey to ContactQueueDetailRecord, one entry per
     * target and qIndex.
     */
    private Hashtable cqdrTable /* ccContactID -> Hashtable */ =
        new Hashtable();


    /**
     * Disposition code written to CCDRs and CQDRs for handled contacts.
     */
    public static byte HANDLED = 2 ;

    // profile ID that is set in the CRDR
    private int profileID = 0;

    /**
     * Counters used only in debug output.
     */
    private long createCRDR = 0;
    private long createRSRC = 0;



    /*-----------------------------------------------------------------*/


    /**
     * A contact has been connected. Updates the ACDR, the queue times and
     * dispositions of the CRDR/CQDRs and the originator and destination
     * info of the CCDR.
     */
    @Override
    public synchronized void contactConnected(ContactEvent event) {

        // Runs under the instance lock, as do the other listener methods, so the tables are never
        // changed by two events at once.
        try
        {

            // Event time in milliseconds. Every duration below is derived from it in whole
            // seconds.
            long msGMC = event.getTime().getTime();

            Timestamp ts2 = new Timestamp(msGMC);

            ContactConnectedEvent ev = (ContactConnectedEvent)event;
            CallContact callContact = (CallContact)ev.getContact();
            Contact ct = (ev.getContact()).getAppContact();
            
            com.cisco.call.CallContact cc = (com.cisco.call.CallContact)ct;
			
            int contactID = callContact.getICDContactID();
            boolean isAgent = callContact.getSelectedRsrc() != null;

            long sessionID = getSessionId(ev.getContact());
            // The sequence number is narrowed to short to match the record keys.
            short sessionSeqNr = (short) getSeqNum(ev.getContact());

            short nodeID = getNodeId(ev.getContact());            			

	    hrdmLog.debug("contactConnected - contactID: " + contactID + 
			", sessionSeqNr: " + sessionSeqNr + ", sessionID: " + 
			sessionID + ", nodeID: " + nodeID);

            Object ob = null;

            // --- update ACDR

            Resource rsrc = null;

            // CCDR, CRDR and CQDR data for one contact session are all found through this key.
            CC_CRDRKey key = new CC_CRDRKey(contactID, sessionSeqNr);

            AgentConnectionDetailRecord acdr = null;
            
			
			

            // The ACDR and queue updates run only when the event carries a Resource and the
            // contact type is 0. The CCDR update below runs regardless.
            if (ev.getResource() != null && ev.getResource() instanceof Resource){
                if (ev.getContactType() == 0){
                    rsrc = (Resource) (Resource)ev.getResource();
                    int rsrcID = getNumericID(rsrc.getID());
                    ACDRKey acdrKey = new ACDRKey(contactID, sessionSeqNr, rsrcID);

                    ob = acdrTable.get(acdrKey);
                    if (ob != null && ob instanceof AgentConnectionDetailRecord) {
                        acdr = (AgentConnectionDetailRecord) ob;

                        // state 1: already talking
                        if(acdr.getState() != 1 ) {
                    
                            long startRing = acdr.getStartRingTime();
                            // Ring time in whole seconds from ring start to connect: ring at 10000
                            // ms and connect at 25400 ms gives 15.
                            acdr.setRingTime((short) ((msGMC - startRing) / 1000));
                            acdr.setLastTalkTime(msGMC);
                            acdr.setState(1);
                            addACDRtoRsrcTable(new Integer(rsrcID), acdr);
                                hrdmLog.debug("RSRC in table " + createRSRC++);
                        }
                        else{
                            hrdmLog.debug(Log.XDEBUG, "contactConnected: The ring time and last talk time are not being modified as we have already recieved and the acdr record is already in talking state");
                        }

			            // the queue time of the call can be updated now
                        ob = getLastCRDR(key);
                        if (ob != null && ob instanceof ContactRoutingDetailRecord) {
                            ContactRoutingDetailRecord crdr =
                                (ContactRoutingDetailRecord) ob;
                            byte qIndex = (byte) crdr.getContactRoutingDetailPK().getQIndex();
                            int targetID = 0;
                            byte targetType = 0;

                            // target type 1: agent, 0: ESD
                            if (isAgent) {
                                targetID = callContact.getSelectedRsrc().getNumericID();
                                targetType = 1;
                            }
                            else {
                                targetID = ev.getRecordId();
                                targetType = 0;
                            }

                            long crdrStartQueueTime = crdr.getStartQueueTime();

                            short crdrQTime = 0;

                            // When an agent was selected (ABR), the CRDR queue time for this
                            // interval is 0, not the elapsed time.
                            if(targetType == 1) {
                                  crdrQTime = (short)0 ;
                                    hrdmLog.debug("CRDR set to 0 as this was ABR");
                            }
                            else {
                            
                                crdrQTime = (short) ((msGMC - crdrStartQueueTime) / 1000);
                            }
                            if(crdrStartQueueTime != 0) {
                                crdr.addQueueTime(crdrQTime);

								if(hrdmLog.isEnabled(DEBUG)){
	                                hrdmLog.debug("CRDR added QUEUE time: " + crdrQTime +
    	                                          " starttime= " +
        	                                      crdrStartQueueTime);
								}

																      
                            }



                            // This local table maps QueueKey to the CQDRs of this session and
                            // hides the field of the same name.
                            Hashtable cqdrTable = getCQDRTable(key);

                            if(cqdrTable != null) {
                                Enumeration e = cqdrTable.keys();

                                // There can be multiple ESDqueuings
                                while (e.hasMoreElements()) {


                                    QueueKey qKey = (QueueKey)e.nextElement();

                                    ContactQueueDetailRecord cqdr =
                                        (ContactQueueDetailRecord)cqdrTable.get(qKey);

                                    long startQueueTime = cqdr.getStartQueueTime();

                                    // Whole seconds, truncated: 90500 ms gives 90. The short cast
                                    // holds at most 32767 seconds.
                                    short qTime = (short) (((msGMC -
                                                             startQueueTime) / 1000));
                                    // A startQueueTime of 0 means the CQDR is not queued at
                                    // present. Time is added only while it is queued, then cleared
                                    // below, so a later connect or dequeue cannot count the same
                                    // interval twice.
                                    if(startQueueTime != 0) {
                                        cqdr.addQueueTime(qTime);
                                        if(hrdmLog.isEnabled(DEBUG)){
		                            		hrdmLog.debug("CQDR added QUEUE time: " + qTime + " starttime= " + startQueueTime);
		                                }

                                        cqdr.setStartQueueTime(0);

                                        setServiceLevelOfCQDR(cqdr, qTime);

                                    }



                                    // Dispositions are set only on CQDRs from the same queuing
                                    // step as the last CRDR. Queue time above was closed for every
                                    // CQDR still queued.
                                    if (cqdr.getContactQueueDetailPK().getQIndex() ==
                                        qIndex) {

                                        // The CQDR whose target matches the connected agent or ESD
                                        // gets HANDLED. The others from this step get 5 unless a
                                        // step had already dequeued them.
                                        if (cqdr.getContactQueueDetailPK().getTargetID()
                                            == targetID
                                            &&
                                            cqdr.getContactQueueDetailPK().getTargetType()
                                            == targetType) {
                                            // HANDLED (disposition == 2)

                                                cqdr.setDisposition((short)HANDLED);
                                        }
                                        else {

                                            // check if contact has not been dequeued from
                                            // a step before connected, abandoned
                                            // == 5
                                            if (!cqdr.isDequeuedFromStep()) {
                                                cqdr.setDisposition
                                                    ((short)5);
                                            }

                                        } // end of abandoned

                                    } // end of all queues with qIndex

                                } // end while

                            } // end cqdrTable != null

                        }


                    } else hrdmLog.debug("contactConnected - No ACDR present for rsrcID: " + rsrcID);

                }
                else hrdmLog.debug("contactConnected - Not an ICD call");

            }
            else hrdmLog.debug("contactConnected - Resource is not of type Resource");


            // --------- store originating DN ----------
            ob = ccdrTable.get(key);

            if (ob != null && ob instanceof ContactCallDetailRecord) {
                ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ob;

                String origDN = null;

		    CallEventData ced = event.getCallEventData();

                // Event originator types 0, 1 and 2 are stored as 1, 2 and 3. Only type 0 gets a
                // numeric originator ID and the calling device. The others get ID -1 and the
                // calling number. Other values leave the originator fields untouched.
                switch(ev.getOriginatorType())
                {
	            case 0:
	                ccdr.setOriginatorType((short)1);
        	        int origID = this.getNumericID(ev.getOriginatorId());
                	ccdr.setOriginatorID(origID);
			origDN = ced.getCallingDevice();
                	setOriginatorDN(ccdr, origDN);
	                break;
	            case 1:
	                ccdr.setOriginatorType((short)2);
        	        origDN = cc.getCallingNumber();
                	ccdr.setOriginatorDN(origDN);
			ccdr.setOriginatorID(-1);
                	break;
	            case 2:
	                ccdr.setOriginatorType((short)3);
        	        origDN = cc.getCallingNumber();
                	ccdr.setOriginatorDN(origDN);
			ccdr.setOriginatorID(-1);
                	break;
                    default:
                        break;
                }
		
				//Store callref and protocolcallref
				getAndStoreProtocolCallRefs(cc,ccdr);

                // get destination type and ID
                if (ccdr.destinationPresent() == false) {

                    hrdmLog.debug("contactConnected -" +
                                      " no destination present -> fill it out");

                    setDestinationInfo(ccdr, ev);

                    String destDN = ev.getConnectedNumber();

                    setCalledNumber(ccdr, destDN);
                    // The original called number is set only when still empty, so the first
                    // connected number is the one kept.
                    if(ccdr.getOrigCalledNumber().equalsIgnoreCase("")) {
                    	ccdr.setOrigCalledNumber(destDN);
                    }

                    ccdr.setDestinationPresent(true);

                }
                else {

		    hrdmLog.debug("contactConnected -" +
				  " destination already present, destinationtype:" +
				  ccdr.getDestinationType());

                    boolean isConferenced = ccdr.getIsConference();
                    if (isConferenced) {
                        hrdmLog.debug("contactConnected - destination info will not be " +
                                      "overwritten because conference has been completed while " +
                                      "agent2's phone was ringing");
                    }

                    if ((ccdr.getDestinationType() == 1 ||
                         ccdr.getDestinationType() == 3)
                        &&
                        !isConferenced
                       )
                    {
                        // overwrite the DestinationInfo
                        setDestinationInfo(ccdr, ev);
                    }
                }

                // For outbound calls the CCDR is marked HANDLED, and the ACDR, if found, gets call
                // result 1.
                if (ccdr.isOutbound()) {
                    // this is an outbound call
                    ccdr.setContactDisposition((short)HANDLED);

                    if(acdr != null) {
                        hrdmLog.debug("contactConnected - set callResult to VOICE");

                        acdr.setCallResult((short)1);
                        acdr.setOBConnectedToCustomer();
                    }
		                    else hrdmLog.debug("contactConnected - No ACDR");
                }
                else {
                    hrdmLog.debug("contactConnected - not preview outbound");
                }

                // IVR outbound contacts are mapped from the application contact ID to the resource
                // manager contact so later IVR events can find them.
                if (ccdr.isIVROutbound()) {
                	appContactIDToRmCmContactID.put(ct.getId(), callContact);
                	hrdmLog.debug("contactConnected - puttting " +ct.getId() + "-" + contactID + " in Map");
                }
                
            }
            else
		hrdmLog.debug("contactConnected - No CCDR present");



        }
        catch(Exception e)
        {
            hrdmLog.log("HRDM_EXCEPTION", new Object[] {"contactConnected - throws exception ", e});
        }

    }

    /**
     * A contact has been queued (initial or re-queued)
     * 
     */
    @Override
    public synchronized void contactQueued(ContactEvent event) {
        try
        {
                    
            long msGMC = event.getTime().getTime();
            

            Timestamp timestamp = new Timestamp(msGMC);

            ContactQueuedEvent ev = (ContactQueuedEvent)event;



            boolean isAgent = !(ev.contactQInCSQ());
            int contactID = ev.getContact().getICDContactID();
            
            long sessionID = getSessionId(ev.getContact());
            short sessionSeqNr = (short) getSeqNum(ev.getContact());
            short nodeID = getNodeId(ev.getContact());

            hrdmLog.debug("contactQueued - contactID: " + contactID +
	                      ", sessionSeqNr: " + sessionSeqNr + ", sessionID: " +
		              sessionID + ", nodeID: " + nodeID + " queued for:" + ev.getRecordId());


            CC_CRDRKey key = new CC_CRDRKey(contactID,
		                            		sessionSeqNr);

            Object ob = getLastCRDR(key);

            ContactRoutingDetailRecord crdr = null;


            int targetID = ev.getRecordId();


            byte qIndex;

            // An existing CRDR is reused only when it is still queued or a step has dequeued it.
            // Otherwise a new CRDR is created with the next qIndex from addCRDR.
            if (ob != null && ob instanceof ContactRoutingDetailRecord &&
                (((ContactRoutingDetailRecord) ob).getIsDequeuedFromStep()  ||
                 ((ContactRoutingDetailRecord) ob).getStartQueueTime()  !=  0)
               ) {
                // we already have a crdr -> set new queue info

                crdr  = (ContactRoutingDetailRecord) ob;

                // A start time that is already set is kept, so a repeated queued event does not
                // restart the queue interval.
                if(crdr.getStartQueueTime() == 0) {
                    crdr.setStartQueueTime(msGMC);
                }

                qIndex = (byte)crdr.getContactRoutingDetailPK().getQIndex();
                crdr.incrementQueueOrder();
            }
            else {

                // is a new queuing -> create new crdr and set the
                // startQueue time



		crdr = new ContactRoutingDetailRecord(sessionID, sessionSeqNr,
							   nodeID,profileID,
							   contactID,
							   ev.getContact().getICDContactIDStr());

               //get original Priority from resource manager
               CallContact rmCallContact =(CallContact) (CallContact) ev.getContact();
               int originalPriority = rmCallContact.getPriority();
               crdr.setOrigPriority((short)originalPriority);

                crdr.setStartDateTime(timestamp);
                crdr.setStartQueueTime(msGMC);
                qIndex = (byte)addCRDR(key, crdr);
                hrdmLog.debug("CRDR in table " + createCRDR++);


            }

            byte targetType;
            Object target;

            // target type 1: agent, 0: ESD
            if(isAgent) {
                targetType = 1;
                target =  ev.getAgentID();
                crdr.setTarget(target);
            }
            else {
                targetType = 0;
		target = new Integer(ev.getESDId());
                crdr.setTarget(target);
            }

            // The local queueOrder is one past the CRDR's order. It is stored on new CQDRs and on
            // re-queued ones.
            byte queueOrder = crdr.getQueueOrder();
            queueOrder++;

            ContactQueueDetailRecord cqdr = getCQDR(key, targetID, targetType,
                                                    qIndex);

            if(cqdr == null) {

                // first time queued for this ESD
                cqdr = new ContactQueueDetailRecord(sessionID, sessionSeqNr,
                                                    nodeID, profileID, contactID,
                                                    ev.getContact().getICDContactIDStr(),
                                                    targetID, targetType, qIndex,
                                                    (short)queueOrder, target,
                                                    msGMC,
                                                    false
                                                   );

                // startQueueTime = time stamp for contact is queued for the target
                // startQueueTime is used to calc queueTime which is time to dequeued from target

                // startQueueTime != 0 means that the call is currently queued for this target



                addCQDR(key, cqdr);
            }
            else {

                // call has been re-queued again for an esd where it has queued before

				if (cqdr.getStartQueueTime() == 0){
        	        cqdr.setStartQueueTime(msGMC);
                    cqdr.setIsDequeuedFromStep(false);
		            cqdr.setQueueOrder((short) queueOrder);
				}
            }
			ob = ccdrTable.get(key);

			if (ob != null && ob instanceof ContactCallDetailRecord) {
	                 ContactCallDetailRecord ccdr = (ContactCallDetailRecord) ob;
            }
            else  hrdmLog.debug("contactQueued - No CCDR present");



        }
        catch(Exception e)
        {
            hrdmLog.log("HRDM_EXCEPTION",new Object[] {"contactQueued - throws exception ", e});

        }

    }

    /**
     * A call has been dequeued. This occurs when a call has been assigned to a
     * Resource (Agent or non-Agent).
     * 
     */
    @Override
    public synchronized void contactDequeued(ContactEvent event) {
        try
        {

            long msGMC = event.getTime().getTime();

            Timestamp ts = new Timestamp(msGMC);

            ContactDequeuedEvent ev = (ContactDequeuedEvent)event;


            int contactID = ev.getContact().getICDContactID();

            CallContact callContact = (CallContact) ev.getContact();

            long sessionID = getSessionId(ev.getContact());
            short sessionSeqNr = (short) getSeqNum(ev.getContact());
            short nodeID = getNodeId(ev.getContact());	        

	    hrdmLog.debug("contactDequeued - contactID: " + contactID +
			  ", sessionSeqNr: " + sessionSeqNr + ", sessionID: " + 
			  sessionID + ", nodeID: " + nodeID);


            CC_CRDRKey key = new CC_CRDRKey(contactID,
                                          sessionSeqNr
                                         );

            Object ob = getLastCRDR(key);

            if (ob != null && ob instanceof ContactRoutingDetailRecord) {


                ContactRoutingDetailRecord crdr = (ContactRoutingDetailRecord)
                    ob;

                byte qIndex = (byte)crdr.getContactRoutingDetailPK().getQIndex();

                hrdmLog.debug("contactDequeued - DEqueued for " + ev.getRecordId());

                // The CRDR queue interval is closed only once the contact is dequeued from every
                // ESD. Until then its start time stays set.
                if(crdr.isDequeuedFromAll(ev.getESDId())){


                    long startQueue = crdr.getStartQueueTime();

                    short queueTime = 0;

                    // With an agent already selected (ABR), the CRDR interval counts as 0 seconds.
                    if(callContact.getSelectedRsrc() != null) {
                        queueTime = (short) (0);
                        // Check if the call is ABR hence dequeue time should be zero;
                        hrdmLog.debug("CRDR setting Queue time to 0 as call is ABR");
                    }
                    else {

                        queueTime = (short) (((msGMC - startQueue) / 1000));

                    }

                    if(startQueue != 0) {
                        crdr.addQueueTime(queueTime);
                        hrdmLog.debug("CRDR added QUEUE time: " + queueTime +
                                      " starttime= " + startQueue);
                    }
                    queueTime = crdr.getQueueTime();

                    //get final Priority from resource manager
                    CallContact rmCallContact =(CallContact) (CallContact) ev.getContact();
                    int finalPriority = rmCallContact.getPriority();
                    crdr.setFinalPriority((short)finalPriority);

		    crdr.setStartQueueTime(0);
                }
		else hrdmLog.debug("contactDequeued - not dequeued from all");


		ESD esd = RsrcMgr.instance().getEsdObject(ev.getESDId());
		int targetID = esd.getRecordID();

                // Dequeues are always recorded against an ESD, so the lookup uses target type 0.
                ContactQueueDetailRecord cqdr =
                    getCQDR(key, targetID, (byte)0,
                            qIndex);


                long startQueueTime = cqdr.getStartQueueTime();

                short qTime = (short) (((msGMC - startQueueTime) / 1000));

                if (startQueueTime != 0) {
                  	cqdr.addQueueTime(qTime);

		    if(hrdmLog.isEnabled(DEBUG)){

                    	hrdmLog.debug("CQDR added QUEUE time: " + qTime + " startQueueTime= " +
                              startQueueTime);
 		    }

                  	cqdr.setStartQueueTime(0);
         
                  	cqdr.setIsDequeuedFromStep(true);

                    cqdr.setDisposition((short)3);

		    if(esd != null) {
	                        int serviceLevel = esd.getServiceLevel();

	                        // Both values are compared in seconds: a 20 s wait against a service
	                        // level of 30 counts as met.
	                        if(qTime <= serviceLevel) {
	                        	cqdr.setMetServiceLevel(true);
	                        }
		    }

                    /*Check the app context and see if the contact is handled, set the disposition to 4 */
		    com.cisco.contact.Contact contact=ev.getContact().getAppContact();
                    // Disposition 3 is replaced by 4 when the application context reports the
                    // contact as handled.
                    if(contact.getContext() != null) {
		    	if(contact.getContext().isHandled()) {
			  cqdr.setDisposition((short)4);
		      	  if(hrdmLog.isEnabled(DEBUG)){
			    hrdmLog.debug("contactDequeued - setting contact disposition to 4 for CQDR "+cqdr.toString());
		      	  }

		    	}
	   	    }
                }
                else
                {
                    hrdmLog.log("HRDM_ERROR",new Object[] {"ContactDequeued received. " +
                                      "CQDR's startQueueTime is zero. i.e. call is getting dequeued " +
                                      "without being queued"});
                }

                // Marked even when the contact is not dequeued from all ESDs, so the next queued
                // event reuses this CRDR and does not start a new one.
                crdr.setIsDequeuedFromStep(true);

            }
        }
        catch(Exception e)
        {
            hrdmLog.log("HRDM_EXCEPTION",new Object[] {"contactDequeued - throws exception ", e});
        }
    }

    // ----------------------------------------------------------

    public class CC_CRDRKey{

        private short sessionSeqNr;
        private int contactID;

        CC_CRDRKey(int contactID, short sessionSeqNr){
            this.contactID = contactID;
            this.sessionSeqNr = sessionSeqNr;
        }

        public long getContactID() { return contactID; }
        public short getSessionSeqNr() { return sessionSeqNr; }

        @Override
        public boolean equals(Object obj) {
            boolean returntype = false;
            if(obj instanceof CC_CRDRKey)
            {
                CC_CRDRKey cc_crdrObj = (CC_CRDRKey)obj;

                if( cc_crdrObj.getContactID() == contactID &&
                    cc_crdrObj.getSessionSeqNr() == sessionSeqNr)
                    returntype = true;
            }
            return returntype;
        }
 
        @Override
        public int hashCode() { return 1; }
 
    }

    // ----------------------------------------------------------

    public class QueueKey{

        private int targetID;
        private byte targetType;
        private byte qIndex;

        QueueKey(int targetID, byte targetType, byte qIndex){
            this.targetID = targetID;
            this.targetType = targetType;
            this.qIndex = qIndex;
        }

        public int getTargetID() { return targetID; }
        public byte getTargetType() { return targetType; }
        public byte getQIndex() { return qIndex; }
        /**
         * Changing qIndex on a key already stored in a table changes which lookups will match it.
         */
        public void setQIndex(byte index) { qIndex = index; }

        @Override
        public boolean equals(Object obj) {
            boolean returntype = false;
            if(obj instanceof QueueKey)
            {
                QueueKey queueObj = (QueueKey)obj;

                if( queueObj.getTargetID() == targetID &&
                    queueObj.getTargetType() == targetType &&
                    queueObj.getQIndex() == qIndex)
                    returntype = true;
            }
            return returntype;
        }
 
        /**
         * Constant hash, as in CC_CRDRKey: the equals/hashCode contract holds because equality is
         * decided by targetID, targetType and qIndex alone.
         */
        @Override
        public int hashCode() { return 1; }
 
    }

    // ----------------------------------------------------------

    public class ACDRKey{

        private short sessionSeqNr;
        private int rsrcID;
        private int contactID;

        ACDRKey(int contactID, short sessionSeqNr, int rsrcID){
           this.contactID = contactID;
            this.sessionSeqNr = sessionSeqNr;
            this.rsrcID = rsrcID;
        }

         public short getSessionSeqNr() { return sessionSeqNr; }
        public int getContactID() { return contactID; }
        public int getRsrcID() { return rsrcID; }

        @Override
        public boolean equals(Object obj) {

            if(obj instanceof ACDRKey)
            {
                ACDRKey acdrObj = (ACDRKey)obj;

                if( acdrObj.getContactID() == contactID &&
                    acdrObj.getSessionSeqNr() == sessionSeqNr &&
                    acdrObj.getRsrcID() == rsrcID)
                    return true;
            }
            return false;
        }
 
        /**
         * Constant hash, as in the other keys: equality rests on contactID, sessionSeqNr and
         * rsrcID.
         */
        @Override
        public int hashCode() { return 1; }
 
    }
}
