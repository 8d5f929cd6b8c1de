/*
 * Handles a transfer event on outbound contacts by reshaping the per-contact, per-resource and
 * per-ESD statistics so that the contact surviving the transfer carries them.
 * outboundContactTransferred reads both contacts and both resources from the event. It first tries
 * the arbitrary-transfer cases, which consult the NONIAQ table and the campaign contact table, and
 * then the agent-to-agent and agent-to-CTI-port cases, chosen by resource kinds and contact types.
 * Instead of adjusting every counter itself, it builds connected, resource-disconnected and
 * disconnected events and feeds them to this object's own outbound handlers, then re-keys the
 * consult contact's stats under the original contact's ID. It holds this object's monitor for the
 * whole event, and any exception ends the event with a debug log, leaving earlier changes in
 * place.
 */
package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.ContactRsrcDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactTransferredEvent;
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
 *
 *  Collects real time data from resource, ESD and contact events.
 *
 */
public final class IAQRealTimeDataManager
    implements Runnable, ContactListener, EsdListener, RsrcListener,
    OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics,
    DataStructureMonitor {
    /**
     * Logger for the class; every trace in the transfer handler, including the exception in the
     * catch block, is written through it at debug level.
     */
    private static Log rtdmLog = Log.getLog("ICD_RTDM");

    // This table keeps track of which agents are currently on outbound calls
    private Vector workingOBAgents = new Vector();

    /**
     * Overall totals object; the transfer handler touches it only through replaceWaitingContact,
     * when the stats that take over the original contact's ID report isQueued, swapping the
     * consult contact's ID string for the original's.
     */
    private OverallIAQStats overallIAQStats = new OverallIAQStats();
    /**
     * Per-resource statistics keyed by the resource's ID string, the same string taken from
     * Resource.getID() or passed as a plain string by the event. Every lookup in the transfer
     * handler checks the result for null before use, so an agent without an entry is simply not
     * counted.
     */
    private Hashtable resourceIAQTable = new Hashtable();
    /**
     * ESD statistics keyed by Integer ESD ID, the value read from each EsdContacted entry that a
     * contact's stats list as contacted.
     */
    private Hashtable esdIAQTable = new Hashtable();

    /**
     * Per-contact statistics keyed by Integer contact ID. Inside outboundContactTransferred this
     * field is reached only as icdContactIAQTable, because a local variable of the same name there
     * refers to the campaign table instead.
     */
    private Hashtable contactIAQTable = new Hashtable();
    /**
     * Per-contact stats keyed by Integer contact ID, consulted only for arbitrary transfers
     * between two type 0 contacts. Each of the first three branches of that case removes the entry
     * of the contact it has finished with before returning, so entries do not outlive the transfer
     * that used them.
     */
    private Hashtable contactNONIAQTable = new Hashtable();


    /**
     * Expects a ContactTransferredEvent. Works in two stages: the arbitrary-transfer stage either
     * finishes the event and returns or sets isDirTrfrRsrcToRPToRsrc, and the second stage then
     * picks warm, blind, completed-at-RP or CTI-port handling. Nested calls to the outbound
     * handlers run while this method already holds the object's monitor, and Java monitors are
     * reentrant.
     */
    public synchronized void outboundContactTransferred(ContactEvent event) {
        try {
            event.getTime().getTime();
            // Any other event class throws ClassCastException here, which the catch block logs and
            // swallows, so such an event changes nothing.
            ContactTransferredEvent ctEv = (ContactTransferredEvent)event;
            Contact origCt = ctEv.getContact();
            int origCtId = origCt.getICDContactID();
            Contact consultCt = ctEv.getConsultContact();
            // -1 stands for no consult contact; later table lookups are then made with -1 as the
            // key.
            int consultCtId = -1;
            if (consultCt != null) {
                consultCtId = consultCt.getICDContactID();
            }
            // Contact types are compared against the plain numbers 0, 1, 3, 4 and 5 below; both
            // type values come from the event, not from the Contact objects.
            int origCtType = ctEv.getContactType();
            int consultCtType = ctEv.getConsultContactType();
            // The event may give each resource as a Resource object or as a plain ID string. Both
            // forms are reduced to an ID string here, and the Resource reference stays null for
            // the string form, so later steps that need a Resource either use these references,
            // which may be null, or look one up through RsrcMgr by the string.
            Object transferringRsrcObj = ctEv.getTransferringResource();
            Object transferredRsrcObj = ctEv.getTransferredResource();
            String transferringRsrcStr = "";
            String transferredRsrcStr = "";
            Resource transferringRsrc = null;
            Resource transferredRsrc = null;
            if (transferringRsrcObj instanceof Resource) {
                transferringRsrc = (Resource)transferringRsrcObj;
                transferringRsrcStr = transferringRsrc.getID();
            } else if (transferringRsrcObj instanceof String) {
                transferringRsrcStr = (String)transferringRsrcObj;
            }

            if (transferredRsrcObj instanceof Resource) {
                transferredRsrc = (Resource)transferredRsrcObj;
                transferredRsrcStr = transferredRsrc.getID();
            } else if (transferredRsrcObj instanceof String) {
                transferredRsrcStr = (String)transferredRsrcObj;
            }


            rtdmLog.debug("outboundContactTransferred - " +
                          "orig. contact: " + origCtId + ", " +
                          "orig. contact type:" +
                          getContactClass(origCtType) + ", " +
                          "consult contact: " + consultCtId + ", " +
                          "consult contact type:" +
                          getContactClass(consultCtType) + ", " +
                          "transferringRsrc: " + transferringRsrcStr + ", " +
                          "transferredRsrc: " + transferredRsrcStr);

            // From here on the name contactIAQTable means the table returned by
            // CampaignIAQStats.getContactIAQTable(), not the field of that name; the field is
            // reachable only as icdContactIAQTable. The steps logged as moving stats to the
            // outbound table move entries from the field's table into the campaign one.
            Hashtable icdContactIAQTable = contactIAQTable;
            Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();


            // get event data from the incoming event
            CallEventData ced2 = event.getCallEventData();

            // The arbitrary conference-or-transfer flag from the event's call data selects the
            // first stage; when it is false, only the second-stage checks run.
            boolean isArbitraryTransfer = ced2.getArbitraryConfOrTransFlag();
            boolean isDirTrfrRsrcToCTIPort = false;
            // Set by first-stage branches that do not return, so the second stage takes its
            // Resource-to-Resource handling even when the resource and contact-type test there
            // would not match on its own.
            boolean isDirTrfrRsrcToRPToRsrc = false;


            // Both contacts are type 0. All four lookups are made up front, then the branch is
            // chosen by which NONIAQ entries exist: only the consult's, only the original's with a
            // connected-resource list, both, or neither.
            if (isArbitraryTransfer && origCtType == 0 &&
                consultCtType == 0) {
                ContactIAQStats consultNONIAQStats =
                    (ContactIAQStats)contactNONIAQTable.get(new Integer(consultCtId));
                ContactIAQStats origNONIAQStats =
                    (ContactIAQStats)contactNONIAQTable.get(new Integer(origCtId));
                ContactIAQStats origIAQStats =
                    (ContactIAQStats)contactIAQTable.get(new Integer(origCtId));
                ContactIAQStats conultIAQStats =
                    (ContactIAQStats)contactIAQTable.get(new Integer(consultCtId));
                Vector connRsrcs;
                // Only the consult contact has a NONIAQ entry; per the log, the original contact
                // C1 survives. The consult's NONIAQ entry is removed on every exit from this
                // branch.
                if (consultNONIAQStats != null &&
                    origNONIAQStats == null) {
                    connRsrcs =
                        consultNONIAQStats.getConnectedResources();
                    for (int i = 0; i < connRsrcs.size(); i++) {
                        rtdmLog.debug("outboundContactTransferred: " +
                                      "Connected Rsrc:" + (String)(connRsrcs.get(i)));
                    }
                    rtdmLog.debug("outboundContactTransferred: " +
                                  "Direct Transfer Agent to Agent - C1 survived");
                    // Without campaign stats for the original contact there is nothing to credit
                    // or re-key, so the branch only drops the consult's NONIAQ entry.
                    if (origIAQStats == null) {
                        rtdmLog.debug("DirTrfr: Returning because Contact:" +
                                      origCtId + " not present in contactIAQTable");
                        contactNONIAQTable.remove(new Integer(consultCtId));
                        return;
                    }
                    // The condition reduces to onSecLine && (!transferringListed || extType != 1).
                    // Example: a contact on a secondary line whose transferring agent is not in
                    // its secondary-line list gives true without touching the resource; if the
                    // agent is listed, only an extension type other than 1 for the consult contact
                    // on the transferred resource gives true. That resource comes from the event,
                    // or from RsrcMgr by ID when the event gave a string.
                    if (consultNONIAQStats.isContactOnSecLine() &&
                        !consultNONIAQStats.isContactOnSecLineAgents((String)transferringRsrcStr) ||
                        consultNONIAQStats.isContactOnSecLine() &&
                        consultNONIAQStats.isContactOnSecLineAgents((String)transferringRsrcStr) &&
                        (transferredRsrc != null ? transferredRsrc :
                         RsrcMgr.instance().getResource(transferredRsrcStr)).getContactExtType(consultCtId) != 1) {
                        rtdmLog.debug("Contact on Sec Line. Manually posting ContactRsrcDisconnected " +
                                      "from inside ContactTransferred" + " - " +
                                      "contact: " + origCtId);
                        // This synthesized disconnect carries no CallEventData, unlike the one
                        // built later in the same branch. Instead of crediting the transferred
                        // agent with a connection, the agent is added to the original stats'
                        // secondary-line agents.
                        ContactRsrcDisconnectedEvent rdEv =
                            new ContactRsrcDisconnectedEvent(origCt,
                                                             transferringRsrc,
                                                             origCtType);
                        // Every synthesized resource disconnect in this method passes true as the
                        // second argument to outboundContactRsrcDisconnected.
                        outboundContactRsrcDisconnected(rdEv, true);
                        origIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
                        rtdmLog.debug("DirTrfr:contactTransferred - " + "contact: " + consultCtId +
                                      " removing contact from " + "contactNONIAQTable table");
                        contactNONIAQTable.remove(new Integer(consultCtId));
                        return;
                    }

                    // Credits the transferred agent with one offered outbound contact and enrolls
                    // it in workingOBAgents; the contains check keeps each agent in the vector at
                    // most once.
                    ResourceIAQStats rIAQStats =
                        (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);
                    if (rIAQStats != null) {
                        rIAQStats.incrementNumOutboundOfferedContacts();
                        if (!workingOBAgents.contains(transferredRsrcStr)) {
                            workingOBAgents.add(transferredRsrcStr);
                            rtdmLog.debug("outboundContactTransferred - " +
                                          "contact: " + consultCtId + ", " +
                                          "Contact Type:" + getContactClass(event.getContactType()) +
                                          ", " +
                                          "Resource: " + transferredRsrcStr + " added to list of " +
                                          "working outbound agents.");
                        }
                        rIAQStats.incrementNumOutboundActiveOfferedContacts();
                        rIAQStats.decrementNumOutboundActiveOfferedContacts();
                    }

                    rtdmLog.debug("outboundContactTransferred -- " +
                                  "Manually posting ContactConnected from inside " +
                                  "ContactTransferred" + " - " + "contact: " + origCtId);
                    // The call data for the synthesized connect copies the calling and
                    // last-redirected numbers from the original contact's application contact;
                    // with no application contact the event gets a fresh CallEventData with
                    // nothing set.
                    CallContact appContact =
                        (CallContact)(origCt.getAppContact());
                    CallEventData ced = new CallEventData();
                    if (appContact != null) {
                        ced.setCallingDevice(appContact.getCallingNumber());
                        ced.setLastRedirectDevice(appContact.
                                getLastRedirectedNumber());
                    }
                    // The connect is posted for the original contact on transferredRsrc, which is
                    // null when the event named the transferred resource only by string. Here the
                    // new agent's connect is posted before the transferring agent's disconnect.
                    ContactConnectedEvent cEv =
                        new ContactConnectedEvent(origCt, transferredRsrc,
                                                  origCtType, ced);
                    outboundContactConnected(cEv);

                    rtdmLog.debug("outboundContactTransferred -- " +
                                  "Manually posting ContactRsrcDisconnected from inside " +
                                  "ContactTransferred" + " - " + "contact: " + origCtId);
                    ContactRsrcDisconnectedEvent rdEv =
                        new ContactRsrcDisconnectedEvent(origCt,
                                                         transferringRsrc,
                                                         origCtType);
                    // The incoming event's fake call ID is copied onto the synthesized
                    // disconnect's call data, so the disconnect handler sees the same fake call ID
                    // as the transfer event.
                    CallEventData ceData = new CallEventData();
                    ceData.setFakeCallID(event.getCallEventData().getFakeCallID());
                    rdEv.setCED(ceData);
                    outboundContactRsrcDisconnected(rdEv, true);
                    rtdmLog.debug("outboundContactTransferred - " + "contact: " + consultCtId +
                                  " removing contact from " + "contactNONIAQTable table");
                    contactNONIAQTable.remove(new Integer(consultCtId));
                    return;
                } else if (origNONIAQStats != null &&
                           (connRsrcs =
                            origNONIAQStats.getConnectedResources()) != null &&
                           consultNONIAQStats == null) {
                    rtdmLog.debug("outboundContactTransferred: " +
                                  "Agent to Agent - C2 survived");
                    ContactIAQStats conIAQStats =
                        (ContactIAQStats)contactIAQTable.get(new Integer(consultCtId));
                    // Without campaign stats for the consult contact, the branch only drops the
                    // original's NONIAQ entry.
                    if (conIAQStats == null) {
                        rtdmLog.debug("outboundContactTransferred: Returning because Contact:" +
                                      consultCtId + " not present in contactIAQTable");
                        contactNONIAQTable.remove(new Integer(origCtId));
                        return;
                    }
                    // Picks the real transferred agent from the connected resources: the last
                    // entry that differs from the transferring resource wins. Example: connected
                    // [A, B, C] with transferring A ends with C; [A] alone leaves the transferred
                    // string from the event unchanged.
                    for (int i = 0; i < connRsrcs.size(); i++) {
                        String trRsrc = (String)(connRsrcs.get(i));
                        rtdmLog.debug("outboundContactTransferred: " +
                                      "Connected Rsrc:" + trRsrc);
                        if (!trRsrc.equals(transferringRsrcStr)) {
                            transferredRsrcStr = trRsrc;
                        }
                    }

                    rtdmLog.debug("outboundContactTransferred -- " +
                                  "Manually posting ContactRsrcDisconnected from inside " +
                                  "ContactTransferred" + " - " + "contact: " + consultCtId);
                    // The consult contact's leg on the transferring agent is closed with a
                    // disconnect carrying empty call data, before its stats are re-keyed.
                    ContactRsrcDisconnectedEvent rdEv =
                        new ContactRsrcDisconnectedEvent(consultCt,
                                                         transferringRsrc,
                                                         consultCtType);
                    CallEventData ceData = new CallEventData();
                    rdEv.setCED(ceData);
                    outboundContactRsrcDisconnected(rdEv, true);

                    // The transferring agent is recorded as contacted on the consult stats, which
                    // are about to be stored under the original contact's ID.
                    conIAQStats.addContactedResources(transferringRsrcStr);
                    ResourceIAQStats rIAQStats2 =
                        (ResourceIAQStats)resourceIAQTable.get(transferringRsrcStr);
                    // The transferring agent's ContactConnected record for the consult contact is
                    // relabeled with the original ID, so it matches the key the stats are stored
                    // under from now on.
                    if (rIAQStats2 != null) {
                        ContactConnected ccrt =
                            rIAQStats2.getContactConnected(consultCtId);
                        if (ccrt != null) {
                            ccrt.setContactId(origCtId);
                        }
                    }

                    // Re-key: the consult stats are removed and stored under the original ID,
                    // taking the consult contact's BA campaign ID with them. The fully qualified
                    // cast is needed because the simple name CallContact is imported from another
                    // package.
                    ContactIAQStats cnsltIAQStat =
                        (ContactIAQStats)contactIAQTable.remove(new Integer(consultCtId));

                    if (cnsltIAQStat != null) {
                        cnsltIAQStat.setOutboundBACampaignId(((com.cisco.wf.subsystems.rmcm.CallContact)consultCt).getBACampaignID());
                        contactIAQTable.put(new Integer(origCtId),
                                            cnsltIAQStat);
                    }
                    // Same test shape as in the C1 branch, applied to the original's NONIAQ stats:
                    // on a secondary line and either the transferring agent is not listed or the
                    // original contact's extension type on the transferred resource is not 1.
                    // RsrcMgr looks the resource up by the ID that the loop above chose.
                    if (origNONIAQStats.isContactOnSecLine() &&
                        !origNONIAQStats.isContactOnSecLineAgents((String)transferringRsrcStr) ||
                        origNONIAQStats.isContactOnSecLine() &&
                        origNONIAQStats.isContactOnSecLineAgents((String)transferringRsrcStr) &&
                        RsrcMgr.instance().getResource(transferredRsrcStr).getContactExtType(origCtId) != 1) {
                        rtdmLog.debug("outboundContactTransferred:Contact on Sec Line.addContactOnSecLineAgents:" +
                                      transferredRsrcStr);
                        conIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
                    } else {
                        // Otherwise the chosen agent is credited with an offered outbound contact
                        // and a synthesized connect is posted for the original contact on it,
                        // using the consult contact's calling and redirected numbers.
                        ResourceIAQStats rIAQStats =
                            (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);
                        if (rIAQStats != null) {
                            rIAQStats.incrementNumOutboundOfferedContacts();
                            if (!workingOBAgents.contains(transferredRsrcStr)) {
                                workingOBAgents.add(transferredRsrcStr);
                                rtdmLog.debug("outboundContactTransferred - " +
                                              "contact: " + origCtId + ", " +
                                              "Contact Type:" +
                                              getContactClass(event.getContactType()) +
                                              ", " + "Resource: " +
                                              transferredRsrcStr +
                                              " added to list of " +
                                              "working outbound agents.");
                            }
                            rIAQStats.incrementNumOutboundActiveOfferedContacts();
                            rIAQStats.decrementNumOutboundActiveOfferedContacts();
                            CallContact appContact =
                                (CallContact)(consultCt.getAppContact());
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            ContactConnectedEvent cEv =
                                new ContactConnectedEvent(origCt,
                                                          RsrcMgr.instance().getResource(transferredRsrcStr),
                                                          origCtType, ced);
                            outboundContactConnected(cEv);
                        }
                    }

                    rtdmLog.debug("outboundContactTransferred - " + "contact: " + origCtId +
                                  " removing contact from " + "contactNONIAQTable table");
                    // The original's NONIAQ entry is dropped only after the connect is posted;
                    // earlier exits from this branch also drop it.
                    contactNONIAQTable.remove(new Integer(origCtId));
                    return;

                } else if (consultNONIAQStats != null &&
                           origNONIAQStats != null) {
                    // Both contacts have NONIAQ entries: both entries are dropped and no
                    // statistics change.
                    rtdmLog.debug("outboundContactTransferred - Both contacts are present " +
                                  "in contactNONIAQTable. Returning");
                    contactNONIAQTable.remove(new Integer(origCtId));
                    contactNONIAQTable.remove(new Integer(consultCtId));
                    return;
                } else {
                    // Reached when neither contact has a NONIAQ entry, or when the original's
                    // entry has no connected-resource list; the choice then rests on which
                    // contacts have campaign stats.
                    rtdmLog.debug("outboundContactTransferred: " +
                                  "contactNONIAQTable does not contain the contact:");
                    // Both contacts have campaign stats. A secondary presented resource on the
                    // original's stats, then on the consult's, names the real transferred agent;
                    // if neither has one, the kinds of resource objects in the event decide.
                    if (origIAQStats != null &&
                        conultIAQStats != null) {
                        if (origIAQStats.getResourcePresentedSecondary() !=
                            null) {
                            rtdmLog.debug("outboundContactTransferred: After Breaking PCR. " +
                                          "Agent to Agent. C2 survives");
                            // The secondary presented resource replaces the transferred ID from
                            // the event for everything that follows in this branch.
                            transferredRsrcStr =
                                    origIAQStats.getResourcePresentedSecondary();
                            rtdmLog.debug("outboundContactTransferred: " +
                                          "Actual Transferred Rsrc:" +
                                          transferredRsrcStr);
                            rtdmLog.debug("outboundContactTransferred -- " +
                                          "Manually posting ContactRsrcDisconnected from inside " +
                                          "ContactTransferred" + " - " + "contact: " + consultCtId);
                            // The consult contact's leg on the transferring agent is closed with
                            // empty call data, as in the NONIAQ case where C2 survives.
                            ContactRsrcDisconnectedEvent rdEv =
                                new ContactRsrcDisconnectedEvent(consultCt,
                                                                 transferringRsrc,
                                                                 consultCtType);
                            CallEventData ceData = new CallEventData();
                            rdEv.setCED(ceData);
                            outboundContactRsrcDisconnected(rdEv, true);

                            ResourceIAQStats rIAQStats2 =
                                (ResourceIAQStats)resourceIAQTable.get(transferringRsrcStr);
                            if (rIAQStats2 != null) {
                                ContactConnected ccrt =
                                    rIAQStats2.getContactConnected(consultCtId);
                                if (ccrt != null) {
                                    ccrt.setContactId(origCtId);
                                }
                            }

                            ContactIAQStats cnsltIAQStat =
                                (ContactIAQStats)contactIAQTable.remove(new Integer(consultCtId));

                            // After re-keying, the secondary presented resource is cleared, so a
                            // later transfer of these stats does not find it again. The
                            // transferring agent is recorded as contacted, and the transferred
                            // agent too unless the original contact's extension type on it is 2.
                            if (cnsltIAQStat != null) {
                                cnsltIAQStat.setOutboundBACampaignId(((com.cisco.wf.subsystems.rmcm.CallContact)consultCt).getBACampaignID());
                                contactIAQTable.put(new Integer(origCtId),
                                                    cnsltIAQStat);
                                cnsltIAQStat.setResourcePresentedSecondary(null);
                                cnsltIAQStat.addContactedResources(transferringRsrcStr);
                                transferredRsrc =
                                        RsrcMgr.instance().getResource(transferredRsrcStr);
                                if (transferredRsrc != null &&
                                    transferredRsrc.getContactExtType(origCtId) != 2) {
                                    cnsltIAQStat.addContactedResources(transferredRsrcStr);
                                }
                            }

                            // With extension type 2 the transferred agent is instead added to the
                            // ignore-resource-disconnect lists of both stats objects.
                            // transferredRsrc is only re-looked-up inside the block above;
                            // otherwise it still holds the event's Resource, if any.
                            if (transferredRsrc != null &&
                                transferredRsrc.getContactExtType(origCtId) == 2) {
                                conultIAQStats.addResourceIgnoreRsrcDisconnected(transferredRsrcStr);
                                origIAQStats.addResourceIgnoreRsrcDisconnected(transferredRsrcStr);
                            }
                            // The closing connect is posted for the original contact on the
                            // transferred agent, using the consult contact's calling and
                            // redirected numbers.
                            CallContact appContact =
                                (CallContact)(consultCt.getAppContact());
                            CallEventData ced = new CallEventData();
                            if (appContact != null) {
                                ced.setCallingDevice(appContact.getCallingNumber());
                                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                            }
                            ContactConnectedEvent cEv =
                                new ContactConnectedEvent(origCt,
                                                          RsrcMgr.instance().getResource(transferredRsrcStr),
                                                          origCtType, ced);
                            outboundContactConnected(cEv);

                            return;
                        } else if (conultIAQStats.getResourcePresentedSecondary() !=
                                   null) {
                            rtdmLog.debug("outboundContactTransferred: After Breaking PCR. " +
                                          "Agent to Agent. C1 survives");
                            // C1 survives: the original's stats keep their key. The consult
                            // contact's extension type on the transferred agent decides between
                            // counting the agent as contacted, which also lowers its active
                            // offered count, and moving it to the secondary-line agents.
                            transferredRsrcStr =
                                    conultIAQStats.getResourcePresentedSecondary();
                            rtdmLog.debug("outboundContactTransferred: " +
                                          "Actual Transferred Rsrc:" +
                                          transferredRsrcStr);
                            conultIAQStats.setResourcePresentedSecondary(null);

                            transferredRsrc =
                                    RsrcMgr.instance().getResource(transferredRsrcStr);
                            ResourceIAQStats rIAQStats =
                                (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);
                            if (rIAQStats != null && transferredRsrc != null &&
                                transferredRsrc.getContactExtType(consultCtId) != 2) {
                                rIAQStats.decrementNumOutboundActiveOfferedContacts();
                                origIAQStats.addContactedResources(transferredRsrcStr);
                            }
                            if (transferredRsrc != null &&
                                transferredRsrc.getContactExtType(consultCtId) == 2) {
                                origIAQStats.removeContactedResources(transferredRsrcStr);
                                origIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
                            }

                            // The consult stats are marked to ignore their contact disconnect and
                            // resource disconnects from both agents. The flag set below then sends
                            // the event to the second stage, where the consult stats' handled
                            // state chooses the handling.
                            conultIAQStats.setIgnoreContactDisconnected(true);
                            conultIAQStats.addResourceIgnoreRsrcDisconnected(transferredRsrcStr);
                            conultIAQStats.addResourceIgnoreRsrcDisconnected(transferringRsrcStr);

                            isDirTrfrRsrcToRPToRsrc = true;

                        } else if (transferringRsrcObj instanceof Resource &&
                                   transferredRsrcObj instanceof String) {

                            if (!transferredRsrcStr.equals("Unknown")) {

                                rtdmLog.debug("outboundContactTransferred: " +
                                              "Detected DirTrfr after Cancel to CTI port. C1 survives");
                                // The original contact's leg on the transferring agent and then
                                // the contact itself are closed through the outbound handlers
                                // before the consult stats take over the original ID.
                                ContactRsrcDisconnectedEvent rdEv =
                                    new ContactRsrcDisconnectedEvent(origCt,
                                                                     transferringRsrc,
                                                                     origCtType);
                                CallEventData ced = new CallEventData();
                                ced.setFakeCallID(event.getCallEventData().getFakeCallID());
                                rdEv.setCED(ced);
                                outboundContactRsrcDisconnected(rdEv, true);
                                origIAQStats.addContactedResources(transferringRsrcStr);

                                rtdmLog.debug("Manually posting ContactDisconnected from inside " +
                                              "ContactTransferred" + " - " + "contact: " + origCtId);
                                ContactDisconnectedEvent cdEv =
                                    new ContactDisconnectedEvent(origCt,
                                                                 origCtType);
                                outboundContactDisconnected(cdEv);

                                rtdmLog.debug("outboundContactTransferred -- " +
                                              "Replacing key of consult contact:" + consultCtId +
                                              " with orig. contact: " + origCtId);
                                // Re-key sequence used in several places: drop the consult key,
                                // set the stats' contact ID to the original, copy the original's
                                // outbound stats into them, mark them as transferred to RP and
                                // store them under the original ID. Then each contacted ESD's
                                // association, and when queued the waiting entries, move from the
                                // consult ID to the original.
                                if (conultIAQStats != null) {
                                    contactIAQTable.remove(new Integer(consultCtId));
                                    conultIAQStats.setContactId(origCtId);
                                    origIAQStats.copyOutboundStatsTo(conultIAQStats);
                                    conultIAQStats.setIsTranfToRPContact(true);
                                    contactIAQTable.put(new Integer(origCtId),
                                                        conultIAQStats);

                                    Vector contactedEsds =
                                        conultIAQStats.getContactedEsds();
                                    EsdIAQStats eIAQStats = null;
                                    int esdId = 0;
                                    // Each EsdContacted entry's ESD is looked up and used without
                                    // a null check; an ESD missing from esdIAQTable throws, and
                                    // the catch block ends the event there.
                                    for (int i = 0;
                                         i < contactedEsds.size(); i++) {
                                        esdId =
                                                ((EsdContacted)(contactedEsds.elementAt(i))).getEsdId();
                                        eIAQStats =
                                                (EsdIAQStats)esdIAQTable.get(new Integer(esdId));
                                        eIAQStats.addAssociatedContact(origCtId);
                                        eIAQStats.removeAssociatedContact(consultCtId);
                                        if (conultIAQStats.isQueued()) {
                                            eIAQStats.replaceWaitingContact((String)(consultCt.getICDContactIDStr()),
                                                                            (String)(origCt.getICDContactIDStr()),
                                                                            origCtId);
                                        }
                                    }
                                    if (conultIAQStats.isQueued()) {
                                        overallIAQStats.replaceWaitingContact((String)(consultCt.getICDContactIDStr()),
                                                                              (String)(origCt.getICDContactIDStr()),
                                                                              origCtId);
                                    }
                                    conultIAQStats.setIgnoreRsrcDisconnected(true);
                                }
                                return;
                            } else if (transferredRsrcStr.equals("Unknown")) {
                                // Same pick-the-last-other-resource loop as above, here over the
                                // original's connected resources.
                                Vector connRsrcs1 =
                                    origIAQStats.getConnectedResources();
                                for (int i = 0; i < connRsrcs1.size();
                                     i++) {
                                    String trRsrc =
                                        (String)(connRsrcs1.get(i));
                                    rtdmLog.debug("outboundContactTransferred: " +
                                                  "Connected Rsrc:" +
                                                  trRsrc);
                                    if (!trRsrc.equals(transferringRsrcStr)) {
                                        transferredRsrcStr = trRsrc;
                                    }
                                }
                                // With at least one connected resource and handled original stats,
                                // the picked agent is recorded as contacted and the original stats
                                // take the consult's voice flag. Example: connected [A, B],
                                // transferring A, handled: B is recorded and gains one outbound
                                // voice contact if the consult call is a voice call.
                                if (connRsrcs1.size() > 0 &&
                                    origIAQStats.getIsHandled()) {
                                    rtdmLog.debug("outboundContactTransferred: " +
                                                  "Detected DirTrfr to (RP to Agent2). After Cancel. C2 survives");
                                    rtdmLog.debug("outboundContactTransferred: " +
                                                  "Actual transferred Rsrc:" +
                                                  transferredRsrcStr);
                                    origIAQStats.addContactedResources(transferredRsrcStr);
                                    origIAQStats.setIgnoreRsrcDisconnected(true);
                                    origIAQStats.setIsTranfToRPContact(true);
                                    origIAQStats.setIsVoiceCall(conultIAQStats.getIsVoiceCall());

                                    ResourceIAQStats rIAQStats =
                                        (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);

                                    if (rIAQStats != null && conultIAQStats.getIsVoiceCall()) {
                                        rtdmLog.debug("outboundContactTransferred -- " +
                                                      "Manually incrementing voice from inside " +
                                                      "ContactTransferred" + " - " +
                                                      ", transferred Resource: " +
                                                      transferredRsrc + ", contact: " + origCtId);

                                        rIAQStats.incrementNumOutboundVoiceContacts();
                                    }
                                    return;

                                } else {
                                    // With no connected resource or unhandled original stats, only
                                    // the flags and the voice flag are set and no agent is
                                    // counted.
                                    origIAQStats.setIsTranfToRPContact(true);
                                    origIAQStats.setIgnoreRsrcDisconnected(true);
                                    origIAQStats.setIsVoiceCall(conultIAQStats.getIsVoiceCall());

                                    rtdmLog.debug("outboundContactTransferred: " +
                                                  "Detected DirTrfr to CTI port. After Cancel. C2 survives");
                                    return;
                                }
                            }
                        } else if (transferringRsrcObj instanceof Resource &&
                                   transferredRsrcObj instanceof Resource) {
                            // Both resources are Resource objects: nothing changes here, and the
                            // flag hands the event to the second stage.
                            rtdmLog.debug("outboundContactTransferred: " +
                                          "Detected DirTrfr to Rp to agent. After Cancel. C1 survives. Setting isDirTrfrRsrcToRPToRsrc");
                            isDirTrfrRsrcToRPToRsrc = true;
                        }
                    } else if (origIAQStats != null &&
                               conultIAQStats == null) {
                        // The original has campaign stats but the consult does not, so the consult
                        // is looked for in the field's table.
                        conultIAQStats =
                                (ContactIAQStats)icdContactIAQTable.get(new Integer(consultCtId));
                        //Second Leg can be a non IAQ call
                        if (conultIAQStats == null) {
                            rtdmLog.debug("outboundContactTransferred: To unmonitored Extn. C1 survives");
                            // The synthesized disconnect is posted only when the transferring
                            // resource came as a Resource object, which the event is built from;
                            // either way the method returns without further changes.
                            if (transferringRsrcObj instanceof Resource) {
                                rtdmLog.debug("outboundContactTransferred:Manually posting ContactRsrcDisconnected " +
                                              "from inside ContactTransferred" + " - " + "contact: " +
                                              origCtId);
                                ContactRsrcDisconnectedEvent rdEv =
                                    new ContactRsrcDisconnectedEvent(origCt,
                                                                     transferringRsrc,
                                                                     origCtType);
                                outboundContactRsrcDisconnected(rdEv, true);
                            }

                            return;
                        }

                        rtdmLog.debug("outboundContactTransferred: Moving ContactIAQStats to Outbound Table. Contact:" +
                                      consultCtId);
                        // The consult stats move from the field's table into the campaign table.
                        // The value is non-null because the lookup above found it, so
                        // Hashtable.put accepts it; consultCtId is autoboxed to an Integer key
                        // equal to the other keys used here.
                        contactIAQTable.put(consultCtId,
                                            icdContactIAQTable.remove(new Integer(consultCtId)));

                        // A transferring Resource with a transferred string other than "Unknown"
                        // gets the same close-and-re-key sequence as the matching case above. Any
                        // other mix, including "Unknown", falls through to the second stage with
                        // the flag still false.
                        if (transferringRsrcObj instanceof Resource &&
                            transferredRsrcObj instanceof String) {

                            if (!transferredRsrcStr.equals("Unknown")) {

                                rtdmLog.debug("outboundContactTransferred: " +
                                              "Detected DirTrfr to CTI port. C1 survives");
                                ContactRsrcDisconnectedEvent rdEv =
                                    new ContactRsrcDisconnectedEvent(origCt,
                                                                     transferringRsrc,
                                                                     origCtType);
                                CallEventData ced = new CallEventData();
                                ced.setFakeCallID(event.getCallEventData().getFakeCallID());
                                rdEv.setCED(ced);
                                outboundContactRsrcDisconnected(rdEv, true);
                                origIAQStats.addContactedResources(transferringRsrcStr);

                                rtdmLog.debug("Manually posting ContactDisconnected from " +
                                              "inside ContactTransferred" + " - " + "contact: " + origCtId);
                                ContactDisconnectedEvent cdEv =
                                    new ContactDisconnectedEvent(origCt,
                                                                 origCtType);
                                outboundContactDisconnected(cdEv);

                                rtdmLog.debug("outboundContactTransferred -- " +
                                              "Replacing key of consult contact:" + consultCtId +
                                              " with orig. contact: " + origCtId);
                                if (conultIAQStats != null) {
                                    contactIAQTable.remove(new Integer(consultCtId));
                                    conultIAQStats.setContactId(origCtId);
                                    origIAQStats.copyOutboundStatsTo(conultIAQStats);
                                    conultIAQStats.setIsTranfToRPContact(true);
                                    contactIAQTable.put(new Integer(origCtId),
                                                        conultIAQStats);

                                    Vector contactedEsds =
                                        conultIAQStats.getContactedEsds();
                                    EsdIAQStats eIAQStats = null;
                                    int esdId = 0;
                                    for (int i = 0; i < contactedEsds.size();
                                         i++) {
                                        esdId =
                                                ((EsdContacted)(contactedEsds.elementAt(i))).getEsdId();
                                        eIAQStats =
                                                (EsdIAQStats)esdIAQTable.get(new Integer(esdId));
                                        eIAQStats.addAssociatedContact(origCtId);
                                        eIAQStats.removeAssociatedContact(consultCtId);
                                        if (conultIAQStats.isQueued()) {
                                            eIAQStats.replaceWaitingContact((String)(consultCt.getICDContactIDStr()),
                                                                            (String)(origCt.getICDContactIDStr()),
                                                                            origCtId);
                                        }
                                    }
                                    if (conultIAQStats.isQueued()) {
                                        overallIAQStats.replaceWaitingContact((String)(consultCt.getICDContactIDStr()),
                                                                              (String)(origCt.getICDContactIDStr()),
                                                                              origCtId);
                                    }
                                    conultIAQStats.setIgnoreRsrcDisconnected(true);
                                }
                                return;
                            }
                        } else if (transferringRsrcObj instanceof Resource &&
                                   transferredRsrcObj instanceof Resource) {
                            rtdmLog.debug("outboundContactTransferred: " +
                                          "Detected DirTrfr to Rp to agent. C1 survives. Setting isDirTrfrRsrcToRPToRsrc");
                            // Resource to Resource: the transferred agent's outbound offered and
                            // accepted counts rise by one, and its presented,
                            // presented-associated, handled-associated and handled counts each
                            // fall by one before the second stage runs.
                            ResourceIAQStats rIAQStats =
                                (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);
                            if (rIAQStats != null) {
                                rIAQStats.incrementNumOutboundOfferedContacts();
                                if (!workingOBAgents.contains(transferredRsrcStr)) {
                                    workingOBAgents.add(transferredRsrcStr);
                                    rtdmLog.debug("outboundContactTransferred - " +
                                                  "contact: " + consultCtId + ", " +
                                                  "Contact Type:" +
                                                  getContactClass(event.getContactType()) +
                                                  ", " + "Resource: " +
                                                  transferredRsrcStr +
                                                  " added to list of " +
                                                  "working outbound agents.");
                                }
                                rIAQStats.incrementNumOutboundActiveOfferedContacts();
                                rIAQStats.decrementNumOutboundActiveOfferedContacts();
                                rIAQStats.incrementNumOutboundAcceptedContacts();
                                rIAQStats.decrementNumPresentedContacts();
                                rIAQStats.decrementNumPresentedAssociatedContacts();
                                rIAQStats.decrementNumHandledAssociatedContacts();
                                rIAQStats.decrementNumHandledContacts();
                            }
                            isDirTrfrRsrcToRPToRsrc = true;
                        }
                    } else if (origIAQStats == null &&
                               conultIAQStats != null) {
                        // The consult has campaign stats but the original does not; the original
                        // is looked for in the field's table and, if found, moved into the
                        // campaign table.
                        origIAQStats =
                                (ContactIAQStats)icdContactIAQTable.get(new Integer(origCtId));
                        //Second Leg can be a non IAQ call
                        if (origIAQStats == null) {
                            rtdmLog.debug("outboundContactTransferred: To unmonitored Extn. C2 survives");
                            return;
                        }
                        rtdmLog.debug("outboundContactTransferred: Moving ContactIAQStats to Outbound Table. Contact:" +
                                      origCtId);

                        contactIAQTable.put(origCtId,
                                            icdContactIAQTable.remove(new Integer(origCtId)));
                        // Re-read after the move so origIAQStats is the entry now held in the
                        // campaign table; it then takes the consult's BA campaign ID.
                        origIAQStats =
                                (ContactIAQStats)contactIAQTable.get(new Integer(origCtId));
                        origIAQStats.setOutboundBACampaignId(conultIAQStats.getOutboundBACampaignId());
                        // Only a transferring Resource with the transferred string "Unknown" is
                        // handled here; every other mix falls through to the second stage.
                        if (transferringRsrcObj instanceof Resource &&
                            transferredRsrcObj instanceof String &&
                            transferredRsrcStr.equals("Unknown")) {
                            Vector connRsrcs1 =
                                origIAQStats.getConnectedResources();
                            for (int i = 0; i < connRsrcs1.size(); i++) {
                                String trRsrc = (String)(connRsrcs1.get(i));
                                rtdmLog.debug("outboundContactTransferred: " +
                                              "Connected Rsrc:" + trRsrc);
                                if (!trRsrc.equals(transferringRsrcStr)) {
                                    transferredRsrcStr = trRsrc;
                                }
                            }
                            if (connRsrcs1.size() > 0 &&
                                origIAQStats.getIsHandled()) {
                                rtdmLog.debug("outboundContactTransferred: " +
                                              "Detected DirTrfr to (RP to Agent2). C2 survives");
                                rtdmLog.debug("outboundContactTransferred: " +
                                              "Actual transferred Rsrc:" +
                                              transferredRsrcStr);

                                // Here the copy runs from the consult stats into the original's,
                                // the reverse of the re-key blocks, since in this branch the
                                // original's stats stay under their own key.
                                conultIAQStats.copyOutboundStatsTo(origIAQStats);

                                // Same counter adjustments as the Resource-to-Resource case above,
                                // plus one outbound voice contact when the consult call is a voice
                                // call.
                                ResourceIAQStats rIAQStats =
                                    (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);
                                if (rIAQStats != null) {
                                    rIAQStats.incrementNumOutboundOfferedContacts();
                                    if (!workingOBAgents.contains(transferredRsrcStr)) {
                                        workingOBAgents.add(transferredRsrcStr);
                                        rtdmLog.debug("outboundContactTransferred - " +
                                                      "contact: " + consultCtId + ", " +
                                                      "Contact Type:" +
                                                      getContactClass(event.getContactType()) +
                                                      ", " + "Resource: " +
                                                      transferredRsrcStr +
                                                      " added to list of " +
                                                      "working outbound agents.");
                                    }
                                    rIAQStats.incrementNumOutboundActiveOfferedContacts();
                                    rIAQStats.decrementNumOutboundActiveOfferedContacts();
                                    rIAQStats.incrementNumOutboundAcceptedContacts();
                                    rIAQStats.decrementNumPresentedContacts();
                                    rIAQStats.decrementNumPresentedAssociatedContacts();
                                    rIAQStats.decrementNumHandledAssociatedContacts();
                                    rIAQStats.decrementNumHandledContacts();

                                    if (conultIAQStats.getIsVoiceCall()) {
                                        rtdmLog.debug("outboundContactTransferred -- " +
                                                      "Manually incrementing voice from inside " +
                                                      "ContactTransferred" + " - " +
                                                      ", transferred Resource: " +
                                                      transferredRsrc + ", contact: " + origCtId);

                                        rIAQStats.incrementNumOutboundVoiceContacts();
                                    }
                                }

                                origIAQStats.addContactedResources(transferredRsrcStr);

                                origIAQStats.setIgnoreRsrcDisconnected(true);
                                origIAQStats.setIsTranfToRPContact(true);
                                return;

                            } else {
                                // With no connected resource or unhandled original stats, the
                                // consult's outbound stats are still copied, but only the flags
                                // are set and no agent is counted.
                                conultIAQStats.copyOutboundStatsTo(origIAQStats);

                                origIAQStats.setIsTranfToRPContact(true);
                                origIAQStats.setIgnoreRsrcDisconnected(true);
                                rtdmLog.debug("outboundContactTransferred: Detected DirTrfr to CTI port. C2 survives");
                                return;
                            }
                        }
                    }
                }
            } else if (isArbitraryTransfer &&
                       ((origCtType == 0 &&
                         consultCtType == 1) ||
                        (origCtType == 1 &&
                         consultCtType == 0))) {
                rtdmLog.debug("outboundContactTransferred: " +
                              "DirTrfr scenario with NON_IAQ to RP.Should not happen");

            } else if (isArbitraryTransfer &&
                       (origCtType == 1 &&
                        consultCtType == 1)) {
                rtdmLog.debug("outboundContactTransferred: " +
                              "DirTrfr scenario with NON_IAQ, NON_IAQ.Should not happen");
            }

            // Second stage. Because && binds tighter than ||, the flag alone is enough; otherwise
            // both resources must be Resource objects, the original of type 0 or 3 and the consult
            // of type 4 or 5.
            if (transferringRsrcObj instanceof Resource &&
                transferredRsrcObj instanceof Resource &&
                (origCtType == 0 ||
                 origCtType == 3) &&
                (consultCtType == 5 ||
                 consultCtType == 4) ||
                isDirTrfrRsrcToRPToRsrc) {

                // Both lookups use the campaign table under the IDs from the event, so in flagged
                // cases they find whatever the first stage left there.
                ContactIAQStats consultIAQStats =
                    (ContactIAQStats)contactIAQTable.get(new Integer(consultCtId));
                ContactIAQStats cIAQStats =
                    (ContactIAQStats)contactIAQTable.get(new Integer(origCtId));

                // Handled and not handling: warm transfer. Handled and handling: transfer
                // completed after the second agent answers. Not handled: blind transfer.
                if (consultIAQStats.getIsHandled()) {
                    if (consultIAQStats.getHandling() == false) {
                        rtdmLog.debug("outboundContactTransferred -- " +
                                      "Agent to agent xfer (warm) - contact: " + origCtId);
                        // A shorter secondary-line test than in the first stage: only when the
                        // transferring agent is not a listed secondary-line agent is its leg
                        // closed and the transferred agent added to the original's secondary-line
                        // agents.
                        if (consultIAQStats.isContactOnSecLine() &&
                            !consultIAQStats.isContactOnSecLineAgents((String)transferringRsrcStr)) {
                            rtdmLog.debug("Contact on Sec Line. Manually posting ContactRsrcDisconnected " +
                                          "from inside ContactTransferred" + " - " + "contact: " +
                                          origCtId);
                            ContactRsrcDisconnectedEvent rdEv =
                                new ContactRsrcDisconnectedEvent(origCt,
                                                                 transferringRsrc,
                                                                 origCtType);

                            outboundContactRsrcDisconnected(rdEv, true);
                            rtdmLog.debug("outboundContactTransferred:Contact on Sec Line.addContactOnSecLineAgents:" +
                                          transferredRsrcStr);
                            cIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
                            return;
                        }
                        rtdmLog.debug("outboundContactTransferred -- " +
                                      "Manually posting ContactConnected from inside " +
                                      "ContactTransferred" + " - " + "contact: " + origCtId);
                        // The call data for the connect is prepared first, but the transferring
                        // agent's disconnect is posted before the connect to the transferred
                        // agent; afterwards the transferred agent's active offered count rises by
                        // one.
                        CallContact appContact =
                            (CallContact)(origCt.getAppContact());
                        CallEventData ced = new CallEventData();
                        if (appContact != null) {
                            ced.setCallingDevice(appContact.getCallingNumber());
                            ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                        }
                        rtdmLog.debug("outboundContactTransferred -- " +
                                      "Manually posting ContactRsrcDisconnected from inside " +
                                      "ContactTransferred" + " - " + "contact: " + origCtId);
                        ContactRsrcDisconnectedEvent rdEv =
                            new ContactRsrcDisconnectedEvent(origCt,
                                                             transferringRsrc,
                                                             origCtType);
                        CallEventData ceData = new CallEventData();
                        ceData.setFakeCallID(event.getCallEventData().getFakeCallID());
                        rdEv.setCED(ceData);
                        outboundContactRsrcDisconnected(rdEv, true);
                        ContactConnectedEvent cEv =
                            new ContactConnectedEvent(origCt, transferredRsrc,
                                                      origCtType, ced);
                        outboundContactConnected(cEv);
                        ResourceIAQStats rIAQStats =
                            (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);
                        if (rIAQStats != null) {
                            rIAQStats.incrementNumOutboundActiveOfferedContacts();
                        }
                        return;
                    } else {
                        rtdmLog.debug("outboundContactTransferred -- " +
                                      "Agent to RP xfer" +
                                      "(completed after 2nd agent answers) - contact: " +
                                      origCtId);
                        rtdmLog.debug("outboundContactTransferred -- " +
                                      "Manually posting ContactRsrcDisconnected from inside " +
                                      "ContactTransferred" + " - " + "contact: " + origCtId);
                        // Completed at RP: the original contact's leg and then the contact itself
                        // are closed, and the consult stats take over the original ID below.
                        ContactRsrcDisconnectedEvent rdEv =
                            new ContactRsrcDisconnectedEvent(origCt,
                                                             transferringRsrc,
                                                             origCtType);
                        CallEventData ced = new CallEventData();
                        ced.setFakeCallID(event.getCallEventData().getFakeCallID());
                        rdEv.setCED(ced);
                        outboundContactRsrcDisconnected(rdEv, true);

                        cIAQStats.addContactedResources(transferringRsrcStr);

                        rtdmLog.debug("Manually posting ContactDisconnected from inside " +
                                      "ContactTransferred" + " - " + "contact: " + origCtId);
                        ContactDisconnectedEvent cdEv =
                            new ContactDisconnectedEvent(origCt, origCtType);
                        outboundContactDisconnected(cdEv);


                        rtdmLog.debug("outboundContactTransferred -- " +
                                      "Not Manually posting ContactConnected from inside " +
                                      "ContactTransferred" + " - " + ", transferred Resource: " +
                                      transferredRsrc + ", contact: " + origCtId);
                        // No connect is posted for the transferred agent; its outbound voice count
                        // rises for a voice call, and its outbound associated contact switches
                        // from the consult ID to the original.
                        ResourceIAQStats xferedRsrcIAQStats =
                            (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);

                        if (cIAQStats.getIsVoiceCall()) {
                            rtdmLog.debug("outboundContactTransferred -- " +
                                          "Manually incrementing voice from inside " +
                                          "ContactTransferred" + " - " + ", transferred Resource: " +
                                          transferredRsrc + ", contact: " + origCtId);
                            if (xferedRsrcIAQStats != null) {
                                xferedRsrcIAQStats.incrementNumOutboundVoiceContacts();
                            }
                        }

                        rtdmLog.debug("outboundContactTransferred -- " +
                                      "Replacing consult contact:" + consultCtId +
                                      " with orig. contact: " + origCtId + ", " +
                                      "on transferred resource: " +
                                      transferredRsrcStr);
                        if (xferedRsrcIAQStats != null) {
                            xferedRsrcIAQStats.removeOutboundAssociatedContacts(consultCtId);
                            xferedRsrcIAQStats.addOutboundAssociatedContacts(origCtId);
                        }
                        consultIAQStats.setIsTranfToRPContact(true);
                        rtdmLog.debug("outboundContactTransferred -- " +
                                      "Replacing key of consult contact:" + consultCtId +
                                      " with orig. contact: " + origCtId);

                        // The consult stats receive the original's ID and outbound stats and
                        // replace the original's stats under the original key; the put discards
                        // cIAQStats from the table.
                        consultIAQStats.setContactId(origCtId);
                        cIAQStats.copyOutboundStatsTo(consultIAQStats);
                        contactIAQTable.put(new Integer(origCtId),
                                            contactIAQTable.remove(new Integer(consultCtId)));

                        // Same lookup as xferedRsrcIAQStats; the agent's ContactConnected record
                        // for the consult is relabeled with the original ID to match the new key.
                        ResourceIAQStats rIAQStats =
                            (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);
                        if (rIAQStats != null) {
                            ContactConnected cc =
                                rIAQStats.getContactConnected(consultCtId);
                            if (cc != null) {
                                cc.setContactId(origCtId);
                            }
                        }

                        rtdmLog.debug("outboundContactTransferred -- " +
                                      "For resource " + transferredRsrcStr +
                                      ", we replaced consult " + consultCtId +
                                      " by orig " + origCtId);

                        // ESD associations and, if queued, waiting entries move from the consult
                        // ID to the original, as in the other re-key blocks.
                        Vector contactedEsds = consultIAQStats.getContactedEsds();
                        EsdIAQStats eIAQStats = null;
                        int esdId = 0;
                        for (int i = 0; i < contactedEsds.size(); i++) {
                            esdId =
                                    ((EsdContacted)(contactedEsds.elementAt(i))).getEsdId();
                            eIAQStats =
                                    (EsdIAQStats)esdIAQTable.get(new Integer(esdId));
                            eIAQStats.addAssociatedContact(origCtId);
                            eIAQStats.removeAssociatedContact(consultCtId);
                            if (consultIAQStats.isQueued()) {
                                eIAQStats.replaceWaitingContact((String)(consultCt.getICDContactIDStr()),
                                                                (String)(origCt.getICDContactIDStr()),
                                                                origCtId);
                            }
                        }
                        if (consultIAQStats.isQueued()) {
                            overallIAQStats.replaceWaitingContact((String)(consultCt.getICDContactIDStr()),
                                                                  (String)(origCt.getICDContactIDStr()),
                                                                  origCtId);
                        }
                        return;

                    }
                } else {
                    rtdmLog.debug("outboundContactTransferred -- " +
                                  "Agent to agent xfer (blind) - contact: " + origCtId);
                    // Blind transfer: only the transferring agent's leg is closed and no connect
                    // is posted; the transferred agent's active offered count rises by one.
                    if (consultIAQStats.isContactOnSecLine() &&
                        !consultIAQStats.isContactOnSecLineAgents((String)transferringRsrcStr)) {
                        rtdmLog.debug("Contact on Sec Line. Manually posting ContactRsrcDisconnected " +
                                      "from inside ContactTransferred" + " - " + "contact: " +
                                      origCtId);
                        ContactRsrcDisconnectedEvent rdEv =
                            new ContactRsrcDisconnectedEvent(origCt,
                                                             transferringRsrc,
                                                             origCtType);

                        outboundContactRsrcDisconnected(rdEv, true);
                        rtdmLog.debug("outboundContactTransferred:Contact on Sec Line.addContactOnSecLineAgents:" +
                                      transferredRsrcStr);
                        cIAQStats.addContactOnSecLineAgents(transferredRsrcStr);
                        return;
                    }
                    rtdmLog.debug("outboundContactTransferred -- " +
                                  "Manually posting ContactRsrcDisconnected from inside " +
                                  "ContactTransferred" + " - " + "contact: " + origCtId);
                    ContactRsrcDisconnectedEvent rdEv =
                        new ContactRsrcDisconnectedEvent(origCt,
                                                         transferringRsrc,
                                                         origCtType);
                    CallEventData ced = new CallEventData();
                    ced.setFakeCallID(event.getCallEventData().getFakeCallID());
                    rdEv.setCED(ced);
                    outboundContactRsrcDisconnected(rdEv, true);

                    ResourceIAQStats rIAQStats =
                        (ResourceIAQStats)resourceIAQTable.get(transferredRsrcStr);
                    if (rIAQStats != null) {
                        rIAQStats.incrementNumOutboundActiveOfferedContacts();
                    }
                    return;
                }
            } else if (
                (transferringRsrcObj instanceof Resource &&
                 transferredRsrcObj instanceof String &&
                 origCtType == 0 &&
                 (consultCtType == 5 ||
                  consultCtType == 0)) ||
                isDirTrfrRsrcToCTIPort) {
                // Resource to string with the original of type 0 and the consult of type 0 or 5:
                // the original is closed at the CTI port, and the consult stats take over its ID.
                ContactIAQStats consultIAQStats =
                    (ContactIAQStats)contactIAQTable.get(new Integer(consultCtId));
                rtdmLog.debug("outboundContactTransferred -- Agent to RP xfer" +
                              " (complete at CTI port) - contact: " +
                              origCtId);

                rtdmLog.debug("outboundContactTransferred -- " +
                              "Manually posting ContactRsrcDisconnected from inside " +
                              "ContactTransferred" + " - " + "contact: " + origCtId);
                ContactRsrcDisconnectedEvent rdEv =
                    new ContactRsrcDisconnectedEvent(origCt,
                                                     transferringRsrc,
                                                     origCtType);
                CallEventData ced = new CallEventData();
                ced.setFakeCallID(event.getCallEventData().getFakeCallID());
                rdEv.setCED(ced);
                outboundContactRsrcDisconnected(rdEv, true);


                // Original campaign stats are optional here; when missing, no contacted resource
                // is recorded and no outbound stats are copied before the re-key.
                ContactIAQStats cIAQStats =
                    (ContactIAQStats)contactIAQTable.get(new Integer(origCtId));
                if (cIAQStats != null) {
                    cIAQStats.addContactedResources(transferringRsrcStr);
                }

                rtdmLog.debug("outboundContactTransferred -- " +
                              "Manually posting ContactDisconnected from inside " +
                              "ContactTransferred" + " - " + "contact: " + origCtId);
                ContactDisconnectedEvent cdEv =
                    new ContactDisconnectedEvent(origCt, origCtType);
                outboundContactDisconnected(cdEv);

                rtdmLog.debug("outboundContactTransferred -- " +
                              "Replacing key of consult contact:" + consultCtId +
                              " with orig. contact: " + origCtId);

                // Without consult stats the method returns after closing the original contact,
                // with no re-key and no ESD changes.
                if (consultIAQStats != null) {
                    contactIAQTable.remove(new Integer(consultCtId));
                    consultIAQStats.setContactId(origCtId);
                    if (cIAQStats != null) {
                        cIAQStats.copyOutboundStatsTo(consultIAQStats);
                    }
                    consultIAQStats.setIsTranfToRPContact(true);
                    contactIAQTable.put(new Integer(origCtId),
                                        consultIAQStats);

                    Vector contactedEsds = consultIAQStats.getContactedEsds();
                    EsdIAQStats eIAQStats = null;
                    int esdId = 0;
                    for (int i = 0; i < contactedEsds.size(); i++) {
                        esdId =
                                ((EsdContacted)(contactedEsds.elementAt(i))).getEsdId();
                        eIAQStats =
                                (EsdIAQStats)esdIAQTable.get(new Integer(esdId));
                        eIAQStats.addAssociatedContact(origCtId);
                        eIAQStats.removeAssociatedContact(consultCtId);
                        if (consultIAQStats.isQueued()) {
                            eIAQStats.replaceWaitingContact((String)(consultCt.getICDContactIDStr()),
                                                            (String)(origCt.getICDContactIDStr()),
                                                            origCtId);
                        }
                    }
                    if (consultIAQStats.isQueued()) {
                        overallIAQStats.replaceWaitingContact((String)(consultCt.getICDContactIDStr()),
                                                              (String)(origCt.getICDContactIDStr()),
                                                              origCtId);
                    }
                    return;
                }
                return;
            }
        } catch (Exception e) {
            // Any exception, such as a failed cast or a null lookup result, is logged together
            // with the exception and swallowed; changes already made stay in the tables, and the
            // caller sees a normal return.
            rtdmLog.debug("outboundContactTransferred - " +
                          "exception while processing event",
                          e);
            return;
        }
    }
}
