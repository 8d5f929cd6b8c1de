package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactNotAnsweredEvent;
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

/**
 * Keeps real-time IAQ statistics per contact, resource, ESD, campaign and overall from contact and
 * resource events. Handlers are synchronized on this instance, so the counter updates from one
 * event are not interleaved with another's.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor
{
	private static Log rtdmLog = null;

	private OverallIAQStats overallIAQStats = new OverallIAQStats();
	private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats> ();
	private Map<Integer, CampaignIAQStats> campaignIAQTable = new ConcurrentHashMap<Integer, CampaignIAQStats>();
	private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>();
	private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();
	private Map<Integer, ContactIAQStats> contactNONIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();
	/**
	 * Stats of the contact currently counted as longest waiting, or null. It is compared by
	 * reference in contactConnected.
	 */
	private ContactIAQStats longestCurrentlyWaitingContact = null;

	/**
	 * Counts an unanswered outbound offer against the resource it was presented to. Reservation
	 * calls, CTI ports and contact types other than 0, 2 and 3 are diverted or ignored first. Any
	 * exception is logged at debug level and the event is dropped, keeping any updates already
	 * made.
	 */
	public synchronized void outboundContactNotAnswered(ContactEvent event) {
		try {
			ContactNotAnsweredEvent cnaEv = getProperContactEventCastClass(event, ContactNotAnsweredEvent.class);
			Contact c = cnaEv.getContact();

			int contactId = c.getICDContactID();
			int contactType = cnaEv.getContactType();
			int esdId = cnaEv.getESDId();

			boolean isRsrcCTIPort = isResourceCTIPort(event);

			// On a CTI port the event resource is a String. Otherwise it is a Resource and its ID
			// is used. Either way, this string is the key for resourceIAQMap.
			String rsrcStr = isRsrcCTIPort ?
					(String) (cnaEv.getResource()) : ((Resource) (cnaEv.getResource())).getID();

			// reservation calls are handled separately
			com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
			int acmiType  = cct.getOutboundCallType();

			// Reservation calls are routed before the CTI port check and the contact type filter.
			// The reservation handler applies its own, narrower filter.
			if (acmiType == 18) {
				outboundRsrvContactNotAnswered(event);
				return;
			}

			rtdmLog.debug("outboundContactNotAnswered - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId +
					" Contact Type:" + getContactClass(event.getContactType()));

			// This local shadows the field of the same name, so lookups in this method use the
			// table from CampaignIAQStats, not this instance's contactIAQTable field.
			Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();

			if (isRsrcCTIPort) {
				// events for CTI ports are ignored
				rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId +
						", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) +
						" because resource is CTI port");

				return;
			}

			Resource r = (Resource) cnaEv.getResource();

			// only the applicable contact types are processed
			if ( cnaEv.getContactType() != 0 &&
					cnaEv.getContactType() != 2
					&& cnaEv.getContactType() != 3) {
				rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId +
						", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) +
						" because contact type is not applicable");
				return;
			}

			ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
			if(cIAQStats != null && cIAQStats.getIsHandled()) { 
				/*****************************************************************
				 * The contact is already handled: if it has a consult
				 * conference-to-route-point contact, post
				 * contactNotAnswered on the consult contact instead
				 *******************************************************************/
				Contact consultCt = 
					findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(), 
							contactIAQTable);
				if(consultCt != null) {

					CallContact appContact = 
						(CallContact)consultCt.getAppContact();

					CallEventData ced = new CallEventData();

					if(appContact != null) {
						ced.setCalledDevice(appContact.getCalledNumber());
					}
					rtdmLog.debug("outboundContactNotAnswered -- Manually posting contactNotAnswered - Orig. Contact: " +  contactId + 
							" with Consult Contact: " + consultCt.getICDContactID());
					ContactNotAnsweredEvent newEv = new ContactNotAnsweredEvent(consultCt, r, cnaEv.getContactType(), ced);
					// Re-enters this synchronized method with the consult contact. Java monitors
					// are reentrant, so the nested call does not block on the lock already held.
					outboundContactNotAnswered(newEv);
					return;

				}
				consultCt = 
					findConsultConfToRPContact(cIAQStats.getConfToRPData(), rsrcStr, contactId);

				if(consultCt != null) {
					CallContact appContact = 
						(CallContact)consultCt.getAppContact();

					CallEventData ced = new CallEventData();

					if(appContact != null) {
						ced.setCalledDevice(appContact.getCalledNumber());
					}

					rtdmLog.debug("outboundContactNotAnswered -- Manually posting contactNotAnswered - Orig. Contact: " +  contactId + 
							" with Consult Contact: " + consultCt.getICDContactID());
					ContactNotAnsweredEvent newEv = new ContactNotAnsweredEvent(consultCt, r, cnaEv.getContactType(), ced);
					outboundContactNotAnswered(newEv);
					return;
				}

			}


			if (cIAQStats == null || !cIAQStats.isResourcePresented(rsrcStr)) {
				// the contact is unknown or was not presented to this resource,
				// so ignore this contact not answered event

				rtdmLog.debug("outboundContactNotAnswered event being ignored by ICD_RTDM");
				return;
			}
			// The contact stays marked as presented while any other resource still has it
			// presented.
			cIAQStats.removeResourcePresented(rsrcStr);
			if(cIAQStats.getResourcesPresented().isEmpty()) {
				cIAQStats.setIsPresented(false);
			}


			ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);


			// get campaign name
			Integer campaignId = cct.getBACampaignID();

			String campaign = null;

			CampaignIAQStats campaignIAQStats = campaignIAQTable.get(campaignId);

			if (campaignIAQStats != null)
				campaign = campaignIAQStats.getCampaignName();

			rtdmLog.debug("outboundContactNotAnswered - contact: " + contactId + ", Contact Type:" +
					getContactClass(contactType) + ", Acmi Call Type: CALLTYPE_PREVIEW, Resource: " + rsrcStr + 
					", Campaign: " + campaign);


			// Only the resource counters change here. Overall and campaign counters are left
			// untouched for non-reservation calls.
			if (rIAQStats != null) {
				rIAQStats.incrementNumOutboundTimedOutContacts();
				rIAQStats.decrementNumOutboundActiveOfferedContacts();
			}


		}
		catch (Exception e) {

			rtdmLog.debug("outboundContactNotAnswered - exception while processing event", e);

		}

	}

	/**
	 * Reservation variant: updates overall and campaign counters as well as the resource counters.
	 * It only accepts contact type 0.
	 */
	private synchronized void outboundRsrvContactNotAnswered(ContactEvent event) {
		try {
			// Class.cast throws ClassCastException for any other event type, and the catch below
			// absorbs it.
			ContactNotAnsweredEvent cnaEv = ContactNotAnsweredEvent.class.cast(event);
			Contact c = cnaEv.getContact();

			int contactId = c.getICDContactID();

			boolean isRsrcCTIPort = isResourceCTIPort(event);

			String rsrcStr = isRsrcCTIPort ?
					(String) (cnaEv.getResource()) : ((Resource) (cnaEv.getResource())).getID();

			com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;

			// get campaign name
			Integer campaignId = cct.getBACampaignID();
			
			String campaign = null;

			CampaignIAQStats campaignIAQStats = campaignIAQTable.get(campaignId);
					
					if (campaignIAQStats != null)
		            campaign = campaignIAQStats.getCampaignName();

			int contactType = cnaEv.getContactType();
		    com.cisco.wf.subsystems.rmcm.CallContact cc = (com.cisco.wf.subsystems.rmcm.CallContact)c;
		    int acmiType = cc.getOutboundCallType();

			if (contactType != 0 ||
					acmiType != 18) {

				rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId + ", Contact Type:" +
						getContactClass(contactType) + ", Resource: " + rsrcStr + ", Campaign: " + campaign + 
						" because the contact type is not an IAQ_CONTACT and not a CALLTYPE_RESERVATION.");
				return;
			}

			Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();

			ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

			if (cIAQStats == null) {

				rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId + ", Contact Type:" +
						getContactClass(contactType) + ", Resource: " + rsrcStr + ", Campaign: " + campaign + 
						" because the contact was not presented to the resource.");
				return;
			}

			ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);

			// An unknown resource is only logged. Overall and campaign updates still run, and the
			// resource counters are skipped further down.
			if (rIAQStats == null) {

				rtdmLog.debug("Ignoring outboundContactNotAnswered - contact: " + contactId + " Campaign: " + campaign +
						" because of unknown RNA Resource: " + rsrcStr);
			}


			rtdmLog.debug("outboundContactNotAnswered - contact: " + contactId + ", Contact Type:" +
					getContactClass(contactType) + ", Acmi Call Type: CALLTYPE_RESERVATION, Resource: " + rsrcStr + 
					", Campaign: " + campaign);

			// Each counter below is updated in pairs: overall always, campaign only when the
			// campaign is known.
			cIAQStats.setIsContactNotAnswered(true);
			Vector contactedRsrcs = cIAQStats.getContactedResources();
			contactedRsrcs.remove(rsrcStr);

			overallIAQStats.incrementNumOutboundTimedOutContacts();
					  if (campaignIAQStats != null)
					  	campaignIAQStats.incrementNumTimedOutContacts();

			rtdmLog.debug("outboundContactNotAnswered - contact: " + contactId +
					", decrement the number of preview, offered, and active contacts for the overall and campaign reports");

			overallIAQStats.decrementNumOutboundActiveOfferedContacts();
					  if (campaignIAQStats != null)
					  	campaignIAQStats.decrementNumActiveOfferedContacts();

			overallIAQStats.decrementNumOutboundPreviewedContacts();
					  if (campaignIAQStats != null)
					  	campaignIAQStats.decrementNumPreviewedContacts();

			overallIAQStats.decrementNumOutboundActiveContacts();
					  if (campaignIAQStats != null)
					  	campaignIAQStats.decrementNumActiveContacts();

			if (rIAQStats != null) {
				rIAQStats.incrementNumOutboundTimedOutContacts();
				rIAQStats.decrementNumOutboundActiveOfferedContacts();
			}
		}
		catch (Exception e) {
			rtdmLog.debug("outboundContactNotAnswered - exception while processing event", e);
		}
	}

	/**
	 * Outbound events are handed off before the try block, so exceptions from
	 * outboundContactConnected are not caught here.
	 */
	@Override
	public synchronized void contactConnected(ContactEvent event) {

		if(isOBContactEvent(event)) {
			outboundContactConnected(event);
			return;
		}

		try {

			// The event time, not the wall clock, stamps the connect, talk start and speed of
			// answer.
			long currentTime = event.getTime().getTime();

			ContactConnectedEvent ccEv = getProperContactEventCastClass(event, ContactConnectedEvent.class);
			Contact c = ccEv.getContact();

			int contactId = c.getICDContactID();
			int esdId = ccEv.getESDId();


			boolean isRsrcCTIPort = isResourceCTIPort(event);

			String rsrcStr = isRsrcCTIPort ?
					(String) (ccEv.getResource()) : ((Resource) (ccEv.getResource())).getID();

					rtdmLog.debug("contactConnected - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId +
							" Contact Type:" + getContactClass(event.getContactType()));

					if (isResourceCTIPort(event)) {
						// Connects at a CTI port only record the conferenced resource for a
						// consult conference-to-route-point. They change no counters.
						ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
						// if a consult conference-to-route-point completed at the CTI port,
						// the talking resource becomes the conferenced resource
						if(cIAQStats != null) {

							Contact consultCt = 
								findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(), 
										contactIAQTable);
							if(consultCt != null) {
								rtdmLog.debug("Setting the conferenced rsrc to:" + rsrcStr);
								setConferencedRsrc(cIAQStats.getConfToRPData(), 
										consultCt.getICDContactID(), rsrcStr);

							}
						}
						rtdmLog.debug("Ignoring contactConnected - contact: " + contactId +
								", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(ccEv.getContactType()) +
						" because resource is a CTI port");
						return;
					}

					Resource r = (Resource) ccEv.getResource();

					// only contact types 0 and 3 are processed below;
					// type 1 only updates the non-IAQ contact table
					if (ccEv.getContactType() != 0 &&
							ccEv.getContactType() != 3) {
						// Contact type 1 only moves the resource from presented to connected in
						// the non-IAQ table.
						if(ccEv.getContactType() == 1) {
							rtdmLog.debug("contactConnected - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId +
									" Contact Type:" + getContactClass(event.getContactType()) + ".Updating contactNONIAQTable");							
							ContactIAQStats newNONIAQStats = contactNONIAQTable.get(contactId);
							if(newNONIAQStats != null) {
								newNONIAQStats.removeResourcePresented(rsrcStr);
								newNONIAQStats.addResourceConnected(rsrcStr);
							}
							return;
						}
						rtdmLog.debug("Ignoring contactConnected - contact: " + contactId +
								", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(event.getContactType()) +
						" because contact type is not applicable");
						return;
					}

					ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

					// On a secondary line the resource gets no credit. For type 3, only the
					// presented and handled flags of the contact change.
					if (!isRsrcCTIPort && r.getContactExtType(contactId) == 2) {
						rtdmLog.debug("Ignoring contactConnected - contact: " + contactId +
								", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:" + getContactClass(ccEv.getContactType()) +
						" because contact is on Sec Line");
						if(ccEv.getContactType() == 3) {
							cIAQStats.removeResourcePresented(rsrcStr);
							if(cIAQStats.getResourcesPresented().isEmpty()) {
								cIAQStats.setIsPresented(false);
							}
							boolean isHandled = cIAQStats.getIsHandled();
							// The connect time is only set on the first connection of the contact.
							if(!isHandled) {
								cIAQStats.setTimeConnected(currentTime);
							}
							cIAQStats.setIsHandled(true);

						}	
						return;
					}

					/*****************************************************
			 * An already handled contact with a consult
			 * conference-to-route-point completed at a CTI port:
			 * manually post contactConnected for the consult contact
					 *****************************************************/
			         
			        if(cIAQStats != null && cIAQStats.getIsHandled() && cIAQStats.getConfToRPData() != null) { 
			        	Contact consultCt = 
			    		findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(), 
							contactIAQTable);
			        	
			        	if(consultCt != null) {
			        		setConferencedRsrc(cIAQStats.getConfToRPData(), 
		  		        			consultCt.getICDContactID(), r.getID());
			        		rtdmLog.debug("Manually posting contactConnected - Orig. Contact: " +  contactId + 
			        						" with Consult Contact: " + consultCt.getICDContactID());
			        		CallContact appContact = 
			        			(CallContact)consultCt.getAppContact();
			        		
			        		CallEventData ced = new CallEventData();
			        		
			        		if(appContact != null) {
			        			ced.setCallingDevice(appContact.getCallingNumber());
			        			ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
			        		}
			        		ContactConnectedEvent newEv = new ContactConnectedEvent(consultCt, r, ccEv.getContactType(), esdId, ced);
				        	contactConnected(newEv);
				        	return;
			        	}	
			         } 




					ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
					if (ccEv.getContactType() == 0) {

						// ignore the event if the resource is already connected to the contact
						if (rIAQStats.getContactConnected(contactId) != null) {

							rtdmLog.debug("contactConnected event ignored by ICD_RTDM because resource is already connected to the contact");

							return;
						}
						cIAQStats.removeResourcePresented(rsrcStr);
						if(cIAQStats.getResourcesPresented().isEmpty()) {
							cIAQStats.setIsPresented(false);
						}

						if (esdId != -1) {
							cIAQStats.setEsdHandling(esdId);
						}
						/****************************************************
			 * The event has no ESD information:
			 * take it from the ESDs the contact was queued to
						 ****************************************************/
						else {
							// No ESD came with the event. Every ESD the contact was queued to is
							// passed to setEsdHandling in turn, and esdId is left holding the last
							// one, which the code below then uses. With no queued ESDs, esdId
							// stays -1 and the agent path is taken.
							Vector contactedEsds = cIAQStats.getContactedEsds();
							if(!contactedEsds.isEmpty()) {
								Enumeration e = contactedEsds.elements();
								while(e.hasMoreElements()) {
									EsdContacted esdContacted = (EsdContacted) e.nextElement();
									esdId = esdContacted.getEsdId();
									cIAQStats.setEsdHandling(esdId);
									rtdmLog.debug("contactConnected setEsdHandling for ct: " + contactId);
								}
							} else {
						cIAQStats.setAgentHandling(rsrcStr);
							}
						}



						// Read before setIsHandled(true) below. Both the ContactConnected variant
						// and the first-talk block rely on this earlier value.
						boolean isHandled = cIAQStats.getIsHandled();
						if (!isHandled) {
							cIAQStats.setTimeConnected(currentTime);
						}

						cIAQStats.setIsHandled(true);
						rIAQStats.incrementNumHandledContacts();

						calculateAvgSpeedOfAnswer(currentTime, cIAQStats, rIAQStats);

						// An inconsistent count is reported as a failure and processing continues.
						if (rIAQStats.getNumHandledContacts() > rIAQStats.getNumPresentedContacts()) {

							rtdmLog.log("STAT_CONDITION_FAILED",
									new Object[] { getModuleInfo(), "Number of handled contacts is greater than the number of presented contacts", "resource" });
						}

						rIAQStats.incrementNumHandledAssociatedContacts();


						// An already handled contact is recorded with its ID alone. A first
						// connection also records the ESD, or the agent when no ESD is known.
						ContactConnected cc = null;
						if (isHandled) {
							cc = new ContactConnected(contactId);

						}
						else {
							if (esdId != -1) {
								cc = new ContactConnected(contactId, esdId);
							}
							else {

								cc = new ContactConnected(contactId, rsrcStr);
							}
						}

						rIAQStats.addContactConnected(cc);
						cIAQStats.addResourceConnected(rsrcStr);
						// Runs on the first connection, or on a blind-transferred leg.
						if (!isHandled || isBlindTransferredCallLeg(event.getCallEventData())) {
							// first time the contact is talked on in this ESD
							// or by this resource
							if (esdId != -1) {
								EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
					    		EsdContacted ec = cIAQStats.getContactedEsd(esdId);
					    		// Each ESD counts a contact as handled at most once, however many
					    		// times it connects there.
					    		if (ec.getHandledThisContact() == false) {
					    			ec.setHandledThisContact(true);
					    			eIAQStats.incrementNumHandledContacts();
									eIAQStats.setTalkingStartTime(rsrcStr, currentTime);
					    			if(rtdmLog.isEnabled(XDEBUG)) {
					    				rtdmLog.debug(XDEBUG, "contactConnected setTalkingStartTime rsrcStr:" + rsrcStr + " currentTime:" + currentTime + " for esd:" + esdId );
					    			}
					    		} else {
									if(rtdmLog.isEnabled(XDEBUG)) {
										rtdmLog.debug(XDEBUG, "contactConnected contact is already handled in this CSQ:" + esdId);
									}
					    		}
							} else {
								AgentContacted ac = cIAQStats.getContactedAgent(rsrcStr);
								ac.setHandledThisContact(true);
							}
							if(rtdmLog.isEnabled(XDEBUG)) {
								rtdmLog.debug(XDEBUG, "ContactConnected: Decrement overall num waiting for ct: " + contactId );
							}
							// Blind-transferred legs skip these overall updates, so a transferred
							// call changes the waiting and handled totals only once.
							if (!isBlindTransferredCallLeg(event.getCallEventData())) {
								overallIAQStats.decrementNumWaitingContacts(c.getICDContactIDStr());
								overallIAQStats.incrementNumHandledContacts();
								// Identity comparison. The longest waiting contact is searched
								// again only when this contact held that slot.
								if (longestCurrentlyWaitingContact == cIAQStats) {
									ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(null);
									longestCurrentlyWaitingContact = lcwc;
									if(lcwc == null) {
										rtdmLog.debug("ContactConnected, setting longest currently waiting ct:" + lcwc);
									} else {
										rtdmLog.debug("ContactConnected, setting longest currently waiting ct:" + lcwc.getContactId());
									}
								}
							}
						}

						// Checked before this resource is added to the talking resources, so the
						// last talk time moves only when nobody was already talking, or when the
						// inbound conference-to-route-point call is at the port.
						if(cIAQStats.isTalkingResourcesEmpty()
								|| cIAQStats.getInboundConfToRPC2CallAtPort()) {
							cIAQStats.setLastTalkTime(currentTime);
						}

						// add the resource to the talking resources of the contact
						cIAQStats.addTalkingResource(rsrcStr);

						cc.setLastTimeTalked(currentTime);
						cc.setIsHeld(false);
						cc.setIsTalking(true);
						updateSWMapOnFirstTimeTallkingEvent(currentTime, rIAQStats.getResourceSlidingWindowMap(), rIAQStats.getNumHandledContacts(), false);

					}
					else if (ccEv.getContactType() == 3) {

						cIAQStats.removeResourcePresented(rsrcStr);
						if(cIAQStats.getResourcesPresented().isEmpty()) {
							cIAQStats.setIsPresented(false);
						}

						boolean isHandled = cIAQStats.getIsHandled();
						if (!isHandled) {
							cIAQStats.setTimeConnected(currentTime);
						}
						cIAQStats.setIsHandled(true);
					}
		}
		catch (Exception e) {
			// Any exception ends processing of the event, and the counters updated before it stay
			// changed.
			rtdmLog.debug("contactConnected - exception while processing event", e);
		}
	}

	/**
	 * Folds the time from first presentation to answer into the resource's average speed of
	 * answer. It does nothing when no presented time is recorded, meaning a value of 0.
	 */
	private void calculateAvgSpeedOfAnswer(long currentTime, ContactIAQStats cIAQStats, ResourceIAQStats rIAQStats) {

		// only do this if we have a presented time for this agent

		if (cIAQStats.getTimeFirstPresentedToResource() != 0L) {
			// The count is incremented before it is read as the divisor, so the divisor is at
			// least 1.
			rIAQStats.incrementNoOfAnsweredContact();
			// Running average without keeping a sum: new = old - (old - sample) / count. For
			// example, an average of 10000 ms over 2 answers plus a 4000 ms answer gives 10000 -
			// 6000 / 3 = 8000. The division is on longs, so it truncates toward zero.
			long x = rIAQStats.getAvgSpeedOfAnswer();
			long y = currentTime - cIAQStats.getTimeFirstPresentedToResource();
			long z = rIAQStats.getNoOfAnsweredContact();
			// running average update
			rIAQStats.setAvgSpeedOfAnswer(x - (x - y) / z);


			if (rtdmLog.isEnabled(XDEBUG5))
				rtdmLog.debug(XDEBUG5, "LiveData: Average Speed of Answer: " + rIAQStats.getAvgSpeedOfAnswer() + " Agent: " + 
						rIAQStats.getResourceId() +"ContactID: " + cIAQStats.getContactId());

			// Clearing the presented time means the guard above skips this contact until a new
			// presented time is set, so one presentation is averaged once.
			cIAQStats.setTimeFirstPresentedToResource(0L);

		}
	}
}
