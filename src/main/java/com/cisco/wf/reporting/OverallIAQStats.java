/*
 * Keeps running contact, resource, duration and outbound counters that callers raise and lower as
 * events arrive, most of them stored in fields inherited from OverallIAQStatsClient. Every guarded
 * decrement follows one pattern: at zero or below it logs STAT_CONDITION_FAILED through the
 * IAQRealTimeDataManager log, and it lowers the value anyway only when SubsystemRmCm's check flag
 * is off. Several increments and setters push the new value to remote clients through
 * updateRemoteClients with a fixed numeric code. Waiting contacts live in a table keyed by id,
 * each holding a MismatchCounter, and the waiting count is that table's size. resetStats opens a
 * new interval while carrying in-flight work over, whereas hardResetStats zeroes the contact and
 * outbound counters outright.
 */
package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Most counters changed here are not declared in this class and so come from the superclass; this
 * class supplies the increments, guarded decrements and resets that change them.
 */
public final class OverallIAQStats extends OverallIAQStatsClient {

	/**
	 * Completed contacts since the last reset; both reset methods zero it, and each increment is
	 * pushed to remote clients.
	 */
	private long nCompletedContacts = 0;
	/**
	 * Neither reset method clears this field and nothing here lowers it, so it only grows for the
	 * life of this object.
	 */
	private long nOutboundCompletedContacts = 0;
	/**
	 * Handled contacts that have also completed; resetStats subtracts it from the handled count
	 * before zeroing it, so handled contacts still open carry into the next interval.
	 */
	private long nCompletedHandledContacts = 0;
	/**
	 * Maps a contact id string to its MismatchCounter. Its size is the waiting count, so adding
	 * the same id twice counts once. Hashtable throws NullPointerException for a null key or
	 * value.
	 */
	private Hashtable waitingContacts = new Hashtable();
	/**
	 * Running sum of active outbound talk time, kept non-negative by the decrease method.
	 */
	private long activeOutboundTalkDuration = 0;

	public long getActiveOutboundTalkDuration() {
		return activeOutboundTalkDuration;
	}

	public void increaseActiveOutboundTalkDuration(long activeOutboundTalkDuration) {
		// There is no bound check on this path; a negative argument lowers the sum without any
		// log.
		this.activeOutboundTalkDuration += activeOutboundTalkDuration;
	}

	public void decreaseActiveOutboundTalkDuration(long activeOutboundTalkDuration) {
		this.activeOutboundTalkDuration -= activeOutboundTalkDuration;
		// Clamps to zero after logging whatever the check flag says, unlike the counter decrements
		// below. Example: 30 minus 50 gives -20, which is logged and then reset to 0.
		if (this.activeOutboundTalkDuration < 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: activeOutboundTalkDuration cannot be negative", "OverallICDStats(activeOutboundTalkDuration)"});
			this.activeOutboundTalkDuration = 0;
		}
	}

	/** ESD */

	public void incrementNumEsds() {
		nEsds++;
	}

	public void decrementNumEsds() {
		// Shared guard for every decrement in this class. Example: nEsds at 3 becomes 2 with no
		// log; at 0 it is logged and then becomes -1 with the flag off, or stays 0 with it on.
		if (nEsds <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: numEsds cannot be negative", "OverallICDStats(numEsds)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nEsds--;
		} else {
			nEsds--;
		}
	}

	/** LoggedIn */

	public void incrementNumLoggedInResources() {
		nLoggedInResources++;
	}

	public void decrementNumLoggedInResources() {
		// Same zero guard as the ESD decrement.
		if (nLoggedInResources <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: numLoggedInResources cannot be negative", "OverallICDStats(numLoggedInResources)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nLoggedInResources--;
		} else {
			nLoggedInResources--;
		}
	}

	/** InSession */

	public void incrementNumInSessionResources() {
		nInSessionResources++;
	}

	public void decrementNumInSessionResources() {
		if (nInSessionResources <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: numInSessionResources cannot be negative", "OverallICDStats(numInSessionResources)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nInSessionResources--;
		} else {
			nInSessionResources--;
		}
	}

	/** Avail */

	public void incrementNumAvailResources() {
		nAvailResources++;
	}

	public void decrementNumAvailResources() {
		if (nAvailResources <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: numAvailResources cannot be negative", "OverallICDStats(numAvailResources)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nAvailResources--;
		} else {
			nAvailResources--;
		}
	}

	/** Unavail */

	public void incrementNumUnavailResources() {
		nUnavailResources++;
	}

	public void decrementNumUnavailResources() {
		if (nUnavailResources <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: numUnavailResources cannot be negative", "OverallICDStats(numUnavailResources)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nUnavailResources--;
		} else {
			nUnavailResources--;
		}
	}

	/** Work */

	public void incrementNumWorkResources() {
		nWorkResources++;
	}

	public void decrementNumWorkResources() {
		// Same zero guard as the ESD decrement.
		if (nWorkResources <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: numWorkResources cannot be negative", "OverallICDStats(numWorkResources)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nWorkResources--;
		} else {
			nWorkResources--;
		}
	}

	/** Selected */

	public void incrementNumSelectedResources() {
		nSelectedResources++;
	}

	public void decrementNumSelectedResources() {
		if (nSelectedResources <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: numSelectedResources cannot be negative", "OverallICDStats(numSelectedResources)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nSelectedResources--;
		} else {
			nSelectedResources--;
		}
	}

	/** Total */

	public void incrementNumTotalContacts() {
		nTotalContacts++;
	}

	@Override
	public long getNumWaitingContacts() {
		// Derived from the table size rather than a stored counter, so a duplicate add or a remove
		// of an absent id cannot skew it.
		return waitingContacts.size();
	}

	/** Lists waiting contacts as "contactId[key] " entries. */
	public String getWaitingContactsStr() {
		// Each entry appends the counter's int id, then the string key in brackets, then a space.
		// Keys "A"→5 and "B"→7 give something like "5[A] 7[B] " in the Hashtable's unspecified
		// order, and an empty table gives an empty string.
		StringBuffer cts = new StringBuffer();
		Enumeration e = waitingContacts.keys();
		while (e.hasMoreElements()) {
			String ctIdStr = (String)e.nextElement();
			// The cast holds for every entry this class puts, since each one is a MismatchCounter.
			MismatchCounter mc = (MismatchCounter)waitingContacts.get(ctIdStr);
			cts.append(mc.getContactId()).append("[").append(ctIdStr).append("]").append(" ");
		}
		return cts.toString();
	}

	/**
	 * Adds a waiting contact with a fresh mismatch counter.
	 */
	public void incrementNumWaitingContacts(String ctIdStr, int ctIdInt) {
		// Putting an id that is already present replaces its counter with a new one built with 0,
		// while the waiting count stays the same.
		waitingContacts.put(ctIdStr, new MismatchCounter(0, ctIdInt));
	}

	/**
	 * Removes a waiting contact, logging if it was not present.
	 */
	public void decrementNumWaitingContacts(String ctId) {
		// An absent id is only logged; the remove below is then a no-op and the count is
		// unchanged.
		if (!waitingContacts.containsKey(ctId)) {
			IAQRealTimeDataManager.instance().getRtdmLog().log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "OverallICDStats: Contact " + ctId + " does not exist in list of waiting contacts", "OverallICDStats(decrementNumWaitingContacts)"});
		}
		waitingContacts.remove(ctId);
	}

	public Hashtable getWaitingContacts() {
		// Returns the live table itself, so changes made through it affect the waiting count and
		// the mismatch lookups.
		return waitingContacts;
	}

	/** Handled */

	public void incrementNumHandledContacts() {
		nHandledContacts++;
		// Pushes after incrementing so clients receive the new total, with code 11 and a null
		// second argument.
		IAQRealTimeDataManager.instance().updateRemoteClients(11, null, nHandledContacts);
	}

	public void incrementNumAbandonedContacts() {
		nAbandonedContacts++;
		// Same push pattern as the handled count, with code 12.
		IAQRealTimeDataManager.instance().updateRemoteClients(12, null, nAbandonedContacts);
	}

	/** Completed */

	public long getNumCompletedContacts() {
		return nCompletedContacts;
	}

	public void incrementNumCompletedContacts() {
		nCompletedContacts++;
		// Same push pattern, with code 17.
		IAQRealTimeDataManager.instance().updateRemoteClients(17, null, nCompletedContacts);
	}

	public long getNumOutboundCompletedContacts() {
		return nOutboundCompletedContacts;
	}

	public void incrementNumOutboundCompletedContacts() {
		// Unlike the completed count, this one is not sent to remote clients.
		nOutboundCompletedContacts++;
	}

	public long getNumCompletedHandledContacts() {
		return nCompletedHandledContacts;
	}

	public void incrementNumCompletedHandledContacts() {
		// Read by resetStats, which subtracts it from nHandledContacts before zeroing it.
		nCompletedHandledContacts++;
	}

	/** TalkDuration */

	public void setAvgTalkDuration(long avgTalkDuration) {
		this.avgTalkDuration = avgTalkDuration;
		// Stores the value, then pushes it with code 13; overwriteAvgTalkDuration sets the same
		// field without the push.
		IAQRealTimeDataManager.instance().updateRemoteClients(13, null, avgTalkDuration);
	}

	public void setLongestTalkDuration(long longestTalkDuration) {
		this.longestTalkDuration = longestTalkDuration;
		// Same store-then-push pattern, with code 14.
		IAQRealTimeDataManager.instance().updateRemoteClients(14, null, longestTalkDuration);
	}

	/** WaitDuration */

	public void setAvgWaitDuration(long avgWaitDuration) {
		this.avgWaitDuration = avgWaitDuration;
		// Same store-then-push pattern, with code 15.
		IAQRealTimeDataManager.instance().updateRemoteClients(15, null, avgWaitDuration);
	}

	public void setLongestWaitDuration(long longestWaitDuration) {
		this.longestWaitDuration = longestWaitDuration;
		// Same store-then-push pattern, with code 16.
		IAQRealTimeDataManager.instance().updateRemoteClients(16, null, longestWaitDuration);
	}

	/** CurrentlyWaitingDuration */

	public void setLongestCurrentlyWaitingDuration(long lcwd) {
		// Not pushed to remote clients and not cleared by either reset method.
		this.longestCurrentlyWaitingDuration = lcwd;
	}

	/** Reset Stats */

	/**
	 * Resets the cumulative counters, carrying over still-active contacts.
	 */
	public void resetStats() {

		// Example: 3 waiting, 10 handled and 7 completed-handled give nTotalContacts 3 + (10 - 7)
		// = 6 and nHandledContacts 3, so contacts still waiting or in progress open the new
		// interval. Both values read nCompletedHandledContacts, so they must run before it is
		// zeroed below.
		Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();

		// Reset the cumulative counters
		nTotalContacts = waitingContacts.size() + (nHandledContacts - nCompletedHandledContacts);
		// Sanity code, top subsystem will set this back to 0 if needed
		if (nTotalContacts < 0) {
			// Reached when completed-handled exceeds handled plus waiting. Example: 1 waiting, 2
			// handled and 5 completed-handled give -2. It is clamped to 0 only when the check flag
			// is on, and otherwise stays negative.
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: Total contacts cannot be negative", "OverallICDStats(totalContacts)"});
			if (SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nTotalContacts = 0;
		}
		// Uses the not-yet-zeroed completed-handled count; the same flag rule as above decides
		// whether a negative result is clamped.
		nHandledContacts -= nCompletedHandledContacts;
		// Sanity code, top subsystem will set this back to 0 if needed
		if (nHandledContacts < 0) {
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: Handled contacts cannot be negative", "OverallICDStats(numHandledContacts)"});
			if (SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nHandledContacts = 0;
		}
		// Abandoned and completed counts and the four durations restart at zero; none of these
		// changes is pushed to remote clients.
		nAbandonedContacts = 0;
		nCompletedContacts = 0;
		nCompletedHandledContacts = 0;

		avgTalkDuration = 0;
		longestTalkDuration = 0;
		avgWaitDuration = 0;
		longestWaitDuration = 0;

		// Reset the outbound counters
		nOutboundTimedOutContacts = 0;
		// Each outbound total restarts at its matching active count, so contacts still in progress
		// count in the new interval. Example: 20 offered with 2 still active leaves 2. The active
		// counters, and the previewed, connected and active-contact counters, are left as they
		// are.
		nOutboundOfferedContacts = nOutboundActiveOfferedContacts;
		nOutboundAcceptedContacts = nOutboundActiveAcceptedContacts;
		nOutboundRequestedCallback = nOutboundActiveRequestedCallback;
		nOutboundVoiceCalls = nOutboundActiveVoiceCalls;
		nOutboundAnsweringMachine = nOutboundActiveAnsweringMachine;
		nOutboundInvalidNumber = nOutboundActiveInvalidNumber;
		// Rejected, closed and the outbound durations have no active counterpart, so they simply
		// start from zero.
		nOutboundRejectedContacts = 0;
		nOutboundClosedContacts = 0;
		avgOutboundTalkDuration = 0;
		longestOutboundTalkDuration = 0;

	}

	/** Hard Reset Stats */

	/**
	 * Resets all contact and outbound counters to zero.
	 */
	public void hardResetStats() {

		// Reset the cumulative counters
		nTotalContacts = 0;
		// Nothing is carried over here. Neither reset method touches the waiting-contact table,
		// the resource and ESD counters, or activeOutboundTalkDuration.
		nHandledContacts = 0;
		nAbandonedContacts = 0;
		nCompletedContacts = 0;
		nCompletedHandledContacts = 0;

		avgTalkDuration = 0;
		longestTalkDuration = 0;
		avgWaitDuration = 0;
		longestWaitDuration = 0;

		// Reset the outbound counters
		nOutboundPreviewedContacts = 0;
		// Previewed, connected and active-contact counters are cleared only here, never by
		// resetStats.
		nOutboundConnectedContacts = 0;
		nOutboundActiveContacts = 0;
		nOutboundTimedOutContacts = 0;
		nOutboundOfferedContacts = 0;
		// The active outbound counters are zeroed too, so a later decrement for a contact active
		// before this call meets the zero guard and is logged.
		nOutboundActiveOfferedContacts = 0;
		nOutboundAcceptedContacts = 0;
		nOutboundActiveAcceptedContacts = 0;
		nOutboundRequestedCallback = 0;
		nOutboundActiveRequestedCallback = 0;
		nOutboundVoiceCalls = 0;
		nOutboundActiveVoiceCalls = 0;
		nOutboundAnsweringMachine = 0;
		nOutboundActiveAnsweringMachine = 0;
		nOutboundInvalidNumber = 0;
		nOutboundActiveInvalidNumber = 0;

		nOutboundRejectedContacts = 0;
		nOutboundClosedContacts = 0;
		avgOutboundTalkDuration = 0;
		longestOutboundTalkDuration = 0;

	}

	/**
	 * Moves a waiting contact from oldId to newId, keeping its mismatch count
	 */
	public void replaceWaitingContact(String oldId, String newId, int newCtId) {
		// An unknown oldId is logged and the table is left untouched.
		if (!waitingContacts.containsKey(oldId)) {
			IAQRealTimeDataManager.instance().getRtdmLog().log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "OverallIAQStats: Contact " + oldId + " does not exist in list of overall waiting contacts", "OverallIAQStats(replaceWaitingContact)"});
			return;
		}

		// carry the mismatch count over to the new key
		MismatchCounter mc = (MismatchCounter)waitingContacts.remove(oldId);
		// The new entry keeps the old mismatch count and takes the new int id. If newId is already
		// present, that entry is overwritten and the waiting count drops by one; if newId equals
		// oldId, the entry is simply rebuilt.
		waitingContacts.put(newId, new MismatchCounter(mc.getMismatchCount(), newCtId));
	}

	public void incrementMismatchCount(String ctIdStr) {
		// Unknown ids are ignored, with no log.
		if (waitingContacts.containsKey(ctIdStr)) {
			MismatchCounter mc = (MismatchCounter)waitingContacts.get(ctIdStr);
			mc.incrementMismatchCount();
		}
	}

	public int getMismatchCount(String ctId) {
		if (waitingContacts.containsKey(ctId)) {
			MismatchCounter mc = (MismatchCounter)waitingContacts.get(ctId);
			return mc.getMismatchCount();
		}
		// An absent id reads as 0, the same as the value a newly added contact's counter is built
		// with.
		return 0;
	}

	/**
	 * Overwrites these stats directly, without notifying remote clients
	 */
	public void overwriteNumHandledContacts(long nHandledContacts) {
		this.nHandledContacts = nHandledContacts;
	}

	public void overwriteNumAbandonedContacts(long nAbandonedContacts) {
		this.nAbandonedContacts = nAbandonedContacts;
	}

	public void overwriteAvgTalkDuration(long avgTalkDuration) {
		this.avgTalkDuration = avgTalkDuration;
	}

	public void overwriteLongestTalkDuration(long longestTalkDuration) {
		this.longestTalkDuration = longestTalkDuration;
	}

	public void overwriteAvgWaitDuration(long avgWaitDuration) {
		this.avgWaitDuration = avgWaitDuration;
	}

	public void overwriteLongestWaitDuration(long longestWaitDuration) {
		this.longestWaitDuration = longestWaitDuration;
	}

	public void overwriteNumCompletedContacts(long nCompletedContacts) {
		this.nCompletedContacts = nCompletedContacts;
	}

	/** Outbound Preview */

	public void decrementNumOutboundPreviewedContacts() {
		// Same zero guard as the ESD decrement.
		if (nOutboundPreviewedContacts <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumOutboundPreviewedContacts cannot be negative", "OverallICDStats(NumOutboundPreviewedContacts)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nOutboundPreviewedContacts--;
		} else {
			nOutboundPreviewedContacts--;
		}
	}

	/** Outbound Connected */

	public void decrementNumOutboundConnectedContacts() {
		if (nOutboundConnectedContacts <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumOutboundConnectedContacts cannot be negative", "OverallICDStats(NumOutboundConnectedContacts)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nOutboundConnectedContacts--;
		} else {
			nOutboundConnectedContacts--;
		}
	}

	/** Outbound Active Contacts */

	public void decrementNumOutboundActiveContacts() {
		// Same zero guard as the ESD decrement.
		if (nOutboundActiveContacts <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumOutboundActiveContacts cannot be negative", "OverallICDStats(NumOutboundActiveContacts)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nOutboundActiveContacts--;
		} else {
			nOutboundActiveContacts--;
		}
	}

	/** Outbound TimedOut Contacts */

	public void decrementNumOutboundTimedOutContacts() {
		if (nOutboundTimedOutContacts <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumOutboundTimedOutContacts cannot be negative", "OverallICDStats(NumOutboundTimedOutContacts)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nOutboundTimedOutContacts--;
		} else {
			nOutboundTimedOutContacts--;
		}
	}

	/**
	 * The increments have no upper check; only the decrements are guarded.
	 */
	public void incrementNumOutboundPreviewedContacts()	{ nOutboundPreviewedContacts++; }
	public void incrementNumOutboundConnectedContacts()	{ nOutboundConnectedContacts++; }
	public void incrementNumOutboundActiveContacts()	{ nOutboundActiveContacts++; }
	public void incrementNumOutboundTimedOutContacts()	{ nOutboundTimedOutContacts++; }

	/** Outbound Offered Contacts */
	public void incrementNumOutboundOfferedContacts() {
		nOutboundOfferedContacts++;
		// Goes through the method rather than the field, with the same effect as the direct double
		// increments used by the other paired counters below.
		incrementNumOutboundActiveOfferedContacts();
	}

	public void incrementNumOutboundActiveOfferedContacts()	{ nOutboundActiveOfferedContacts++; }

	public void decrementNumOutboundActiveOfferedContacts() {
		if (nOutboundActiveOfferedContacts <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumnOutboundActiveOfferedContacts cannot be negative", "OverallICDStats(NumnOutboundActiveOfferedContacts)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nOutboundActiveOfferedContacts--;
		} else {
			nOutboundActiveOfferedContacts--;
		}
	}

	/** Outbound Accepted Contacts */

	public void incrementNumOutboundAcceptedContacts() {
		nOutboundAcceptedContacts++;
		// The total and active counts rise together; resetStats later resets the total to the
		// active value.
		nOutboundActiveAcceptedContacts++;
	}

	public void decrementNumOutboundActiveAcceptedContacts() {
		if (nOutboundActiveAcceptedContacts <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumnOutboundActiveAcceptedContacts cannot be negative", "OverallICDStats(NumnOutboundActiveAcceptedContacts)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nOutboundActiveAcceptedContacts--;
		} else {
			nOutboundActiveAcceptedContacts--;
		}
	}

	public void decrementNumOutboundAcceptedContacts() {
		// Lowers only the total; the active accepted count has its own decrement, and nothing here
		// ties the two together.
		if (nOutboundAcceptedContacts <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumnOutboundAcceptedContacts cannot be negative", "OverallICDStats(NumnOutboundAcceptedContacts)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nOutboundAcceptedContacts--;
		} else {
			nOutboundAcceptedContacts--;
		}
	}

	/** Outbound Requested Callback */

	public void incrementNumOutboundRequestedCallback() {
		nOutboundRequestedCallback++;
		nOutboundActiveRequestedCallback++;
	}

	public void decrementNumOutboundRequestedCallback() {
		if (nOutboundRequestedCallback <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumOutboundRequestedCallback cannot be negative", "OverallICDStats(NumOutboundRequestedCallback)"});
			// When the total is at zero and the flag is on, neither counter moves, even if the
			// active count is still positive. Example: total 0 and active 1 stay as they are with
			// the flag on; with it off they become -1 and 0.
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
				nOutboundRequestedCallback--;
				decrementNumOutboundActiveRequestedCallback();
			}
		} else {
			nOutboundRequestedCallback--;
			// The active count is lowered through its own guarded method, which can log a second
			// time.
			decrementNumOutboundActiveRequestedCallback();
		}
	}

	public void decrementNumOutboundActiveRequestedCallback() {
		if (nOutboundActiveRequestedCallback <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumOutboundActiveRequestedCallback cannot be negative", "OverallICDStats(NumOutboundActiveRequestedCallback)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nOutboundActiveRequestedCallback--;
		} else {
			nOutboundActiveRequestedCallback--;
		}
	}

	/** Outbound VoiceCalls */

	public void incrementNumOutboundVoiceCalls() {
		nOutboundVoiceCalls++;
		nOutboundActiveVoiceCalls++;
	}

	public void decrementNumOutboundVoiceCalls() {
		if (nOutboundVoiceCalls <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumOutboundVoiceCalls cannot be negative", "OverallICDStats(NumOutboundVoiceCalls)"});
			// Same paired pattern as the callback decrement: the total and active counts move
			// together, or neither moves.
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
				nOutboundVoiceCalls--;
				decrementNumOutboundActiveVoiceCalls();
			}
		} else {
			nOutboundVoiceCalls--;
			decrementNumOutboundActiveVoiceCalls();
		}
	}

	public void decrementNumOutboundActiveVoiceCalls() {
		if (nOutboundActiveVoiceCalls <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumOutboundActiveVoiceCalls cannot be negative", "OverallICDStats(NumOutboundActiveVoiceCalls)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nOutboundActiveVoiceCalls--;
		} else {
			nOutboundActiveVoiceCalls--;
		}
	}

	/** Outbound AnsweringMachine */

	public void incrementNumOutboundAnsweringMachine() {
		nOutboundAnsweringMachine++;
		nOutboundActiveAnsweringMachine++;
	}

	public void decrementNumOutboundAnsweringMachine() {
		if (nOutboundAnsweringMachine <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumOutboundAnsweringMachine cannot be negative", "OverallICDStats(NumOutboundAnsweringMachine)"});
			// Same paired pattern as the callback decrement.
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
				nOutboundAnsweringMachine--;
				decrementNumOutboundActiveAnsweringMachine();
			}
		} else {
			nOutboundAnsweringMachine--;
			decrementNumOutboundActiveAnsweringMachine();
		}
	}

	public void decrementNumOutboundActiveAnsweringMachine() {
		if (nOutboundActiveAnsweringMachine <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumOutboundActiveAnsweringMachine cannot be negative", "OverallICDStats(NumOutboundActiveAnsweringMachine)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nOutboundActiveAnsweringMachine--;
		} else {
			nOutboundActiveAnsweringMachine--;
		}
	}

	/** Outbound Invalid Number */

	public void incrementNumOutboundInvalidNumber()	 {
		nOutboundInvalidNumber++;
		nOutboundActiveInvalidNumber++;
	}

	public void decrementNumOutboundInvalidNumber() {
		if (nOutboundInvalidNumber <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumOutboundInvalidNumbe cannot be negative", "OverallICDStats(NumOutboundInvalidNumbe)"});
			// Same paired pattern as the callback decrement.
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) {
				nOutboundInvalidNumber--;
				decrementNumOutboundActiveInvalidNumber();
			}
		} else {
			nOutboundInvalidNumber--;
			decrementNumOutboundActiveInvalidNumber();
		}
	}

	public void decrementNumOutboundActiveInvalidNumber() {
		if (nOutboundActiveInvalidNumber <= 0) {
			Log rtdmLog = IAQRealTimeDataManager.instance().getRtdmLog();
			// Logs the same message text as the total-count method, so the log entries alone do
			// not tell the two apart.
			rtdmLog.log("STAT_CONDITION_FAILED", new Object[]{IAQRealTimeDataManager.getModuleInfo(), "Overall ICD Stats: NumOutboundInvalidNumbe cannot be negative", "OverallICDStats(NumOutboundInvalidNumbe)"});
			if (!SubsystemRmCm.instance().getCheckRTDMCountersFlag()) nOutboundActiveInvalidNumber--;
		} else {
			nOutboundActiveInvalidNumber--;
		}
	}

	/** Outbound Rejected Contacts */

	public void incrementNumOutboundRejectedContacts() {
		// Reset to zero by both reset methods.
		nOutboundRejectedContacts++;
	}

	/** Outbound Closed Contacts */

	public void incrementNumOutboundClosedContacts() {
		// Reset to zero by both reset methods.
		nOutboundClosedContacts++;
	}

	/** Outbound Avg TalkDuration */

	public void setAvgOutboundTalkDuration(long avgTalkDuration) {
		// Stored only and not pushed to remote clients; both reset methods clear it.
		this.avgOutboundTalkDuration = avgTalkDuration;
	}

	/** Outbound Longest TalkDuration */

	public void setLongestOutboundTalkDuration(long longestTalkDuration) {
		// Stored only and not pushed to remote clients; both reset methods clear it.
		this.longestOutboundTalkDuration = longestTalkDuration;
	}

}
