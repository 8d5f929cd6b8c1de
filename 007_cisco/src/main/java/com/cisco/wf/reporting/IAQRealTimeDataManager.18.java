/*
 * Keeps real-time outbound counters at four levels (per contact, per campaign, per resource and
 * overall) and updates them as business-application responses arrive for outbound contacts. The
 * response handler finds the contact's stats, then its campaign and resource stats, and moves
 * counts between categories such as accepted, closed, rejected, voice, answering machine, invalid
 * number and callback. Per-contact flags gate each change, so a repeated response does not count
 * the same contact twice. The private helpers fold one contact's talk and hold durations into
 * running averages, longest values and active totals. Every method that changes counters
 * synchronizes on this object, so updates run one at a time.
 */
package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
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
import java.util.Hashtable;

public final class IAQRealTimeDataManager
	implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor
{

	/**
	 * Static, and set to the ICD_RTDM log as the class loads, before any event arrives: the
	 * null-response check below logs outside the try block.
	 */
	private static Log rtdmLog= Log.getLog("ICD_RTDM");

	// This Table for Agent
	private Hashtable resourceIAQTable = new Hashtable();
	// This table for Campaign
	private Hashtable campaignIAQTable = new Hashtable();
	// this table for Contact
	private Hashtable contactIAQTable = new Hashtable();
	private OverallIAQStats overallIAQStats = new OverallIAQStats();

	// updates the contact, campaign, resource and overall outbound stats for a BA response
	public synchronized void outboundBAResponse( OutboundEvent event )
	{
		// The casts to the BA response event and to CallContact sit outside the try block, so an
		// event or contact of another type throws ClassCastException back to the caller.
		OutboundBAResponseEvent obaEv = (OutboundBAResponseEvent)event;
		Contact ct = obaEv.getContact();
		int contactId = ct.getICDContactID();
		String baResponse = obaEv.getBAResponse();

		com.cisco.wf.subsystems.rmcm.CallContact cct     = (com.cisco.wf.subsystems.rmcm.CallContact )ct;
		// The campaign ID is boxed because the campaign table is keyed by Integer; Hashtable
		// matches keys by equals, so any Integer with the same value finds the entry.
		Integer campaignId = new Integer(cct.getBACampaignID());
		if(baResponse == null) {
			rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId +
				" Campaign Id: " + campaignId + " since BAResponse is null");
			return;
		}

		try {
			CampaignIAQStats campaignIAQStats = (CampaignIAQStats) campaignIAQTable.get( campaignId );
			// The "null" text is only used in log messages; later steps test campaignIAQStats
			// itself before touching campaign counters.
			String campaign = (campaignIAQStats == null)?("null"):(campaignIAQStats.getCampaignName());

			// Contact stats are looked up in the table returned by CampaignIAQStats, and this
			// local shadows the field of the same name for the rest of the method.
			Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();
			ContactIAQStats ctIAQStats = (ContactIAQStats) contactIAQTable.get( new Integer(contactId) );

			// An unknown contact is logged and skipped before any counter changes, so every branch
			// below can use ctIAQStats without a null check.
			if(ctIAQStats == null) {
				rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId +
					", Campaign: " + campaign + ", Campaign ID: " + campaignId +
					", BAResponse: " + baResponse + " because the contact does not exist in the campaign contact table");
				return;
			}

			// get resource
			Object rsrc = obaEv.getResource();
			// The resource arrives either as its ID string or as a Resource. Anything else leaves
			// rsrcStr null, and the resource stats are then treated as missing.
			String rsrcStr = null;
			if(rsrc instanceof String) {
				rsrcStr = (String)rsrc;
			} else if(rsrc instanceof Resource) {
				rsrcStr = ((Resource)rsrc).getID();
			}

			// check for resource
			ResourceIAQStats rIAQStats = (rsrcStr == null) ? null : (ResourceIAQStats) resourceIAQTable.get( rsrcStr );
			// A missing resource entry is only logged; each resource update below is guarded by
			// its own null check while the campaign and overall counters still change.
			if ( rIAQStats == null )
				rtdmLog.debug("outboundBAResponse - contact: " + contactId + " Campaign: " + campaign +
					", Campaign ID: " + campaignId + ", BAResponse: " + baResponse + ", Resource Stats is null for" +
				", Resource: " + rsrcStr);

				// This second debug line sits outside the if and runs for every event that reaches
				// this point.
				rtdmLog.debug("outboundBAResponse - contact: " + contactId +
					", Campaign: " + campaign + ", Campaign ID: " + campaignId +
					", Resource: " + rsrcStr + ", BAResponse: " + baResponse);

			// Response strings are compared exactly and are case-sensitive; any value not matched
			// by a branch falls through to the final else and is only logged.
			if(baResponse.equals("Accept")) {
				// The accepted flag makes Accept count once: a second Accept for the same contact
				// finds the flag set and changes nothing.
				if(ctIAQStats.getIsAccepted() == false) {
					ctIAQStats.setIsAccepted(true);

					if(campaignIAQStats != null)
						campaignIAQStats.incrementNumAcceptedContacts();

					overallIAQStats.incrementNumOutboundAcceptedContacts();

					if(rIAQStats != null)
						rIAQStats.incrementNumOutboundAcceptedContacts();
				}
			} else if (baResponse.equals("Closed") ||
					   baResponse.equals("Skip-Close") ||
					   baResponse.equals("Reject-Close")) {
				// Closing moves the contact out of previewed, active and active-offered and into
				// closed. For example, one Closed event raises the overall closed count by 1 and
				// lowers overall previewed, active and active-offered by 1 each.
				if(ctIAQStats.getIsClosed() == false) {
					ctIAQStats.setIsClosed(true);

					// No step down from closed
					if(campaignIAQStats != null)
						campaignIAQStats.incrementNumClosedContacts();

					overallIAQStats.incrementNumOutboundClosedContacts();

					// No step down from closed
					if(rIAQStats != null)
						rIAQStats.incrementNumOutboundClosedContacts();

					// step down from outbound previewed
					if(campaignIAQStats != null)
						campaignIAQStats.decrementNumPreviewedContacts();

					overallIAQStats.decrementNumOutboundPreviewedContacts();

					// step down from outbound active
					if(campaignIAQStats != null)
						campaignIAQStats.decrementNumActiveContacts();

					overallIAQStats.decrementNumOutboundActiveContacts();

					if(campaignIAQStats != null)
						campaignIAQStats.decrementNumActiveOfferedContacts();

					overallIAQStats.decrementNumOutboundActiveOfferedContacts();

					if(rIAQStats != null)
						rIAQStats.decrementNumOutboundActiveOfferedContacts();
				}
			} else if (baResponse.equals("Reject") ||
					   baResponse.equals("Cancel Reservation") ||
					   baResponse.equals("Skip")) {
				// The rejected flag is set before the accepted check, so a contact that was
				// already accepted is marked rejected but none of its counters change, and any
				// later reject is skipped by this test.
				if(ctIAQStats.getIsRejected() == false) {
					ctIAQStats.setIsRejected(true);

					// an already accepted contact is not counted as rejected
					if(ctIAQStats.getIsAccepted() == true) {

						rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId +
							", Campaign: " + campaign + ", BAResponse: " + baResponse +
							" Unexpectedly receiving a Rejected for an already accepted call.");
						return;
					}

					if(campaignIAQStats != null)
						campaignIAQStats.incrementNumRejectedContacts();

					overallIAQStats.incrementNumOutboundRejectedContacts();

					if(rIAQStats != null)
						rIAQStats.incrementNumOutboundRejectedContacts();

					// step down from outbound previewed
					if(campaignIAQStats != null)
						campaignIAQStats.decrementNumPreviewedContacts();

					overallIAQStats.decrementNumOutboundPreviewedContacts();

					// step down from outbound active
					if(campaignIAQStats != null)
						campaignIAQStats.decrementNumActiveContacts();

					overallIAQStats.decrementNumOutboundActiveContacts();

					if(campaignIAQStats != null)
						campaignIAQStats.decrementNumActiveOfferedContacts();

					overallIAQStats.decrementNumOutboundActiveOfferedContacts();

					if(rIAQStats != null)
						rIAQStats.decrementNumOutboundActiveOfferedContacts();
				}
			} else if(baResponse.equals("SkipNext") ||
				baResponse.equals("SKIP NOT_HOME")) {
				// SkipNext and SKIP NOT_HOME mark the contact reclassified and, if it was counted
				// as an invalid number, remove it from that count at campaign and overall level.
				ctIAQStats.setIsReclassified(true);

				if(ctIAQStats.getIsInvalidNumber()) {

					// decrement counter of contact
					if(campaignIAQStats != null)
						campaignIAQStats.decrementNumInvalidNumber();

					overallIAQStats.decrementNumOutboundInvalidNumber();

					// uncount the contact
					ctIAQStats.setIsInvalidNumber(false);
				}
			} else if (baResponse.equals("SKIP WRONG_NUMBER")) {
				// Handled the same way as SkipNext: the contact becomes reclassified and leaves
				// the invalid-number count if it was in it.
				ctIAQStats.setIsReclassified(true);
				if(ctIAQStats.getIsInvalidNumber()) {

					// decrement counter of contact
					if(campaignIAQStats != null)
						campaignIAQStats.decrementNumInvalidNumber();

					overallIAQStats.decrementNumOutboundInvalidNumber();

					// uncount the contact
					ctIAQStats.setIsInvalidNumber(false);
				}
			} else if (baResponse.equals("Callback")) {
				// Callbacks are only counted for contacts already classified as voice, and the
				// callback flag stops a repeated Callback from counting twice.
				if(ctIAQStats.getIsVoiceCall()) {
					if(ctIAQStats.getIsCallback() == false) {

						ctIAQStats.setIsCallback(true);

						if(campaignIAQStats != null)
							campaignIAQStats.incrementNumRequestedCallback();

						overallIAQStats.incrementNumOutboundRequestedCallback();
					}
				} else {
					rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId +
						", Campaign: " + campaign + ", BAResponse: " + baResponse +
						", Setting callback on non-Voice is not applicable.  ");
				}
			} else if (baResponse.equals("Callback Cancel")) {
				if(ctIAQStats.getIsVoiceCall()) {
					// Cancel only reverses a callback that was counted, so the requested-callback
					// counters cannot be lowered for a contact that never raised them.
					if(ctIAQStats.getIsCallback()) {

						// uncount callback
						ctIAQStats.setIsCallback(false);

						if(campaignIAQStats != null)
							campaignIAQStats.decrementNumRequestedCallback();

						overallIAQStats.decrementNumOutboundRequestedCallback();
					}
				} else {
					rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId +
						", Campaign: " + campaign + ", BAResponse: " + baResponse +
						", Resetting callback on non-Voice is not applicable.  ");
				}
			} else if (baResponse.equals("REX_VOICE") || baResponse.equals("DO_NOT_CALL")) {
				// On first classification as voice the contact is counted at campaign, overall and
				// resource level and removed from at most one other class. The else-if holds
				// because the branches here keep voice, answering machine and invalid number
				// mutually exclusive.
				if(ctIAQStats.getIsVoiceCall() == false) {
					ctIAQStats.setIsVoiceCall(true);

					if(campaignIAQStats != null)
						campaignIAQStats.incrementNumVoiceCalls();

					overallIAQStats.incrementNumOutboundVoiceCalls();

					if(rIAQStats != null)
						rIAQStats.incrementNumOutboundVoiceContacts();

					// uncount as Answering Machine
					// uncount as Invalid Number
					if(ctIAQStats.getIsAnsweringMachine()) {

						// decrement counter of contact
						if(campaignIAQStats != null)
							campaignIAQStats.decrementNumAnsweringMachine();

						overallIAQStats.decrementNumOutboundAnsweringMachine();

						// uncount the contact
						ctIAQStats.setIsAnsweringMachine(false);
					} else if(ctIAQStats.getIsInvalidNumber()) {

						// decrement counter of contact
						if(campaignIAQStats != null)
							campaignIAQStats.decrementNumInvalidNumber();

						overallIAQStats.decrementNumOutboundInvalidNumber();

						// uncount the contact
						ctIAQStats.setIsInvalidNumber(false);
					}

				} else {
					// For a contact already counted as voice, this response clears a pending
					// callback instead. For example, a DO_NOT_CALL on a voice contact with a
					// callback lowers the requested-callback counts by 1.
					if(ctIAQStats.getIsCallback())  {
						ctIAQStats.setIsCallback(false);

						// decrement pending requested callbacks counter
						if(campaignIAQStats != null)
							campaignIAQStats.decrementNumRequestedCallback();

						overallIAQStats.decrementNumOutboundRequestedCallback();
					}
				}
			} else if (baResponse.equals("REX_ANS_MACHINE") ) {

				// Mirrors the voice branch: count the answering machine once, then take the
				// contact out of the voice count (including the resource count) or out of the
				// invalid-number count.
				if(ctIAQStats.getIsAnsweringMachine() == false) {
					ctIAQStats.setIsAnsweringMachine(true);

					if(campaignIAQStats != null)
						campaignIAQStats.incrementNumAnsweringMachine();

					overallIAQStats.incrementNumOutboundAnsweringMachine();

					// uncount as voiceCall
					// uncount as invalidNumber
					if(ctIAQStats.getIsVoiceCall()) {

						// decrement counter of contact
						if(campaignIAQStats != null)
							campaignIAQStats.decrementNumVoiceCalls();

						overallIAQStats.decrementNumOutboundVoiceCalls();

						if(rIAQStats != null)
							rIAQStats.decrementNumOutboundVoiceContacts();

						// uncount the contact
						ctIAQStats.setIsVoiceCall(false);
					} else if(ctIAQStats.getIsInvalidNumber()) {

						// decrement counter of contact
						if(campaignIAQStats != null)
							campaignIAQStats.decrementNumInvalidNumber();

						overallIAQStats.decrementNumOutboundInvalidNumber();

						// uncount the contact
						ctIAQStats.setIsInvalidNumber(false);
					}
				}
			} else if (baResponse.equals("REX_INVALID")) {

				// Counting a contact as an invalid number also clears its reclassified flag and
				// takes it out of the voice or answering-machine count.
				if(ctIAQStats.getIsInvalidNumber() == false) {
					// add as For invalidNumber
					if(campaignIAQStats != null)
						campaignIAQStats.incrementNumInvalidNumber();

					overallIAQStats.incrementNumOutboundInvalidNumber();

					// count the contact
					ctIAQStats.setIsInvalidNumber(true);

					// uncount as reclassified
					if(ctIAQStats.getIsReclassified()) {
						ctIAQStats.setIsReclassified(false);
					}

					// uncount as voiceCall
					if(ctIAQStats.getIsVoiceCall()) {

						// decrement counter of contact
						if(campaignIAQStats != null)
							campaignIAQStats.decrementNumVoiceCalls();

						overallIAQStats.decrementNumOutboundVoiceCalls();

						if(rIAQStats != null)
							rIAQStats.decrementNumOutboundVoiceContacts();

						// uncount the contact
						ctIAQStats.setIsVoiceCall(false);

					} else if(ctIAQStats.getIsAnsweringMachine()) { // or from being Answering Machine

						// decrement counter of contact
						if(campaignIAQStats != null)
							campaignIAQStats.decrementNumAnsweringMachine();

						overallIAQStats.decrementNumOutboundAnsweringMachine();

						// uncount the contact
						ctIAQStats.setIsAnsweringMachine(false);
					}
				}
			} else if (baResponse.equals("REX_FAX") || baResponse.equals("BUSY")) {
				// Fax and busy add no count of their own; they mark the contact reclassified and
				// take it out of whichever of voice, answering machine or invalid number held it.
				ctIAQStats.setIsReclassified( true );
				rtdmLog.debug("Setting setIsReclassified(true)");

				if(ctIAQStats.getIsVoiceCall()) {

					// decrement counter for voice call

					if(campaignIAQStats != null)
						campaignIAQStats.decrementNumVoiceCalls();

					overallIAQStats.decrementNumOutboundVoiceCalls();

					if(rIAQStats != null)
						rIAQStats.decrementNumOutboundVoiceContacts();

					// uncount the contact
					ctIAQStats.setIsVoiceCall(false);

				} else if(ctIAQStats.getIsAnsweringMachine()) { // or from being Answering Machine

					// decrement counter for AnsweringMachine call

					if(campaignIAQStats != null)
						campaignIAQStats.decrementNumAnsweringMachine();

					overallIAQStats.decrementNumOutboundAnsweringMachine();

					// uncount the contact
					ctIAQStats.setIsAnsweringMachine(false);
				} else if(ctIAQStats.getIsInvalidNumber()) { // or from being Invalid Number

					// decrement counter for Invalid Number

					if(campaignIAQStats != null)
						campaignIAQStats.decrementNumInvalidNumber();

					overallIAQStats.decrementNumOutboundInvalidNumber();

					// uncount the contact
					ctIAQStats.setIsInvalidNumber(false);
				}
			} else {
				// Unrecognized responses leave every counter as it was.
				rtdmLog.debug("Ignoring outboundBAResponse - contact: " + contactId +
					" Campaign: " + campaign + " since BAResponse is: " + baResponse);
			}
		} catch(Exception e) {
				// Any exception is logged at debug level and swallowed. Counters changed before
				// the exception keep their new values; nothing is rolled back.
				rtdmLog.debug("outboundBAResponse - exception while processing event",e);
		}
	}

	public void contactDataChanged( ContactEvent event )
	{
	}

	public void contactBadCall( ContactEvent event )
	{
	}

	private synchronized void updateOutboundResourceStats( ResourceIAQStats rIAQStats, int contactId )
	{
		// The running talk average is updated incrementally from the old average x, this contact's
		// talk duration y and the completed-contact count z, without storing past durations.
		long x = rIAQStats.getAvgOutboundTalkDuration();
		ContactConnected cc = rIAQStats.getContactConnected( contactId );
		long y = cc.getTalkDuration();

		// z counts finished voice contacts, total minus still active.
		long z = rIAQStats.getNumOutboundVoiceContacts() - rIAQStats.getNumOutboundActiveVoiceContacts();

		// The level check keeps the long log string from being built unless extended debug is on.
		if(rtdmLog.isEnabled(LogLevels.XDEBUG)) {
			rtdmLog.debug("updateOutboundResourceStats, oldAvgTalkDur:" + x + " talkDur:" + y +
				" numOBVoiceContacts:" + rIAQStats.getNumOutboundVoiceContacts() +
				" numOBActiveVoiceContacts:" + rIAQStats.getNumOutboundActiveVoiceContacts());
		}

		// When z is 0 the average becomes y. When z is positive the new average is x - (x-y)/z.
		// For example, x=60, y=90, z=3 gives 60 - (-30)/3 = 70. Integer division truncates toward
		// zero: x=10, y=15, z=2 gives 10 - (-5)/2 = 12. A negative z leaves the average unchanged.
		if ( z >= 0 )
			rIAQStats.setAvgOutboundTalkDuration( z == 0 ? y : x - (x-y)/z );

		// The resource's active talk duration is replaced with this contact's value, while the
		// campaign and overall helpers add to their totals instead.
		rIAQStats.setActiveOutboundTalkDuration( y );

		long lngst = rIAQStats.getLongestOutboundTalkDuration();

		// The longest value only grows: it becomes the larger of the stored longest and y.
		rIAQStats.setLongestOutboundTalkDuration( (y > lngst) ? y : lngst );


		x = rIAQStats.getAvgOutboundHoldDuration();
		y = cc.getHoldDuration();

		// The hold average reuses z from the talk step and applies the same incremental formula to
		// the contact's hold duration.
		rIAQStats.setAvgOutboundHoldDuration( z == 0 ? y : x - (x-y)/z );

		lngst = rIAQStats.getLongestOutboundHoldDuration();

		rIAQStats.setLongestOutboundHoldDuration( (y > lngst) ? y : lngst );

		rIAQStats.setActiveOutboundHoldDuration( y );
	}

	private synchronized void updateOutboundCampaignStats( CampaignIAQStats campaignIAQStats, ContactIAQStats cIAQStats )
	{
		// Same incremental average as the resource helper, but it uses the campaign's voice and
		// active voice counts and the contact's own outbound talk duration.
		long x = campaignIAQStats.getAvgTalkDuration();
		long y = cIAQStats.getOutboundTalkDuration();
		long z = campaignIAQStats.getNumVoiceCalls() - campaignIAQStats.getNumActiveVoiceCalls();

		if(rtdmLog.isEnabled(LogLevels.XDEBUG)) {
			rtdmLog.debug("updateOutboundCampaignStats, oldAvgTalkDur:" + x + " talkDur:" + y +
				" numVoiceContacts:" + campaignIAQStats.getNumVoiceCalls() +
				" numActiveVoiceContacts:" + campaignIAQStats.getNumActiveVoiceCalls());
		}

		if ( z >= 0 )
			campaignIAQStats.setAvgTalkDuration( z == 0 ? y : x - (x-y)/z );

		long lngst = campaignIAQStats.getLongestTalkDuration();

		campaignIAQStats.setLongestTalkDuration( (y > lngst) ? y : lngst );

		// Adds y to the campaign's active talk total rather than replacing it, so the total
		// collects the durations of several contacts.
		campaignIAQStats.increaseActiveOutboundTalkDuration( y );

	}

	private synchronized void updateOutboundOverallStats( ContactIAQStats cIAQStats )
	{
		// Same update at overall level, based on the overall outbound voice and active voice
		// counts.
		long x = overallIAQStats.getAvgOutboundTalkDuration();
		long y = cIAQStats.getOutboundTalkDuration();
		long z = overallIAQStats.getNumOutboundVoiceCalls() - overallIAQStats.getNumOutboundActiveVoiceCalls();

		if(rtdmLog.isEnabled(LogLevels.XDEBUG)) {
			rtdmLog.debug("updateOutboundOverallStats, oldAvgTalkDur:" + x + " talkDur:" + y +
			" numOBVoiceContacts:" + overallIAQStats.getNumOutboundVoiceCalls() +
			" numOBActiveVoiceContacts:" + overallIAQStats.getNumOutboundActiveVoiceCalls());
		}

		if ( z >= 0 )
			overallIAQStats.setAvgOutboundTalkDuration( z == 0 ? y : x - (x-y)/z );

		long lngst = overallIAQStats.getLongestOutboundTalkDuration();

		overallIAQStats.setLongestOutboundTalkDuration( (y > lngst) ? y : lngst );

		// Like the campaign helper, it adds this contact's talk duration to the overall active
		// total rather than overwriting it.
		overallIAQStats.increaseActiveOutboundTalkDuration( y );

	}
}
