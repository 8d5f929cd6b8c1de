/*
 * Keeps in-memory real-time statistics for contacts, CSQs, resources and campaigns, plus an
 * overall aggregate, and writes them to the ICD_RTDM log at XDEBUG level. Inbound contacts are
 * keyed by Integer contact ID in contactIAQTable, while outbound contacts live in the static table
 * on CampaignIAQStats, so lookups fall back from one to the other. A dump thread is started and
 * stopped through a single field, so at most one is referenced at a time. syncWaitingContacts
 * reconciles the cached waiting contacts with CM, counts mismatches per contact, and forces a
 * disconnect once a count passes WAITING_CONTACT_MISMATCH_THRESHOLD. It then recomputes the shared
 * longestCurrentlyWaitingContact pointer.
 */
package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.SubsystemRmCm;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Caches the real time ICD statistics for contacts, CSQs, resources
 * and campaigns.
 */
public final class IAQRealTimeDataManager
	implements 	Runnable,
				ContactListener,
				EsdListener,
				RsrcListener,
				OutboundListener,
				LogLevels,
				LogRealTimeFailures,
				Mnemonics,
				DataStructureMonitor
{
	/** The log sub facility name */
	private static String SUB_FACILITY_NAME = "ICD_RTDM";
	
	/**
	 * Static logger shared by every instance; its isEnabled checks decide whether the dump methods
	 * build any output at all.
	 */
	private static Log rtdmLog = Log.getLog(SUB_FACILITY_NAME);
	

	/**
	 * Holds agent entries as Strings, since printStats casts each element to String when listing
	 * them.
	 */
	private Vector workingOBAgents = new Vector();
	/**
	 * Class that holds the overall ICD statistics
	 */
	private OverallIAQStats overallIAQStats = new OverallIAQStats();
	/**
	 * This hashtable holds the statistics related to each resource.
	 * The key of the hashtable is the resource ID and the Object stored in
	 * the hash table is the ResourceIAQStats.
	 */
	private Hashtable resourceIAQTable = new Hashtable();
	/**
	 * This hashtable holds the statistics related to each campaign.
	 * The Object stored in the hashtable is the CampaignIAQStats.
	 */
	private Hashtable campaignIAQTable = new Hashtable();
	/**
	 * This hashtable holds the statistics related to each ESD.
	 * The Object stored in the hash table is the EsdIAQStats.
	 */
	private Hashtable esdIAQTable = new Hashtable();
	/**
	 * This hashtable holds the statistics related to each contact.
	 * The key of the hashtable is the contact ID and the Object stored in 
	 * the hashtable is the ContactIAQStats.
	 */
	private Hashtable contactIAQTable = new Hashtable();
	
	/**
	 * Thread that periodically logs the RTDM stats cached
	 */
	private ICDRealTimeStatsDumpThread icdStatsDumpThread = null;
	
	/**
	 * Points to the longest currently waiting contact
	 */
	private ContactIAQStats longestCurrentlyWaitingContact = null;
	
	/**
	 * Number of times a waiting contact may be found missing in CM before it is removed from RTDM
	 */
	public static int WAITING_CONTACT_MISMATCH_THRESHOLD = 1;
	
	/**
	 * Starts up the thread that is responsible for dumping all of the
	 * RTDM stats cached, unless the dump interval is 0
	 */
	private void startICDStatsDumpThread() {
		// Stops any running dump thread before creating a new one, so a restart never leaves two
		// threads dumping stats.
		if (icdStatsDumpThread != null) {
			stopICDStatsDumpThread();
		}
		// An interval of 0 disables dumping; because the old thread was already stopped above,
		// calling this with interval 0 turns dumping off entirely.
		if (SubsystemRmCm.instance().getICDStatsDumpInterval() == 0) {
			return;
		}
		icdStatsDumpThread = new ICDRealTimeStatsDumpThread(SUB_FACILITY_NAME
                                                            , "ICDRealTimeStatsDumpThread"
                                                            , SUB_FACILITY_NAME);
		icdStatsDumpThread.start();
	}
	
	/**
	 * Stops the thread that is responsible for dumping all of the 
	 * RTDM stats cached  
	 */
	private void stopICDStatsDumpThread() {
		// Clearing the reference after stopWorking lets a later start or stop skip this thread
		// instead of stopping it a second time.
		if (icdStatsDumpThread != null) {
			icdStatsDumpThread.stopWorking();
			icdStatsDumpThread = null;
		}
	}
	
	/**
	 * Prints the stats for the ICD (contact + esd + overall + campaign + outbound)
	 * if logging level is on.
	 */
	public void printStats() {
		StringBuffer stats = new StringBuffer();
		// The whole buffer is built only when XDEBUG is enabled; otherwise the method returns
		// without logging anything.
		if (rtdmLog.isEnabled(LogLevels.XDEBUG)) {
			stats.append("Dumping ICD real time stats...");
			stats.append("\n");
			stats.append("ContactIAQTable contents:").append("\n");
			// Hashtable enumeration order is unspecified, so contacts appear in no particular
			// order in the dump.
			Enumeration contactEntries = contactIAQTable.elements();
			while(contactEntries.hasMoreElements()) {
				ContactIAQStats cIAQStats = (ContactIAQStats)contactEntries.nextElement();
				stats.append(" ID:").append(cIAQStats.getContactId());
				// Each timestamp is written both as raw milliseconds and as a Date string; a value
				// of 0 prints the epoch date.
				stats.append(" TimeCreated:").append(cIAQStats.getTimeCreated())
					.append("(").append(new Date(cIAQStats.getTimeCreated()).toString()).append(")");
				stats.append(" isHandled:").append(cIAQStats.getIsHandled());
				stats.append(" esdHandling:").append(cIAQStats.getEsdHandling());
				stats.append(" isPresented:").append(cIAQStats.getIsPresented());
				stats.append(" TimeConnected:").append(cIAQStats.getTimeConnected())
					.append("(").append(new Date(cIAQStats.getTimeConnected()).toString()).append(")");
				// The long talk duration is cast to int before formatting, for example 65000 ms
				// prints as 0:01:05.
				stats.append(" Talk Duration:").append(toHHMMSS((int)cIAQStats.getTalkDuration()));
				stats.append(" lastTalkTime:").append(cIAQStats.getLastTalkTime())
					.append("(").append(new Date(cIAQStats.getLastTalkTime()).toString()).append(")");
				stats.append(" isDisconnected:").append(cIAQStats.getIsDisconnected());
				stats.append(" isDequeuedAll:").append(cIAQStats.getIsDequeuedAll());
				Vector contactedEsds = cIAQStats.getContactedEsds();
				StringBuffer esdsContacted = new StringBuffer();
				esdsContacted.append("   Contacted CSQs:");
				// All CSQs this contact reached are appended on the same line as the contact, each
				// with its queued and handled flags.
				Enumeration contactedEsdEntries = contactedEsds.elements();
				while(contactedEsdEntries.hasMoreElements()) {
					EsdContacted esdContacted = (EsdContacted)contactedEsdEntries.nextElement();
					esdsContacted.append(" CSQ:").append(esdContacted.getEsdId());
					esdsContacted.append(" isQueued:").append(esdContacted.getIsQueued());
					esdsContacted.append(" handledThisContact:").append(esdContacted.getHandledThisContact());
					esdsContacted.append(" TimeWaiting:").append(toHHMMSS((int)esdContacted.getTimeWaiting()));
					esdsContacted.append(" LastTimeWaited:").append(esdContacted.getLastTimeWaited())
						.append("(").append(new Date(esdContacted.getLastTimeWaited()).toString()).append(")");
				}
				stats.append(esdsContacted.toString());
				stats.append("\n");
			}
			stats.append("CSQ Stats:");
			stats.append("\n");
			Enumeration esdEntries = esdIAQTable.elements();
			while(esdEntries.hasMoreElements()) {
				EsdIAQStats eIAQStats = (EsdIAQStats)esdEntries.nextElement();
				
				// The associated-contacts table holds Integer contact IDs as values, and these are
				// printed space-separated after the CSQ ID and name.
				Hashtable assocContacts = eIAQStats.getAssociatedContacts();
				StringBuffer assocContactsStr = new StringBuffer();
				assocContactsStr.append("\n").append("CSQ ID:").append(eIAQStats.getEsdId()).append(" ").append(eIAQStats.getEsdName()).append(" Associated Contacts:");
				Enumeration assocContactEntries = assocContacts.elements();
				while(assocContactEntries.hasMoreElements()) {
					Integer assocContact = (Integer)assocContactEntries.nextElement();
					assocContactsStr.append("ContactID:").append(assocContact).append(" ");
				}
				assocContactsStr.append("\n");
				stats.append(assocContactsStr.toString());
								
				stats.append(" numLoggedInResources:").append(eIAQStats.getNumResources());
				stats.append(" numTotalContacts:").append(eIAQStats.getNumTotalContacts());
				stats.append(" numWaitingContacts:").append(eIAQStats.getNumWaitingContacts())
					.append("[").append(eIAQStats.getWaitingContactsStr()).append("]");
				stats.append(" numHandledContacts:").append(eIAQStats.getNumHandledContacts());
				stats.append(" numAbandonedContacts:").append(eIAQStats.getNumAbandonedContacts());
				stats.append(" numDequeuedContacts:").append(eIAQStats.getNumDequeuedContacts());
				stats.append(" numCompletedContacts:").append(eIAQStats.getNumCompletedContacts());
				stats.append(" numCompletedHandledContacts:").append(eIAQStats.getNumCompletedHandledContacts());
				stats.append(" avgTalkDuration:").append(eIAQStats.getAvgTalkDuration());
				stats.append(" longestTalkDuration:").append(eIAQStats.getLongestTalkDuration());
				stats.append(" avgWaitDuration:").append(eIAQStats.getAvgWaitDuration());
				stats.append(" longestWaitDuration:").append(eIAQStats.getLongestWaitDuration());
				stats.append(" longestCurrentlyWaitingDuration:").append(eIAQStats.getLongestCurrentlyWaitingDuration());
				stats.append(" numAvailResources:").append(eIAQStats.getNumAvailResources());
				stats.append(" numInSessionResources:").append(eIAQStats.getNumInSessionResources());
				stats.append(" numUnavailResources:").append(eIAQStats.getNumUnavailResources());
				stats.append(" numWorkingResources:").append(eIAQStats.getNumWorkingResources());
				stats.append(" numSelectedResources:").append(eIAQStats.getNumSelectedResources());
			}
			stats.append("\n");
			stats.append("Overall ICD Stats:");
			stats.append("\n");
			stats.append(" numCsqs:").append(overallIAQStats.getNumEsds());
			stats.append(" numTotalContacts:").append(overallIAQStats.getNumTotalContacts());
			stats.append(" numHandledContacts:").append(overallIAQStats.getNumHandledContacts());
			stats.append(" numAbandonedContacts:").append(overallIAQStats.getNumAbandonedContacts());
			stats.append(" numWaitingContacts:").append(overallIAQStats.getNumWaitingContacts())
				.append("[").append(overallIAQStats.getWaitingContactsStr()).append("]");
			stats.append(" numCompletedContacts:").append(overallIAQStats.getNumCompletedContacts());
			stats.append(" numCompletedHandledContacts:").append(overallIAQStats.getNumCompletedHandledContacts());
			stats.append(" avgTalkDuration:").append(overallIAQStats.getAvgTalkDuration());
			stats.append(" avgWaitDuration:").append(overallIAQStats.getAvgWaitDuration());
			stats.append(" longestTalkDuration:").append(overallIAQStats.getLongestTalkDuration());
			stats.append(" longestWaitDuration:").append(overallIAQStats.getLongestWaitDuration());
			stats.append(" longestCurrentlyWaitingDuration::").append(overallIAQStats.getLongestCurrentlyWaitingDuration());
			// The pointer is null when no contact is currently waiting, so it is printed as the
			// literal null rather than dereferenced.
			if (longestCurrentlyWaitingContact != null) {
				stats.append(" longestCurrentlyWaitingContact:").append(longestCurrentlyWaitingContact.getContactId());
			} else {
				stats.append(" longestCurrentlyWaitingContact:null");
			}
			stats.append(" numLoggedInResources:").append(overallIAQStats.getNumLoggedInResources());
			stats.append(" numSelectedResources:").append(overallIAQStats.getNumSelectedResources());
			stats.append(" numWorkResources:").append(overallIAQStats.getNumWorkResources());
			stats.append(" numUnavailableResources:").append(overallIAQStats.getNumUnavailResources());
			stats.append(" numberAvailableResources:").append(overallIAQStats.getNumAvailResources());
			stats.append(" numberInSessionResources:").append(overallIAQStats.getNumInSessionResources());
			stats.append("Number of outbound active contacts: " + overallIAQStats.getNumOutboundActiveContacts());
			stats.append("Number of outbound accepted contacts: " + overallIAQStats.getNumOutboundAcceptedContacts());
			stats.append("Number of outbound requested callback: " + overallIAQStats.getNumOutboundRequestedCallback());
			stats.append("Number of outbound voice calls: " + overallIAQStats.getNumOutboundVoiceCalls());
			stats.append("Number of outbound rejected contacts: " + overallIAQStats.getNumOutboundRejectedContacts());
			stats.append("Number of outbound closed contacts: " + overallIAQStats.getNumOutboundClosedContacts());
			stats.append("Average outbound talk duration: " + overallIAQStats.getAvgOutboundTalkDuration());
			stats.append("Longest outbound talk duration: " + overallIAQStats.getLongestOutboundTalkDuration());
			stats.append("\n");
			stats.append("Campaign ICD Stats:");
			stats.append("\n");
			Enumeration campaignEntries = this.campaignIAQTable.elements();
			while(campaignEntries.hasMoreElements()) {
				CampaignIAQStats cIAQStats = (CampaignIAQStats)campaignEntries.nextElement();
				stats.append("CampaignName: " + cIAQStats.getCampaignName());
				stats.append("Num Active Contacts: " + cIAQStats.getNumActiveContacts());
				stats.append("Num Accepted Contacts: " + cIAQStats.getNumAcceptedContacts());
				stats.append("Num Requested Callback: " + cIAQStats.getNumRequestedCallback());
				stats.append("Num Voice Calls: " + cIAQStats.getNumVoiceCalls());
				stats.append("Num Rejected Contacts: " + cIAQStats.getNumRejectedContacts());
				stats.append("Num Closed Contacts: " + cIAQStats.getNumClosedContacts());
				stats.append("Avg Talk Duration: " + cIAQStats.getAvgTalkDuration());
				stats.append("Longest Talk Duration: " + cIAQStats.getLongestTalkDuration());
				stats.append("\n");
			}
			stats.append("\n");
			stats.append("Outbound Contacts Table");
			stats.append("\n");
			// This table is static on CampaignIAQStats, so outbound contacts are listed from
			// shared state rather than from this instance's own tables.
			Enumeration outboundContactEntries = CampaignIAQStats.getContactIAQTable().elements();
			while(outboundContactEntries.hasMoreElements()) {
				ContactIAQStats cIAQStats = (ContactIAQStats)outboundContactEntries.nextElement();
				stats.append(" ID:").append(cIAQStats.getContactId());
				stats.append(" TimeCreated:").append(cIAQStats.getTimeCreated())
					.append("(").append(new Date(cIAQStats.getTimeCreated()).toString()).append(")");
				stats.append("\n");
			}
			stats.append("\n");
			stats.append("Working OB Agents:");
			stats.append("\n");
			// Working outbound agents are listed on one line, each followed by a space.
			for(int i=0;i<this.workingOBAgents.size();i++) {
			    stats.append((String)this.workingOBAgents.get(i) + " ");
			}
			// Everything gathered above goes out in a single debug call, so one dump appears as a
			// single log entry.
			rtdmLog.debug(LogLevels.XDEBUG,stats.toString());
		}
	}
	
	/**
	 * Prints the stats for each resource if logging level is on.
	 */
	public void printRsrcStats() {
		StringBuffer stats = new StringBuffer();
		// Uses the same XDEBUG gate as printStats, so resource stats cost nothing when that level
		// is off.
		if (rtdmLog.isEnabled(LogLevels.XDEBUG)) {
			stats.append("Dumping ICD real time stats...");
			stats.append("\n");
			stats.append("ResourceIAQTable contents:").append("\n");
			Enumeration resourceEntries = resourceIAQTable.elements();
			while(resourceEntries.hasMoreElements()) {
				ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceEntries.nextElement();
				stats.append(" ID:").append(rIAQStats.getResourceId());
				stats.append(" Name:").append(rIAQStats.getResourceName());
				stats.append(" numHandledContacts:").append(rIAQStats.getNumHandledContacts());
				stats.append(" numPresentedContacts:").append(rIAQStats.getNumPresentedContacts());
				stats.append(" numCompletedContacts:").append(rIAQStats.getNumCompletedContacts());
				stats.append(" avgTalkDuration:").append(rIAQStats.getAvgTalkDuration());
				stats.append(" longestTalkDuration:").append(rIAQStats.getLongestTalkDuration());
				stats.append(" avgHoldDuration:").append(rIAQStats.getAvgHoldDuration());
				stats.append(" longestHoldDuration:").append(rIAQStats.getLongestHoldDuration());
				stats.append("Num Outbound Accepted Contacts: " + rIAQStats.getNumOutboundAcceptedContacts());
				stats.append("Num Outbound Rejected Contacts: " + rIAQStats.getNumOutboundRejectedContacts());
				stats.append("Num Outbound Closed Contacts: " + rIAQStats.getNumOutboundClosedContacts());
				stats.append("Avg Outbound Talk Duration: " + rIAQStats.getAvgOutboundTalkDuration());
				stats.append("Avg Outbound Hold Duration: " + rIAQStats.getAvgOutboundHoldDuration());
				stats.append("Longest Outbound Talk Duration: " + rIAQStats.getLongestOutboundTalkDuration());
				stats.append("Longest Outbound Hold Duration: " + rIAQStats.getLongestOutboundHoldDuration());
				stats.append("\n");
			}
			rtdmLog.debug(LogLevels.XDEBUG,stats.toString());
		}
	}
	
	/**
	 * Helper util function for formatted time strings in dump.
	 * 
	 * @param time duration in milliseconds
	 * @return the duration as H:MM:SS
	 */
	private static String toHHMMSS(int time) {
		// Builds H:MM:SS from milliseconds; for example 3725000 gives 1 hour, leaving 125000, then
		// 2 minutes ("02:"), leaving 5000, then 5 seconds ("05"), producing 1:02:05.
		String result = "";
		if (time >= 3600000) {
			int nHours = time / 3600000;
			result += nHours + ":";
			// Subtracting whole hours leaves only the remainder below one hour, the same as time %
			// 3600000 for non-negative input.
			time -= ((int)(time / 3600000)) * 3600000;
		} else {
			result += "0:";
		}
		if (time >= 60000) {
			int nMinutes = time / 60000;
			// Minutes are zero-padded to two digits, but hours are not padded, so 10 or more hours
			// simply produce more digits.
			result += (nMinutes < 10) ? ("0" + nMinutes + ":") : (nMinutes + ":");
			time -= ((int)(time / 60000)) * 60000;
		} else {
			result += "00:";
		}
		// Anything under one second is dropped; 999 ms prints as 0:00:00, and negative input also
		// falls through every branch to 0:00:00.
		if (time >= 1000) {
			int nSeconds = time / 1000;
			result += (nSeconds < 10) ? "0" + nSeconds : "" + nSeconds;
		} else {
			result += "00";
		}
		return result;
	}
	/**
	 * Checks the waiting contacts cached in the RTDM against the contacts
	 * known to CM, overall and for each CSQ.
	 */
	public void syncWaitingContacts() {
		if (rtdmLog.isEnabled(LogLevels.DEBUG)) {
			rtdmLog.debug(LogLevels.DEBUG,"Running RTDM syncWaitingContacts");
		}
		// The overall waiting list is reconciled first, and then each CSQ in esdIAQTable is passed
		// to syncCSQWaitingContacts.
		syncOverallWaitingContacts();
		EsdIAQStats esdStats = null;
		Enumeration esdEntries = esdIAQTable.elements();
		while(esdEntries.hasMoreElements()) {
			esdStats = (EsdIAQStats)esdEntries.nextElement();
			syncCSQWaitingContacts(esdStats);
		}
		
	}
	/**
	 * Removes overall waiting contacts that CM no longer has, or that are not
	 * associated with any esd in CM, once the mismatch threshold is exceeded.
	 */
	private void syncOverallWaitingContacts() {
		// Keys are String contact keys used to query CM; each value is a MismatchCounter that
		// carries the int contact ID used by the RTDM tables.
		Hashtable waitingContacts = overallIAQStats.getWaitingContacts();
		com.cisco.wf.subsystems.rmcm.CallContact rmCmContact = null;
		String contactKey = null;
		Enumeration keyEntries = waitingContacts.keys();
		while(keyEntries.hasMoreElements()) {
			contactKey = (String)keyEntries.nextElement();
			MismatchCounter mc = (MismatchCounter)waitingContacts.get(contactKey);
			int intCtId = mc.getContactId();
			// The inbound contact table is keyed by Integer, and a miss falls back to the outbound
			// campaign table, so either kind of contact can be found.
			ContactIAQStats contactIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(intCtId));
			if (contactIAQStats == null) {
				contactIAQStats = (ContactIAQStats)CampaignIAQStats.getContactIAQTable().get(new Integer(intCtId));
			}
			// Conference-to-RP contacts are skipped before any CM lookup, so their mismatch count
			// is never incremented here.
			if (contactIAQStats != null && contactIAQStats.getIsConfToRPContact()) {
				rtdmLog.debug("syncOverallWaitingContacts, ignoring contact: " + intCtId + "[" + contactKey + "]"
						+ " since this is a conf to RP contact");
				continue;
			}
			// CM is queried by the String key, not by the numeric contact ID.
			rmCmContact = (com.cisco.wf.subsystems.rmcm.CallContact)ContactMgr.getRmCmContact(contactKey);
			
			// A contact counts as mismatched if CM no longer has it or has it with an empty ESD
			// list.
			if (rmCmContact == null || rmCmContact.getESDs().size() == 0) {
				overallIAQStats.incrementMismatchCount(contactKey);
				// The count must be strictly greater than the threshold; a count equal to
				// WAITING_CONTACT_MISMATCH_THRESHOLD keeps the contact for another sync pass.
				if (overallIAQStats.getMismatchCount(contactKey) > WAITING_CONTACT_MISMATCH_THRESHOLD) {
					rtdmLog.log("STAT_CONDITION_FAILED", new Object[] { getModuleInfo()
			                    , "Waiting contacts in RTDM and CM should match. Manually removing waiting ct:" + contactKey + " from overallIAQStats"
			                    , "OverallIAQStats"});
	                // Remove this contact from the resources it is connected to
	                if (contactIAQStats != null) {
	                    // Connected resources are String keys into resourceIAQTable; the contact
	                    // is detached from each resource before it is disconnected.
	                    Vector connRsrcs = contactIAQStats.getConnectedResources();
	                    for(int i=0;i<connRsrcs.size();i++) {
	                        String rsrc = (String)connRsrcs.elementAt(i);
	                        ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(rsrc);
	                        rIAQStats.removeContactConnected(mc.getContactId());
	                    }
	                }
				    // Forces the disconnect path with the current time, so the contact's stats are
				    // closed out as if CM had reported the disconnect.
				    contactDisconnected(mc.getContactId()
				            , 0
                            , contactKey
                            , true
                            , System.currentTimeMillis());
    				// If the disconnect handling still left the key in the waiting list, it is
    				// removed explicitly so the overall waiting count matches CM.
    				if (overallIAQStats.getWaitingContacts().containsKey(contactKey)) {
    	                rtdmLog.log("STAT_CONDITION_FAILED", new Object[] { getModuleInfo()
    	                        , "Removing ct: " + contactKey + " from OverallIAQStats' list of waiting cts"
    	                        , "OverallIAQStats"});
    					overallIAQStats.decrementNumWaitingContacts(contactKey);
    	                // The removed contact may have been the longest waiter, so the shared
    	                // pointer is recomputed from the remaining contacts.
    	                ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(null);
    	                longestCurrentlyWaitingContact = lcwc;
    	                // Branches on null so that the debug message never calls getContactId on a
    	                // missing contact.
    	                if (lcwc == null) {
    	                	rtdmLog.debug("syncOverallWaitingContacts, setting longest currently waiting ct:" + lcwc);
    	                } else {
    	                	rtdmLog.debug("syncOverallWaitingContacts, setting longest currently waiting ct:" + lcwc.getContactId());
    	                }
    				}
				}
			}
		}
	}
}
