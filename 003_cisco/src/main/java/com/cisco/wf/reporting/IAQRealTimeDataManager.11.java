package com.cisco.wf.reporting;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class IAQRealTimeDataManager
	implements Runnable,ContactListener,
EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {

	//Logger
	private static Log rtdmLog = null;

	/**
	 * Concurrent maps; the resource map is keyed by resource ID or CTI port string.
	 */
	private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
	private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>();
	private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer,ContactIAQStats>();


	//Outbound campaign helper functions
	private synchronized void	outboundContactRsrcDisconnected(ContactEvent event, boolean processConsultEv) {
		// Runs under this object's lock. The nested calls below re-enter the same lock, which Java
		// allows, so reposting to a consult contact cannot deadlock here. Any exception, including
		// a failed cast or a null lookup, ends up in the catch at the bottom.
		try {
			long currentTime = event.getTime().getTime();

			ContactRsrcDisconnectedEvent crdEv = getProperContactEventCastClass(event, ContactRsrcDisconnectedEvent.class);
			Contact c = crdEv.getContact();
			int contactId = c.getICDContactID();

			int contactType = event.getContactType();
			boolean isRsrcCTIPort = isResourceCTIPort(event);
			Object rsrcObj = crdEv.getResource();
			String rsrcStr = null;
			if(isRsrcCTIPort) {
				rsrcStr = (String) rsrcObj;
			} else {
				if(rsrcObj instanceof Resource) {
					rsrcStr = ((Resource)rsrcObj).getID();
				} else {
					rsrcStr = (String) rsrcObj;
				}
			}

			// rsrcStr is already null at this point, because casting null to String gives null
			// rather than throwing.
			if(rsrcObj == null) {
				rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: "+ contactId + " Contact Type:" +
						getContactClass(crdEv.getContactType())+ " because resource is null");
				return;
			}

			rtdmLog.debug("outboundContactRsrcDisconnected - contact: "+ contactId + ", resource: " + rsrcStr + " Contact Type:" +
					 getContactClass(event.getContactType()));

			// This local hides the field of the same name, so every later use in this method,
			// including the consult lookup in the CTI port branch, reads the campaign table, not
			// the field.
			Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
			ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
			if(cIAQStats == null) {
				rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: "+ contactId +
						", resource: " + rsrcStr +" Contact Type:" + getContactClass(crdEv.getContactType()) +
						" because contact does not exist in table");
				return;
			}
			// Each secondary-line entry suppresses one disconnect. The entry is removed as it is
			// used, so the next disconnect for that resource is processed.
			if(cIAQStats.isContactOnSecLine() && cIAQStats.isContactOnSecLineAgents(rsrcStr)) {
				rtdmLog.debug("Ignoring contactRsrcDisconnected - contact: "+ contactId +  ", resource: " + rsrcStr +
						" Contact Type:" + getContactClass(crdEv.getContactType()) +   " because contact on Sec Line");
				cIAQStats.removeContactOnSecLineAgents(rsrcStr);
				return;
			}

			// This catches a resource on a secondary line even when the contact's own
			// secondary-line flag is not set.
			if (!isRsrcCTIPort && cIAQStats.isContactOnSecLineAgents(((Resource)rsrcObj).getID())) {
				rtdmLog.debug("Ignoring contactRsrcDisconnected - contact: "+ contactId + ", resource: " + rsrcStr +
						" Contact Type:" + getContactClass(crdEv.getContactType()) +   " because contact on Resource's Sec Line");
				cIAQStats.removeContactOnSecLineAgents(((Resource)rsrcObj).getID());
				return;
			}

			ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
			CallEventData ced = event.getCallEventData();
			if (ced == null) {
				rtdmLog.debug("OutboundContactRsrcDisconnected - contact: " + contactId + ", Contact Type:" +
						getContactClass(contactType) + ", Resource: " + rsrcStr + ", ced == null!!!!");

			}

			// Reservation calls are recognised by a fake call ID. They are only logged, and
			// because the branches below are else-if, nothing else is updated.
			boolean isRsrvCall = (ced != null && ced.getFakeCallID() != null);
			if(isRsrvCall) {
				//If this is an outbound call_reservation, ignore it.
				rtdmLog.debug("Ignoring OutboundContactRsrcDisconnected - contact: " +  contactId +  ", Contact Type:" +
						getContactClass(contactType) + ", Resource: " + rsrcStr +  ", call type: CALLTYPE_RESERVATION.");
			}

			else if(isRsrcCTIPort) {
				// CTI port: forward the disconnect to a consult conf-to-RP contact, if one exists
				Contact consultCt = findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr, contactId);
				if(consultCt != null) {
					rtdmLog.debug("outboundContactRsrcDisconnected, resource is CTI port: " + rsrcStr +
							" and ConsultConfToRPContact is not null");
					ConfToRPData cRPData = getConfToRPDataForCTIPort(cIAQStats.getConfToRPData(), rsrcStr);
					if(cRPData != null) {
						rtdmLog.debug("outboundContactRsrcDisconnected -- Manually posting contactRsrcDisconnected - Orig. Contact: " +
								contactId + " with Consult Contact: "+consultCt.getICDContactID());
						ContactRsrcDisconnectedEvent newEv = new
								ContactRsrcDisconnectedEvent(consultCt, crdEv.getResource(), crdEv.getContactType());
						// The new event carries only the fake call ID, so the nested call applies
						// the same reservation test as this one.
						CallEventData ceData = new CallEventData();
						if(ced != null) {
							ceData.setFakeCallID(ced.getFakeCallID());
						}
						newEv.setCED(ceData);
						// Passing true lets the consult contact get past the conf-to-RP guard in
						// the non-CTI branch, which drops consult events that arrive on their own.
						outboundContactRsrcDisconnected(newEv, true);

						ContactIAQStats consultIAQStats = contactIAQTable.get(consultCt.getICDContactID());
						if(consultIAQStats != null) {
							rtdmLog.debug("outboundContactRsrcDisconnected -- Manually posting ContactDisconnected - Orig. Contact:" +
									contactId + " with consult contact: "+consultCt.getICDContactID());
							outboundContactDisconnected(new ContactDisconnectedEvent(consultCt, crdEv.getContactType()), true);

							rtdmLog.debug("outboundContactRsrcDisconnected -- Manually posting ContactDequeuedAll - Orig. Contact:" +
									contactId + " with consult contact: "+consultCt.getICDContactID());
							outboundContactDequeuedAll(new ContactDequeuedAllEvent(consultCt, 2, 0));

							// The consult is removed only after its disconnect and dequeue have
							// been posted, because both of those steps look it up in this table.
							if(CampaignIAQStats.removeContactIAQStats(consultCt.getICDContactID())) {
								rtdmLog.debug("Removed contact:" + consultCt.getICDContactID() + " from OB contact table");
							}
						}
						// Return so the CTI port "ignoring" message below is not logged for a
						// forwarded disconnect.
						return;
					}
				}
				rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: "+ contactId + ", resource: " + rsrcStr +
						" Contact Type:" + getContactClass(crdEv.getContactType()) +   " because resource is a CTI port");

			}

			else {//Not a CTI port
				Resource r = (Resource)crdEv.getResource();

				// Only contact types 0 and 3 update stats. For any other type, this resource's
				// secondary presentation is released and the event ends.
				if(crdEv.getContactType() != 0 &&  crdEv.getContactType() != 3) { 
					if(!isRsrcCTIPort && rsrcStr.equals(cIAQStats.getResourcePresentedSecondary())){
						rtdmLog.debug("outboundContactRsrcDisconnected - contact: " + contactId + ", resource: " + rsrcStr +
								" Contact Type:" + getContactClass(event.getContactType()) + " decrementNumPresentedAssociatedContacts");
						rIAQStats.decrementNumPresentedAssociatedContacts();
						cIAQStats.setResourcePresentedSecondary(null);
					}
					rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: " + contactId + ", resource: "+ rsrcStr +
							" Contact Type:"+ getContactClass(event.getContactType()) + " because contact type is not applicable");
					return;
				}

				if(rtdmLog.isEnabled(XDEBUG)) {
					rtdmLog.debug(XDEBUG,"outboundContactRsrcDisconnected: contact: " + contactId + ", resource: " +
							rsrcStr + ", isConfToRPContact? " + cIAQStats.getIsConfToRPContact() +
							", processConsultEv? " + processConsultEv);
				}

				// Conf-to-RP consult contacts are counted only when reposted from their original
				// contact with processConsultEv set to true.
				if(cIAQStats.getIsConfToRPContact() && !processConsultEv) {
					rtdmLog.debug("Ignoring outboundContactRsrcDisconnected - contact: "+ contactId + ", resource: " + rsrcStr +
							" Contact Type:" + getContactClass(event.getContactType()) +   " because contact is a consult ct " +
							"and processConsultEv flag is false");
					return;
				}

				Contact consultCt = findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr, contactId);
				if(consultCt != null) {
					rtdmLog.debug("outboundContactRsrcDisconnected -- Found Consult Conf to RP countact,  Manually posting contactRsrcDisconnected - Orig. Contact: " +
							contactId + " with Consult Contact: "+consultCt.getICDContactID() + " and type: " + getContactClass(crdEv.getContactType()));

					ContactRsrcDisconnectedEvent newEv = new
							ContactRsrcDisconnectedEvent(consultCt, r, crdEv.getContactType());
					CallEventData ceData = new CallEventData();
					if(ced != null) {
						ceData.setFakeCallID(ced.getFakeCallID());
					}
					newEv.setCED(ceData);

					outboundContactRsrcDisconnected(newEv, true);

					// When a consult contact is found, only the consult's stats are updated. The
					// original contact's stats are left unchanged.
					return;
				}


				if(crdEv.getContactType() == 3) {
					rtdmLog.debug("outboundContactRsrcDisconnected - Contact: " + contactId + ", type: " +
							getContactClass(crdEv.getContactType()) + ", connected to resource: "+ rsrcStr);
					rIAQStats.decrementNumOutboundActiveOfferedContacts();
					return;
				} else if(crdEv.getContactType() == 0) {
					ContactIAQStats origIAQStats = cIAQStats;

					// firstOBAgent keeps its old value after the field is cleared, and both the
					// ConfRPc2 check and the never-connected check below rely on it.
					String firstOBAgent = origIAQStats.getFirstAgent();
					if(firstOBAgent != null && firstOBAgent.equals(rsrcStr)) {
						origIAQStats.setFirstAgent(null);
					}

					ContactConnected cc = rIAQStats.getContactConnected(contactId);
					if(cc != null) {
						// Close the open talk or hold interval at the event time before durations
						// are read. For example, last talked 10000 with an event at 25000 adds
						// 15000.
						if(cc.getIsTalking()) {
							cc.increaseTalkDuration(currentTime - cc.getLastTimeTalked());
							updateSWMapOnRsrcDisconnectEvent(cc.getLastTimeTalked(), currentTime,
									rIAQStats.getResourceSlidingWindowMap(), true, rIAQStats.getOutboundNumHandledContacts(), true);
						} else if(cc.getIsHeld()) {
							cc.increaseHoldDuration(currentTime - cc.getLastTimeHeld());
							updateSWMapOnRsrcDisconnectEvent(cc.getLastTimeHeld(), currentTime,
									rIAQStats.getResourceSlidingWindowMap(), false, rIAQStats.getOutboundNumHandledContacts(), true);
						}

						setOBTalkAndHoldDuration(rIAQStats, cc);
						rIAQStats.setWasRsrcAssiciatedWithIAQContact(true);

						if (rtdmLog.isEnabled(XDEBUG)) {
							Vector v = origIAQStats.getTalkingResources();
							StringBuffer buf = new StringBuffer();
							Enumeration e = v.elements();
							while(e.hasMoreElements()) {
								String rsrc = (String)e.nextElement();
								buf.append(rsrc).append(" ");
							}
							rtdmLog.debug(XDEBUG,"outboundContactRsrcDisconnected: contact: " +
									origIAQStats.getContactId() + ", talking resources remaining: " + buf.toString());
						}

						// By default the time runs from the contact's last talk time. A ConfRPc2
						// resource uses its own last talk time instead.
						long timeElapsed = currentTime - origIAQStats.getLastTalkTime();
						if(origIAQStats.isOutboundConfRPc2Call()) {
							if(origIAQStats.isOutboundConfRPc2(rsrcStr) || rsrcStr.equals(firstOBAgent)) {
								if(origIAQStats.isOutboundConfRPc2(rsrcStr)) {
									timeElapsed = currentTime -
											origIAQStats.getOBConfRPc2lastTalkTime();
									rtdmLog.debug(XDEBUG,"outboundContactRsrcDisconnected: contact: " +
											origIAQStats.getContactId() + ", increasing Outbound talk " +
											"duration by " + timeElapsed);
									origIAQStats.increaseOutboundTalkDuration(timeElapsed);
									origIAQStats.removeOutboundConfRPc2(rsrcStr);
								}
								else {
									rtdmLog.debug(XDEBUG,"outboundContactRsrcDisconnected: contact: " +
											origIAQStats.getContactId() + ", OutboundConfRPc2 not empty");
								}
							} else {
								rtdmLog.debug(XDEBUG,"outboundContactRsrcDisconnected: contact: " +
										origIAQStats.getContactId() + ", increasing Inbound talk duration by " + timeElapsed);
								origIAQStats.increaseTalkDuration(timeElapsed);
							}
						}
						//update talk durations
						if(origIAQStats.removeTalkingResource(rsrcStr)) {
							if(origIAQStats.isTalkingResourcesEmpty() && !origIAQStats.isOutboundConfRPc2Call()) {
								if(!origIAQStats.getIsTranfToRPContact() &&
										!origIAQStats.getIsConfToRPContact()) {
									rtdmLog.debug(XDEBUG,"outboundContactRsrcDisconnected: contact: "
											+ origIAQStats.getContactId() + ", increasing Outbound talk duration by "
											+ timeElapsed);
									origIAQStats.increaseOutboundTalkDuration(timeElapsed);
								}
								else {
									rtdmLog.debug(XDEBUG,"outboundContactRsrcDisconnected: contact: "
											+ origIAQStats.getContactId() + ", increasing Inbound talk duration by "
											+ timeElapsed);
									origIAQStats.increaseTalkDuration(timeElapsed);
								}
							}
						}

						if(cc.getEsdHandling() != null) {
							int esdId = cc.getEsdHandling();
							EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
							if(eIAQStats != null && eIAQStats.isContactAssociated(contactId)) {
								eIAQStats.incrementNumCompletedContacts();
								eIAQStats.incrementNumCompletedHandledContacts();
								// Running mean: new = x - (x - y) / z, where z already counts this
								// contact because it was incremented just above. For example,
								// x=100, y=160, z=3 gives 100 - (-60)/3 = 120. Long division
								// truncates toward zero.
								long x = eIAQStats.getAvgTalkDuration();	//prev value
								long y = cc.getTalkDuration();			//new value
								long z = eIAQStats.getNumCompletedHandledContacts(); //total handled contacts
								eIAQStats.setAvgTalkDuration(z == 0	//first update value = new value
										? y
												:x - ((x - y)/z));

								long lngst = eIAQStats.getLongestTalkDuration();
								eIAQStats.setLongestTalkDuration((y > lngst) ? y : lngst);
								EsdContacted ec = cIAQStats.getContactedEsd(esdId);

								long x1 = eIAQStats.getAvgWaitDuration();//previous value
								long y1 = ec.getTimeWaiting();//new value
								long z1 = eIAQStats.getNumCompletedContacts();//total contacts
								eIAQStats.setAvgWaitDuration(z1 == 0
										? y1
												:x1 -(x1 - y1)/z1);
								long lngst1 = eIAQStats.getLongestWaitDuration();
								eIAQStats.setLongestWaitDuration(( y1 > lngst1) ? y1 : lngst1);

								rtdmLog.debug("outboundContactRsrcDisconnected calling removeAssociatedContact contactId="+contactId+",esdId="+esdId);
								// Removing the association keeps the isContactAssociated check
								// from counting this contact a second time.
								eIAQStats.removeAssociatedContact(contactId);
							}
						}

						if(cIAQStats.getIsConfToRPContact()) {
							rtdmLog.debug("outboundContactRsrcDisconnected -- Manually posting ContactDisconnected for contact:" +
									contactId);
							outboundContactDisconnected(new ContactDisconnectedEvent(c, crdEv.getContactType()), true);
						}
					} else {
						// Both ignore flags are one-shot and are cleared when used.
						if(cIAQStats.getIgnoreRsrcDisconnected()) {
							rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId +
									",\tignoreRsrcDisconnected=true. Returning.");
							cIAQStats.setIgnoreRsrcDisconnected(false);
							return;
						} else if(cIAQStats.isResourceIgnoreRsrcDisconnected(rsrcStr)) {
							rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId +
									",\tisResourceIgnoreRsrcDisconnected=true. Returning.");
							cIAQStats.removeResourceIgnoreRsrcDisconnected(rsrcStr);
							return;
						}
						rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId +
								", resource: " + rsrcStr + " never connected to the contact.");
						// The resource was offered but never connected, either because it was not
						// the first agent or because the contact failed. Clearing isAccepted on a
						// failed contact stops a later resource from decrementing the accepted
						// count again.
						if((firstOBAgent != null && !firstOBAgent.equals(rsrcStr)) ||
								origIAQStats.getIsContactFailed()) {

							if(rIAQStats != null) {
								rIAQStats.decrementNumOutboundActiveOfferedContacts();
								rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId +
										", resource: " + rsrcStr + ", decremented the number of active offered contacts");

								if(origIAQStats.getIsAccepted()){
									if(origIAQStats.getIsContactFailed()){
										origIAQStats.setIsAccepted(false);
									}
									rIAQStats.decrementNumOutboundActiveAcceptedContacts();
								}
							}


						} else {
							// Reached when the resource is the first agent, or there is none, and
							// the contact has not failed. The drop is counted as a rejection
							// unless the call was reclassified.
							if(cIAQStats.getIsInvalidNumber() || cIAQStats.getIsReclassified()){
								rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId
										+ ", resource: " + rsrcStr + ", agt reclassified (invalid or busy/not_home)"
										+" and then drops while ringing at customer");


							} else{
								rtdmLog.debug("outboundContactRsrcDisconnected - Orig. Contact: " + contactId +
										", resource: " + rsrcStr + ", agt drops while ringing at customer");
								if(rIAQStats != null) {
									rIAQStats.decrementNumOutboundAcceptedContacts();
									rIAQStats.incrementNumOutboundRejectedContacts();
								}
							}
						}
					}
				}
			}

		} catch(Exception e) {
			// Counters changed before an exception keep their new values, because nothing is
			// rolled back.
			rtdmLog.debug("outboundContactRsrcDisconnected - exception while processing event", e);
		}
	}

	/**
	 * numHandledContacts must be at least 1. A value of zero throws ArithmeticException, which
	 * reaches the caller's catch after the talk stats above it were already written. Active
	 * durations are overwritten, while the totals accumulate.
	 */
	private void setOBTalkAndHoldDuration(ResourceIAQStats rIAQStats, ContactConnected cc) {
		// Update resource's talk stats
		long previousAvgTalkDuration = rIAQStats.getAvgOutboundTalkDuration();
		long currentTalkDuration = cc.getTalkDuration();
		rIAQStats.setActiveOutboundTalkDuration(currentTalkDuration);

		long numHandledContacts = rIAQStats.getOutboundNumHandledContacts();
		rIAQStats.setAvgOutboundTalkDuration(previousAvgTalkDuration - (previousAvgTalkDuration - currentTalkDuration) / numHandledContacts);

		long previousLongestTalkDuration = rIAQStats.getLongestOutboundTalkDuration();
		rIAQStats.setLongestOutboundTalkDuration((currentTalkDuration > previousLongestTalkDuration) ? currentTalkDuration : previousLongestTalkDuration);

		rIAQStats.setTotalOutboundTalkTime(rIAQStats.getTotalOutboundTalkTime() + currentTalkDuration);

		// Update resource's hold stats
		long previousAvgHoldDuration = rIAQStats.getAvgOutboundHoldDuration();
		long currentHoldDuration = cc.getHoldDuration();
		rIAQStats.setActiveOutboundHoldDuration(currentHoldDuration);
		rIAQStats.setAvgOutboundHoldDuration(previousAvgHoldDuration - (previousAvgHoldDuration - currentHoldDuration) / numHandledContacts);

		long previousLongestHoldDuration = rIAQStats.getLongestOutboundHoldDuration();
		rIAQStats.setLongestOutboundHoldDuration((currentHoldDuration > previousLongestHoldDuration) ? currentHoldDuration : previousLongestHoldDuration);

		rIAQStats.setTotalOutboundHoldTime(rIAQStats.getTotalOutboundHoldTime() + currentHoldDuration);
	}

	/**
	 * Throws ClassCastException if the event is not of the requested type. A null event is
	 * returned as null.
	 */
	private <T> T getProperContactEventCastClass(ContactEvent evt, Class<T> typeClass) {
		return typeClass.cast(evt);
	}
}
