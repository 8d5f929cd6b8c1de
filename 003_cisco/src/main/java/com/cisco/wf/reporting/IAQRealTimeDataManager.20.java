package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactDataChangedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundBAResponseEvent;
import com.cisco.wf.subsystems.events.OutboundEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener,
		OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {
	/**
	 * Must be assigned before any event arrives, since the handlers call it without a null check.
	 */
	private static Log rtdmLog = null;

	private OverallIAQStats overallIAQStats = new OverallIAQStats();
	/**
	 * Keyed by resource ID; ConcurrentHashMap allows neither null keys nor null values.
	 */
	private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
	
	private Map<Integer, CampaignIAQStats> campaignIAQTable = new ConcurrentHashMap<Integer, CampaignIAQStats>();
	private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();

	public synchronized void outboundBAResponse(OutboundEvent event) {
		OutboundBAResponseEvent obaEv = getProperOutboundEventCastClass(event, OutboundBAResponseEvent.class);

		Contact ct = obaEv.getContact();
		int contactId = ct.getICDContactID();
		String baResponse = obaEv.getBAResponse();
		// The contact must be the rmcm CallContact; this cast sits before the try block, so
		// another type throws to the caller instead of being logged.
		com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) ct;
		Integer campaignId = cct.getBACampaignID();

		// A null response returns before any table lookup.
		if (baResponse == null) {
			rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId + " Campaign Id: " + campaignId + " since BAResponse is null");
			return;
		}

		try {
			// get the Campaign stats for this event
			CampaignIAQStats campaignIAQStats = campaignIAQTable.get(campaignId);
			// The "null" text is only used in log messages.
			String campaign = (campaignIAQStats == null) ? "null" : campaignIAQStats.getCampaignName();

			// get the contact stats for this event
			Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
			// This lookup uses the local table from CampaignIAQStats, which shadows the
			// contactIAQTable field; the field itself is never read here.
			ContactIAQStats ctIAQStats = contactIAQTable.get(Integer.valueOf(contactId));
			if (ctIAQStats == null) {
				rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId + ", Campaign: " + campaign 
						+ ", Campaign ID: " + campaignId
						+ ", BAResponse: " + baResponse 
						+ " because the contact does not exist in the campaign contact table");
				return;
			}

			// get the resource stats for this event
			Object rsrc = obaEv.getResource();
			String rsrcStr = null;
			if (rsrc instanceof String) {
				rsrcStr = (String) rsrc;
			} else if (rsrc instanceof Resource) {
				rsrcStr = ((Resource) rsrc).getID();
			}

			// ConcurrentHashMap rejects null keys, so a resource that is neither a String nor a
			// Resource makes this get throw NullPointerException; the catch below logs it and the
			// event changes no counters.
			ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
			// Missing resource stats do not stop processing; campaign and overall counters are
			// still updated and resource counters are skipped.
			if (rIAQStats == null) {
				rtdmLog.debug("outboundBAResponse - contact: " + contactId + " Campaign: " + campaign 
						+ ", Campaign ID: " + campaignId 
						+ ", BAResponse: " + baResponse 
						+ ", Resource Stats is null for, Resource: " + rsrcStr);
			}

			rtdmLog.debug("outboundBAResponse - contact: " + contactId 
					+ ", Campaign: " + campaign 
					+ ", Campaign ID: " + campaignId 
					+ ", Resource: " + rsrcStr
					+ ", BAResponse: " + baResponse);

			if (baResponse.equals("Accept")) {
				// Each per-contact flag guards its counters, so duplicate responses never count a
				// contact twice.
				if (!ctIAQStats.getIsAccepted()) {
					ctIAQStats.setIsAccepted(true);
					if (campaignIAQStats != null)       campaignIAQStats.incrementNumAcceptedContacts();
					overallIAQStats.incrementNumOutboundAcceptedContacts();
					if (rIAQStats != null)              rIAQStats.incrementNumOutboundAcceptedContacts();
				}
				return;
			} else if (baResponse.equals("Closed") || baResponse.equals("Skip-Close") || baResponse.equals("Reject-Close")) {
				if (!ctIAQStats.getIsClosed()) {
					// Previewed, active and offered counters drop together, once per contact,
					// because the closed flag blocks a second pass.
					ctIAQStats.setIsClosed(true);

					if (campaignIAQStats != null) campaignIAQStats.incrementNumClosedContacts();
					overallIAQStats.incrementNumOutboundClosedContacts();
					if (rIAQStats != null)        rIAQStats.incrementNumOutboundClosedContacts();

					// can be closed as soon as it is previewed
					if (campaignIAQStats != null) campaignIAQStats.decrementNumPreviewedContacts();
					overallIAQStats.decrementNumOutboundPreviewedContacts();

					// can be closed as soon as it is active
					if (campaignIAQStats != null) campaignIAQStats.decrementNumActiveContacts();
					overallIAQStats.decrementNumOutboundActiveContacts();

					// can be closed as soon as it is offered
					if (campaignIAQStats != null) campaignIAQStats.decrementNumActiveOfferedContacts();
					overallIAQStats.decrementNumOutboundActiveOfferedContacts();
					if (rIAQStats != null)        rIAQStats.decrementNumOutboundActiveOfferedContacts();
				}
				return;
			} else if (baResponse.equals("Reject") || baResponse.equals("Cancel Reservation") || baResponse.equals("Skip")) {
				if (!ctIAQStats.getIsRejected()) {
					// The rejected flag is set before the accepted check, so a reject after an
					// accept is logged once and leaves counters unchanged, and any later reject is
					// ignored without a log.
					ctIAQStats.setIsRejected(true);

					if (ctIAQStats.getIsAccepted()) {
						// we cannot receive a reject for an accepted call
						rtdmLog.debug("Ignoring outboundBAResponse - contact: "
								+ contactId + ", Campaign: " + campaign + ", BAResponse: " + baResponse
								+ " Unexpectedly receiving a Rejected for an already accepted call.");
						return;
					}

					if (campaignIAQStats != null) campaignIAQStats.incrementNumRejectedContacts();
					overallIAQStats.incrementNumOutboundRejectedContacts();
					if (rIAQStats != null)        rIAQStats.incrementNumOutboundRejectedContacts();

					// can be rejected as soon as it is previewed
					if (campaignIAQStats != null) campaignIAQStats.decrementNumPreviewedContacts();
					overallIAQStats.decrementNumOutboundPreviewedContacts();

					// can be rejected as soon as it is active
					if (campaignIAQStats != null) campaignIAQStats.decrementNumActiveContacts();
					overallIAQStats.decrementNumOutboundActiveContacts();

					// can be rejected as soon as it is offered
					if (campaignIAQStats != null) campaignIAQStats.decrementNumActiveOfferedContacts();
					overallIAQStats.decrementNumOutboundActiveOfferedContacts();
					if (rIAQStats != null)        rIAQStats.decrementNumOutboundActiveOfferedContacts();
				}				
				return;
			} else if (baResponse.equals("SkipNext") || baResponse.equals("SKIP NOT_HOME")) {
				// the contact is reclassified and no longer counts as an invalid number
				ctIAQStats.setIsReclassified(true);
				if (ctIAQStats.getIsInvalidNumber()) {
					if (campaignIAQStats != null) campaignIAQStats.decrementNumInvalidNumber();
					overallIAQStats.decrementNumOutboundInvalidNumber();
					ctIAQStats.setIsInvalidNumber(false);
				}
				return;
			} else if (baResponse.equals("SKIP WRONG_NUMBER")) {
				// the contact is reclassified and no longer counts as an invalid number
				ctIAQStats.setIsReclassified(true);
				if (ctIAQStats.getIsInvalidNumber()) {
					if (campaignIAQStats != null) campaignIAQStats.decrementNumInvalidNumber();
					overallIAQStats.decrementNumOutboundInvalidNumber();
					ctIAQStats.setIsInvalidNumber(false);
				}
				return;
			} else if (baResponse.equals("Callback")) {
				// Callbacks are tracked only for contacts already classified as voice; others are
				// logged and ignored.
				if(!ctIAQStats.getIsVoiceCall()) {
					rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId 
							+ ", Campaign: " + campaign + ", BAResponse: " + baResponse + ", Setting callback on non-Voice is not applicable.  ");
					return;
				}

				if (!ctIAQStats.getIsCallback()) {
					ctIAQStats.setIsCallback(true);
					if (campaignIAQStats != null) campaignIAQStats.incrementNumRequestedCallback();
					overallIAQStats.incrementNumOutboundRequestedCallback();
				}
				return;
			} else if (baResponse.equals("Callback Cancel")) {
				// only voice contacts allow setting or resetting callbacks.
				if (!ctIAQStats.getIsVoiceCall()) {
					rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId 
							+ ", Campaign: " + campaign + ", BAResponse: " + baResponse
							+ ", Resetting callback on non-Voice is not applicable.  ");
					return;
				}

				if (ctIAQStats.getIsCallback()) {
					ctIAQStats.setIsCallback(false);
					if (campaignIAQStats != null) campaignIAQStats.decrementNumRequestedCallback();
					overallIAQStats.decrementNumOutboundRequestedCallback();
				}
				return;
			} else if (baResponse.equals("REX_VOICE") || baResponse.equals("DO_NOT_CALL")) {
				// both REX_VOICE and DO_NOT_CALL are counted as voice calls

				if (!ctIAQStats.getIsVoiceCall()) {
					// First time
					ctIAQStats.setIsVoiceCall(true);
					if (campaignIAQStats != null) campaignIAQStats.incrementNumVoiceCalls();
					overallIAQStats.incrementNumOutboundVoiceCalls();
					if (rIAQStats != null)        rIAQStats.incrementNumOutboundVoiceContacts();

					if (ctIAQStats.getIsAnsweringMachine()) {
						if (campaignIAQStats != null) campaignIAQStats.decrementNumAnsweringMachine();
						overallIAQStats.decrementNumOutboundAnsweringMachine();
						ctIAQStats.setIsAnsweringMachine(false);
					} else if (ctIAQStats.getIsInvalidNumber()) {
						if (campaignIAQStats != null) campaignIAQStats.decrementNumInvalidNumber();
						overallIAQStats.decrementNumOutboundInvalidNumber();
						ctIAQStats.setIsInvalidNumber(false);
					}
				} else {
					// A repeated REX_VOICE or DO_NOT_CALL on a contact already counted as voice
					// only clears a pending callback; the voice counters are not touched again.
					if(ctIAQStats.getIsCallback()){
						ctIAQStats.setIsCallback(false);
						if (campaignIAQStats != null) campaignIAQStats.decrementNumRequestedCallback();
						overallIAQStats.decrementNumOutboundRequestedCallback();
					}
				}
				return;
			} else if (baResponse.equals("REX_ANS_MACHINE")) {
				if (!ctIAQStats.getIsAnsweringMachine()) {
					// First time
					ctIAQStats.setIsAnsweringMachine(true);
					if (campaignIAQStats != null) campaignIAQStats.incrementNumAnsweringMachine();
					overallIAQStats.incrementNumOutboundAnsweringMachine();

					if (ctIAQStats.getIsVoiceCall()) {
						if (campaignIAQStats != null) campaignIAQStats.decrementNumVoiceCalls();
						overallIAQStats.decrementNumOutboundVoiceCalls();
						if (rIAQStats != null)        rIAQStats.decrementNumOutboundVoiceContacts();
						ctIAQStats.setIsVoiceCall(false);
					} else if (ctIAQStats.getIsInvalidNumber()) {
						if (campaignIAQStats != null) campaignIAQStats.decrementNumInvalidNumber();
						overallIAQStats.decrementNumOutboundInvalidNumber();
						ctIAQStats.setIsInvalidNumber(false);
					}
				}
				return;
			} else if (baResponse.equals("REX_INVALID")) {
				if (!ctIAQStats.getIsInvalidNumber()) {
					// First time
					if (campaignIAQStats != null) campaignIAQStats.incrementNumInvalidNumber();
					overallIAQStats.incrementNumOutboundInvalidNumber();
					ctIAQStats.setIsInvalidNumber(true);

					// Invalid Number has precedence, reset the reclassified flag
					if (ctIAQStats.getIsReclassified()) ctIAQStats.setIsReclassified(false);

					// this is an Invalid Number, not Voice
					if (ctIAQStats.getIsVoiceCall()) {
						if (campaignIAQStats != null) campaignIAQStats.decrementNumVoiceCalls();
						overallIAQStats.decrementNumOutboundVoiceCalls();
						if (rIAQStats != null)        rIAQStats.decrementNumOutboundVoiceContacts();
						ctIAQStats.setIsVoiceCall(false);
					} else if (ctIAQStats.getIsAnsweringMachine()) {
						if (campaignIAQStats != null) campaignIAQStats.decrementNumAnsweringMachine();
						overallIAQStats.decrementNumOutboundAnsweringMachine();
						ctIAQStats.setIsAnsweringMachine(false);
					}
				}
				return;
			} else if (baResponse.equals("REX_FAX") || baResponse.equals("BUSY")) {
				// REX_FAX and BUSY add no class of their own; they only remove the contact from
				// its current class and mark it reclassified.
				ctIAQStats.setIsReclassified(true);
				rtdmLog.debug("Setting setIsReclassified(true)");
				if (ctIAQStats.getIsVoiceCall()) {
					if (campaignIAQStats != null) campaignIAQStats.decrementNumVoiceCalls();
					overallIAQStats.decrementNumOutboundVoiceCalls();
					if (rIAQStats != null)        rIAQStats.decrementNumOutboundVoiceContacts();
					ctIAQStats.setIsVoiceCall(false);
				} else if (ctIAQStats.getIsAnsweringMachine()) {
					if (campaignIAQStats != null) campaignIAQStats.decrementNumAnsweringMachine();
					overallIAQStats.decrementNumOutboundAnsweringMachine();
					ctIAQStats.setIsAnsweringMachine(false);
				} else if (ctIAQStats.getIsInvalidNumber()) {
					if (campaignIAQStats != null) campaignIAQStats.decrementNumInvalidNumber();
					overallIAQStats.decrementNumOutboundInvalidNumber();
					ctIAQStats.setIsInvalidNumber(false);
				}
				return;
			}

			// Matching is exact and case-sensitive; any other response is logged and changes
			// nothing.
			rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId 
					+ " Campaign: " + campaign + " since BAResponse is: " + baResponse);
			return;
		} catch (Exception e) {
			rtdmLog.debug("outboundBAResponse - exception while processing event", e);
			return;
		}
	}

	/**
	 * Not synchronized; it only replaces the resource's last wrapup data, e.g. entries "A" and "B"
	 * become "A,B".
	 */
	public void contactDataChanged(ContactEvent event) {
		ContactDataChangedEvent ev = getProperContactEventCastClass(event, ContactDataChangedEvent.class);
		boolean isRsrcCTIPort = isResourceCTIPort(event);
		String rsrcID = getResourceIDFromContactEvent(ev, isRsrcCTIPort);
		if (rsrcID == null) {
			if (rtdmLog.isEnabled(DEBUG)) {
				rtdmLog.debug("contactDataChanged:  Could Not Retrieve the resource ID. Ignoring the event. isRsrcCTIPort: "
							+ isRsrcCTIPort);
			}
			return;
		}

		// StringUtils.join returns null for a null array, so the stored wrapup data can be null.
		String wrapupData = StringUtils.join(ev.getAgentMultiWrapupData(), ",");
		
		ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcID);
		if (rIAQStats != null) {
			rIAQStats.setLastWrapupData(wrapupData);
		}
	}

	/**
	 * For a CTI port the event resource must be a String ID, otherwise a Resource; the wrong type
	 * throws ClassCastException. A null Resource yields null.
	 */
	private String getResourceIDFromContactEvent(ContactDataChangedEvent ev, boolean isRsrcCTIPort) {
		String retVal = null;
		if (isRsrcCTIPort) {
			retVal = (String) ev.getResource();
		} else {
			Resource rsrc = (Resource) ev.getResource();
			if (rsrc != null) {
				retVal = rsrc.getID();
			}
		}
		return retVal;
	}

	/**
	 * Bad calls change no statistics.
	 */
	public void contactBadCall(ContactEvent event) {
	}

	/**
	 * Folds one finished contact's talk duration into the campaign average, maximum and active
	 * total.
	 */
	private synchronized void updateOutboundCampaignStats(CampaignIAQStats campaignIAQStats, ContactIAQStats cIAQStats) {
	    long x = campaignIAQStats.getAvgTalkDuration(); // avg Talk Duration
	    long y = cIAQStats.getOutboundTalkDuration();   // this contact Talk Duration
	
	    // z = voice contacts that are no longer active
	    long z = campaignIAQStats.getNumVoiceCalls() - campaignIAQStats.getNumActiveVoiceCalls();
	    
	    if(rtdmLog.isEnabled(XDEBUG)) {
	        rtdmLog.debug("updateOutboundCampaignStats, " + "oldAvgTalkDur:" + x 
						  + " talkDur:" + y 
						  + " numVoiceContacts:" + campaignIAQStats.getNumVoiceCalls() 
						  + " numActiveVoiceContacts:" + campaignIAQStats.getNumActiveVoiceCalls());
	    }

	    if (z >= 0) {
	    	// newAvg = oldAvg - (oldAvg - ctTalkDur) / z
	    	campaignIAQStats.setAvgTalkDuration(z==0? y: (x - (x - y) / z));
	    }
	
	    // longestTalkDuration
	    long lngst = campaignIAQStats.getLongestTalkDuration();
	    // Keeps the maximum talk duration seen so far.
	    campaignIAQStats.setLongestTalkDuration(y > lngst ? y : lngst);
	
	    campaignIAQStats.increaseActiveOutboundTalkDuration(y);
	}

	/**
	 * Folds one finished contact's talk duration into the overall outbound average, maximum and
	 * active total.
	 */
	private synchronized void updateOutboundOverallStats(ContactIAQStats cIAQStats) {
	    long x = overallIAQStats.getAvgOutboundTalkDuration(); // avg Talk Duration
	    long y = cIAQStats.getOutboundTalkDuration(); // this contact Talk Duration

	    // z = outbound voice contacts that are no longer active
	    long z = overallIAQStats.getNumOutboundVoiceCalls() - overallIAQStats.getNumOutboundActiveVoiceCalls();
	 
	    if(rtdmLog.isEnabled(XDEBUG)) {
	        rtdmLog.debug("updateOutboundOverallStats, " + "oldAvgTalkDur:" + x 
						  + " talkDur:" + y + " numOBVoiceContacts:" + overallIAQStats.getNumOutboundVoiceCalls() 
						  + " numOBActiveVoiceContacts:" + overallIAQStats.getNumOutboundActiveVoiceCalls());
	    }

	    if (z >= 0) {
	         // (oldAvg - ((oldAvg - ctTalkDur) / z))
	         overallIAQStats.setAvgOutboundTalkDuration(z==0? y: (x - (x - y) / z));
	    }
	
	    // longestOutboundTalkDuration
	    long lngst = overallIAQStats.getLongestOutboundTalkDuration();   
	    overallIAQStats.setLongestOutboundTalkDuration(y>lngst ? y : lngst);
	
	    overallIAQStats.increaseActiveOutboundTalkDuration(y);
	}
}
