package com.cisco.wf.reporting;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Real-time in-queue statistics per resource id, ESD id and contact id. The maps are concurrent
 * for reads, while the shown event handlers are synchronized on this instance, so updates to
 * linked entries in different maps happen together.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener,
        EsdListener, RsrcListener, OutboundListener, LogLevels,
        LogRealTimeFailures, Mnemonics, DataStructureMonitor {

    private static Log rtdmLog = null;

    private Map<String, ResourceIAQStats> resourceIAQMap = new ConcurrentHashMap<String, ResourceIAQStats>();

    private Map<Integer, EsdIAQStats> esdIAQTable = new ConcurrentHashMap<Integer, EsdIAQStats>();

    private Map<Integer, ContactIAQStats> contactIAQTable = new ConcurrentHashMap<Integer, ContactIAQStats>();

    /**
     * Handles a resource leaving a contact. It may forward the event to a consult contact or post
     * a contact disconnect, and does both on the calling thread while still holding this lock.
     */
    private synchronized void contactRsrcDisconnected(ContactEvent event,
            boolean processConsultEv) {
        try {
            long currentTime = event.getTime().getTime();
            ContactRsrcDisconnectedEvent crdEv = getProperContactEventCastClass(
                    event, ContactRsrcDisconnectedEvent.class);
            Contact c = crdEv.getContact();
            int contactId = c.getICDContactID();

            boolean isRsrcCTIPort = isResourceCTIPort(event);
            Object rsrcObj = crdEv.getResource();
            String rsrcStr = null;
            if (isRsrcCTIPort) {
                rsrcStr = (String) rsrcObj;
            } else if (rsrcObj instanceof Resource) {
                rsrcStr = ((Resource) rsrcObj).getID();
            } else {
                rsrcStr = (String) rsrcObj;
            }

            // A null resource passes the String cast above without an exception, so this check can
            // come after the id is resolved.
            if (rsrcObj == null) {
                // an event without a resource cannot be matched, so it is ignored
                rtdmLog
                        .debug("Ignoring contactRsrcDisconnected - contact: "
                                + contactId + " Contact Type:"
                                + getContactClass(crdEv.getContactType())
                                + " because resource is null");
                return;
            }

            ContactIAQStats cIAQStats = contactIAQTable.get(contactId);
            rtdmLog.debug("rsrcDisconnected - contact: " + contactId
                    + ", resource: " + rsrcStr + " Contact Type:"
                    + getContactClass(event.getContactType()) + "cIAQStats:"
                    + cIAQStats);
            if (cIAQStats != null) {

                // Check to see if the resource that has disconnected is
                // on the secondary line
                if (!isRsrcCTIPort && cIAQStats.isContactOnSecLine()
                        && cIAQStats.isContactOnSecLineAgents(rsrcStr)) {
                    rtdmLog
                            .debug("Ignoring contactRsrcDisconnected - contact: "
                                    + contactId
                                    + ", resource: "
                                    + rsrcStr
                                    + " Contact Type:"
                                    + getContactClass(crdEv.getContactType())
                                    + " because contact on Sec Line");
                    cIAQStats.removeContactOnSecLineAgents(rsrcStr);
                    return;
                }

                // Even when the contact itself is not on the secondary line, a resource listed
                // among its secondary-line agents is skipped. The entry is removed, so only one
                // disconnect per resource is swallowed.
                if (!isRsrcCTIPort
                        && cIAQStats.isContactOnSecLineAgents(((Resource) rsrcObj)
                                .getID())) {
                    rtdmLog
                            .debug("Ignoring contactRsrcDisconnected - contact: "
                                    + contactId
                                    + ", resource: "
                                    + rsrcStr
                                    + " Contact Type:"
                                    + getContactClass(crdEv.getContactType())
                                    + " because contact on Resource's Sec Line");
                    cIAQStats.removeContactOnSecLineAgents(rsrcStr);
                    return;
                }

                // A CTI port disconnect counts only when it belongs to a conference-to-route-point
                // consult contact with data for this port. Every other CTI port disconnect is
                // ignored.
                if (isRsrcCTIPort) {
                    Contact consultCt = findConsultConfToRPContact(cIAQStats
                            .getConfToRPData(), rsrcStr, contactId);
                    if (consultCt != null) {
                        rtdmLog
                                .debug("RsrcDisconnected, resource is CTI port: "
                                        + rsrcStr
                                        + " and ConsultConfToRPContact is not null");
                        if (getConfToRPDataForCTIPort(cIAQStats
                                .getConfToRPData(), rsrcStr) != null) {
                            rtdmLog
                                    .debug("Manually posting contactRsrcDisconnected - Orig. Contact: "
                                            + contactId
                                            + " with Consult Contact: "
                                            + consultCt.getICDContactID());
                            ContactRsrcDisconnectedEvent newEv = new ContactRsrcDisconnectedEvent(
                                    consultCt, crdEv.getResource(), crdEv
                                            .getContactType());
                            // Re-entry on the same thread is allowed because Java monitors are
                            // reentrant. Passing true makes the nested call process the consult
                            // contact even though it is marked as conference-to-route-point (see
                            // the check at 183).
                            contactRsrcDisconnected(newEv, true);
                            // Also post disconnect event for consult call so
                            // that it is removed from IAQRTDM.

                            ContactIAQStats consultIAQStats = contactIAQTable
                                    .get(consultCt.getICDContactID());
                            if (consultIAQStats != null) {
                                consultIAQStats.setIsConfToRPContact(false);
                                rtdmLog
                                        .debug("Manually posting ContactDisconnected - Orig. Contact:"
                                                + contactId
                                                + " with consult contact: "
                                                + consultCt.getICDContactID());
                                contactDisconnected(new ContactDisconnectedEvent(
                                        consultCt, crdEv.getContactType()));
                            }
                            return;
                        }
                    }
                    rtdmLog
                            .debug("Ignoring contactRsrcDisconnected - contact: "
                                    + contactId
                                    + ", resource: "
                                    + rsrcStr
                                    + " Contact Type:"
                                    + getContactClass(crdEv.getContactType())
                                    + " because resource is a CTI port");
                    return;
                }

                Resource r = (Resource) crdEv.getResource();

                // For contact types other than 0 and 3, only the secondary presentation is undone.
                // No completion stats are recorded.
                if (!(crdEv.getContactType() == 0 || crdEv
                        .getContactType() == 3)) {

                    if (!isRsrcCTIPort
                            && rsrcStr.equals(cIAQStats
                                    .getResourcePresentedSecondary())) {
                        rtdmLog
                                .debug("contactRsrcDisconnected - contact: "
                                        + contactId
                                        + ", resource: "
                                        + rsrcStr
                                        + " Contact Type:"
                                        + getContactClass(event
                                                .getContactType())
                                        + " decrementNumPresentedAssociatedContacts");
                        ResourceIAQStats rIAQStats = resourceIAQMap
                                .get(rsrcStr);
                        rIAQStats.decrementNumPresentedAssociatedContacts();
                        cIAQStats.setResourcePresentedSecondary(null);
                    }

                    rtdmLog
                            .debug("Ignoring contactRsrcDisconnected - contact: "
                                    + contactId
                                    + ", resource: "
                                    + rsrcStr
                                    + " Contact Type:"
                                    + getContactClass(event.getContactType())
                                    + " because contact type is not applicable");
                    return;
                } else {
                    // contact type 0 or 3
                    if (cIAQStats.getIsConfToRPContact() && !processConsultEv) {
                        rtdmLog
                                .debug("Ignoring contactRsrcDisconnected - contact: "
                                        + contactId
                                        + ", resource: "
                                        + rsrcStr
                                        + " Contact Type:"
                                        + getContactClass(event
                                                .getContactType())
                                        + " because contact is a consult ct and processConsultEv flag is false");
                        return;
                    } else {
                        // If a consult contact matches this resource, the whole disconnect is
                        // handled on the consult contact and the original contact's stats are left
                        // as they are.
                        Contact consultCt = findConsultConfToRPContact(
                                cIAQStats.getConfToRPData(), rsrcStr, contactId);
                        if (consultCt != null) {
                            // Forward the disconnect to the consult contact
                            rtdmLog
                                    .debug("Manually posting contactRsrcDisconnected - Orig. Contact: "
                                            + contactId
                                            + " with Consult Contact: "
                                            + consultCt.getICDContactID());
                            ContactRsrcDisconnectedEvent newEv = new ContactRsrcDisconnectedEvent(
                                    consultCt, r, crdEv.getContactType());
                            contactRsrcDisconnected(newEv, true);
                            return;
                        }

                        ResourceIAQStats rIAQStats = resourceIAQMap
                                .get(rsrcStr);
                        // Cleared first and set back to true at 298 only after a connected contact
                        // has been completed. On the type 3 path and on the path with no connected
                        // record it stays false.
                        rIAQStats.setWasRsrcAssiciatedWithIAQContact(false);

                        // Type 3 only gives back the presented count. Completion stats are
                        // recorded for type 0 only.
                        if (crdEv.getContactType() == 3) {
                            rIAQStats
                                    .decrementNumPresentedAssociatedContacts();
                            return;
                        } else if (crdEv.getContactType() != 0) {
                            return;
                        }

                        ContactConnected cc = rIAQStats
                                .getContactConnected(contactId);
                        if (cc != null) {
                            // The contact's talk time stops once no resource
                            // is talking on it any more

                            if (cIAQStats.removeTalkingResource(rsrcStr)) {
                                if (cIAQStats.isTalkingResourcesEmpty()) {
                                    cIAQStats
                                            .increaseTalkDuration(currentTime
                                                    - cIAQStats
                                                            .getLastTalkTime());
                                }
                            }

                            // The completed count goes up before the averages below divide by it,
                            // so z and z1 are at least 1 here.
                            rIAQStats.incrementNumCompletedContacts();
                            rIAQStats
                                    .decrementNumPresentedAssociatedContacts();
                            rIAQStats.decrementNumHandledAssociatedContacts();
                            // The open talk or hold segment is closed before cc's totals are read
                            // below, so the averages include the final segment. The sliding window
                            // gets the same segment, with true for talk and false for hold.
                            if (cc.getIsTalking()) {
                                cc.increaseTalkDuration(currentTime
                                        - cc.getLastTimeTalked());
                                // Calculate Sliding Window Values for
                                // rsrcIAQ
                                updateSWMapOnRsrcDisconnectEvent(cc
                                        .getLastTimeTalked(), currentTime,
                                        rIAQStats.getResourceSlidingWindowMap(),
                                        true, rIAQStats
                                                .getNumHandledContacts(), false);
                            } else if (cc.getIsHeld()) {
                                cc.increaseHoldDuration(currentTime
                                        - cc.getLastTimeHeld());
                                // Calculate Sliding Window Values for
                                // rsrcIAQ
                                updateSWMapOnRsrcDisconnectEvent(cc
                                        .getLastTimeHeld(), currentTime, rIAQStats
                                        .getResourceSlidingWindowMap(), false,
                                        rIAQStats.getNumHandledContacts(), false);
                            }
                            // Now need to update longest, total,
                            // average for
                            // Talk and Hold Duration
                            // Need to do it based on the total talk/hold
                            // time
                            // of the contact not len
                            // of last segment

                            long x = rIAQStats.getAvgTalkDuration();
                            long y = cc.getTalkDuration();
                            long z = rIAQStats.getNumCompletedContacts();
                            // Running mean without keeping a sum: new = x - (x - y) / z. With an
                            // average of 60000 over two contacts and a third lasting 90000, z is 3
                            // and the result is 60000 - (-30000) / 3 = 70000. Long division
                            // truncates toward zero, so a small error can build up over many
                            // contacts.
                            rIAQStats.setAvgTalkDuration(x - (x - y) / z);
                            long lngst = rIAQStats.getLongestTalkDuration();
                            rIAQStats.setLongestTalkDuration(y > lngst ? y
                                    : lngst);
                            // To Calculate Total Talk Time of all Calls
                            rIAQStats.setTotalTalkTime(rIAQStats
                                    .getTotalTalkTime()
                                    + y);

                            // Now need to do the same for Hold Duration

                            long x1 = rIAQStats.getAvgHoldDuration();
                            long y1 = cc.getHoldDuration();
                            long z1 = rIAQStats.getNumCompletedContacts();
                            rIAQStats.setAvgHoldDuration(x1 - (x1 - y1) / z1);
                            long lngst1 = rIAQStats.getLongestHoldDuration();
                            rIAQStats.setLongestHoldDuration(y1 > lngst1 ? y1
                                    : lngst1);
                            // To Calculate Total Hold Time of all Calls
                            rIAQStats.setTotalHoldTime(rIAQStats
                                    .getTotalHoldTime()
                                    + y1);

                            // Removed only after the averages and totals above have read cc, so
                            // its data is not used after removal.
                            rIAQStats.removeContactConnected(contactId);
                            cIAQStats.removeResourceConnected(rsrcStr);

                            rIAQStats.setWasRsrcAssiciatedWithIAQContact(true);

                            boolean confToRP = false;
                            ConfToRPData confdat = null;
                            if (cIAQStats.getInboundConfToRPC2Call()) {
                                Vector vectcofDat = cIAQStats
                                        .getInboundConfToRPC2Data();
                                // Only the first entry for this resource that is still pending is
                                // used. Clearing its flag at 319 stops a repeated disconnect for
                                // the same resource from adding the talk time twice.
                                for (Enumeration e = vectcofDat.elements(); e
                                        .hasMoreElements();) {
                                    confdat = (ConfToRPData) e.nextElement();
                                    if (rsrcStr.equals(confdat
                                            .getConferencingRsrc())
                                            && confdat
                                                    .getProcessConferencingRsrcDisc()) {
                                        confToRP = true;
                                        rtdmLog
                                                .debug("contactRsrcDisconnected contact:"
                                                        + contactId
                                                        + " received for rsrc in InboundConfToRPC2Data");
                                        // mark the conferencing resource
                                        // disconnect as processed
                                        confdat
                                                .setProcessConferencingRsrcDisc(false);
                                        cIAQStats
                                                .increaseInbCnfToRPC2TalkDuration(currentTime
                                                        - cIAQStats
                                                                .getInbCnfToRPC2lastTalkTime());
                                        break;
                                    }
                                }
                            }
                            // ESD stats change only while the contact is still associated with
                            // that ESD, or for the conferencing resource's disconnect.
                            if (cc.getEsdHandling() != null) {
                                int esdId = cc.getEsdHandling().intValue();
                                EsdIAQStats eIAQStats = esdIAQTable
                                        .get(esdId);
                                if (eIAQStats != null) {
                                    if (eIAQStats
                                            .isContactAssociated(contactId) || confToRP) {
                                        eIAQStats
                                                .incrementNumCompletedContacts();
                                        eIAQStats
                                                .incrementNumCompletedHandledContacts();

                                        x = eIAQStats.getAvgTalkDuration();
                                        y = cc.getTalkDuration();
                                        z = eIAQStats
                                                .getNumCompletedHandledContacts();
                                        // A zero count starts the mean at the new value instead of
                                        // dividing by zero.
                                        if (z == 0) {
                                            eIAQStats.setAvgTalkDuration(y);
                                        } else {
                                            eIAQStats
                                                    .setAvgTalkDuration((x - (x - y)
                                                            / (z)));
                                        }
                                        eIAQStats
                                                .setTalkingEndTime(rsrcStr, currentTime);
                                        if (rtdmLog
                                                .isEnabled(LogLevels.XDEBUG)) {
                                            rtdmLog
                                                    .debug(
                                                            LogLevels.XDEBUG,
                                                            "contactRsrcDisconnected setTalkingEndTime rsrcStr:"
                                                                    + rsrcStr
                                                                    + " currentTime:"
                                                                    + currentTime
                                                                    + " for esd:"
                                                                    + esdId);
                                        }
                                        lngst = eIAQStats
                                                .getLongestTalkDuration();
                                        eIAQStats
                                                .setLongestTalkDuration((y > lngst ? y
                                                        : lngst));

                                        EsdContacted ec = null;
                                        // confdat still holds the last element examined even when
                                        // nothing matched, which is why confToRP is tested as
                                        // well.
                                        if (confToRP && confdat != null) {
                                            ec = confdat.getContactedEsd(esdId);
                                        } else {
                                            ec = cIAQStats
                                                    .getContactedEsd(esdId);
                                        }
                                        x = eIAQStats.getAvgWaitDuration();
                                        y = ec.getTimeWaiting();
                                        // The wait average divides by the completed count, while
                                        // the talk average above divides by the completed-handled
                                        // count. Both were incremented just before.
                                        z = eIAQStats
                                                .getNumCompletedContacts();
                                        if (z == 0) {
                                            eIAQStats.setAvgWaitDuration(y);
                                        } else {
                                            eIAQStats.setAvgWaitDuration((x - (
                                                    (x - y) / (z))));
                                        }
                                        lngst = eIAQStats
                                                .getLongestWaitDuration();
                                        eIAQStats
                                                .setLongestWaitDuration((y > lngst ? y
                                                        : lngst));
                                        // The association is kept for a conferencing-resource
                                        // disconnect and removed otherwise, so the same contact is
                                        // not counted again for this ESD.
                                        if (!confToRP) {
                                            rtdmLog
                                                    .debug("contactDisconnected calling removeAssociatedContact contactId="
                                                            + contactId
                                                            + ",esdId="
                                                            + esdId);
                                            eIAQStats
                                                    .removeAssociatedContact(contactId);
                                        }

                                    }
                                }
                            }
                            // a conference-to-route-point contact is
                            // disconnected once its resource leaves
                            if (cIAQStats.getIsConfToRPContact()) {
                                cIAQStats.setIsConfToRPContact(false);
                                rtdmLog
                                        .debug("Manually posting ContactDisconnected for contact:"
                                                + contactId);
                                contactDisconnected(new ContactDisconnectedEvent(
                                        c, crdEv.getContactType()));
                            }

                        } else {
                            // No connected record means the resource was presented but not
                            // connected. The presented count is returned unless the contact asked
                            // for resource disconnects to be ignored.
                            if (!cIAQStats.getIgnoreRsrcDisconnected()) {
                                rIAQStats
                                        .decrementNumPresentedAssociatedContacts();
                                rtdmLog
                                        .debug("contactRsrcDisconnected - Orig. Contact: "
                                                + contactId
                                                + " decremeting NumPresentedAssoc. ct and returning");
                            } else {
                                rtdmLog
                                        .debug("contactRsrcDisconnected - Orig. Contact: "
                                                + contactId
                                                + ",  ignoreRsrcDisconnected=true. Returning.");
                            }
                        }
                    }
                }

            } else {
                rtdmLog
                        .debug("Ignoring contactRsrcDisconnected - contact: "
                                + contactId
                                + ", resource: "
                                + rsrcStr
                                + " Contact Type:"
                                + getContactClass(crdEv.getContactType())
                                + " because contact does not exist in table");
                return;
            }
        } catch (Exception e) {
            rtdmLog.debug("contactRsrcDisconnected - exception while processing event", e);
        }
    }

    /**
     * Holds the same monitor as contactRsrcDisconnected, so outbound and inbound disconnect
     * processing never interleave.
     */
    public synchronized void outboundContactRsrcDisconnected(ContactEvent event) {
        outboundContactRsrcDisconnected(event, false);
    }  

}
