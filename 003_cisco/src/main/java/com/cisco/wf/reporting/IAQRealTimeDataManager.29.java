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
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Listens for contact, CSQ, resource and outbound events and keeps real-time stats per contact,
 * CSQ, resource, campaign and overall.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener,
        EsdListener, RsrcListener, OutboundListener, LogLevels,
        LogRealTimeFailures, Mnemonics, DataStructureMonitor {

    /**
     * Starts as null and must be assigned before any print or sync method runs, since each one
     * calls it without a null check.
     */
    private static Log rtdmLog = null;
    private Vector<String> workingOBAgents = new Vector<String>();

    private OverallIAQStats overallIAQStats = new OverallIAQStats();
    /**
     * Concurrent maps let the dump methods iterate without ConcurrentModificationException. The
     * values seen may or may not include updates made during the iteration.
     */
    private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
    private Map<Integer, CampaignIAQStats> campaignIAQTable = new ConcurrentHashMap<Integer, CampaignIAQStats>();
    private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>();
    private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();
    /**
     * Null means no contact is currently waiting. printStats then prints
     * "longestCurrentlyWaitingContact:null".
     */
    private ContactIAQStats longestCurrentlyWaitingContact = null;

    /**
     * A quick and dirty (ugly) dump method to dump ICD real time stats
     */
    public void printStats() {

        StringBuffer stats = new StringBuffer();

        // The whole dump is built only when XDEBUG is enabled, so the cost of formatting is paid
        // only at that level.
        if (rtdmLog.isEnabled(XDEBUG)) {

            stats.append("Dumping ICD real time stats...");
            stats.append("\n");
            stats.append("ContactIAQTable contents:").append("\n");
            for (ContactIAQStats cIAQStats : contactIAQTable.values()) {
                stats.append(" ID:").append(cIAQStats.getContactId());

                stats.append(" TimeCreated:").append(cIAQStats.getTimeCreated())
                        .append("(").append(new Date(cIAQStats.getTimeCreated()).toString())
                        .append(")");

                stats.append(" isHandled:").append(cIAQStats.getIsHandled());
                stats.append(" esdHandling:").append(cIAQStats.getEsdHandling());
                stats.append(" isPresented:").append(cIAQStats.getIsPresented());

                stats.append(" TimeConnected:").append(cIAQStats.getTimeConnected())
                        .append("(").append(new Date(cIAQStats.getTimeConnected()).toString())
                        .append(")");

                // toHHMMSS takes an int, so the long duration is narrowed. An int holds at most
                // 2147483647 ms, about 596 hours.
                stats.append(" Talk Duration:").append(toHHMMSS((int) cIAQStats.getTalkDuration()));

                stats.append(" lastTalkTime:").append(cIAQStats.getLastTalkTime())
                        .append("(").append(new Date(cIAQStats.getLastTalkTime()).toString())
                        .append(")");

                stats.append(" isDisconnected:").append(cIAQStats.getIsDisconnected());
                stats.append(" isDequeuedAll:").append(cIAQStats.getIsDequeuedAll());


                // Add Esds involved for each contact
                Vector v = cIAQStats.getContactedEsds();
                StringBuffer esdsContacted = new StringBuffer();
                esdsContacted.append("   Contacted CSQs:");
                for (Enumeration e2 = v.elements(); e2.hasMoreElements();) {
                    EsdContacted esdContacted = (EsdContacted) e2.nextElement();
                    esdsContacted.append(" CSQ:").append(esdContacted.getEsdId());

                    esdsContacted.append(" isQueued:").append(esdContacted.getIsQueued());
                    esdsContacted.append(" handledThisContact:")
                            .append(esdContacted.getHandledThisContact());

                    esdsContacted.append(" TimeWaiting:")
                            .append(toHHMMSS((int) esdContacted.getTimeWaiting()));

                    esdsContacted.append(" LastTimeWaited:")
                            .append(esdContacted.getLastTimeWaited()).append("(")
                            .append(new Date(esdContacted.getLastTimeWaited()).toString()).append(")");
                }
                stats.append(esdsContacted.toString());
                stats.append("\n");
            }

            stats.append("CSQ Stats:");
            stats.append("\n");
            for (EsdIAQStats eIAQStats : esdIAQTable.values()) {
                // Values in this table are Integer contact IDs.
                Hashtable assocContacts = eIAQStats.getAssociatedContacts();
                StringBuffer assocContactsStr = new StringBuffer();
                assocContactsStr.append("\n").append("CSQ ID:").append(eIAQStats.getEsdId())
                        .append(" ").append(eIAQStats.getEsdName())
                        .append(" Associated Contacts:");
                for (Enumeration e1 = assocContacts.elements(); e1.hasMoreElements();) {
                    Integer assocContact = (Integer) e1.nextElement();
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
                stats.append(" numCompletedHandledContacts:")
                        .append(eIAQStats.getNumCompletedHandledContacts());
                stats.append(" avgTalkDuration:").append(eIAQStats.getAvgTalkDuration());
                stats.append(" longestTalkDuration:").append(eIAQStats.getLongestTalkDuration());
                stats.append(" avgWaitDuration:").append(eIAQStats.getAvgWaitDuration());
                stats.append(" longestWaitDuration:").append(eIAQStats.getLongestWaitDuration());
                stats.append(" longestCurrentlyWaitingDuration:")
                        .append(eIAQStats.getLongestCurrentlyWaitingDuration());
                stats.append(" numAvailResources:").append(eIAQStats.getNumAvailResources());
                stats.append(" numInSessionResources:").append(eIAQStats.getNumInSessionResources());
                stats.append(" numUnavailResources:").append(eIAQStats.getNumUnavailResources());
                stats.append(" numUnavailResReasonMap:").append(eIAQStats.getNumUnavailResReasonMap());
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
            stats.append(" numCompletedHandledContacts:")
                    .append(overallIAQStats.getNumCompletedHandledContacts());
            stats.append(" avgTalkDuration:").append(overallIAQStats.getAvgTalkDuration());
            stats.append(" avgWaitDuration:").append(overallIAQStats.getAvgWaitDuration());
            stats.append(" longestTalkDuration:").append(overallIAQStats.getLongestTalkDuration());
            stats.append(" longestWaitDuration:").append(overallIAQStats.getLongestWaitDuration());
            stats.append(" longestCurrentlyWaitingDuration::")
                    .append(overallIAQStats.getLongestCurrentlyWaitingDuration());
            // The field is null when no contact is waiting, so it is checked before reading the
            // ID.
            if (longestCurrentlyWaitingContact != null) {
                stats.append(" longestCurrentlyWaitingContact:")
                        .append(longestCurrentlyWaitingContact.getContactId());
            } else {
                stats.append(" longestCurrentlyWaitingContact:null");
            }
            stats.append(" numLoggedInResources:").append(overallIAQStats.getNumLoggedInResources());
            stats.append(" numSelectedResources:").append(overallIAQStats.getNumSelectedResources());
            stats.append(" numWorkResources:").append(overallIAQStats.getNumWorkResources());
            stats.append(" numUnavailableResources:").append(overallIAQStats.getNumUnavailResources());
            stats.append(" numberAvailableResources:").append(overallIAQStats.getNumAvailResources());
            stats.append(" numberInSessionResources:").append(overallIAQStats.getNumInSessionResources());

            stats.append("Number of outbound active contacts: "+ overallIAQStats.getNumOutboundActiveContacts());
            stats.append ("Number of outbound accepted contacts: " + overallIAQStats.getNumOutboundAcceptedContacts());
            stats.append ("Number of outbound requested callback: " + overallIAQStats.getNumOutboundRequestedCallback());
            stats.append ("Number of outbound voice calls: " + overallIAQStats.getNumOutboundVoiceCalls());
            stats.append ("Number of outbound rejected contacts: " + overallIAQStats.getNumOutboundRejectedContacts());
            stats.append ("Number of outbound closed contacts: " + overallIAQStats.getNumOutboundClosedContacts());
            stats.append ("Average outbound talk duration: " + overallIAQStats.getAvgOutboundTalkDuration());
            stats.append ("Longest outbound talk duration: " + overallIAQStats.getLongestOutboundTalkDuration());

            stats.append("\n");

            stats.append("Campaign ICD Stats:");
            stats.append("\n");

            for (CampaignIAQStats cIAQStats : campaignIAQTable.values()) {
                stats.append("CampaignName: " +cIAQStats.getCampaignName());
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

            // Outbound contacts come from CampaignIAQStats' table, not contactIAQTable, and only
            // their ID and creation time are dumped.
            for (ContactIAQStats cIAQStats : CampaignIAQStats.getContactIAQTable().values()) {
                stats.append(" ID:").append(cIAQStats.getContactId());

                stats.append(" TimeCreated:").append(cIAQStats.getTimeCreated())
                        .append("(").append(new Date(cIAQStats.getTimeCreated()).toString())
                        .append(")");

                stats.append("\n");
            }

            stats.append("\n");
            stats.append("Working OB Agents:");
            stats.append("\n");

            // Indexed access to the Vector; each get is synchronized on its own, but the loop as a
            // whole is not.
            for (int i=0; i<workingOBAgents.size(); i++) {
                stats.append(workingOBAgents.get(i) + " ");
            }

            rtdmLog.debug(XDEBUG, stats.toString());

        }

    }

    /**
     * A quick and dirty (ugly) dump method to dump ICD real time stats
     */
    public void printRsrcStats() {
        StringBuffer stats = new StringBuffer();

        // Same guard as printStats: nothing is formatted unless XDEBUG is enabled.
        if (rtdmLog.isEnabled(XDEBUG)) {

            stats.append("Dumping ICD real time stats...");
            stats.append("\n");
            stats.append("ResourceIAQTable contents:").append("\n");

            // Resources are keyed by string ID.
            for (Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap.entrySet()) {
                ResourceIAQStats rIAQStats = entry.getValue();
                stats.append(" ID:").append(rIAQStats.getResourceId());
                stats.append(" Name:").append(rIAQStats.getResourceName());

                stats.append(" numHandledContacts:").append(rIAQStats.getNumHandledContacts());
                stats.append(" numPresentedContacts:").append(rIAQStats.getNumPresentedContacts());
                stats.append(" numCompletedContacts:").append(rIAQStats.getNumCompletedContacts());

                stats.append(" avgTalkDuration:").append(rIAQStats.getAvgTalkDuration());
                stats.append(" avgReadyDuration:").append(rIAQStats.getAvgReadyTime());
                stats.append(" avgNotReadyDuration:").append(rIAQStats.getAvgNotReadyTime());
                stats.append(" avgWorkDuration:").append(rIAQStats.getAvgWorkDuration());

                stats.append(" maxReadyDuration:").append(rIAQStats.getMaxReadyTime());
                stats.append(" maxNotReadyDuration:").append(rIAQStats.getMaxNotReadyTime());
                stats.append(" maxWorkDuration:").append(rIAQStats.getMaxWorkTime());

                stats.append(" totalNotReadyDuration:")
                        .append(rIAQStats.getTotalNotReadyTime());
                stats.append(" totalReadyDuration:").append(rIAQStats.getTotalReadyTime());
                stats.append(" totalWorkDuration:").append(rIAQStats.getTotalWorkTime());
                stats.append(" totalTalkDuration:").append(rIAQStats.getTotalTalkTime());
                stats.append(" totalHoldDuration:").append(rIAQStats.getTotalHoldTime());
                stats.append(" totalOtherDuration:").append(rIAQStats.getOtherTime());

                stats.append(" logonDuration:").append(rIAQStats.getLogonDuration());
                stats.append(" longestTalkDuration:").append(rIAQStats.getLongestTalkDuration());

                stats.append(" avgHoldDuration:").append(rIAQStats.getAvgHoldDuration());
                stats.append(" longestHoldDuration:").append(rIAQStats.getLongestHoldDuration());

                stats.append ("Num Outbound Accepted Contacts: " + rIAQStats.getNumOutboundAcceptedContacts());
                stats.append ("Num Outbound Rejected Contacts: " + rIAQStats.getNumOutboundRejectedContacts());
                stats.append ("Num Outbound Closed Contacts: " + rIAQStats.getNumOutboundClosedContacts());
                stats.append ("Avg Outbound Talk Duration: " + rIAQStats.getAvgOutboundTalkDuration());
                stats.append ("Avg Outbound Hold Duration: " + rIAQStats.getAvgOutboundHoldDuration());
                stats.append ("Longest Outbound Talk Duration: " + rIAQStats.getLongestOutboundTalkDuration());
                stats.append ("Longest Outbound Hold Duration: " + rIAQStats.getLongestOutboundHoldDuration());

                stats.append("\n");
            }

            rtdmLog.debug(XDEBUG, stats.toString());

        }
    }

    /**
     * Logs at XDEBUG5, not XDEBUG, and prints durations in whole seconds.
     */
    private void printRsrcStats(ResourceIAQStats rIAQStats) {
        StringBuffer stats = new StringBuffer();
        if (rtdmLog.isEnabled(XDEBUG5)) {
            stats.append("ResourceIAQ contents: printed in seconds").append("\n");
            stats.append("ResourceIAQ contents -  ID:").append(rIAQStats.getResourceId());
            stats.append("\n ResourceIAQ contents - Name:").append(rIAQStats.getResourceName());

            stats.append("\n ResourceIAQ contents - numHandledContacts:").append(rIAQStats.getNumHandledContacts());
            stats.append("\n ResourceIAQ contents - numPresentedContacts:").append(rIAQStats.getNumPresentedContacts());

            // Integer division by 1000 truncates, so 1999 ms prints as 1.
            stats.append("\n ResourceIAQ contents - avgReadyDuration:").append(rIAQStats.getAvgReadyTime()/1000L);
            stats.append("\n ResourceIAQ contents - avgNotReadyDuration:").append(rIAQStats.getAvgNotReadyTime()/1000L);
            stats.append("\n ResourceIAQ contents - avgWorkDuration:").append(rIAQStats.getAvgWorkDuration()/1000L);

            stats.append("\n ResourceIAQ contents - maxReadyDuration:").append(rIAQStats.getMaxReadyTime()/1000L);
            stats.append("\n ResourceIAQ contents - maxNotReadyDuration:").append(rIAQStats.getMaxNotReadyTime()/1000L);
            stats.append("\n ResourceIAQ contents - maxWorkDuration:").append(rIAQStats.getMaxWorkTime()/1000L);

            stats.append("\n ResourceIAQ contents - totalNotReadyDuration:").append(rIAQStats.getTotalNotReadyTime()/1000L);
            stats.append("\n ResourceIAQ contents - totalReadyDuration:").append(rIAQStats.getTotalReadyTime()/1000L);
            stats.append("\n ResourceIAQ contents - totalWorkDuration:").append(rIAQStats.getTotalWorkTime()/1000L);

            stats.append("\n ResourceIAQ contents - totalTalkDuration:").append(rIAQStats.getTotalTalkTime()/1000L);
            stats.append("\n ResourceIAQ contents - totalHoldDuration:").append(rIAQStats.getTotalHoldTime()/1000L);

            // Window 1 and window 2 are labelled as the 5 minute and 30 minute averages.
            stats.append("\n ResourceIAQ contents - 5 min talking:").append(rIAQStats.getAvgTalkingWindow1()/1000L);
            stats.append("\n ResourceIAQ contents - 30 min talking:").append(rIAQStats.getAvgTalkingWindow2()/1000L);
            stats.append("\n ResourceIAQ contents - 5 min hold:").append(rIAQStats.getAvgHoldWindow1()/1000L);
            stats.append("\n ResourceIAQ contents - 30 min hold:").append(rIAQStats.getAvgHoldWindow2()/1000L);

            stats.append("\n ResourceIAQ contents - logonDuration:").append(rIAQStats.getLogonDuration()/1000L);

            // Converted to seconds like the other durations.
            stats.append("\n ResourceIAQ contents - avgSppedOfAnswer:").append(rIAQStats.getAvgSpeedOfAnswer()/1000L);
            rtdmLog.debug(XDEBUG5, stats.toString());
        }
  }

    // Converts time in millisecs to a string in H:MM:SS format
    private static String toHHMMSS(int time) {

        String result = "";

        if (time >= 3600000) {

            // Whole hours. The remainder after removing them is what the minute step sees.
            int nHours = time / 3600000;

            result += (nHours + ":");
            time -= ((time / 3600000) * 3600000);
        } else {
            result += "0:";
        }

        if (time >= 60000) {

            int nMinutes = time / 60000;

            // Minutes are padded to two digits, e.g. 7 becomes "07".
            result += (nMinutes < 10
                       ? ("0" + nMinutes + ":")
                       : (nMinutes + ":"));
            // Keep only the part under a minute for the seconds step.
            time -= ((time / 60000) * 60000);
        } else {
            result += "00:";
        }

        if (time >= 1000) {

            int nSeconds = time / 1000;

            // Seconds are padded to two digits. Milliseconds left over are not printed.
            result += (nSeconds < 10
                       ? ("0" + nSeconds)
                       : ("" + nSeconds));
        } else {
            result += "00";
        }

        return result;
    }

    /**
     * Synchronizes the waiting contacts of OverallIAQStats and of every CSQ
     * with the contact manager.
     */
    public void syncWaitingContacts() {
        // The debug message is only built when DEBUG is enabled.
        if (rtdmLog.isEnabled(DEBUG)) {
            rtdmLog.debug(DEBUG, "Running RTDM syncWaitingContacts");
        }
        // Overall stats are reconciled first, then each CSQ in esdIAQTable.
        syncOverallWaitingContacts();  //sync OverallIAQStats;

        for (EsdIAQStats eIAQStats : esdIAQTable.values()) {
            syncCSQWaitingContacts(eIAQStats);
        }

    }

    /**
     * Checks every contact waiting in OverallIAQStats against the contact
     * manager. The contact in CM is taken as the correct one; if a contact
     * keeps mismatching, it is manually removed from RTDM.
     */
    private void syncOverallWaitingContacts() {

        // Keys are contact IDs as strings, used for the CM lookup and the mismatch count. Values
        // are MismatchCounter objects holding the int ID used for the RTDM tables.
        Hashtable waitingContacts = overallIAQStats.getWaitingContacts();

        com.cisco.wf.subsystems.rmcm.CallContact c = null;
        String s = null;

        MismatchCounter mc;
        int intCtId;

        // intersect waitingContacts from RTDM and CM
        for (Enumeration e = waitingContacts.keys(); e.hasMoreElements();) {
            s = (String) e.nextElement();
            mc = (MismatchCounter) waitingContacts.get(s);

            // The int contact ID is taken from the counter, not parsed from the string key.
            intCtId = mc.getContactId();
            ContactIAQStats contactIAQStats = contactIAQTable.get(intCtId);
            if (contactIAQStats == null) {
              // Outbound contacts live in CampaignIAQStats' table rather than contactIAQTable. If
              // neither has the contact, contactIAQStats stays null, the resource cleanup below is
              // skipped, and the simulated disconnect still runs.
              contactIAQStats = (ContactIAQStats) CampaignIAQStats.getContactIAQTable().get(intCtId);
            }
            // The CM side is looked up by the string ID, and the RTDM side by the int ID.
            c = (com.cisco.wf.subsystems.rmcm.CallContact) ContactMgr.getRmCmContact(s);

            // dont remove a confToRP contact that appears in waiting state
            if ((contactIAQStats != null) && contactIAQStats.getIsConfToRPContact()){
                rtdmLog.debug(
                        "syncOverallWaitingContacts, ignoring contact: " + intCtId
                        + "[" + s + "] since this is a conf to RP contact");
                continue;
            } else if ((c == null) || (c.getESDs().size() == 0)) {
                overallIAQStats.incrementMismatchCount(s);

                // A contact is only removed once its mismatch count is above 1, so a single pass
                // where CM lacks it or shows no CSQs does not remove it.
                if (overallIAQStats.getMismatchCount(s) > 1) {
                    rtdmLog.log("STAT_CONDITION_FAILED",
                            new Object[] {
                                getModuleInfo(),
                                "Waiting contacts in RTDM and CM should match. Manually removing waiting ct:" + s + " from overallIAQStats",
                                "OverallIAQStats"
                            });
                    if (contactIAQStats != null) {
                      // Detach the contact from every resource it is connected to before the
                      // disconnect is simulated.
                      Vector connRsrcs = contactIAQStats.getConnectedResources();
                    // remove the contact from its connected resources in RTDM state
                    for (int i=0; i<connRsrcs.size(); i++) {
                        String rsrc = (String) connRsrcs.elementAt(i);
                            ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap.get(rsrc);
                        rIAQStats.removeContactConnected(mc.getContactId());
                    }
                    }
                    // simulate a Disconnect event to perform all related tasks
                    contactDisconnected(mc.getContactId(),0, s,true, System.currentTimeMillis());

                    // If the simulated disconnect left the contact in the overall waiting list,
                    // the decrement is done here directly.
                    if (overallIAQStats.getWaitingContacts().containsKey(s)) {
                        rtdmLog.log("STAT_CONDITION_FAILED",
                                    new Object[] {
                                        getModuleInfo(),
                                        "Removing ct: " + s + " from OverallIAQStats' list of waiting cts",
                                        "OverallIAQStats"
                                    });
                        rtdmLog.debug("syncOverallWaitingContacts, manually decrementNumWaitingContacts");
                        overallIAQStats.decrementNumWaitingContacts(s);
                        // Recomputed after the decrement so the cached longest waiting contact
                        // does not keep pointing at the contact just removed.
                        ContactIAQStats lcwc=findLongestCurrentlyWaitingContact(null);
                        longestCurrentlyWaitingContact = lcwc;
                        if (lcwc ==null)
                            rtdmLog.debug("syncOverallWaitingContacts, setting longest currently waiting ct:"+ (lcwc==null?null:new Integer(lcwc.getContactId()) ));
                        else
                            rtdmLog.debug("syncOverallWaitingContacts, setting longest currently waiting ct:"+ (lcwc==null?null:new Integer(lcwc.getContactId()) ));
                    }
                } // end if mismatchCount > 1
            } // end manual contact removal
        } // end check for all contacts in OverallIAQStats
    }
}
