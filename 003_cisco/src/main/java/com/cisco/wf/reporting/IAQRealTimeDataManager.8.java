package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Event handlers here are synchronized on this instance, so events are applied one at a time. The
 * maps are concurrent so they can still be read from other threads.
 */
public final class IAQRealTimeDataManager
        implements Runnable, ContactListener, EsdListener, RsrcListener, OutboundListener, LogLevels, LogRealTimeFailures,
        Mnemonics, DataStructureMonitor {

    private static Log rtdmLog = null;

    // Data Structures to hold stats from various events
    private OverallIAQStats overallIAQStats = new OverallIAQStats();
    private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();
    private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>();
    private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();
    private Map<Integer, ContactIAQStats> contactNONIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();
    /**
     * Points at one of the contactIAQTable entries. It is compared by reference when a contact
     * disconnects, so it must be the same object that is stored in the table.
     */
    private ContactIAQStats longestCurrentlyWaitingContact = null;

    /**
     * Only contact types 0, 5 and 1 are processed. Type 0 updates the overall stats, while types 1
     * and 5 only drop table and esd entries.
     */
    private synchronized void contactDisconnected(int contactId, int contactType, String contactIdStr, boolean isHandled,
            long currentTime) {

        rtdmLog.debug("contactDisconnected - contact: " + contactId + " Contact Type:" + getContactClass(contactType));

        if (!(contactType == 0 || contactType == 5 || contactType == 1)) {
            rtdmLog.debug("Ignoring contactDisconnected - contact: " + contactId + " Contact Type:"
                    + getContactClass(contactType) + " because contact type is not applicable");
            return;
        }

        ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

        // This flag is a one-shot. It swallows exactly one disconnect and is then cleared, so a
        // later disconnect for the same contact is processed normally. It also returns before the
        // contactNONIAQTable removal.
        if (cIAQStats != null && cIAQStats.getIgnoreContactDisconnectedRetain()) {
            rtdmLog.debug("Ignoring contactDisconnected - contact: " + contactId + " Contact Type:"
                    + getContactClass(contactType) + " because ignoreContactDisconnectedRetain is set");
            cIAQStats.setIgnoreContactDisconnectedRetain(false);
            return;
        }

        rtdmLog.debug("ContactDisconnected - contact: " + contactId + " removing contact from contactNONIAQTable table");
        // This runs even when the contact has no IAQ entry, so the NONIAQ entry is always dropped
        // for applicable types.
        contactNONIAQTable.remove(contactId);

        if (cIAQStats == null) {
            rtdmLog.debug(
                    "Ignoring ContactDisconnected - contact: " + contactId + " since contact does not exist in contact table");
            return;
        }
        /*
         * Removing non-ICD contacts from table when the contact disconnected event is processed
         */
        if (contactType == 1) {
            rtdmLog.debug("ContactDisconnected - contact: " + contactId + " removing non-ICD contact from table");
            contactIAQTable.remove(contactId);
            return;
        }

        rtdmLog.debug("contactDisconnected - contact: " + contactId + " Contact Type:" + getContactClass(contactType)
                + " isHandled: " + cIAQStats.getIsHandled() + " esds size: " + cIAQStats.getContactedEsds().size()
                + " wasQueued: " + cIAQStats.getWasQueued());

        rtdmLog.debug("contactDisconnected IsReverseconference: " + cIAQStats.getIsReverseConference());

        // A conference consult to a RP that is not a reverse conference stays in the table and is
        // not marked disconnected.
        if (isConfToRPContactAndNotReverse(cIAQStats)) {
            rtdmLog.debug("Ignoring ContactDisconnected - contact: " + contactId
                    + " since it is conf. consult contact to a RP and is not a reverse conference");
            return;
        }
        /*
         * A voice contact that was never handled, contacted or queued is removed from the table.
         */
        if (!(contactType == 0) || !(!cIAQStats.getIsHandled() && cIAQStats.getNumContacted() == 0
                && !cIAQStats.getWasQueued())) {
            // Mark contact as disconnected
            cIAQStats.setIsDisconnected(true);
        } else {
            // Reached only for type 0 contacts that were never handled, contacted or queued.
            // Nothing was counted for them, so no stats are touched.
            rtdmLog.debug("ContactDisconnected - contact: " + contactId + " removing non-ICD contact from table");
            contactIAQTable.remove(contactId);
            return;
        }

        // This is checked after the contact has been marked disconnected, so the flag only decides
        // whether the stats update is skipped.
        if (cIAQStats.getIgnoreContactDisconnected()) {
            rtdmLog.debug("Ignoring contactDisconnected - contact: " + contactId + " removed from table");
            contactIAQTable.remove(contactId);
            return;
        }

        // Dummy contacts are just removed from the table
        if (contactType == 0 && cIAQStats.isDummyContact()) {
            rtdmLog.debug("contactDisconnected - contact: " + contactId + " is a dummy contact, just remove from table");
            contactIAQTable.remove(contactId);
        }

        else if (contactType == 0) {

            // Update Overall Stats
            overallIAQStats.incrementNumCompletedContacts();

            // Contact was still waiting when it disconnected
            if (!cIAQStats.getIsHandled()) {
                // The guard avoids building the message string when XDEBUG is off.
                if (rtdmLog.isEnabled(XDEBUG)) {
                    rtdmLog.debug(XDEBUG, "ContactDisconnected: Decrement overall num waiting for ct: " + contactId
                            + " isHandled?: " + isHandled);
                }
                overallIAQStats.decrementNumWaitingContacts(contactIdStr);
                // isHandled comes from the event's context, not from the stats. A contact the
                // stats still see as waiting can therefore be counted as handled here.
                if (isHandled) {
                    overallIAQStats.incrementNumHandledContacts();
                    overallIAQStats.incrementNumCompletedHandledContacts();
                } else {
                    overallIAQStats.incrementNumAbandonedContacts();
                }

                // x is the current average, and y is this contact's wait from creation to
                // disconnect. z already includes this contact, because the completed count was
                // incremented above.
                long x = overallIAQStats.getAvgWaitDuration();
                long y = currentTime - cIAQStats.getTimeCreated();
                long z = overallIAQStats.getNumCompletedContacts();

                // This is an incremental mean with integer division. For example, with x = 10, y =
                // 4 and z = 3, the result is 10 - 6/3 = 8. The zero check only guards the
                // division.
                overallIAQStats.setAvgWaitDuration((z == 0l) ? y : (x - (x - y) / z));

                long lngst = overallIAQStats.getLongestWaitDuration();

                // Compare current disconnected contact duration with longest one
                overallIAQStats.setLongestWaitDuration((y > lngst) ? y : lngst);

                // Special case where we have to remove this contact from longest Currently
                // waiting
                if (longestCurrentlyWaitingContact == cIAQStats) {
                    // find the next longest waiting contact
                    ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(cIAQStats);
                    // The result may be null when no other contact is waiting.
                    longestCurrentlyWaitingContact = lcwc;
                    if (lcwc == null) {
                        rtdmLog.debug("ContactDisconnected, setting longest currently waiting ct:" + null);
                    } else {
                        rtdmLog.debug("ContactDisconnected, setting longest currently waiting ct:" + lcwc.getContactId());
                    }
                }
                /*
                 * Inbound conference to RP C2 call: count it as completed and update the talk stats.
                 */
                if (cIAQStats.getInboundConfToRPC2Call()) {
                    // The RP C2 leg is counted as a second completed handled contact. Its talk
                    // average below then divides by the count that includes it.
                    overallIAQStats.incrementNumCompletedHandledContacts();
                    overallIAQStats.incrementNumCompletedContacts();

                    /* to update the overall stats with the Talk Duration */
                    x = overallIAQStats.getAvgTalkDuration();
                    y = cIAQStats.getInbCnfToRPC2TalkDuration();
                    z = overallIAQStats.getNumCompletedHandledContacts();

                    overallIAQStats.setAvgTalkDuration((z == 0) ? y : (x - (x - y) / z));

                    lngst = overallIAQStats.getLongestTalkDuration();

                    // Compare current disconnected contact duration with longest one
                    overallIAQStats.setLongestTalkDuration((y > lngst) ? y : lngst);
                }
            }
            // Disconnected contact was a handled contact
            else {
                overallIAQStats.incrementNumCompletedHandledContacts();

                // For average waiting time calculation

                /*
                 * The wait duration is measured from contact created to contact connected.
                 */
                long x = overallIAQStats.getAvgWaitDuration();
                // A handled contact's wait ends at connect time, not at disconnect.
                long y = cIAQStats.getTimeConnected() - cIAQStats.getTimeCreated();
                // The wait average still divides by the completed count, which covers both handled
                // and abandoned contacts.
                long z = overallIAQStats.getNumCompletedContacts();

                overallIAQStats.setAvgWaitDuration((z == 0l) ? y : (x - (x - y) / z));

                long lngst = overallIAQStats.getLongestWaitDuration();

                // Compare current disconnected contact duration with longest one
                overallIAQStats.setLongestWaitDuration((y > lngst) ? y : lngst);

                // For average talk time calculation
                /*
                 * Add the time since the last talk start while a resource is still talking.
                 */
                long talkDuration = cIAQStats.getTalkDuration();

                if (cIAQStats.getTalkingResources().size() > 0) {
                    // This adds the open talk segment for a resource that is still talking. For
                    // example, a stored talk of 30000 with the last talk start at 100000 and a
                    // current time of 105000 gives 35000.
                    talkDuration += currentTime - cIAQStats.getLastTalkTime();
                }

                x = overallIAQStats.getAvgTalkDuration();
                y = talkDuration;

                // The talk average is over completed handled contacts, which was incremented at
                // the start of this branch.
                z = overallIAQStats.getNumCompletedHandledContacts();

                overallIAQStats.setAvgTalkDuration((z == 0l) ? y : (x - (x - y) / z));

                lngst = overallIAQStats.getLongestTalkDuration();

                // Compare current disconnected contact duration with longest one
                overallIAQStats.setLongestTalkDuration((y > lngst) ? y : lngst);

                /*
                 * Inbound conference to RP C2 call: count it as completed and update the talk stats.
                 */
                if (cIAQStats.getInboundConfToRPC2Call()) {
                    overallIAQStats.incrementNumCompletedHandledContacts();
                    overallIAQStats.incrementNumCompletedContacts();

                    /* to update the overall stats with the Talk Duration */
                    x = overallIAQStats.getAvgTalkDuration();
                    y = cIAQStats.getInbCnfToRPC2TalkDuration();
                    z = overallIAQStats.getNumCompletedHandledContacts();

                    overallIAQStats.setAvgTalkDuration((z == 0) ? y : (x - (x - y) / z));

                    lngst = overallIAQStats.getLongestTalkDuration();

                    // Compare current disconnected contact duration with longest one
                    overallIAQStats.setLongestTalkDuration((y > lngst) ? y : lngst);
                }
            }
            /*
             * Wait duration of the inbound conference to RP C2 call.
             */
            if (cIAQStats.getInboundConfToRPC2Call()) {
                rtdmLog.debug("ContactDisconnected, getInboundConfToRPC2Call returns true for ct:" + contactId);
                long x = overallIAQStats.getAvgWaitDuration();
                // The conference leg's wait is measured from its own creation to its own connect
                // time, separately from the main contact's wait.
                long y = cIAQStats.getInbCnfToRPC2timeConnected() - cIAQStats.getInbCnfToRPC2timeCreated();
                long z = overallIAQStats.getNumCompletedContacts();

                overallIAQStats.setAvgWaitDuration((z == 0l) ? y : (x - (x - y) / z));

                long lngst = overallIAQStats.getLongestWaitDuration();

                // Compare current disconnected contact duration with longest one
                overallIAQStats.setLongestWaitDuration((y > lngst) ? y : lngst);

            }

            // For presented & active connected contacts statistics
            if (cIAQStats.getIsPresented()) {
                Vector resourcesPresented = cIAQStats.getResourcesPresented();

                for (int i = 0; i < resourcesPresented.size(); i++) {
                    String resourcePresented = (String) resourcesPresented.elementAt(i);

                    ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQMap.get(resourcePresented);

                    // The counter is decremented once per entry in the presented list.
                    rIAQStats.decrementNumPresentedAssociatedContacts();
                }
            }

            // Turn off the presented flag and clear the presented resources
            cIAQStats.setIsPresented(false);
            // The list is cleared in place, so the vector held by the stats object is emptied
            // rather than replaced.
            cIAQStats.getResourcesPresented().setSize(0);
            /*
             * Only remove the contact from the table here when it was dequeued from all queues and not queued.
             */
            if (cIAQStats.getIsDequeuedAll() && !cIAQStats.getWasQueued()) {
                rtdmLog.debug("contactDisconnected - contact: " + contactId + " removed from table");
                contactIAQTable.remove(contactId);
            }

            // For Esd statistics
            Vector contactedEsds = cIAQStats.getContactedEsds();

            for (int i = 0; i < contactedEsds.size(); i++) {
                EsdContacted esdCt = (EsdContacted) contactedEsds.elementAt(i);

                EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(esdCt.getEsdId());
                if (eIAQStats != null) {
                    rtdmLog.debug(
                            "contactDisconnected calling removeAssociatedContact " + "contactId=" + contactId + ",esdId="
                                    + esdCt.getEsdId());
                    // Esd links are removed whether or not the contact left the table above. Esds
                    // that are no longer in the table are skipped.
                    eIAQStats.removeAssociatedContact(contactId);
                }
            }
            /*
             * Also remove the contact from the esds of the inbound conference to RP C2 data.
             */
            if (cIAQStats.getInboundConfToRPC2Call()) {
                Vector vectcofDat = cIAQStats.getInboundConfToRPC2Data();
                Enumeration e = vectcofDat.elements();
                while (e.hasMoreElements()) {
                    ConfToRPData confdat = (ConfToRPData) e.nextElement();

                    contactedEsds = confdat.getContactedEsds();
                    for (int i = 0; i < contactedEsds.size(); i++) {
                        EsdContacted esdCt = (EsdContacted) contactedEsds.elementAt(i);
                        EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(esdCt.getEsdId());
                        if (eIAQStats != null) {
                            eIAQStats.removeAssociatedContact(contactId);
                        }
                    }
                }
            }
        }

        else if (contactType == 5) {
            // For type 5, only the esd links and the table entry are dropped. No overall stats are
            // updated.
            removeContactFromContactedEsds(contactId, cIAQStats);

            contactIAQTable.remove(contactId);
            rtdmLog.debug("contactDisconnected - contact: " + contactId + " Contact Type: " + getContactClass(contactType)
                    + " removed from table");
        }
    }

    /**
     * Removes the contact from the esds it was contacted on.
     */
    private void removeContactFromContactedEsds(int contactId, ContactIAQStats cIAQStats) {
        // Esds missing from esdIAQTable are skipped.
        Vector contactedEsds = cIAQStats.getContactedEsds();
        for (int i = 0; i < contactedEsds.size(); i++) {

            EsdContacted esdCt = (EsdContacted) contactedEsds.elementAt(i);

            EsdIAQStats eIAQStats = esdIAQTable.get(esdCt.getEsdId());

            if (eIAQStats != null) {

                eIAQStats.removeAssociatedContact(contactId);
                rtdmLog.debug(
                        "removeContactFromContactedEsds - contact: " + contactId + " removed from EsdIAQStats " + eIAQStats
                                .getEsdId());
            }
        }
    }

    /**
     * This returns true only for a conference-to-RP contact that is not a reverse conference.
     */
    private boolean isConfToRPContactAndNotReverse(ContactIAQStats cIAQStats) {
        boolean retValue = false;
        if (cIAQStats.getIsConfToRPContact() && !cIAQStats.getIsReverseConference()) {
            retValue = true;
        }
        return retValue;
    }

    /**
     * Handles an outbound contact disconnected event.
     *
     * @param event the contact disconnect event object.
     */
    public synchronized void outboundContactDisconnected(final ContactEvent event) {
        try {
            // Exceptions are logged at debug level and never reach the event source.
            outboundContactDisconnected(event, false);

        } catch (final Exception e) {
            rtdmLog.debug("outboundContactDisconnected - exception while processing event", e);
        }
    }

    /**
     * Handles an outbound contact disconnected event.
     *
     * @param event the contact disconnect event object.
     * @param processConsultEv whether a second consult call event is being processed
     */
    public synchronized void outboundContactDisconnected(final ContactEvent event, final boolean processConsultEv) {
        try {

            final ContactDisconnectedEvent cdEv =
                    getProperContactEventCastClass(event, ContactDisconnectedEvent.class);

            final Contact c = cdEv.getContact();

            int contactId = c.getICDContactID();

            boolean isHandled = c.getAppContact().getContext().isHandled();
            int campaignId = -1;

            // This local variable shadows the field, so outbound contacts are looked up in the
            // campaign table, not in this manager's table.
            Map<Integer, ContactIAQStats> contactIAQTable = CampaignIAQStats.getContactIAQTable();

            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);

            com.cisco.wf.subsystems.rmcm.CallContact cct = null;

            if (c instanceof com.cisco.wf.subsystems.rmcm.CallContact) {
                cct = (com.cisco.wf.subsystems.rmcm.CallContact) c;
            }

            // Campaign id from the stats when set, otherwise from the call contact
            if (cIAQStats != null && cIAQStats.getOutboundBACampaignId() != -1) {
                // A value of -1 means no campaign id was recorded on the stats.
                campaignId = cIAQStats.getOutboundBACampaignId();
            } else {
                campaignId = cct.getBACampaignID();
            }

            // Agent outbound contacts only release their connected resources. All other outbound
            // contacts go through the campaign-aware overload.
            if (isValidAgentOutboundContact(cct)) {

                agentOutboundContactDisconnected(contactId, cIAQStats);

            } else {
                outboundContactDisconnected(contactId, event.getContactType(), c.getICDContactIDStr(), isHandled,
                        event.getTime().getTime(), campaignId, processConsultEv);

                // The talking and held flags are cleared after the stats update, so the update
                // still sees the contact's state as it was before disconnect.
                setTalkAndHeldToFalseForContact(contactId, cIAQStats);
            }

        } catch (final Exception e) {
            rtdmLog.debug("outboundContactDisconnected - exception while processing event", e);
        }
    }

    /**
     * Removes an agent outbound contact and releases its connected resources.
     *
     * @param contactId
     * @param cIAQStats
     */
    private void agentOutboundContactDisconnected(int contactId, ContactIAQStats cIAQStats) {

        if (cIAQStats == null) {
            return;
        }

        rtdmLog.debug("agentOutboundContactDisconnected - contact: " + contactId);

        // The entry is removed from the campaign table first. The local cIAQStats reference is
        // still used to release the resources.
        CampaignIAQStats.removeContactIAQStats(contactId);

        Vector<String> vctConRes = getConnectedResourcesVectorCopy(cIAQStats);

        // Resources missing from resourceIAQMap are skipped, and their link stays in the contact
        // stats.
        for (String resrcID : vctConRes) {

            ResourceIAQStats rIAQStats = resourceIAQMap.get(resrcID);

            if (rIAQStats == null) {
                continue;
            }
            // The counters are decremented before the contact and resource links are removed from
            // each other.
            outboundDecrementActiveConnectedCounters(rIAQStats, contactId);

            cIAQStats.removeResourceConnected(resrcID);
            rIAQStats.removeContactConnected(contactId);

        }
    }

    // Returns a copy, since the caller removes connected resources while iterating
    private Vector<String> getConnectedResourcesVectorCopy(ContactIAQStats cIAQStats) {
        Vector<String> vctConRes = new Vector<String>();
        Vector<String> vctConResTemp = cIAQStats.getConnectedResources();
        vctConRes.addAll(vctConResTemp);
        return vctConRes;

    }

    /**
     * @param cct
     * @return if contact returns true to isAgentOutbound() method
     */
    private boolean isValidAgentOutboundContact(com.cisco.wf.subsystems.rmcm.CallContact cct) {

        // A null contact is never treated as agent outbound.
        return cct != null && ((com.cisco.wf.subsystems.rmcm.CallContact) cct).isAgentOutbound();

    }

}
