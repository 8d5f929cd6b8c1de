package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.reporting.jms.AgentCSQStatsJMSWrapper;
import com.cisco.wf.reporting.jms.RTRJMSOperationType;
import com.cisco.wf.reporting.jms.VoiceCSQDetailsStatsJMSWrapper;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactHeldEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactTalkingEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.ResourceState;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Receives contact, ESD, resource and outbound events and keeps stats per resource, per ESD and
 * per contact in concurrent maps. The event handlers are synchronized, so events are applied one
 * at a time. The publish and query methods are not synchronized; they read the concurrent maps
 * while events may still be changing them.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener,
        RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics,
        DataStructureMonitor {
    private static Log rtdmLog = null;
    private LDMsgPublishStrategy liveDataStrategy;
    // For the regular agent stats
    private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
    private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>();
    private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();

    /**
     * A resource with no stats entry counts as logged out. With an entry, every state other than 1
     * counts as logged in.
     */
    private boolean isResourceLoggedIn(String resourceId) {
        ResourceIAQStats rIAQStats = null;
        rIAQStats = resourceIAQMap.get(resourceId);
        boolean isLoggedIn = false;
        if (rIAQStats != null) {
            int rsrcState = rIAQStats.getResourceState();
            isLoggedIn = (rsrcState != 1);
            if (rtdmLog.isEnabled(XDEBUG5)) {
                rtdmLog.debug(XDEBUG5, "LiveData: isResourceLoggedIn::  resourceId "
                        + resourceId + " rsrcState: " + rsrcState);
            }
        }

        if (rtdmLog.isEnabled(XDEBUG5)) {
            rtdmLog.debug(XDEBUG5, "LiveData: isResourceLoggedIn::  resourceId "
                    + resourceId + " isLoggedIn: " + isLoggedIn);
        }

        return isLoggedIn;
    }

    /**
     * An unknown resource returns false. Otherwise the result is true only while the handled
     * associated contact count is above zero.
     */
    public boolean isResourceHandlingContact(String resourceId) {
        ResourceIAQStats rIAQStats = resourceIAQMap.get(resourceId);
        if (rIAQStats == null) {
            rtdmLog.debug("isResourceHandlingContact() ResourceIAQStats not found, returning false");
            return false;
        }

        long nHandledAssociatedContacts = rIAQStats
                .getnHandledAssociatedContacts();
        rtdmLog.debug(String
                .format("isResourceHandlingContact() returning {%b} for resourceId {%s} nHandledAssociatedContacts{%d}",
                        (nHandledAssociatedContacts > 0), resourceId,
                        nHandledAssociatedContacts));
        return nHandledAssociatedContacts > 0;
    }

    /**
     * Keeps the input order and any duplicates. Each element is cast to String, so a list holding
     * other types throws ClassCastException.
     */
    public Vector<String> getLoggedInResources(List resourceIds) {
        Vector<String> loggedInResources = new Vector<String>();
        for (int index = 0; index < resourceIds.size(); index++) {
            String resourceId = (String) resourceIds.get(index);
            if (isResourceLoggedIn(resourceId)) {
                loggedInResources.add(resourceId);
            }
        }
        return loggedInResources;
    }

    /**
     * Only ESDs with at least one logged-in resource are published, each as an UPDATE. An ESD
     * whose count is zero is left out rather than sent empty.
     */
    public List<AgentCSQStatsJMSWrapper> getAgentCSQStatsToPublish() {
        EsdIAQStats eIAQStats = null;

        List<AgentCSQStatsJMSWrapper> agentCSQStatsWraperList = new ArrayList<AgentCSQStatsJMSWrapper>(
                esdIAQTable.size());
        AgentCSQStatsJMSWrapper agentCSQStatsWraper = null;
        for (Iterator iterator = esdIAQTable.values().iterator(); iterator
                .hasNext();) {
            eIAQStats = (EsdIAQStats) iterator.next();
            if (eIAQStats.nResourcesLoggedIn > 0) {

                agentCSQStatsWraper = createAgentCSQStats(
                        eIAQStats,
                        RTRJMSOperationType.UPDATE.getOperation(),
                        getLoggedInResources(eIAQStats.getResourceIds()));
                agentCSQStatsWraperList.add(agentCSQStatsWraper);
            }
        }
        return agentCSQStatsWraperList;
    }

    /**
     * The waiting duration is recomputed before it is read, so the value sent is current. The
     * stored value is used as a start time, not a length: now 100000 minus stored 70000 gives
     * 30000 ms. It is 0 when nothing is waiting, whatever the stored value holds.
     */
    private AgentCSQStatsJMSWrapper createAgentCSQStats(EsdIAQStats eIAQStats,
            String operation, Vector resourceIds) {
        // We always calculate the CurrentlyWaitingDuration upon update

        calculateLongestCurrentlyWaitingDuration(eIAQStats);

        // If there are no waiting contacts, the waiting duration is set to zero

        AgentCSQStatsJMSWrapper agentCSQStatsWraper = new AgentCSQStatsJMSWrapper(
                eIAQStats.getEsdName(), operation, new AgentCSQStats(
                        eIAQStats.getEsdName(),
                        (eIAQStats.getNumWaitingContacts() == 0) ? 0
                                : (System.currentTimeMillis()
                                        - eIAQStats.getLongestCurrentlyWaitingDuration()),
                        eIAQStats.getNumWaitingContacts(), resourceIds));
        return agentCSQStatsWraper;
    }

    /**
     * Ids missing from esdIAQTable are skipped, so the result can be shorter than esdIds. Order
     * follows esdIds.
     */
    private List<AgentVoiceCSQNameStats> getVoiceCSQNames(Vector<Integer> esdIds) {
        EsdIAQStats eIAQStats = null;
        List<AgentVoiceCSQNameStats> agentVoiceCSQNames = new ArrayList<AgentVoiceCSQNameStats>();

        for (Integer esdId : esdIds) {
            eIAQStats = esdIAQTable.get(esdId);
            if (eIAQStats != null) {
                agentVoiceCSQNames.add(new AgentVoiceCSQNameStats(eIAQStats
                        .getEsdName()));
            }
        }
        return agentVoiceCSQNames;
    }

    private List<String> getVoiceCSQNamesList(Vector<Integer> esdIds) {
        EsdIAQStats eIAQStats = null;
        List<String> voiceCSQNamesList = new ArrayList<String>(esdIds.size());

        for (Integer esdId : esdIds) {
            eIAQStats = esdIAQTable.get(esdId);
            if (eIAQStats != null) {
                voiceCSQNamesList.add(eIAQStats.getEsdName());
            }
        }
        return voiceCSQNamesList;
    }

    /**
     * Returns a list of zero or one element, never null.
     */
    private List<AgentVoiceCSQNameStats> getVoiceCSQName(int esdId) {
        EsdIAQStats eIAQStats = null;
        List<AgentVoiceCSQNameStats> agentVoiceCSQNames = new ArrayList<AgentVoiceCSQNameStats>();

        eIAQStats = esdIAQTable.get(esdId);
        if (eIAQStats != null) {
            agentVoiceCSQNames.add(new AgentVoiceCSQNameStats(eIAQStats
                    .getEsdName()));
        }

        return agentVoiceCSQNames;
    }

    /**
     * An unknown id gives "" rather than null. createVoiceCSQDetailedStats depends on that empty
     * string to drop the CSQ suffix.
     */
    private String getEsdName(int esdId) {
        EsdIAQStats eIAQStats = null;
        eIAQStats = esdIAQTable.get(esdId);
        return ((eIAQStats == null) ? "" : eIAQStats.getEsdName());

    }

    /**
     * For TALKING with a known ESD, the state text gets " ( from CSQ: <name> )" added; every other
     * case leaves the state text bare. The ESD column is "" when the resource's ESD id is not in
     * esdIAQTable.
     */
    private VoiceCSQDetailsStatsClient createVoiceCSQDetailedStats(
            ResourceIAQStats rIAQStats,
            List<AgentVoiceCSQNameStats> agentVoiceCSQNameStats) {
        String stateSuffix = (ResourceState.getById(rIAQStats.getResourceState())
                .getRsrcState().equals(ResourceState.TALKING.getRsrcState()) && !(getEsdName(
                rIAQStats.getESDID()).isEmpty())) ? " ( from CSQ: "
                + getEsdName(rIAQStats.getESDID()) + " )" : "";
        VoiceCSQDetailsStatsClient voiceCSQDetailsStats = new VoiceCSQDetailsStatsClient(
                rIAQStats.getResourceId(), rIAQStats.getResourceName(),
                ResourceState.getById(rIAQStats.getResourceState()).getRsrcState()
                        + stateSuffix, getEsdName(rIAQStats.getESDID()),
                rIAQStats.getDurationInState(),
                rIAQStats.getRsrcCurrentStateReasonCode(), agentVoiceCSQNameStats);
        return voiceCSQDetailsStats;
    }

    /**
     * Adds every qualifying resource without asking liveDataStrategy.
     */
    public List<VoiceCSQDetailsStatsJMSWrapper> getVoiceCSQDetailsStatsToPublish() {
        return getVoiceCSQDetailsStatsToPublish(false);
    }

    /**
     * liveDataStrategy is used only when usePublishStrategy is true. Even then it is asked only
     * for logged-in resources with a non-empty ESD list. It decides per resource whether that
     * resource's stats go into the list.
     */
    public List<VoiceCSQDetailsStatsJMSWrapper> getVoiceCSQDetailsStatsToPublish(
            boolean usePublishStrategy) {
        List<VoiceCSQDetailsStatsJMSWrapper> voiceCSQDetailsStatsWraperList = new ArrayList<VoiceCSQDetailsStatsJMSWrapper>();
        for (Map.Entry<String, ResourceIAQStats> entry : resourceIAQMap
                .entrySet()) {
            ResourceIAQStats rIAQStats = entry.getValue();

            // Only include logged in agents in CSQ Details callback
            if ((isResourceLoggedIn(rIAQStats.getResourceId()))
                    && (rIAQStats.getEsdList() != null)
                    && (rIAQStats.getEsdList().size() > 0)) {
                // Every entry is sent as an UPDATE.
                String operation = RTRJMSOperationType.UPDATE.getOperation();
                VoiceCSQDetailsStatsClient voiceCSQDetailsStats = createVoiceCSQDetailedStats(
                        rIAQStats,
                        getVoiceCSQNames(rIAQStats.getEsdList()));
                String resourceId = rIAQStats.getResourceId();
                if (usePublishStrategy) {
                    if (liveDataStrategy.shouldPublish(resourceId,
                            voiceCSQDetailsStats)) {
                        voiceCSQDetailsStatsWraperList
                                .add(new VoiceCSQDetailsStatsJMSWrapper(resourceId,
                                        operation, voiceCSQDetailsStats));
                    }
                } else {
                    voiceCSQDetailsStatsWraperList
                            .add(new VoiceCSQDetailsStatsJMSWrapper(resourceId,
                                    operation, voiceCSQDetailsStats));
                }
            }
        }
        return voiceCSQDetailsStatsWraperList;
    }

    /**
     * Keys are resource ids. An agent that is unknown, logged out, or has no ESDs gets no entry at
     * all, not an empty list.
     */
    public Map<String, List<String>> getAgentVoiceCSQDetails(List<String> resourceList) {

        Map<String, List<String>> agentVoiceCSQDetails = new HashMap<String, List<String>>(
                resourceList.size());
        for (String agentId : resourceList) {
            ResourceIAQStats rIAQStats = resourceIAQMap.get(agentId);
            if (rIAQStats == null) {
                if (rtdmLog.isEnabled(XDEBUG5)) {
                    rtdmLog.debug(XDEBUG5,
                            "getAgentVoiceCSQDetails :: ResourceIAQStats is null for Agent ID :"
                                    + agentId);
                }
            } else {
                if ((isResourceLoggedIn(rIAQStats.getResourceId()))
                        && (rIAQStats.getEsdList() != null)
                        && (rIAQStats.getEsdList().size() > 0)) {
                    agentVoiceCSQDetails.put(rIAQStats.getResourceId(),
                            getVoiceCSQNamesList(rIAQStats.getEsdList()));
                }
            }
        }
        return agentVoiceCSQDetails;
    }

    /**
     * Ends a talk interval on an outbound contact. The checks run in order: call type, CTI port,
     * contact type, then presence in the campaign table; any failure returns without change. Any
     * exception is logged at debug level and swallowed, so changes made before it stay in place.
     */
    public synchronized void outboundContactHeld(final ContactEvent event) {

        try {
            final long currentTime = event.getTime().getTime();
            ContactHeldEvent chEv = getProperContactEventCastClass(event,
                    ContactHeldEvent.class);
            final Contact c = chEv.getContact();
            final int contactType = chEv.getContactType();
            final int contactId = c.getICDContactID();
            final boolean isRsrcCTIPort = isResourceCTIPort(event);
            final String rsrcStr = (isRsrcCTIPort) ? (String) chEv.getResource()
                    : ((Resource) chEv.getResource()).getID();

            // Every outbound contact is taken to be a CallContact. Any other type throws, and the
            // catch below ends the event.
            final com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
            final int acmiContactType = cct.getOutboundCallType();
            // only the applicable outbound call types are handled
            if ((acmiContactType != 0x11) && (acmiContactType != 0x22)) {
                rtdmLog.debug("Ignoring outboundContactHeld- contact: "
                        + contactId + ", Contact Type:"
                        + getContactClass(contactType) + ", Resource: "
                        + rsrcStr + " because contact call type is not applicable");
                return;
            }

            rtdmLog.debug("outboundContactHeld - contact: " + contactId + ", resource: "
                    + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()));

            // This local table shadows the field. Outbound contacts are looked up in the
            // CampaignIAQStats table, not in the inbound table.
            final Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats
                    .getContactIAQTable();
            if (isRsrcCTIPort) {
                // we are only concerned with held of agent
                rtdmLog.debug("Ignoring outboundContactHeld - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(chEv.getContactType()) + " because resource is a CTI port");
                return;
            }

            if (chEv.getContactType() != 0) {
                rtdmLog.debug("Ignoring outboundContactHeld - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(event.getContactType()) + " because contact type is not applicable");
                return;
            }
            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            // contact is not added to the list yet
            if (cIAQStats == null) {
                rtdmLog.debug("Ignoring outboundContactHeld - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(event.getContactType()) + " because contact is not in table");
                return;
            }
            // Contact talk time is added only when this resource was in the talking set and was
            // the last one in it. A repeated held for the same resource removes nothing and adds
            // nothing. Example: lastTalkTime 10000 and held at 16000 adds 6000 ms.
            final boolean removed = cIAQStats.removeTalkingResource(rsrcStr);
            if (removed && cIAQStats.isTalkingResourcesEmpty()) {
                final long timeElapsed = currentTime - cIAQStats.getLastTalkTime();
                // Time counts as inbound talk when the contact was transferred or conferenced to
                // an RP, or is handled by an ESD or agent. Only otherwise is it counted as
                // outbound talk.
                if (cIAQStats.getIsTranfToRPContact()
                        || cIAQStats.getIsConfToRPContact()) {
                    cIAQStats.increaseTalkDuration(timeElapsed);
                    rtdmLog.debug(
                        XDEBUG,
                        "outboundContactHeld -- contact: " + contactId
                            + " increasing IB talk time by: " + timeElapsed);
                } else if (cIAQStats.getEsdHandling() != -1
                        || cIAQStats.getAgentHandling() != null) {
                    cIAQStats.increaseTalkDuration(timeElapsed);
                    rtdmLog.debug(
                        XDEBUG,
                        "outboundContactHeld -- contact: " + contactId
                            + " increasing IB talk time by: " + timeElapsed);
                } else {
                    cIAQStats.increaseOutboundTalkDuration(timeElapsed);
                    rtdmLog.debug(
                        XDEBUG,
                        "outboundContactHeld -- contact: " + contactId
                            + " increasing OB talk time by: " + timeElapsed);
                }
            }
            // update resource IAQ stats
            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
            // The per-connection talk interval is closed only if the connection was talking, so
            // two held events in a row count it once. Held time and flags are set either way.
            ContactConnected cc = rIAQStats.getContactConnected(contactId);
            long timeElapsed = 0;
            if (cc != null) {
                if (cc.getIsTalking()) {
                    timeElapsed = currentTime - cc.getLastTimeTalked();
                    cc.increaseTalkDuration(timeElapsed);
                    // Uses the outbound handled count with the flag true, matching
                    // outboundContactTalking.
                    updateSWMapOnHeldEvent(cc.getLastTimeTalked(), currentTime, rIAQStats
                            .getResourceSlidingWindowMap(), rIAQStats
                            .getOutboundNumHandledContacts(), true);
                }
                cc.setLastTimeHeld(currentTime);
                cc.setIsTalking(false);
                cc.setIsHeld(true);
            }
        } catch (Exception e) {
            rtdmLog.debug("outboundContactHeld - exception while processing event", e);
        }
    }

    /**
     * Outbound events go to outboundContactTalking before any inbound work. Everything after this
     * uses the inbound contactIAQTable field.
     */
    @Override
    public synchronized void contactTalking(final ContactEvent event) {
        if (isOBContactEvent(event)) {
            outboundContactTalking(event);
            return;
        }

        try {
            final long currentTime = event.getTime().getTime();
            ContactTalkingEvent ctEv = getProperContactEventCastClass(event,
                    ContactTalkingEvent.class);
            final Contact c = ctEv.getContact();
            final int contactId = c.getICDContactID();
            final boolean isRsrcCTIPort = isResourceCTIPort(event);
            final String rsrcStr = (isRsrcCTIPort) ? (String) ctEv.getResource()
                    : ((Resource) ctEv.getResource()).getID();

            rtdmLog.debug("contactTalking - contact: " + contactId + ", resource: "
                    + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()));
            if (isResourceCTIPort(event)) {
                rtdmLog.debug("Ignoring contactTalking - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(ctEv.getContactType()) + " because resource is a CTI port");
                return;
            }

            // This cast is safe only after the CTI-port check, because for a CTI port the resource
            // is a String.
            final Resource r = (Resource) ctEv.getResource();
            if (ctEv.getContactType() != 0) {
                rtdmLog.debug("Ignoring contactTalking - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(event.getContactType()) + " because contact type is not applicable");
                return;
            }
            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            if (cIAQStats == null) {
                rtdmLog.debug("Ignoring contactTalking - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(event.getContactType()) + " because contact is not in table");
                return;
            }

            // check in our confToRP contact maps
            Contact consultCt = findConsultConfToRPContact(
                cIAQStats.getConfToRPData(), rsrcStr, contactId);
            // consult to RP contact
            if (consultCt != null) {
                // post consult contact talking event
                rtdmLog.debug("Manually posting contactTalking - Orig. Contact: "
                        + contactId + " with Consult Contact: "
                        + consultCt.getICDContactID());
                // Re-enters contactTalking with the consult contact and returns. The lock is
                // reentrant, so the same thread can take it again. The original contact is not
                // marked talking here.
                ContactTalkingEvent newEv = new ContactTalkingEvent(consultCt, r,
                        ctEv.getContactType());
                contactTalking(newEv);
                return;
            }

            // a resource that is already talking on this contact is ignored
            if (cIAQStats.isTalkingResource(rsrcStr)) {
                rtdmLog.debug("contactTalking event being ignored by ICD_RTDM");
                return;
            }

            // The start time is set only when the first resource joins. A conference's talk time
            // therefore runs from the first joiner until the last one leaves.
            if (cIAQStats.isTalkingResourcesEmpty()) {
                // this contact is connecting for the first time
                cIAQStats.setLastTalkTime(currentTime);
            }
            cIAQStats.addTalkingResource(rsrcStr);

            // update resource IAQ stats
            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
            ContactConnected cc = rIAQStats.getContactConnected(contactId);
            long timeElapsed = 0;
            if (cc != null) {
                // Closes the hold interval. Held at 20000 and talking at 25000 adds 5000 ms of
                // hold. A connection that was not held just starts talking.
                if (cc.getIsHeld()) {
                    timeElapsed = currentTime - cc.getLastTimeHeld();
                    cc.increaseHoldDuration(timeElapsed);
                    // The inbound path passes the inbound handled count with the flag false;
                    // outboundContactHeld and outboundContactTalking pass the outbound count with
                    // true.
                    updateSWMapOnTalkingEvent(cc.getLastTimeHeld(), currentTime, rIAQStats
                            .getResourceSlidingWindowMap(), rIAQStats
                            .getNumHandledContacts(), false);
                }
                cc.setLastTimeTalked(currentTime);
                cc.setIsHeld(false);
                cc.setIsTalking(true);
            }
        } catch (Exception e) {
            rtdmLog.debug("contactTalking - exception while processing event", e);
        }
    }

    /**
     * This is public and does not check itself whether the event is outbound. contactTalking
     * routes here; a direct caller gets the same call-type, CTI-port, contact-type and table
     * filters as outboundContactHeld.
     */
    public synchronized void outboundContactTalking(final ContactEvent event) {

        try {
            final long currentTime = event.getTime().getTime();
            ContactTalkingEvent ctEv = getProperContactEventCastClass(event,
                    ContactTalkingEvent.class);
            final Contact c = ctEv.getContact();
            final int contactId = c.getICDContactID();
            final int contactType = ctEv.getContactType();
            final boolean isRsrcCTIPort = isResourceCTIPort(event);
            final String rsrcStr = (isRsrcCTIPort) ? (String) ctEv.getResource()
                    : ((Resource) ctEv.getResource()).getID();

            final com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
            final int acmiContactType = cct.getOutboundCallType();
            // only the applicable outbound call types are handled
            if ((acmiContactType != 0x11) && (acmiContactType != 0x22)) {
                rtdmLog.debug("Ignoring OutboundContactTalking- contact: "
                        + contactId + ", Contact Type:"
                        + getContactClass(contactType) + ", Resource: "
                        + rsrcStr + " because contact acmi type is not applicable");
                return;
            }

            rtdmLog.debug("outboundContactTalking after  acmi chk");
            rtdmLog.debug("outboundContactTalking - contact: " + contactId + ", resource: "
                    + rsrcStr + " Contact Type:" + getContactClass(event.getContactType()));

            final Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats
                    .getContactIAQTable();
            if (isResourceCTIPort(event)) {
                rtdmLog.debug("Ignoring outboundContactTalking - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(ctEv.getContactType()) + " because resource is a CTI port");
                return;
            }

            if (ctEv.getContactType() != 0) {
                rtdmLog.debug("Ignoring outboundContactTalking - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(event.getContactType()) + " because contact type is not applicable");
                return;
            }
            final ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            if (cIAQStats == null) {
                rtdmLog.debug("Ignoring outboundContactTalking - contact: "
                        + contactId + ", resource: " + rsrcStr + " Contact Type:"
                        + getContactClass(event.getContactType()) + " because contact is not in table");
                return;
            }

            // a resource that is already talking on this contact is ignored
            if (cIAQStats.isTalkingResource(rsrcStr)) {
                rtdmLog.debug("outboundContactTalking event being ignored by ICD_RTDM");
                return;
            }

            // Only the first joining resource sets a start time. A resource matching
            // isOutboundConfRPc2 writes it to its own field, which leaves lastTalkTime unchanged.
            if (cIAQStats.isTalkingResourcesEmpty()) {
                // this contact is connecting for the first time
                if (cIAQStats.isOutboundConfRPc2(rsrcStr)) {
                    // for out-bound confToRPremote contact
                    cIAQStats.setOBConfRPc2lastTalkTime(currentTime);
                } else {
                    cIAQStats.setLastTalkTime(currentTime);
                }
            }
            // The resource is added after the start time is chosen. Adding it first would make the
            // set non-empty and skip setting the start time.
            cIAQStats.addTalkingResource(rsrcStr);

            // update resource IAQ stats
            ResourceIAQStats rIAQStats = resourceIAQMap.get(rsrcStr);
            ContactConnected cc = rIAQStats.getContactConnected(contactId);
            long timeElapsed = 0;
            if (cc != null) {
                if (cc.getIsHeld()) {
                    timeElapsed = currentTime - cc.getLastTimeHeld();
                    cc.increaseHoldDuration(timeElapsed);
                    updateSWMapOnTalkingEvent(cc.getLastTimeHeld(), currentTime,
                        rIAQStats.getResourceSlidingWindowMap(),
                        rIAQStats.getOutboundNumHandledContacts(), true);
                }
                cc.setLastTimeTalked(currentTime);
                cc.setIsHeld(false);
                cc.setIsTalking(true);
            }
        } catch (Exception e) {
            rtdmLog.debug("outboundContactTalking - exception while processing event", e);
        }
    }

}
