package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactTransferredEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps real-time IAQ statistics overall, per resource, per ESD and per contact, updated from
 * contact, ESD, resource and outbound events. Contact tables are keyed by the integer contact id.
 */
public final class IAQRealTimeDataManager implements
		 Runnable,
		 ContactListener,
		 EsdListener,
		 RsrcListener,
		 OutboundListener,
		 LogLevels,
		 LogRealTimeFailures,
		 Mnemonics,
		 DataStructureMonitor
{
 
	/**
	 * This must be assigned before any event arrives, since every handler logs through it.
	 */
	private static Log rtdmLog = null;


	private OverallIAQStats overallIAQStats = new OverallIAQStats();
	private Map<String, ResourceIAQStats> resourceIAQMap = new
ConcurrentHashMap<String, ResourceIAQStats>();
	private Map<Integer, EsdIAQStats> esdIAQTable = new
ConcurrentHashMap<Integer, EsdIAQStats>();
	private Map<Integer, ContactIAQStats> contactIAQTable = new
ConcurrentHashMap<Integer, ContactIAQStats>();
	/**
	 * Holds contacts tracked outside contactIAQTable. Transfer handling removes entries from it
	 * once the surviving leg is known.
	 */
	private Map<Integer, ContactIAQStats> contactNONIAQTable = new
ConcurrentHashMap<Integer, ContactIAQStats>();


	/**
	 * This is compared by reference against table entries, so it must point at the same object
	 * stored in contactIAQTable.
	 */
	private ContactIAQStats longestCurrentlyWaitingContact = null;



	/**
	 * Handles a transfer event by working out which call leg survives and re-keying the stats from
	 * the consult contact id to the orig contact id where needed. It posts the matching connect
	 * and disconnect events itself so the counters stay consistent. The method is synchronized, so
	 * the manual events it posts run under the same lock.
	 */
	@Override
	public synchronized void contactTransferred(ContactEvent event)
	{
		try {
			long currentTime = event.getTime().getTime();
            ContactTransferredEvent ctEv = (ContactTransferredEvent)
getProperContactEventCastClass(event, ContactTransferredEvent.class);

			Contact origCt = ctEv.getContact();
			int origCtId = origCt.getICDContactID();
			Contact consultCt = ctEv.getConsultContact();
			int consultCtId = -1;
			if (consultCt != null)
				consultCtId = consultCt.getICDContactID();

			int origCtType = ctEv.getContactType();
            CallEventData ced2 = event.getCallEventData();
            boolean isArbitraryTransfer = ced2.getArbitraryConfOrTransFlag();

			// Outbound contacts are handed to their own handler before any resource fields are
			// read.
			if(isOBContactEvent(event)){
				outboundContactTransferred(event);
				return;
			}

            int consultCtType = ctEv.getConsultContactType();
			Object transferringRsrcObj = ctEv.getTransferringResource();
            Object transferredRsrcObj = ctEv.getTransferredResource();

            // A resource given as neither a Resource nor a String leaves its id string empty.
            String transferringRsrcStr = "";
            String transferredRsrcStr = "";

            Resource transferringRsrc = null;
            Resource transferredRsrc = null;


            if (transferringRsrcObj instanceof Resource){
            	transferringRsrc = (Resource) transferringRsrcObj;
                transferringRsrcStr = transferringRsrc.getID();
            }
            else if (transferringRsrcObj instanceof String)
                transferringRsrcStr = (String) transferringRsrcObj;

            if (transferredRsrcObj instanceof Resource) {
            	transferredRsrc = (Resource) transferredRsrcObj ;
                transferredRsrcStr = transferredRsrc.getID();
            }
            else if (transferredRsrcObj instanceof String)
                transferredRsrcStr = (String) transferredRsrcObj;

			rtdmLog.debug("contactTransferred - orig. contact: " +
origCtId + ", orig. contact type:" + getContactClass(origCtType) +
				", consult contact: " + consultCtId +
				", consult contact type:" + getContactClass(consultCtType) +
				", transferringRsrc: " + transferringRsrcStr +
				", transferredRsrc: " + transferredRsrcStr
			);
			
			// These flags let the arbitrary-transfer cases fall through to the general agent to RP
			// to agent branch or the CTI port branch further down.
			boolean isDirTrfrRsrcToCTIPort = false;
			boolean isDirTrfrRsrcToRPToRsrc = false;

			//Catch Agent to Agent DirTrfr with PCR Interface Feature

			if(isArbitraryTransfer){

				if (origCtType == 0 && consultCtType == 0) {

					ContactIAQStats consultNONIAQStats = (ContactIAQStats) contactNONIAQTable.get
						(consultCtId);

					ContactIAQStats origNONIAQStats = (ContactIAQStats) contactNONIAQTable.get
						(origCtId);

					Vector connRsrcs;


					// Whichever contact is missing from contactNONIAQTable decides which call leg
					// survives. Consult present and orig absent means C1 (the orig contact)
					// survives.
					if((consultNONIAQStats != null) && (origNONIAQStats == null)){
						//orig. contact will survive.

						connRsrcs = consultNONIAQStats.getConnectedResources();
						for(int i=0; i<connRsrcs.size();i++){

							rtdmLog.debug("DirTrfr: Connected Rsrc:" +
									(String)connRsrcs.get(i));

						}

						rtdmLog.debug("DirTrfr: Direct Transfer Agent to"
								+ " Agent - C1 survived");

						ContactIAQStats origIAQStats;
						ContactIAQStats newIAQStats;

						origIAQStats = (ContactIAQStats) contactIAQTable.get(origCtId);

						if(origIAQStats == null) {
							rtdmLog.debug("DirTrfr: Returning because Contact:"
										+ origCtId + " not present in contactIAQTable");
							// The consult entry in contactNONIAQTable is dropped on every exit
							// from this branch.
							contactNONIAQTable.remove(consultCtId);
							return;
						}

						// This is true only when the contact is on a secondary line and either the
						// transferring resource is not one of its secondary line agents, or the
						// transferred resource's extension type for the consult contact is not 1.
						if((consultNONIAQStats.isContactOnSecLine() &&
							!consultNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr)) ||
							(consultNONIAQStats.isContactOnSecLine() &&
							consultNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr) &&
							(transferredRsrc.getContactExtType(consultCtId) != 1))) {

							rtdmLog.debug("Contact on Sec Line. " +
								"Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " +
								origCtId);
							ContactRsrcDisconnectedEvent rdEv = new
ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
							contactRsrcDisconnected(rdEv, true);

							rtdmLog.debug("DirTrfr:contactTransferred - contact: " + consultCtId
								+ " removing contact from contactNONIAQTable table");
							contactNONIAQTable.remove(consultCtId);
								
							// The entry is read again after the posted ContactRsrcDisconnected has
							// been processed.
							origIAQStats = contactIAQTable.get(origCtId);
							origIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
							return;
						}

						//move contact from contactNONIAQTable to contactIAQTable
						newIAQStats = new ContactIAQStats(consultCtId, currentTime);
						// The consult contact is entered into contactIAQTable as already connected
						// and handled at the current time.
						contactIAQTable.put(consultCtId, newIAQStats);

						newIAQStats.setIgnoreContactDisconnected(true);
						newIAQStats.setTimeConnected(currentTime);
						newIAQStats.setIsHandled(true);

						ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap.get
							(transferredRsrcStr);

						if (rIAQStats != null) {
							rIAQStats.incrementNumPresentedContacts();
							rIAQStats.incrementNumPresentedAssociatedContacts();
						}

            			CallContact appContact = (CallContact) origCt.getAppContact();
            			CallEventData ced = new CallEventData();
            			if (appContact != null) {
                			ced.setCallingDevice(appContact.getCallingNumber());
                			ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());

						}

						ContactConnectedEvent cEv = new ContactConnectedEvent(origCt,
							(Resource)transferredRsrc, origCtType, ced);
						contactConnected(cEv);

						rtdmLog.debug("Manually posting ContactRsrcDisconnected"
							+" from inside ContactTransferred - contact: " + origCtId);
						ContactRsrcDisconnectedEvent rdEv = new
ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);

						contactRsrcDisconnected(rdEv, true);
						// The flag is set only after the manual ContactRsrcDisconnected has been
						// processed, so that call is counted and the flag is left for later
						// events.
						newIAQStats.setIgnoreRsrcDisconnected(true);
						
						rtdmLog.debug("DirTrfr:contactTransferred - contact: " + consultCtId
							+ " removing contact from contactNONIAQTable table");
						contactNONIAQTable.remove(consultCtId);
						
						return;

					}//C1 survived

					else if((origNONIAQStats != null) &&
							((connRsrcs = origNONIAQStats.getConnectedResources()) != null)
							&& (consultNONIAQStats == null)){
						//consult contact survives
						ContactIAQStats cnsltIAQStat;
						rtdmLog.debug("DirTrfr: Direct Transfer Agent to"
							+ " Agent - C2 survived");

						cnsltIAQStat = (ContactIAQStats)contactIAQTable.get(consultCtId);
						if(cnsltIAQStat == null) {
							rtdmLog.debug("DirTrfr: Returning because Contact:"
										+ consultCtId + " not present in contactIAQTable");
							contactNONIAQTable.remove(origCtId);
							return;
						}

						// If several resources are connected, the last one that is not the
						// transferring resource becomes the transferred resource.
						for(int i=0; i<connRsrcs.size();i++){

							String trRsrc = (String)connRsrcs.get(i);
							rtdmLog.debug("DirTrfr: Connected Rsrc:" + trRsrc);
							if(!trRsrc.equals(transferringRsrcStr))
								transferredRsrcStr = trRsrc;

						}

						
						// The id is rewritten on the entry before it moves, so the entry under
						// origCtId carries origCtId. remove() hands the consult entry straight to
						// put(), which replaces any existing orig entry.
						cnsltIAQStat.setContactId(origCtId);
						contactIAQTable.put(origCtId,
							(ContactIAQStats) contactIAQTable.remove(consultCtId));

						ResourceIAQStats rIAQStats =
							(ResourceIAQStats)resourceIAQMap.get(transferringRsrcStr);
						

						// The resource still holds its ContactConnected under the consult id, so
						// it is looked up by consultCtId and then given the orig id.
						ContactConnected cc = rIAQStats.getContactConnected(consultCtId);
						//Reset ContactId
						cc.setContactId(origCtId);

						rtdmLog.debug("For resource " + transferringRsrcStr + ", we replaced consult " +
											consultCtId + " by orig " + origCtId);

						// replace associated contact on all esdiaqstats
						Vector contactedEsds = cnsltIAQStat.getContactedEsds();
						EsdIAQStats eIAQStats = null;
						int esdId = 0;
						for (int i = 0; i < contactedEsds.size(); i++) {
							esdId = ((EsdContacted)
(EsdContacted)contactedEsds.elementAt(i)).getEsdId();
                			eIAQStats = (EsdIAQStats) esdIAQTable.get(esdId);

							rtdmLog.debug("ContactTransferred calling addAssociatedContact contactId=" +
											origCtId + ",esdId=" + esdId);
							eIAQStats.addAssociatedContact(origCtId);

							rtdmLog.debug("ContactTransferred calling removeAssociatedContact contactId=" +
											consultCtId + ",esdId=" + esdId);
							eIAQStats.removeAssociatedContact(consultCtId);

                		}// End of for loop for esds contacted

                		//Check the flag that indicates whether the contact is switching
                		//to a secondary line.
                		ContactIAQStats newIAQStats = null;
                		newIAQStats = (ContactIAQStats)contactIAQTable.get(origCtId);
                		boolean contactOnsec = false;

                		// This is the same secondary line test as in the C1 branch, but applied to
                		// the orig contact against the resolved transferred resource.
                		if((origNONIAQStats.isContactOnSecLine() &&
							!origNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr)) ||
							(origNONIAQStats.isContactOnSecLine() &&
							origNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr) &&
							(RsrcMgr.instance().getResource(transferredRsrcStr).
								getContactExtType(origCtId) != 1))) {

								rtdmLog.debug("Contact on Sec Line.");
								
								contactOnsec = true;
								newIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
   						}
   							
   						rtdmLog.debug("Manually posting ContactRsrcDisconnected"
							+" from inside ContactTransferred - contact: " + origCtId);
						ContactRsrcDisconnectedEvent rdEv = new
ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);

						contactRsrcDisconnected(rdEv, true);
						
						// The presented counters and the manual ContactConnected are posted only
						// when the contact is not moving to a secondary line.
						if(!contactOnsec){
                			rIAQStats = (ResourceIAQStats) resourceIAQMap.get
									(transferredRsrcStr);

                			if (rIAQStats != null) {
                    			rIAQStats.incrementNumPresentedContacts();
                    			rIAQStats.incrementNumPresentedAssociatedContacts();
                			}

            				CallContact appContact = (CallContact) consultCt.getAppContact();
            				CallEventData ced = new CallEventData();
            				if (appContact != null) {
                				ced.setCallingDevice(appContact.getCallingNumber());
                				ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());

							}

							ContactConnectedEvent cEv = new
ContactConnectedEvent(origCt,
								RsrcMgr.instance().getResource(transferredRsrcStr),
								origCtType, ced);
							contactConnected(cEv);

						}


    					rtdmLog.debug("DirTrfr:contactTransferred - contact: " + origCtId
							+ " removing contact from contactNONIAQTable table");
						contactNONIAQTable.remove(origCtId);
						
						return;

					}//C2 survived

					else if(consultNONIAQStats != null && origNONIAQStats != null) {
						rtdmLog.debug("DirTrfr:contactTransferred - Both contacts are present in " +
							"contactNONIAQTable.Returning");
						contactNONIAQTable.remove(origCtId);
						contactNONIAQTable.remove(consultCtId);
						return;
					}

					//both are null..so.. go ahead.
					rtdmLog.debug("DirTrfr: contactNONIAQTable does not contain the contact:");

					ContactIAQStats origIAQStats = contactIAQTable.get(origCtId);
					ContactIAQStats conultIAQStats = contactIAQTable.get(consultCtId);

					if (origIAQStats != null && conultIAQStats != null) {

						// A secondary resource recorded on the orig entry is taken as the real
						// transferred resource, and C2 survives.
						if (origIAQStats.getResourcePresentedSecondary() != null) {
							rtdmLog.debug("DirTrfr: After Breaking PCR. Agent to Agent. C2 survives");
							transferredRsrcStr = origIAQStats.getResourcePresentedSecondary();
							rtdmLog.debug("DirTrfr: Actual Transferred Rsrc:" + transferredRsrcStr);

							CallContact appContact = (CallContact) consultCt.getAppContact();
							CallEventData ced = new CallEventData();
							if (appContact != null) {
								ced.setCallingDevice(appContact.getCallingNumber());
								ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
							}

							ContactConnectedEvent cEv = new ContactConnectedEvent(origCt,
								RsrcMgr.instance().getResource(transferredRsrcStr),
								origCtType, ced);
							contactConnected(cEv);
							conultIAQStats.setIgnoreContactDisconnected(true);
							origIAQStats.setResourcePresentedSecondary(null);
							return;
						}

						if (conultIAQStats.getResourcePresentedSecondary() != null) {
							rtdmLog.debug("DirTrfr: After Breaking PCR. Agent to Agent. C1 survives");
							transferredRsrcStr = conultIAQStats.getResourcePresentedSecondary();
							rtdmLog.debug("DirTrfr: Actual Transferred Rsrc:" + transferredRsrcStr);
							conultIAQStats.setResourcePresentedSecondary(null);
							// Setting this flag routes the event into the agent to RP to agent
							// branch below once the checks here finish.
							isDirTrfrRsrcToRPToRsrc = true;

							ResourceIAQStats rIAQStats =
								(ResourceIAQStats)resourceIAQMap.get(transferredRsrcStr);
							if (rIAQStats != null) {
								rIAQStats.decrementNumPresentedAssociatedContacts();
							}
							conultIAQStats.setIgnoreContactDisconnected(true);
							conultIAQStats.setIgnoreRsrcDisconnected(true);
						}

						if ((transferringRsrcObj instanceof Resource) &&
								(transferredRsrcObj instanceof String)) {

							// The literal "Unknown" marks a transferred device that could not be
							// resolved. Here the comparison is case-sensitive, while the CTI port
							// checks further down ignore case.
							if (transferredRsrcStr.equals("Unknown")) {
								boolean DTtoRPtoAgFlag = false;
								Vector cnctrsrcs = origIAQStats.getConnectedResources();
								for (int i = 0; i < cnctrsrcs.size(); i++) {
									String trytransferred = (String) cnctrsrcs.elementAt(i);
									rtdmLog.debug("DirTrfr:" + origCtId +
										" Actual Transferred Resource is:" + trytransferred);
									// A connected resource that the resource manager knows means
									// the transfer went through an RP to a second agent, not to a
									// CTI port.
									if (RsrcMgr.instance().getResource(trytransferred) != null) {
										DTtoRPtoAgFlag = true;
										rtdmLog.debug("DirTrfr: Detected DirTrfr to (RP to Agent2). C2 survives");
									}
								}
								if (!DTtoRPtoAgFlag) {
									rtdmLog.debug("DirTrfr: Detected DirTrfr to CTI port. C2 survives");
									origIAQStats.removeTalkingResource(transferringRsrcStr);
								}
								// Both outcomes for an "Unknown" transferred device end processing
								// here.
								return;
							}

							rtdmLog.debug("DirTrfr: Detected DirTrfr to CTI port. C1 survives");
							isDirTrfrRsrcToCTIPort = true;
						}
						else if ((transferringRsrcObj instanceof Resource) &&
								(transferredRsrcObj instanceof Resource)) {
							rtdmLog.debug("DirTrfr: Detected DirTrfr to Rp to agent. C1 survives. " +
								"Setting isDirTrfrRsrcToRPToRsrc");
							isDirTrfrRsrcToRPToRsrc = true;
						}
					}
					else {
						if (origIAQStats != null && conultIAQStats == null) {
							rtdmLog.debug("DirTrfr: To unmonitored Extn. C1 survives");
							if (transferringRsrcObj instanceof Resource) {
								rtdmLog.debug("Manually posting ContactRsrcDisconnected"
									+" from inside ContactTransferred - contact: " + origCtId);
								ContactRsrcDisconnectedEvent rdEv = new
ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
								contactRsrcDisconnected(rdEv, true);
							}
							return;
						}
						if (origIAQStats == null && conultIAQStats != null) {
							rtdmLog.debug("DirTrfr: To unmonitored Extn. C2 survives");
							return;
						}
						if (origIAQStats == null && conultIAQStats == null) {
							rtdmLog.debug("DirTrfr: To unmonitored Extn");
							return;
						}
					}

				}// orig=0 && consult=0


				// This branch covers exactly one of the two contacts having type 0 and the other
				// type 1.
				if ((origCtType == 0 && consultCtType == 1) ||
						(origCtType == 1 && consultCtType == 0)) {

					rtdmLog.debug("DirTrfr: This is a DirTrfr scenario" +
							" with NON_IAQ to RP.Trying for now");

					ContactIAQStats oriIAQStats = null;
   					ContactIAQStats conIAQStats = null;

   					oriIAQStats = contactIAQTable.get(origCtId);
   					conIAQStats = contactIAQTable.get(consultCtId);
   					ContactIAQStats newIAQStats = null;
    					
					if((oriIAQStats != null) && (conIAQStats == null)){

						if(oriIAQStats.getIsHandled()){
							rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to Rp to Agent." +
								" C2 Survives. ");
							return;

						}
						else{
							rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to RP. " +
								"C2 Survives. ");
							return;
						}
	   				
    				}

   					 else if((oriIAQStats == null) && (conIAQStats != null)){

						if(conIAQStats.getIsHandled()){


							rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to RP " +
								"to agent. C1 Survives.");

							ResourceIAQStats rIAQStats2 =
								(ResourceIAQStats)resourceIAQMap.get(transferredRsrcStr);


							ContactConnected cc = rIAQStats2.getContactConnected
								(consultCtId);
							
							cc.setContactId(origCtId);
							rtdmLog.debug("For resource " + transferredRsrcStr +
									", we replaced consult " + consultCtId
									+ " by orig " + origCtId);
						}// contact was handled
						else{

							rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to RP. " +
								"C1 Survives.");

						}

						//make way for C1. Replace C2 with C1 in contactIAQTable.
						newIAQStats = new ContactIAQStats(origCtId,
							currentTime);
						contactIAQTable.put(origCtId,newIAQStats);
						newIAQStats.setTimeConnected(currentTime);
						newIAQStats.setIsHandled(true);
						rtdmLog.debug("Replacing key of consult contact:" + consultCtId +
							" with orig. contact: " + origCtId);
						contactIAQTable.remove(consultCtId);

						conIAQStats.setContactId(origCtId);
						contactIAQTable.put(origCtId, conIAQStats);
						Vector contactedEsds=conIAQStats.getContactedEsds();
						EsdIAQStats eIAQStats = null;
						int esdId = 0;
						
						for (int i = 0; i < contactedEsds.size(); i++) {
							esdId = ((EsdContacted)
(EsdContacted)contactedEsds.elementAt(i)).getEsdId();
                					eIAQStats = (EsdIAQStats)esdIAQTable.get(esdId);
                					eIAQStats.addAssociatedContact(origCtId);
                					eIAQStats.removeAssociatedContact(consultCtId);

                					// Waiting contacts are keyed by the string contact id, so a
                					// queued consult entry must be renamed in every ESD here and
                					// in the overall stats below.
                					if (conIAQStats.isQueued())
                        				eIAQStats.replaceWaitingContact
							(consultCt.getICDContactIDStr(),
								origCt.getICDContactIDStr(), origCtId);

                		}
                		if (conIAQStats.isQueued())
                    		overallIAQStats.replaceWaitingContact
					(consultCt.getICDContactIDStr(),
						origCt.getICDContactIDStr(), origCtId);
                    		return;
					

    				}//C1
    				else{
    					rtdmLog.debug("DirTrfr: Agent DT's NON_IAQ to RP. " +
    								"NOT SURE");

    				}//NOT SURE

				}//Agent to NON_IAQ to RP


				// For this pair of types, only the presented associated count of the transferring
				// resource is corrected, and only when that resource was the one recorded as
				// presented secondary.
				if (origCtType == 1 && consultCtType == 1){

					ContactIAQStats consultIAQStats = null;
					ContactIAQStats origIAQStats = null;
					ResourceIAQStats rIAQStats;
					consultIAQStats = contactIAQTable.get
						(consultCtId);
					origIAQStats = contactIAQTable.get(origCtId);


					if (origIAQStats != null ) {
	
						rtdmLog.debug("DirTrfr scenario with NON_IAQ,NON_IAQ-origIAQStats not null");
						if (transferringRsrcObj instanceof Resource){
							if (transferringRsrcStr.equals(origIAQStats.
														getResourcePresentedSecondary())) {

								rtdmLog.debug("Manually decrementNumPresentedAssociatedContacts from inside ContactTransferred - contact: " +
										  origCtId);
								rIAQStats =
									(ResourceIAQStats)resourceIAQMap.get(transferringRsrcStr);
								rIAQStats.decrementNumPresentedAssociatedContacts();
							}
						}
					} else if(consultIAQStats != null ) {
						rtdmLog.debug("DirTrfr scenario with NON_IAQ,NON_IAQ-consultIAQStats not null");
						if (transferringRsrcObj instanceof Resource) {
							if (transferringRsrcStr.equals(consultIAQStats.
														getResourcePresentedSecondary())) {

								rtdmLog.debug("Manually decrementNumPresentedAssociatedContacts from inside ContactTransferred - contact: " +
										  consultCtId);
								rIAQStats =
									(ResourceIAQStats)resourceIAQMap.get(transferringRsrcStr);
								rIAQStats.decrementNumPresentedAssociatedContacts();
							}
						}
					} else{
						rtdmLog.debug("Ignoring DirTrfr scenario with NON_IAQ,NON_IAQ");
					}
				}

			}//End of  dir trfr with PCR interface scenario.


			// This branch is reached either by the type and resource combination given here or by
			// the flag set in the arbitrary-transfer code.
			if (((transferringRsrcObj instanceof Resource) &&
					(transferredRsrcObj instanceof Resource) &&
					((origCtType == 0) || (origCtType == 3)) &&
					((consultCtType == 5) || (consultCtType == 4)))
					|| isDirTrfrRsrcToRPToRsrc)
            {
            	ContactIAQStats consultIAQStats;
                                    //Agent to RP to agent transfer
                consultIAQStats = (ContactIAQStats)contactIAQTable.get(consultCtId);

            	// A handled consult contact that is no longer being handled takes the warm path.
            	// One that is still being handled takes the completed-after-answer path.
            	if (consultIAQStats.getIsHandled()){
            		if (!consultIAQStats.getHandling()) {
            				// warm transfer
            				rtdmLog.debug("Agent to agent xfer (warm) - contact: " +
origCtId);

            				if(consultIAQStats.isContactOnSecLine() &&
								!consultIAQStats.isContactOnSecLineAgents(transferringRsrcStr)) {

							rtdmLog.debug("Contact on Sec Line. " +
								"Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " +
								origCtId);
							ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc,origCtType);
							contactRsrcDisconnected(rdEv, true);
							return;
   							}

   							rtdmLog.debug("Manually posting ContactConnected from inside ContactTransferred - contact: " +
origCtId);

            				CallContact appContact = (CallContact) origCt.getAppContact();
            				CallEventData ced = new CallEventData();
            				if (appContact != null) {
                				ced.setCallingDevice(appContact.getCallingNumber());
                				ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());

							}

               				// The resource stats are fetched before the posted events, and the
               				// presented associated count is raised only after them.
               				ResourceIAQStats rIAQStats =
(ResourceIAQStats)resourceIAQMap.get(transferredRsrcStr);
							ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, (Resource)transferredRsrc, origCtType, ced);
                			contactConnected(cEv);

                			rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);
                			ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
                			contactRsrcDisconnected(rdEv, true);

                			if (rIAQStats != null) {
                    			rIAQStats.incrementNumPresentedAssociatedContacts();
                			}
            		}
            		else {
                    		rtdmLog.debug("Agent to RP xfer(completed after 2nd agent answers) - contact: " + origCtId);
                			rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);
                			ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
                			contactRsrcDisconnected(rdEv, true);

                			rtdmLog.debug("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId);
                			ContactDisconnectedEvent cdEv = new ContactDisconnectedEvent
(origCt, origCtType);
                			contactDisconnected(cdEv);

                			// replace contact id in contactIAQStats
                			rtdmLog.debug("Replacing key of consult contact:" + consultCtId +
								" with orig. contact: " + origCtId );
                			// The same object is re-keyed under the orig id, so obj remains valid
                			// in the loop below.
                			Object obj = contactIAQTable.get(consultCtId);
                			((ContactIAQStats) obj).setContactId(origCtId);
                			contactIAQTable.put(origCtId, (ContactIAQStats) contactIAQTable.remove(consultCtId));

                			// replace associated contact on all esdiaqstats
                			Vector contactedEsds = consultIAQStats.getContactedEsds();
							EsdIAQStats eIAQStats = null;
							int esdId = 0;
                			for (int i = 0; i < contactedEsds.size(); i++) {
                    			esdId = ((EsdContacted)
(EsdContacted)contactedEsds.elementAt(i)).getEsdId();
                    			eIAQStats = (EsdIAQStats)esdIAQTable.get(esdId);
                    			eIAQStats.addAssociatedContact(origCtId);
                    			eIAQStats.removeAssociatedContact(consultCtId);
                    			if (((ContactIAQStats) obj).isQueued())	
                    				eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(), origCtId);
                			}

               				ResourceIAQStats rIAQStats =(ResourceIAQStats)resourceIAQMap.get(transferredRsrcStr);
							// replace contact id in rIAQStats
							ContactConnected cc = rIAQStats.getContactConnected(consultCtId);
							//Reset ContactId
							cc.setContactId(origCtId);

							rtdmLog.debug("For resource " + transferredRsrcStr + ", we replaced consult " +
											consultCtId + " by orig " + origCtId);
            		}
            		return;

           		}// consult contact was handled

            	// blind transfer
            	rtdmLog.debug("Agent to agent xfer (blind) - contact: " + origCtId);
            	// Both outcomes post ContactRsrcDisconnected. Only a contact that is not on a
            	// secondary line, or whose transferring resource is one of its secondary line
            	// agents, raises the presented associated count.
            	if (!consultIAQStats.isContactOnSecLine() ||
            			consultIAQStats.isContactOnSecLineAgents(transferringRsrcStr)) {
            		rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);
            		ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
            		contactRsrcDisconnected(rdEv, true);

            		ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQMap.get(transferredRsrcStr);
            		if (rIAQStats != null) {
            			rIAQStats.incrementNumPresentedAssociatedContacts();
            		}
            		return;
            	}

            	rtdmLog.debug("Contact on Sec Line. " +
            		"Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " +
            		origCtId);
            	ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
            	contactRsrcDisconnected(rdEv, true);
            	return;
            }

			if (((transferringRsrcObj instanceof Resource) &&
					(transferredRsrcObj instanceof String) &&
					(origCtType == 0) &&
					((consultCtType == 5) || (consultCtType == 0)))
					|| isDirTrfrRsrcToCTIPort)
			{
            	ContactIAQStats consultIAQStats = (ContactIAQStats)contactIAQTable.get(consultCtId);
            	ContactIAQStats origStats = (ContactIAQStats)contactIAQTable.get(origCtId);
            	// The ConfToRPData has to be read before the put below, because that put replaces
            	// the orig contact's entry with the consult entry.
            	Vector origConfToRPData = origStats.getConfToRPData();

            	rtdmLog.debug("Agent to RP xfer (complete at CTI port) - contact: " + origCtId);
                rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);
                ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
                contactRsrcDisconnected(rdEv, true);

                rtdmLog.debug("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId);
                ContactDisconnectedEvent cdEv = new
ContactDisconnectedEvent(origCt, origCtType);
                contactDisconnected(cdEv);

                // replace contact id in contactIAQStats
                rtdmLog.debug("Replacing key of consult contact:" + consultCtId +
					" with orig. contact: " + origCtId);

                // A missing consult entry leaves only the orig contact's disconnect posted.
                if(consultIAQStats != null){
                	// replace consult contact with orig contact for both contactIAQStats and esdIAQStats
                	// while copying over the orig contact's ConfToRPData to the existing consultIAQStats.

                	contactIAQTable.remove(consultCtId);
                	consultIAQStats.setContactId(origCtId);
					// The put replaces the orig contact's entry, whose ConfToRPData was saved
					// above.
					contactIAQTable.put(origCtId, consultIAQStats);

					ContactIAQStats temp = (ContactIAQStats)contactIAQTable.get(origCtId);
                	for(int i=0; i<origConfToRPData.size(); i++){
                       ConfToRPData t = (ConfToRPData)origConfToRPData.elementAt(i);
                       temp.addConfToRPData(t);
                    }
                    // replace associated contact on all esdiaqstats
                    Vector contactedEsds = consultIAQStats.getContactedEsds();
					EsdIAQStats eIAQStats = null;
					int esdId = 0;

					for (int i = 0; i < contactedEsds.size(); i++) {
						esdId = ((EsdContacted)
(EsdContacted)contactedEsds.elementAt(i)).getEsdId();
						eIAQStats = (EsdIAQStats)esdIAQTable.get(esdId);
						eIAQStats.addAssociatedContact(origCtId);
						eIAQStats.removeAssociatedContact(consultCtId);
						if (consultIAQStats.isQueued())
							eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(), origCtId);
                	}

                	if (consultIAQStats.isQueued()) {
                    	overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(), origCtId);
                	}
					
					// When contacted agents are recorded, the overall waiting list is checked
					// again under the consult id before returning.
					if(consultIAQStats.getContactedAgents() != null) {
						rtdmLog.debug("ABR Scenario - contact: " + origCtId);
						if(overallIAQStats.getWaitingContacts().containsKey(consultCt.getICDContactIDStr())) {
							rtdmLog.debug("overallIAQStats.replaceWaitingContact for ABR - contact: " + origCtId);
							overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(), origCtId);
						}
						return;
					}
				}
				return;
			}

			if ((transferringRsrcObj instanceof Resource) &&
					(transferredRsrcObj instanceof String) &&
					(origCtType == 0) && (consultCtType == 4))
			{
				ContactIAQStats consultIAQStats = (ContactIAQStats)contactIAQTable.get(consultCtId);

				rtdmLog.debug("Agent to RP xfer (agent xfers an orig NON-IAQ call) - contact: " + origCtId);
				rtdmLog.debug("Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId);
				ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
				contactRsrcDisconnected(rdEv, true);

				rtdmLog.debug("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId);
				ContactDisconnectedEvent cdEv = new ContactDisconnectedEvent(origCt, origCtType);
				contactDisconnected(cdEv);

				// replace contact id in contactIAQStats
				rtdmLog.debug("Replacing key of consult contact:" + consultCtId +
					" with orig. contact: " + origCtId);

				if (consultIAQStats != null) {
					contactIAQTable.remove(consultCtId);
					consultIAQStats.setContactId(origCtId);
					contactIAQTable.put(origCtId, consultIAQStats);

					// replace associated contact on all esdiaqstats
					Vector contactedEsds = consultIAQStats.getContactedEsds();
					EsdIAQStats eIAQStats = null;
					int esdId = 0;

					for (int i = 0; i < contactedEsds.size(); i++) {
						esdId = ((EsdContacted)
(EsdContacted)contactedEsds.elementAt(i)).getEsdId();
						eIAQStats = (EsdIAQStats)esdIAQTable.get(esdId);
						eIAQStats.addAssociatedContact(origCtId);
						eIAQStats.removeAssociatedContact(consultCtId);
						if (consultIAQStats.isQueued())
							eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(), origCtId);
					}

					if (consultIAQStats.isQueued()) {
						overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(),origCt.getICDContactIDStr(), origCtId);
						return;
					}
				}
				return;
			}

			// Reaching the CTI port redirect code needs all of these: a String transferring
			// resource, a String or Resource transferred resource, orig contact type 0, and no
			// consult contact. Any other combination ends here.
			if ((!(transferredRsrcObj instanceof String) && !(transferredRsrcObj instanceof Resource))
					|| (origCtType != 0)
					|| !(transferringRsrcObj instanceof String)
					|| (consultCt != null))
			{
				if ((transferringRsrcObj instanceof String) &&
						(transferredRsrcObj instanceof String) &&
						(origCtType == 0) && (consultCtType == 0)) {

					rtdmLog.debug("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + consultCtId);
					ContactDisconnectedEvent cdEv = new ContactDisconnectedEvent(consultCt, consultCtType);
					contactDisconnected(cdEv);
					// The consult contact is first disconnected and then dequeued from everything
					// with reason code 4.
					contactDequeuedAll(new ContactDequeuedAllEvent(consultCt, 4, consultCtType));
				}
				return;
			}

			// redirect from a CTI port
			if (rtdmLog.isEnabled(DEBUG)) {
				rtdmLog.debug("Redirect from CTI port to CTI port or agent - contact: " + origCtId);
			}

			ContactIAQStats origIAQStats = (ContactIAQStats)contactIAQTable.get(origCtId);

			// Only a contact that was queued is counted as completed, handled or abandoned here.
			if (origIAQStats.getWasQueued()) {
				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug("Manually processing ContactXferred for redirect from an ICD script");
				}

				// This must come before the average below, so that z already counts this contact.
				overallIAQStats.incrementNumCompletedContacts();

				Hashtable waitingCts = overallIAQStats.getWaitingContacts();
				if (waitingCts.containsKey(origCt.getICDContactIDStr())) {
					overallIAQStats.decrementNumWaitingContacts(origCt.getICDContactIDStr());
				}

				// The handled outcome is taken from the original application contact's context,
				// not from the stats entry.
				boolean isHandled = ctEv.getOriginalAppContact().getContext().isHandled();
				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug("handled flag of original app FW contact:" + isHandled);
				}

				if (isHandled) {
					overallIAQStats.incrementNumHandledContacts();
					overallIAQStats.incrementNumCompletedHandledContacts();
				}
				else {
					overallIAQStats.incrementNumAbandonedContacts();
				}

				// running average of the wait duration
				long x = overallIAQStats.getAvgWaitDuration();
				long y = currentTime - origIAQStats.getTimeCreated();
				long z = overallIAQStats.getNumCompletedContacts();
				// Running average of the wait duration, folded in one contact at a time: new = x -
				// (x - y) / z. For example, x = 100, y = 160 and z = 4 give 100 - (-60) / 4 = 115,
				// the same as (3 * 100 + 160) / 4. Integer division truncates toward zero. The z
				// == 0 guard avoids division by zero. Since the completed count was raised above,
				// z is at least 1 here whenever it started at 0.
				overallIAQStats.setAvgWaitDuration(z == 0L ? y : x - (x - y) / z);

				long lngst = overallIAQStats.getLongestWaitDuration();
				overallIAQStats.setLongestWaitDuration(y > lngst ? y : lngst);

				// This is an identity comparison. The longest waiting contact is searched for
				// again only when the contact leaving the wait is the one currently held.
				if (longestCurrentlyWaitingContact == origIAQStats) {
					ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(origIAQStats);
					longestCurrentlyWaitingContact = lcwc;
					if (lcwc == null) {
						rtdmLog.debug("ContactDisconnected, setting longest currently waiting ct:null");
					}
					else {
						rtdmLog.debug("ContactDisconnected, setting longest currently waiting ct:" +
							lcwc.getContactId());
					}
				}

				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug("Updating time created");
				}
				// The creation time is reset to when the contact was presented to the CTI port, so
				// any later wait is measured from that point and not from the first arrival.
				origIAQStats.setTimeCreated(origIAQStats.getTimePresentedToCtiPort());

				if (origIAQStats.isQueued()) {
					if (rtdmLog.isEnabled(DEBUG)) {
						rtdmLog.debug("IsQueued is true, so increment numwaiting for overall stats");
					}
					overallIAQStats.incrementNumWaitingContacts(origCt.getICDContactIDStr(), origCtId);
					// This only fills an empty slot. It does not compare against a contact that is
					// already held.
					if (longestCurrentlyWaitingContact == null) {
						longestCurrentlyWaitingContact = origIAQStats;
						rtdmLog.debug("Setting longest currently waiting contact:" + origIAQStats.getContactId());
					}
				}

				// The flag is cleared so that the same queued period is not counted again.
				origIAQStats.setWasQueued(false);

				// A redirect to "Unknown", matched case-insensitively, ends tracking of the
				// contact. Otherwise the entry is removed only if a disconnect was already seen.
				if (transferredRsrcStr.equalsIgnoreCase("Unknown")) {
					rtdmLog.debug("Redirect to unknown - Remove contact from contactIAQTable - contact: " + origCtId);
					contactIAQTable.remove(origCtId);
					return;
				}

				if (origIAQStats.getIsDisconnected()) {
					rtdmLog.debug("ContactDisconnected received - Remove contact from contactIAQTable - contact: " + origCtId);
					contactIAQTable.remove(origCtId);
				}
				return;
			}

			if (transferredRsrcStr.equalsIgnoreCase("Unknown")) {
				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug("Remove contact from contactIAQTable - contact: " + origCtId);
				}

				// remove() returns the removed entry or null. The instanceof test also covers a
				// contact that has no entry.
				Object o = contactIAQTable.remove(origCtId);
				if (o instanceof ContactIAQStats) {
					ContactIAQStats stats = (ContactIAQStats) o;
					Vector contactedESDs = stats.getContactedEsds();
					rtdmLog.debug("Contact: " + origCtId + "  queued? " + stats.getWasQueued() +
						". Traversed " + contactedESDs.size() + " ESDs");

					// Every ESD the contact reached drops its association. ESDs with no stats are
					// only logged.
					for (Object esd : contactedESDs) {
						EsdContacted esdContacted = (EsdContacted) esd;
						EsdIAQStats iaqStat = (EsdIAQStats)esdIAQTable.get(esdContacted.getEsdId());
						if (iaqStat != null) {
							rtdmLog.debug("removeAssociatedContact :contactId: " + origCtId + "from esdName: " +
								iaqStat.getEsdName() + " esdId: " + iaqStat.getEsdId());
							iaqStat.removeAssociatedContact(origCtId);
							continue;
						}
						rtdmLog.debug("No IAQStats associated with contactid:" + origCtId + "for esd: " +
							esdContacted.getEsdId());
					}
					return;
				}

				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug("Could not remove stats for contactId: " + origCtId +
						". Expected ContactIAQStats but recvd. :" + o);
				}
				return;
			}

			if (rtdmLog.isEnabled(DEBUG)) {
				rtdmLog.debug("contact was redirected from non-ICD wf to RP, so do nothing - contact: " + origCtId);
			}
			return;
		}
		catch (Exception e) {
			rtdmLog.debug("contactTransferred - exception while processing event", e);
			return;
		}
	}
}
