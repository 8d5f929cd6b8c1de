package com.cisco.wf.historicalReporting;
import com.cisco.call.CallContact;
import com.cisco.contact.Contact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.AgentConnectionDetailRecord;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.persistence.entities.ContactQueueDetailRecord;
import com.cisco.persistence.entities.ContactRoutingDetailRecord;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactTransferredEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RmonListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.ivr.OutboundIVRListener;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.ContactInfo;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * Keeps open call, agent connection, routing and queue detail records in memory while contacts
 * move between resources. Each record is written to the database once it is closed.
 */
public final class HistoricalReportingDataManager implements ContactListener, RsrcListener, RmonListener, OutboundListener, LogLevels, LogRealTimeFailures, OutboundIVRListener, Mnemonics, DataStructureMonitor {

    private static Log hrdmLog = null;
 
    /**
     * Maps an agent's numeric ID, as Integer, to a LinkedList of that agent's records, which
     * includes its ACDRs.
     */
    private Hashtable rsrcTable         = new Hashtable();
    /**
     * Maps a CC_CRDRKey to the open CCDR.
     */
    private Hashtable ccdrTable         = new Hashtable();
    /**
     * Maps an ACDRKey to the open ACDR.
     */
    private Hashtable acdrTable         = new Hashtable();
    private Hashtable cqdrTable         = new Hashtable();
    
    // holds the agents that are not KW agents
    private Vector    non_kw_agents 	= new Vector();    
    	
    /**
     * Disposition codes stored in CCDRs; HANDLED also decides whether new ACDRs start talking or
     * ringing.
     */
    public static byte ABANDONED = 1;
    public static byte HANDLED 	 = 2;
    
    /**
     * Passed unchanged into every CCDR and ACDR created here.
     */
    private int profileID = 0;

    /**
     * Running counts that appear only in debug logs.
     */
    private long removeRSRC = 0;
    private long createCCDR = 0;
    private long createRSRC = 0;
    
    private RIMgr riMgr = RIMgr.instance();
    
	/**
	 * Handles a transferred or redirected contact: closes out the records of the original and the
	 * consult contact and creates the records for the transferred contact.
	 * A transfer to an unknown destination is ignored unless it is a redirect from an agent to
	 * unknown or an arbitrary transfer.
	 */
    @Override
    public synchronized void contactTransferred(ContactEvent event) {

        // The method is synchronized on this manager, so its updates to the shared tables do not
        // interleave with other synchronized calls on the same instance.
        try {
            Calendar calendar = new GregorianCalendar();

            // This is the zone plus daylight offset of the server's default time zone at the
            // current time, in milliseconds. It is converted to minutes for the gmtOffset fields;
            // UTC+5:30 gives 19,800,000 ms and 330 minutes.
            int offset = calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET);

            long msGMC = event.getTime().getTime();
            Timestamp timestamp = new Timestamp(msGMC);

            ContactTransferredEvent ev = (ContactTransferredEvent)event;
            com.cisco.wf.subsystems.rmcm.Contact icdContact = ev.getContact();
            Contact origContact = ev.getOriginalAppContact();
            CallContact origCallContact = (CallContact) origContact;
            // The session ID comes from the ICD contact's application contact. It is reused for
            // the new CCDR and for every ACDR, CRDR and CQDR created or moved below, so all
            // records of the transfer share it.
            long origSessionID = ev.getContact().getAppContact().getSession().getId();
            String origProtocolCallRef = origCallContact.getOrigProtocolCallRef();
            String destProtocolCallRef= origCallContact.getDestProtocolCallRef();
            hrdmLog.debug(XDEBUG,"HRDM-contactTransferred origProtocolCallRef="+origProtocolCallRef);
            hrdmLog.debug(XDEBUG,"HRDM-contactTransferred destProtocolCallRef="+destProtocolCallRef);
	    // set info from the original contact
            short origNodeID = (short)origContact.getSession().getNodeId();

            short origSessionSeqNr = (short)origContact.getSeqNum();
            Object ciscoCID = origContact.getImplId();
            // origContactID is derived from the original contact's implementation ID. The ICD
            // contact's ID is only compared with it for the log, and every key for the original
            // contact uses origContactID.
            int origContactID = (new CallContactID(ciscoCID)).intValue();
            int otherOrigContactID = icdContact.getICDContactID();
	    if(otherOrigContactID != origContactID) {
            	hrdmLog.debug("ODETTE: HUGO IS WRONG :) otherOrigContactID(" + otherOrigContactID + ") is not same as origContactID(" + origContactID + ").");
	    }


            hrdmLog.debug("contactTransferred - origContactID: "+origContactID+",origSessionID: "+origSessionID+", origSessionSeqNr: "+origSessionSeqNr);
            

    	    CallEventData ced = ev.getCallEventData();
    	    boolean isArbitraryTransfer = ced.getArbitraryConfOrTransFlag();
	    	if(isArbitraryTransfer) {
	    		hrdmLog.debug("contactTransferred - This is Arbitrary Transfer operation");
	    	}


	    // get CCDR from table
            ContactCallDetailRecord orig_ccdr = null;
            // CCDRs are keyed by contact ID plus session sequence number.
            CC_CRDRKey orig_key = new CC_CRDRKey(origContactID, origSessionSeqNr);
            Object ob = ccdrTable.get(orig_key);
            if (ob != null && ob instanceof ContactCallDetailRecord) {
                orig_ccdr = (ContactCallDetailRecord)ob;
            }
            
            // As a fallback, the lookup is retried with the sequence number carried in the event.
            // On a match orig_key switches to that key, so the routing lookups below use it.
            // origSessionSeqNr keeps the first value for the ACDR keys.
            if(orig_ccdr == null){
            	hrdmLog.debug("contactTransferred - orig_CCDR is null. Using seqnumber provided in event : " + ev.getOriginalSessionSeqNum());
            	CC_CRDRKey newKey = new CC_CRDRKey(origContactID, (short)ev.getOriginalSessionSeqNum());
            	Object obTemp = ccdrTable.get(newKey);
                if (obTemp != null && obTemp instanceof ContactCallDetailRecord) {
                	orig_ccdr = (ContactCallDetailRecord)obTemp;
                	hrdmLog.debug("contactTransferred - Found CCDR");
                	orig_key = newKey;
                }else{
                	hrdmLog.debug("contactTransferred - Still can't find CCDR");
                }
            }
            	
            // find the routing information for the original contact
            ContactRoutingDetailRecord orig_crdr = getLastCRDR(orig_key);
            // This stays 0 when the original contact has no routing record.
            byte origQIndex = 0;
            if (orig_crdr != null)
                origQIndex = (byte) orig_crdr.getContactRoutingDetailPK().getQIndex();

	    // Is this related to an outbound call?
            int dlc = -1;
            // Only a Resource as transferring party has an ACDR to close here; a String
            // transferring resource skips this step.
            if (ev.getTransferringResource() != null && ev.getTransferringResource() instanceof Resource) {
                Resource rsrc = (Resource)ev.getTransferringResource();
                int rsrcID = getNumericID(rsrc.getID());

                //find agent connection information and close that out
                ACDRKey a_key = new ACDRKey(origContactID, origSessionSeqNr, rsrcID);
                ob = acdrTable.get(a_key);
                if (ob != null && ob instanceof AgentConnectionDetailRecord) {
                    AgentConnectionDetailRecord acdr = (AgentConnectionDetailRecord)ob;
                    // State 2 is the one tracked by lastHoldTime, so hold time still running is
                    // added before the end time is set. Seconds are truncated and cast to short:
                    // 65,400 ms gives 65, and spans over 32,767 s wrap.
                    if (acdr.getState() == 2) {
                        long lastHoldTime = acdr.getLastHoldTime();
                        acdr.increaseHoldTime((short)((msGMC - lastHoldTime)/1000));
                    }
                    acdr.setEndDateTime(timestamp);
                    acdr.setDisconnected(true);

                    dlc = acdr.getDialingListID();
                    // An ACDR with no state event, for an agent in non_kw_agents, stays in the
                    // tables with its end time set. Every other ACDR is written and dropped, and
                    // the agent's rsrcTable entry is dropped with it.
                    if( !acdr.getStateEvent() && non_kw_agents.contains(new Integer(rsrcID)) ){
						hrdmLog.debug("contactTransferred - acdr.getStateEvent() returns FALSE and agent is not KW");
                    }else{
						writeACDRToDatabase(acdr);
						removeACDRFromTables(a_key, acdr, rsrcID);
						rsrcTable.remove(new Integer(rsrcID));
						hrdmLog.debug("RSRC out of table "+removeRSRC++);
                    }

		    // remove this agent from the original contact
                    if (orig_ccdr != null) {
                        // The transferring agent leaves the original CCDR whether or not its ACDR
                        // was written.
                        orig_ccdr.removeConnectedAgent(rsrcID);
                        removeFromListForRsrcID(orig_ccdr, rsrcID);
                    }
                } 
            }

	    // setup the original contact
            if (orig_ccdr != null) {
                // complete original CCDR
                orig_ccdr.setEndDateTime(timestamp);
                long start = orig_ccdr.getStartDateTimeMilliSec();
                // Connect time is whole seconds since the CCDR start, cast to short; 125,900 ms
                // gives 125.
                orig_ccdr.setConnectTime((short)((msGMC - start)/1000));
                if(origProtocolCallRef!= null && origProtocolCallRef.length()>0){
                    orig_ccdr.setOrigProtocolCallRef(origProtocolCallRef);
                }
                if(destProtocolCallRef!= null && destProtocolCallRef.length()>0){
                    orig_ccdr.setDestProtocolCallRef(destProtocolCallRef);
                }

        		// The first matching rule wins. Conference, a handled context, contact type 2, and
        		// types 3 and 5 all give HANDLED; anything else is ABANDONED.
        		if (orig_ccdr.getIsConference()){
        			orig_ccdr.setContactDisposition(HANDLED);
				}else if (origContact.getContext()!= null && origContact.getContext().isHandled()) {
                    orig_ccdr.setContactDisposition(HANDLED);
                } else if (orig_ccdr.getContactType() == 2) {
                	orig_ccdr.setContactDisposition(HANDLED);
                } else if (orig_ccdr.getContactType() == 3 ||
                		   orig_ccdr.getContactType() == 5 ) {
                	orig_ccdr.setContactDisposition(HANDLED);
                	hrdmLog.debug("contactTransferred - setting contactDisposition to HANDLED for the call whose contact type is INTERNAL/TRANSER-IN");
                } else {
			    	orig_ccdr.setContactDisposition(ABANDONED);
                }

                // Every connected agent except the transferring one is dropped from the original
                // CCDR, and that CCDR is removed from each such agent's rsrcTable entry.
                Object tempRsrc = ev.getTransferringResource();
                if (tempRsrc!=null && tempRsrc instanceof Resource) {
                	int xferringAgent = getNumericID(((Resource)tempRsrc).getID());
                    int [] agentList = orig_ccdr.getConnectedAgents();
                    for(int i=0;i<agentList.length;i++){
                    	if(agentList[i] != xferringAgent){
                    		orig_ccdr.removeConnectedAgent(agentList[i]);
                    		removeCCDRfromRsrcTable(new Integer(agentList[i]),orig_ccdr);
                    	}
                    }                		
                }

                orig_ccdr.setDisconnected();

                // set flags indicating transfer/redirected/flow_out
                if (ev.getTransferringResource() != null && ((ev.getTransferringResource() instanceof String) || (ev.getTransferringResource() instanceof Resource))) {
                    // A consult contact makes this a transfer; without one it is a redirect.
                    // Neither flag is set when the transferring resource is null or of another
                    // type.
                    if (ev.getConsultContact() != null) {
                        orig_ccdr.setTransfer(true);
                    } else {
                        orig_ccdr.setRedirect(true);
                    }
                }

                // Flow-out needs both the transferring and the transferred resource to be Strings.
                if (ev.getTransferringResource() != null && (ev.getTransferringResource() instanceof String)) {
                    if (ev.getTransferredResource() != null && (ev.getTransferredResource() instanceof String)) {
                        hrdmLog.debug("CCDR is marked as flow_out");
                        orig_ccdr.setFlowout(true);
                    } else {
                        hrdmLog.debug("CCDR is NOT marked as flow_out - transferred not String");
                    }
                }

                // The original CCDR is written only once getAgentsDisconnected reports true.
                // Otherwise it stays in ccdrTable with its end time set.
                if (orig_ccdr.getAgentsDisconnected()) {
                    writeCCDRToDatabase(orig_ccdr);
                }               
            } // orig_ccdr

	    // retrieve information about consult contact (if transfer)

            ContactCallDetailRecord consult_ccdr = null;
            CC_CRDRKey consult_key = null;

            int consultContactID = 0;
            short consultSessionSeqNr = 0;
            long consultSessionID = 0;
            // This stays ABANDONED until a consult CCDR is found, and it steers the starting state
            // of the new ACDRs below.
            byte consult_disposition = ABANDONED;
            if (ev.getConsultContact() != null) {
                consultSessionID = getSessionId(ev.getConsultContact());
                consultSessionSeqNr = (short)ev.getConsultSessionSeqNum();
                ev.getConsultContact().getAppContact();
				consultContactID = ev.getConsultContact().getICDContactID(); 

                hrdmLog.debug("contactTransferred - consultContactID: "+consultContactID+", consultSessionID: "+consultSessionID+", consultSessionSeqNr: "+consultSessionSeqNr);

				boolean found = false;
                consult_key = null;
				ob = null;
				// Steps the consult sequence number down until a CCDR is found, ending after 0 has
				// been tried. A start of 3 tries 3, 2, 1 and 0, and a negative start stops after
				// one try. consultSessionSeqNr keeps the value that matched, and the consult ACDR
				// keys below are built from it. consult_key is left at the last key tried even
				// when nothing matched, so it is non-null whenever a consult contact exists.
				while(!found){

					consult_key = new CC_CRDRKey(consultContactID, consultSessionSeqNr);
					ob = ccdrTable.get(consult_key);
					if (ob != null && ob instanceof ContactCallDetailRecord) {
						found = true;

						consult_ccdr = (ContactCallDetailRecord) ob;

						// complete consult CCDR
						consult_ccdr.setEndDateTime(timestamp);
						long start = consult_ccdr.getStartDateTimeMilliSec();
						consult_ccdr.setConnectTime((short) ((msGMC - start) / 1000));
						consult_disposition = HANDLED;
						consult_ccdr.setContactDisposition((short) consult_disposition);

						// write consult CCDR to database
						writeCCDRToDatabase(consult_ccdr);

						// remove the consult CCDR from the tables of its connected agents
						int[] connectedAgentList = consult_ccdr.getConnectedAgents();
						for (int i = 0; i < connectedAgentList.length; i++) {
							removeCCDRfromRsrcTable(new Integer(connectedAgentList[i]), consult_ccdr);
						}

					}else{
						if(consultSessionSeqNr > 0){
							hrdmLog.debug("contactTransferred - We can not find consult CCDR -> decrement sessionSeqNr");
							consultSessionSeqNr = (short) (consultSessionSeqNr-1);
						}else{
							hrdmLog.debug("contactTransferred - We can not find CCDR, consultSessionSeqNr = 0");
							break;
						}

					}
				}

	    	}

			hrdmLog.debug("contactTransferred - ev.getTransferredResource() returns "+ev.getTransferredResource());
			  
			boolean unknown = false;
			if (ev.getTransferredResource()!=null && (ev.getTransferredResource() instanceof String)) {
			   
				String tempXferRsrc = (String)ev.getTransferredResource();
				if (tempXferRsrc.equalsIgnoreCase("unknown")){
				   hrdmLog.debug("contactTransferred - transfer/redirect to unknown");
				   unknown = true;	
				}		
			}
		  
			// An unknown destination ends processing here unless the event is a redirect from an
			// agent to unknown or an arbitrary transfer. Everything that follows sits in the else
			// branch and is skipped, including closing the ACDRs still on the original contact and
			// moving routing records. The original and consult CCDRs were already completed above.
			if (unknown && !ev.getIsRedirectAgentToUnknown() && !isArbitraryTransfer)
			{
				hrdmLog.debug("contactTransferred - transferred = unknown");

			} else {
				// calculate session seq number for transferred CCDR
				short newSessionSeqNr = (short)getSeqNum(icdContact);
                // The new sequence number must come after the original one. It is raised only when
                // it is at or below both origSessionSeqNr and the number carried in the event. For
                // example, orig 2, event 2 and computed 1 give 3. With orig 2, event 1 and
                // computed 2, the second test fails and 2 is kept.
                if ( (newSessionSeqNr <= origSessionSeqNr) && (newSessionSeqNr <= ev.getOriginalSessionSeqNum() ) ) {
                	newSessionSeqNr = (short)(origSessionSeqNr+1);
                	hrdmLog.debug("contactTransferred - newSessionSeqNr was less than or equal to origSessionSeqNr so we set it to origSessionSeqNr+1");
                } 
                // get the new contact id
                int newContactID = icdContact.getICDContactID();
				String newContactIDStr = icdContact.getICDContactIDStr();
                hrdmLog.debug("contactTransferred - newContactID: "+newContactID+", newSessionSeqNr: "+newSessionSeqNr);
				
				CC_CRDRKey newCCDRKey = new CC_CRDRKey(newContactID,newSessionSeqNr);
				ContactCallDetailRecord new_ccdr = null; 
				// If a CCDR already exists under the new key, only its contact type changes: 5
				// with a consult and 4 without. None of the originator, destination or number
				// logic below runs for it.
				if (ccdrTable.containsKey(newCCDRKey))
				{
					hrdmLog.debug("contactTransferred: new_ccdr already exists for the newContactID: "+newContactID+", newSessionSeqNr: "+newSessionSeqNr);
					
					new_ccdr = (ContactCallDetailRecord)ccdrTable.get(newCCDRKey);
					if (consult_ccdr != null) {
					      hrdmLog.debug("contactTransferred: consult_ccdr != null -> TRANSFER_IN");
					      new_ccdr.setContactType((short) 5);
					  	 } else {
					      hrdmLog.debug("contactTransferred: consult_ccdr == null -> REDIRECT_IN");
					      new_ccdr.setContactType((short) 4);
					}
				}
				else
				{
					// create CCDR for transferred contact; its end date time is not set yet
					new_ccdr = new ContactCallDetailRecord(origSessionID, newSessionSeqNr, origNodeID, profileID, newContactID,icdContact.getICDContactIDStr());
					boolean writeRecord = true;
					
					new_ccdr.setStartDateTime(timestamp);
					new_ccdr.setStartDateTimeMilliSec(msGMC);
					new_ccdr.setGmtOffset((short)(offset/(60*1000)));

					if (ev.getConsultContact() == null) { 
						// this is the case when there is no call placed before transferring
						hrdmLog.debug("contactTransferred: set ccdrAfterRedirect flag in new CCDR");
						new_ccdr.setCcdrAfterRedirect();
					}
						
					if(isArbitraryTransfer)	{
						
						Object transferringResource = ev.getTransferringResource();
						Agent transferringAgent = null;
						Resource transferringRsrc = null;
						List allLinesonDevice = null;
						String agentExtension = null;
						
						if(transferringResource instanceof Resource){
							transferringRsrc = (Resource)ev.getTransferringResource();
							transferringAgent = (Agent)transferringRsrc;
							agentExtension = transferringAgent.getIaqExtension();
							allLinesonDevice = RIMgr.instance().getAllExtnsOnDevice(agentExtension);
							// Without a line list for the agent's device, the agent's own
							// extension is the only line checked.
							if(allLinesonDevice == null)
							{
								allLinesonDevice = new LinkedList();
								allLinesonDevice.add(agentExtension);
							}
							
							hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : Xferring agent details  - agentExtension = ["+agentExtension+ "] transferringAgent.getNumericID() = " +transferringAgent.getNumericID());	
						}else{
							hrdmLog.debug("contactTransferred - DT/DTAL fix : DT/DTAL operation not done by Agent! This record will not be written");
							writeRecord = false;
						}
						
						short survivingOriginatorType;
						Integer survivingOriginatorID;
						String survivingOriginatorDN;
						
						if(orig_ccdr != null)
						{
							survivingOriginatorType = orig_ccdr.getOriginatorType() ;
							survivingOriginatorID = orig_ccdr.getOriginatorID();
							survivingOriginatorDN = orig_ccdr.getOriginatorDN() ;	
							
						} else {
							// With no original CCDR, the originator defaults to type 3, ID -1 and
							// the calling number of the original call.
							survivingOriginatorType = 3;
							survivingOriginatorID = -1;
							
							if(origCallContact != null)
							{
								survivingOriginatorDN = origCallContact.getCallingNumber();	
							} else {
								survivingOriginatorDN = "";
							}
						}

						short consultDestinationType;
						Integer consultDestinationID;
						String consultDestinationDN;
						
						if(consult_ccdr != null){
							consultDestinationType = consult_ccdr.getDestinationType();
							consultDestinationID = consult_ccdr.getDestinationID();
							consultDestinationDN = consult_ccdr.getDestinationDN();	
							new_ccdr.setDestinationPresent(true);					
						}else{
							new_ccdr.setDestinationPresent(false);	
							// Without a consult CCDR, the destination defaults to type 3, ID -1
							// and an empty DN, and the record notes that no destination is
							// present.
							consultDestinationType = 3;
							consultDestinationID = -1;
							consultDestinationDN = "";	
						}
						
						// A missing record counts as type 3 in the type tests below.
						short origContactType		=	3;
						short consultContactType	=	3;
						
						if(orig_ccdr != null)
							origContactType = orig_ccdr.getContactType();
							
						if(consult_ccdr != null)
							consultContactType = consult_ccdr.getContactType();
							
						
						hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix :Before modifications by new logic");					
						hrdmLog.debug(XDEBUG,"survivingOriginatorType = "+ survivingOriginatorType);
						hrdmLog.debug(XDEBUG,"survivingOriginatorDN = "+ survivingOriginatorDN);
						hrdmLog.debug(XDEBUG,"survivingOriginatorID = "+ survivingOriginatorID);
						hrdmLog.debug(XDEBUG,"consultDestinationType = "+ consultDestinationType);
						hrdmLog.debug(XDEBUG,"consultDestinationDN = "+ consultDestinationDN);
						hrdmLog.debug(XDEBUG,"consultDestinationID = "+ consultDestinationID);

						//Set the flag_DestUpdated
						boolean flag_DestUpdated = false;
						boolean flag_OrigUpdated = false;

						// The device-line test is joined by || outside the type-1 group, so an
						// originator DN that is one of the transferring agent's lines is replaced
						// whatever its type. The ID test needs type 1, a blank DN and the agent's
						// numeric ID. A match copies the original record's destination end into
						// the originator.
						if((survivingOriginatorType==1 )&&
							(	(survivingOriginatorDN == null ||  "".equalsIgnoreCase(survivingOriginatorDN.trim())) &&
								transferringAgent!=null && 
								survivingOriginatorID.intValue() == transferringAgent.getNumericID() )
							|| (allLinesonDevice.contains(survivingOriginatorDN)) )
						{
							survivingOriginatorType 	= 	orig_ccdr.getDestinationType();
							survivingOriginatorID		=	orig_ccdr.getDestinationID();
							survivingOriginatorDN		=	orig_ccdr.getDestinationDN();
							hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix :new CCDR's Originator details are updated because it contained xferring agent's details");
							flag_OrigUpdated = true;
						}
										
						// The same test for the destination end. A match takes the consult
						// record's originator instead, and the device-line test again applies
						// whatever the type.
						if((consultDestinationType==1)&&
							(	(consultDestinationDN == null ||  "".equalsIgnoreCase(consultDestinationDN.trim())) &&
								transferringAgent!=null && 
								consultDestinationID.intValue() == transferringAgent.getNumericID() )
							|| (allLinesonDevice.contains(consultDestinationDN)) )
						{
							consultDestinationType		=	consult_ccdr.getOriginatorType();
							consultDestinationID		=	consult_ccdr.getOriginatorID();
							consultDestinationDN		=	consult_ccdr.getOriginatorDN();
							hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : new CCDR's Destination details are updated because it contained xferring agent's details");	
							flag_DestUpdated = true;			
						}										
										
						// These four adjustments form one else-if chain, so at most one runs and
						// the first match wins. A type-2 destination that was not already replaced
						// trades places with the originator, taking the consult's originator. If
						// that consult originator is itself the transferring agent, by the same
						// test as above, both ends stay as they are.
						if( consultDestinationType == 2 && !flag_DestUpdated)
						{
									hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : The destination field of surviving call contains details of ctiport");
									//swap the destination field details with the originator field details								
									short tempDestinationType		=	consult_ccdr.getOriginatorType();
									Integer tempDestinationID		=	consult_ccdr.getOriginatorID();
									String tempDestinationDN		=	consult_ccdr.getOriginatorDN();
									
									if(! (	(	tempDestinationType == 1 &&
												(tempDestinationDN == null ||  "".equalsIgnoreCase(tempDestinationDN.trim())) &&
												transferringAgent!=null && tempDestinationID.intValue() == transferringAgent.getNumericID() )
										||  (allLinesonDevice.contains(tempDestinationDN)) )	)
									{
										consultDestinationType		=	survivingOriginatorType;
										consultDestinationID		=	survivingOriginatorID;
										consultDestinationDN		=	survivingOriginatorDN;

										survivingOriginatorType 	= 	tempDestinationType;
										survivingOriginatorID		=	tempDestinationID;
										survivingOriginatorDN		=	tempDestinationDN;
									}
						}
						else if((origContactType == 6 && consultContactType != 6)  ||
								(origContactType == 2 && consultContactType != 2))
								{
									// Reached only when the type-2 destination test failed. When
									// the surviving call is of type 6 or 2 and the consult call is
									// not of the same type, originator and destination swap
									// wholesale.
									hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : Swapping the originator and destination fields as surviving call is PreviewOB/OUTGOING and Consult is non PreviewOB/OUTGOING");
		
									//Swap the Originator and Destination Fields
									
									short tempDestinationType		=	consultDestinationType;
									Integer tempDestinationID		=	consultDestinationID;
									String tempDestinationDN		=	consultDestinationDN;
									
									consultDestinationType		=	survivingOriginatorType;
									consultDestinationID		=	survivingOriginatorID;
									consultDestinationDN		=	survivingOriginatorDN;

									survivingOriginatorType 	= 	tempDestinationType;
									survivingOriginatorID		=	tempDestinationID;
									survivingOriginatorDN		=	tempDestinationDN;																
								}
						else if(flag_OrigUpdated && flag_DestUpdated && (survivingOriginatorType == 2)&& (transferringAgent instanceof Agent))
								{
									// Both ends were replaced above and the originator is now of
									// type 2, so the two ends swap back.
									hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : swapping");
									//swap the destination field details with the originator field details									
									short tempDestinationType		=	consultDestinationType;
									Integer tempDestinationID		=	consultDestinationID;
									String tempDestinationDN		=	consultDestinationDN;
									
									consultDestinationType		=	survivingOriginatorType;
									consultDestinationID		=	survivingOriginatorID;
									consultDestinationDN		=	survivingOriginatorDN;

									survivingOriginatorType 	= 	tempDestinationType;
									survivingOriginatorID		=	tempDestinationID;
									survivingOriginatorDN		=	tempDestinationDN;

									
								}	
							else if(flag_OrigUpdated && flag_DestUpdated && (origContactType==3) && 
								( (consultContactType==5) || 
								  ( (consultContactType==1) && (transferringAgent.getNumericID() == consult_ccdr.getDestinationID().intValue() ) ) ) &&
									(survivingOriginatorType == 1) &&  (consultDestinationType == 3 )
								){
									// The same swap applies to an original of type 3 whose consult
									// is of type 5, or of type 1 with the transferring agent as
									// its destination. It also needs a type-1 originator and a
									// type-3 destination.
									hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : swapping");
									//swap the destination field details with the originator field details									
									short tempDestinationType		=	consultDestinationType;
									Integer tempDestinationID		=	consultDestinationID;
									String tempDestinationDN		=	consultDestinationDN;
									
									consultDestinationType		=	survivingOriginatorType;
									consultDestinationID		=	survivingOriginatorID;
									consultDestinationDN		=	survivingOriginatorDN;

									survivingOriginatorType 	= 	tempDestinationType;
									survivingOriginatorID		=	tempDestinationID;
									survivingOriginatorDN		=	tempDestinationDN;
								}
						
						hrdmLog.debug(XDEBUG2,"contactTransferred - DT/DTAL fix : After initial modifications - survivingOriginatorDN = ["+ survivingOriginatorDN + "] consultDestinationDN = ["+ consultDestinationDN + "] ");
						
						
						//Case of incoming and outbound consult calls
						
						if((origContactType == 2 || consultContactType == 2) && writeRecord )
						{
							
							// When either call is of type 2, a 2-and-3 pair is always written. Any
							// other pair is dropped when the destination is of type 3 or 2. A
							// writeRecord already cleared for a non-agent transferring party stays
							// false.
							hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : Check for ignoring the Xferred CCDR as one of original or consult has contactType=2. origContactType = "+origContactType+" consultContactType ="+consultContactType);
	
							if((origContactType == 2  && consultContactType == 3) || ( consultContactType == 2  && origContactType == 3)  )
							{
								writeRecord = true ;	
								hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : write this record as this is a 3 2 scenario");
								
							}

							//Check if Destination type is unknown Or device then dont write the record .
							else if( (consultDestinationType == 3) || (consultDestinationType == 2) ){
								writeRecord = false ;	
								hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : Ignore this record as Destination Type is unknown OR device");
							}
						
						}
						else if(origContactType == 1 && consultContactType == 1)
							
						{
							// Two calls of type 1 never produce a transferred record.
							writeRecord = false;
							hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : Ignore this record as original and consult both are incoming call");
						}

						//Write the transferred CCDR
						if(writeRecord)
						{
							//Copy Original Called Number and Dialed Number .
							if( (origContactType == 6) || (origContactType == 2 && consultContactType != 2) )
							{
								// Called numbers come from the type-6 call, or from the only
								// type-2 call, checking the original first. Failing that, a type-1
								// original takes them from the consult, preferring the consult's
								// dialed number. Otherwise they come from the original, preferring
								// its dialed number.
								new_ccdr.setCalledNumber(orig_ccdr.getCalledNumber());
								new_ccdr.setOrigCalledNumber(orig_ccdr.getOrigCalledNumber());
							}
							else if((consultContactType == 6) || (consultContactType == 2 && origContactType != 2) )
							{							
								new_ccdr.setCalledNumber(consult_ccdr.getCalledNumber());
								new_ccdr.setOrigCalledNumber(consult_ccdr.getOrigCalledNumber());
							}
							else if(orig_ccdr != null && origContactType == 1 )
							{
	
								if(consult_ccdr != null)
								{
									String cn = consult_ccdr.getCalledNumber();
									new_ccdr.setCalledNumber(cn);
									if(ev.getConsultContact() != null) {
										Contact consultContact = ev.getConsultContact().getAppContact();
										CallContact callConsultContact = (CallContact)consultContact;
										String dialedNumber = callConsultContact.getDialedNumber();
										if(dialedNumber != null && !"".equalsIgnoreCase(dialedNumber)) {
											new_ccdr.setOrigCalledNumber(dialedNumber);
										} else {
											String origCalledNr = consult_ccdr.getOrigCalledNumber();
											if(origCalledNr != null) {
												new_ccdr.setOrigCalledNumber(origCalledNr);
											}
										}
									}
								}								
							
							}
							else if(orig_ccdr != null)
							{
								String cn = orig_ccdr.getCalledNumber();
								new_ccdr.setCalledNumber(cn);
								
								Contact origAppContact = ev.getOriginalAppContact();
								CallContact origAppCallContact = null;
								if(origAppContact != null) {
									origAppCallContact = (CallContact)origAppContact;	
								}
	
								String origCalledNr = null;
								if(origAppCallContact != null) {
									origCalledNr = origAppCallContact.getDialedNumber();
									if(origCalledNr == null || "".equalsIgnoreCase(origCalledNr)) {
										origCalledNr = orig_ccdr.getOrigCalledNumber() ;
									}
								} else {
									origCalledNr = orig_ccdr.getOrigCalledNumber() ;
								}
								if(origCalledNr != null) {
									new_ccdr.setOrigCalledNumber(origCalledNr );
								}
							}
							
							hrdmLog.debug(XDEBUG,"contactTransferred - DT/DTAL fix : Writing the following values for DT/DTAL based on new logic");
							hrdmLog.debug(XDEBUG,"OriginatorType = "+ survivingOriginatorType);
							hrdmLog.debug(XDEBUG,"OriginatorDN = "+ survivingOriginatorDN);
							hrdmLog.debug(XDEBUG,"OriginatorID = "+ survivingOriginatorID);
							hrdmLog.debug(XDEBUG,"DestinationType = "+ consultDestinationType);
							hrdmLog.debug(XDEBUG,"DestinationDN = "+ consultDestinationDN);
							hrdmLog.debug(XDEBUG,"DestinationID = "+ consultDestinationID);
	
							new_ccdr.setOriginatorType(survivingOriginatorType);
							new_ccdr.setOriginatorDN(survivingOriginatorDN);							
							new_ccdr.setOriginatorID(survivingOriginatorID);
							new_ccdr.setDestinationType(consultDestinationType);
							new_ccdr.setDestinationDN(consultDestinationDN);
							new_ccdr.setDestinationID(consultDestinationID);						
						}
						else
						{
							// A null new_ccdr means nothing for the transferred contact is put in
							// ccdrTable.
							new_ccdr = null;
							hrdmLog.debug("contactTransferred - DT/DTAL fix : Ignoring writing transfered record.");
						}
						
					}else{
							
						if(orig_ccdr != null){
							// set originator to orig_ccdr
							if(orig_ccdr.getContactType() == 2 ||
							   orig_ccdr.getContactType()==6   ){
							   	// With no consult CCDR, the originator of an outbound original is
							   	// left unset.
							   	hrdmLog.debug("Its an outbound call therefore setting originator as the agent 2 and destination as the customer");
								// for an outgoing call the consult destination becomes the originator and the customer stays the destination
							
								if(consult_ccdr != null){
									new_ccdr.setOriginatorType(consult_ccdr.getDestinationType());
									new_ccdr.setOriginatorID(consult_ccdr.getDestinationID());
									new_ccdr.setOriginatorDN(consult_ccdr.getDestinationDN());
								} 
								new_ccdr.setDestinationType(orig_ccdr.getDestinationType());
								new_ccdr.setDestinationID(orig_ccdr.getDestinationID());
								new_ccdr.setDestinationDN(orig_ccdr.getDestinationDN());
								new_ccdr.setCalledNumber(orig_ccdr.getCalledNumber());
								new_ccdr.setOrigCalledNumber(orig_ccdr.getOrigCalledNumber());
							}else{
								new_ccdr.setOriginatorType(orig_ccdr.getOriginatorType());
								new_ccdr.setOriginatorID(orig_ccdr.getOriginatorID());
								new_ccdr.setOriginatorDN(orig_ccdr.getOriginatorDN());
							}
						} else {
							new_ccdr.setOriginatorType((short) 3);
							new_ccdr.setOriginatorID(-1);
							if(origCallContact != null)
								new_ccdr.setOriginatorDN(origCallContact.getCallingNumber());	
						}
						
						if (consult_ccdr != null) {
							// Outbound originals keep the destination copied above. orig_ccdr must
							// exist whenever a consult CCDR does.
							if(orig_ccdr.getContactType() != 2 && 
							   orig_ccdr.getContactType() != 6  ){
								// set destination to consult_ccdr
								new_ccdr.setDestinationType(consult_ccdr.getDestinationType());
								new_ccdr.setDestinationID(consult_ccdr.getDestinationID());
								new_ccdr.setDestinationDN(consult_ccdr.getDestinationDN());
							}
							new_ccdr.setDestinationPresent(true);
						}else{
							new_ccdr.setDestinationPresent(false);	
						}
						
						// use consult_ccdr for calledNumber and origCalledNumber
						if (consult_ccdr != null) {
							// get called number from consult_ccdr
							String cn = consult_ccdr.getCalledNumber();
							
							if(orig_ccdr.getContactType() != 2 &&
							   orig_ccdr.getContactType() != 6){
								new_ccdr.setCalledNumber(cn);
										
								if(ev.getConsultContact() != null) {
									Contact consultContact = ev.getConsultContact().getAppContact();
									CallContact callConsultContact = (CallContact)consultContact;
									String dialedNumber = callConsultContact.getDialedNumber();
									if(dialedNumber != null && !dialedNumber.equalsIgnoreCase("")) {
										new_ccdr.setOrigCalledNumber(dialedNumber);
									} else {
										String origCalledNr = consult_ccdr.getOrigCalledNumber();
										if(origCalledNr != null) {
											new_ccdr.setOrigCalledNumber(origCalledNr);
										}
									}
								}
							}
						}
					}
					
					// Only the arbitrary-transfer branch can clear writeRecord; the regular branch
					// always stores the new record.
					if(writeRecord)
					{
						//If consult exists then contact type is TRANSFER_IN; else it is REDIRECT_IN
						
						if (consult_ccdr != null) {
							hrdmLog.debug("contactTransferred: consult_ccdr != null -> TRANSFER_IN");
							new_ccdr.setContactType((short) 5);
							
							// Application details are copied only when the consult CCDR has them.
							if (consult_ccdr.appInfoPresent()) {
								// pick up application info from the consult CCDR
								new_ccdr.setApplicationID(consult_ccdr.getApplicationID());
								new_ccdr.setApplicationName(consult_ccdr.getApplicationName());
								new_ccdr.setApplicationTaskID(consult_ccdr.getApplicationTaskID().longValue());
							}
						} else {
							hrdmLog.debug("contactTransferred: consult_ccdr == null -> REDIRECT_IN");
							new_ccdr.setContactType((short) 4);
						}
						// set missing values from orig_ccdr
						if (orig_ccdr != null) {
							new_ccdr.setCampaignID(orig_ccdr.getCampaignID());
						}
						
					
						// This runs after the contact type was set to 4 or 5 and overrides it. A
						// redirect from an agent to an unknown String destination becomes type 2
						// and is marked HANDLED. The string becomes the destination DN, the called
						// number and the original called number.
						if (ev.getIsRedirectAgentToUnknown()) {
							hrdmLog.debug("contactTransferred - ev.getIsRedirectAgentToUnknown() returns true");
							if (ev.getTransferredResource() instanceof String) {
								hrdmLog.debug("contactTransferred - ev.getTransferredResource() is String");
								new_ccdr.setDestinationDN((String)ev.getTransferredResource());
								new_ccdr.setDestinationType((short) 3);
								String calledNumber = (String)ev.getTransferredResource();
								setCalledNumber(new_ccdr, calledNumber);
								new_ccdr.setOrigCalledNumber((String)ev.getTransferredResource());
								new_ccdr.setContactType((short) 2);
								new_ccdr.setContactDisposition(HANDLED);
							} else {
								hrdmLog.debug("contactTransferred - ev.getTransferredResource() is not String");
							}
						} else {
							hrdmLog.debug("contactTransferred - ev.getIsRedirectAgentToUnknown() returns false");
						}
	
		
						// if original contact was handled then the transfered also is
						if (orig_ccdr !=null && orig_ccdr.getContactDisposition()==HANDLED){
							new_ccdr.setContactDisposition(HANDLED);
						}
		
						setCallVariables(new_ccdr, icdContact.getAppContact());
		
						// put CCDR into CCDR table
						CC_CRDRKey key = new CC_CRDRKey(newContactID, newSessionSeqNr);
						// The record is stored under the same key that was checked at the start of
						// this branch.
						ccdrTable.put(key, new_ccdr);
		
						hrdmLog.debug("CCDR in table " + createCCDR++);
					}
				}
                // close out and write the ACDRs of the agents connected to the original contact
                int [] rsrcs = null;
                // Closes the ACDRs of agents still listed on the original CCDR by adding the time
                // since their last state change. Talk time is added for state 1 and hold time for
                // state 2. For state 3 the ring time is set rather than added. In cases 1 to 4
                // below, these same agents get fresh ACDRs on the new contact.
                if (orig_ccdr != null) {
                	rsrcs = orig_ccdr.getConnectedAgents();
                }
                ob = null;
                AgentConnectionDetailRecord acdr =null;
                if (rsrcs != null) {
                    for (int i=0;i<rsrcs.length;i++) {
                        hrdmLog.debug("write ACDR for connected agent " + rsrcs[i]);
                        //find data for this connected agent resource
                        ACDRKey a_key = new ACDRKey(origContactID, origSessionSeqNr, rsrcs[i]);
                        ob = acdrTable.get(a_key);
                        if (ob != null && ob instanceof AgentConnectionDetailRecord) {
                            acdr = (AgentConnectionDetailRecord)ob;
                            if (acdr.getState() == 1) {
                                long lastTalkTime = acdr.getLastTalkTime();
                                acdr.increaseTalkTime((short)((msGMC - lastTalkTime)/1000));
                            }
                            else if (acdr.getState() == 2) {
                                long lastHoldTime = acdr.getLastHoldTime();
                                acdr.increaseHoldTime((short)((msGMC - lastHoldTime)/1000));
                            }
                            else if (acdr.getState() == 3) {
                                long startRing = acdr.getStartRingTime();
                                acdr.setRingTime((short)((msGMC - startRing)/1000));
                            }
                            acdr.setEndDateTime(timestamp);

                            writeACDRToDatabase(acdr);

                            removeACDRFromTables(a_key,acdr,rsrcs[i]);
                            rsrcTable.remove(new Integer(rsrcs[i]));

                            hrdmLog.debug("RSRC out of table "+removeRSRC++);
                        }
                    }
                }

		short contactTypeOrig 		= (short)	0;
		short contactTypeConsult 	= (short)	0;
		// orig_ccdr must be present from here on.
		contactTypeOrig = (short) orig_ccdr.getContactType();
		if(consult_ccdr != null)
			contactTypeConsult = (short) consult_ccdr.getContactType(); 
		

		ContactRoutingDetailRecord last_consult_crdr = null;
		if(consult_key != null)
		{
			last_consult_crdr = getLastCRDR(consult_key);
		}
		ContactRoutingDetailRecord last_orig_crdr =  getLastCRDR(orig_key);
		
		
		hrdmLog.debug("contactTransferred - getLastCRDR(consult_key) = "+last_consult_crdr);
		hrdmLog.debug("contactTransferred - getLastCRDR(orig_key) = "+last_orig_crdr);
		hrdmLog.debug("contactTransferred - contactTypeOrig = "+contactTypeOrig);
		hrdmLog.debug("contactTransferred - contactTypeConsult = "+contactTypeConsult);
		

		if(ev.getTransferringResource() != null && (ev.getTransferringResource() instanceof String) && consult_ccdr == null 
		   && !ev.getIsRedirectAgentToUnknown()){
		   	
			// redirect by a resource that is not an agent and without consult call: no ACDR
			hrdmLog.debug("contactTransferred - 3a. redirect from wf to agent or cti port -> no ACDR");
		
        }else if (ev.getContactType() == 0 && (((ev.getTransferredResource() instanceof Resource) || (ev.getTransferredResource() instanceof String))&& 
        		   !ev.getTransferredResource().equals(ev.getTransferringResource()) && !isArbitraryTransfer ) ||
        		   ev.getIsRedirectAgentToUnknown())	{
        	
        	// Case 1. By precedence, the redirect-agent-to-unknown flag alone selects this branch.
        	// Otherwise the event's contact type must be 0, the transferred resource must be a
        	// Resource or String different from the transferring one, and the transfer must not be
        	// arbitrary. The branch above already took redirects by a String resource without
        	// consult, so the order of these tests matters.
        	if(isArbitraryTransfer) {
    			hrdmLog.debug("Case 1 - This is the case when agent A1 got an IAQ call, initiates a call with another agent A2 and then completes DT where C1 survives."); 
        	
       		} else {
				hrdmLog.debug("Case 1 - This is the case when agent A1 doing the consult transfer to another agent A2 Or, wf places call to agent and redirects to caller");
       		}
        
            if (ev.getTransferredResource() instanceof Resource) {
                hrdmLog.debug("contactTransferred - transferred to agent -> ACDR");
                Resource rsrc = (Resource)ev.getTransferredResource();
				// Only extension types 1 and 3 get an ACDR. For any other type, the transferred
				// agent gets no record and is not added to the new CCDR.
				int contactExtType = rsrc.getContactExtType(origContactID);
		    	if(contactExtType == 1 || contactExtType == 3){						
	                int rsrcID = getNumericID(rsrc.getID());
                    // create a new ACDR
                    acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcID,profileID,icdContact.getICDContactIDStr());
                    acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
                    acdr.getAgentConnectionDetailPK().setQIndex((short)0);
                    acdr.setGmtOffset((short)(offset/(60*1000)));
                    // A new ACDR starts talking at the event time when there is no consult or the
                    // consult was handled; otherwise it starts ringing. State 1 pairs with
                    // lastTalkTime and state 3 with startRingTime, matching how the close-out loop
                    // reads them.
                    if (consult_ccdr==null){  //handled
                        acdr.setLastTalkTime(msGMC);
                        acdr.setState(1);
                    }else{
                        if (consult_disposition == HANDLED){
                            acdr.setLastTalkTime(msGMC);
                            acdr.setState(1);
                        }else{
                            acdr.setStartRingTime(msGMC);
                            acdr.setState(3);
                        }
                    }
                    setCallVariables(acdr,icdContact.getAppContact());
                    
                    // If the consult CCDR saw a transformed event and this agent has no ACDR under
                    // the consult key, the new ACDR gets a state event. The agent is also marked
                    // disconnected on the new CCDR at once.
                    boolean transformedConsult = false;
                    if(consult_ccdr != null && consult_ccdr.getTransformedEv()) {
                    	ACDRKey t_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
                    	ob = acdrTable.get(t_key);
                    	if(ob == null) {
	                    	acdr.setStateEvent(true);
	                    	transformedConsult = true;
                    	}
                    }
                    
                    // The dialing list ID from the transferring agent's closed ACDR carries over
                    // with call result 20. A value of -1 means no such ACDR was found.
                    if (dlc!=-1){
                        acdr.setDialingListID(dlc);
                        acdr.setCallResult((short) 20);
                    }

                    ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcID);
                    addACDRToTables(a_key,acdr,rsrcID);

					new_ccdr.setConnectedAgent(rsrcID);
					
	                if(transformedConsult) {
						new_ccdr.setAgentDisconnected(rsrcID);
	                }					
										
					addCCDRtoRsrcTable(rsrcID,new_ccdr);
					addToListForRsrcID(new_ccdr,rsrcID);
                    addACDRtoRsrcTable(rsrcID,acdr);
                    hrdmLog.debug("RSRC in table "+createRSRC++);
                    
	            }
            } else {
            	hrdmLog.debug("contactTransferred: setting dlc to "+ dlc +"for CCDR: "+new_ccdr);
				if (dlc != -1){
					new_ccdr.setDialingListID(dlc);
					new_ccdr.setCallResult((short) 20);
				}            	
            }
            
            //make ACDR for additional connected resource
            if (rsrcs != null) {
                // Agents still listed on the original CCDR had their old ACDRs written above. Here
                // each gets a new ACDR on the new contact and is marked disconnected on the
                // original CCDR. Agents RsrcMgr no longer returns, or whose extension type is not
                // 1 or 3, are skipped.
                for (int i=0;i<rsrcs.length;i++) {
					hrdmLog.debug("3b. contactTransferred - more rsrc connected to call: "+rsrcs.length);
                    Resource rs = RsrcMgr.instance().getResource(getStringID(rsrcs[i]));
                    if (rs != null) {
						int contactExtType = rs.getContactExtType(origContactID);
				    	if(contactExtType == 1 || contactExtType == 3){						
	                    	// create a new acdr
	                        acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcs[i],profileID,icdContact.getICDContactIDStr());
	                        acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
	                        acdr.getAgentConnectionDetailPK().setQIndex((short)0);
	                        acdr.setGmtOffset((short)(offset/(60*1000)));
	                        if (consult_ccdr==null){  //handled
	                            acdr.setLastTalkTime(msGMC);
	                            acdr.setState(1);
	                        }else{
	                            if (consult_ccdr.getContactDisposition() == HANDLED){
	                                acdr.setLastTalkTime(msGMC);
	                                acdr.setState(1);
	                            }else{
	                                acdr.setStartRingTime(msGMC);
	                                acdr.setState(3);
	                            }
	                        }
	                        setCallVariables(acdr,icdContact.getAppContact());

	                        ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcs[i]);
	                        addACDRToTables(a_key,acdr,rsrcs[i]);
							new_ccdr.setConnectedAgent(rsrcs[i]);
							orig_ccdr.setAgentDisconnected(rsrcs[i]);

							addCCDRtoRsrcTable(rsrcs[i],new_ccdr);
							addToListForRsrcID(new_ccdr,rsrcs[i]);
                            addACDRtoRsrcTable(rsrcs[i],acdr);
                            hrdmLog.debug("RSRC in table "+createRSRC++);
                    	}
                    }
                }
            }
            
            if (consult_ccdr!= null)
            {
                // The consult contact's routing record and its queue records move to the new
                // contact. Session ID becomes origSessionID, and sequence number and contact ID
                // become the new ones. The bucket is taken out under the consult key before the
                // records are added back under final_key.
                ob = getLastCRDR(consult_key);
                if (ob != null && ob instanceof ContactRoutingDetailRecord) {
                    hrdmLog.debug("contactTransferred - replace consult CRDR oldSessionID: "+consult_ccdr.getContactCallDetailPK().getSessionID()+", newSessionID: "+origSessionID);

                    ContactRoutingDetailRecord consult_crdr = (ContactRoutingDetailRecord)ob;

                    CR_CQDRBucket cr_cqdrBucket = removeCR_CQDRBucket(consult_key);
                    
                    consult_crdr.getContactRoutingDetailPK().setSessionID(origSessionID);
                    consult_crdr.getContactRoutingDetailPK().setSessionSeqNum(newSessionSeqNr);
                    consult_crdr.setContactID(newContactID);
	                consult_crdr.setContactIDStr(newContactIDStr);

                    CC_CRDRKey final_key = new CC_CRDRKey(newContactID, newSessionSeqNr);
                    addCRDR(final_key, consult_crdr);

                    // The original contact's queue index replaces the consult's only when an
                    // original routing record exists; otherwise the consult's own index stays.
                    if (orig_crdr != null) {
                        consult_crdr.getContactRoutingDetailPK().setQIndex((short)origQIndex);
                    }

                    Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
                    if(cqdrTable != null) {
	                    Enumeration e = cqdrTable.keys();	                    
	                    while(e.hasMoreElements()) {
	                        QueueKey qKey = (QueueKey)e.nextElement();
	                        ContactQueueDetailRecord consult_cqdr = (ContactQueueDetailRecord)cqdrTable.get(qKey);
	                        
	                        consult_cqdr.getContactQueueDetailPK().setSessionID(origSessionID);
	                        consult_cqdr.getContactQueueDetailPK().setSessionSeqNum(newSessionSeqNr);
	                        consult_cqdr.setContactID(newContactID);
	                        consult_cqdr.setContactIDStr(newContactIDStr);
	                        
	                        if (orig_crdr != null) {
	                        	consult_cqdr.getContactQueueDetailPK().setQIndex((short)origQIndex);
	                        }
	                        addCQDR(final_key, consult_cqdr);
	                    }	                    
                    }
                    
                    
                	// The agent the consult was presented to has its ACDR rekeyed the same way. It
                	// is removed from the tables under the consult key, its primary-key fields
                	// change, and it is added back under the new key. A value of 0 means no agent
                	// was presented.
                	int rsrcID = consult_crdr.getPresentedRsrcID();
                	
	                if (rsrcID != 0) {
	                	hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is not null");
	                    ACDRKey a_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
	                    ob = acdrTable.get(a_key);
	                    if (ob != null && ob instanceof AgentConnectionDetailRecord) {
	                        acdr = (AgentConnectionDetailRecord)ob;
	                
	                        removeACDRfromRsrcTable(rsrcID, acdr);

	                        removeACDRFromTables(a_key, acdr, rsrcID);
	                        
		                    acdr.getAgentConnectionDetailPK().setSessionID(origSessionID);
	                        acdr.getAgentConnectionDetailPK().setSessionSeqNum(newSessionSeqNr);
	                        if (orig_crdr != null) {
	                            acdr.getAgentConnectionDetailPK().setQIndex((short)origQIndex);
	                        }
	                        acdr.setContactID(newContactID);
	                        if (dlc!=-1){
	                            acdr.setDialingListID(dlc);
	                            acdr.setCallResult((short) 20);
	                        }
	                           
	                        a_key = new ACDRKey(newContactID, newSessionSeqNr, rsrcID);
	                        addACDRToTables(a_key, acdr, rsrcID);
	                            
	                        addACDRtoRsrcTable(rsrcID, acdr);
	                        hrdmLog.debug(" ODETTE contactTransferred - consult acdr changed to sessionID:"+origSessionID+", sessionSeqNum:"+newSessionSeqNr+", contactID:"+newContactID);
	                    }
		           } else {
		        	   hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is null");
		           }
                 }
              }      
            
		} else if(ev.getContactType() == 0 && (((ev.getTransferredResource() instanceof String) || (ev.getTransferredResource() instanceof Resource))  && 
					!ev.getTransferredResource().equals(ev.getTransferringResource()) && isArbitraryTransfer ) && ((last_orig_crdr==null && last_consult_crdr!=null) || (last_orig_crdr!=null && last_consult_crdr==null)
					|| (last_orig_crdr==null && last_consult_crdr==null)) )
				{
					// Case 2: arbitrary transfer where at most one of the contacts has routing information
					boolean case2aIAQ    = false;
					boolean case2aNONIAQ = false;
					boolean case2bIAQ    = false;
					boolean case2bNONIAQ = false;
					
					// This path needs the transferring resource to be an Agent. Any other type
					// makes the cast throw, which the outer catch logs, and the changes made so
					// far stay in place.
					Resource transferringResource = (Resource)ev.getTransferringResource();
					ContactInfo transferringResourceContactInfo = ((Agent)transferringResource).getContactInfo(origContactID);
					hrdmLog.debug("contactTransferred: ev.getCallEventData().getIAQForTransferringResource() = " + ev.getCallEventData().getIAQForTransferringResource());
					hrdmLog.debug("contactTransferred: ev.getCallEventData().getNONIAQForTransferringResource() = " + ev.getCallEventData().getNONIAQForTransferringResource());

					// Case 2a
					if((last_orig_crdr==null && last_consult_crdr!=null) || ( last_orig_crdr==null && last_consult_crdr==null  &&
					  					(contactTypeOrig==3) && (contactTypeConsult == 5 || contactTypeConsult == 6) )) {								
						// Contact class 0 in the agent's contact info decides IAQ. The event's IAQ
						// flag is used only when no contact info exists. An original of type 5
						// never counts as 2aIAQ.
						if((((transferringResourceContactInfo != null) && (transferringResourceContactInfo.getContactClass() == 0)) || ((transferringResourceContactInfo == null) && (ev.getCallEventData().getIAQForTransferringResource()))) && contactTypeOrig != 5) {
            					case2aIAQ = true;
				            	hrdmLog.debug("contactTransferred: Case 2aIAQ" + " - This is the case when agent A1 got an IAQ call from RP, he initiates a new call to agent A2. Agent A1 then did DT where C2 survives");
								
								hrdmLog.debug("contactTransferred: Case 2aIAQ - setting applicationID and applicationTaskID to -1 and applicationName to blank for CCDR: " + new_ccdr);
								if( new_ccdr != null)
								{
									new_ccdr.setApplicationID(-1);
									new_ccdr.setApplicationName(""); // setting the application name to blank
									new_ccdr.setApplicationTaskID(-1L);
								}
					   } else if((ev.getCallEventData().getNONIAQForTransferringResource())){
            					case2aNONIAQ = true;
				            	hrdmLog.debug("contactTransferred: Case 2aNONIAQ" + " -  This is the case when agent A1 got a non-IAQ call, he initiates a new call to RP which landed on agent A2. Agent A1 then did DT where C1 survives. Agent A1 can transfer the call either when it is ringing or when agent A2 picked up the call");
				       }   
					}
					// Case 2b
           		    else if(last_orig_crdr !=null && last_consult_crdr==null || (last_orig_crdr==null && last_consult_crdr==null))
           		    {
           		    	
						if(ev.getCallEventData().getNONIAQForTransferringResource()){
            					case2bNONIAQ = true;
				            	hrdmLog.debug("contactTransferred: Case 2bNONIAQ" + " - This is the case when agent A1 got a non-IAQ call, he initiates a new call to RP which landed on agent A2. Agent A1 then did DT where C2 survives. Agent A1 can transfer the call either when it is ringing or when agent A2 picked up the call");
				        } else if(ev.getCallEventData().getIAQForTransferringResource()){
            					case2bIAQ = true;
				            	hrdmLog.debug("contactTransferred: Case 2bIAQ - This is the case when agent A1 got an IAQ call from RP, he initiates a new call with another agent A2 and then complets DT where C1 survives.");
				        }
           		    }
           		    
					List connectedAgents = ev.getConnectedAgents();					
					Iterator itr= connectedAgents.iterator();
					
					// In 2bNONIAQ and 2aIAQ the consult record carries the transfer flag instead
					// of the original. Both orig_ccdr and consult_ccdr must be present on this
					// path.
					if(case2bNONIAQ || case2aIAQ){
						hrdmLog.debug("contactTransferred: setting transfer flag to false for " + orig_ccdr);
						hrdmLog.debug("contactTransferred: setting transfer flag to true for " + consult_ccdr);
						orig_ccdr.setTransfer(false);
						consult_ccdr.setTransfer(true);
					}
					
                    hrdmLog.debug("contactTransferred - transferred to agent -> ACDR");
                    while (itr.hasNext())
					{
						Object resource = itr.next();
						hrdmLog.debug("contactTransferred - resource "+resource);
						if (resource instanceof Resource) 
						{
                            Resource rsrc = (Resource)resource;
                            int rsrcID = getNumericID(rsrc.getID());
							// rsrcID is boxed to Integer, the key type rsrcTable uses. A null list
							// means the agent has no entry yet.
							List list = (LinkedList)rsrcTable.get(rsrcID);                            					

							boolean previewOutboundForTransferredRsrc=false;
							if(ev.getTransferredResource() instanceof Resource)
							{

								Resource transferredRsrc = (Resource)ev.getTransferredResource();
								int transferredRsrcID = getNumericID(transferredRsrc.getID());
								// This lets the transferred agent get an ACDR below even when it
								// already has an rsrcTable entry or its contact class is not 0. It
								// requires an original of type 6 and a consult of type 3.
								if (transferredRsrcID ==rsrcID &&  (contactTypeOrig==6) && (contactTypeConsult==3))

								{	
									previewOutboundForTransferredRsrc = true;
								}
							}

							ContactInfo survivingContactInfo = ((Agent)rsrc).getContactInfo(origContactID);
							
                            // An ACDR is opened only for an agent with no rsrcTable entry whose
                            // contact info has class 0, or for the transferred agent in the
                            // preview-outbound case. Other agents keep the records they already
                            // have.
                            if((list == null && survivingContactInfo != null && survivingContactInfo.getContactClass() == 0) || previewOutboundForTransferredRsrc)
                            {   
								int contactExtType = rsrc.getContactExtType(origContactID);
	                            if(contactExtType == 1 || contactExtType == 3)
	                            {							
               	    
										acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcID,profileID,icdContact.getICDContactIDStr());
        	                            acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
            	                        acdr.getAgentConnectionDetailPK().setQIndex((short)0);
                	                    acdr.setGmtOffset((short)(offset/(60*1000)));
                    	                if (consult_ccdr==null)
                        	            {  //handled
                            	            acdr.setLastTalkTime(msGMC);
                                	        acdr.setState(1);
	                                    }
                            	        else
                                	    {
                                    	    if (consult_disposition == HANDLED)
                                        	{
	                                            acdr.setLastTalkTime(msGMC);
    	                                        acdr.setState(1);
        	                                }
            	                            else
                	                        {
                    	                        acdr.setStartRingTime(msGMC);
                        	                    acdr.setState(3);
                            	            }
                                	    }
	                                    setCallVariables(acdr,icdContact.getAppContact());
                    	                boolean transformedConsult = false;
                        	            if(consult_ccdr != null && consult_ccdr.getTransformedEv()) {
                            	    		ACDRKey t_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
                                	    	ob = acdrTable.get(t_key);
	                                    	if(ob == null) {
    	                    	    	    	acdr.setStateEvent(true);
        	                            	    transformedConsult = true;
            	                    	    }
                	                	}
                    	                if (dlc!=-1){
                        	                acdr.setDialingListID(dlc);
                            	            acdr.setCallResult((short) 20);
                                	    }
                                    	ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcID);
	                                    addACDRToTables(a_key,acdr,rsrcID);
						                new_ccdr.setConnectedAgent(rsrcID);
    	                                if(transformedConsult) {
        	                        		new_ccdr.setAgentDisconnected(rsrcID);
            	                        }
                	                    addCCDRtoRsrcTable(new Integer(rsrcID),new_ccdr);
                    	                addToListForRsrcID(new_ccdr,rsrcID);
                        	            addACDRtoRsrcTable(new Integer(rsrcID),acdr);                            
                            	        hrdmLog.debug("RSRC in table "+createRSRC++);
                                	}
	                        	}
    	                    }
        	            }
            	        if(rsrcs!=null)
						{    	        				
  	                      	for(int i=0;i<rsrcs.length;i++)
							{							
	                            hrdmLog.debug("3b. contactTransferred - more rsrc connected to call: "+rsrcs.length);
        	                    acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcs[i],profileID,icdContact.getICDContactIDStr());
                    	        acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
		    	                acdr.getAgentConnectionDetailPK().setQIndex((short)0);
			                    acdr.setGmtOffset((short)(offset/(60*1000)));
            	                if (consult_ccdr==null)//handled
               		            {  
                   		        	acdr.setLastTalkTime(msGMC);
                        	        acdr.setState(1);
                            	}
	                            else
    	                        {
        	                        if (consult_ccdr.getContactDisposition() == HANDLED)
                	                {
                    	                acdr.setLastTalkTime(msGMC);
                        	            acdr.setState(1);
                            	    }
	                                else
    	                            {
        	                            acdr.setStartRingTime(msGMC);
            	                        acdr.setState(3);
                	                }
                    	        }   
                                setCallVariables(acdr,icdContact.getAppContact());
       	    		            ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcs[i]);
           	                    addACDRToTables(a_key,acdr,rsrcs[i]);
			                    new_ccdr.setConnectedAgent(rsrcs[i]);
  							    orig_ccdr.setAgentDisconnected(rsrcs[i]);
							    addCCDRtoRsrcTable(new Integer(rsrcs[i]),new_ccdr);
                                addToListForRsrcID(new_ccdr,rsrcs[i]);
                                addACDRtoRsrcTable(new Integer(rsrcs[i]),acdr);
                                hrdmLog.debug("RSRC in table "+createRSRC++);
                            }       	                     
                        }

						// By operator precedence this reads (!case2bIAQ && !case2aNONIAQ) ||
						// consult_ccdr == null. Inside it, only case 2bNONIAQ moves records, and
						// it moves the original contact's routing, queue and presented-agent
						// records. The else branch moves the consult contact's records instead.
						if(!case2bIAQ && !case2aNONIAQ || consult_ccdr == null ){
							if(case2bNONIAQ)
							{
								if(orig_ccdr!=null)
								{
									ob = getLastCRDR(orig_key);
									if (ob != null && ob instanceof ContactRoutingDetailRecord) 
									{
										hrdmLog.debug("contactTransferred - replace consult CRDR oldSessionID: "+orig_ccdr.getContactCallDetailPK().getSessionID()+", newSessionID: "+origSessionID);
										orig_crdr = (ContactRoutingDetailRecord)ob;
										CR_CQDRBucket cr_cqdrBucket = removeCR_CQDRBucket(orig_key);
										orig_crdr.getContactRoutingDetailPK().setSessionID(origSessionID);
										orig_crdr.getContactRoutingDetailPK().setSessionSeqNum(newSessionSeqNr);
										orig_crdr.setContactID(newContactID);
										orig_crdr.setContactIDStr(newContactIDStr);

										CC_CRDRKey final_key = new CC_CRDRKey(newContactID, newSessionSeqNr);
										addCRDR(final_key, orig_crdr);

										ContactRoutingDetailRecord consult_crdr = getLastCRDR(consult_key);

										if (consult_crdr != null) {
											orig_crdr.getContactRoutingDetailPK().setQIndex((short)origQIndex);
										}

										Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
										if(cqdrTable != null) {
											Enumeration e = cqdrTable.keys();	                    
											while(e.hasMoreElements()) {
												QueueKey qKey = (QueueKey)e.nextElement();
												ContactQueueDetailRecord consult_cqdr = (ContactQueueDetailRecord)cqdrTable.get(qKey);

												consult_cqdr.getContactQueueDetailPK().setSessionID(origSessionID);
												consult_cqdr.getContactQueueDetailPK().setSessionSeqNum(newSessionSeqNr);
												consult_cqdr.setContactID(newContactID);
												consult_cqdr.setContactIDStr(newContactIDStr);

												if (orig_crdr != null) {
													consult_cqdr.getContactQueueDetailPK().setQIndex((short)origQIndex);
												}
												addCQDR(final_key, consult_cqdr);
											}	                    
										}
										int rsrcID = orig_crdr.getPresentedRsrcID();

										if (rsrcID != 0) 
										{
											hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is not null");
											// This is keyed with the sequence number from the
											// event, not origSessionSeqNr. The two differ when the
											// first CCDR lookup needed the fallback.
											ACDRKey a_key = new ACDRKey(origContactID,(short)ev.getOriginalSessionSeqNum(), rsrcID);
											ob = acdrTable.get(a_key);
											if (ob != null && ob instanceof AgentConnectionDetailRecord)
											{
												acdr = (AgentConnectionDetailRecord)ob;

												removeACDRfromRsrcTable(rsrcID, acdr);
												removeACDRFromTables(a_key, acdr, rsrcID);

												acdr.getAgentConnectionDetailPK().setSessionID(origSessionID);
												acdr.getAgentConnectionDetailPK().setSessionSeqNum(newSessionSeqNr);
												if (consult_crdr != null) {
													acdr.getAgentConnectionDetailPK().setQIndex((short)origQIndex);
												}
												acdr.setContactID(newContactID);

												if (dlc!=-1)
												{
													acdr.setDialingListID(dlc);
													acdr.setCallResult((short) 20);
												}

												a_key = new ACDRKey(newContactID, newSessionSeqNr, rsrcID);
												addACDRToTables(a_key, acdr, rsrcID);
												addACDRtoRsrcTable(rsrcID, acdr);

												hrdmLog.debug(" ODETTE contactTransferred - consult acdr changed to sessionID:"+origSessionID+", sessionSeqNum:"+newSessionSeqNr+", contactID:"+newContactID);
											}
										}
										else {
											hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is null");
										}
									}
								}							
							}
						} else {				
                        	if (consult_ccdr!= null)
							{
                            	ob = getLastCRDR(consult_key);
	                            if (ob != null && ob instanceof ContactRoutingDetailRecord)
								{
    	                            hrdmLog.debug("contactTransferred - replace consult CRDR oldSessionID: "+consult_ccdr.getContactCallDetailPK().getSessionID()+", newSessionID: "+origSessionID);
        	                        ContactRoutingDetailRecord consult_crdr = (ContactRoutingDetailRecord)ob;
                	                CR_CQDRBucket cr_cqdrBucket = removeCR_CQDRBucket(consult_key);
                    	            consult_crdr.getContactRoutingDetailPK().setSessionID(origSessionID);
                        	        consult_crdr.getContactRoutingDetailPK().setSessionSeqNum(newSessionSeqNr);
                            	    consult_crdr.setContactID(newContactID);
                                	consult_crdr.setContactIDStr(newContactIDStr);
                                	CC_CRDRKey final_key = new CC_CRDRKey(newContactID, newSessionSeqNr);
                            	   	addCRDR(final_key, consult_crdr);
	                                
    	                            if (orig_crdr != null) {
        	                            consult_crdr.getContactRoutingDetailPK().setQIndex((short)origQIndex);
            	                    }
	
    	                            Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
        	                        if(cqdrTable != null) {
            	                        Enumeration e = cqdrTable.keys();	                    
                	                    while(e.hasMoreElements()) {
                    	                    QueueKey qKey = (QueueKey)e.nextElement();
                        	                ContactQueueDetailRecord consult_cqdr = (ContactQueueDetailRecord)cqdrTable.get(qKey);
	                                        
    	                                    consult_cqdr.getContactQueueDetailPK().setSessionID(origSessionID);
        	                                consult_cqdr.getContactQueueDetailPK().setSessionSeqNum(newSessionSeqNr);
            	                            consult_cqdr.setContactID(newContactID);
                	                        consult_cqdr.setContactIDStr(newContactIDStr);
                    	                        
	                                        if (orig_crdr != null) 
											{
    	                                        consult_cqdr.getContactQueueDetailPK().setQIndex((short)origQIndex);
        	                                }
            	                            addCQDR(final_key, consult_cqdr);
                	                    }	                    
                    	            }
                        	    
	                    	        int rsrcID = consult_crdr.getPresentedRsrcID();
    	                        	if (rsrcID != 0) 
									{
        	                        	hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is not null");
            	            	    	ACDRKey a_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
                	                    ob = acdrTable.get(a_key);
                    	                if (ob != null && ob instanceof AgentConnectionDetailRecord)
										{
                        	                acdr = (AgentConnectionDetailRecord)ob;
                            	    
                                	        removeACDRfromRsrcTable(rsrcID, acdr);
	                                        removeACDRFromTables(a_key, acdr, rsrcID);
                                    	    
    	                                    acdr.getAgentConnectionDetailPK().setSessionID(origSessionID);
        	                                acdr.getAgentConnectionDetailPK().setSessionSeqNum(newSessionSeqNr);
            	                            if (orig_crdr != null) {
                	                            acdr.getAgentConnectionDetailPK().setQIndex((short)origQIndex);
                    	                    }
	                                        acdr.setContactID(newContactID);
    	                                    if (dlc!=-1)
											{
        	                                    acdr.setDialingListID(dlc);
            	                                acdr.setCallResult((short) 20);
                	                        }
                    	                       
                        	                a_key = new ACDRKey(newContactID, newSessionSeqNr, rsrcID);
                            	            addACDRToTables(a_key, acdr, rsrcID);
                                	            
	                                        addACDRtoRsrcTable(rsrcID, acdr);
    	                                    hrdmLog.debug(" ODETTE contactTransferred - consult acdr changed to sessionID:"+origSessionID+", sessionSeqNum:"+newSessionSeqNr+", contactID:"+newContactID);
        	                                
            	                        }
                	                
                    	            } else {
                        	           hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is null");
                            	   }
	                     	 	}
    	                    } 
                        }

				} else if(ev.getContactType() == 0 && (((ev.getTransferredResource() instanceof String) || (ev.getTransferredResource() instanceof Resource))  && 
					!ev.getTransferredResource().equals(ev.getTransferringResource()) ) && (contactTypeOrig==1 || contactTypeOrig ==3 || contactTypeOrig==5 )   && (contactTypeConsult ==3) && last_orig_crdr!=null && last_consult_crdr!=null )
				{
					// Case 3 is tested before case 4, so an original and consult both of type 3,
					// with routing on both sides, take this branch. Here the consult contact's
					// routing, queue and presented-agent records move to the new contact.
					if(isArbitraryTransfer) {
						hrdmLog.debug("Case 3 - This is the case when agent A1 got an IAQ call, initiates a call with RP which is landed on agent A2 and then agent A1 did Direct Transfer with C1 survives.\n Agent A1 can transfer the call either when it is ringing or when agent A2 picked up the call");
					} else {
						hrdmLog.debug("Case 3 - This is the case when agent A1 doing the consult transfer to Route Point");
					}   				
					List connectedAgents = ev.getConnectedAgents();
					
					Iterator itr= connectedAgents.iterator();
					
					hrdmLog.debug("contactTransferred - transferred to agent -> ACDR");
					while (itr.hasNext())
					{
						Object resource = itr.next();
						hrdmLog.debug("contactTransferred - resource "+resource);
						if (resource instanceof Resource ) 
						{
                            Resource rsrc = (Resource)resource;
                            int rsrcID = getNumericID(rsrc.getID());
							List list = (LinkedList)rsrcTable.get(rsrcID);                            					
                            if(list == null )
                            {
								
								int contactExtType = rsrc.getContactExtType(origContactID);
	                            if(contactExtType == 1 || contactExtType == 3)
	                            {							
               	    
										acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcID,profileID,icdContact.getICDContactIDStr());
        	                            acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
            	                        acdr.getAgentConnectionDetailPK().setQIndex((short)0);
                	                    acdr.setGmtOffset((short)(offset/(60*1000)));
                    	                if (consult_ccdr==null)
                        	            {  //handled
                            	            acdr.setLastTalkTime(msGMC);
                                	        acdr.setState(1);
	                                    }
                            	        else
                                	    {
                                    	    if (consult_disposition == HANDLED)
                                        	{
	                                            acdr.setLastTalkTime(msGMC);
    	                                        acdr.setState(1);
        	                                }
            	                            else
                	                        {
                    	                        acdr.setStartRingTime(msGMC);
                        	                    acdr.setState(3);
                            	            }
                                	    }
	                                    setCallVariables(acdr,icdContact.getAppContact());
                    	                boolean transformedConsult = false;
                        	            if(consult_ccdr != null && consult_ccdr.getTransformedEv()) {
                            	    		ACDRKey t_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
                                	    	ob = acdrTable.get(t_key);
	                                    	if(ob == null) {
    	                    	    	    	acdr.setStateEvent(true);
        	                            	    transformedConsult = true;
            	                    	    }
                	                	}
                    	                if (dlc!=-1){
                        	                acdr.setDialingListID(dlc);
                            	            acdr.setCallResult((short) 20);
                                	    }
                                    	ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcID);
	                                    addACDRToTables(a_key,acdr,rsrcID);
						                new_ccdr.setConnectedAgent(rsrcID);
    	                                if(transformedConsult) {
        	                        		new_ccdr.setAgentDisconnected(rsrcID);
            	                        }
                	                    addCCDRtoRsrcTable(new Integer(rsrcID),new_ccdr);
                    	                addToListForRsrcID(new_ccdr,rsrcID);
                        	            addACDRtoRsrcTable(new Integer(rsrcID),acdr);                            
                            	        hrdmLog.debug("RSRC in table "+createRSRC++);
                                	}
                            }
						}
					}
					
            	    if(rsrcs!=null)
					{    	        				
  	                      for(int i=0;i<rsrcs.length;i++)
						  {							
	                            hrdmLog.debug("3b. contactTransferred - more rsrc connected to call: "+rsrcs.length);
        	                    acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcs[i],profileID,icdContact.getICDContactIDStr());
                    	        acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
		    	                acdr.getAgentConnectionDetailPK().setQIndex((short)0);
			                    acdr.setGmtOffset((short)(offset/(60*1000)));
            	                if (consult_ccdr==null)//handled
               		            {  
                   		        	acdr.setLastTalkTime(msGMC);
                        	        acdr.setState(1);
                            	}
	                            else
    	                        {
        	                        if (consult_ccdr.getContactDisposition() == HANDLED)
                	                {
                    	                acdr.setLastTalkTime(msGMC);
                        	            acdr.setState(1);
                            	    }
	                                else
    	                            {
        	                            acdr.setStartRingTime(msGMC);
            	                        acdr.setState(3);
                	                }
                    	        }   
                                setCallVariables(acdr,icdContact.getAppContact());
       	    		            ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcs[i]);
           	                    addACDRToTables(a_key,acdr,rsrcs[i]);
			                    new_ccdr.setConnectedAgent(rsrcs[i]);
  							    orig_ccdr.setAgentDisconnected(rsrcs[i]);
							    addCCDRtoRsrcTable(new Integer(rsrcs[i]),new_ccdr);
                                addToListForRsrcID(new_ccdr,rsrcs[i]);
                                addACDRtoRsrcTable(new Integer(rsrcs[i]),acdr);
                                hrdmLog.debug("RSRC in table "+createRSRC++);
                        }       	                     
                    }
				 	if (consult_ccdr!= null)
					{
                	    ob = getLastCRDR(consult_key);
                    	if (ob != null && ob instanceof ContactRoutingDetailRecord) 
						{
    	                    hrdmLog.debug("contactTransferred - replace consult CRDR oldSessionID: "+consult_ccdr.getContactCallDetailPK().getSessionID()+", newSessionID: "+origSessionID);
        	                ContactRoutingDetailRecord consult_crdr = (ContactRoutingDetailRecord)ob;
            	            CR_CQDRBucket cr_cqdrBucket = removeCR_CQDRBucket(consult_key);
                	        consult_crdr.getContactRoutingDetailPK().setSessionID(origSessionID);
                    	    consult_crdr.getContactRoutingDetailPK().setSessionSeqNum(newSessionSeqNr);
                        	consult_crdr.setContactID(newContactID);
                        	consult_crdr.setContactIDStr(newContactIDStr);
                        	CC_CRDRKey final_key = new CC_CRDRKey(newContactID, newSessionSeqNr);
                       	   	addCRDR(final_key, consult_crdr);
							if (orig_crdr != null)
							{
	                            consult_crdr.getContactRoutingDetailPK().setQIndex((short)origQIndex);
    	                    }
	
        	                Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
            	            if(cqdrTable != null)
							{
                	            Enumeration e = cqdrTable.keys();	                    
                    	        while(e.hasMoreElements()) 
								{
                        	        QueueKey qKey = (QueueKey)e.nextElement();
                            	    ContactQueueDetailRecord consult_cqdr = (ContactQueueDetailRecord)cqdrTable.get(qKey);
	                                
    	                            consult_cqdr.getContactQueueDetailPK().setSessionID(origSessionID);
        	                        consult_cqdr.getContactQueueDetailPK().setSessionSeqNum(newSessionSeqNr);
            	                    consult_cqdr.setContactID(newContactID);
                	                consult_cqdr.setContactIDStr(newContactIDStr);
                    	                
	                                if (orig_crdr != null) 
									{
    	                                consult_cqdr.getContactQueueDetailPK().setQIndex((short)origQIndex);
        	                        }
									addCQDR(final_key, consult_cqdr);
	                            }	                    
                        	}
                    	    int rsrcID = consult_crdr.getPresentedRsrcID();
	
    	                	if (rsrcID != 0) 
							{
        	                	hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is not null");
            			    	ACDRKey a_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
                    	        ob = acdrTable.get(a_key);
                        	    if (ob != null && ob instanceof AgentConnectionDetailRecord)
								{
                            	    acdr = (AgentConnectionDetailRecord)ob;
                        	    
                        	        removeACDRfromRsrcTable(rsrcID, acdr);
                                    removeACDRFromTables(a_key, acdr, rsrcID);
                        	        
	                                acdr.getAgentConnectionDetailPK().setSessionID(origSessionID);
    	                            acdr.getAgentConnectionDetailPK().setSessionSeqNum(newSessionSeqNr);
        	                        if (orig_crdr != null) 
									{
            	                        acdr.getAgentConnectionDetailPK().setQIndex((short)origQIndex);
                	                }
                	                acdr.setContactID(newContactID);
                    	            if (dlc!=-1)
									{
                        	            acdr.setDialingListID(dlc);
                            	        acdr.setCallResult((short) 20);
                                	}
                            		a_key = new ACDRKey(newContactID, newSessionSeqNr, rsrcID);
	                                addACDRToTables(a_key, acdr, rsrcID);
		                                
        	    	                addACDRtoRsrcTable(rsrcID, acdr);
            		                hrdmLog.debug(" ODETTE contactTransferred - consult acdr changed to sessionID:"+origSessionID+", sessionSeqNum:"+newSessionSeqNr+", contactID:"+newContactID);
                    	        }
	                    	} else {
    	                       hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is null");
	           				}
	     	 			}
	    			} 
	    		}
	    	else if (ev.getContactType() == 0 && (((ev.getTransferredResource() instanceof String) || (ev.getTransferredResource() instanceof Resource)) &&
				  !ev.getTransferredResource().equals(ev.getTransferringResource()) ) && (contactTypeOrig ==3) && 
				   (contactTypeConsult ==1 || contactTypeConsult == 3 || contactTypeConsult==5 ) && 
				   last_orig_crdr!=null && last_consult_crdr!=null)
		    {	
				// Case 4 covers an original of type 3 and a consult of type 1, 3 or 5, with
				// routing on both sides. The transfer flag moves to the consult CCDR, and the
				// original contact's routing, queue and presented-agent records move to the new
				// contact.
				hrdmLog.debug("Case 4 - This is the case when agent A1 got an IAQ call, initiates a call with RP which is landed on agent A2 and then agent A1 did Direct Transfer with C2 survives.\n Agent A1 can transfer the call either when it is ringing or when agent A2 picked up the call");
				
				List connectedAgents = ev.getConnectedAgents();					
				Iterator itr= connectedAgents.iterator();
					
				hrdmLog.debug("contactTransferred: setting transfer flag to false for " + orig_ccdr);
				hrdmLog.debug("contactTransferred: setting transfer flag to true for " + consult_ccdr);
				orig_ccdr.setTransfer(false);
				consult_ccdr.setTransfer(true);
				
				hrdmLog.debug("contactTransferred - transferred to agent -> ACDR");
				while (itr.hasNext())
				{
					Object resource = itr.next();
					hrdmLog.debug("contactTransferred - resource "+resource);
					if (resource instanceof Resource ) 
					{
                            Resource rsrc = (Resource)resource;
                            int rsrcID = getNumericID(rsrc.getID());
							List list = (LinkedList)rsrcTable.get(rsrcID);                            					
                            if(list == null )
                            {
								
								int contactExtType = rsrc.getContactExtType(origContactID);
	                            if(contactExtType == 1 || contactExtType == 3)
	                            {							
               	    
										acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcID,profileID,icdContact.getICDContactIDStr());
        	                            acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
            	                        acdr.getAgentConnectionDetailPK().setQIndex((short)0);
                	                    acdr.setGmtOffset((short)(offset/(60*1000)));
                    	                if (consult_ccdr==null)
                        	            {  //handled
                            	            acdr.setLastTalkTime(msGMC);
                                	        acdr.setState(1);
	                                    }
                            	        else
                                	    {
                                    	    if (consult_disposition == HANDLED)
                                        	{
	                                            acdr.setLastTalkTime(msGMC);
    	                                        acdr.setState(1);
        	                                }
            	                            else
                	                        {
                    	                        acdr.setStartRingTime(msGMC);
                        	                    acdr.setState(3);
                            	            }
                                	    }
	                                    setCallVariables(acdr,icdContact.getAppContact());
                    	                boolean transformedConsult = false;
                        	            if(consult_ccdr != null && consult_ccdr.getTransformedEv()) {
                            	    		ACDRKey t_key = new ACDRKey(consultContactID, consultSessionSeqNr, rsrcID);
                                	    	ob = acdrTable.get(t_key);
	                                    	if(ob == null) {
    	                    	    	    	acdr.setStateEvent(true);
        	                            	    transformedConsult = true;
            	                    	    }
                	                	}
                    	                if (dlc!=-1){
                        	                acdr.setDialingListID(dlc);
                            	            acdr.setCallResult((short) 20);
                                	    }
                                    	ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcID);
	                                    addACDRToTables(a_key,acdr,rsrcID);
						                new_ccdr.setConnectedAgent(rsrcID);
    	                                if(transformedConsult) {
        	                        		new_ccdr.setAgentDisconnected(rsrcID);
            	                        }
                	                    addCCDRtoRsrcTable(new Integer(rsrcID),new_ccdr);
                    	                addToListForRsrcID(new_ccdr,rsrcID);
                        	            addACDRtoRsrcTable(new Integer(rsrcID),acdr);                            
                            	        hrdmLog.debug("RSRC in table "+createRSRC++);
                                	}	                                
                             } else {
								Resource transferringRsrc = (Resource)ev.getTransferringResource();
	                            int rsrcIDTransferringRsrc = getNumericID(transferringRsrc.getID());
									if(rsrcID != rsrcIDTransferringRsrc)
									{
	                                    // Agents already in rsrcTable, other than the transferring
	                                    // agent, keep their existing ACDR. Each ACDR in the
	                                    // agent's list that belongs to the original session is
	                                    // renumbered to newSessionSeqNr. It is put back only into
	                                    // acdrTable, under origContactID with the new number, and
	                                    // its contact ID stays the original one.
	                                    for (Object obj: list)
                                        {
                                                if (obj instanceof AgentConnectionDetailRecord)
                                                {
                                                        acdr = (AgentConnectionDetailRecord)obj;
                                                        long sessionID = acdr.getAgentConnectionDetailPK().getSessionID();
                                                        short seqNo = acdr.getAgentConnectionDetailPK().getSessionSeqNum();												                                                                                                
                                                        if(sessionID == origSessionID)
                                                        {
                                                                acdr.getAgentConnectionDetailPK().setSessionSeqNum(newSessionSeqNr);
                                                                hrdmLog.debug("contactTransferred - setting seqno to "+ newSessionSeqNr+" of ACDR = "+acdr);
                                                                acdr.setGmtOffset((short)(offset/(60*1000)));
													                ACDRKey a_key = new ACDRKey(origContactID,seqNo, rsrcID);
																	removeACDRFromTables(a_key, acdr, rsrcID);
																	removeFromListForRsrcID(orig_ccdr,rsrcID);

                                                                    a_key = new ACDRKey(origContactID,newSessionSeqNr, rsrcID);
                                                                    acdrTable.put(a_key,acdr);
                                                       }
                                                }
                                    	}
                                    }
                            }
						}
					}
					
            	    if(rsrcs!=null)
					{    	        				
  	                      for(int i=0;i<rsrcs.length;i++)
						  {							
	                            hrdmLog.debug("3b. contactTransferred - more rsrc connected to call: "+rsrcs.length);
        	                    acdr = new AgentConnectionDetailRecord(origSessionID,newSessionSeqNr,origNodeID,newContactID,rsrcs[i],profileID,icdContact.getICDContactIDStr());
                    	        acdr.getAgentConnectionDetailPK().setStartDateTime(timestamp);
		    	                acdr.getAgentConnectionDetailPK().setQIndex((short)0);
			                    acdr.setGmtOffset((short)(offset/(60*1000)));
            	                if (consult_ccdr==null)//handled
               		            {  
                   		        	acdr.setLastTalkTime(msGMC);
                        	        acdr.setState(1);
                            	}
	                            else
    	                        {
        	                        if (consult_ccdr.getContactDisposition() == HANDLED)
                	                {
                    	                acdr.setLastTalkTime(msGMC);
                        	            acdr.setState(1);
                            	    }
	                                else
    	                            {
        	                            acdr.setStartRingTime(msGMC);
            	                        acdr.setState(3);
                	                }
                    	        }   
                                setCallVariables(acdr,icdContact.getAppContact());
       	    		            ACDRKey a_key = new ACDRKey(newContactID,newSessionSeqNr,rsrcs[i]);
           	                    addACDRToTables(a_key,acdr,rsrcs[i]);
			                    new_ccdr.setConnectedAgent(rsrcs[i]);
  							    orig_ccdr.setAgentDisconnected(rsrcs[i]);
							    addCCDRtoRsrcTable(new Integer(rsrcs[i]),new_ccdr);
                                addToListForRsrcID(new_ccdr,rsrcs[i]);
                                addACDRtoRsrcTable(new Integer(rsrcs[i]),acdr);
                                hrdmLog.debug("RSRC in table "+createRSRC++);
                        }       	                     
                    }

					if(orig_ccdr!= null)
					{
                	    ob = getLastCRDR(orig_key);
                    	if (ob != null && ob instanceof ContactRoutingDetailRecord) 
						{
    	                    hrdmLog.debug("contactTransferred - replace consult CRDR oldSessionID: "+orig_ccdr.getContactCallDetailPK().getSessionID()+", newSessionID: "+origSessionID);
        	                orig_crdr = (ContactRoutingDetailRecord)ob;
            	            CR_CQDRBucket cr_cqdrBucket = removeCR_CQDRBucket(orig_key);
                	        orig_crdr.getContactRoutingDetailPK().setSessionID(origSessionID);
                    	    orig_crdr.getContactRoutingDetailPK().setSessionSeqNum(newSessionSeqNr);
                        	orig_crdr.setContactID(newContactID);
                        	orig_crdr.setContactIDStr(newContactIDStr);
                        	CC_CRDRKey final_key = new CC_CRDRKey(newContactID, newSessionSeqNr);
                       	   	addCRDR(final_key, orig_crdr);
							ContactRoutingDetailRecord consult_crdr = getLastCRDR(consult_key);
							if (consult_crdr != null)
							{
	                            orig_crdr.getContactRoutingDetailPK().setQIndex((short)origQIndex);
    	                    }
	
        	                Hashtable cqdrTable = cr_cqdrBucket.getCQDRTable();
            	            if(cqdrTable != null)
							{
                	            Enumeration e = cqdrTable.keys();	                    
                    	        while(e.hasMoreElements()) 
								{
                        	        QueueKey qKey = (QueueKey)e.nextElement();
                            	    ContactQueueDetailRecord consult_cqdr = (ContactQueueDetailRecord)cqdrTable.get(qKey);
	                                consult_cqdr.getContactQueueDetailPK().setSessionID(origSessionID);
    	                            consult_cqdr.getContactQueueDetailPK().setSessionSeqNum(newSessionSeqNr);
        	                        consult_cqdr.setContactID(newContactID);
            	                    consult_cqdr.setContactIDStr(newContactIDStr);
                	                    
	                                if (orig_crdr != null) 
									{
    	                                consult_cqdr.getContactQueueDetailPK().setQIndex((short)origQIndex);
        	                        }
        	                        addCQDR(final_key, consult_cqdr);
	                            }	                    
                        	}
                    	    int rsrcID = orig_crdr.getPresentedRsrcID();
	
    	                	if (rsrcID != 0) 
							{
        	                	hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is not null");
            		    	    ACDRKey a_key = new ACDRKey(origContactID, origSessionSeqNr, rsrcID);
                    	        ob = acdrTable.get(a_key);
                        	    if (ob != null && ob instanceof AgentConnectionDetailRecord)
								{
                            	    acdr = (AgentConnectionDetailRecord)ob;
                        	    
                        	        removeACDRfromRsrcTable(rsrcID, acdr);
                                    removeACDRFromTables(a_key, acdr, rsrcID);
                        	        
	                                acdr.getAgentConnectionDetailPK().setSessionID(origSessionID);
    	                            acdr.getAgentConnectionDetailPK().setSessionSeqNum(newSessionSeqNr);
        	                        if (consult_crdr != null) 
									{
            	                        acdr.getAgentConnectionDetailPK().setQIndex((short)origQIndex);
                	                }
                	                acdr.setContactID(newContactID);
                    	            if (dlc!=-1)
									{
                        	            acdr.setDialingListID(dlc);
                            	        acdr.setCallResult((short) 20);
                                	}
                            		a_key = new ACDRKey(newContactID, newSessionSeqNr, rsrcID);
	                                addACDRToTables(a_key, acdr, rsrcID);
		                                
        	    	                addACDRtoRsrcTable(rsrcID, acdr);
            		                hrdmLog.debug(" ODETTE contactTransferred - consult acdr changed to sessionID:"+origSessionID+", sessionSeqNum:"+newSessionSeqNr+", contactID:"+newContactID);
                    	        }
	                    	} else {
    	                       hrdmLog.debug(" ODETTE contactTransferred - rsrcID for presented consult is null");
	           				}
	     	 			}
	    			} 
		    } else {
				// This handles every other combination. No ACDRs are made, and only the dialing
				// list carries over to the new CCDR, which must exist here.
				hrdmLog.debug("contactTransferred - transfer to unknown and not place call scenario");
	
				if (dlc!=-1){
					new_ccdr.setDialingListID(dlc);
					new_ccdr.setCallResult((short) 20);
				}

				// With no routing on either side, an original of type 3 and a consult of type 1
				// move the transfer flag to the consult CCDR.
				if (last_orig_crdr==null && last_consult_crdr==null && contactTypeOrig==3) {
					if(contactTypeConsult == 1)
					{
					
						hrdmLog.debug("contactTransferred: setting transfer flag to false for " + orig_ccdr);
						hrdmLog.debug("contactTransferred: setting transfer flag to true for " + consult_ccdr);
						orig_ccdr.setTransfer(false);
						consult_ccdr.setTransfer(true);

					}
				}

			}
		}
        } catch (Exception e) {
            // Any failure is logged and swallowed. The tables keep every change made before it,
            // and nothing is rolled back.
            hrdmLog.log("HRDM_EXCEPTION", new Object [] {"contactTransferred - throws exception ",e});
        }
    }			

    /**
     * Key for CCDRs and routing records, made of contact ID and session sequence number.
     */
    public class CC_CRDRKey {
        private short sessionSeqNr;
        private int contactID;
        CC_CRDRKey(int contactID, short sessionSeqNr) {
            this.contactID = contactID;
            this.sessionSeqNr = sessionSeqNr;
        }

        /**
         * The value is widened to long, and equals compares it with the int field, so values match
         * exactly.
         */
        public long getContactID() { 
        	return contactID;
        }

        public short getSessionSeqNr() { 
        	return sessionSeqNr;
        }

        @Override
        public boolean equals(Object obj) {
            boolean returntype = false;
            if (obj instanceof CC_CRDRKey) {
                CC_CRDRKey cc_crdrObj = (CC_CRDRKey)obj;
                if ((cc_crdrObj.getContactID() == contactID) &&
                    (cc_crdrObj.getSessionSeqNr() == sessionSeqNr) )
                    returntype = true;
            }
            return returntype;
        }

        /**
         * A constant hash puts every key in one bucket, so lookups rest on equals alone. It stays
         * consistent with equals whatever fields that compares.
         */
        @Override
        public int hashCode() {
            return 1;
        }
    }

    /**
     * Key for one contact's queue records, made of target ID, target type and queue index.
     */
    public class QueueKey {
        private int targetID;
        private byte targetType,qIndex;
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

        /**
         * qIndex can change after the key is stored. The constant hash keeps a changed key in the
         * same bucket, and equals then compares the new value.
         */
        public void setQIndex(byte qIndex) {
        	this.qIndex = qIndex;
        }

        @Override
        public boolean equals(Object obj) {
            boolean returntype = false;
            if (obj instanceof QueueKey) {
                QueueKey queueObj = (QueueKey)obj;
                if ((queueObj.getTargetID() == targetID) &&
                    (queueObj.getTargetType() == targetType) &&
                    (queueObj.getQIndex() == qIndex) )
                    returntype = true;
            }
            return returntype;
        }

        @Override
        public int hashCode() {
            return 1;
        }
    }

    /**
     * Key for ACDRs, made of contact ID, session sequence number and agent numeric ID. The same
     * agent on two contacts, or on two sequence numbers of one contact, has two distinct keys.
     */
    public class ACDRKey {
        private short sessionSeqNr;
        private int rsrcID, contactID;
        ACDRKey(int contactID, short sessionSeqNr, int rsrcID) {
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
        
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof ACDRKey) {
                ACDRKey acdrObj = (ACDRKey)obj;
                if ((acdrObj.getContactID() == contactID) &&
                    (acdrObj.getSessionSeqNr() == sessionSeqNr) &&
                    (acdrObj.getRsrcID() == rsrcID) )
                    return true;
            }
            return false;
        }

        @Override
        public int hashCode() {
            return 1;
        }
        
    }

    /**
     * Holds one contact's routing records and queue records so they move together. Both fields
     * stay null until set, and callers check the queue table for null.
     */
    public class CR_CQDRBucket {

        private LinkedList crdrList = null;
        private Hashtable cqdrTable = null;
        
        CR_CQDRBucket() {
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

    /**
     * Only a secondary extension is kept as the originator DN; any other value is stored blank.
     */
    private void setOriginatorDN( ContactCallDetailRecord ccdr, String origDN) {
    	boolean secondaryExtension = riMgr.isSecondaryExtn(origDN);
		if(secondaryExtension){
	    	ccdr.setOriginatorDN( origDN);
		}else{
	    	ccdr.setOriginatorDN("");			
		}
    }
    
}
