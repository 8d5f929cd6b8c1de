/*
 * Keeps live outbound contact counters at three levels, overall, per campaign and per resource,
 * and winds them down when a resource's outbound contacts end. updateOutboundStats walks the
 * resource's contact ids and looks each one up in the contact table that CampaignIAQStats holds.
 * It defers contacts that are still connected and flags the pass as incomplete. For disconnected
 * contacts it decrements the counters, subtracts talk time and unlinks the contact from the
 * resource. It then drops the resource from workingOBAgents once no associated contacts remain,
 * and calls validateOBStats, which only logs whether the counter sums agree.
 */
package com.cisco.wf.reporting;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class IAQRealTimeDataManager implements Runnable, 
                                                     ContactListener, 
            EsdListener,
                                                     RsrcListener, 
                                                     OutboundListener, 
                                                     LogLevels,
                                                     LogRealTimeFailures,
                                                     Mnemonics,
                                                     DataStructureMonitor {

    /**
     * One static logger is shared by every instance, and most debug lines check isEnabled first so
     * their message strings are only built when that level is on.
     */
    private static Log rtdmLog = Log.getLog("ICD_RTDM");

    /**
     * Holds the ids of resources that still have outbound contacts; updateOutboundStats removes a
     * resource's id once its associated-contact list becomes empty.
     */
    private Vector workingOBAgents = new Vector();
    
    /**
     * Overall counters that every resource's update decrements, so they are only consistent if
     * each contact's overall decrement happens once, on the pass for its last connected resource.
     */
    private OverallIAQStats overallIAQStats = new OverallIAQStats();
    private Hashtable contactIAQTable = new Hashtable();

    /**
     * Synchronized on this instance, so two resources' updates never interleave their counter
     * changes, and validateOBStats runs inside the same lock. rIAQStats must be non-null because
     * its id is read first, and every element of obContacts must be an Integer or the cast fails.
     */
    private synchronized void updateOutboundStats(ResourceIAQStats rIAQStats, Vector obContacts) {
        String resourceId = rIAQStats.getResourceId();
        // Builds a space-separated list of the contact ids only when DEBUG is enabled, so the loop
        // costs nothing otherwise.
        if (rtdmLog.isEnabled(DEBUG)) {
            StringBuffer ctIds = new StringBuffer();
            Enumeration ct = obContacts.elements();
            while (ct.hasMoreElements()) {
                Integer ctId = (Integer) ct.nextElement();
                ctIds.append(ctId).append(" ");
            }
            rtdmLog.debug(DEBUG, "updateOutboundStats - called for resource: " + resourceId + " and contacts: " + ctIds);
        }
        // This local reads the table held by CampaignIAQStats and hides the instance field of the
        // same name, so every lookup and removal in this method goes through CampaignIAQStats.
        Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();
        // Iterates over an array copy of the vector, so the set of ids visited is fixed before any
        // contact is removed from the resource further down.
        Object[] contactIds = obContacts.toArray();
        ContactIAQStats cIAQStats = null;
        Integer contactId;
        CampaignIAQStats campaignIAQStats;
        // Set when at least one contact is still connected and its counters are left for the
        // disconnect path; it changes no counter and is only passed on to validateOBStats for its
        // log lines.
        boolean incompleteStats = false;
        for (int i = 0; i < contactIds.length; i++) {
            contactId = (Integer)contactIds[i];
            rtdmLog.debug(DEBUG, "updateOutboundStats - contact: " + contactId + " called for resource: " + resourceId);
            // A contact missing from the table is only logged, but it still falls through to the
            // unlinking at the end of the loop, so the resource drops it without any counter
            // change.
            cIAQStats = (ContactIAQStats) contactIAQTable.get(contactId);
            if (cIAQStats == null) {
                if (rtdmLog.isEnabled(XDEBUG)) {
                    rtdmLog.debug(XDEBUG, "updateOutboundStats - contact with null contact iaq stats :" + contactId);
                }
            } else if (!cIAQStats.getIsDisconnected()) {
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug("updateOutboundStats - Contact: " + contactId + " not yet disconnected from " + " Resource: " + rIAQStats.getResourceId() + ".  Delegate update of stats to the processing of Contact Disconnect Event.");
                }
                // If the resource was presented this contact but the contact was never answered,
                // the presented flag is cleared and the resource is not recorded. Otherwise the
                // resource is added to the contact's contacted list so the later disconnect
                // handling can find it.
                if (rIAQStats.getIsOutboundPresented() && cIAQStats.getIsContactNotAnswered()) {
                    if (rtdmLog.isEnabled(DEBUG)) {
                        rtdmLog.debug("updateOutboundStats - Contact: " + contactId + " not added to " + " Resource: " + rIAQStats.getResourceId() + " because the contact was not connected to it.");
                    }
                    rIAQStats.setIsOutboundPresented(false);
                } else {
                    cIAQStats.addContactedResources(rIAQStats.getResourceId());
                }
                incompleteStats = true;
                // Skips the unlinking at the bottom of the loop, so the deferred contact stays
                // associated with this resource and keeps the resource in workingOBAgents.
                continue;
            } else {
                // If contact is disconnected, decrement counts in OVERALL, 
                // Campaign and ResourceIAQ Stats.
                Vector rsrcConnected = cIAQStats.getConnectedResources();
                // The count is taken before this resource is removed from the contact near the end
                // of the branch. A value of 1 therefore means this resource is the only one
                // listed, and that is when the overall and campaign totals are meant to drop.
                int numConnectedRsrc = rsrcConnected.size();
                if (rtdmLog.isEnabled(XDEBUG)) {
                    StringBuffer agentIds = new StringBuffer();
                    Enumeration ag = rsrcConnected.elements();
                    while (ag.hasMoreElements()) {
                        String agentId = (String)ag.nextElement();
                        agentIds.append(agentId).append(" ");
                    }
                    rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", number of connected agents remaining: " + numConnectedRsrc + ", " + agentIds);
                }
                // The campaign may be null; each campaign decrement below is guarded, while the
                // overall and resource ones still run.
                campaignIAQStats = cIAQStats.getCampaignIAQStats();
                // Offered-active counts drop only for contacts not marked unanswered, failed,
                // rejected or closed. Overall and campaign drop only when at most one resource is
                // connected and the contact was not transferred or conferenced to an RP contact;
                // the resource level drops in every such case.
                if (!cIAQStats.getIsContactNotAnswered() &&
                    !cIAQStats.getIsContactFailed() && !cIAQStats.getIsRejected() && !cIAQStats.getIsClosed()) {
                    if (numConnectedRsrc <= 1 && !cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact()) {
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", decrement number of overall active offered contacts");
                        }
                        overallIAQStats.decrementNumOutboundActiveOfferedContacts();
                        if (campaignIAQStats != null) {
                            if (rtdmLog.isEnabled(XDEBUG)) {
                                rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", campaign: " + campaignIAQStats.getCampaignName() + ", decrement number of campaign active offered contacts");
                            }
                            campaignIAQStats.decrementNumActiveOfferedContacts();
                        }
                    }
                    if (rIAQStats != null) {
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", resource: " + rIAQStats.getResourceId() + ", decrement number of resource active offered contacts");
                        }
                        // When the resource has a ContactConnected record, the resource counter
                        // drops by its connected count, so a contact connected twice to this
                        // resource, count 2, takes 2 off at once; without a record it drops by
                        // one.
                        ContactConnected cc = rIAQStats.getContactConnected(contactId);
                        if (cc != null) {
                            rIAQStats.decrementNumOutboundActiveOfferedContacts(cc.getConnectedCount());
                        } else {
                            rIAQStats.decrementNumOutboundActiveOfferedContacts();
                        }
                    }
                }
                // Accepted-active counts follow the same pattern: the overall and campaign
                // decrement is gated by the connected count and the RP flags, and the resource
                // decrement uses the ContactConnected count when present.
                if (cIAQStats.getIsAccepted()) {
                    if (numConnectedRsrc <= 1 && !cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact()) {
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", decrement number of overall active accepted contacts");
                        }
                        overallIAQStats.decrementNumOutboundActiveAcceptedContacts();
                        if (campaignIAQStats != null) {
                            if (rtdmLog.isEnabled(XDEBUG)) {
                                rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", campaign: " + campaignIAQStats.getCampaignName() + ", decrement number of campaign active accepted contacts");
                            }
                            campaignIAQStats.decrementNumActiveAcceptedContacts();
                        }
                    }
                    if (rIAQStats != null) {
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", resource: " + rIAQStats.getResourceId() + ", decrement number of resource active accepted contacts");
                        }
                        ContactConnected cc = rIAQStats.getContactConnected(contactId);
                        if (cc != null) {
                            rIAQStats.decrementNumOutboundActiveAcceptedContacts(cc.getConnectedCount());
                        } else {
                            rIAQStats.decrementNumOutboundActiveAcceptedContacts();
                        }
                    }
                }
                // Voice contacts first reduce the resource's voice count and refresh its resource
                // report. The overall and campaign voice totals need exactly one connected
                // resource, so with 0 connected they stay untouched even though the offered count
                // above, which uses <= 1, does drop.
                if (cIAQStats.getIsVoiceCall()) {
                    if (rIAQStats != null) {
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", resource: " + rIAQStats.getResourceId() + ", decrement number of resource active voice contacts");
                        }
                        ContactConnected cc = rIAQStats.getContactConnected(contactId);
                        if (cc != null) {
                            rIAQStats.decrementNumOutboundActiveVoiceContacts(cc.getConnectedCount());
                        } else {
                            rIAQStats.decrementNumOutboundActiveVoiceContacts();
                        }
                    }
                    rtdmLog.debug("updateOutboundStats - contact: " + contactId + ", calling update on resource report for: " + rIAQStats.getResourceId());
                    // Called once per voice contact for this resource, before the overall and
                    // campaign report updates, whichever way the connected-count check below goes.
                    updateOutboundResourceStats(rIAQStats, contactId);
                    if (numConnectedRsrc == 1 && !cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact()) {
                        rtdmLog.debug("updateOutboundStats - contact: " + contactId + ", calling update for the overall and campaign reports");
                        overallIAQStats.decrementNumOutboundActiveVoiceCalls();
                        updateOutboundOverallStats(cIAQStats);
                        if (campaignIAQStats != null) {
                            if (rtdmLog.isEnabled(XDEBUG)) {
                                rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", campaign: " + campaignIAQStats.getCampaignName() + ", decrement number of campaign active voice contacts");
                            }
                            campaignIAQStats.decrementNumActiveVoiceCalls();
                        }
                        if (campaignIAQStats != null) {
                            // The campaign report update runs only on the pass for the last
                            // connected resource and only when the contact has a campaign.
                            updateOutboundCampaignStats(campaignIAQStats, cIAQStats);
                        }
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", decrement number of overall active voice contacts");
                        }
                    }
                }
                // Answering-machine, invalid-number and callback totals exist only at overall and
                // campaign level and are skipped entirely for contacts transferred or conferenced
                // to an RP contact.
                if (!cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact()) {
                    // Answering machine and callback require exactly one connected resource, while
                    // invalid number below accepts zero or one. For example, with numConnectedRsrc
                    // 0 only the invalid-number totals can drop.
                    if (cIAQStats.getIsAnsweringMachine() && numConnectedRsrc == 1) {
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", decrement number of overall active answering machine");
                        }
                        overallIAQStats.decrementNumOutboundActiveAnsweringMachine();
                        if (campaignIAQStats != null) {
                            if (rtdmLog.isEnabled(XDEBUG)) {
                                rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", campaign: " + campaignIAQStats.getCampaignName() + ", decrement number of campaign active answering machine contacts");
                            }
                            campaignIAQStats.decrementNumActiveAnsweringMachine();
                        }
                    }
                    if (cIAQStats.getIsInvalidNumber() && numConnectedRsrc <= 1) {
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", decrement number of overall active invalid number");
                        }
                        overallIAQStats.decrementNumOutboundActiveInvalidNumber();
                        if (campaignIAQStats != null) {
                            if (rtdmLog.isEnabled(XDEBUG)) {
                                rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", campaign: " + campaignIAQStats.getCampaignName() + ", decrement number of campaign active invalid number contacts");
                            }
                            campaignIAQStats.decrementNumActiveInvalidNumber();
                        }
                    }
                    if (cIAQStats.getIsCallback() && numConnectedRsrc == 1) {
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", decrement number of overall active requested callbacks");
                        }
                        overallIAQStats.decrementNumOutboundActiveRequestedCallback();
                        if (campaignIAQStats != null) {
                            if (rtdmLog.isEnabled(XDEBUG)) {
                                rtdmLog.debug(XDEBUG, "updateOutboundStats - contact:" + contactId + ", campaign: " + campaignIAQStats.getCampaignName() + ", decrement number of campaign active requested callbacks");
                            }
                            campaignIAQStats.decrementNumActiveRequestedCallback();
                        }
                    }
                }
                // Remove this resource from the contact's connected and
                // contacted resources.
                cIAQStats.removeResourceConnected(resourceId);
                // Both unlinkings come after every counter change above, so those checks all used
                // the connected count taken before this resource left the contact.
                cIAQStats.removeContactedResources(resourceId);
                // The contact leaves the shared table only when no connected resource remains.
                // Otherwise it stays so the pass for another resource can still find it and make
                // the final overall and campaign decrements.
                if (rsrcConnected.isEmpty()) {
                    // Remove contact from global table as the contact
                    // is disconnected
                    boolean result = CampaignIAQStats.removeContactIAQStats(contactId);
                    // Logs only when the removal reported success; a false result is passed over
                    // silently.
                    if (rtdmLog.isEnabled(DEBUG)) {
                        if (result) {
                            rtdmLog.debug(DEBUG, "updateOutboundStats - contact iaq stats removed:" + contactId);
                        }
                    }
                    // OB TalkDuration adjustment
                    if (!cIAQStats.getIsTranfToRPContact() && !cIAQStats.getIsConfToRPContact()) {
                        // Talk time is subtracted from the campaign and overall active totals once
                        // per contact, on the removal that empties it, and never for RP transfers
                        // or conferences.
                        long talkDuration = cIAQStats.getOutboundTalkDuration();
                        if (campaignIAQStats != null) {
                            campaignIAQStats.decreaseActiveOutboundTalkDuration(talkDuration);
                        }
                        overallIAQStats.decreaseActiveOutboundTalkDuration(talkDuration);
                    }
                }
            }
            // Runs for disconnected contacts and for contacts missing from the table, but not for
            // deferred ones, which left the iteration through the continue above.
            rIAQStats.removeOutboundAssociatedContacts(contactId);
            rIAQStats.removeContactConnected(contactId);
            //Reset the calldurations
            rIAQStats.setActiveOutboundTalkDuration(0L);
            rIAQStats.setActiveOutboundHoldDuration(0L);
        }
        // If all contacts have been disconnected, then remove
        // the agent from the workingOBAgents vector.  
        if (rIAQStats.getOutboundAssociatedContacts().size() == 0) {
            // Vector.remove(Object) drops the first matching id and is a no-op when the id is
            // absent, so repeated calls for the same resource do no harm.
            workingOBAgents.remove(resourceId);
        }
        // Log whether the overall, resource and campaign stats are consistent
        validateOBStats(rIAQStats, contactIds, incompleteStats);
    }

    /**
     * Reads counters only and never changes them. It logs DEBUG lines when an equation fails and
     * XDEBUG lines when it holds, and catches every exception so a failed check never reaches
     * updateOutboundStats.
     */
    private void validateOBStats(ResourceIAQStats rIAQStats, Object[] contactIds, boolean incompleteStats) {
        try {
            long active = 0;
            long preview = 0;
            long connected = 0;

            // this will check the Overall info
            // active contacts should equal the previewed plus connected contacts
            active = overallIAQStats.getNumOutboundActiveContacts();
            preview = overallIAQStats.getNumOutboundPreviewedContacts();
            connected = overallIAQStats.getNumOutboundConnectedContacts();
            // Overall active outbound contacts should equal previewed plus connected. For example,
            // active 5 with preview 2 and connected 3 passes, while active 6 with the same parts
            // logs INCORRECT.
            if (active != (preview + connected)) {
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug(DEBUG, "validateOBStats() OVERALL INCORRECT, active:" + active + ", preview:" + preview +
                                  ", connected:" + connected + ", incomplete stats:" + incompleteStats);
                }
            } else {
                if (rtdmLog.isEnabled(XDEBUG)) {
                    rtdmLog.debug(XDEBUG, "validateOBStats() OVERALL CORRECT, active:" + active + ", preview:" + preview +
                                  ", connected:" + connected);
                }
            }

            String resourceId = rIAQStats.getResourceId();
            long offered = 0;
            long accepted = 0;
            long rejected = 0;
            long closed = 0;
            long timed_out = 0;
            // offered should equal accepted plus rejected plus closed plus timed out contacts
            offered = overallIAQStats.getNumOutboundOfferedContacts();
            accepted = overallIAQStats.getNumOutboundAcceptedContacts();
            rejected = overallIAQStats.getNumOutboundRejectedContacts();
            closed = overallIAQStats.getNumOutboundClosedContacts();
            timed_out = overallIAQStats.getNumOutboundTimedOutContacts();
            // Offered should equal the sum of the four outcomes. For example, offered 10 with
            // accepted 6, rejected 2, closed 1 and timed_out 0 sums to 9, so the overall line logs
            // INCORRECT.
            if (offered != (accepted + rejected + closed + timed_out)) {
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug(DEBUG, "validateOBStats() rsrcID:" + resourceId + " OVERALL INCORRECT, offered:" + offered +
                                  ", accepted:" + accepted + ", rejected:" + rejected + ", closed:" + closed + ", timed_out:" + timed_out + ", incomplete stats:" + incompleteStats);
                }
            } else {
                if (rtdmLog.isEnabled(XDEBUG)) {
                    rtdmLog.debug(XDEBUG, "validateOBStats() rsrcID:" + resourceId + " OVERALL CORRECT, offered:" + offered +
                                  ", accepted:" + accepted + ", rejected:" + rejected + ", closed:" + closed + ", timed_out:" + timed_out);
                }
            }

            // The same offered equation is checked again on the resource's own counters, reusing
            // the local variables.
            offered = rIAQStats.getNumOutboundOfferedContacts();
            accepted = rIAQStats.getNumOutboundAcceptedContacts();
            rejected = rIAQStats.getNumOutboundRejectedContacts();
            closed = rIAQStats.getNumOutboundClosedContacts();
            timed_out = rIAQStats.getNumOutboundTimedOutContacts();
            // offered should equal accepted plus rejected plus closed plus timed out contacts
            if (offered != (accepted + rejected + closed + timed_out)) {
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug(DEBUG, "validateOBStats() rsrcID:" + resourceId + " RSRC INCORRECT, offered:" + offered +
                                  ", accepted:" + accepted + ", rejected:" + rejected + ", closed:" + closed + ", timed_out:" + timed_out + ", incomplete stats:" + incompleteStats);
                }
            } else {
                if (rtdmLog.isEnabled(XDEBUG)) {
                    rtdmLog.debug(XDEBUG, "validateOBStats() rsrcID:" + resourceId + " RSRC CORRECT, offered:" + offered +
                                  ", accepted:" + accepted + ", rejected:" + rejected + ", closed:" + closed + ", timed_out:" + timed_out);
                }
            }

            // Contacts are looked up again after the update pass, so any contact removed from the
            // table there is reported as null and its campaign is not checked.
            Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();
            // Autoboxed to an Integer holding 0; the loop overwrites it with each real id before
            // it is used.
            Integer contactId = 0;
            ContactIAQStats cIAQStats = null;
            CampaignIAQStats campaignIAQStats = null;
            String campName = null;
            for (int i = 0; i < contactIds.length; i++) {
                contactId = (Integer)contactIds[i];
                if (rtdmLog.isEnabled(DEBUG)) {
                    rtdmLog.debug(DEBUG, "validateOBStats() for contact:" + contactId);
                }
                cIAQStats = (ContactIAQStats) contactIAQTable.get(contactId);
                if (cIAQStats != null) {
                    // Each contact's campaign is checked separately, so a campaign shared by
                    // several contacts is logged once per contact.
                    campaignIAQStats = cIAQStats.getCampaignIAQStats();
                    if (campaignIAQStats != null) {
                        campName = campaignIAQStats.getCampaignName();
                        offered = campaignIAQStats.getNumOfferedContacts();
                        accepted = campaignIAQStats.getNumAcceptedContacts();
                        rejected = campaignIAQStats.getNumRejectedContacts();
                        closed = campaignIAQStats.getNumClosedContacts();
                        timed_out = campaignIAQStats.getNumTimedOutContacts();
                        // offered should equal accepted plus rejected plus closed plus timed out contacts
                        if (offered != (accepted + rejected + closed + timed_out)) {
                            if (rtdmLog.isEnabled(DEBUG)) {
                                rtdmLog.debug(DEBUG, "validateOBStats() rsrcID:" + resourceId + ", contactID:" + contactId +
                                              " CAMPAIGN INCORRECT for campaign " + campName + ", offered:" + offered +
                                              ", accepted:" + accepted + ", rejected:" + rejected + ", closed:" + closed + ", timed_out:" + timed_out);
                            }
                        } else {
                            if (rtdmLog.isEnabled(XDEBUG)) {
                                rtdmLog.debug(XDEBUG, "validateOBStats() rsrcID:" + resourceId + ", contactID:" + contactId +
                                              " CAMPAIGN CORRECT for campaign " + campName + ", offered:" + offered +
                                              ", accepted:" + accepted + ", rejected:" + rejected + ", closed:" + closed + ", timed_out:" + timed_out +
                                              ", incomplete stats:" + incompleteStats);
                            }
                        }
                    } else {
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG, "validateOBStats() contactID:" + contactId + ", CampaignIAQStats is null for contact:" + contactId);
                        }
                    }
                } else {
                    if (rtdmLog.isEnabled(XDEBUG)) {
                        rtdmLog.debug(XDEBUG, "validateOBStats() contactID:" + contactId + ", ContactIAQStats is null for contact:" + contactId);
                    }
                }
            }
        } catch (Exception e) {
            // Any runtime failure while reading counters, such as a null stats object, is only
            // logged at debug level together with the exception.
            rtdmLog.debug("validateOBStats - exception:", e);
        }
    }
}
