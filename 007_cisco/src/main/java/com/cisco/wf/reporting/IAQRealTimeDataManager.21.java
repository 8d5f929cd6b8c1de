package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdAddedEvent;
import com.cisco.wf.subsystems.events.EsdDeletedEvent;
import com.cisco.wf.subsystems.events.EsdEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.EsdModifiedEvent;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcAddedEvent;
import com.cisco.wf.subsystems.events.RsrcDeletedEvent;
import com.cisco.wf.subsystems.events.RsrcEvent;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.events.RsrcModifiedEvent;
import com.cisco.wf.subsystems.events.RsrcsAddedEvent;
import com.cisco.wf.subsystems.events.RsrcsDeletedEvent;
import com.cisco.wf.subsystems.events.RsrcsModifiedEvent;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Handles ESD, resource and contact event callbacks and builds the real-time statistics clients.
 */
public final class IAQRealTimeDataManager
        implements
        Runnable,
        ContactListener,
        EsdListener,
        RsrcListener,
        OutboundListener,
        LogLevels,
        LogRealTimeFailures,
        Mnemonics,
        DataStructureMonitor {

    /*
     * private fields
     */

    /* data objects for IAQ stats */
    private OverallIAQStats overallIAQStats = new OverallIAQStats();
    /**
     * Keyed by resource id as a String. Deleted resources keep their entry, and esdAdded can
     * insert placeholder entries.
     */
    private Hashtable resourceIAQTable = new Hashtable<>();
    /**
     * Keyed by esd id boxed as Integer, so lookups must pass an Integer, not a String or a long.
     */
    private Hashtable esdIAQTable = new Hashtable<>();
    /**
     * Keyed by contact id as Integer, matching the keys of each esd's associated-contacts table.
     */
    private Hashtable contactIAQTable = new Hashtable<>();

    /**
     * Null means no contact is waiting, and getOverallIAQStatsClient then reports a duration of 0.
     */
    private ContactIAQStats longestCurrentlyWaitingContact = null;

    /**
     * Every handler logs through this static logger, so it must be assigned before the first
     * callback arrives.
     */
    private static Log rtdmLog = Log.getLog("ICD_RTDM");

    /**
     * (<code>esdAdded</code>) is called when an esd is added.
     */
    @Override
    public synchronized void esdAdded(EsdEvent event) {

        /* Add the ESD to the OverallIAQStats object */
        /* Get the state of all resources associated with the ESD */
        /* If any are logged in, set the number */

        /* Fill all parms */
        EsdAddedEvent eEvent = (EsdAddedEvent) event;
        int esdId = eEvent.getEsdID();
        String esdName = eEvent.getEsdName();
        Vector resourceIds = eEvent.getRsrcList();
        int esdType = event.getEsdType();

        /* if the esd is not of type voice ignore it */
        if (esdType != 0) {
            rtdmLog.debug("Ignoring ESDAddedEvent for ESD: " + esdId + " as it is not of type VOICE");
            return;
        }

        /* Else add the esd */
        rtdmLog.debug("esdAdded - ESD: " + esdId);
        EsdIAQStats esdIAQStats = new EsdIAQStats(esdId, esdName, resourceIds);

        // put returns the previous mapping, so the esd count grows only the first time an id is
        // seen. Re-adding an id replaces its stats object with a fresh one without counting it
        // twice.
        if (esdIAQTable.put(new Integer(esdId), esdIAQStats) == null) {
            /* incrementing the number if the esd is new */
            overallIAQStats.incrementNumEsds();
        }

        // Only states above 1 count as logged in. States 0 and 1 are skipped here and by every
        // counter below.
        int nResourcesLoggedIn = 0;
        for (int i = 0; i < resourceIds.size(); i++) {
            /* check to ensure this resource is in the resourceIAQTable */
            ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(resourceIds.elementAt(i));

            /* if it is not there - it needs to be added */
            if (rIAQStats == null) {
                // The placeholder takes the esd event's time as its creation time. A later
                // rsrcAdded only corrects the name, so this time is kept.
                long currentTime = eEvent.getTime().getTime();
                // Ids in the event list must be Strings to match the resourceIAQTable keys.
                String resourceId = (String) resourceIds.elementAt(i);
                String resourceName = "Unknown";
                rtdmLog.debug("EsdAdded - resource: " + resourceId + " EsdAdded occured before RsrcAdded : Correcting");
                resourceIAQTable.put(resourceId, new ResourceIAQStats(resourceId, resourceName, currentTime));
                // This reads back the entry just put, so rIAQStats is non-null from here on.
                rIAQStats = (ResourceIAQStats) resourceIAQTable.get(resourceIds.elementAt(i));
            }
            if (rIAQStats != null) {
                /* If the resource is logged in */
                if (rIAQStats.getResourceState() > 1) nResourcesLoggedIn++;

                /* Add the esd to the list the resource belongs to */
                if (!rIAQStats.getEsdList().contains(new Integer(esdId))) rIAQStats.addEsdToList(new Integer(esdId));

                /* Increment the counters for this esd based on the resources state */
                if (rIAQStats.getResourceState() == 3)
                    esdIAQStats.incrementNumAvailResources();
                else if (rIAQStats.getResourceState() == 2)
                    esdIAQStats.incrementNumUnavailResources();
                else if (rIAQStats.getResourceState() == 4
                    || rIAQStats.getResourceState() == 7
                    || rIAQStats.getResourceState() == 5
                    || rIAQStats.getResourceState() == 6)
                    esdIAQStats.incrementNumInSessionResources();
                else if (rIAQStats.getResourceState() == 9)
                    esdIAQStats.incrementNumSelectedResources();
                else if (rIAQStats.getResourceState() == 8)
                    esdIAQStats.incrementNumWorkResources();
            }
        }
        // The count is logged-in resources, not the list size. For example, 5 listed ids with 3 in
        // a state above 1 give 3.
        esdIAQStats.setNumResources(nResourcesLoggedIn);
    }

    /**
     * (<code>esdDeleted</code>) is called when an esd is deleted.
     */
    @Override
    public synchronized void esdDeleted(EsdEvent event) {
        /* Remove all references to this esd from associated contacts and resources */
        /* Log the removed id */

        /* Fill all parms */
        EsdDeletedEvent eEvent = (EsdDeletedEvent) event;
        int esdId = eEvent.getEsdID();
        int esdType = event.getEsdType();

        /* if the esd is not of type voice ignore it */
        if (esdType != 0) {
            rtdmLog.debug("Ignoring ESDDeletedEvent for ESD: " + esdId + " as it is not of type VOICE");
            return;
        }

        /* Else delete the esd */
        rtdmLog.debug("esdDeleted - ESD: " + esdId);

        // An unknown esd id returns here, before any contact or resource is touched.
        EsdIAQStats esdIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdId));
        if (esdIAQStats == null) return;

        /* We need to stop updates to ESD stats for EsdContacted objects */
        /* that are associated with this esd */
        Enumeration e = esdIAQStats.getAssociatedContacts().keys();
        // An outbound contact's stats live in the campaign table; a contact in neither is
        // skipped.
        while (e.hasMoreElements()) {
            Integer contactId = (Integer) e.nextElement();
            ContactIAQStats cIAQStats = (ContactIAQStats) contactIAQTable.get(contactId);
            if (cIAQStats == null) cIAQStats = (ContactIAQStats) CampaignIAQStats.getContactIAQTable().get(contactId);
            EsdContacted esdContacted = cIAQStats == null ? null : cIAQStats.getContactedEsd(esdId);
            // Contacts stop updating this esd's stats before the esd leaves the table, so they
            // never write into a removed entry.
            if (esdContacted != null) esdContacted.setActOnEvents(false);
        }

        if (esdIAQTable.remove(new Integer(esdId)) != null) {
            /* Decrement the number of esds if the esd is removed */
            overallIAQStats.decrementNumEsds();
        }

        /* Remove this esd from resources */
        eEvent.getEsdName();
        // This uses the resource list carried by the event. A resource that holds this esd id but
        // is absent from that list keeps the id.
        Vector resourceIds = eEvent.getRsrcList();
        for (int i = 0; i < resourceIds.size(); i++) {
            ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(resourceIds.elementAt(i));
            if (rIAQStats != null) if (rIAQStats.getEsdList().contains(new Integer(esdId)))
                rIAQStats.removeEsdFromList(new Integer(esdId));
        }
    } // esdDeleted()

    /**
     * (<code>esdModified</code>) is called when an esd is modified.
     */
    @Override
    public synchronized void esdModified(EsdEvent event) {
        /* Fill all parms */
        EsdModifiedEvent eEvent = (EsdModifiedEvent) event;
        int esdId = eEvent.getEsdID();
        String esdName = eEvent.getEsdName();
        Vector resourceIds = eEvent.getRsrcList();
        int esdType = event.getEsdType();

        /* if the esd is not of type voice ignore it */
        if (esdType != 0) {
            rtdmLog.debug("Ignoring ESDModifiedEvent for ESD: " + esdId + " as it is not of type VOICE");
            return;
        }

        /* Else modify the esd */
        rtdmLog.debug("esdModified - ESD: " + esdId + ", ESD name: " + esdName + ", resource IDs: " + resourceIds);
        // Unlike esdAdded, listed resources missing from the table are skipped here rather than
        // created.
        int nResourcesLoggedIn = 0;
        for (int i = 0; i < resourceIds.size(); i++) {
            ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(resourceIds.elementAt(i));
            /* If resource exists and is logged in */
            if (rIAQStats != null)
                if (rIAQStats.getResourceState() > 1) nResourcesLoggedIn++;
        }

        EsdIAQStats esdIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdId));
        if (esdIAQStats != null) {
            /* update */
            esdIAQStats.setEsdName(esdName);
            // The stored list is replaced before the loop below, so the loop compares against the
            // new membership only.
            esdIAQStats.setResourceIds(resourceIds);
            /* Update the number of resources */
            esdIAQStats.setNumResources(nResourcesLoggedIn);
        }
        if (esdIAQStats == null) return;

        /*
         * For each resource, check the esds list and update esd resource counts
         */
        for (Enumeration resources = resourceIAQTable.elements(); resources.hasMoreElements();) {
            ResourceIAQStats rIAQStats = (ResourceIAQStats) resources.nextElement();
            // Only membership changes adjust the counters. For example, going from {a,b} to {b,c}
            // adds c and counts it by its state, removes a and uncounts it, and leaves b alone.
            if (resourceIds.contains(rIAQStats.getResourceId())) {
                /*
                 * If resource id is on the list but esdid is not in esdlist then increment that
                 * resource type in esd
                 */
                if (!rIAQStats.getEsdList().contains(new Integer(esdId))) {
                    rIAQStats.addEsdToList(new Integer(esdId));
                    // This uses the same state mapping as esdAdded: 3 available, 2 unavailable, 4
                    // to 7 in session, 9 selected, 8 work. Increments and decrements must stay
                    // symmetric or the esd counters drift.
                    switch (rIAQStats.getResourceState()) {
                        case 3:
                            esdIAQStats.incrementNumAvailResources();
                            break;
                        case 2:
                            esdIAQStats.incrementNumUnavailResources();
                            break;
                        case 4:
                        case 5:
                        case 6:
                        case 7:
                            esdIAQStats.incrementNumInSessionResources();
                            break;
                        case 9:
                            esdIAQStats.incrementNumSelectedResources();
                            break;
                        case 8:
                            esdIAQStats.incrementNumWorkResources();
                            break;
                        default:
                            break; // esd does not care about these resource states
                    }
                }
            }
            /*
             * If resource id is not on the list but esdid is in the resource's esdlist then decrement
             * that resource type in esd and remove the esdid from the resource's esdlist
             */
            else if (rIAQStats.getEsdList().contains(new Integer(esdId))) {
                rIAQStats.removeEsdFromList(new Integer(esdId));
                switch (rIAQStats.getResourceState()) {
                    case 3:
                        esdIAQStats.decrementNumAvailResources();
                        break;
                    case 2:
                        esdIAQStats.decrementNumUnavailResources();
                        break;
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                        esdIAQStats.decrementNumInSessionResources();
                        break;
                    case 9:
                        esdIAQStats.decrementNumSelectedResources();
                        break;
                    case 8:
                        esdIAQStats.decrementNumWorkResources();
                        break;
                    default:
                        break; // esd does not care about these resource states
                }
            }
        }
    } // esdModified()

    /**
     * (<code>esdsModified</code>) is ignored here.
     */
    @Override
    public void esdsModified(EsdEvent event) {}

    /**
     * (<code>rsrcAdded</code>) is called when a resource is added.
     */
    @Override
    public synchronized void rsrcAdded(RsrcEvent event) {
        /* Check to see if the resource already exists */
        /* adding it not, re-adding a resource is not required */

        /* Fill all params */
        long currentTime = event.getTime().getTime();
        RsrcAddedEvent rEvent = (RsrcAddedEvent) event;
        String resourceId = rEvent.getRsrcID();
        String resourceName = rEvent.getRsrcName();

        rtdmLog.debug("rsrcAdded - resource: " + resourceId + ", resource name: " + resourceName);
        // A new resource is stamped with the event time. An existing one, possibly created by
        // esdAdded, only has its name replaced, keeping its state and creation time.
        if (!resourceIAQTable.containsKey(resourceId)) {
            String key = resourceId;
            resourceIAQTable.put(key, new ResourceIAQStats(resourceId, resourceName, currentTime));
        } else {
            /*
             * need to sync resource table when an ESD Added event arrives before a resource added
             * event.
             */
            SyncResourceIAQTable(resourceId, resourceName);
        }
    }

    /**
     * (<code>rsrcsAdded</code>) is called when a list of resources is added.
     */
    @Override
    public synchronized void rsrcsAdded(RsrcEvent event) {
        /* Fill all parms */
        long currentTime = event.getTime().getTime();
        RsrcsAddedEvent rEvent = (RsrcsAddedEvent) event;
        Agent[] agents = rEvent.getAgents();

        // All agents in one event share the same creation time.
        for (int i = 0; i < agents.length; i++) {
            String resourceId = agents[i].getID();
            String resourceName = agents[i].getName();
            rtdmLog.debug("rsrcsAdded - resource: " + resourceId + ", resource name: " + resourceName);

            /* Check to see if the resource already exists */
            /* adding it not, re-adding a resource is not required */
            if (!resourceIAQTable.containsKey(resourceId)) {
                resourceIAQTable.put(resourceId, new ResourceIAQStats(resourceId, resourceName, currentTime));
            } else {
                /*
                 * need to sync resource table when an ESD Added event arrives before a resource
                 * added event.
                 */
                SyncResourceIAQTable(resourceId, resourceName);
            }
        }
    }

    /**
     * Synchronizes the resource name of an entry in the resource table, e.g. when an ESD added
     * event arrived before a resource added event.
     * 
     * @param resourceId Resource Id associated with the resource entry that needs to be sync.
     * @param resourceName Resource Name to be sync in the resource table entry.
     */
    private synchronized void SyncResourceIAQTable(String resourceId, String resourceName) {
        rtdmLog.debug("SynchronizeResourceIAQTable - resource name corrected for : " + resourceId
            + ", resource name: " + resourceName);
        // Callers reach here only after containsKey succeeded under the same lock, so the entry
        // exists.
        ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(resourceId);
        rIAQStats.setResourceName(resourceName);
    }

    /**
     * (<code>rsrcDeleted</code>) is called when a resource is deleted; the entry is kept in the
     * resource table.
     */
    @Override
    public void rsrcDeleted(RsrcEvent event) {
        // This method is not synchronized and touches no table. The resource entry deliberately
        // stays.
        RsrcDeletedEvent rEvent = (RsrcDeletedEvent) event;
        String resourceId = rEvent.getRsrcID();
        rtdmLog.debug("Resource " + resourceId + " deleted");
    }

    /**
     * (<code>rsrcsDeleted</code>) is called when a list of resources is deleted; the entries are
     * kept in the resource table.
     */
    @Override
    public synchronized void rsrcsDeleted(RsrcEvent event) {
        RsrcsDeletedEvent rEvent = (RsrcsDeletedEvent) event;
        Agent[] agents = rEvent.getAgents();

        for (int i = 0; i < agents.length; i++) {
            String resourceId = agents[i].getID();
            rtdmLog.debug("Resource " + resourceId + " deleted");
        }
    }

    /**
     * (<code>rsrcModified</code>) is called when a resource is modified.
     */
    @Override
    public synchronized void rsrcModified(RsrcEvent event) {
        /* Fill all parms */
        RsrcModifiedEvent rEvent = (RsrcModifiedEvent) event;
        String resourceId = rEvent.getRsrcID();
        String resourceName = rEvent.getRsrcName();

        rtdmLog.debug("rsrcModified - resource: " + resourceId + ", resource name: " + resourceName);
        ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(resourceId);
        if (rIAQStats != null) {
            rIAQStats.setResourceName(resourceName);
        }
    }

    /**
     * (<code>rsrcsModified</code>) is called when a list of resources is modified.
     */
    @Override
    public synchronized void rsrcsModified(RsrcEvent event) {
        /* Fill all parms */
        RsrcsModifiedEvent rEvent = (RsrcsModifiedEvent) event;
        Agent[] agents = rEvent.getAgents();

        for (int i = 0; i < agents.length; i++) {
            String resourceId = agents[i].getID();
            String resourceName = agents[i].getName();
            rtdmLog.debug("rsrcModified - resource: " + resourceId + ", resource name: " + resourceName);
            ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(resourceId);
            if (rIAQStats != null) {
                rIAQStats.setResourceName(resourceName);
            }
        }
    }

    /**
     * This returns the live table, not a copy, so callers see and can change this manager's
     * contacts.
     */
    public synchronized Hashtable getContactIAQTable() {
        return contactIAQTable;
    }

    /**
     * This is also true for deleted resources and for placeholders created by esdAdded.
     */
    public synchronized boolean doesRsrcExist(String rsrcId) {
        return resourceIAQTable.containsKey(rsrcId);
    }

    /* Finds the longest currently waiting contact not including the given contact */
    private synchronized ContactIAQStats findLongestCurrentlyWaitingContact(ContactIAQStats c) {
        // Wait time runs from contact creation to now, measured on the same clock as
        // getTimeCreated.
        long currentTime = System.currentTimeMillis();
        long waitDuration;
        // Starting at 0 with a strict comparison means a contact created this very millisecond is
        // never chosen, and ties keep the first one found. The result is null when nothing
        // qualifies.
        long longestCurrentlyWaiting = 0;
        ContactIAQStats longestContact = null;

        /* Search our own contact table and CampaignIAQStats contact table */
        Enumeration e = contactIAQTable.elements();
        while (e.hasMoreElements()) {
            ContactIAQStats cIAQStats = (ContactIAQStats) e.nextElement();
            if (cIAQStats != c && !cIAQStats.getIsHandled()) {
                if (cIAQStats.isQueued() && !cIAQStats.getIsDisconnected()) {
                    waitDuration = currentTime - cIAQStats.getTimeCreated();
                    if (waitDuration > longestCurrentlyWaiting) {
                        longestCurrentlyWaiting = waitDuration;
                        longestContact = cIAQStats;
                    }
                }
            }
        }

        // This local name shadows the field. The second pass scans the campaign table with the
        // same rules, so the longest wait across both tables wins.
        Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();
        e = contactIAQTable.elements();
        while (e.hasMoreElements()) {
            ContactIAQStats cIAQStats = (ContactIAQStats) e.nextElement();
            if (cIAQStats != c && !cIAQStats.getIsHandled()) {
                if (cIAQStats.isQueued() && !cIAQStats.getIsDisconnected()) {
                    waitDuration = currentTime - cIAQStats.getTimeCreated();
                    if (waitDuration > longestCurrentlyWaiting) {
                        longestCurrentlyWaiting = waitDuration;
                        longestContact = cIAQStats;
                    }
                }
            }
        }
        return longestContact;
    }

    /**
     * This is not synchronized. If names repeat, the first match in hash order wins, and -1 means
     * no esd has that name. Every stored esd name must be non-null for equals to be called.
     */
    public int getEsdId(String esdName) {
        Enumeration e = esdIAQTable.elements();
        while (e.hasMoreElements()) {
            EsdIAQStats eIAQStats = (EsdIAQStats) e.nextElement();
            if (eIAQStats.getEsdName().equals(esdName)) return eIAQStats.getEsdId();
        }
        return -1;
    }

    /**
     * This returns a snapshot of the counters at call time, or null when no esd has the name.
     */
    public synchronized EsdIAQStatsClient getEsdIAQStatsClient(String esdName) {
        Enumeration e = esdIAQTable.elements();
        while (e.hasMoreElements()) {
            EsdIAQStats eIAQStats = (EsdIAQStats) e.nextElement();
            if (eIAQStats.getEsdName().equals(esdName)) {
                /* copy the data to a client object and return it */
                EsdIAQStatsClient esdStatsClt = new EsdIAQStatsClient(eIAQStats.getEsdId(), eIAQStats.getEsdName(),
                    eIAQStats.getNumResources(), eIAQStats.getNumTotalContacts(),
                    eIAQStats.getNumHandledContacts(), eIAQStats.getNumAbandonedContacts(),
                    eIAQStats.getNumDequeuedContacts(), eIAQStats.getAvgTalkDuration(),
                    eIAQStats.getLongestTalkDuration(), eIAQStats.getAvgWaitDuration(),
                    eIAQStats.getLongestWaitDuration(), eIAQStats.getLongestCurrentlyWaitingDuration(),
                    eIAQStats.getNumAvailResources(), eIAQStats.getNumInSessionResources(),
                    eIAQStats.getNumUnavailResources(), eIAQStats.getNumWorkResources(),
                    eIAQStats.getNumSelectedResources(), eIAQStats.getNumWaitingContacts());
                return esdStatsClt;
            }

        }
        return null;
    }

    /**
     * The key must be an Integer, since esds are stored under Integer keys. Other types never
     * match.
     */
    public synchronized EsdIAQStatsClient getEsdIAQStatsClient(Integer i) {
        EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(i);
        if (eIAQStats != null) {
            /* copy the data to a client object and return it */
            EsdIAQStatsClient esdStatsClt = new EsdIAQStatsClient(eIAQStats.getEsdId(), eIAQStats.getEsdName(),
                eIAQStats.getNumResources(), eIAQStats.getNumTotalContacts(), eIAQStats.getNumHandledContacts(),
                eIAQStats.getNumAbandonedContacts(), eIAQStats.getNumDequeuedContacts(),
                eIAQStats.getAvgTalkDuration(), eIAQStats.getLongestTalkDuration(),
                eIAQStats.getAvgWaitDuration(), eIAQStats.getLongestWaitDuration(),
                eIAQStats.getLongestCurrentlyWaitingDuration(), eIAQStats.getNumAvailResources(),
                eIAQStats.getNumInSessionResources(), eIAQStats.getNumUnavailResources(),
                eIAQStats.getNumWorkResources(), eIAQStats.getNumSelectedResources(),
                eIAQStats.getNumWaitingContacts());
            return esdStatsClt;
        }
        return null;
    }

    public synchronized OverallIAQStatsClient getOverallIAQStatsClient() {
        long currentTime = System.currentTimeMillis();
        // The duration is computed at read time. For example, a contact created 10,000 ms before
        // this call yields 10000.
        if (longestCurrentlyWaitingContact == null)
            overallIAQStats.setLongestCurrentlyWaitingDuration(0L);
        else overallIAQStats.setLongestCurrentlyWaitingDuration(currentTime
            - longestCurrentlyWaitingContact.getTimeCreated());

        /* Copy the data to a client object and return it */
        OverallIAQStatsClient overallStatsClient = new OverallIAQStatsClient(overallIAQStats.getNumEsds(),
            overallIAQStats.getNumLoggedInResources(), overallIAQStats.getNumInSessionResources(),
            overallIAQStats.getNumAvailResources(), overallIAQStats.getNumUnavailResources(),
            overallIAQStats.getNumWorkResources(), overallIAQStats.getNumSelectedResources(),
            overallIAQStats.getNumTotalContacts(), overallIAQStats.getNumHandledContacts(),
            overallIAQStats.getNumAbandonedContacts(), overallIAQStats.getAvgTalkDuration(),
            overallIAQStats.getLongestTalkDuration(), overallIAQStats.getAvgWaitDuration(),
            overallIAQStats.getLongestWaitDuration(), overallIAQStats.getLongestCurrentlyWaitingDuration(),
            overallIAQStats.getNumWaitingContacts(), overallIAQStats.getNumOutboundPreviewedContacts(),
            overallIAQStats.getNumOutboundConnectedContacts(), overallIAQStats.getNumOutboundActiveContacts(),
            overallIAQStats.getNumOutboundTimedOutContacts(), overallIAQStats.getNumOutboundOfferedContacts(),
            overallIAQStats.getNumOutboundAcceptedContacts(), overallIAQStats.getNumOutboundRequestedCallback(),
            overallIAQStats.getNumOutboundVoiceCalls(), overallIAQStats.getNumOutboundAnsweringMachine(),
            overallIAQStats.getNumOutboundInvalidNumber(), overallIAQStats.getNumOutboundRejectedContacts(),
            overallIAQStats.getNumOutboundClosedContacts(), overallIAQStats.getAvgOutboundTalkDuration(),
            overallIAQStats.getLongestOutboundTalkDuration());

        return overallStatsClient;
    }

}
