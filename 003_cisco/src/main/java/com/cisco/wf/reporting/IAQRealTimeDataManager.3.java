package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactDequeuedAllEvent;
import com.cisco.wf.subsystems.events.ContactDequeuedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactQueuedEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class holds all Agent And CSQ information. Provides an interface for other classes to interact with this
 * information.
 */
public final class IAQRealTimeDataManager
    implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures,
    Mnemonics, DataStructureMonitor {
    /**
     * Every handler logs through this, including the catch blocks, so it must be assigned before
     * any event arrives.
     */
    private static Log rtdmLog = null;

    //Ids of contacts whose consult contacts to RPs are being dequeued all
    private static Set<Integer> undequeuedConfToRPContacts = new HashSet<>();

    //This Map holds ESD specific aggregated data
    private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<>();

    //This Map holds Contact specific data
    private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<>();

    /**
     * Records a contact queued to a CSQ or to an agent. Handled and dummy contacts are redirected
     * to a consult contact to an RP.
     */
    public synchronized void outboundContactQueued(ContactEvent event) {
        try {
            long currentTime = event.getTime().getTime();
            ContactQueuedEvent cQueEvt = getProperContactEventCastClass(event, ContactQueuedEvent.class);
            Contact c = cQueEvt.getContact();
            int contactId = c.getICDContactID();
            int esdId = cQueEvt.getESDId();
            String agentID = cQueEvt.getAgentID();
            // True when the contact is queued to an agent instead of a CSQ. This selects the
            // record ID and the branch used below.
            boolean abr = !cQueEvt.contactQInCSQ();
            String rsrcString = null;
            if (abr) {
                rsrcString = ", Agent: " + agentID;
            } else {
                rsrcString = ", CSQ: " + esdId;
            }
            rtdmLog.debug("outboundContactQueued - Contact: " + contactId + rsrcString + " Contact Type:"
                + getContactClass(event.getContactType()));

            // This local shadows the instance field, so the outbound path reads CampaignIAQStats'
            // table. The dequeue handlers read the instance table instead.
            Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();
            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            // A dummy contact never updates statistics itself. The queued event is re-posted for
            // the first consult contact not yet handled, and then the method returns.
            if (cIAQStats != null && cIAQStats.isDummyContact()) {
                Vector consultConfData = cIAQStats.getConfToRPData();
                if (consultConfData.size() == 0) {
                    rtdmLog.debug("outboundContactQueued - Contact: " + contactId + rsrcString
                        + " Error: Contact is handled but has no consult contacts to RPs");
                    return;
                } else {
                    Contact consultCt = findNotHandledConsultConfToRPContact(consultConfData, contactIAQTable);
                    if (consultCt != null) {
                        rtdmLog.debug("outboundContactQueued -- Manually posting ContactQueued - Orig. Contact: "
                            + contactId + rsrcString + " Consult Contact:" + consultCt.getICDContactID()
                            + " since orig ct is a dummy ct");
                        if (abr) {
                            // The re-posted event carries the consult contact's calling, called
                            // and last-redirect numbers. They are left unset when it has no
                            // application contact.
                            int recordId = RsrcMgr.instance().getResource(agentID).getNumericID();
                            CallContact appContact = (CallContact) consultCt.getAppContact();
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setCalledDevice(appContact.getCalledNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            // Re-enters this method with the consult contact. Java monitors are
                            // reentrant, so the nested call runs under the lock already held.
                            outboundContactQueued(new ContactQueuedEvent(consultCt, agentID, recordId,
                                event.getContactType(), ced));
                        } else {
                            int recordId = RsrcMgr.instance().getEsdObject(esdId).getRecordID();
                            CallContact appContact = (CallContact) consultCt.getAppContact();
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setCalledDevice(appContact.getCalledNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            outboundContactQueued(new ContactQueuedEvent(consultCt, esdId, recordId,
                                event.getContactType(), ced));
                        }
                    } else {
                        rtdmLog.debug("Ignoring outboundContactQueued - Orig. Contact: " + contactId + rsrcString
                            + " Consult Contact: null");
                        return;
                    }
                }
                return;
            } else {
                if (cIAQStats == null) {
                    cIAQStats = contactIAQTable.get(contactId);
                }
            }

            // The original was handled, so the queued event is redirected to a consult contact, as
            // for dummy contacts. Blind-transferred call legs are excluded and fall through to
            // normal processing.
            if (cIAQStats.getIsHandled() && !isBlindTransferredCallLeg(event.getCallEventData())) {
                /* This is a consultation call to an RP whose original call has been handled so need to post
                 * the ContactQueued event for the consultation call to the ESD since the event was not posted.
                 *
                 * If there are more than one Consult contact, find the first not Handled contact and post a
                 * ContactQueued event for that contact
                 */
                Vector consultConfData = cIAQStats.getConfToRPData();
                if (consultConfData.size() == 0) {
                    rtdmLog.debug("outboundContactQueued - Contact: " + contactId + rsrcString
                        + " Error: Contact is handled but has no consult contacts to RPs");
                    return;
                } else {
                    Contact consultCt = findNotHandledConsultConfToRPContact(consultConfData, contactIAQTable);
                    if (consultCt != null) {
                        rtdmLog.debug("outboundContactQueued -- Manually setting the isDequeuedAll flag to false for ct:" + contactId);
                        // Cleared on the original before re-posting the queued event for its
                        // consult contact.
                        cIAQStats.setIsDequeuedAll(false);

                        rtdmLog.debug("outboundContactQueued -- Manually posting ContactQueued - Orig. Contact: "
                            + contactId + rsrcString + " Consult Contact:" + consultCt.getICDContactID());
                        if (abr) {
                            int recordId = RsrcMgr.instance().getResource(agentID).getNumericID();
                            CallContact appContact = (CallContact) consultCt.getAppContact();
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setCalledDevice(appContact.getCalledNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            outboundContactQueued(new ContactQueuedEvent(consultCt, agentID, recordId,
                                event.getContactType(), ced));
                        } else {
                            int recordId = RsrcMgr.instance().getEsdObject(esdId).getRecordID();
                            CallContact appContact = (CallContact) consultCt.getAppContact();
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setCalledDevice(appContact.getCalledNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            outboundContactQueued(new ContactQueuedEvent(consultCt, esdId, recordId,
                                event.getContactType(), ced));
                        }
                    } else {
                        rtdmLog.debug("Ignoring outboundContactQueued - Orig. Contact: " + contactId + rsrcString
                            + " Consult Contact: null");
                        return;
                    }
                }
                return;
            }

            // Update overall statistics before doing custom statistics because we
            // don't care what type or whether we act on the call event.

            updateOverallStats(event, currentTime, contactIAQTable);

            // Only contact type 0 changes the per-contact and per-ESD data. Overall statistics
            // were already updated above.
            if (event.getContactType() != 0) {
                // ignore call events of other contact types
                rtdmLog.debug("Ignoring outboundContactQueued - Contact: " + contactId + rsrcString
                    + " Contact Type: " + getContactClass(event.getContactType())
                    + " because contact type is not applicable");
                return;
            }

            // Indicate that this contact was not dequeued all only after confirming the
            // contact type.
            cIAQStats.setIsDequeuedAll(false);

            if (abr) {
                AgentContacted agtContacted = cIAQStats.getContactedAgent(agentID);
                if (agtContacted == null) {
                    // event for new agent
                    cIAQStats.addContactedAgent(new AgentContacted(agentID,
                        false,
                        currentTime));
                } else if (agtContacted.getActOnEvents()) {
                    if (!agtContacted.getIsQueued()) {
                        agtContacted.setLastTimeWaited(currentTime);
                        agtContacted.setIsQueued(true);
                    }
                }
            } else {
                EsdContacted esdContacted = cIAQStats.getContactedEsd(esdId);
                // Unknown ESDs and ESDs that act on events pass. For a known ESD, a queued event
                // while it is already queued changes nothing, so duplicates are no-ops.
                if (esdContacted == null || (esdContacted.getActOnEvents())) {
                    if ((esdContacted != null) && !esdContacted.getIsQueued()) {
                        EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "outboundContactQueued: Increment num waiting for ct: "
                                + contactId + " CSQ:" + esdId);
                            rtdmLog.debug(XDEBUG, "outboundContactQueued: Decrement num dequeued for ct: "
                                + contactId + " CSQ:" + esdId);
                        }
                        // Re-queue to an ESD seen before: the earlier dequeue is reversed and the
                        // contact counts as waiting again. The total is not incremented a second
                        // time.
                        eIAQStats.incrementNumWaitingContacts(c.getICDContactIDStr(), contactId);
                        eIAQStats.decrementNumDequeuedContacts();
                        esdContacted.setLastTimeWaited(currentTime);
                        esdContacted.setIsQueued(true);
                        publishAgentCSQStatistics(eIAQStats);
                    } else if (esdContacted == null) {
                        // event for new ESD
                        cIAQStats.addContactedEsd(new EsdContacted(esdId, true,
                            currentTime));
                        EsdIAQStats eIAQStats = esdIAQTable.get(esdId);
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "outboundContactQueued: Increment total cts for ct: "
                                + contactId + " CSQ:" + esdId);
                            rtdmLog.debug(XDEBUG, "outboundContactQueued: Increment num waiting for ct: "
                                + contactId + " CSQ:" + esdId);
                        }
                        // First queue to this ESD: the contact counts toward the total and waiting
                        // figures and is registered as associated with the ESD.
                        eIAQStats.incrementNumTotalContacts();
                        eIAQStats.incrementNumWaitingContacts(c.getICDContactIDStr(),
                            contactId);
                        rtdmLog.debug("outboundContactQueued calling addAssociatedContact contactId=" + contactId + ",esdId=" + esdId);
                        eIAQStats.addAssociatedContact(contactId);
                        publishAgentCSQStatistics(eIAQStats);
                    }
                }
            }
        } catch (Exception e) {
            // Every exception is logged at debug level and swallowed, so callers never see it.
            // Updates made before the failure are kept.
            rtdmLog.debug("outboundContactQueued - exception while processing event", e);
        }
    }

    @Override
    public synchronized void contactDequeued(ContactEvent event) {
        try {
            ContactDequeuedEvent cdEv = getProperContactEventCastClass(event, ContactDequeuedEvent.class);
            Contact c = cdEv.getContact();
            int contactId = c.getICDContactID();
            int esdId = cdEv.getESDId();

            // Outbound events are routed through outboundContactDequeued, which reaches the same
            // private overload as inbound events.
            if (isOBContactEvent(event)) {
                outboundContactDequeued(event);
                return;
            }
            rtdmLog.debug("contactDequeued - contact appId:" + c.getContactId());
            contactDequeued(contactId, cdEv.getContactType(), c.getICDContactIDStr(), esdId, event.getTime().getTime());
        } catch (Exception e) {
            rtdmLog.debug("contactDequeued - exception while processing event", e);
        }
    }

    /**
     * Shared dequeue handling for inbound and outbound events. Only contact type 0 is counted.
     */
    private synchronized void contactDequeued(int contactId, int contactType, String contactIdStr,
            int esdId, long currentTime) {
        try {
            rtdmLog.debug("contactDequeued - contact: " + contactId + ", ESD: " + esdId
                + " Contact Type:" + getContactClass(contactType));

            if (contactType != 0) {
                // ignore call events of other contact types
                rtdmLog.debug("Ignoring contactDequeued - contact: " + contactId + ", ESD: " + esdId
                    + " Contact Type:" + getContactClass(contactType)
                    + " because contact type is not applicable");
                return;
            }

            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            if (cIAQStats == null) {
                rtdmLog.debug("Ignoring ContactDequeued - contact: " + contactId
                    + " since contact does not exist in contact table");
                return;
            }

            // A handled contact redirects the dequeue to a consult contact. With no consult data,
            // processing falls through to the normal path, unlike outboundContactQueued, which
            // returns.
            if (cIAQStats.getIsHandled()) {
                /* If there are more than one Consult contact, find the first not Handled contact and post a
                 * ContactDequeued event for that contact
                 */
                Vector consultConfData = cIAQStats.getConfToRPData();
                if (consultConfData.size() == 0) {
                    rtdmLog.debug("contactDequeued - Contact: " + contactId + ", ESD: " + esdId
                        + " ConfToRPData size is 0");
                } else {
                    Contact consultCt = findNotHandledConsultConfToRPContact(consultConfData, contactIAQTable);
                    rtdmLog.debug("Manually posting ContactDequeued - Orig. Contact: " + contactId + ", ESD: "
                        + esdId + " Consult Contact:" + consultCt.getICDContactID());
                    int recordId = RsrcMgr.instance().getEsdObject(esdId).getRecordID();
                    // Goes through the public handler. The consult contact is ignored there if it
                    // has no entry in the contact table.
                    contactDequeued(new ContactDequeuedEvent(consultCt, esdId, recordId, contactType));
                    return;
                }
            }

            EsdContacted esdContacted = cIAQStats.getContactedEsd(esdId);
            // Only an ESD already recorded as queued for this contact is updated. Unknown ESDs and
            // repeated dequeues change nothing.
            if ((esdContacted == null) || esdContacted.getActOnEvents()) {
                // update the number of dequeued contacts in esd aggregated data map
                if ((esdContacted != null) && esdContacted.getIsQueued()) {
                    EsdIAQStats eIAQStats = esdIAQTable.get(Integer.valueOf(esdId));
                    eIAQStats.decrementNumWaitingContacts(contactIdStr);
                    // Set the waiting end time for this contact
                    eIAQStats.setWaitingEndTime(contactIdStr, currentTime);
                    if (rtdmLog.isEnabled(XDEBUG)) {
                        rtdmLog.debug(XDEBUG, "ContactDequeued Decrement num waiting for ct: "
                            + contactId + " CSQ:" + esdId);
                        rtdmLog.debug(XDEBUG, "ContactDequeued Increment num dequeued for ct: "
                            + contactId + " CSQ:" + esdId);
                        rtdmLog.debug(XDEBUG, "ContactDequeued setWaitingEndTime for ct: "
                            + contactIdStr + " CSQ:" + esdId);
                    }
                    // Waited time accumulates per queue stint. For example, queued at 10000 ms and
                    // dequeued at 25000 ms adds 15000 ms.
                    esdContacted.increaseTimeWaiting(currentTime
                        - esdContacted.getLastTimeWaited());
                    eIAQStats.incrementNumDequeuedContacts();
                    eIAQStats.setCallDequeuedTime(contactId, currentTime);
                    esdContacted.setIsQueued(false);
                    publishAgentCSQStatistics(eIAQStats);
                }
            }

        } catch (Exception e) {
            rtdmLog.debug("contactDequeued - exception while processing event", e);
        }
    }

    /**
     * Outbound counterpart of contactDequeued, without the outbound check.
     */
    public synchronized void outboundContactDequeued(ContactEvent event) {
        try {
            ContactDequeuedEvent cdEv = getProperContactEventCastClass(event, ContactDequeuedEvent.class);
            Contact c = cdEv.getContact();
            int contactId = c.getICDContactID();
            int esdId = cdEv.getESDId();

            contactDequeued(contactId, cdEv.getContactType(), c.getICDContactIDStr(), esdId,
                            event.getTime().getTime());
        } catch (Exception e) {
            rtdmLog.debug("outboundContactDequeued - exception while processing event", e);
        }
    }

    /**
     * Ends every queue stint of the contact, settles abandoned, dequeued and completed counts per
     * ESD, and may remove the contact's entry.
     */
    @Override
    public synchronized void contactDequeuedAll(ContactEvent event) {
        try {
            long currentTime = event.getTime().getTime();
            ContactDequeuedAllEvent cdEv = getProperContactEventCastClass(event, ContactDequeuedAllEvent.class);
            Contact c = cdEv.getContact();
            int contactId = c.getICDContactID();

            if (isOBContactEvent(event)) {
                outboundContactDequeuedAll(event);
                return;
            }
            rtdmLog.debug("contactDequeuedAll - contact appId:" + c.getContactId());

            rtdmLog.debug("contactDequeuedAll - contact: " + contactId + " Contact Type:"
                + getContactClass(event.getContactType()));

            if (cdEv.getContactType() != 0) {
                // ignore call events of other contact types
                rtdmLog.debug("Ignoring contactDequeuedAll - contact: " + contactId + " Contact Type:"
                    + getContactClass(event.getContactType())
                    + " because contact type is not applicable");
                return;
            }
            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

            if (cIAQStats == null) {
                rtdmLog.debug("Ignoring ContactDequeuedAll - contact: " + contactId
                    + " since contact does not exist in contact table");
                return;
            }

            // One-shot flag: it suppresses exactly one dequeued-all event and is reset here.
            if (cIAQStats.getIgnoreContactDequeuedAllRetain()) {
                rtdmLog.debug("Ignoring ContactDequeuedAll - contact: " + contactId
                    + " since ignoreContactDequeuedAllRetain is set");
                cIAQStats.setIgnoreContactDequeuedAllRetain(false);
                return;
            }

            Vector consultConfData = cIAQStats.getConfToRPData();
            if (consultConfData.size() == 0) {
                rtdmLog.debug("contactDequeuedAll - Contact: " + contactId + " ConfToRPData size is 0");
            } else {
                // Marks the original while its consult contacts are dequeued-all on its behalf. It
                // is removed again as soon as the loop ends.
                undequeuedConfToRPContacts.add(contactId);

                boolean isQueuedConsultConfToRPExist = false;
                for (int i = 0; i < consultConfData.size(); i++) {
                    // The loop runs at most once per consult entry. Each recursive call ends by
                    // setting that consult contact's dequeued-all flag, so the next lookup moves
                    // on to another entry.
                    Contact consultCt = findNotDequeuedAllConsultConfToRPContact(consultConfData, contactIAQTable);
                    if (consultCt != null) {
                        isQueuedConsultConfToRPExist = true;
                        rtdmLog.debug("Manually posting ContactDequeuedAll - Orig. Contact: " + contactId
                            + " for Consult Contact:" + consultCt.getICDContactID());
                        contactDequeuedAll(new ContactDequeuedAllEvent(consultCt, cdEv.getReasonCode(),
                                                                       event.getContactType()));
                    }
                }
                // After the consult contacts, the original itself is marked dequeued-all. It is
                // dropped from the table if the call is already gone. When any consult contact was
                // processed, the original gets no per-ESD accounting of its own.
                undequeuedConfToRPContacts.remove(contactId);
                cIAQStats.setIsDequeuedAll(true);
                if (cIAQStats.getIsDisconnected()) {
                    rtdmLog.debug("ContactDequeuedAll - removing contact: " + contactId + " from table");
                    contactIAQTable.remove(contactId);
                }
                if (isQueuedConsultConfToRPExist) {
                    return;
                }
            }

            // Reason 99 returns before the dequeued-all flag is set, so such contacts keep their
            // previous flag.
            if (cdEv.getReasonCode() == 99) {
                rtdmLog.debug("Ignoring ContactDequeuedAllEvent for reason code - CONTACT_CLEARED");
                return;
            }

            cIAQStats.setIsDequeuedAll(true);

            Vector contactedEsds = cIAQStats.getContactedEsds();
            Enumeration e = contactedEsds.elements();
            EsdIAQStats eIAQStats = null;
            while (e.hasMoreElements()) {
                // Each acted-on ESD is published below, whether or not its counters changed.
                EsdContacted esdContacted = (EsdContacted) e.nextElement();

                if (esdContacted == null || (esdContacted.getActOnEvents())) {
                    int esdId = esdContacted.getEsdId();
                    eIAQStats = esdIAQTable.get(Integer.valueOf(esdId));

                    if (esdContacted.getIsQueued()) {
                        eIAQStats.decrementNumWaitingContacts(c.getICDContactIDStr());
                        eIAQStats.setWaitingEndTime(c.getICDContactIDStr(), currentTime);
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "ContactDequeuedAll Decrement num waiting for ct: " + contactId
                                + " CSQ:" + esdId);
                            rtdmLog.debug(XDEBUG, "ContactDequeuedAll setWaitingEndTime for ct: "
                                + c.getICDContactIDStr() + " CSQ:" + esdId);
                        }
                        esdContacted.increaseTimeWaiting(currentTime
                            - esdContacted.getLastTimeWaited());
                        // A consult-to-RP contact that is unhandled and dequeued-all with reason 1
                        // counts as abandoned here. It can then also count as dequeued below.
                        if (!esdContacted.getHandledThisContact() && (!cIAQStats.getIsHandled())) {
                            if (cIAQStats.getIsConfToRPContact()) {
                                if (cdEv.getReasonCode() == 1) {
                                    rtdmLog.debug(XDEBUG, "ContactDequeuedAll Increment num Abandoned for ct: "
                                        + contactId + " CSQ: " + esdId);
                                    eIAQStats.incrementNumAbandonedContacts();
                                    eIAQStats.setCallAbandonedTime(contactId, currentTime);
                                }
                            }
                        }
                        // Reason 0 or 3 always counts as a dequeue. Reason 1 counts only for ESDs
                        // that did not handle the contact. Otherwise an unhandled, disconnected
                        // contact counts as abandoned.
                        if ((!esdContacted.getHandledThisContact() && cdEv.getReasonCode() == 1)
                            || (cdEv.getReasonCode() == 0)
                            || (cdEv.getReasonCode() == 3)) {
                            if (rtdmLog.isEnabled(XDEBUG)) {
                                rtdmLog.debug(XDEBUG, "ContactDequeuedAll Increment num dequeued for ct: " + contactId
                                    + " CSQ:" + esdId);
                            }
                            eIAQStats.incrementNumDequeuedContacts();
                            eIAQStats.setCallDequeuedTime(contactId, currentTime);
                        } else if (!cIAQStats.getIsHandled() && cIAQStats.getIsDisconnected()) {
                            // there was interaction and the customer went away without being handled
                            eIAQStats.incrementNumAbandonedContacts();
                            eIAQStats.setCallAbandonedTime(contactId, currentTime);
                        }
                        esdContacted.setIsQueued(false);
                    }
                    int esdHandling = cIAQStats.getEsdHandling();
                    // Completion is counted for every ESD other than the handling one once the
                    // contact is handled or disconnected, and for all ESDs on reason 3 when the
                    // contact was not handled.
                    if (((esdId != esdHandling) && (cIAQStats.getIsHandled() || cIAQStats.getIsDisconnected()))
                        || (cdEv.getReasonCode() == 3 && !cIAQStats.getIsHandled())) {
                        eIAQStats.incrementNumCompletedContacts();
                        rtdmLog.debug("contactConferenced calling removeAssociatedContact contactId=" + contactId + "esdId=" + esdId);
                        eIAQStats.removeAssociatedContact(contactId);
                        long x = eIAQStats.getAvgWaitDuration();
                        long y = esdContacted.getTimeWaiting();
                        long z = eIAQStats.getNumCompletedContacts();
                        // Running mean updated in place: z already counts this contact, because
                        // the completed count was incremented above. For example, an average of
                        // 20000 ms over 3 contacts plus a new wait of 40000 ms gives z = 4, and
                        // 20000 - (20000 - 40000) / 4 = 25000. Long division truncates toward
                        // zero. When z is 0, the single wait becomes the average.
                        eIAQStats.setAvgWaitDuration(z == 0 ? y : x - (long) ((x - y) / z));
                        long lngst = eIAQStats.getLongestWaitDuration();
                        eIAQStats.setLongestWaitDuration(((y > lngst) ? y : lngst));
                    }
                    publishAgentCSQStatistics(eIAQStats);
                }
            }

            // On reason 3, an unhandled contact that reached at least one ESD is marked as queued.
            // This keeps it in the table below even when disconnected.
            if ((contactedEsds.size() > 0)
                && (cdEv.getReasonCode() == 3)
                && !cIAQStats.getIsHandled()) {
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("contactDequeuedAll - setting was queued to true");
                }
                cIAQStats.setWasQueued(true);
            }

            // The entry is removed only once the contact has disconnected and was never marked as
            // queued.
            if (cIAQStats.getIsDisconnected() && !cIAQStats.getWasQueued()) {
                rtdmLog.debug("contactDequeuedAll - contact: " + contactId + " removed from table");
                contactIAQTable.remove(Integer.valueOf(contactId));
            }
        } catch (Exception e) {
            rtdmLog.debug("contactDequeuedAll - exception while processing event", e);
        }
    }

    // Publishes the CSQ statistics only while resources are logged in
    private void publishAgentCSQStatistics(EsdIAQStats eIAQStats) {
        if (eIAQStats.nResourcesLoggedIn > 0) {
            publishUpdateAgentCSQForResourceIds(eIAQStats, eIAQStats.getEsdName(), eIAQStats.getResourceIds());
        }
    }
}
