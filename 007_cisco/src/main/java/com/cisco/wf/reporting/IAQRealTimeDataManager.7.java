/*
 * Keeps real-time statistics for contacts, resources, campaigns and ESDs, plus overall counters,
 * and updates them as listener callbacks arrive. The connect handler sorts each event by resource
 * and contact type. A connect at a CTI port only records the conference resource. Type 1 only
 * updates the non-IAQ table, and types other than 0 and 3 are ignored. Type 0 runs the full path
 * through contact, resource, campaign, ESD and overall counters, while type 3 only changes
 * presented and handled state. The disconnect handler sends outbound events to
 * outboundContactDisconnected and other events to the cleared or disconnected helpers. Both
 * handlers are synchronized on the instance, which guards the shared tables and the
 * longest-waiting pointer.
 */
package com.cisco.wf.reporting;

import com.cisco.call.CallContact;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.historicalReporting.HistoricalReportingDataManager;
import com.cisco.wf.subsystems.events.ContactConnectedEvent;
import com.cisco.wf.subsystems.events.ContactDisconnectedEvent;
import com.cisco.wf.subsystems.events.ContactEvent;
import com.cisco.wf.subsystems.events.ContactListener;
import com.cisco.wf.subsystems.events.EsdListener;
import com.cisco.wf.subsystems.events.OutboundListener;
import com.cisco.wf.subsystems.events.RsrcListener;
import com.cisco.wf.subsystems.rmcm.Contact;
import com.cisco.wf.subsystems.rmcm.DataStructureMonitor;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import java.util.Hashtable;

/**
 * One instance receives contact, ESD, resource and outbound callbacks. Because the handlers shown
 * are synchronized, a handler can finish its multi-step update of several tables before another
 * callback on the same instance runs.
 */
public final class IAQRealTimeDataManager implements Runnable, ContactListener, EsdListener, RsrcListener,
        OutboundListener, LogLevels, LogRealTimeFailures, Mnemonics, DataStructureMonitor {
    /**
     * The static logger is shared by every instance. Each XDEBUG message is wrapped in isEnabled,
     * so its message string is only built when that level is on.
     */
    private static Log rtdmLog = Log.getLog("ICD_RTDM");

    /**
     * On a first-agent outbound connect, one contact moves from the outbound previewed count to
     * the connected count. On the first handling of a contact, the waiting count goes down and the
     * handled count goes up.
     */
    private OverallIAQStats overallIAQStats = new OverallIAQStats();
    /**
     * Keyed by the resource ID string (rsrcStr) and holds ResourceIAQStats. A lookup can return
     * null, and the resource updates below each check for that first.
     */
    private Hashtable resourceIAQTable = new Hashtable<>();
    /**
     * Keyed by the Integer from getBACampaignID(). When no entry is found, campaign counters are
     * skipped but overall counters still change.
     */
    private Hashtable campaignIAQTable = new Hashtable<>();
    /**
     * Keyed by the Integer ESD id carried in the connect event.
     */
    private Hashtable esdIAQTable = new Hashtable<>();
    /**
     * outboundContactConnected does not read this field. It uses a local table of the same name,
     * taken from CampaignIAQStats.getContactIAQTable().
     */
    private Hashtable contactIAQTable = new Hashtable<>();
    /**
     * Keyed by Integer contact ID. Contacts of type 1 are updated here only when an entry already
     * exists.
     */
    private Hashtable contactNONIAQTable = new Hashtable<>();
    /**
     * Compared by identity with a contact's stats when that contact is first handled. On a match
     * it is recomputed, and it may become null when no contact is left waiting.
     */
    private ContactIAQStats longestCurrentlyWaitingContact = null;

	// OutboundListener interface

	/**
	 * outboundContactConnected
	 *
	 * @param event
	 *          ContactEvent
	 */
	public synchronized void outboundContactConnected(ContactEvent event) {
		// The whole body is inside this try. An exception, including a ClassCastException from the
		// casts below, is logged at debug level and the event is dropped. Any updates made before
		// the failure stay in place.
		try {
			// The event's own time, in milliseconds, is used for timeConnected, lastTimeTalked and
			// lastTalkTime in this handler.
			long currentTime = event.getTime().getTime();
			ContactConnectedEvent ccEv = (ContactConnectedEvent)event;
			Contact c = (Contact)ccEv.getContact();
			int contactId = c.getICDContactID();
			int esdId = ccEv.getESDId();
			// getResource() returns a String ID for a CTI port and a Resource otherwise. rsrcStr
			// turns both into one ID string, which is the key for resourceIAQTable and for the
			// contact's presented, connected and talking sets.
			boolean isRsrcCTIPort = isResourceCTIPort(event);
			String rsrcStr = (isRsrcCTIPort) 
							? (String)ccEv.getResource() :
							((Resource)ccEv.getResource()).getID();
            rtdmLog.debug("outboundContactConnected"
						  + " - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId 
                          + " Contact Type:"+getContactClass(event.getContactType()));

            // This local variable shadows the field of the same name, so every contact lookup in
            // this handler goes to the table owned by CampaignIAQStats.
            Hashtable contactIAQTable = CampaignIAQStats.getContactIAQTable();

            // A connect at a CTI port only updates the resource of a pending consult conference to RP
            if (isResourceCTIPort(event)) {
                // if there is a consult conference to RP for the contact sitting at the CTI port,
                // we have to correctly set the resource at which the contact conference was completed
                ContactIAQStats cIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(contactId));
                // With no stats for the contact nothing is recorded, but the event is still
                // ignored and the method returns below.
                if (cIAQStats != null) {
                    // Looks up the consult contact that completed a conference to RP, using the
                    // contact's conference record. That record is then given this CTI port as its
                    // conferenced resource.
                    Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(), contactIAQTable);
                    if (consultCt != null) {
                        rtdmLog.debug("outboundContactConnected -- Setting the conferenced rsrc to:" + rsrcStr);
                        setConferencedRsrc(cIAQStats.getConfToRPData(), consultCt.getICDContactID(),rsrcStr);
                    }
                }
                rtdmLog.debug("Ignoring outboundContactConnected"
                              + " - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId 
                              + " Contact Type:"+getContactClass(ccEv.getContactType())
                              + " because resource is a CTI port");
                return;
            }
            // This line is reached only for resources that are not CTI ports, so the cast to
            // Resource matches the branch at 50.
            Resource r = (Resource)ccEv.getResource();

            // Only types 0 and 3 go on. For type 1, rsrcStr moves from the presented set to the
            // connected set of the non-IAQ entry. For example, contact 42 presented at "a1" ends
            // with "a1" connected and no longer presented. Every other type is logged and dropped.
            if (ccEv.getContactType() != 0 && ccEv.getContactType() != 3) {
                if (ccEv.getContactType() == 1) {
                    rtdmLog.debug("contactConnected - contact: " 
                                  + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId + " Contact Type:"+getContactClass(event.getContactType())
                                  + ".Updating contactNONIAQTable");
                    ContactIAQStats newNONIAQStats = (ContactIAQStats)contactNONIAQTable.get(new Integer(contactId));
                    if (newNONIAQStats != null) {
                        newNONIAQStats.removeResourcePresented(rsrcStr);
                        newNONIAQStats.addResourceConnected(rsrcStr);
                    }
                    return;
                }
                rtdmLog.debug("Ignoring outboundContactConnected"
                              + " - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId 
                              + " Contact Type:"+getContactClass(event.getContactType())
                              + " because contact type is not applicable");
                return;
            }

            ContactIAQStats cIAQStats = (ContactIAQStats)contactIAQTable.get(new Integer(contactId));
            // isRsrcCTIPort is false by this point, so only the resource's extension type for this
            // contact decides the skip. Type 2 is the case the log message calls Sec Line.
            if (!isRsrcCTIPort && r.getContactExtType(contactId) == 2) {
                rtdmLog.debug("Ignoring contactConnected"
                              + " - contact: " + contactId + ", resource: " + rsrcStr + ", ESD: " + esdId 
                              + " Contact Type:"+getContactClass(ccEv.getContactType())
                              + " because contact is on Sec Line");
                return;
            }

            // A contact that is already handled and has conference-to-RP data is not updated here.
            // Instead, a connect event is built for its consult contact, copying the calling and
            // last-redirect numbers when the app contact exists. That event re-enters this method
            // on the same thread, which Java's reentrant monitor allows. The early return keeps
            // this event from also changing the original contact's stats.
            if (cIAQStats != null && cIAQStats.getIsHandled() && cIAQStats.getConfToRPData() != null) {
                // Find the Consult Contact that was transferred to the talk resource
                // and manually post the contact connected for it
                Contact consultCt = findConsultConfToRPCompletedAtCTIPortContact(cIAQStats.getConfToRPData(), contactIAQTable);
                if (consultCt != null) {
                    setConferencedRsrc(cIAQStats.getConfToRPData(), consultCt.getICDContactID(),r.getID());
                    rtdmLog.debug("outboundContactConnected -- Manually posting contactConnected - Orig. Contact: " + contactId + " with Consult Contact: " + consultCt.getICDContactID());
                    CallContact appContact = (CallContact)consultCt.getAppContact();
                    CallEventData ced = new CallEventData();
                    if (appContact != null) {
                        ced.setCallingDevice(appContact.getCallingNumber());
                        ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                    }
                    ContactConnectedEvent newEv = new ContactConnectedEvent(consultCt, r , ccEv.getContactType(), esdId, ced);
                    outboundContactConnected(newEv);
                    return;
                }                      
            }

            // This can be null for a resource that has no entry. Every use below checks for null.
            ResourceIAQStats rIAQStats = (ResourceIAQStats)resourceIAQTable.get(rsrcStr);
            // The main path for type 0. It ends in a return, so the type 3 block below never runs
            // for these events.
            if (ccEv.getContactType() == 0) {
                // find the contactConnected object for this contact
                ContactConnected cc = (rIAQStats != null) ? rIAQStats.getContactConnected(contactId) : null;
                // A ContactConnected record that already exists for this resource only has its
                // connected count raised. It is not replaced.
                if (cc != null) {
                    rtdmLog.debug("outboundContactConnected -- contactConnected object already exists");
                    cc.incrementConnectedCount();
                }
                // The presented flag clears only when no resource is left presented. For example,
                // a contact presented to "a1" and "a2" that connects at "a1" still has "a2", so it
                // stays presented.
                cIAQStats.removeResourcePresented(rsrcStr);
                if (cIAQStats.getResourcesPresented().isEmpty()) {
                    cIAQStats.setIsPresented(false);
                }
                // set the agent handling or the esd handling flag
                if (cIAQStats.getContactedAgent(rsrcStr) == null && esdId != -1) {
                    if (!cIAQStats.getContactedEsds().isEmpty()) {
                        cIAQStats.setEsdHandling(esdId);
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG,
                                          "outboundContactConnected: contact: "
                                          + contactId + ", esd handling id: " + esdId);
                        }
                    } else {
                        // no ESD's recorded for this contact
                        cIAQStats.setEsdHandling(-1);
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG,
                                          "outboundContactConnected: contact: "
                                          + contactId + ", esd handling id: " + -1);
                        }
                    }
                } else if (cIAQStats.getOutboundBACampaignId() != -1) {
                    cIAQStats.setEsdHandling(-1);
                    if (rtdmLog.isEnabled(XDEBUG)) {
                        rtdmLog.debug(XDEBUG,
                                      "outboundContactConnected: contact: "
                                      + contactId + ", esd handling id: " + -1);
                    }
                } else {
                    cIAQStats.setAgentHandling(rsrcStr);
                    if (rtdmLog.isEnabled(XDEBUG)) {
                        rtdmLog.debug(XDEBUG,
                                      "outboundContactConnected: contact: "
                                      + contactId + ", agent handling id: " + rsrcStr);
                    }
                }

                // isHandled is captured before setIsHandled(true). That lets the first handling
                // set timeConnected here and be counted further down, while a repeat connect skips
                // both.
                boolean isHandled = cIAQStats.getIsHandled();
                if (!isHandled) {
                    cIAQStats.setTimeConnected(currentTime);
                }
                cIAQStats.setIsHandled(true);
                // On a repeat connect, the earlier record is reused, or a plain one is added if
                // this resource lacks it. On a first connect, the new record carries the ESD id or
                // rsrcStr under the same conditions as the handling flag.
                if (isHandled) {
                    if (cc == null) {
                        // the resource IAQ stats don't have this contact as connected yet
                        cc = new ContactConnected(contactId);
                        if (rIAQStats != null) {
                            rIAQStats.addContactConnected(cc);
                        }
                    }

                    // if this contact was already handled in the past,
                    // just re-use the old entry
                    if (rtdmLog.isEnabled(XDEBUG)) {
                        rtdmLog.debug(XDEBUG,
                                      "outboundContactConnected: contact: " + contactId
                                      + ", contact has already been handled previously.");
                    }
                } else {
                    if (cIAQStats.getContactedAgent(rsrcStr) == null && esdId != -1) {
                        if (!cIAQStats.getContactedEsds().isEmpty()) {
                            cc = new ContactConnected(contactId, new Integer(esdId));
                            if (rtdmLog.isEnabled(XDEBUG)) {
                                rtdmLog.debug(XDEBUG,
                                              "outboundContactConnected: contact: "
                                              + contactId
                                              + ", contact has not been handled "
                                              + ", esd handling id: " + esdId);
                            }
                        } else {
                            cc = new ContactConnected(contactId);
                            if (rtdmLog.isEnabled(XDEBUG)) {
                                rtdmLog.debug(XDEBUG,
                                              "outboundContactConnected: contact: "
                                              + contactId
                                              + ", contact has not been handled previously.");
                            }
                        }
                    } else {
                        cc =  new ContactConnected(contactId, rsrcStr);
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG,
                                          "outboundContactConnected: contact: "
                                          + contactId + ", contact has not been handled "
                                          + ", agent handling id: " + rsrcStr);
                        }
                    }
                    if (rIAQStats != null) {
                        rIAQStats.addContactConnected(cc);
                    }
                }
                // The record is marked talking and not held, with this event's time as its last
                // talk time.
                cc.setLastTimeTalked(currentTime);
                cc.setIsHeld(false);
                cc.setIsTalking(true);
                // Recording first agent who connects to the contact
                ContactIAQStats origIAQStats = cIAQStats;
                // The empty check must run before addTalkingResource, because afterwards the set
                // is never empty. lastTalkTime is taken from the first resource to talk, and is
                // taken again on each connect for a call flagged isOutboundConfRPc2Call.
                if (origIAQStats.isTalkingResourcesEmpty()) {                            
                    // Talking list is empty - This is the first agent to connect to the contact
                    origIAQStats.setLastTalkTime(currentTime);
                    rtdmLog.debug("outboundContactConnected -- contact: " 
                                  + origIAQStats.getContactId() + " connected to first resource : " + rsrcStr);
                }
                if (origIAQStats.isOutboundConfRPc2Call()) {
                    origIAQStats.setLastTalkTime(currentTime);
                    rtdmLog.debug("outboundContactConnected -- contact: " 
                                  + origIAQStats.getContactId() + " isOutboundConfRPc2Call=true for resource : " + rsrcStr);                                
                }
                origIAQStats.addTalkingResource(rsrcStr);
                origIAQStats.addResourceConnected(rsrcStr);

                // When the first agent connects, the contact takes the campaign ID from its rmcm
                // CallContact. The voice call is counted once, only if no answering-machine,
                // closed, invalid, rejected or voice flag is set. The connected count also moves
                // once. The return skips the accepted count and the waiting and handled counts.
                String firstOBAgent = origIAQStats.getFirstAgent();
                if (firstOBAgent != null && firstOBAgent.equals(rsrcStr)) {
                    com.cisco.wf.subsystems.rmcm.CallContact cct = (com.cisco.wf.subsystems.rmcm.CallContact)c;
                    Integer campaignId = new Integer(cct.getBACampaignID());
                    origIAQStats.setOutboundBACampaignId(campaignId);
                    CampaignIAQStats campaignIAQStats = (CampaignIAQStats)campaignIAQTable.get(campaignId);

                    if (!origIAQStats.getIsAnsweringMachine() && !origIAQStats.getIsClosed() && 
                        !origIAQStats.getIsInvalidNumber() && !origIAQStats.getIsRejected() &&
                        !origIAQStats.getIsVoiceCall()) {
                        origIAQStats.setIsVoiceCall(true);
                        overallIAQStats.incrementNumOutboundVoiceCalls();
                        if (campaignIAQStats != null) {
                            campaignIAQStats.incrementNumVoiceCalls();
                        }
                        if (rIAQStats != null) {
                            rIAQStats.incrementNumOutboundVoiceContacts();
                        }
                    }
                    if (!origIAQStats.getIsConnected()) {
                        origIAQStats.setIsConnected(true);
                        if (campaignIAQStats != null) {
                            campaignIAQStats.decrementNumPreviewedContacts();
                            campaignIAQStats.incrementNumConnectedContacts();
                        }
                        overallIAQStats.decrementNumOutboundPreviewedContacts();
                        overallIAQStats.incrementNumOutboundConnectedContacts();
                    }
                    return; // this is the first agent so we're all done
                } else {
                    // A resource other than the first agent counts the contact as accepted. It
                    // also counts a voice contact, but only if the first agent already marked the
                    // call as voice.
                    if (rIAQStats != null) {
                        rIAQStats.incrementNumOutboundAcceptedContacts();
                        origIAQStats.setIsAccepted(true);
                        if (origIAQStats.getIsVoiceCall()) {
                            rIAQStats.incrementNumOutboundVoiceContacts();
                        } else {
                            if (rtdmLog.isEnabled(XDEBUG)) {
                                rtdmLog.debug(XDEBUG,
                                              "outboundContactConnected: contact: " + contactId + " is not a Voice call.");
                            }
                        }
                    }
                }

                rtdmLog.debug("outboundContactConnected -- Add contact: " 
                              + contactId + " to resource: " + rsrcStr);
                // The contact ID is added to the resource's outbound associated contacts, so it
                // can be looked up from the resource's stats.
                if (rIAQStats != null) {
                    rIAQStats.addOutboundAssociatedContacts(contactId);
                }

                // a contact may have been disconnected and reconnected by an agent
                // during a call, but it only needs to be counted once
                if (rtdmLog.isEnabled(XDEBUG)) {
                    rtdmLog.debug(XDEBUG,
                                  "outboundContactConnected: contact: " + contactId + " handled by any agent previously? "
                                  + new Boolean(isHandled));
                }
                // Only a contact's first handling changes the waiting and handled counts. A
                // disconnect followed by a reconnect counts once.
                if (!isHandled) {
                    AgentContacted ac = cIAQStats.getContactedAgent(rsrcStr);
                    // With no agent record and an ESD id: if no ESDs were recorded, the method
                    // returns, leaving the waiting count alone. Otherwise the EsdContacted entry
                    // for this ESD is marked handled and that ESD's handled count goes up.
                    if (ac == null && esdId != -1) {
                        // agent doesn't think it's done this contact before
                        // now let's see if an ESD agent has done this contact before
                        if (cIAQStats.getContactedEsds().isEmpty()) {
                            if (rtdmLog.isEnabled(XDEBUG)) {
                                rtdmLog.debug(XDEBUG,
                                              "outboundContactConnected: inbound stats not changed for outbound contact: " +
                                              contactId);
                            }
                            return;
                        }
                        EsdIAQStats eIAQStats = (EsdIAQStats)esdIAQTable.get(new Integer(esdId));
                        // there's one esd contacted entry for each esd that was used on a contact
                        EsdContacted ec = cIAQStats.getContactedEsd(esdId);
                        ec.setHandledThisContact(true);
                        eIAQStats.incrementNumHandledContacts();
                        if (rtdmLog.isEnabled(XDEBUG)) {
                            rtdmLog.debug(XDEBUG,
                                          "outboundContactConnected: contact: " + contactId +
                                          " inbound ESD stats updated.");
                        }
                    } else if (ac != null) {
                        ac.setHandledThisContact(true);
                    }
                    // correct the overall "number of waiting contacts" and increment the handled stats
                    if (rtdmLog.isEnabled(XDEBUG)) {
                        rtdmLog.debug(XDEBUG,
                                      "outboundContactConnected: Decrement overall num waiting for ct: " +
                                      contactId);
                    }
                    // The waiting count is decremented by the contact's ID string, and the handled
                    // count is incremented to match.
                    overallIAQStats.decrementNumWaitingContacts(c.getICDContactIDStr());
                    overallIAQStats.incrementNumHandledContacts();

                    // The pointer is compared by identity with this contact's stats. If it pointed
                    // here, a new longest-waiting contact is searched for, which may be none.
                    if (longestCurrentlyWaitingContact == cIAQStats) {
                        ContactIAQStats lcwc = findLongestCurrentlyWaitingContact(null);
                        longestCurrentlyWaitingContact = lcwc;
                        if (lcwc == null) {
                            rtdmLog.debug(new StringBuffer().append("outboundContactConnected, setting longest currently waiting ct:").append(lcwc).toString());
                        } else {
                            rtdmLog.debug(new StringBuffer().append("outboundContactConnected, setting longest currently waiting ct:").append(lcwc.getContactId()).toString());
                        }
                    }
                }
                return;
            }
            // Type 3 changes only the presented set, the handled flag and the first connect time.
            // No resource, campaign, ESD or overall counter is touched.
            if (ccEv.getContactType() == 3) {
                cIAQStats.removeResourcePresented(rsrcStr);
                if (cIAQStats.getResourcesPresented().isEmpty()) {
                    cIAQStats.setIsPresented(false);
                }
                boolean isHandled = cIAQStats.getIsHandled();
                if (!isHandled) {
                    cIAQStats.setTimeConnected(currentTime);
                }
                cIAQStats.setIsHandled(true);
            }
		} catch (Exception e) {
			// The event is dropped after logging, and no exception reaches the listener's caller.
			rtdmLog.debug("outboundContactConnected - exception while processing event", e);
		}

	}

	/**
	 * contactDisconnected
	 *
	 * @param event
	 *          ContactEvent
	 */
	@Override
	public synchronized void contactDisconnected(ContactEvent event) {
        // Check if it's an Outbound Event
        if (isOBContactEvent(event)) {
            // The outbound call is outside the try below, so an exception from
            // outboundContactDisconnected is not caught or logged by this method.
            outboundContactDisconnected(event);
            return;
        }
		try {
			ContactDisconnectedEvent cdEv = (ContactDisconnectedEvent)event;
			Contact c = (Contact)cdEv.getContact();
			int contactId = c.getICDContactID();
			// The handled flag comes from the app contact's context, not from the IAQ tables, and
			// is passed on to the disconnect helper.
			boolean isHandled = c.getAppContact().getContext().isHandled();
            // A reject reason of CLEARED goes to contactCleared, stamped with the current
            // wall-clock time. Any other reason goes to the disconnect overload, stamped with the
            // event time.
            if (cdEv.getRejectReason() == HistoricalReportingDataManager.CLEARED) {
                contactCleared(c.getICDContactIDStr(),System.currentTimeMillis());
            } else {
                contactDisconnected( contactId, event.getContactType(), c.getICDContactIDStr(), isHandled, event.getTime().getTime() );
            }
		} catch (Exception e) {
			// Failures, such as a cast of an event that is not a disconnect event, are logged at
			// debug level and the event is dropped.
			rtdmLog.debug("contactDisconnected - exception while processing event", e);
		}
	}

}
