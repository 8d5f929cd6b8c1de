package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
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
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Real-time IAQ statistics keeper that listens for contact, ESD, resource and outbound events. The
 * outbound transfer handler below runs under this instance's monitor.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener, 
												 OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor
{
	private static Log rtdmLog = null;

	/**
	 * Resource ids of agents that took outbound transfers. Each id is added only once, guarded by
	 * contains().
	 */
	private Vector<String> workingOBAgents = new Vector<String>();

	private OverallIAQStats overallIAQStats = new OverallIAQStats();
	//key:resource value:ResourceIAQStats
	private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
	//key:esdId   value:EsdIAQStats
	private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>();

	// key: contactId value: ContactIAQStats
	private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();

	// key: contactId value: ContactIAQStats
	private Map<Integer, ContactIAQStats> contactNONIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();

	/**
	 * Turns one outbound transfer event into the fake RsrcDisconnected, Connected and Disconnected
	 * events that the counters expect, then re-keys the surviving stats under the surviving
	 * contact id. The case is chosen by the arbitrary flag, the two contact types, whether each
	 * resource arrives as a Resource or a String, and which table holds each contact. The method
	 * is synchronized, and the nested outbound handlers it calls on this instance re-enter the
	 * same monitor, which Java allows.
	 */
	public synchronized void outboundContactTransferred(ContactEvent event) {
		try {
			ContactTransferredEvent ctEv = (ContactTransferredEvent) getProperContactEventCastClass(event,ContactTransferredEvent.class);
			Contact origCt = ctEv.getContact();
			int origCtId =origCt.getICDContactID();
			Contact consultCt=ctEv.getConsultContact();

			// Stays -1 when there is no consult contact, so the table lookups by consultCtId find
			// nothing.
			int consultCtId=-1;
			if (consultCt!=null) {
				consultCtId=consultCt.getICDContactID();
			}

			int origCtType = ctEv.getContactType();
			int consultCtType = ctEv.getConsultContactType();

			Object transferringRsrcObj = ctEv.getTransferringResource();
			Object transferredRsrcObj = ctEv.getTransferredResource();

			// Empty defaults keep the log line and the string comparisons free of null. They stay
			// empty when the event gives neither a Resource nor a String.
			String transferringRsrcStr="";
			String transferredRsrcStr="";
			Resource transferringRsrc = null;
			Resource transferredRsrc = null;

			if (transferringRsrcObj instanceof Resource) {
				transferringRsrc = (Resource) transferringRsrcObj;
				transferringRsrcStr=transferringRsrc.getID();
			} else if (transferringRsrcObj instanceof String) {
				transferringRsrcStr = (String) transferringRsrcObj;
			}

			if (transferredRsrcObj instanceof Resource) {
				transferredRsrc = (Resource) transferredRsrcObj;
				transferredRsrcStr=transferredRsrc.getID();
			} else if (transferredRsrcObj instanceof String) {
				transferredRsrcStr = (String) transferredRsrcObj;
			}

			rtdmLog.debug ("outboundContactTransferred"+
							" - orig. contact: " 			+ origCtId + 
							", orig. contact type:" 		+ getContactClass(origCtType) + 
							", consult contact: "			+ consultCtId + 
							", consult contact type:" 		+ getContactClass(consultCtType) + 
							", transferringRsrc: " 		+ transferringRsrcStr + 
							", transferredRsrc: " 	+ transferredRsrcStr);

			CallEventData ced2 = event.getCallEventData();
			boolean isArbitraryTransfer = ced2.getArbitraryConfOrTransFlag();

			boolean isDirTrfrRsrcToCTIPort = false;
			boolean	isDirTrfrRsrcToRPToRsrc = false;

			// ICD contacts are tracked in this class's table, outbound contacts in the campaign table
			Map<Integer, ContactIAQStats> icdContactIAQTable = this.contactIAQTable;
			// This local deliberately shadows the field of the same name. From here on,
			// contactIAQTable means the campaign table and the field is reached only through
			// icdContactIAQTable. A stats object is moved from one map to the other when a contact
			// turns up only on the ICD side.
			Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();

			// Only the both-type-0 arbitrary case is resolved here. Any path that does not return
			// falls through to the generic checks below, possibly with isDirTrfrRsrcToRPToRsrc
			// set.
			if (isArbitraryTransfer && origCtType == 0 && consultCtType == 0) {

					ContactIAQStats consultNONIAQStats = contactNONIAQTable.get(consultCtId); 
					ContactIAQStats origNONIAQStats = contactNONIAQTable.get(origCtId); 

					ContactIAQStats origIAQStats = contactIAQTable.get(origCtId);
					ContactIAQStats conultIAQStats = contactIAQTable.get(consultCtId);
					//scn 5

					if (consultNONIAQStats!=null && origNONIAQStats == null) {

						// The consult contact's connected resources are only logged here.
						Vector connRsrcs=consultNONIAQStats.getConnectedResources();
						for (int i=0; i< connRsrcs.size(); i++) {
							rtdmLog.debug("outboundContactTransferred: Connected Rsrc:" + (String) connRsrcs.get(i));
						}
						rtdmLog.debug("outboundContactTransferred: Direct Transfer Agent to Agent - C1 survived");
						if(origIAQStats == null) {
							rtdmLog.debug("DirTrfr: Returning because Contact:" + origCtId + " not present in contactIAQTable");
							contactNONIAQTable.remove(consultCtId);
							return;
						}
						else if((consultNONIAQStats.isContactOnSecLine()&& ! consultNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr)) 
								|| (consultNONIAQStats.isContactOnSecLine() && consultNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr) && 
										transferredRsrc.getContactExtType(consultCtId) != 1)) {
							rtdmLog.debug ("Contact on Sec Line. Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " 
									+ origCtId );
							ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
							outboundContactRsrcDisconnected(rdEv, true);

							origIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
							rtdmLog.debug ("DirTrfr:contactTransferred - contact: "+ consultCtId + " removing contact from contactNONIAQTable table");
							contactNONIAQTable.remove(consultCtId);
							return;
						}else {

							ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap.get(transferredRsrcStr);
							if (rIAQStats != null) {
								rIAQStats.incrementNumOutboundOfferedContacts();
								if (!workingOBAgents.contains(transferredRsrcStr)) {
									this.workingOBAgents.add(transferredRsrcStr);
									rtdmLog.debug ("outboundContactTransferred - contact: "+ consultCtId + 
											", Contact Type:" + getContactClass(event.getContactType()) + 
											", Resource: "+transferredRsrcStr+" added to list of working outbound agents.");
								}

								rIAQStats.incrementNumOutboundActiveOfferedContacts();
								rIAQStats.decrementNumOutboundActiveOfferedContacts();
							}

							// Connected for the transferred resource is posted before
							// RsrcDisconnected for the transferring one. Both target origCt, the
							// surviving contact.
							rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactConnected from inside ContactTransferred - contact: " 
									+ origCtId );
							com.cisco.call.CallContact appContact = (com.cisco.call.CallContact)origCt.getAppContact();
							CallEventData ced = new CallEventData();
							if(appContact != null){
								ced.setCallingDevice(appContact.getCallingNumber());
								ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
							}
							ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, transferredRsrc, origCtType, ced); 
							outboundContactConnected(cEv);

							rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " 
									+ origCtId );
							ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
							CallEventData ceData = new CallEventData();
							ceData.setFakeCallID(event.getCallEventData().getFakeCallID());  // CallEventData carrying only the fake call ID
							rdEv.setCED(ceData);
							outboundContactRsrcDisconnected(rdEv, true);
							
							rtdmLog.debug ("outboundContactTransferred - contact: "+ consultCtId + " removing contact from contactNONIAQTable table");
							contactNONIAQTable.remove(consultCtId);
							return;
						}
					}


					Vector connRsrcs;
					// The assignment inside the condition keeps connRsrcs for the loop below. A
					// null list skips this case.
					if (origNONIAQStats != null && (connRsrcs =  origNONIAQStats.getConnectedResources())!=null && consultNONIAQStats==null) {

						rtdmLog.debug ("outboundContactTransferred: Agent to Agent - C2 survived");

						ContactIAQStats conIAQStats = contactIAQTable.get(consultCtId);
						if(conIAQStats == null) {
							rtdmLog.debug ("outboundContactTransferred: Returning because Contact:" + consultCtId + " not present in contactIAQTable");
							contactNONIAQTable.remove(origCtId);
							return;
						}

						// Takes the last connected resource that differs from the transferring one
						// as the real transferred resource. For example, with connected [A, B, C]
						// and transferring B, the result is C. If only the transferring resource
						// is connected, the event's value is kept.
						for (int i=0; i<connRsrcs.size(); i++) {
							String trRsrc = (String) connRsrcs.get(i);
							rtdmLog.debug ("outboundContactTransferred: Connected Rsrc:" + trRsrc);
							if (!trRsrc.equals(transferringRsrcStr))
								transferredRsrcStr=trRsrc;
						}

						rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " 
								+ consultCtId );
						ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(consultCt, transferringRsrc, consultCtType);

						CallEventData ceData = new CallEventData();
						rdEv.setCED(ceData);
						outboundContactRsrcDisconnected(rdEv, true);

						// The transferring resource is recorded as contacted on the consult stats
						// before they move to the original key.
						conIAQStats.addContactedResources(transferringRsrcStr);

						ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap.get(transferringRsrcStr);
						if (rIAQStats != null) {
							ContactConnected ccrt = rIAQStats.getContactConnected(consultCtId); 
							if (ccrt != null) { 
								// The ContactConnected record that the transferring resource holds
								// for the consult contact is rebound to the original id, because
								// the consult id is going away.
								ccrt.setContactId(origCtId);  
							}
						}

						//Replace the consult contact with orig contact in contactIAQTable
						ContactIAQStats cnsltIAQStat = contactIAQTable.remove(consultCtId);
						if (cnsltIAQStat != null) {
							// The cast requires the consult contact to be the rmcm CallContact. A
							// mismatch throws and lands in the catch below.
							cnsltIAQStat.setOutboundBACampaignId(((com.cisco.wf.subsystems.rmcm.CallContact)consultCt).getBACampaignID());
							contactIAQTable.put(origCtId, cnsltIAQStat);
						}
						if((origNONIAQStats.isContactOnSecLine() && ! origNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr)) 
								|| (origNONIAQStats.isContactOnSecLine() && origNONIAQStats.isContactOnSecLineAgents(transferringRsrcStr)
										&&  RsrcMgr.instance().getResource(transferredRsrcStr).getContactExtType(origCtId) != 1)) {
							rtdmLog.debug ("outboundContactTransferred:Contact on Sec Line.addContactOnSecLineAgents:"+transferredRsrcStr);
							conIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
						}else{
							ResourceIAQStats rIAQStats2 = (ResourceIAQStats) resourceIAQMap.get(transferredRsrcStr);
							if (rIAQStats2 != null) {
								rIAQStats2.incrementNumOutboundOfferedContacts();
								if (!workingOBAgents.contains(transferredRsrcStr)) {
									this.workingOBAgents.add(transferredRsrcStr);
									// The resource is added to the working list only once, however
									// many transfers reach it.
									rtdmLog.debug ("outboundContactTransferred - contact: "+ origCtId + 
											", Contact Type:" + getContactClass(event.getContactType()) + 
											", Resource: "+transferredRsrcStr+" added to list of working outbound agents.");
								}

								rIAQStats2.incrementNumOutboundActiveOfferedContacts();
								rIAQStats2.decrementNumOutboundActiveOfferedContacts();

								// CallEventData built from the app contact of the consult contact
								com.cisco.call.CallContact appContact = (com.cisco.call.CallContact)consultCt.getAppContact();
								CallEventData ced = new CallEventData();
								if(appContact != null){
									ced.setCallingDevice(appContact.getCallingNumber());
									ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
								}
								ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, RsrcMgr.instance().getResource(transferredRsrcStr), origCtType, ced); 
								outboundContactConnected(cEv);

							}
						}
						rtdmLog.debug ("outboundContactTransferred - contact: "+ origCtId + " removing contact from contactNONIAQTable table");
						contactNONIAQTable.remove(origCtId);
						return;
					}

					// When both contacts are NONIAQ, no counters are touched and both entries are
					// simply dropped.
					if(consultNONIAQStats != null && origNONIAQStats != null){
						rtdmLog.debug("outboundContactTransferred - Both contacts are present in contactNONIAQTable. Returning");
						contactNONIAQTable.remove(origCtId);
						contactNONIAQTable.remove(consultCtId);
						return;
					}

					rtdmLog.debug("outboundContactTransferred: contactNONIAQTable does not contain the contact:");
					//scn 6
					if (origIAQStats != null && conultIAQStats != null) {
						if(origIAQStats.getResourcePresentedSecondary() != null) {
							//Presented secondary resource is set on the orig contact
							rtdmLog.debug("outboundContactTransferred: After Breaking PCR. Agent to Agent. C2 survives");
							transferredRsrcStr = origIAQStats.getResourcePresentedSecondary();
							rtdmLog.debug ("outboundContactTransferred: Actual Transferred Rsrc:" + transferredRsrcStr);

							rtdmLog.debug("outboundContactTransferred -- Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " 
									+ consultCtId );
							ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(consultCt, transferringRsrc, consultCtType);

							CallEventData ceData = new CallEventData();
							rdEv.setCED(ceData);
							outboundContactRsrcDisconnected(rdEv, true);

							ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap.get(transferringRsrcStr); 
							if (rIAQStats != null) {
								ContactConnected ccrt = rIAQStats.getContactConnected(consultCtId);
								if (ccrt != null) {
									ccrt.setContactId(origCtId);
								}
							}

							//Replace the consult contact with orig contact in contactIAQTable
							ContactIAQStats cnsltIAQStat = contactIAQTable.remove(consultCtId);
							if (cnsltIAQStat != null) {
								cnsltIAQStat.setOutboundBACampaignId(((com.cisco.wf.subsystems.rmcm.CallContact)consultCt).getBACampaignID());
								contactIAQTable.put(origCtId, cnsltIAQStat);
								// Cleared after the move so a later transfer does not reuse the
								// stale secondary resource.
								cnsltIAQStat.setResourcePresentedSecondary(null);
								cnsltIAQStat.addContactedResources(transferringRsrcStr);
								transferredRsrc = RsrcMgr.instance().getResource(transferredRsrcStr);
								//the transferred resource is added unless its extension type is 2
								if(transferredRsrc != null){
									// A transferred resource with extension type 2 is not counted
									// as contacted. Instead it is put on both ignore lists below,
									// so its later RsrcDisconnected is skipped.
									if(transferredRsrc.getContactExtType(origCtId) != 2){
										cnsltIAQStat.addContactedResources(transferredRsrcStr);
									}
								}
							}


							// Checked again after the move because transferredRsrc was reassigned
							// from RsrcMgr inside the block above.
							if(transferredRsrc != null){
								if(transferredRsrc.getContactExtType(origCtId) == 2){
									conultIAQStats.addResourceIgnoreRsrcDisconnected(transferredRsrcStr);
									origIAQStats.addResourceIgnoreRsrcDisconnected(transferredRsrcStr);
								}
							} 

							//Post ONLY Connected Event here.
							CallContact appContact = (CallContact)consultCt.getAppContact();
							CallEventData ced = new CallEventData();
							if(appContact != null){
								ced.setCallingDevice(appContact.getCallingNumber());
								ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
							}
							ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, RsrcMgr.instance().getResource(transferredRsrcStr), origCtType, ced); 
							outboundContactConnected(cEv);
							return;
						} else if(conultIAQStats.getResourcePresentedSecondary() != null) {
							//Presented secondary resource is set on the consult contact
							rtdmLog.debug("outboundContactTransferred: After Breaking PCR. Agent to Agent. C1 survives");
							transferredRsrcStr = conultIAQStats.getResourcePresentedSecondary();
							rtdmLog.debug ("outboundContactTransferred: Actual Transferred Rsrc:" + transferredRsrcStr);
							// Read and cleared in one step so the value is consumed only once.
							conultIAQStats.setResourcePresentedSecondary(null);


							transferredRsrc = RsrcMgr.instance().getResource(transferredRsrcStr);
							ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap.get(transferredRsrcStr);
							//skipped when the transferred resource is not known
							if(rIAQStats != null && transferredRsrc != null){
								// With extension type 2 the active offered count and the contacted
								// resources are left alone. Instead the resource is moved to the
								// secondary-line agents below.
								if(transferredRsrc.getContactExtType(consultCtId) != 2){
									rIAQStats.decrementNumOutboundActiveOfferedContacts();
									origIAQStats.addContactedResources(transferredRsrcStr);
								}
							}

							if(transferredRsrc != null){
								if(transferredRsrc.getContactExtType(consultCtId) == 2){
									origIAQStats.removeContactedResources(transferredRsrcStr);
									origIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
								}
							}
							// The consult stats are told to ignore the coming Disconnected event
							// and the RsrcDisconnected events of both resources. Processing then
							// continues in the generic block through isDirTrfrRsrcToRPToRsrc.
							conultIAQStats.setIgnoreContactDisconnected(true);
							conultIAQStats.addResourceIgnoreRsrcDisconnected(transferredRsrcStr);
							conultIAQStats.addResourceIgnoreRsrcDisconnected(transferringRsrcStr);

							isDirTrfrRsrcToRPToRsrc = true;
						} else if (transferringRsrcObj instanceof Resource && transferredRsrcObj instanceof String) {



							// A String resource other than "Unknown" means a CTI port took the
							// call.
							if(!transferredRsrcStr.equals("Unknown")) {
								//Scn 11: Direct Transfer Agent to CTI port after cancel - C1 survives
								rtdmLog.debug("outboundContactTransferred: Detected DirTrfr after Cancel to CTI port. C1 survives");

								ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);

								CallEventData ced = new CallEventData();
								ced.setFakeCallID(event.getCallEventData().getFakeCallID());  // CallEventData carrying only the fake call ID
								rdEv.setCED(ced);

								outboundContactRsrcDisconnected(rdEv, true);

								origIAQStats.addContactedResources(transferringRsrcStr);

								rtdmLog.debug ("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId );
								ContactDisconnectedEvent cdEv = new ContactDisconnectedEvent(origCt, origCtType);
								outboundContactDisconnected(cdEv);

								rtdmLog.debug ("outboundContactTransferred -- Replacing key of consult contact:" + consultCtId + " with orig. contact: " +  origCtId);
								//Replace the consult contact with orig contact in contactIAQTable
								if(conultIAQStats != null){

									// Re-key order: remove under the consult id, set the new id,
									// copy the original's outbound stats in, and put under the
									// original id. The put replaces the original's own entry.
									contactIAQTable.remove(consultCtId);
									conultIAQStats.setContactId(origCtId);
									origIAQStats.copyOutboundStatsTo(conultIAQStats);
									conultIAQStats.setIsTranfToRPContact(true);
									contactIAQTable.put(origCtId, conultIAQStats);

									// For each ESD the consult contact touched, the association
									// moves from the consult id to the original id. Waiting
									// entries are swapped only while the contact is queued.
									Vector<EsdContacted> contactedEsds = conultIAQStats.getContactedEsds();
									EsdIAQStats eIAQStats=null;
									int esdId=0;
									for (int i=0; i<contactedEsds.size(); i++) {			
										esdId = contactedEsds.elementAt(i).getEsdId();
										eIAQStats = esdIAQTable.get(esdId);	
										rtdmLog.debug("outboundContactTransferred calling addAssociatedContact origCtId=" + origCtId + ",esdId=" + esdId);
										eIAQStats.addAssociatedContact(origCtId);
										rtdmLog.debug("outboundContactTransferred calling removeAssociatedContact consultCtId=" + consultCtId + ",esdId=" + esdId);
										eIAQStats.removeAssociatedContact(consultCtId);

										if (conultIAQStats.isQueued()) {
											eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);
										}
									}

									if (conultIAQStats.isQueued()) {
										overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);							
									}

									conultIAQStats.setIgnoreRsrcDisconnected(true);
								}				

								return;
							} else if (transferredRsrcStr.equals("Unknown")) {

								Vector connRsrcs1=origIAQStats.getConnectedResources();
								// Same rule as earlier: the last connected resource that is not
								// the transferring one wins.
								for (int i=0; i<connRsrcs1.size(); i++) {
									String trRsrc = (String) connRsrcs1.get(i);
									rtdmLog.debug ("outboundContactTransferred: Connected Rsrc:" + trRsrc);
									if (!trRsrc.equals(transferringRsrcStr)) {
										transferredRsrcStr=trRsrc;
									}
								}

								// A handled contact that has connected resources means the call
								// reached a second agent (Scn 12). Otherwise it stopped at a CTI
								// port (Scn 13).
								if(connRsrcs1.size() > 0 && origIAQStats.getIsHandled()) {

									//Scn 12: Direct Transfer Agent to (RP to Agent2) after cancel. C2 survives
									rtdmLog.debug ("outboundContactTransferred: Detected DirTrfr to (RP to Agent2). After Cancel. C2 survives");
									rtdmLog.debug ("outboundContactTransferred: Actual transferred Rsrc:"+transferredRsrcStr);

									// The original contact is marked to ignore the coming
									// RsrcDisconnected and is flagged as a transfer to RP.
									origIAQStats.addContactedResources(transferredRsrcStr);
									origIAQStats.setIgnoreRsrcDisconnected(true);
									origIAQStats.setIsTranfToRPContact(true);
									origIAQStats.setIsVoiceCall(conultIAQStats.getIsVoiceCall());
									ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap.get(transferredRsrcStr);

									if(conultIAQStats.getIsVoiceCall()) {
										rtdmLog.debug ("outboundContactTransferred -- Manually incrementing voice from inside ContactTransferred - " + ", transferred Resource: "+transferredRsrc + ", contact: " + origCtId );
										rIAQStats.incrementNumOutboundVoiceContacts();	
									}

									return;
								}
								//Scn 13: Direct Transfer Agent to CTI port after cancel - C2 survives
								origIAQStats.setIsTranfToRPContact(true);
								origIAQStats.setIgnoreRsrcDisconnected(true);
								origIAQStats.setIsVoiceCall(conultIAQStats.getIsVoiceCall());

								rtdmLog.debug ("outboundContactTransferred: Detected DirTrfr to CTI port. After Cancel. C2 survives");	

								return;
							}

						} else if (transferringRsrcObj instanceof Resource && transferredRsrcObj instanceof Resource) {
							rtdmLog.debug("outboundContactTransferred: Detected DirTrfr to Rp to agent. After Cancel. C1 survives. Setting isDirTrfrRsrcToRPToRsrc");
							isDirTrfrRsrcToRPToRsrc = true;



						}	

					}
					else if (origIAQStats != null && conultIAQStats == null) {

						// The campaign table lacks the consult contact, so the ICD table is tried
						// before treating it as an unmonitored extension.
						conultIAQStats = icdContactIAQTable.get(consultCtId);

						//Scn 7 is To non-monitored extension
						if (conultIAQStats == null) {
							// Neither table knows the consult contact. Only the transferring leg
							// of the original is dropped, and only when a Resource was given.
							rtdmLog.debug ("outboundContactTransferred: To unmonitored Extn. C1 survives");

							if (transferringRsrcObj instanceof Resource) {	
								rtdmLog.debug ("outboundContactTransferred:Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId );
								ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
								outboundContactRsrcDisconnected(rdEv, true);
							}

							return;
						} else {
							rtdmLog.debug("outboundContactTransferred: Moving ContactIAQStats to Outbound Table. Contact:" + consultCtId);	
							//Move the stats from the ICD table to the outbound table.
							contactIAQTable.put(consultCtId, icdContactIAQTable.remove(consultCtId) );


							// Only a non-"Unknown" String is handled in this branch. "Unknown" and
							// Resource-to-Resource fall through below.
							if (transferringRsrcObj instanceof Resource && transferredRsrcObj instanceof String) {
								if(!transferredRsrcStr.equals("Unknown")) {
									//Scn 11: Direct Transfer Agent to CTI port - C1 survives
									rtdmLog.debug("outboundContactTransferred: Detected DirTrfr to CTI port. C1 survives");

									ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);

									CallEventData ced = new CallEventData();
									ced.setFakeCallID(event.getCallEventData().getFakeCallID());  // CallEventData carrying only the fake call ID
									rdEv.setCED(ced);

									outboundContactRsrcDisconnected(rdEv, true);

									origIAQStats.addContactedResources(transferringRsrcStr);

									rtdmLog.debug ("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId );
									ContactDisconnectedEvent cdEv = new ContactDisconnectedEvent(origCt, origCtType);
									outboundContactDisconnected(cdEv);

									rtdmLog.debug ("outboundContactTransferred -- Replacing key of consult contact:" + consultCtId + " with orig. contact: " +  origCtId);
									//Replace the consult contact with orig contact in contactIAQTable
									if(conultIAQStats != null){
										contactIAQTable.remove(consultCtId);
										conultIAQStats.setContactId(origCtId);
										origIAQStats.copyOutboundStatsTo(conultIAQStats);
										conultIAQStats.setIsTranfToRPContact(true);
										contactIAQTable.put(origCtId, conultIAQStats);

										Vector<EsdContacted> contactedEsds = conultIAQStats.getContactedEsds();
										EsdIAQStats eIAQStats=null;
										int esdId=0;
										for (int i=0; i<contactedEsds.size(); i++) {			
											esdId = contactedEsds.elementAt(i).getEsdId();
											eIAQStats = esdIAQTable.get(esdId);				
											eIAQStats.addAssociatedContact(origCtId);
											eIAQStats.removeAssociatedContact(consultCtId);

											if (conultIAQStats.isQueued()) {
												eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);
											}
										}

										if (conultIAQStats.isQueued()) {
											overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);							
										}

										conultIAQStats.setIgnoreRsrcDisconnected(true);

									}				

									return;
								}
							}		

							//If it is Agent to (RP to Agent 2) and not present in IaqStats
							else if (transferringRsrcObj instanceof Resource && transferredRsrcObj instanceof Resource) {
								rtdmLog.debug("outboundContactTransferred: Detected DirTrfr to Rp to agent. C1 survives. Setting isDirTrfrRsrcToRPToRsrc");
								//Scn 10
								ResourceIAQStats rIAQStats = resourceIAQMap.get(transferredRsrcStr);

								if (rIAQStats != null) {

									rIAQStats.incrementNumOutboundOfferedContacts();

									if (!workingOBAgents.contains(transferredRsrcStr)) {
										this.workingOBAgents.add(transferredRsrcStr);
										rtdmLog.debug ("outboundContactTransferred - contact: "+ consultCtId + 
												", Contact Type:" + getContactClass(event.getContactType()) + 
												", Resource: "+transferredRsrcStr+" added to list of working outbound agents.");
									}
									rIAQStats.incrementNumOutboundActiveOfferedContacts();
									rIAQStats.decrementNumOutboundActiveOfferedContacts();

									//In RP Scn
									rIAQStats.incrementNumOutboundAcceptedContacts();
									rIAQStats.decrementNumPresentedContacts();
									rIAQStats.decrementNumPresentedAssociatedContacts();

									rIAQStats.decrementNumHandledAssociatedContacts();
									rIAQStats.decrementNumHandledContacts();
								}

								isDirTrfrRsrcToRPToRsrc = true;
							}
						}
					}
					else if (origIAQStats == null && conultIAQStats != null) {

						// Mirror of the block above: the original contact is looked for in the ICD
						// table.
						origIAQStats = icdContactIAQTable.get(origCtId);

						//Scn 9: unmonitored extension
						if (origIAQStats == null) {
							// Neither table knows the original contact, so nothing is updated.
							rtdmLog.debug ("outboundContactTransferred: To unmonitored Extn. C2 survives");

							return;
						} else {
							rtdmLog.debug("outboundContactTransferred: Moving ContactIAQStats to Outbound Table. Contact:" + origCtId);	
							//Move the stats from the ICD table to the outbound table.
							contactIAQTable.put(origCtId , icdContactIAQTable.remove(origCtId) );

							origIAQStats = contactIAQTable.get(origCtId);

							// The original contact inherits the consult contact's campaign before
							// any further stats are copied.
							origIAQStats.setOutboundBACampaignId(conultIAQStats.getOutboundBACampaignId());

							// Only a Resource transferring to "Unknown" is resolved here. Other
							// shapes fall through to the generic checks.
							if (transferringRsrcObj instanceof Resource && transferredRsrcObj instanceof String && transferredRsrcStr.equals("Unknown")) {
								Vector connRsrcs2=origIAQStats.getConnectedResources();
								for (int i=0; i<connRsrcs2.size(); i++) {
									String trRsrc = (String) connRsrcs2.get(i);
									rtdmLog.debug ("outboundContactTransferred: Connected Rsrc:" + trRsrc);
									if (!trRsrc.equals(transferringRsrcStr)) {
										transferredRsrcStr=trRsrc;
									}

								}

								if(connRsrcs2.size() > 0 && origIAQStats.getIsHandled()) {

									//Scn 12: Direct Transfer Agent to (RP to Agent2). C2 survives
									rtdmLog.debug ("outboundContactTransferred: Detected DirTrfr to (RP to Agent2). C2 survives");
									rtdmLog.debug ("outboundContactTransferred: Actual transferred Rsrc:"+transferredRsrcStr);

									// copy the outbound stats of C2
									conultIAQStats.copyOutboundStatsTo(origIAQStats);
									ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap.get(transferredRsrcStr);

									if (rIAQStats != null) {

										rIAQStats.incrementNumOutboundOfferedContacts();

										if (!workingOBAgents.contains(transferredRsrcStr)) {
											this.workingOBAgents.add(transferredRsrcStr);
											rtdmLog.debug ("outboundContactTransferred - contact: "+ consultCtId + 
													", Contact Type:" + getContactClass(event.getContactType()) + 
													", Resource: "+transferredRsrcStr+" added to list of working outbound agents.");
										}
										rIAQStats.incrementNumOutboundActiveOfferedContacts();
										rIAQStats.decrementNumOutboundActiveOfferedContacts();

										//In RP Scn
										rIAQStats.incrementNumOutboundAcceptedContacts();
										rIAQStats.decrementNumPresentedContacts();
										rIAQStats.decrementNumPresentedAssociatedContacts();
										rIAQStats.decrementNumHandledAssociatedContacts();
										rIAQStats.decrementNumHandledContacts();

										if(conultIAQStats.getIsVoiceCall()) {
											rtdmLog.debug ("outboundContactTransferred -- Manually incrementing voice from inside ContactTransferred - " + ", transferred Resource: "+transferredRsrc + ", contact: " + origCtId );
											rIAQStats.incrementNumOutboundVoiceContacts();
										}



									}

									// These updates run even when the transferred resource has no
									// stats entry.
									origIAQStats.addContactedResources(transferredRsrcStr);
									origIAQStats.setIgnoreRsrcDisconnected(true);
									origIAQStats.setIsTranfToRPContact(true);

									return;
								}
								//Scn 13: Direct Transfer Agent to CTI port - C2 survives
								conultIAQStats.copyOutboundStatsTo(origIAQStats);
								origIAQStats.setIsTranfToRPContact(true);
								origIAQStats.setIgnoreRsrcDisconnected(true);

								rtdmLog.debug ("outboundContactTransferred: Detected DirTrfr to CTI port. C2 survives");
								return;
							}
						}
					}
			} else if (isArbitraryTransfer && ((origCtType == 0 && consultCtType ==1) || (origCtType ==1 && consultCtType == 0))) {
				rtdmLog.debug("outboundContactTransferred: DirTrfr scenario with NON_IAQ to RP.Should not happen");
			} else if (isArbitraryTransfer && (origCtType == 1 && consultCtType ==1)) {
				rtdmLog.debug("outboundContactTransferred: DirTrfr scenario with NON_IAQ, NON_IAQ.Should not happen");
			}

			// Generic path for a Resource-to-Resource transfer with these contact types, or for a
			// case flagged above.
			if ( (transferringRsrcObj instanceof Resource && transferredRsrcObj instanceof Resource && 
					(origCtType == 0 || origCtType == 3) && 
					(consultCtType == 5 || consultCtType == 4)) || isDirTrfrRsrcToRPToRsrc) {

				ContactIAQStats consultIAQStats = contactIAQTable.get(consultCtId);
				ContactIAQStats cIAQStats = contactIAQTable.get(origCtId);	
			
				//////////////////
				// Agent to Agent
				//////////////////
				if (consultIAQStats.getIsHandled()) {

					// Handled and not handling means a warm transfer to an agent. Handled and
					// still handling means a cold transfer through an RP that completed when the
					// second agent answered.
					if(!consultIAQStats.getHandling()) {
						//Warm Agent to Agent
						rtdmLog.debug ("outboundContactTransferred -- Agent to agent xfer (warm) - contact: " + origCtId );
						// When the transferring resource is not a secondary-line agent, only the
						// transferring leg is dropped. The transferred resource is then recorded
						// as a secondary-line agent instead of being connected.
						if(consultIAQStats.isContactOnSecLine() && !consultIAQStats.isContactOnSecLineAgents(transferringRsrcStr)){
							rtdmLog.debug ("Contact on Sec Line. Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId );
							ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
							outboundContactRsrcDisconnected(rdEv, true);
							rtdmLog.debug ("outboundContactTransferred:Contact on Sec Line.addContactOnSecLineAgents:"+transferredRsrcStr);
							cIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
						}else{
							rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactConnected from inside ContactTransferred - contact: " + origCtId );
							CallContact appContact = (CallContact)origCt.getAppContact();
							CallEventData ced = new CallEventData();
							if(appContact != null){
								ced.setCallingDevice(appContact.getCallingNumber());
								ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
							}
							// Here RsrcDisconnected is posted before Connected. The ced built
							// above is used only for the Connected event.
							rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId );
							ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
							CallEventData ceData = new CallEventData();
							ceData.setFakeCallID(event.getCallEventData().getFakeCallID());  // CallEventData carrying only the fake call ID
				        	rdEv.setCED(ceData);
							outboundContactRsrcDisconnected(rdEv, true);
							ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, transferredRsrc, origCtType, ced);
							outboundContactConnected(cEv);

							// Active offered is incremented only after the fake Connected has been
							// processed.
							ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap.get(transferredRsrcStr);
							if (rIAQStats != null) {
								rIAQStats.incrementNumOutboundActiveOfferedContacts();
							}

							//Remove the orig contact's connection from the transferring resource
							ResourceIAQStats xferringRIAQStats = resourceIAQMap.get(transferringRsrcStr);
							if (xferringRIAQStats != null){
								xferringRIAQStats.removeContactConnected(origCtId);
							}

						}
						return;

					} else {
						/////////////////////////////
						//Agent to RP (cold transfer)
						/////////////////////////////
						rtdmLog.debug ("outboundContactTransferred -- Agent to RP xfer(completed after 2nd agent answers) - contact: " + origCtId);


						rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId );
						ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
						CallEventData ced = new CallEventData();
			        	ced.setFakeCallID(event.getCallEventData().getFakeCallID());
			        	rdEv.setCED(ced);
						outboundContactRsrcDisconnected(rdEv, true);	

						// The transferring resource is recorded as contacted before the fake
						// ContactDisconnected is processed.
						cIAQStats.addContactedResources(transferringRsrcStr);
						rtdmLog.debug ("Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId );
						ContactDisconnectedEvent cdEv = new ContactDisconnectedEvent(origCt, origCtType);
						outboundContactDisconnected(cdEv);

						rtdmLog.debug ("outboundContactTransferred -- Not Manually posting ContactConnected from inside ContactTransferred - , transferred Resource: " + transferredRsrc + ", contact: " + origCtId );

						ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap.get(transferredRsrcStr);
						if(cIAQStats.getIsVoiceCall()) {
							rtdmLog.debug ("outboundContactTransferred -- Manually incrementing voice from inside ContactTransferred - " + ", transferred Resource: "+transferredRsrc + ", contact: " + origCtId );
							if (rIAQStats != null) {
								rIAQStats.incrementNumOutboundVoiceContacts();
							}
						}
						//Replacing consult contact with orig contact on the transferred resource
						rtdmLog.debug ("outboundContactTransferred -- Replacing consult contact:" + consultCtId + " with orig. contact: " +  origCtId +
								", on transferred resource: " + transferredRsrcStr);		
						// The transferred resource's outbound association moves from the consult
						// id to the original id.
						if(rIAQStats != null) {
							rIAQStats.removeOutboundAssociatedContacts(consultCtId);
							rIAQStats.addOutboundAssociatedContacts(origCtId);
						}

						consultIAQStats.setIsTranfToRPContact(true);

						// The consult stats object takes over the original id, is given the
						// original's outbound stats, and is then moved to the original key.
						consultIAQStats.setContactId(origCtId);
						
						rtdmLog.debug ("outboundContactTransferred -- Replacing key of consult contact:" + consultCtId + " with orig. contact: " +  origCtId);
						cIAQStats.copyOutboundStatsTo(consultIAQStats);
						contactIAQTable.put(origCtId, contactIAQTable.remove(consultCtId));

						// The transferred resource's ContactConnected record is rebound to the
						// original id, as in the other re-key paths.
						if (rIAQStats != null) {
							ContactConnected cc = rIAQStats.getContactConnected(consultCtId); 
							if (cc != null) {
								cc.setContactId(origCtId);  
							}
						}

						rtdmLog.debug ("outboundContactTransferred -- For resource "+transferredRsrcStr+", we replaced consult "+
								consultCtId+" by orig "+origCtId);   		


						Vector<EsdContacted> contactedEsds = consultIAQStats.getContactedEsds();
						EsdIAQStats eIAQStats=null;
						int esdId=0;
						for (int i=0; i<contactedEsds.size(); i++) {			
							esdId = contactedEsds.elementAt(i).getEsdId();
							eIAQStats = esdIAQTable.get(esdId);

							eIAQStats.addAssociatedContact(origCtId);
							eIAQStats.removeAssociatedContact(consultCtId);

							if (consultIAQStats.isQueued()) {
								eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);
							}
						}

						return;	
					}
				} 
				/////////////////////////
				// Agent to Agent (cold)
				////////////////////////
				else {
					rtdmLog.debug ("outboundContactTransferred -- Agent to agent xfer (blind) - contact: " + origCtId );

					// The normal blind path applies unless the contact is on the secondary line
					// with a transferring resource that is not among its secondary-line agents.
					if(!consultIAQStats.isContactOnSecLine() || consultIAQStats.isContactOnSecLineAgents(transferringRsrcStr)){
						rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId );
						ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
						CallEventData ced = new CallEventData();
			        	ced.setFakeCallID(event.getCallEventData().getFakeCallID());
			        	rdEv.setCED(ced);
						outboundContactRsrcDisconnected(rdEv, true);
						// In the blind case, active offered is raised for the transferred resource
						// after the transferring leg is dropped.
						ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap.get(transferredRsrcStr);
						if (rIAQStats != null) {
							rIAQStats.incrementNumOutboundActiveOfferedContacts();
						}
					}else{
						rtdmLog.debug ("Contact on Sec Line. Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId );
						ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
						outboundContactRsrcDisconnected(rdEv, true);
						rtdmLog.debug ("outboundContactTransferred:Contact on Sec Line.addContactOnSecLineAgents:"+transferredRsrcStr);
						cIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
					}
					return;
				}
			}
			else if ((transferringRsrcObj instanceof Resource && transferredRsrcObj instanceof String && origCtType == 0 && 
					(consultCtType == 5 || consultCtType ==0)) || isDirTrfrRsrcToCTIPort ) {


				ContactIAQStats consultIAQStats = contactIAQTable.get(consultCtId);	

				//////////////////////////////////
				// Agent to RP (completed at CTI port) (warm transfer)
				/////////////////////////////////////


				rtdmLog.debug ("outboundContactTransferred -- Agent to RP xfer (complete at CTI port) - contact: " + origCtId);	

				rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactRsrcDisconnected from inside ContactTransferred - contact: " + origCtId );
				ContactRsrcDisconnectedEvent rdEv = new ContactRsrcDisconnectedEvent(origCt, transferringRsrc, origCtType);
				CallEventData ced = new CallEventData();
	        	ced.setFakeCallID(event.getCallEventData().getFakeCallID());
	        	rdEv.setCED(ced);
				outboundContactRsrcDisconnected(rdEv, true);	

				ContactIAQStats cIAQStats = contactIAQTable.get(origCtId);
				// The transferring resource is recorded as contacted before the fake
				// ContactDisconnected is posted.
				cIAQStats.addContactedResources(transferringRsrcStr);

				rtdmLog.debug ("outboundContactTransferred -- Manually posting ContactDisconnected from inside ContactTransferred - contact: " + origCtId );
				ContactDisconnectedEvent cdEv = new ContactDisconnectedEvent(origCt, origCtType);
				outboundContactDisconnected(cdEv);


				//Replace the consult contact with orig contact in contactIAQTable
				//the consult contact may not be tracked, so guard against null
				rtdmLog.debug ("outboundContactTransferred -- Replacing key of consult contact:" + consultCtId + " with orig. contact: " +  origCtId);
				if (consultIAQStats!=null) {
					contactIAQTable.remove(consultCtId);
					consultIAQStats.setContactId(origCtId);
					cIAQStats.copyOutboundStatsTo(consultIAQStats);
					consultIAQStats.setIsTranfToRPContact(true);
					contactIAQTable.put(origCtId, consultIAQStats);

					Vector<EsdContacted> contactedEsds = consultIAQStats.getContactedEsds();
					EsdIAQStats eIAQStats=null;
					int esdId=0;
					for (int i=0; i<contactedEsds.size(); i++) {			
						esdId = contactedEsds.elementAt(i).getEsdId();
						eIAQStats = esdIAQTable.get(esdId);				
						eIAQStats.addAssociatedContact(origCtId);
						eIAQStats.removeAssociatedContact(consultCtId);

						if (consultIAQStats.isQueued()) {
							eIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);
						}
					}

					if (consultIAQStats.isQueued()) {
						overallIAQStats.replaceWaitingContact(consultCt.getICDContactIDStr(), origCt.getICDContactIDStr(), origCtId);							
					}
				}

				return;
			}
		} catch (Exception e) {

			// Every exception from any branch ends here and is only logged at debug level. Table
			// and counter changes made before the throw stay in place.
			rtdmLog.debug("outboundContactTransferred - exception while processing event", e);
		}
	}

}
