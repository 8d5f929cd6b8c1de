/*
 * Keeps real-time reporting statistics in memory: overall totals, plus per-resource, per-campaign
 * and per-ESD tables keyed by id. It turns them into snapshot objects for external callers or
 * prints them to the console. Campaign lookups go from a name to an id through CampaignIAQStats'
 * static map, then into the campaign table, skipping entries flagged deleted. Queue position is
 * read from the resource manager's live ESD queues, not from these tables. Queued-contact events
 * update the overall totals through a per-contact table the caller passes in, and a group of
 * helpers scans vectors of ConfToRPData records to pair consult contacts with conferenced
 * resources or CTI ports.
 */
package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.meshlist.MeshListAble;
import com.cisco.util.meshlist.MeshListGroup;
import com.cisco.util.meshlist.MeshListRef;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactHeldEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactNotAnsweredEvent;
import com.cisco.wf.subsystems.events.ContactPresentedEvent;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactTalkingEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.ESD;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The public readers that touch the statistics tables (the two campaign snapshot methods and
 * dumpIAQStats) are synchronized on this instance, so they cannot interleave with each other;
 * getContactPositionInQueue is not synchronized because it reads only resource manager data.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener,
        OutboundListener, LogLevels,
        LogRealTimeFailures, Mnemonics, DataStructureMonitor {

    /**
     * One log shared by all instances. XDEBUG messages are wrapped in isEnabled checks so their
     * strings are only built when that level is on.
     */
    private static Log rtdmLog = Log.getLog("ICD_RTDM");

    // Overall IAQ statistics: contact counts, talk and wait durations and resource state counts.
    private OverallIAQStats overallIAQStats = new OverallIAQStats();

    /*
     * ResourceIAQStats contains statistic information associated with resources. Just a hashtable that
     * maps resourceId to resource statistic info object.
     */
    private Hashtable resourceIAQTable = new Hashtable();

    /*
     * CampaignIAQStats contains statistic information associated with campaigns. Just a hashtable that
     * maps campaignId to campaign statistic info object.
     */
    private Hashtable campaignIAQTable = new Hashtable();

    /*
     * EsdIAQStats contains statistic information associated with ESDs. Just a hashtable that
     * maps esdId to esd statistic info object.
     */
    private Hashtable esdIAQTable = new Hashtable();

    /*
     * Contains link to the longest currently waiting contact.
     */
    private ContactIAQStats longestCurrentlyWaitingContact = null;

    /**
     * Returns a CampaignIAQStatsClient object for the campaignName specified.
     * The returned object is a class intended solely for consumption by external
     * clients.
     */
    public synchronized CampaignIAQStatsClient getCampaignIAQStatsClient(String campaignName) {
        // The name-to-id map comes from a static method of CampaignIAQStats, so it is shared state
        // outside this instance. An unknown name yields a null id and the method returns null.
        Hashtable campaignMap = CampaignIAQStats.getCampaignIDNameMap();
        Integer campaignId = (Integer) campaignMap.get(campaignName);
        if (campaignId == null) return null;
        // An id that is known to the map but has no entry in this manager's table also yields
        // null.
        CampaignIAQStats cIAQStats = (CampaignIAQStats) campaignIAQTable.get(campaignId);
        if (cIAQStats == null) return null;
        // Check the flag if campaign is already expunged.
        if (cIAQStats.isDeleted()) {
            // Campaigns flagged deleted stay in the table but are hidden from clients, exactly as
            // in getAllCampaignIAQStatsClient.
            return null;
        }

        CampaignIAQStatsClient cIAQStatsClient = null;
        // Callers get a new client object built from the current getter values, never the live
        // stats object held in the table.
        cIAQStatsClient = new CampaignIAQStatsClient(cIAQStats.getCampaignName(),
                cIAQStats.getCampaignStatus(),
                cIAQStats.getNumPreviewedContacts(),
                cIAQStats.getNumConnectedContacts(),
                cIAQStats.getNumActiveContacts(),
                cIAQStats.getNumTimedOutContacts(),
                cIAQStats.getNumOfferedContacts(),
                cIAQStats.getNumAcceptedContacts(),
                cIAQStats.getNumRequestedCallback(),
                cIAQStats.getNumVoiceCalls(),
                cIAQStats.getNumAnsweringMachine(),
                cIAQStats.getNumInvalidNumber(),
                cIAQStats.getNumRejectedContacts(),
                cIAQStats.getNumClosedContacts(),
                cIAQStats.getAvgTalkDuration(),
                cIAQStats.getLongestTalkDuration());
        return cIAQStatsClient;
    }

    /**
     * Returns a Hashtable, of CampaignIAQStatsClient objects for all campaigns
     * Each sub object is a class intended solely for consumption by external
     * clients. The key of the hashtable is the campaign name.
     */
    public synchronized Hashtable getAllCampaignIAQStatsClient() {
        // A new table is built on each call, so callers can change the result without touching
        // campaignIAQTable.
        Hashtable h_campaignIAQTable = new Hashtable();
        CampaignIAQStatsClient cIAQStatsClient = null;
        for (Enumeration e = campaignIAQTable.elements(); e.hasMoreElements();) {
            CampaignIAQStats cIAQStats = (CampaignIAQStats) e.nextElement();
            // Deleted campaigns are skipped, so the result can be empty even when the internal
            // table is not.
            if (cIAQStats.isDeleted()) continue;

            cIAQStatsClient = new CampaignIAQStatsClient(cIAQStats.getCampaignName(),
                    cIAQStats.getCampaignStatus(),
                    cIAQStats.getNumPreviewedContacts(),
                    cIAQStats.getNumConnectedContacts(),
                    cIAQStats.getNumActiveContacts(),
                    cIAQStats.getNumTimedOutContacts(),
                    cIAQStats.getNumOfferedContacts(),
                    cIAQStats.getNumAcceptedContacts(),
                    cIAQStats.getNumRequestedCallback(),
                    cIAQStats.getNumVoiceCalls(),
                    cIAQStats.getNumAnsweringMachine(),
                    cIAQStats.getNumInvalidNumber(),
                    cIAQStats.getNumRejectedContacts(),
                    cIAQStats.getNumClosedContacts(),
                    cIAQStats.getAvgTalkDuration(),
                    cIAQStats.getLongestTalkDuration());
            // The result is keyed by campaign name, not by id. If two non-deleted campaigns share
            // a name, the one enumerated later overwrites the earlier one, and Hashtable
            // enumeration order is unspecified.
            h_campaignIAQTable.put(cIAQStats.getCampaignName(), cIAQStatsClient);
        }
        return h_campaignIAQTable;
    }

    /**
     * Find the current queue position of the specified contact on the specified ESD.
     * Counts the contacts queued at priorities above the contact's own, then walks
     * the queue of the contact's priority up to the specified contact.
     */
    public int getContactPositionInQueue(String esdName, Contact contact) {
        // -1 is the single "no position" result for every failure in this method: no resource
        // manager, no ESD object for the name, no per-priority counts, or a priority outside 1 to
        // 10.
        RsrcMgr rsrcMgr = RsrcMgr.instance();
        if (rsrcMgr == null) {
            return -1;
        }
        // retrieve the ESD
        int esdId = rsrcMgr.getEsdID(esdName);
        // The id comes from the ESD name. A name that produces no ESD object ends here with -1.
        ESD esdObj = rsrcMgr.getEsdObject(esdId);
        if (esdObj == null) {
            return -1;
        }
        // get array of number of contacts in each queue, one entry per priority
        int[] contactPriorities = esdObj.getNumContactsAtAllPriorities();
        if (contactPriorities == null) {
            return -1;
        }

        // only returning valid positions if the contact is CallContact
        int contactPriority = ((com.cisco.wf.subsystems.rmcm.CallContact) contact).getPriority();
        // Priorities run from 1 to 10, and a higher number is served first. Anything outside that
        // range returns -1 without reading the counts.
        if ((10 >= contactPriority) && (contactPriority >= 1)) {
            // add the contacts queued at priorities above the contact's
            int startingPosition = 1;
            // Positions are 1-based, so the first contact in the highest non-empty queue is at
            // position 1.
            int position = startingPosition;
            // Example: a priority-8 contact, with 2 contacts queued at priority 10 and 1 at
            // priority 9. Position goes 1 -> 3 -> 4 before its own queue is walked.
            for (int i = 10; i > contactPriority; --i) {
                //Get the total # of contacts at this level
                Integer numContacts = contactPriorities[i];
                // These per-priority totals are added as they are, with no filter for abandoned
                // contacts or IAQ state. Only the contact's own queue, below, is filtered.
                position = position + numContacts.intValue();
            }
            // get the contact meshlistref to get the list of contacts
            MeshListRef listID = esdObj.getContactQueue(contactPriority);
            // If the contact's own priority has no queue, only the higher-priority total is
            // returned.
            if (listID == null) {
                return position;
            }

            // get the contact meshlist group
            MeshListGroup ct_meshlist = RsrcMgr.instance().getContactMeshListGroup();

            // retrieve first contact from the list
            MeshListAble object = ct_meshlist.getFirstInList(listID);
            while (object != null) {
                com.cisco.wf.subsystems.rmcm.CallContact ct =
                        (com.cisco.wf.subsystems.rmcm.CallContact) object;
                /*
                 * if this is the same as the contact we're looking for, we're done
                 */
                if (ct.getICDContactID() == contact.getICDContactID()) {
                    // Contacts are matched by ICD contact id, not by object identity. If the
                    // contact is never found, the walk runs to the end and counts every eligible
                    // contact in the queue.
                    break;
                }
                /*
                 * if the contact is not abandoned and is in IAQ state 2, add it to
                 * the total position in the queue
                 */
                if ((ct.getIaqState() == 2) && !ct.isAbandoned()) {
                    ++position;
                }
                object = ct_meshlist.getNext(object, listID);
            }
            return position;
        } else {
            return -1;
        }
    }

    // Get the module name and information for icm components
    public static String getModuleInfo() {
        // Returns a fixed description string that does not depend on any state.
        return ("ICD reporting component");
    }

    private void updateOverallStats(ContactEvent event, long currentTime, Hashtable contactIAQTable) {
        // The event must be a ContactQueuedEvent; any other ContactEvent type makes this cast
        // throw ClassCastException.
        Contact c = ((ContactQueuedEvent) event).getContact();
        int contactId = c.getICDContactID();
        ((ContactQueuedEvent) event).getESDId();

        // A contact whose record already reports a contacted count above zero is treated as
        // already counted, and the method returns without touching the overall totals.
        if (contactIAQTable.containsKey(new Integer(contactId)) == true) {
            ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));
            if (cIAQStats.getNumContacted() > 0) {
                // Already counted this one.
                return;
            }
        }

        rtdmLog.debug("updateOverallStats - Contact: " + contactId);

        // either contact is not on the table or contact was on the table
        // but hasn't been contacted yet
        ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(contactId));
        if (cIAQStats == null) {
            cIAQStats = new ContactIAQStats(contactId, currentTime);
            contactIAQTable.put(new Integer(contactId), cIAQStats);
        }

        // increment total contacts number
        overallIAQStats.incrementNumTotalContacts();
        if (rtdmLog.isEnabled(XDEBUG)) {
            rtdmLog.debug(XDEBUG, "updateOverallStats: Increment overall num waiting - Contact: " + contactId);
        }
        // increment overall waiting contacts number
        overallIAQStats.incrementNumWaitingContacts(c.getICDContactIDStr(),
                contactId);
        rtdmLog.debug(DEBUG, "Overall stats num waiting contacts: " +
                overallIAQStats.getNumWaitingContacts());

        // if no longest waiting contact is set yet, this contact becomes it
        if (longestCurrentlyWaitingContact == null) {
            // The first contact recorded while the slot is empty takes it. Later contacts never
            // replace it here and are not compared by wait time, so the slot has to be cleared or
            // replaced elsewhere before another contact can take it.
            longestCurrentlyWaitingContact = cIAQStats;
            rtdmLog.debug("UpdateOverallStats, setting longest currently waiting contact:" + cIAQStats.getContactId());
            return;
        }
    }

    private Contact findNotHandledConsultConfToRPContact(Vector v, Hashtable contactIAQTable) {
        // A null vector means there are no conference-to-route-point records, and the method
        // returns null. Each of the sibling finders below does the same.
        if (v == null) return null;

        if (rtdmLog.isEnabled(XDEBUG)) {
            rtdmLog.debug(XDEBUG, "findNotHandledConsultConfToRPContact called");
        }

        for (int i = 0; i < v.size(); i++) {
            ConfToRPData data = (ConfToRPData) v.elementAt(i);
            int consultCtId = data.getConsultCtID();

            if (rtdmLog.isEnabled(XDEBUG)) {
                rtdmLog.debug(XDEBUG, "findNotHandledConsultConfToRPContact, consultCtId:" + consultCtId);
            }

            // Consult contacts with no record in the contact table are skipped, not treated as
            // unhandled.
            ContactIAQStats stats = (ContactIAQStats) contactIAQTable.get(new Integer(consultCtId));
            if (stats != null) {
                if (rtdmLog.isEnabled(XDEBUG)) {
                    rtdmLog.debug(XDEBUG, "findNotHandledConsultConfToRPContact, ContactIAQStats:" +
                            stats + " Handled:" + stats.getIsHandled());
                }
                // Returns the first record, in vector order, whose consult contact is known and
                // not yet handled. The matching is identical to
                // findNotDequeuedAllConsultConfToRPContact except for the flag tested.
                if (stats.getIsHandled() == false) {
                    if (rtdmLog.isEnabled(XDEBUG)) {
                        rtdmLog.debug(XDEBUG, "findNotHandledConsultConfToRPContact, returning consultct:" + data.getConsultCt());
                    }
                    return data.getConsultCt();
                }
            }
        }
        return null;
    }

    private Contact findNotDequeuedAllConsultConfToRPContact(Vector v, Hashtable contactIAQTable) {
        if (v == null) return null;

        for (int i = 0; i < v.size(); i++) {
            ConfToRPData data = (ConfToRPData) v.elementAt(i);
            int consultCtId = data.getConsultCtID();

            ContactIAQStats stats = (ContactIAQStats) contactIAQTable.get(new Integer(consultCtId));
            if (stats != null) {
                // The first consult contact that has a record and is not yet fully dequeued wins.
                // Contacts without a record are ignored.
                if (stats.getIsDequeuedAll() == false) {
                    return data.getConsultCt();
                }
            }
        }
        return null;
    }

    private Contact findConsultConfToRPContact(Vector v, String resourceId) {
        if (v == null) return null;

        for (int i = 0; i < v.size(); i++) {
            ConfToRPData data = (ConfToRPData) v.elementAt(i);
            // The match ignores case, while getConfToRPDataForCTIPort compares CTI port names
            // case-sensitively. The first matching record in vector order wins.
            if (data.getConferencedRsrc().equalsIgnoreCase(resourceId)) {
                return data.getConsultCt();
            }
        }
        return null;
    }

    private Contact findConsultConfToRPCompletedAtCTIPortContact(Vector v, Hashtable contactIAQTable) {
        if (v == null) return null;

        for (int i = 0; i < v.size(); i++) {
            ConfToRPData data = (ConfToRPData) v.elementAt(i);
            // The conferenced resource is a String, as its use with equalsIgnoreCase elsewhere
            // shows, so this test only excludes records where it has not been set yet.
            if (data.getConferencedRsrc() instanceof String) {
                int consultCtId = data.getConsultCtID();

                ContactIAQStats stats =
                        (ContactIAQStats) contactIAQTable.get(new Integer(consultCtId));
                if (stats != null) {
                    // Among records with a conferenced resource, returns the consult contact of
                    // the first one that has a record and is not yet handled.
                    if (stats.getIsHandled() == false) {
                        return data.getConsultCt();
                    }
                }
            }
        }
        return null;
    }

    private void setConferencedRsrc(Vector v, int consultId, String rsrcId) {
        if (v == null) return;
        for (int i = 0; i < v.size(); i++) {
            ConfToRPData data = (ConfToRPData) v.elementAt(i);
            // Only the first record with this consult id is updated. Later records with the same
            // id are left alone, and an unknown id changes nothing.
            if (data.getConsultCtID() == consultId) {
                data.setConferencedRsrc(rsrcId);
                return;
            }
        }
    }

    private ConfToRPData getConfToRPDataForCTIPort(Vector v, String ctiPort) {
        if (v == null) return null;
        for (int i = 0; i < v.size(); i++) {
            ConfToRPData data = (ConfToRPData) v.elementAt(i);
            // The null check lets records with no conferenced resource yet be skipped safely. The
            // comparison is exact and case-sensitive.
            if (data.getConferencedRsrc() != null && data.getConferencedRsrc().equals(ctiPort)) {
                return data;
            }
        }
        return null;
    }

    private boolean isResourceCTIPort(ContactEvent ev) {
        Object obj = null;

        // Only the six event types listed carry a resource here. Any other ContactEvent is
        // reported as not a CTI port.
        if (ev instanceof ContactPresentedEvent) {
            obj = ((ContactPresentedEvent) ev).getResource();
        } else if (ev instanceof ContactConnectedEvent) {
            obj = ((ContactConnectedEvent) ev).getResource();
        } else if (ev instanceof ContactNotAnsweredEvent) {
            obj = ((ContactNotAnsweredEvent) ev).getResource();
        } else if (ev instanceof ContactRsrcDisconnectedEvent) {
            obj = ((ContactRsrcDisconnectedEvent) ev).getResource();
        } else if (ev instanceof ContactHeldEvent) {
            obj = ((ContactHeldEvent) ev).getResource();
        } else if (ev instanceof ContactTalkingEvent) {
            obj = ((ContactTalkingEvent) ev).getResource();
        } else {
            return false;
        }

        // A resource reported as a String is taken to be a CTI port, while a Resource object is an
        // agent. A null or any other type also gives false.
        if (obj instanceof String) {
            return true;
        } else if (obj instanceof Resource) {
            return false;
        }

        return false;
    }

    /*
     * Translates integer contact class into String
     */
    private String getContactClass(int cClass) {
        // Codes 0 to 6 map to fixed labels. Any other value, negative ones included, gives
        // "INVALID" instead of an exception.
        switch (cClass) {
            case 0:
                return "IAQ";
            case 1:
                return "NON IAQ";
            case 2:
                return "PRIMARY CONSULT";
            case 3:
                return "SECONDARY CONSULT";
            case 4:
                return "NON_IAQ_CONSULT_CONTACT";
            case 5:
                return "IAQ_CONSULT_CONTACT";
            case 6:
                return "UNKNOWN_CONTACT";
            default:
                return "INVALID";
        }
    }

    public Log getRtdmLog() {
        // Returns the shared static log, so every caller writes to the same "ICD_RTDM" category.
        return rtdmLog;
    }

    /**
     * Dump a summary of IAQ statistics to System.out.
     */
    public synchronized void dumpIAQStats() {
        // Everything is written with System.out rather than the log, and it runs while holding
        // this instance's lock, so the campaign snapshot methods wait until the dump finishes.
        System.out.println();
        System.out.println("Overall IAQ Stats:");
        System.out.println("==================");
        System.out.println();
        System.out.println("NumEsds: " + overallIAQStats.getNumEsds());
        System.out.println("NumTotalContacts: " + overallIAQStats.getNumTotalContacts());
        System.out.println("NumHandledContacts: " + overallIAQStats.getNumHandledContacts());
        System.out.println("NumAbandonedContacts: " + overallIAQStats.getNumAbandonedContacts());
        System.out.println("NumWaitingContacts: " + overallIAQStats.getNumWaitingContacts());
        System.out.println("AvgTalkDuration: " + overallIAQStats.getAvgTalkDuration());
        System.out.println("AvgWaitDuration: " + overallIAQStats.getAvgWaitDuration());
        System.out.println("LongestTalkDuration: " + overallIAQStats.getLongestTalkDuration());
        System.out.println("LongestWaitDuration: " + overallIAQStats.getLongestWaitDuration());
        System.out.println("Number of logged in resources: " + overallIAQStats.getNumLoggedInResources());
        System.out.println("Number of selected resources: " + overallIAQStats.getNumSelectedResources());
        System.out.println("Number of work resources: " + overallIAQStats.getNumWorkResources());
        System.out.println("Number of unavailable resources: " + overallIAQStats.getNumUnavailResources());
        System.out.println("Number of available resources: " + overallIAQStats.getNumAvailResources());
        System.out.println("Number of in-session resources: " + overallIAQStats.getNumInSessionResources());
        System.out.println("Number of outbound active contacts: " + overallIAQStats.getNumOutboundActiveContacts());
        System.out.println("Number of outbound accepted contacts: " + overallIAQStats.getNumOutboundAcceptedContacts());
        System.out.println("Number of outbound requested callback: " + overallIAQStats.getNumOutboundRequestedCallback());
        System.out.println("Number of outbound voice calls: " + overallIAQStats.getNumOutboundVoiceCalls());
        System.out.println("Number of outbound rejected contacts: " + overallIAQStats.getNumOutboundRejectedContacts());
        System.out.println("Number of outbound closed contacts: " + overallIAQStats.getNumOutboundClosedContacts());
        System.out.println("Average outbound talk duration: " + overallIAQStats.getAvgOutboundTalkDuration());
        System.out.println("Longest outbound talk duration: " + overallIAQStats.getLongestOutboundTalkDuration());

        System.out.println();
        System.out.println();
        System.out.println();

        System.out.println("ESD Stats:");
        System.out.println("==================");
        System.out.println();

        // ESDs, resources and campaigns each print in Hashtable enumeration order, which is
        // unspecified and may differ between calls.
        for (Enumeration e = esdIAQTable.elements(); e.hasMoreElements();) {
            EsdIAQStats eIAQStats = (EsdIAQStats) e.nextElement();
            System.out.println("EsdName: " + eIAQStats.getEsdName());
            System.out.println("EsdId: " + eIAQStats.getEsdId());
            System.out.println("NumTotalContacts: " + eIAQStats.getNumTotalContacts());
            System.out.println("NumHandledContacts: " + eIAQStats.getNumHandledContacts());
            System.out.println("NumAbandonedContacts: " + eIAQStats.getNumAbandonedContacts());
            System.out.println("NumDequeuedContacts: " + eIAQStats.getNumDequeuedContacts());
            System.out.println("AvgTalkDuration: " + eIAQStats.getAvgTalkDuration());
            System.out.println("AvgWaitDuration: " + eIAQStats.getAvgWaitDuration());
            System.out.println("LongestTalkDuration: " + eIAQStats.getLongestTalkDuration());
            System.out.println("LongestWaitDuration: " + eIAQStats.getLongestWaitDuration());
            System.out.println("NumAvailableResources: " + eIAQStats.getNumAvailResources());
            System.out.println("NumUnavailableResources: " + eIAQStats.getNumUnavailResources());
            System.out.println("NumSelectedResources: " + eIAQStats.getNumSelectedResources());
            System.out.println("NumWorkResources: " + eIAQStats.getNumWorkResources());
            System.out.println("NumInSessionResources: " + eIAQStats.getNumInSessionResources());
            System.out.println("NumResources: " + eIAQStats.getNumResources());
        }

        System.out.println();
        System.out.println("Resource Stats:");
        System.out.println("==================");
        System.out.println();

        for (Enumeration e = resourceIAQTable.elements(); e.hasMoreElements();) {
            ResourceIAQStats rIAQStats = (ResourceIAQStats) e.nextElement();
            System.out.println("ResourceName: " + rIAQStats.getResourceName());
            System.out.println("ResourceId: " + rIAQStats.getResourceId());

            // get ESD name
            String esdName = "";
            // For each resource, every ESD is scanned for the first whose resource id list
            // contains it. The cost grows with resources times ESDs.
            for (Enumeration e2 = esdIAQTable.elements(); e2.hasMoreElements();) {
                EsdIAQStats eIAQStats = (EsdIAQStats) e2.nextElement();
                if (eIAQStats.getResourceIds().contains(rIAQStats.getResourceId()) == true) {
                    // A resource that belongs to several ESDs shows whichever ESD is enumerated
                    // first. A resource in none shows an empty name.
                    esdName = eIAQStats.getEsdName();
                    break;
                }
            }
            System.out.println("EsdName: " + esdName);
            System.out.println("NumHandledContacts: " + rIAQStats.getNumHandledContacts());
            System.out.println("NumPresentedContacts: " + rIAQStats.getNumPresentedContacts());
            System.out.println("AvgTalkDuration: " + rIAQStats.getAvgTalkDuration());
            System.out.println("AvgHoldDuration: " + rIAQStats.getAvgHoldDuration());
            System.out.println("AvgWorkDuration: " + rIAQStats.getAvgWorkDuration());
            System.out.println("AvgHandleDuration: " + rIAQStats.getAvgHandleDuration());
            System.out.println("LongestTalkDuration: " + rIAQStats.getLongestTalkDuration());
            System.out.println("LongestHoldDuration: " + rIAQStats.getLongestHoldDuration());
            System.out.println("Num Outbound Accepted Contacts: " + rIAQStats.getNumOutboundAcceptedContacts());
            System.out.println("Num Outbound Rejected Contacts: " + rIAQStats.getNumOutboundRejectedContacts());
            System.out.println("Num Outbound Closed Contacts: " + rIAQStats.getNumOutboundClosedContacts());
            System.out.println("Avg Outbound Talk Duration: " + rIAQStats.getAvgOutboundTalkDuration());
            System.out.println("Avg Outbound Hold Duration: " + rIAQStats.getAvgOutboundHoldDuration());
            System.out.println("Longest Outbound Talk Duration: " + rIAQStats.getLongestOutboundTalkDuration());
            System.out.println("Longest Outbound Hold Duration: " + rIAQStats.getLongestOutboundHoldDuration());

            System.out.println();
        }
        System.out.println();
        System.out.println("Campaign Stats:");
        System.out.println("==================");
        System.out.println();

        // Campaigns flagged deleted are still printed here, unlike in the two snapshot methods,
        // which hide them.
        for (Enumeration e = campaignIAQTable.elements(); e.hasMoreElements();) {
            CampaignIAQStats cIAQStats = (CampaignIAQStats) e.nextElement();
            System.out.println("CampaignName: " + cIAQStats.getCampaignName());
            System.out.println("Num Active Contacts: " + cIAQStats.getNumActiveContacts());
            System.out.println("Num Accepted Contacts: " + cIAQStats.getNumAcceptedContacts());
            System.out.println("Num Requested Callback: " + cIAQStats.getNumRequestedCallback());
            System.out.println("Num Voice Calls: " + cIAQStats.getNumVoiceCalls());
            System.out.println("Num Rejected Contacts: " + cIAQStats.getNumRejectedContacts());
            System.out.println("Num Closed Contacts: " + cIAQStats.getNumClosedContacts());
            System.out.println("Avg Talk Duration: " + cIAQStats.getAvgTalkDuration());
            System.out.println("Longest Talk Duration: " + cIAQStats.getLongestTalkDuration());
            System.out.println();
        }
    }
}
