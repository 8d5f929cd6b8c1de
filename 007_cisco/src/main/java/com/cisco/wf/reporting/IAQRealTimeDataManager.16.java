/*
 * Updates real-time outbound reporting statistics when a conference joins an original contact and
 * a consult contact. The handler reads both contacts, their types and the conferencing and
 * conferenced resources from the event. It then picks a case from the contact types, the arbitrary
 * conference-or-transfer flag, whether each resource arrives as a Resource object or an ID string,
 * and which tables already hold stats for each contact. Depending on the case it moves or merges
 * ContactIAQStats between the campaign table from CampaignIAQStats, the instance contact table and
 * the NON table. It also renames per-resource and per-ESD records from the consult ID to the
 * original ID, adjusts resource counters, and posts synthetic connected and talking events to the
 * instance's other handlers. A case either returns early or falls through to two final blocks,
 * which the flags isSJRsrcToCTIPort and isSJRsrcToRPToRsrc can also select.
 */
package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactConferencedEvent;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactTalkingEvent;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Receives contact, ESD, resource and outbound events through the listener interfaces it
 * implements. The shared tables are plain Hashtable and Vector objects. The handler below is
 * synchronized on this instance, and Java monitors are reentrant, so its nested calls to other
 * handlers of the same instance run while still holding the lock.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener,
        OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {
    /**
     * One static logger shared by all instances. Every trace in the handler goes to it through
     * debug, some with XDEBUG passed as the first argument.
     */
    private static Log rtdmLog = Log.getLog("ICD_RTDM");
    /**
     * Resource ID strings of agents counted as working on outbound contacts. The handler only adds
     * an ID after a contains check, so its own adds never create duplicates however many
     * conferences a resource joins.
     */
    private Vector workingOBAgents = new Vector();

    /**
     * Per-resource statistics keyed by resource ID string. Most lookups in the handler skip the
     * counter updates when the conferencing or conferenced resource has no entry.
     */
    private Hashtable resourceIAQTable = new Hashtable();
    /**
     * Per-ESD statistics keyed by an Integer ESD ID. The handler takes that ID from a
     * ContactConnected record's ESD handling value and moves the contact association from the
     * consult ID to the original ID.
     */
    private Hashtable esdIAQTable = new Hashtable();
    /**
     * Contact statistics keyed by Integer contact ID. Inside the handler this field is reached
     * through the alias icdContactIAQTable, because a local variable with the same name shadows
     * it. When only one side of a conference is found in the campaign table, the other side's
     * entry is moved out of this table into the campaign table.
     */
    private Hashtable contactIAQTable = new Hashtable();
    /**
     * Stats keyed by Integer contact ID, consulted only when the arbitrary flag is set and both
     * contact types are 0. The handler removes the entry it used before returning, so one
     * conference consumes it once.
     */
    private Hashtable contactNONIAQTable = new Hashtable();

    /**
     * Expects a conference event whose runtime class is ContactConferencedEvent; otherwise the
     * cast fails and the catch at the end logs and drops the event. Every state change happens
     * under this instance's lock, but nothing is rolled back, so updates made before an exception
     * stay in the tables and counters.
     */
    public synchronized void outboundContactConferenced(ContactEvent event) {

        try {
            // The event time is read once and reused as the creation and connect time of any stats
            // built below and in talk-duration arithmetic, so all records made for one event share
            // one timestamp.
            long currentTime = event.getTime().getTime();
            ContactConferencedEvent ctEv = (ContactConferencedEvent) event;
            Contact origCt = ctEv.getContact();

            Contact consultCt = ctEv.getConsultContact();

            // This compares references, not IDs, so only the very same Contact object on both
            // sides stops processing here.
            if (origCt == consultCt) {
                // Nothing to process when both sides report the same contact.
                return;
            }

            // The IDs are read before any branch because every contact table below is keyed by
            // them, wrapped in Integer.
            int origCtId = origCt.getICDContactID();
            int consultCtId = consultCt.getICDContactID();

            int origCtType = ctEv.getContactType();
            int consultCtType = ctEv.getConsultContactType();

            Object conferencingRsrcObj = ctEv.getConferencingResource();
            Object conferencedRsrcObj = ctEv.getConferencedResource();

            // Each resource may arrive as a Resource object, as a plain ID string, or as anything
            // else such as null. The ID string starts empty and the Resource stays null unless one
            // of those two types matches. Later code must therefore treat the Resource locals as
            // possibly null, and the instanceof tests on the raw objects further down choose cases
            // by this same distinction.
            String conferencingRsrcStr = "";
            String conferencedRsrcStr = "";
            Resource conferencingRsrc = null;
            Resource conferencedRsrc = null;

            if (conferencingRsrcObj instanceof Resource) {
                conferencingRsrc = (Resource) conferencingRsrcObj;
                conferencingRsrcStr = conferencingRsrc.getID();
            } else if (conferencingRsrcObj instanceof String) {
                conferencingRsrcStr = (String) conferencingRsrcObj;
            }
            if (conferencedRsrcObj instanceof Resource) {
                conferencedRsrc = (Resource) conferencedRsrcObj;
                conferencedRsrcStr = conferencedRsrc.getID();
            } else if (conferencedRsrcObj instanceof String) {
                conferencedRsrcStr = (String) conferencedRsrcObj;
            }

            rtdmLog.debug("outboundContactConferenced - orig. contact: " + origCtId + ", orig. contact type:"
                    + getContactClass(origCtType) + ", consult contact: " + consultCtId + ", consult contact type:"
                    + getContactClass(consultCtType) + ", conferencingRsrc: " + conferencingRsrcStr
                    + ", conferencedRsrc: " + conferencedRsrcStr);

            // There are two tables with similar names here. icdContactIAQTable aliases the
            // instance field, while the local contactIAQTable shadows that field and holds the
            // table returned by CampaignIAQStats. Every unqualified use of contactIAQTable below
            // means the campaign table.
            Hashtable icdContactIAQTable = this.contactIAQTable;
            Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();

            CallEventData ced2 = event.getCallEventData();
            // The arbitrary conference-or-transfer flag from the event's call data gates the large
            // first block. When it is false, only the final blocks from the check on contact types
            // 0 and 5 onward can apply.
            boolean isArbitraryTransfer = ced2.getArbitraryConfOrTransFlag();
            // The first block sets these flags when its case needs one of the generic endings
            // instead of returning itself. isSJRsrcToCTIPort selects the block that posts
            // ContactConnected with the raw conferenced object. isSJRsrcToRPToRsrc selects the
            // block that counts voice and records ConfToRPData.
            boolean isSJRsrcToCTIPort = false;
            boolean isSJRsrcToRPToRsrc = false;

            // Both lookups use the campaign table, and either may return null. Later branches
            // choose by which of the two is present, and they may reassign these locals after
            // moving entries in from the instance table.
            ContactIAQStats origIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(origCtId));
            ContactIAQStats consultIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(consultCtId));

            rtdmLog.debug(XDEBUG, "outboundContactConferenced - orig. contact: " + origCtId + ", consult contact: "
                    + consultCtId + " ConsultIAQStats: " + consultIAQStats);

            // First case family: the arbitrary flag is set and both contact types are 0. The NON
            // table is checked for the consult contact first, then for the original. Only when
            // neither gives usable data do the campaign and instance tables decide the case.
            if (isArbitraryTransfer && origCtType == 0 && consultCtType == 0) {
                ContactIAQStats consultNONIAQStats = (ContactIAQStats) contactNONIAQTable.get(new Integer(consultCtId));
                ContactIAQStats origNONIAQStats = (ContactIAQStats) contactNONIAQTable.get(new Integer(origCtId));

                // The consult contact has NON stats. Fresh campaign stats replace any existing
                // consult entry, and the original contact is then reported as talking, or as
                // connected and talking.
                if (consultNONIAQStats != null) {
                    // Agent to Agent Case.

                    rtdmLog.debug("outboundContactConferenced: Detected Agent to Agent SJ/JAL. C1 Survives - contact: "
                            + origCtId);

                    // A new object is put under the consult ID even if the table already held one,
                    // so counters from the previous consult entry are not carried over. The stats
                    // are marked handled and connected at the event time.
                    consultIAQStats = new ContactIAQStats(consultCtId, currentTime);
                    contactIAQTable.put(new Integer(consultCtId), consultIAQStats);
                    consultIAQStats.setIgnoreContactDisconnected(true);
                    consultIAQStats.setTimeConnected(currentTime);
                    consultIAQStats.setIsHandled(true);
                    // Both resource IDs are registered on the consult stats through
                    // addResourceIgnoreRsrcDisconnected, next to the contact-level flag set just
                    // above. The two calls run even when a resource string is still empty.
                    consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencedRsrcStr);
                    consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencingRsrcStr);

                    // copy the original contact's outbound campaign id to the consult stats
                    consultIAQStats.setOutboundBACampaignId(origIAQStats.getOutboundBACampaignId());

                    // This is true when the consult's NON stats report a secondary line and either
                    // the conferencing resource is missing from its secondary-line agent list, or
                    // it is listed and the conferenced Resource's ext type for the consult is not
                    // 1. Example: a secondary line, a listed conferencing agent and ext type 1
                    // make both parts false, so the normal connected path below runs.
                    // conferencedRsrc is dereferenced in the second part.
                    if ((consultNONIAQStats.isContactOnSecLine() && !consultNONIAQStats
                            .isContactOnSecLineAgents(conferencingRsrcStr))
                            || (consultNONIAQStats.isContactOnSecLine()
                                    && consultNONIAQStats.isContactOnSecLineAgents(conferencingRsrcStr) && conferencedRsrc
                                    .getContactExtType(consultCtId) != 1)) {
                        rtdmLog
                                .debug("Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: "
                                        + origCtId);
                        // On this path only a talking event is posted, through contactTalking
                        // rather than outboundContactTalking. The conferenced resource is recorded
                        // on the original's secondary-line agent list before the NON entry is
                        // consumed.
                        ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                        contactTalking(cEv);
                        origIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);
                        // remove if not null
                        contactNONIAQTable.remove(new Integer(consultCtId));
                        return;
                    }

                    // Counts one outbound offer for the conferenced resource and enrolls it as a
                    // working outbound agent the first time it is seen. The active-offered counter
                    // is raised and lowered in turn, so its value ends where it started.
                    ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(conferencedRsrcStr);
                    if (rIAQStats != null) {
                        rIAQStats.incrementNumOutboundOfferedContacts();
                        // only if not in the list - add to list of working agents
                        if (!workingOBAgents.contains(conferencedRsrcStr)) {
                            workingOBAgents.add(conferencedRsrcStr);
                            rtdmLog.debug("outboundContactConferenced - contact: " + consultCtId + ", Contact Type:"
                                    + getContactClass(event.getContactType()) + ", Resource: " + conferencedRsrcStr
                                    + " added to list of working outbound agents.");
                        }
                        rIAQStats.incrementNumOutboundActiveOfferedContacts();
                        rIAQStats.decrementNumOutboundActiveOfferedContacts();
                    }

                    rtdmLog
                            .debug("outboundContactConferenced -- Manually posting ContactConnected from inside ContactConferenced - contact: "
                                    + origCtId);
                    // The synthetic connected event carries call data built from the original
                    // contact's application contact, namely the calling number and the last
                    // redirected number. With no application contact, the CallEventData stays as
                    // constructed. Connected is posted before talking, and both go through the
                    // outbound handlers.
                    CallContact appContact = (CallContact) origCt.getAppContact();
                    CallEventData ced = new CallEventData();
                    if (appContact != null) {
                        ced.setCallingDevice(appContact.getCallingNumber());
                        ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                    }
                    ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrc, origCtType, ced);
                    outboundContactConnected(cEv);
                    rtdmLog
                            .debug("outboundContactConferenced -- Manually posting ContactTalking from inside ContactConferenced - contact: "
                                    + origCtId);
                    ContactTalkingEvent cEv2 = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                    outboundContactTalking(cEv2);

                    rtdmLog.debug("outboundContactConferenced - contact: " + consultCtId
                            + " removing contact from contactNONIAQTable table");
                    contactNONIAQTable.remove(new Integer(consultCtId));
                    return;
                }

                // Second case: there is no consult NON entry, but the original has NON stats with
                // a connected-resource list. If origNONIAQStats or its list is null, the else
                // branch further down runs instead.
                Vector connRsrcs = (origNONIAQStats != null) ? origNONIAQStats.getConnectedResources() : null;
                if (connRsrcs != null) {
                    rtdmLog
                            .debug("outboundContactConferenced: Detected Agent to Agent SJ scenario. C2 survived - contact: "
                                    + origCtId);
                    // Pick the connected resource other than the conferencing one
                    for (int i = 0; i < connRsrcs.size(); i++) {
                        // Every entry different from the conferencing ID overwrites
                        // conferencedRsrcStr, so the last such entry wins. Example: connected [A,
                        // B, C] with conferencing B leaves C. If every entry equals the
                        // conferencing ID, the value from the event is kept.
                        String trRsrc = (String) connRsrcs.get(i);
                        rtdmLog.debug("outboundContactConferenced: Connected Rsrc:" + trRsrc);
                        if (!trRsrc.equals(conferencingRsrcStr)) {
                            conferencedRsrcStr = trRsrc;
                        }
                    }

                    // As in outboundContactTransferred: without consult stats nothing moves.
                    if (consultIAQStats == null) {
                        contactNONIAQTable.remove(new Integer(origCtId));
                        return;
                    }

                    // newIAQStats is stored under origCtId first. If consult stats still exist in
                    // the table, the move below replaces it under the same key, and after that
                    // newIAQStats is only updated through this local reference.
                    ContactIAQStats newIAQStats = new ContactIAQStats(origCtId, currentTime);
                    contactIAQTable.put(new Integer(origCtId), newIAQStats);
                    // The timestamps come from the consult stats, so the surviving record keeps
                    // the consult leg's creation, last talk and connect times, and it is marked
                    // handled.
                    newIAQStats.setTimeCreated(consultIAQStats.getTimeCreated());
                    newIAQStats.setLastTalkTime(consultIAQStats.getLastTalkTime());
                    newIAQStats.setTimeConnected(consultIAQStats.getTimeConnected());
                    newIAQStats.setIsHandled(true);

                    // Move the consult stats under the original contact id, keeping the consult campaign id
                    ContactIAQStats cnsltIAQStat = (ContactIAQStats) contactIAQTable.remove(new Integer(
                            consultCtId));
                    if (cnsltIAQStat != null) {
                        // The cast is to the rmcm CallContact type, written fully qualified
                        // because the imported CallContact is a different class used for
                        // application contacts. The moved stats therefore take their campaign ID
                        // from the consult contact, and they gain the conferencing resource as a
                        // contacted resource.
                        cnsltIAQStat.setOutboundBACampaignId(((com.cisco.wf.subsystems.rmcm.CallContact) consultCt)
                                .getBACampaignID());
                        cnsltIAQStat.addContactedResources(conferencingRsrcStr);
                        contactIAQTable.put(new Integer(origCtId), cnsltIAQStat);
                    }

                    // This is the same secondary-line test as in the consult case, but on the
                    // original's NON stats. The ext type is read for the original contact ID from
                    // the resource that RsrcMgr returns for the ID picked in the loop.
                    if ((origNONIAQStats.isContactOnSecLine() && !origNONIAQStats
                            .isContactOnSecLineAgents(conferencingRsrcStr))
                            || (origNONIAQStats.isContactOnSecLine()
                                    && origNONIAQStats.isContactOnSecLineAgents(conferencingRsrcStr) && RsrcMgr
                                    .instance().getResource(conferencedRsrcStr).getContactExtType(origCtId) != 1)) {

                        rtdmLog.debug("Contact on Sec Line - contact: " + origCtId);
                        newIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);
                    } else {
                        // Otherwise the conferenced resource is counted as offered. Here the
                        // active-offered raise and lower sit inside the working-agent check, so
                        // they only run when the resource is first enrolled.
                        ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(conferencedRsrcStr);
                        if (rIAQStats != null) {
                            rIAQStats.incrementNumOutboundOfferedContacts();
                            // only if not in the list - add to list of working agents
                            if (!workingOBAgents.contains(conferencedRsrcStr)) {
                                workingOBAgents.add(conferencedRsrcStr);
                                rtdmLog.debug("outboundContactConferenced - contact: " + consultCtId
                                        + ", Contact Type:" + getContactClass(event.getContactType())
                                        + ", Resource: " + conferencedRsrcStr
                                        + " added to list of working outbound agents.");

                                rIAQStats.incrementNumOutboundActiveOfferedContacts();
                                rIAQStats.decrementNumOutboundActiveOfferedContacts();
                            }
                        }

                        rtdmLog.debug("outboundContactConferenced:"
                                + "Manually posting ContactConnected from inside ContactConferenced - contact: "
                                + origCtId);
                        // In this case the call data comes from the consult contact's application
                        // contact. The event is still built for the original contact and for the
                        // resource picked by the loop.
                        CallContact appContact = (CallContact) consultCt.getAppContact();
                        CallEventData ced = new CallEventData();
                        if (appContact != null) {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                        }
                        ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, RsrcMgr.instance()
                                .getResource(conferencedRsrcStr), origCtType, ced);
                        outboundContactConnected(cEv);
                    }
                    // The conferencing resource's ContactConnected record for the consult ID is
                    // renamed in place with setContactId, without the remove and re-add used in
                    // the CTI port branches. cc is dereferenced directly, so a record must exist
                    // for the consult ID.
                    ResourceIAQStats rIAQStats2 = (ResourceIAQStats) resourceIAQTable.get(conferencingRsrcStr);
                    if (rIAQStats2 != null) {
                        /* Update consult to orig call in ContactConnected also */
                        ContactConnected cc = rIAQStats2.getContactConnected(consultCtId);
                        cc.setContactId(origCtId);
                        rtdmLog.debug("outboundContactConferenced:Resource " + conferencingRsrcStr
                                + ", Replaced consult " + consultCtId + " by orig " + origCtId);
                        // When the record names a handling ESD, that ESD's association moves from
                        // the consult ID to the original ID, but only if the consult was
                        // associated. The consult's contacted-ESD entry for that ESD, if any, is
                        // copied onto newIAQStats. Example: ESD 7 associated with consult 20
                        // becomes associated with original 10.
                        if (cc.getEsdHandling() != null) {
                            int esdId = ((Integer) cc.getEsdHandling()).intValue();
                            EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdId));
                            if (eIAQStats != null && eIAQStats.isContactAssociated(consultCtId)) {
                                eIAQStats.removeAssociatedContact(consultCtId);
                                eIAQStats.addAssociatedContact(origCtId);
                            }

                            EsdContacted esdc = consultIAQStats.getContactedEsd(esdId);
                            if (esdc != null) {
                                newIAQStats.addContactedEsd(esdc);
                            }

                        }
                    }
                    rtdmLog.debug("outboundContactConferenced:Manually posting ContactTalking from inside"
                            + " ContactConferenced - contact: " + origCtId);
                    ContactTalkingEvent ctalEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                    outboundContactTalking(ctalEv);

                    rtdmLog.debug("outboundContactConferenced - contact: " + origCtId
                            + " removing contact from contactNONIAQTable table");
                    contactNONIAQTable.remove(new Integer(origCtId));
                    return;
                } else {
                    // Reached when neither contact yields NON data with a connected list. The case
                    // now depends on which of the original and consult contacts have campaign
                    // stats.
                    rtdmLog.debug("outboundContactConferenced: contactNONIAQTable does not contain the contact:");

                    if ((origIAQStats != null) && (consultIAQStats != null)) {

                        // A secondary presented resource on the original decides this case. That
                        // resource becomes the conferenced one and is cleared on the original, so
                        // a later event does not use it again.
                        if (origIAQStats.getResourcePresentedSecondary() != null) {
                            rtdmLog
                                    .debug("outboundContactConferenced: After Breaking PCR. Agent to Agent. C2 survives");
                            conferencedRsrcStr = origIAQStats.getResourcePresentedSecondary();
                            origIAQStats.setResourcePresentedSecondary(null);
                            conferencedRsrc = RsrcMgr.instance().getResource(conferencedRsrcStr);

                            // The consult's outbound statistics are merged into the original's
                            // stats, which stay in the table under the original ID. The consult
                            // entry is kept and flagged at the end of this branch instead of being
                            // removed.
                            consultIAQStats.copyOutboundStatsTo(origIAQStats);
                            rtdmLog.debug("outboundContactConferenced: Actual conferencedRsrcStr :"
                                    + conferencedRsrcStr);

                            // The connect is posted through contactConnected, not the outbound
                            // handler, and only when the resource is not a secondary-line agent of
                            // the original. The resource is then added as contacted unless its ext
                            // type for the original is 2. A null Resource also skips that step.
                            if (!origIAQStats.isContactOnSecLineAgents(conferencedRsrcStr)) {
                                CallContact appContact = (CallContact) consultCt.getAppContact();
                                CallEventData ced = new CallEventData();
                                if (appContact != null) {
                                    ced.setCallingDevice(appContact.getCallingNumber());
                                    ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                                }
                                ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, RsrcMgr.instance()
                                        .getResource(conferencedRsrcStr), origCtType, ced);
                                contactConnected(cEv);
                                if (conferencedRsrc != null
                                        && conferencedRsrc.getContactExtType(origCtId) != 2) {
                                    origIAQStats.addContactedResources(conferencedRsrcStr);
                                }
                            } else {
                                rtdmLog.debug("outboundContactConferenced:Contact on Sec Line for Resource"
                                        + conferencedRsrcStr + ". contact: " + origCtId);
                            }

                            // Moves the conferencing resource's outbound association and its
                            // ContactConnected record from the consult ID to the original ID. The
                            // ESD association and the contacted-ESD entry follow, as in the NON
                            // case, but onto origIAQStats.
                            ResourceIAQStats rIAQStats2 = (ResourceIAQStats) resourceIAQTable
                                    .get(conferencingRsrcStr);
                            if (rIAQStats2 != null) {
                                rIAQStats2.removeOutboundAssociatedContacts(consultCtId);
                                rIAQStats2.addOutboundAssociatedContacts(origCtId);

                                /* Update consult to orig call in ContactConnected also */
                                ContactConnected cc = rIAQStats2.getContactConnected(consultCtId);
                                cc.setContactId(origCtId);
                                rtdmLog.debug("Resource " + conferencingRsrcStr + ", Replaced consult "
                                        + consultCtId + " by orig " + origCtId);
                                if (cc.getEsdHandling() != null) {
                                    int esdId = ((Integer) cc.getEsdHandling()).intValue();
                                    EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdId));
                                    if (eIAQStats != null && eIAQStats.isContactAssociated(consultCtId)) {
                                        eIAQStats.removeAssociatedContact(consultCtId);
                                        eIAQStats.addAssociatedContact(origCtId);
                                    }

                                    EsdContacted esdc = consultIAQStats.getContactedEsd(esdId);
                                    if (esdc != null) {
                                        origIAQStats.addContactedEsd(esdc);
                                    }
                                }
                            }

                            rtdmLog.debug("Manually posting ContactTalking from inside outboundContactConferenced "
                                    + "- contact: " + origCtId);
                            ContactTalkingEvent ctalEv = new ContactTalkingEvent(origCt, conferencingRsrc,
                                    origCtType);
                            // Talking is posted through contactTalking here. The consult stats
                            // then get both resources on their ignore list and the contact-level
                            // ignore flag, and the conferencing resource is added to the
                            // original's contacted list before returning.
                            contactTalking(ctalEv);

                            consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencedRsrcStr);
                            consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencingRsrcStr);

                            origIAQStats.addContactedResources(conferencingRsrcStr);
                            consultIAQStats.setIgnoreContactDisconnected(true);
                            return;

                        } else {
                            // Otherwise a secondary presented resource on the consult decides the
                            // case. It is cleared before either path runs.
                            if (consultIAQStats.getResourcePresentedSecondary() != null) {
                                rtdmLog
                                        .debug("outboundContactConferenced: After Breaking PCR. Agent to Agent. C1 survives");
                                consultIAQStats.setResourcePresentedSecondary(null);
                                // Only the secondary-line flag and the conferencing resource's
                                // absence from the agent list are tested here, without the
                                // ext-type alternative used in the NON cases. This path posts
                                // talking only, records the conferenced resource as a
                                // secondary-line agent of the original, and sets the consult's
                                // resource-level ignore flag.
                                if (consultIAQStats.isContactOnSecLine()
                                        && !consultIAQStats.isContactOnSecLineAgents(conferencingRsrcStr)) {
                                    rtdmLog
                                            .debug("Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: "
                                                    + origCtId);
                                    ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc,
                                            origCtType);
                                    contactTalking(cEv);
                                    origIAQStats.addContactOnSecLineAgents(conferencedRsrcStr);
                                    consultIAQStats.setIgnoreRsrcDisconnected(true);
                                    return;
                                } else {
                                    rtdmLog
                                            .debug("outboundContactConferenced -- Manually posting ContactConnected from inside ContactConferenced - contact: "
                                                    + origCtId);
                                    // Non-secondary path: connected and then talking are posted
                                    // through the outbound handlers. The consult then ignores both
                                    // resources, and the conferenced resource becomes a contacted
                                    // resource of the original unless its ext type is 2.
                                    CallContact appContact = (CallContact) origCt.getAppContact();
                                    CallEventData ced = new CallEventData();
                                    if (appContact != null) {
                                        ced.setCallingDevice(appContact.getCallingNumber());
                                        ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                                    }
                                    ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrc,
                                            origCtType, ced);
                                    outboundContactConnected(cEv);

                                    rtdmLog
                                            .debug("outboundContactConferenced -- Manually posting ContactTalking from inside ContactConferenced - contact: "
                                                    + origCtId);
                                    ContactTalkingEvent cEv2 = new ContactTalkingEvent(origCt, conferencingRsrc,
                                            origCtType);
                                    outboundContactTalking(cEv2);

                                    rtdmLog.debug("outboundContactConferenced - contact: " + consultCtId
                                            + " removing contact from contactNONIAQTable table");

                                    consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencedRsrcStr);
                                    consultIAQStats.addResourceIgnoreRsrcDisconnected(conferencingRsrcStr);
                                    if (conferencedRsrc != null
                                            && conferencedRsrc.getContactExtType(origCtId) != 2) {
                                        origIAQStats.addContactedResources(conferencedRsrcStr);
                                    }
                                    return;
                                }
                            } else if ((conferencingRsrcObj instanceof Resource)
                                    && (conferencedRsrcObj instanceof String)) {
                                // Any string other than Unknown, including an empty one, only sets
                                // isSJRsrcToCTIPort and falls through to the final CTI-port block.
                                // The else branch is simply the Unknown case.
                                if (!conferencedRsrcStr.equals("Unknown")) {
                                    rtdmLog
                                            .debug("outboundContactConferenced: Detected SJ to CTI port. After Cancel. C1 survives");
                                    isSJRsrcToCTIPort = true;
                                } else if (conferencedRsrcStr.equals("Unknown")) {

                                    boolean SJtoRPtoAgFlag = false;
                                    // With an Unknown conferenced ID, the original's connected
                                    // resources are searched. Every entry RsrcMgr knows becomes
                                    // conferencedRsrcStr, so the last known one wins. Each such
                                    // resource with stats gets a voice count when the consult is a
                                    // voice call. Example: connected [X, Y], both known, gives one
                                    // voice count each and leaves Y as conferenced.
                                    Vector cnctrsrcs = origIAQStats.getConnectedResources();
                                    String tryConferenced = "";
                                    for (int i = 0; i < cnctrsrcs.size(); i++) {
                                        tryConferenced = (String) cnctrsrcs.elementAt(i);
                                        rtdmLog.debug("outboundContactConferenced:" + origCtId
                                                + " Actual Conferenced Resource is:" + tryConferenced);

                                        Resource res = RsrcMgr.instance().getResource(tryConferenced);
                                        if (res != null) {
                                            conferencedRsrcStr = tryConferenced;
                                            SJtoRPtoAgFlag = true;
                                            rtdmLog
                                                    .debug("outboundContactConferenced: Detected SJ to (RP to Agent2). C2 survives");

                                            ResourceIAQStats rIAQStats2 = (ResourceIAQStats) resourceIAQTable
                                                    .get(conferencedRsrcStr);
                                            if (rIAQStats2 != null) {
                                                if (consultIAQStats.getIsVoiceCall())
                                                    rIAQStats2.incrementNumOutboundVoiceContacts();
                                            }
                                        }
                                    }

                                    // If no connected resource is known and the original was
                                    // presented, all of its presented resources are added as
                                    // contacted resources.
                                    if (!SJtoRPtoAgFlag) {
                                        rtdmLog
                                                .debug("outboundContactConferenced: Detected SJ to CTI port. After Cancel. C2 survives");

                                        if (origIAQStats.getIsPresented()) {
                                            Vector resourcesPresented = origIAQStats.getResourcesPresented();
                                            for (int i = 0; i < resourcesPresented.size(); i++) {
                                                String resourcePresented = (String) resourcesPresented
                                                        .elementAt(i);
                                                origIAQStats.addContactedResources(resourcePresented);
                                            }

                                        }

                                    }

                                    // Merges the consult's outbound stats into the original and
                                    // removes the consult entry from the campaign table. From here
                                    // on only the original ID carries this contact in that table.
                                    consultIAQStats.copyOutboundStatsTo(origIAQStats);
                                    contactIAQTable.remove(new Integer(consultCtId));
                                    origIAQStats.addContactedResources(conferencingRsrcStr);
                                    if (SJtoRPtoAgFlag)
                                        origIAQStats.addContactedResources(conferencedRsrcStr);
                                    ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable
                                            .get(conferencingRsrcStr);
                                    rtdmLog.debug("origIAQStats.getFirstAgent" + origIAQStats.getFirstAgent());
                                    origIAQStats.addOutboundConfRPc2(conferencingRsrcStr);
                                    origIAQStats.setOutboundConfRPc2Call(true);

                                    // Here the ContactConnected record is removed under the
                                    // consult ID, renamed and added back, so a lookup by the
                                    // original ID finds it, as the debug line after the add
                                    // checks. The consult stats then drop the conferencing
                                    // resource from their connected list. cc is used without a
                                    // null check, so the record must exist.
                                    if (rIAQStats != null) {
                                        /* Update consult to orig call in ContactConnected also */
                                        ContactConnected cc = rIAQStats.getContactConnected(consultCtId);
                                        rtdmLog
                                                .debug("outboundContactConferenced: ContactConnected "
                                                        + consultCtId + ": is: "
                                                        + rIAQStats.getContactConnected(consultCtId));
                                        rIAQStats.removeContactConnected(consultCtId);

                                        cc.setContactId(origCtId);
                                        rIAQStats.addContactConnected(cc);
                                        rtdmLog
                                                .debug("outboundContactConferenced: ContactConnected "
                                                        + origCtId + ": is: "
                                                        + rIAQStats.getContactConnected(origCtId));

                                        consultIAQStats.removeResourceConnected(rIAQStats.getResourceId());

                                        // The ESD association moves to the original ID only if the
                                        // consult was associated. Contacted-ESD entries are not
                                        // copied in this branch.
                                        if (cc.getEsdHandling() != null) {
                                            int esdId = ((Integer) cc.getEsdHandling()).intValue();
                                            EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(
                                                    esdId));
                                            if (eIAQStats != null
                                                    && eIAQStats.isContactAssociated(consultCtId)) {
                                                eIAQStats.removeAssociatedContact(consultCtId);
                                                eIAQStats.addAssociatedContact(origCtId);
                                            }
                                        }
                                    }
                                    rtdmLog
                                            .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                                    + origCtId);
                                    // The case ends with a talking event for the original through
                                    // the outbound handler and returns, so the final blocks never
                                    // see it.
                                    ContactTalkingEvent cTkEv = new ContactTalkingEvent(origCt,
                                            conferencingRsrc, origCtType);
                                    outboundContactTalking(cTkEv);
                                    return;
                                }
                            } else if ((conferencingRsrcObj instanceof Resource)
                                    && (conferencedRsrcObj instanceof Resource)) {
                                rtdmLog
                                        .debug("outboundContactConferenced: Detected SJ to Rp to agent. After Cancel. C1 survives. Setting isSJRsrcToRPToRsrc");

                                consultIAQStats.addContactedResources(conferencedRsrcStr);
                                consultIAQStats.setIsAccepted(true);
                                isSJRsrcToRPToRsrc = true;
                            }

                        }

                    } else if ((origIAQStats != null) && (consultIAQStats == null)) {

                        consultIAQStats = (ContactIAQStats) icdContactIAQTable.get(new Integer(consultCtId));
                        if (consultIAQStats == null) {
                            rtdmLog.debug("outboundContactConferenced: To unmonitored Extn. C1 survives");
                            return;
                        }

                        rtdmLog
                                .debug("outboundContactConferenced: Moving ContactIAQStats to Outbound Table. Contact:"
                                        + consultCtId);
                        contactIAQTable.put(new Integer(consultCtId), icdContactIAQTable.remove(new Integer(
                                consultCtId)));
                        consultIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(consultCtId));
                        // copy the original contact's outbound campaign id to the consult stats
                        consultIAQStats.setOutboundBACampaignId(origIAQStats.getOutboundBACampaignId());

                        // Resource-to-string case with a known ID. When the conferencing Resource
                        // reports ext type 1 for both contacts, nothing extra is set; otherwise
                        // the consult stats get both retain flags. Either way isSJRsrcToCTIPort
                        // sends the event to the final CTI-port block. An Unknown ID sets no flag
                        // and falls through.
                        if ((conferencingRsrcObj instanceof Resource) && (conferencedRsrcObj instanceof String)) {
                            if (!conferencedRsrcStr.equals("Unknown")) {

                                if (conferencingRsrc.getContactExtType(consultCtId) == 1
                                        && conferencingRsrc.getContactExtType(origCtId) == 1) {
                                    rtdmLog
                                            .debug("outboundContactConferenced: Detected SJ to CTI port. C1 survives");

                                } else {
                                    rtdmLog
                                            .debug("outboundContactConferenced: Detected JAL to CTI port. C1 survives");

                                    consultIAQStats.setIgnoreContactDisconnectedRetain(true);
                                    consultIAQStats.setIgnoreContactDequeuedAllRetain(true);
                                }
                                isSJRsrcToCTIPort = true;

                            }
                        } else if ((conferencingRsrcObj instanceof Resource)
                                && (conferencedRsrcObj instanceof Resource)) {
                            rtdmLog
                                    .debug("outboundContactConferenced: Detected SJ to Rp to agent. C1 survives. Setting isSJRsrcToRPToRsrc");
                            // Both sides are Resource objects, so the conferenced resource's
                            // counters shift from the presented and handled totals to the outbound
                            // ones. For one conference: outbound offered +1 and outbound accepted
                            // +1, while presented, presented-associated, handled-associated and
                            // handled each go down by 1. The active-offered pair nets zero.
                            ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(conferencedRsrcStr);
                            if (rIAQStats != null) {
                                rIAQStats.incrementNumOutboundOfferedContacts();
                                // only if not in the list - add to list of working agents
                                if (!workingOBAgents.contains(conferencedRsrcStr)) {
                                    workingOBAgents.add(conferencedRsrcStr);
                                    rtdmLog.debug("outboundContactConferenced - contact: " + origCtId
                                            + ", Contact Type:" + getContactClass(event.getContactType())
                                            + ", Resource: " + conferencedRsrcStr
                                            + " added to list of working outbound agents.");
                                }

                                rIAQStats.incrementNumOutboundActiveOfferedContacts();
                                rIAQStats.decrementNumOutboundActiveOfferedContacts();
                                rIAQStats.incrementNumOutboundAcceptedContacts();
                                rIAQStats.decrementNumPresentedContacts();
                                rIAQStats.decrementNumPresentedAssociatedContacts();
                                rIAQStats.decrementNumHandledAssociatedContacts();
                                rIAQStats.decrementNumHandledContacts();

                            }
                            // Whether or not the resource has stats, the consult records it as
                            // contacted and accepted, and the final Agent to RP block runs.
                            consultIAQStats.addContactedResources(conferencedRsrcStr);
                            consultIAQStats.setIsAccepted(true);
                            isSJRsrcToRPToRsrc = true;

                        }
                    }

                    else if ((origIAQStats == null) && (consultIAQStats != null)) {

                        origIAQStats = (ContactIAQStats) icdContactIAQTable.get(new Integer(origCtId));

                        // Not found anywhere, so the consult's records take over the original ID.
                        // The conferencing resource's ContactConnected record and ESD association
                        // are renamed, then the consult stats get the original ID and move to the
                        // original key in the campaign table. If the conferencing resource has no
                        // stats none of this happens, but the event still ends here.
                        if (origIAQStats == null) {
                            rtdmLog.debug("outboundContactConferenced: To unmonitored Extn. C2 survives");

                            ResourceIAQStats rIAQStats2 = (ResourceIAQStats) resourceIAQTable
                                    .get(conferencingRsrcStr);
                            if (rIAQStats2 != null) {
                                /* Update consult to orig call in ContactConnected also */
                                ContactConnected cc = rIAQStats2.getContactConnected(consultCtId);
                                cc.setContactId(origCtId);
                                rtdmLog.debug("Resource " + conferencingRsrcStr + ", Replaced consult "
                                        + consultCtId + " by orig " + origCtId);
                                if (cc.getEsdHandling() != null) {
                                    int esdId = ((Integer) cc.getEsdHandling()).intValue();
                                    EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(esdId));
                                    if (eIAQStats != null && eIAQStats.isContactAssociated(consultCtId)) {
                                        eIAQStats.removeAssociatedContact(consultCtId);
                                        eIAQStats.addAssociatedContact(origCtId);
                                    }

                                }

                                consultIAQStats.setContactId(origCtId);
                                // put receives an int key that is autoboxed to Integer. Integer
                                // equality is by value, so this key matches the new Integer
                                // lookups used elsewhere.
                                contactIAQTable.put(origCtId, contactIAQTable.remove(new Integer(consultCtId)));

                                consultIAQStats = (ContactIAQStats) contactIAQTable.get(origCtId);

                                // The moved stats gain the conferencing resource as contacted, and
                                // the original is reported talking through contactTalking.
                                consultIAQStats.addContactedResources(conferencingRsrcStr);
                                rtdmLog
                                        .debug("outboundContactConferenced : Manually posting ContactTalking from inside ContactConferenced - contact: "
                                                + origCtId);
                                ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc,
                                        origCtType);
                                contactTalking(cEv);

                            }
                            return;
                        }

                        // The original was found in the instance table. It is moved into the
                        // campaign table and read back, so origIAQStats refers to the stored
                        // entry.
                        rtdmLog
                                .debug("outboundContactConferenced: Moving ContactIAQStats to Outbound Table. Contact:"
                                        + origCtId);
                        contactIAQTable.put(origCtId, icdContactIAQTable.remove(new Integer(origCtId)));
                        origIAQStats = (ContactIAQStats) contactIAQTable.get(new Integer(origCtId));

                        // Only a Resource-to-string conference with the Unknown ID is handled
                        // further here. Every other combination leaves both flags false and
                        // continues to the final blocks with the stats just moved.
                        if ((conferencingRsrcObj instanceof Resource) && (conferencedRsrcObj instanceof String)) {
                            if (conferencedRsrcStr.equals("Unknown")) {
                                boolean SJtoRPtoAgFlag = false;
                                Vector cnctrsrcs = origIAQStats.getConnectedResources();
                                String tryConferenced = "";
                                // This is the same search as in the earlier Unknown case, where
                                // the last known resource wins. Here each known resource with
                                // stats also gets the offered, accepted, presented and handled
                                // adjustments of the Resource-to-Resource case, plus a voice count
                                // when the consult is a voice call.
                                for (int i = 0; i < cnctrsrcs.size(); i++) {
                                    tryConferenced = (String) cnctrsrcs.elementAt(i);

                                    rtdmLog.debug("outboundContactConferenced:" + origCtId
                                            + " Actual Conferenced Resource is:" + tryConferenced);

                                    Resource res = RsrcMgr.instance().getResource(tryConferenced);
                                    if (res != null) {
                                        conferencedRsrcStr = tryConferenced;
                                        SJtoRPtoAgFlag = true;
                                        rtdmLog
                                                .debug("outboundContactConferenced: Detected SJ to (RP to Agent2). C2 survives");
                                        ResourceIAQStats rIAQStats2 = (ResourceIAQStats) resourceIAQTable
                                                .get(conferencedRsrcStr);
                                        if (rIAQStats2 != null) {
                                            rIAQStats2.incrementNumOutboundOfferedContacts();

                                            // only if not in the list - add to list of working agents
                                            if (!workingOBAgents.contains(conferencedRsrcStr)) {
                                                workingOBAgents.add(conferencedRsrcStr);
                                                rtdmLog
                                                        .debug("outboundContactConferenced - contact: "
                                                                + origCtId
                                                                + ", Contact Type:"
                                                                + getContactClass(event
                                                                        .getContactType())
                                                                + ", Resource: "
                                                                + conferencedRsrcStr
                                                                + " added to list of working outbound agents.");
                                            }

                                            rIAQStats2.incrementNumOutboundActiveOfferedContacts();
                                            rIAQStats2.decrementNumOutboundActiveOfferedContacts();
                                            rIAQStats2.incrementNumOutboundAcceptedContacts();
                                            rIAQStats2.decrementNumPresentedContacts();
                                            rIAQStats2.decrementNumPresentedAssociatedContacts();
                                            rIAQStats2.decrementNumHandledAssociatedContacts();
                                            rIAQStats2.decrementNumHandledContacts();
                                            if (consultIAQStats.getIsVoiceCall())
                                                rIAQStats2.incrementNumOutboundVoiceContacts();
                                        }
                                    }

                                }
                                // If no connected resource is known, each resource the original
                                // was presented to is enrolled as a working outbound agent. Its
                                // presented counts go down by one, its outbound offered count goes
                                // up by one, and it becomes a contacted resource of the original.
                                // rIAQStats3 is used without a null check, so every presented
                                // resource must have stats.
                                if (!SJtoRPtoAgFlag) {
                                    rtdmLog
                                            .debug("outboundContactConferenced: Detected SJ to CTI port. C2 survives");
                                    if (origIAQStats.getIsPresented()) {
                                        Vector resourcesPresented = origIAQStats.getResourcesPresented();
                                        for (int i = 0; i < resourcesPresented.size(); i++) {
                                            String resourcePresented = (String) resourcesPresented.elementAt(i);
                                            ResourceIAQStats rIAQStats3 = (ResourceIAQStats) resourceIAQTable
                                                    .get(resourcePresented);

                                            // only if not in the list - add to list of working agents
                                            if (!workingOBAgents.contains(resourcePresented)) {
                                                workingOBAgents.add(resourcePresented);
                                                rtdmLog
                                                        .debug("outboundContactConferenced - contact: "
                                                                + origCtId + ", Contact Type:"
                                                                + getContactClass(event.getContactType())
                                                                + ", Resource: " + resourcePresented
                                                                + " added to list of working outbound agents.");
                                            }

                                            rIAQStats3.decrementNumPresentedContacts();
                                            rIAQStats3.decrementNumPresentedAssociatedContacts();
                                            rIAQStats3.incrementNumOutboundOfferedContacts();
                                            rIAQStats3.incrementNumOutboundActiveOfferedContacts();
                                            rIAQStats3.decrementNumOutboundActiveOfferedContacts();
                                            origIAQStats.addContactedResources(resourcePresented);
                                        }

                                    }
                                }

                                // Besides the merge and removal seen in the earlier branch, this
                                // one copies the consult's last talk time into the RPc2 last talk
                                // time and adds the consult's outbound talk duration to the
                                // original's.
                                consultIAQStats.copyOutboundStatsTo(origIAQStats);
                                contactIAQTable.remove(new Integer(consultCtId));
                                origIAQStats.addContactedResources(conferencingRsrcStr);
                                if (SJtoRPtoAgFlag)
                                    origIAQStats.addContactedResources(conferencedRsrcStr);

                                ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable
                                        .get(conferencingRsrcStr);

                                rtdmLog.debug("origIAQStats.getFirstAgent" + origIAQStats.getFirstAgent());

                                origIAQStats.addOutboundConfRPc2(conferencingRsrcStr);
                                origIAQStats.setOutboundConfRPc2Call(true);
                                origIAQStats.setOBConfRPc2lastTalkTime(consultIAQStats.getLastTalkTime());
                                origIAQStats.increaseOutboundTalkDuration(consultIAQStats
                                        .getOutboundTalkDuration());

                                // ContactConnected is renamed by remove and re-add, as in the
                                // earlier branch. The consult drops the conferencing resource, and
                                // the ESD association moves when the consult held it.
                                if (rIAQStats != null) {
                                    /* Update consult to orig call in ContactConnected also */
                                    ContactConnected cc = rIAQStats.getContactConnected(consultCtId);
                                    rtdmLog.debug("outboundContactConferenced: ContactConnected "
                                            + consultCtId + ": is: "
                                            + rIAQStats.getContactConnected(consultCtId));
                                    rIAQStats.removeContactConnected(consultCtId);

                                    cc.setContactId(origCtId);
                                    rIAQStats.addContactConnected(cc);
                                    rtdmLog.debug("outboundContactConferenced: ContactConnected " + origCtId
                                            + ": is: " + rIAQStats.getContactConnected(origCtId));

                                    consultIAQStats.removeResourceConnected(rIAQStats.getResourceId());

                                    if (cc.getEsdHandling() != null) {
                                        int esdId = ((Integer) cc.getEsdHandling()).intValue();
                                        EsdIAQStats eIAQStats = (EsdIAQStats) esdIAQTable.get(new Integer(
                                                esdId));
                                        if (eIAQStats != null && eIAQStats.isContactAssociated(consultCtId)) {
                                            eIAQStats.removeAssociatedContact(consultCtId);
                                            eIAQStats.addAssociatedContact(origCtId);
                                        }
                                    }

                                    // Only when a known connected resource was found does the
                                    // record's talk duration grow by the time since it last
                                    // talked, in the units of the event time. Example: event time
                                    // 10,000 and last talked 7,500 add 2,500.
                                    if (SJtoRPtoAgFlag) {
                                        cc.increaseTalkDuration(currentTime - cc.getLastTimeTalked());
                                    }
                                }
                                rtdmLog
                                        .debug("Manually posting ContactTalking from inside ContactConferenced - contact: "
                                                + origCtId);
                                ContactTalkingEvent cTkEv = new ContactTalkingEvent(origCt, conferencingRsrc,
                                        origCtType);
                                outboundContactTalking(cTkEv);
                                return;

                            }
                        }
                    }

                }
            } else if (isArbitraryTransfer
                    && ((origCtType == 0 && consultCtType == 1) || (origCtType == 1 && consultCtType == 0))) {
                rtdmLog
                        .debug("outboundContactConferenced: SJ scenario with NON_IAQ to RP.Should not happen");

            }

            else if (isArbitraryTransfer && origCtType == 1 && consultCtType == 1) {
                rtdmLog.debug("outboundContactConferenced: SJ scenario with NON_IAQ, NON_IAQ.Should not happen");

            }

            // Agent to Agent conference: a type 0 original, a type 5 consult, both resources as
            // objects, and consult stats with no contacted ESDs. With contacted ESDs, the same
            // shape goes to the last block instead.
            if (origCtType == 0 && consultCtType == 5
                    && (conferencedRsrcObj instanceof Resource) && (conferencingRsrcObj instanceof Resource)
                    && (consultIAQStats != null) && (consultIAQStats.getContactedEsds().size() == 0)) {

                // A handled consult means the conference completed at the agent. On a secondary
                // line only talking is posted and the conferenced ID is recorded on the original;
                // otherwise connected is posted through the outbound handler. An unhandled consult
                // posts no connected event.
                if (consultIAQStats.getIsHandled()) {
                    rtdmLog.debug("outboundContactConferenced -- Agent to Agent Conf, completed at Agent");

                    if (consultIAQStats.isContactOnSecLine()) {
                        rtdmLog
                                .debug("Contact on Sec Line. Manually posting ContactTalking from inside ContactConferenced - contact: "
                                        + origCtId);
                        ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                        contactTalking(cEv);
                        origIAQStats.addContactOnSecLineAgents(((Resource) conferencedRsrcObj).getID());
                        return;
                    } else {
                        rtdmLog
                                .debug("outboundContactConferenced -- Manually posting ContactConnected from inside ContactConferenced - contact: "
                                        + origCtId);
                        CallContact appContact = (CallContact) origCt.getAppContact();
                        CallEventData ced = new CallEventData();
                        if (appContact != null) {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                        }
                        ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrc, origCtType, ced);
                        outboundContactConnected(cEv);
                    }
                } else {
                    rtdmLog.debug("outboundContactConferenced -- blind Agent to Agent Conf");

                }
                rtdmLog.debug("outboundContactConferenced -- Manually posting ContactTalking from inside "
                        + "ContactConferenced - contact: " + origCtId);
                ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                // The non-secondary and unhandled paths both end with talking for the original and
                // a raise of the conferenced resource's active-offered count, with no matching
                // lower here.
                outboundContactTalking(cEv);
                ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(conferencedRsrcStr);
                if (rIAQStats != null) {

                    rIAQStats.incrementNumOutboundActiveOfferedContacts();
                }
                return;
            }

            // CTI port completion. This matches a type 0 original, a type 5 or 0 consult, a
            // conferencing Resource and a conferenced ID string, or any case that set
            // isSJRsrcToCTIPort. The connected event gets the raw conferenced object, which may be
            // a String rather than a Resource.
            if (((origCtType == 0)
                    && ((consultCtType == 5) || (consultCtType == 0))
                    && (conferencedRsrcObj instanceof String) && (conferencingRsrcObj instanceof Resource))
                    || isSJRsrcToCTIPort) {
                // Agent to RP Conf
                rtdmLog.debug("outboundContactConferenced -- Agent to RP Conf - Completed at CTI Port");
                rtdmLog
                        .debug("outboundContactConferenced -- Manually posting ContactConnected from inside ContactConferenced - contact: "
                                + origCtId + ", conferenced Rsrc: " + conferencedRsrcStr);
                CallContact appContact = (CallContact) origCt.getAppContact();
                CallEventData ced = new CallEventData();
                if (appContact != null) {
                    ced.setCallingDevice(appContact.getCallingNumber());
                    ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                }
                ContactConnectedEvent cEv = new ContactConnectedEvent(origCt, conferencedRsrcObj, origCtType, ced);
                outboundContactConnected(cEv);
                rtdmLog
                        .debug("outboundContactConferenced -- Manually posting ContactTalking from inside ContactConferenced - contact: "
                                + origCtId + ", conferencing Rsrc:" + conferencingRsrcStr);
                ContactTalkingEvent cTkEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                outboundContactTalking(cTkEv);

                // When present, the consult stats are marked as a conference to RP, remember the
                // original ID and take the original's voice flag. origIAQStats is used unguarded
                // here and below, so the original must have campaign stats.
                if (consultIAQStats != null) {
                    consultIAQStats.setIsConfToRPContact(true);
                    consultIAQStats.setOriginalContactId(origCtId);
                    consultIAQStats.setIsVoiceCall(origIAQStats.getIsVoiceCall());
                } else {
                    rtdmLog.debug("outboundContactConferenced -- consult iaq stats is null: " + consultCtId);
                }
                rtdmLog.debug(XDEBUG, "outboundContactConferenced: Adding confToRPData, consultCt:" + consultCtId
                        + "conferencingRsrcStr:" + conferencingRsrcStr + "conferencedRsrcStr:" + conferencedRsrcStr);

                // A ConfToRPData record holding the consult contact and both resource IDs is added
                // to the original, and its dequeued-all flag is cleared.
                origIAQStats.addConfToRPData(new ConfToRPData(consultCt, conferencingRsrcStr, conferencedRsrcStr));
                origIAQStats.setIsDequeuedAll(false);

                return;
            }
            else if ((origCtType == 0)
                    && (consultCtType == 5) && (conferencedRsrcObj instanceof Resource)
                    && (conferencingRsrcObj instanceof Resource)
                    && (consultIAQStats != null) && (consultIAQStats.getContactedEsds().size() > 0) || isSJRsrcToRPToRsrc) {

                rtdmLog.debug("outboundContactConferenced -- Agent to RP Conf - Completed at Agent");

                // A voice original counts one outbound voice contact on the conferenced resource,
                // if it has stats, and marks the consult as voice. consultIAQStats is used
                // unguarded, and both ways into this block ensure it is non-null.
                ResourceIAQStats rIAQStats = (ResourceIAQStats) resourceIAQTable.get(conferencedRsrcStr);
                if (origIAQStats.getIsVoiceCall()) {
                    rtdmLog
                            .debug("outboundContactConferenced -- Manually incrementing voice from inside ContactConferenced - "
                                    + ", conferenced Resource: " + conferencedRsrcStr + ", contact: " + origCtId);
                    if (rIAQStats != null) {
                        rIAQStats.incrementNumOutboundVoiceContacts();
                    }
                    consultIAQStats.setIsVoiceCall(true);
                }
                rtdmLog.debug("outboundContactConferenced -- Manually posting ContactTalking from inside "
                        + "ContactConferenced - contact: " + origCtId);
                ContactTalkingEvent cEv = new ContactTalkingEvent(origCt, conferencingRsrc, origCtType);
                outboundContactTalking(cEv);

                // Unlike the CTI-port block, this one posts no connected event. It only posts
                // talking, marks the consult as a conference to RP, and adds the ConfToRPData
                // record to the original, leaving the dequeued-all flag untouched.
                consultIAQStats.setIsConfToRPContact(true);
                consultIAQStats.setOriginalContactId(origCtId);
                origIAQStats.addConfToRPData(new ConfToRPData(consultCt, conferencingRsrcStr, conferencedRsrcStr));

                return;
            }
        } catch (Exception e) {
            rtdmLog.debug("outboundContactConferenced - exception while processing event", e);
        }
    }

}
