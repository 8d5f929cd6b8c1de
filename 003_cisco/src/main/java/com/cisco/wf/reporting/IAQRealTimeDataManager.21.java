package com.cisco.wf.reporting;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counter updates for outbound contacts run inside the synchronized updateOutboundStats. The
 * private helpers below are called from it and add no locking of their own.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener,
		EsdListener, RsrcListener, OutboundListener, LogLevels,
		LogRealTimeFailures, Mnemonics, DataStructureMonitor {

	private static Log rtdmLog = null;
	// List of working OB Agents
	private Vector<String> workingOBAgents = new Vector<String>();

	private OverallIAQStats overallIAQStats = new OverallIAQStats();
	// 	keeps track of the ContactId and the associated ContactIAQStats object
	private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();

	/** This method performs the data collection and computation for the outbound call state transition
	 *  related events. It retrieves the appropriate counters for the call from the data structure,
	 *  adjusts it appropriately and updates them to the data structure.
	 */
	private synchronized void updateOutboundStats(
							ResourceIAQStats rIAQStats, Vector<Integer> obContactList) {
		String resourceId = rIAQStats.getResourceId();

		// The contact id list is built only when DEBUG is enabled, so the string work costs
		// nothing otherwise.
		if (rtdmLog.isEnabled(DEBUG)) {
			StringBuffer ctIds = new StringBuffer();
			Enumeration ct = obContactList.elements();
			while (ct.hasMoreElements()) {
				Integer ctId = (Integer)ct.nextElement();
				ctIds.append(ctId).append(" ");
			}
			rtdmLog.debug(DEBUG, "updateOutboundStats - called for resource: " +resourceId + " and contacts: " + ctIds);
		}

		// This local table shadows the instance field of the same name, so every lookup in this
		// method goes to the table held by CampaignIAQStats.
		Map<Integer, ContactIAQStats> contactIAQTable =
					CampaignIAQStats.getContactIAQTable();

		// The loop runs over an array copy, so contacts removed from the resource during the loop
		// do not disturb the iteration.
		Object contactIds[] = obContactList.toArray();
		boolean incompleteStats = false;
		for (int i = 0; i < contactIds.length; i++ ) {
			// remove this contact from the list of accumulating contact of
			// the resource.
			Integer contactId = (Integer)contactIds[i];

			rtdmLog.debug(DEBUG, "updateOutboundStats - contact: " +contactId+
						" called for resource: " + resourceId);

			ContactIAQStats cIAQStats =
						contactIAQTable.get(contactId);

			if (cIAQStats != null) {
				// Sometimes the close event comes in before the disconnect
				// event comes in.
				if (!cIAQStats.getIsDisconnected()) {
					if (rtdmLog.isEnabled(DEBUG))
						rtdmLog.debug("updateOutboundStats - Contact: " +
									  contactId + " not yet disconnected from " +
									  " Resource: " + rIAQStats.getResourceId() +
									  ".  Delegate update of stats to the " +
									  "processing of Contact Disconnect Event.");

					// if the resource indicate that it's presented
					// with the outbound call but actually has not connected
					// it (because the event indicates that the contact is
					// not answered), then indicate that
					// the resource is done working on this outbound call.
					if (rIAQStats.getIsOutboundPresented() &&
							cIAQStats.getIsContactNotAnswered()) {
						if (rtdmLog.isEnabled(DEBUG))
							rtdmLog.debug("updateOutboundStats - Contact: " +
										  contactId + " not added to " +
										  " Resource: " + rIAQStats.getResourceId() +
										  " because the contact was not connected to it.");
						// A presented but unanswered call clears the resource's presented flag
						// instead of recording the resource as contacted.
						rIAQStats.setIsOutboundPresented(false);
					} else {
						// add contact to the rsrc returned from the over state change
						// to a special set of contacted resources. It will be removed
						// when the disconnect event comes in
						cIAQStats.addContactedResources(rIAQStats.getResourceId());
					}

					// Counters for this contact are left unchanged, so the balance checks in
					// validateOBStats may legitimately fail. The flag makes that visible in their
					// log lines.
					incompleteStats = true;
					// The continue skips the cleanup at lines 335-338, so a deferred contact stays
					// associated with the resource and keeps the resource in workingOBAgents until
					// it is processed again.
					continue;
				}

				// numConnectedRsrc is read before this resource is removed at line 306. A value of
				// 1 therefore means this resource is the only one still connected, and the overall
				// and campaign counters are decremented only for that last resource.
				Vector rsrcConnected = cIAQStats.getConnectedResources();
				int numConnectedRsrc = rsrcConnected.size();
				// The agent id list is built only at XDEBUG, for the same reason.
				if (rtdmLog.isEnabled(XDEBUG)) {
					StringBuffer agentIds = new StringBuffer();
					Enumeration ag = rsrcConnected.elements();
					while (ag.hasMoreElements()) {
						String agentId = (String)ag.nextElement();
						agentIds.append(agentId).append(" ");
					}

					rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:"
								+ contactId + ", number of connected agents remaining: " +  numConnectedRsrc + ", " + agentIds);
				}

				CampaignIAQStats campaignIAQStats =
						cIAQStats.getCampaignIAQStats();

				// If the contact is none of not answered, failed, rejected
				// or closed, the active offered counters are decremented here.
				if ( !cIAQStats.getIsContactNotAnswered() &&
 						!cIAQStats.getIsContactFailed() &&
 						!cIAQStats.getIsRejected() &&
						!cIAQStats.getIsClosed() ) {

					// Offered, accepted and invalid-number counters use "<= 1", so a contact with
					// no connected resources is also decremented. Voice, answering-machine and
					// callback counters use "== 1" and skip that case.
					if (numConnectedRsrc <= 1 && !cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact())
					{
						if (rtdmLog.isEnabled(XDEBUG))
							rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", decrement number "+
										"of overall active offered contacts");
						overallIAQStats.decrementNumOutboundActiveOfferedContacts();

						if (campaignIAQStats != null) {
							if (rtdmLog.isEnabled(XDEBUG))
								rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", campaign: " +
										campaignIAQStats.getCampaignName() +
										", decrement number of campaign "+
										"active offered contacts");
							campaignIAQStats.decrementNumActiveOfferedContacts();
						}
					}

					if (rIAQStats != null) {
						if (rtdmLog.isEnabled(XDEBUG))
							rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", resource: " +
										rIAQStats.getResourceId() +
										", decrement number "+
										"of resource active offered contacts");
						// A contact connected to this resource more than once is decremented by
						// its connected count, for example 2 for a contact reconnected once.
						// Without a ContactConnected record it is decremented by one.
						ContactConnected cc = rIAQStats.getContactConnected(contactId);
						if (cc != null)
							rIAQStats.decrementNumOutboundActiveOfferedContacts(cc.getConnectedCount());
						else
							rIAQStats.decrementNumOutboundActiveOfferedContacts();
					}
				}

				// If the contact is accepted by the agent, the action to take
				// depends on the disposition of the event:
				// call * answered/okay
				if (cIAQStats.getIsAccepted()) {
					// decrement number of overall/campaign active accepted
					// contacts
					if (numConnectedRsrc <= 1  && !cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact())
					{
						if (rtdmLog.isEnabled(XDEBUG))
							rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", decrement number "+
										"of overall active accepted contacts");
						overallIAQStats.decrementNumOutboundActiveAcceptedContacts();

						if (campaignIAQStats != null) {
							if (rtdmLog.isEnabled(XDEBUG))
								rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", campaign: " +
										campaignIAQStats.getCampaignName() +
										", decrement number of campaign "+
										"active accepted contacts");
							campaignIAQStats.decrementNumActiveAcceptedContacts();
						}
					}

					// decrement the number of accepted contacts
					// from the resource's counters.
					outboundDecrementActiveConnectedCounters(rIAQStats, contactId);
				}

				if (cIAQStats.getIsVoiceCall()) {
					// decrement the number of voice calls from the
					// resource's counters.
					if (rIAQStats != null) {
						if (rtdmLog.isEnabled(XDEBUG))
							rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", resource: " +
										rIAQStats.getResourceId() +
										", decrement number "+
										"of resource active voice contacts");
						ContactConnected cc = rIAQStats.getContactConnected(contactId);
						if (cc != null)
							rIAQStats.decrementNumOutboundActiveVoiceContacts(cc.getConnectedCount());
						else
							rIAQStats.decrementNumOutboundActiveVoiceContacts();
					}

					rtdmLog.debug("updateOutboundStats - contact: " +
						contactId + ", calling update on resource report" +
							" for: " + rIAQStats.getResourceId());

					// If connected to more than 1 resource, then we do not
					// perform overall and campaign calculation
					// i.e. computation for merge and join.  The calculation of the overall
					// and campaign will only be performed when the last
					// resource is disconnected from.
					// Transfer and conference to RP contacts are skipped.
					if (numConnectedRsrc == 1 && !cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact()) {
						rtdmLog.debug("updateOutboundStats - contact: " +
						contactId + ", calling update for the "+
						"overall and campaign reports");

						// decrement number of overall active voice contacts
						overallIAQStats.decrementNumOutboundActiveVoiceCalls();
						updateOutboundOverallStats(cIAQStats);

						// decrement number of campaign active voice contacts
						if (campaignIAQStats != null) {
							if (rtdmLog.isEnabled(XDEBUG))
								rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", campaign: " +
								campaignIAQStats.getCampaignName() +
								", decrement number of campaign "+
								"active voice contacts");
							campaignIAQStats.decrementNumActiveVoiceCalls();
						}

						if (campaignIAQStats != null) {
							updateOutboundCampaignStats(campaignIAQStats,
											cIAQStats);
						}

						if (rtdmLog.isEnabled(XDEBUG))
							rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", decrement number "+
										"of overall active voice contacts");
					}
				}

				// Transfers and conferences to RP contacts never touch the answering-machine,
				// invalid-number or callback counters.
				if (!cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact()) {
					if (cIAQStats.getIsAnsweringMachine()) {
						if (numConnectedRsrc == 1) {
							if (rtdmLog.isEnabled(XDEBUG))
								rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", decrement number "+
								"of overall active answering machine");
							overallIAQStats.decrementNumOutboundActiveAnsweringMachine();

							if (campaignIAQStats != null) {
								if (rtdmLog.isEnabled(XDEBUG))
									rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
											contactId + ", campaign: " +
									campaignIAQStats.getCampaignName() +
									", decrement number of campaign " +
									"active answering machine contacts");
								campaignIAQStats.decrementNumActiveAnsweringMachine();
							}
						}
					}

					if (cIAQStats.getIsInvalidNumber()) {
						if (numConnectedRsrc <= 1) {
							if (rtdmLog.isEnabled(XDEBUG))
								rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", decrement number "+
										"of overall active invalid number");
							overallIAQStats.decrementNumOutboundActiveInvalidNumber();

							if (campaignIAQStats != null) {
								if (rtdmLog.isEnabled(XDEBUG))
									rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
											contactId + ", campaign: " +
									campaignIAQStats.getCampaignName() +
									", decrement number of campaign " +
									"active invalid number contacts");
								campaignIAQStats.decrementNumActiveInvalidNumber();
							}
						}
					}

					if (cIAQStats.getIsCallback()) {
						if (numConnectedRsrc == 1) {
							if (rtdmLog.isEnabled(XDEBUG))
								rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
										contactId + ", decrement number "+
										"of overall active requested callbacks");
							overallIAQStats.decrementNumOutboundActiveRequestedCallback();

							if (campaignIAQStats != null) {
								if (rtdmLog.isEnabled(XDEBUG))
									rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" +
											contactId + ", campaign: " +
									campaignIAQStats.getCampaignName() +
									", decrement number of campaign " +
									"active requested callbacks");
								campaignIAQStats.decrementNumActiveRequestedCallback();
							}
						}
					}
				}
				// removes the resource from the list of connected resources
				cIAQStats.removeResourceConnected(resourceId);
				cIAQStats.removeContactedResources(resourceId);
				// Since the contact is being removed from the resource's
				// iaq stats
				// and there are no more connected resources for this contact,
				// removes the contact from the contact IAQ stats map.
				if (rsrcConnected.isEmpty()) {
					// The contact's stats leave the shared table only once no resource remains
					// connected. Its outbound talk duration is then subtracted from campaign and
					// overall totals exactly once, unless it is a transfer or conference to an RP
					// contact.
					boolean result =
						CampaignIAQStats.removeContactIAQStats(contactId);
					if (rtdmLog.isEnabled(DEBUG) && result) {
						rtdmLog.debug(DEBUG,
								"updateOutboundStats - contact iaq stats removed:" +
										contactId);
					}
					if (!cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact()) {
						long talkDuration = cIAQStats.getOutboundTalkDuration();
						if (campaignIAQStats != null)
							campaignIAQStats.decreaseActiveOutboundTalkDuration(talkDuration);

						overallIAQStats.decreaseActiveOutboundTalkDuration(talkDuration);
					}
				}
			} else {
				if (rtdmLog.isEnabled(XDEBUG))
					rtdmLog.debug(XDEBUG, "updateOutboundStats - contact with " +
								"null contact iaq stats :" + contactId);
			}

			// removes the contact id and the value from resource iaq stats.
			rIAQStats.removeOutboundAssociatedContacts(contactId);
			rIAQStats.removeContactConnected(contactId);
			// Talk and hold durations are reset for every listed contact, including ones with no
			// contact stats.
			rIAQStats.setActiveOutboundTalkDuration(0L);
			rIAQStats.setActiveOutboundHoldDuration(0L);
		}

		// The agent leaves the working list only when no outbound contact is still associated,
		// which includes deferred contacts.
		if (rIAQStats.getOutboundAssociatedContacts().size() == 0) {
			workingOBAgents.remove(resourceId);
		}

		// Validation runs after all contacts are processed and only logs. It never corrects a
		// counter.
		validateOBStats(rIAQStats, contactIds, incompleteStats);
	} // END OF updateOutboundStats


	// This method decrements the resource's active accepted contacts counter
	private void outboundDecrementActiveConnectedCounters(ResourceIAQStats rIAQStats,
								Integer contactId) {
		if (rIAQStats != null) {
			if (rtdmLog.isEnabled(XDEBUG))
				rtdmLog.debug(XDEBUG, "updateOutboundStats - "+
					"contact:" + contactId + ", resource: " +
					rIAQStats.getResourceId() + ", decrement number "+
					"of resource active accepted contacts");
			ContactConnected cc = rIAQStats.getContactConnected(contactId);
			if (cc != null)
				rIAQStats.decrementNumOutboundActiveAcceptedContacts(cc.getConnectedCount());
			else
				rIAQStats.decrementNumOutboundActiveAcceptedContacts();
		}
	}

	/** validates overall, campaign, and resource stats
	 * @param   rIAQStats       Resource's iaq stats
	 * @param   contactIds      list of contacts
	 * @param   incompleteStats indicates if some contacts were not yet disconnected
	 */
	private void validateOBStats(ResourceIAQStats rIAQStats,
								Object contactIds[], boolean incompleteStats) {

		// Checks three balances: active = preview + connected at overall level, and offered =
		// accepted + rejected + closed + timed_out at overall, resource and campaign level. For
		// example, offered 10 balances with 6 accepted, 2 rejected, 1 closed and 1 timed out. Any
		// exception is swallowed and logged at debug level, so validation can never fail the
		// caller.
		try {
			long active = 0;
			long preview = 0;
			long connected = 0;
			long offered = 0;
			long accepted = 0;
			long rejected = 0;
			long closed = 0;
			long timed_out = 0;
			active = overallIAQStats.getNumOutboundActiveContacts();
			preview = overallIAQStats.getNumOutboundPreviewedContacts();
			connected =overallIAQStats.getNumOutboundConnectedContacts();
			if (active != preview+connected) {
				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug(DEBUG, "validateOBStats() OVERALL"+
						" INCORRECT, active:"+active+", preview:"+preview+
						", connected:"+connected+", incomplete stats:"+incompleteStats);
				}
			} else {
				if (rtdmLog.isEnabled(XDEBUG))
					rtdmLog.debug(XDEBUG, "validateOBStats() OVERALL"+
						" CORRECT, active:"+active+", preview:"+preview+
						", connected:"+connected);
			}

			String resourceId = rIAQStats.getResourceId();
			offered = overallIAQStats.getNumOutboundOfferedContacts();
			accepted = overallIAQStats.getNumOutboundAcceptedContacts();
			rejected = overallIAQStats.getNumOutboundRejectedContacts();
			closed = overallIAQStats.getNumOutboundClosedContacts();
			timed_out = overallIAQStats.getNumOutboundTimedOutContacts();
			if (offered != (accepted+rejected+closed+timed_out)) {
				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug(DEBUG, "validateOBStats() rsrcID:"+resourceId+" OVERALL"+
						" INCORRECT, offered:"+offered+", accepted:"+accepted+
						", rejected:"+rejected+", closed:"+closed+
						", timed_out:"+timed_out+", incomplete stats:"+incompleteStats);
				}
			} else {
				if (rtdmLog.isEnabled(XDEBUG))
					rtdmLog.debug(XDEBUG, "validateOBStats() rsrcID:"+resourceId+" OVERALL"+
						" CORRECT, offered:"+offered+", accepted:"+accepted+
						", rejected:"+rejected+", closed:"+closed+
						", timed_out:"+timed_out);
			}

			offered = rIAQStats.getNumOutboundOfferedContacts();
			accepted = rIAQStats.getNumOutboundAcceptedContacts();
			rejected = rIAQStats.getNumOutboundRejectedContacts();
			closed = rIAQStats.getNumOutboundClosedContacts();
			timed_out = rIAQStats.getNumOutboundTimedOutContacts();
			if (offered != (accepted+rejected+closed+timed_out)) {
				if (rtdmLog.isEnabled(DEBUG)) {
					rtdmLog.debug(DEBUG, "validateOBStats() rsrcID:"+resourceId+" RSRC"+
						" INCORRECT, offered:"+offered+", accepted:"+accepted+
						", rejected:"+rejected+", closed:"+closed+
						", timed_out:"+timed_out+", incomplete stats:"+incompleteStats);
				}
			} else {
				if (rtdmLog.isEnabled(XDEBUG))
					rtdmLog.debug(XDEBUG, "validateOBStats() rsrcID:"+resourceId+" RSRC"+
						" CORRECT, offered:"+offered+", accepted:"+accepted+
						", rejected:"+rejected+", closed:"+closed+
						", timed_out:"+timed_out);
			}

			Map<Integer, ContactIAQStats> contactIAQTable =
									CampaignIAQStats.getContactIAQTable();
			Integer contactId = 0;
			ContactIAQStats cIAQStats = null;
			CampaignIAQStats campaignIAQStats = null;
			String campName = null;
			// Contacts whose stats were removed at line 313 are no longer in the table, so their
			// campaign is not checked. Several contacts in one campaign log that campaign's check
			// once per contact.
			for (int i=0; i<contactIds.length; i++) {
				contactId = (Integer)contactIds[i];
				if (rtdmLog.isEnabled(DEBUG))
					rtdmLog.debug(DEBUG, "validateOBStats() for contact:"+contactId);
				cIAQStats = contactIAQTable.get(contactId);
				if (cIAQStats != null) {
					campaignIAQStats = cIAQStats.getCampaignIAQStats();
					if (campaignIAQStats != null) {
						campName = campaignIAQStats.getCampaignName();

						offered = campaignIAQStats.getNumOfferedContacts();
						accepted = campaignIAQStats.getNumAcceptedContacts();
						rejected = campaignIAQStats.getNumRejectedContacts();
						closed = campaignIAQStats.getNumClosedContacts();
						timed_out = campaignIAQStats.getNumTimedOutContacts();
						if (offered != (accepted+rejected+closed+timed_out)) {

							if (rtdmLog.isEnabled(DEBUG)) {
								rtdmLog.debug(DEBUG, "validateOBStats() rsrcID:"+resourceId+", contactID:"+contactId+
									" CAMPAIGN INCORRECT for "+
									"campaign "+campName+", offered:"+offered+", accepted:"+accepted+
									", rejected:"+rejected+", closed:"+closed+
									", timed_out:"+timed_out);
							}
						} else {
							if (rtdmLog.isEnabled(XDEBUG))
								rtdmLog.debug(XDEBUG, "validateOBStats() rsrcID:"+resourceId+", contactID:"+contactId+
									" CAMPAIGN CORRECT for "+
									"campaign "+campName+", offered:"+offered+", accepted:"+accepted+
									", rejected:"+rejected+", closed:"+closed+
									", timed_out:"+timed_out+", incomplete stats:"+incompleteStats);
						}
					} else {
						if (rtdmLog.isEnabled(XDEBUG))
							rtdmLog.debug(XDEBUG, "validateOBStats() contactID:"+contactId+", "+
								"CampaignIAQStats is null for contact:"+contactId);
					}

				} else {
					if (rtdmLog.isEnabled(XDEBUG))
						rtdmLog.debug(XDEBUG, "validateOBStats() contactID:"+contactId+
							", "+"ContactIAQStats is null for contact:"+contactId);
				}
			}
		} catch (Exception e) {
			rtdmLog.debug("validateOBStats - exception:", e);
		}
	}


	/**
	 * State, change time and reason code are set together so a report never pairs a new state with
	 * an old time or reason.
	 */
	private void setResourceNewState(ResourceIAQStats rIAQStats,
					int newState, long currentTime, int reasonCode) {

		rIAQStats.setRsrcCurrentState(newState);
		rIAQStats.setRsrcCurrentStateChangeTime(currentTime);
		rIAQStats.setRsrcCurrentStateReasonCode(reasonCode);
	}



	/**
	 * Messages are written only at the XDEBUG5 level.
	 */
	private void printDebugLog(String logMsg){
		if (rtdmLog.isEnabled(XDEBUG5)) {
			rtdmLog.debug(XDEBUG5, logMsg);
		}
	}
} // END of IAQRealTimeDataManager
