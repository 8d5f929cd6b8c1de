/*
 * Keeps the RmCm call contacts for calls on a CTI port aligned with the app framework contacts,
 * and turns session messages into contact events posted on the contact manager queue. Each
 * non-empty processXxxMsg handler first resolves the RmCm contact through ContactMgr and returns
 * early when it is missing. It then updates shared tables such as ContactEndpointAssoc, the
 * contact's connected resources, its queue entries and its allocated resource, and posts CM
 * request messages such as created, presented, connected, not answered, transferred and
 * disconnected. The port's own state is read and written through synchronized accessors and
 * reported as a CTI system event whenever it crosses into or out of OUT_OF_SERVICE.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.Application;
import com.cisco.call.CallControlChannel;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.channel.Channel;
import com.cisco.cluster.Cluster;
import com.cisco.cluster.License;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.session.IllegalSessionStateException;
import com.cisco.session.IncompatibleSessionException;
import com.cisco.session.Session;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.msgs.CTISystemEventMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactConnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactCreatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactNotAnsweredEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactPresentedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactTransferredEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSessionEstablishedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSessionOfferedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionActiveMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionAnsweredMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionCancelledMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionChangedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionConferenceEndMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionConferencedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionFailedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionFeatureCancelledMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionHeldMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionInitiatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionInvalidMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionNotAnsweredMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionOfferedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionRedirectedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTalkingMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTerminatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTransferEndMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTransferredMsg;
import com.cisco.wfapi.WFTracingLog;

import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

/******************************************************************************
  CTIPort processes session messages for calls on CTI ports.

  It keeps the RmCm call contacts in step with the app framework contacts and
  posts the matching contact events to the contact manager queue.
 **********************************************************************************/
public class CTIPort extends Endpoint implements SessionMsgHandler, LogLevels, LogRealTimeFailures, Mnemonics {
	// number of mismatches seen for this CTI port
	int citPortMismatchCount = 0; 
	
	/**
	 * Adds one to the mismatch counter; callers read it back with getCTIPortMismatchCount and
	 * clear it with resetCTIPortMismatchCount, and nothing else in this class touches it.
	 */
	public void increaseCTIPortMismatchCount() 
	{
	    citPortMismatchCount+=1;	
	}
	
	/**
	 * Returns the mismatch count accumulated since construction or since the last reset.
	 */
	public int getCTIPortMismatchCount() 
	{
	    return citPortMismatchCount;
	}
	
	/**
	 * Sets the mismatch count back to zero so a new count can start.
	 */
	public void resetCTIPortMismatchCount() 
	{
	    citPortMismatchCount=0;
	}
	
    /**
     * Port states held in the state field; setState and the state-taking constructor single out
     * only OUT_OF_SERVICE, so a change between IN_USE and IDLE sends no system event.
     */
    public final static int IN_USE = 1;
    public final static int IDLE = 2;
    public final static int OUT_OF_SERVICE = 3;

    /**
     * Appears only in log text and is returned by getId; no code shown here assigns it.
     */
    private int id = 0;

    // default state as IDLE
    private int state = IDLE;
    /**
     * Logger and tracer are shared with ContactMgr, so the log levels set for the contact manager
     * also apply to the port's debug output.
     */
    private static Log cmLog = ContactMgr.cmLog;
    public static WFTracingLog trace = ContactMgr.trace;
    /**
     * The contact manager queue is fetched once per port, when the object is built; every event
     * handler below posts onto this same queue.
     */
    MsgQ msgQ = ContactMgr.instance().getCmMsgQ();

    /**
     * Passes the number and contact id string to Endpoint; state stays at its IDLE default and no
     * system event is sent.
     */
    public CTIPort(String number, String contactIDStr) {
        super (number, contactIDStr);
    }

    /**
     * Passes only the number to Endpoint; state stays IDLE and no system event is sent.
     */
    public CTIPort(String number) {
        super(number);
    }


    /**
     * Sets the starting state directly rather than through setState, so an event is always sent
     * here, even for IDLE: event id 10 for OUT_OF_SERVICE and event id 11 for IN_USE or IDLE.
     */
    public CTIPort(String number, int state) {
        super(number);
        this.state = state;
        if (state == OUT_OF_SERVICE) {
            sendSystemEvent(10);
        } else {
            sendSystemEvent(11);
        }
    }

    /**
     * Returns the id field used to tag log lines.
     */
    public int getId() {
        return id;
    }

    /**
     * Returns the state of this CTI port, i.e. IN_USE, IDLE, or OUT_OF_SERVICE.
     */
    public synchronized int getState() {
        return state;
    }

    /**
     * Sets the state of this CTI port and posts a system event when the port
     * goes into or out of service.
     */
    public synchronized void setState(int state) {
        // The old state is kept to find which edge was crossed. Example: OUT_OF_SERVICE to IDLE
        // sends event 11, IDLE to OUT_OF_SERVICE sends event 10, and IDLE to IN_USE or
        // OUT_OF_SERVICE to OUT_OF_SERVICE sends nothing.
        int pre_state = this.state;
        this.state = state;
        // Debug output is built only when XDEBUG4 is on, so string concatenation is skipped in
        // normal runs.
        if (cmLog.isEnabled(XDEBUG4)) {
            cmLog.debug("CTIPort.setState(id=" + getId() + "): new state: " + state + " old state: " + pre_state);
        }
        // Both branches compare old and new state, so setting the same state twice never sends a
        // second event.
        if ((pre_state == OUT_OF_SERVICE) && (state != OUT_OF_SERVICE)) {
            sendSystemEvent(11);
        } else if ((pre_state != OUT_OF_SERVICE) && (state == OUT_OF_SERVICE)) {
            sendSystemEvent(10);
        }
    }

    /**
     * Reports a port state change to the CTI side, but only when the cluster license checkout for
     * "ICD" returns true; without it the change is kept locally and nothing is posted.
     */
    private void sendSystemEvent(int event_id) {
        License lic = Cluster.getCluster().getLicense();
        if (lic.checkout("ICD")) {
            if (cmLog.isEnabled(XDEBUG4)) {
                cmLog.debug("CTIPort.sendSystemEvent(id=" + getId() + "): event_id " + event_id);
            }
            CTISystemEventMsg sysEvent;

            // The event carries the CTI state derived from the current subsystem state, the
            // current time, the given event id and this port's phone number; the remaining numeric
            // arguments, the empty string and the empty Vector are the same on every call.
            sysEvent = new CTISystemEventMsg(31,
            SubsystemRmCm.instance().getCTIState(SubsystemRmCm.instance().getState()),
            new Date(), event_id, 0, 0, 0, 73, "", getPhoneNumber(), new Vector());

            // Posted on the resource manager's CTI queue, not on msgQ, so the event goes to the
            // resource manager side rather than to the contact manager.
            MsgQ ctiMsgQ = RsrcMgr.instance().getCTIMsgQ();
            ctiMsgQ.post(sysEvent);
        }
    }

    /**
     * Handles a call being offered to this port. It either registers the message's contact as a
     * new RmCm contact, or repoints processing at an existing RmCm contact for the same call, then
     * maps any agent call contact for the same call onto it. It finishes by posting ContactCreated
     * (for new calls only) and ContactPresented. Any null channel, channel id or session ends the
     * method with only a debug log.
     */
    public void processSessionOfferedMsg(SessionOfferedMsg msg) throws InvalidStateTransitionException {
        // The message's RmCm contact is the starting point; iefSourceContact may be reassigned
        // below to an existing contact, so later code must not assume it is still the message's
        // object.
        Contact iefSourceContact = msg.getContact();
        com.cisco.contact.Contact appContact = iefSourceContact.getAppContact();
        ICDContactAdapter ctAdapter = null;
        Date datetime = msg.getDate();
        Object contactImplId = appContact.getImplId();
        Object channelImplId = null;
        Channel channel = null;
        Vector connAgents = null;
        // An inactive contact throws here; the exception is logged and channel stays null, which
        // makes the method return at the null-channel branch below.
        try {
            channel = appContact.getChannel(CallControlChannel.class);
        } catch (ContactInactiveException e) {
            cmLog.log("CONTACT_INACTIVE_EXCEPTION", new Object[] {ContactMgr.getModuleInfo(), e, appContact});
        }

        if (channel != null) {
            channelImplId = channel.getImplId();

            // Without a channel id the contact cannot be tied to an endpoint, so nothing is
            // registered or posted.
            if (channelImplId == null) {
                if (cmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("channelImplId is null in CTIPort ").append(id);
                    traceStr.append(" .processSessionOfferedMsg (").append(appContact.getId());
                    traceStr.append(", ").append(iefSourceContact.getICDContactID());
                    traceStr.append(" [").append(iefSourceContact.getICDContactIDStr()).append("])");
                    cmLog.debug(traceStr.toString());
                }
                return;
            }
        } else {
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("channel is null in CTIPort ").append(id);
                traceStr.append(" .processSessionOfferedMsg (").append(appContact.getId());
                traceStr.append(", ").append(iefSourceContact.getICDContactID());
                traceStr.append(" [").append(iefSourceContact.getICDContactIDStr()).append("])");
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        // postContactCreated is cleared when the call is already tracked or an agent call contact
        // is mapped, so ContactCreated goes out only for a brand new call. isRedirectFromWF
        // becomes true when an existing contact already had a resource in ContactMgr's table.
        boolean postContactCreated = true;
        boolean isRedirectFromWF = false;

        // A null impl id skips all of the work and only logs, in the final else branch.
        if (contactImplId != null) {
            Session session = appContact.getSession();

            // The session is needed both for the session id below and for scanning its contacts,
            // so a missing session stops processing before any table is changed.
            if (session == null) {
                if (cmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("session is null in CTIPort ").append(id);
                    traceStr.append(" .processSessionOfferedMsg (").append(appContact.getId());
                    traceStr.append(", ").append(iefSourceContact.getICDContactID());
                    traceStr.append(" [").append(iefSourceContact.getICDContactIDStr()).append("])");
                    cmLog.debug(traceStr.toString());
                }
                return;
            }
            // Agent call contacts keep their own session id and sequence number; only other
            // contacts copy them from the app framework session.
            if (!(appContact instanceof AgentCallContact)) {
                ((CallContact)iefSourceContact).setSessionId(session.getId());
                ((CallContact)iefSourceContact).setSeqNum(appContact.getSeqNum());
            } // set sessionid

            // The previous resource for this contact is read before the association with the new
            // channel is added, so it reflects where the call was before this offer.
            Object origRsrcFromTable = null;
            if (channelImplId != null) {
                // Looked up by the ICD contact id string of the message's contact; a non-null
                // result later marks this offer as a redirect.
                origRsrcFromTable = ContactMgr.getResourceFromContact(iefSourceContact.getICDContactIDStr());

                // Associate the contact's call ID with the channel implementation ID.
                ContactEndpointAssoc.add(iefSourceContact.getICDCallContactID(), channelImplId);
            }

            // Keyed by the impl id string; a hit means the call is already tracked, so the
            // existing RmCm contact is reused instead of adding a second one.
            Contact rmCmContact = ContactMgr.getRmCmContact(contactImplId.toString());

            if (rmCmContact != null) {
                if (cmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("RmCm contact with call ID ").append(id).append(contactImplId.toString());
                    traceStr.append(" (").append(new CallContactID(contactImplId).intValue());
                    traceStr.append(") already exists in session ").append(session.getId());
                    cmLog.debug(traceStr.toString());
                }

                // An existing contact was created before, so no second ContactCreated is posted
                // for it.
                postContactCreated = false;

                if (cmLog.isEnabled(XDEBUG)) {
                    StringBuffer traceStr = new StringBuffer("setting CTIPort ").append(id).append("'s rmcmContact to ");
                    traceStr.append(rmCmContact.getId()).append(" from ").append(iefSourceContact.getId());
                    cmLog.debug(XDEBUG, traceStr.toString());
                }

                // Both lookups share one try block; if getChannel throws, neither the channel nor
                // the call data context is set.
                ICDChannel icdChannel = null;
                CallDataContext callDataContext = null;
                try {
                    icdChannel = (ICDChannel)appContact.getChannel(ICDChannel.class);
                    callDataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(),appContact.getImplId().toString());
                } catch (ContactInactiveException e) {
                    if (cmLog.isEnabled(DEBUG)) {
                        cmLog.debug("processSessionOfferedMsg:getChannel throws exception:", e);
                    }
                }
                // The exception is thrown after ContactEndpointAssoc.add has already run, so the
                // endpoint association stays in place even when this offer is rejected.
                if (icdChannel == null) {
                    if (cmLog.isEnabled(DEBUG)) {
                        cmLog.debug("processSessionOfferedMsg:ICD channel is null");
                    }
                    throw (new InvalidStateTransitionException("processSessionOfferedMsg:ICD channel is null"));
                }

                // ctAdapter is kept in a local because the agent-contact mapping further down
                // hands the same adapter to another RmCm contact.
                ctAdapter = iefSourceContact.getICDContactAdapter();

                // Links adapter and RmCm contact in both directions, then points iefSourceContact
                // at the existing contact so every event below refers to it.
                ctAdapter.setIefSourceContact(rmCmContact);
                ((CallContact)rmCmContact).setICDContactAdapter(ctAdapter);
                iefSourceContact = rmCmContact; // point iefSourceContact to rmCmContact
                // The existing RmCm contact now follows the app contact from this offer.
                rmCmContact.setAppContact((com.cisco.call.CallContact)appContact);

                if (icdChannel != null) {
                    icdChannel.setICDContact(rmCmContact);
                } else {
                    if (cmLog.isEnabled(DEBUG)) {
                        cmLog.debug("processSessionOfferedMsg #1:ICD channel is null");
                    }
                }
                // A missing call data context is only logged at this point; the method still reads
                // caller-entered digits from the context near the end.
                if (callDataContext == null) {
                    if (cmLog.isEnabled(DEBUG)) {
                        cmLog.debug("WARNING!!! CTIPort.processSessionOffered #1: callDataContext is null");
                    }
                }
                if (iefSourceContact instanceof CallContact) {
                    // A resource already recorded for the contact means the call comes back to a
                    // port after a redirect, which sets isRedirectFromWF.
                    if (origRsrcFromTable != null) {
                        isRedirectFromWF = true;
                        // The redirecting resource toggles: the first such offer raises priority
                        // to 1, dequeues the contact with reason 3, releases its allocated
                        // resource and records the old resource; an offer that finds it already
                        // set clears it instead.
                        if (((CallContact)iefSourceContact).getRedirectingRsrc() == null) {
                            ((CallContact)iefSourceContact).setContactPriority(1);
                            ((CallContact)iefSourceContact).dequeueAll(3, datetime);
                            // Releases any agent reserved for the contact so it is not left
                            // holding a resource while the call sits on a port.
                            cancelSessionForContact(iefSourceContact);
                            ((CallContact)iefSourceContact).setRedirectingRsrc(origRsrcFromTable);
                        } else {
                            ((CallContact)iefSourceContact).setRedirectingRsrc(null);
                        }
                    }
                }
            } else {
                // First sighting of this call: the message's contact itself is registered with
                // ContactMgr.
                String icdContactIDStr = iefSourceContact.getICDContactIDStr();

                CallContactID callCtID = new CallContactID(contactImplId);
                // The ICD call contact id is replaced by the impl id only when the two strings
                // differ case-insensitively and nothing is registered under the old string, so an
                // existing registration is never orphaned.
                if (!(contactImplId.toString().equalsIgnoreCase(icdContactIDStr))
                && (ContactMgr.getRmCmContact(icdContactIDStr) == null)) {
                    ((CallContact)iefSourceContact).setICDCallContactID(callCtID);
                    if (cmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Setting ICDContactIDStr from ").append(icdContactIDStr);
                        traceStr.append(" to ").append(contactImplId.toString());
                    }
                }
                if (cmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("adding RmCm contact with call ID ").append(contactImplId.toString());
                    traceStr.append(" (").append(callCtID.intValue()).append(") to session ").append(session.getId());
                    cmLog.debug(traceStr.toString());
                }

                // Registered under the id built from the impl id, the key the lookup at the top of
                // this branch uses on later offers.
                ContactMgr.addRmCmContact(callCtID, iefSourceContact);

            }

            // Scans the session's app contacts for an agent call contact for the same call; only
            // the first match is processed, since its branch ends with break.
            for (Iterator contacts = session.getContacts(); contacts.hasNext();) {
                com.cisco.contact.Contact contact = (com.cisco.contact.Contact) contacts.next();

                if (cmLog.isEnabled(XDEBUG)) {
                    StringBuffer traceStr = new StringBuffer("In CTIPort ").append(id).append(" .processSessionOfferedMsg (");
                    traceStr.append(appContact.getId()).append(", ");
                    traceStr.append(iefSourceContact.getICDContactID());
                    traceStr.append(" [").append(iefSourceContact.getICDContactIDStr()).append("]), ");
                    traceStr.append("App FW contact ").append(contact.getId()).append(" belongs to session ");
                    traceStr.append(session.getId());
                    cmLog.debug(XDEBUG, traceStr.toString());
                }

                // Another agent call contact for the same call: map it to this contact
                if (contact instanceof AgentCallContact && (contact.getImplId().toString().equals(appContact.getImplId().toString())) && (contact != appContact)) {
                    // Takes the ICD contact already bound to the matching agent contact; if its
                    // channel cannot be read, iefSourceContact stays as it was.
                    ICDChannel originalICDChannel = null;
                    try {
                        originalICDChannel = (ICDChannel) contact.getChannel (ICDChannel.class);
                    } catch (ContactInactiveException e) {
                        cmLog.log("CONTACT_INACTIVE_EXCEPTION", new Object[] {ContactMgr.getModuleInfo(), e, contact});

                    }
                    if (originalICDChannel != null) {
                        Contact originalICDContact = originalICDChannel.getICDContact();
                        ICDChannel theICDChannel = null;
                        CallDataContext callDataContext = null;
                        try {
                            // The ICD channel of the offered app contact is pointed at the older
                            // agent's ICD contact, so both app contacts share one RmCm contact.
                            theICDChannel = (ICDChannel) appContact.getChannel (ICDChannel.class);
                            callDataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(),appContact.getImplId().toString());
                        } catch (ContactInactiveException e) {
                            cmLog.log("CONTACT_INACTIVE_EXCEPTION", new Object[] {ContactMgr.getModuleInfo(), e, appContact});
                        }
                        if (theICDChannel != null) {
                            theICDChannel.setICDContact(originalICDContact);
                        }
                        if (callDataContext == null) {
                            if (cmLog.isEnabled(DEBUG)) {
                                cmLog.debug("WARNING!!! CTIPort.processSessionOffered #2: callDataContext is null");
                            }
                        }
                        // From here on events are about the older agent's RmCm contact, which
                        // takes over the adapter and the offered app contact and gets contact type
                        // 0.
                        iefSourceContact = originalICDContact;
                        iefSourceContact.setICDContactAdapter(ctAdapter);
                        iefSourceContact.setAppContact(appContact);
                        ((CallContact)iefSourceContact).setContactType(0);

                    }

                    // Cleared whether or not the channel lookup succeeded, since a matching agent
                    // contact means the call already existed.
                    postContactCreated = false;

                    // For a normal call the old agent contact is swapped out of the session for
                    // the offered app contact and then disconnected; for a blind transfer the swap
                    // is skipped and the old contact is only disconnected.
                    if (!(((CallContact)iefSourceContact).isBlindTransferred())) {
                        try {
                            if (cmLog.isEnabled(DEBUG)) {
                                StringBuffer traceStr = new StringBuffer("Session ").append(session.getId());
                                traceStr.append(" .replaceContact(").append(contact.getId()+", ").append(appContact.getId());
                                traceStr.append(") in CTIPort ").append(id);
                                traceStr.append(" .contactAttributed (").append(appContact.getId());
                                traceStr.append(", ").append(iefSourceContact.getICDContactID()).append(" [");
                                traceStr.append(iefSourceContact.getICDContactIDStr()).append("] (").append(iefSourceContact.getId());
                                traceStr.append("))");
                                cmLog.debug(traceStr.toString());
                            }

                            // replace the accContact and remove it from session
                            ContactMgr.instance().replaceAppContactsInSession(contact, appContact, session);
                            ((AgentCallContact)contact).disconnected();
                        } catch (IncompatibleSessionException e) {
                            cmLog.log("INCOMPATIBLE_SESSION_EXCEPTION", new Object[] {ContactMgr.getModuleInfo(), e, session, contact});
                        } catch (IllegalSessionStateException e) {
                            cmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {ContactMgr.getModuleInfo(), e, session});
                        } catch (IllegalContactStateException e) {
                            // The exception is logged only when it names one of the two contacts
                            // being swapped; otherwise it is dropped silently.
                            if (e.getContact() == contact) {
                                cmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {ContactMgr.getModuleInfo(), e, session, contact});
                            } else if (e.getContact() == appContact) {
                                cmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {ContactMgr.getModuleInfo(), e, session, appContact});
                            }
                        }
                    } else {
                        cmLog.debug("CTIPort.processSessionOffered Avoiding replaceAppContactsInSession for blind transfer/PostCallSurvey");
                        ((AgentCallContact)contact).disconnected();
                    }
                    // Leaves the scan after the first matching agent contact, even if the
                    // replacement threw.
                    break; // only ACC to JCC mapping is required
                } else if (!contacts.hasNext() && ((CallContact)iefSourceContact).isBlindTransferred()
                        && contact.getImplId().toString().equals(appContact.getImplId().toString())) {
                    cmLog.debug("CTIPort.processSessionOffered Changing the contact type to IAQ as it's a blind transfer");
                    ((CallContact)iefSourceContact).setContactType(0);
                }
            }

            // Read after all repointing, so the connected agents belong to the contact the events
            // will report.
            connAgents = ((CallContact)iefSourceContact).getConnectedAgents();

            // Call numbers and user-to-user info come from the offered app contact, not from the
            // RmCm contact.
            String ani = ((com.cisco.call.CallContact)appContact).getCallingNumber();
            String dnis = ((com.cisco.call.CallContact)appContact).getCalledNumber();
            String dialedNumber = ((com.cisco.call.CallContact)appContact).getDialedNumber();
            String origCalledNumber = ((com.cisco.call.CallContact)appContact).getOriginalCalledNumber();

            String lastRedirectedNumber = ((com.cisco.call.CallContact)appContact).getLastRedirectedNumber();
            String uui  = ((com.cisco.call.CallContact)appContact).getUserToUserInfo();
            // This context is dereferenced without a null check, unlike the lookups above.
            CallDataContext callDataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(),appContact.getImplId().toString());
            String callerEnteredDigits = callDataContext.getVariable(3);
            CallEventData ced = new CallEventData();
            ced.setANI(ani);
            ced.setDNIS(dnis);
            // The dialed number field starts as the original called number; it is replaced by the
            // dialed number only for redirect calls.
            ced.setDialedNumber(origCalledNumber);
            ced.setCallerEnteredDigits(callerEnteredDigits);

            // The calling device repeats the ANI value.
            ced.setCallingDevice(ani);
            ced.setLastRedirectDevice(lastRedirectedNumber);
            ced.setUserToUserInfo(uui);

            //Register correct application id for this contact.
            com.cisco.contact.Contact appCt = iefSourceContact.getAppContact();
            // The app id is set only when the RmCm contact has an app contact; it is taken from
            // appContact's application, or -1 when that has none.
            if (appCt != null) {
                Application app = appContact.getApplication();
                ced.setAppId(((app != null) ? app.getCfg().getId() : -1));
            }

            ((CallContact)iefSourceContact).setMonitoredCallFlag(true);

            // Posted before the redirect adjustment and ACMI call type below are applied to ced.
            if (postContactCreated) {

                msgQ.post(new CMFireContactCreatedEventReqMsg(iefSourceContact, 0, msg.getDate(), connAgents, getPhoneNumber(), ced));
            }
            // Set after ContactCreated is posted and before ContactPresented, so only the
            // presented message is built with the dialed number on redirect calls.
            if (isRedirectFromWF) {
                ced.setDialedNumber(dialedNumber); // This is to set the dialed number for WF generated redirect calls
            }

           // Set ACMI Call for tranferred call
           if (((CallContact)iefSourceContact).isBlindTransferred()) {
               cmLog.debug("Setting the ACMI Call type of CallEventData to Calltype offered");
               ced.setACMICallType(CallContact.CALLTYPE_OFFERED);
               if (((CallContact)iefSourceContact).isAgentOutbound()) {
                   ced.setOutboundType(ContactCallDetailRecord.OutBoundType.AGENT);
               } else if (((CallContact)iefSourceContact).isPreviewOutbound()) {
                   ced.setOutboundType(ContactCallDetailRecord.OutBoundType.PREVIEW);
               }
           }
            
            // Posted on every path that reaches this point; the seq number comes from the app
            // contact now attached to iefSourceContact.
            msgQ.post(new CMFireContactPresentedEventReqMsg(iefSourceContact, channelImplId, 0, new CallContactID(contactImplId), iefSourceContact.getAppContact().getSeqNum(),isRedirectFromWF, msg.getDate(), connAgents, ced));
        } else {
            // A null impl id gets a debug log only; no contact is registered and no event is
            // posted.
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("contactImplId is null in CTIPort ").append(id);
                traceStr.append(" .processSessionOfferedMsg (").append(appContact.getId());
                traceStr.append(", ").append(iefSourceContact.getICDContactID());
                traceStr.append(" [").append(iefSourceContact.getICDContactIDStr()).append("])");
                cmLog.debug(traceStr.toString());
            }
        }
    }

    /**
     * Handles the call being answered at the target resource: clears allocations, handles an
     * answer by a logged-off agent, and records that the contact connected for transfer-completion
     * tracking.
     */
    public void processSessionAnsweredMsg(SessionAnsweredMsg msg) throws InvalidStateTransitionException {
        Contact iefSourceContact = ContactMgr.getRmCmContact(msg.getContactId());

        if (iefSourceContact == null) {
            if (cmLog.isEnabled(DEBUG)) {
                cmLog.debug("RMCM contact null while processing message = " + msg.getDescription());
            }
            return;
        }
        com.cisco.contact.Contact appContact = iefSourceContact.getAppContact();
        // The resource is looked up from the message's target id and is dereferenced below without
        // a null check.
        String rsrcId = msg.getContactTargetId();
        Resource rsrc = RsrcMgr.instance().getResource(rsrcId);

        Date date = msg.getDate();
        Vector connAgents = null;
        /* Contact should not have an allocated resource when the contact is connected */
        if (iefSourceContact instanceof CallContact) {
            if (cmLog.isEnabled(DEBUG)) {
                cmLog.debug("ContactConnected: Setting allocated resource to null for App FW contact:" + appContact.getId());
            }
            ((CallContact)iefSourceContact).setAllocatedResource(null);
            CallContact parentContact = ((CallContact)iefSourceContact).getParentContact();
            if (parentContact != null) {
                if (cmLog.isEnabled(DEBUG)) {
                    cmLog.debug("ContactConnected: getParentContact returns " + parentContact.getICDContactIDStr() + " for App FW contact: " + appContact.getId());
                }
                parentContact.setAllocatedResource(null);
            }
        }


        // If the answering agent has logged off, the contact gets NotAnswered (reason 2) then
        // Disconnected, and is dequeued from all queues with reason 2; processing then goes on to
        // the transfer check.
        if (rsrc.getState() == Resource.LOGOFF_STATE) {
            StringBuffer traceStr = new StringBuffer ("Resource ").append(rsrc.getID());
            traceStr.append(" is logged off in ICDContactAdapter ").append(id);
            traceStr.append(" .contactConnected() for App FW contact ").append(appContact.getId());
            traceStr.append(", iefSourceContact is ").append(iefSourceContact.getICDContactID());
            traceStr.append(" [").append(iefSourceContact.getICDContactIDStr());
            traceStr.append("] (").append(iefSourceContact.getId()).append(")");
            cmLog.debug(traceStr.toString());
            //terminate the contact and close the session
            connAgents = ((CallContact)iefSourceContact).getConnectedAgents();
            //if agent is logged off send contact not answered event ( Contact Not Answered)
            msgQ.post(new CMFireContactNotAnsweredEventReqMsg(iefSourceContact, rsrc, 2, date, connAgents));
            // dequeue from all pending queues and disconnect the contact
            msgQ.post(new CMFireContactDisconnectedEventReqMsg(iefSourceContact, rsrc, 0, 2, null, connAgents));
            ((CallContact)iefSourceContact).dequeueAll(2, date);
        }

        // Marks that ContactConnected arrived; the other two flags are set elsewhere during a
        // consult transfer.
        CallContact.TransferCompletionState transferCompletionState = ((CallContact)iefSourceContact).getTransferCompletionState();
        transferCompletionState.setRcvdContactConnected(true);
        boolean rcvdTermConnDropped = transferCompletionState.getRcvdTermConnDropped();
        boolean rcvdCiscoTransferStart = transferCompletionState.getRcvdCiscoTransferStart();
        // A dropped terminal connection without CiscoTransferStart means the caller hung up mid
        // consult transfer; the agent then rechecks its contacts against the provider to clear the
        // leftover.
        if (rcvdTermConnDropped && !rcvdCiscoTransferStart) {
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer ("CTIPort :ContactConnected cleaning up contact ").append(iefSourceContact.getICDContactID()).append(" [").append(iefSourceContact.getICDContactIDStr()).append("] ");
                traceStr.append(" because we did not receive CiscoTransferStart event due to caller dropping call during consult transfer");
                cmLog.debug(traceStr.toString());
            }
            // Casts the resource to Agent, so this branch expects the answering resource to be an
            // agent.
            Agent agent = (Agent) rsrc;
            agent.checkContactsAgainstProvider(0);
        }
    }

    /**
     * Handles the call becoming active on the port: registers the port as a connected resource and
     * posts ContactConnected for contacts of type 0 only.
     */
    public void processSessionActiveMsg(SessionActiveMsg msg) throws InvalidStateTransitionException {
        Contact rmcmContact = ContactMgr.getRmCmContact(msg.getContactId());
        if (rmcmContact == null) {
            if (cmLog.isEnabled(DEBUG)) {
                cmLog.debug("RMCM contact null while processing message = " + msg.getDescription());
            }
            return;
        }
        com.cisco.contact.Contact appContact = rmcmContact.getAppContact();
        // The event reason code is copied only when the message carries call data; -1 marks that
        // there was none.
        CallEventData origCed = msg.getCallObjectData();
        int eventReasonCode = -1;
        if (origCed != null) {
            eventReasonCode = origCed.getEventReasonCode();
        }
        CallEventData ced = new CallEventData();
        if (eventReasonCode != -1) {
            ced.setEventReasonCode(eventReasonCode);
        }

        // Calling device, last redirect device and app id are filled only when an app contact is
        // attached.
        if (appContact != null) {
            ced.setCallingDevice(((com.cisco.call.CallContact)appContact).getCallingNumber());
            ced.setLastRedirectDevice(((com.cisco.call.CallContact)appContact).getLastRedirectedNumber());
            //Register application id
            Application app = appContact.getApplication();
            ced.setAppId(((app != null) ? app.getCfg().getId() : -1));
        }

        // Only type 0 contacts continue; any other type returns with a debug log and nothing
        // posted.
        int contactType = ((CallContact)rmcmContact).getContactType();

        if (cmLog.isEnabled(XDEBUG)) {
            cmLog.debug("CTIPort.processSessionActiveMsg: contactType = " + RIMgr.getContactClass(contactType));
        }
        if (contactType != 0) {
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("ContactMgr: Ignoring CTIPort ").append(id).append(" .processSessionActiveMsg (").append(appContact.getId());
                traceStr.append(", ").append(rmcmContact.getICDContactID()).append(" [").append(rmcmContact.getICDContactIDStr());
                traceStr.append("]) because rmcmContact has internal type IAQ_CONTACT");
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        Object channelImplId = null;
        Channel channel = null;
        try {
            // An inactive contact is logged and leaves channel null, which ends the method in the
            // null-channel branch.
            channel = appContact.getChannel (CallControlChannel.class);
        } catch (ContactInactiveException e) {
            cmLog.log("CONTACT_INACTIVE_EXCEPTION", new Object[] {ContactMgr.getModuleInfo(), e, appContact});
        }
        if (channel != null) {
            channelImplId = channel.getImplId();
            if (channelImplId == null) {
                if (cmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("channelImplId is null in CTIPort ").append(id);
                    traceStr.append(" .processSessionActiveMsg (").append(appContact.getId());
                    traceStr.append(", ").append(rmcmContact.getICDContactID()).append(" [").append(rmcmContact.getICDContactIDStr());
                    traceStr.append("])");
                    cmLog.debug(traceStr.toString());
                }
                return;
            } else {
                // The channel id is both associated with the contact and added to its connected
                // resources before ContactConnected is posted, so the agents list in the event is
                // read afterwards.
                ContactEndpointAssoc.add(rmcmContact.getICDCallContactID(), channelImplId);
                if (rmcmContact instanceof CallContact) {
                    ((CallContact)rmcmContact).addConnectedResource(channelImplId);
                }
                msgQ.post(new CMFireContactConnectedEventReqMsg(rmcmContact, channelImplId, 0, msg.getDate(), ((CallContact)rmcmContact).getConnectedAgents(), ced));
            }
        } else {
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("channel is null in CTIPort ").append(id);
                traceStr.append(" .processSessionActiveMsg (").append(appContact.getId());
                traceStr.append(", ").append(rmcmContact.getICDContactID()).append(" [").append(rmcmContact.getICDContactIDStr());
                traceStr.append("])");
                cmLog.debug(traceStr.toString());
            }
            return;
        }

    }

    /**
     * No contact state changes on an initiated session for a port.
     */
    public void processSessionInitiatedMsg(SessionInitiatedMsg msg) throws InvalidStateTransitionException {
        // do nothing
    }

    public void processSessionTalkingMsg(SessionTalkingMsg msg) throws InvalidStateTransitionException {
        // do nothing
    }

    /**
     * Handles a failed delivery to a resource: cancels the resource's session for the contact with
     * a mapped code and posts ContactNotAnswered unless the reason shows the call never reached
     * the agent.
     */
    public void processSessionNotAnsweredMsg(SessionNotAnsweredMsg msg) throws InvalidStateTransitionException {
        Contact rmcmContact = ContactMgr.getRmCmContact(msg.getContactId());
        if (rmcmContact == null) {
            if (cmLog.isEnabled(DEBUG)) {
                cmLog.debug("RMCM contact null while processing message = " + msg.getDescription());
            }
            return;
        }
        com.cisco.contact.Contact appContact = rmcmContact.getAppContact();

        // The resource comes from the message and is dereferenced in the log and by cancelSession
        // without a null check.
        String rsrcId = msg.getResourceId();
        Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
        Object channelImplId = null;
        Channel channel = null;
        try {
            // The channel is used only for the log line, so a failed lookup leaves channelImplId
            // null and processing goes on.
            channel = appContact.getChannel (CallControlChannel.class);
        } catch (ContactInactiveException e) {
            cmLog.log("CONTACT_INACTIVE_EXCEPTION", new Object[] {ContactMgr.getModuleInfo(), e, appContact});
        }
        if (channel != null) {
            channelImplId = channel.getImplId();
        }
        if (cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer ("The Resource to which the transfer failed is ").append(rsrc.getID());
            traceStr.append(" in CTIPort ").append(channelImplId);
            traceStr.append(" .processSessionNotAnsweredMsg (").append(appContact.getId());
            traceStr.append(", ").append(rmcmContact.getICDContactID());
            traceStr.append(" [").append(rmcmContact.getICDContactIDStr() + "])");
            cmLog.debug(traceStr.toString());
        }

        // Maps the message reason onto the resource manager's code: 4 gives 1, 5 gives 3, 6 gives
        // 2, 10 gives 6, 23 gives 7, and any other value, say 12, gives 5.
        int reason = msg.getReason();
        int rsrMgrEc;
        switch (reason) { //set correct errorCode for resourceManager
            case 4:
                rsrMgrEc = 1;
                break;
            case 5:
                rsrMgrEc = 3;
                break;
            case 6:
                rsrMgrEc = 2;
                break;
            case 10:
                rsrMgrEc = 6;
                break;
            case 23:
                rsrMgrEc = 7;
                break;
            default:
                rsrMgrEc = 5;
        }

        // The session is cancelled for every reason, including those that do not post NotAnswered.
        RsrcMgr.instance().cancelSession(rsrc, rmcmContact, rsrMgrEc);

        // Reasons 4 and 6 only log, since the contact was not presented to the agent; reason 5,
        // for example, posts NotAnswered with code 2.
        if ((reason != 4) && (reason != 6)) {
            msgQ.post(new CMFireContactNotAnsweredEventReqMsg(rmcmContact, rsrc, 2, msg.getDate(), ((CallContact)rmcmContact).getConnectedAgents()));
        } else {
            cmLog.debug("Not posting ContactNotAnswered as this contact was not presented to this agent - contact: "+ rmcmContact.getICDContactIDStr()+ " Resource: " + rsrcId +  " Reason it failed: "+reason);
        }

    }

    /**
     * Handles the call ending on this port. Cause 8 tears down the contact fully; cause 9 removes
     * the port but may keep the call alive with agents, replacing the app contact with an agent
     * call contact when only agents remain. Every cause ends with cancelSessionForContact.
     */
    public void processSessionTerminatedMsg(SessionTerminatedMsg msg) throws InvalidStateTransitionException {
        Contact iefSourceContact = ContactMgr.getRmCmContact(msg.getContactId());
        if (iefSourceContact == null) {
            if (cmLog.isEnabled(DEBUG)) {
                cmLog.debug("RMCM contact null while processing message = " + msg.getDescription());
            }
            return;
        }
        com.cisco.contact.Contact appContact = iefSourceContact.getAppContact();
        Date datetime = msg.getDate();
        Vector connAgents = null;
        // The connected agents list defaults to an empty Vector so the allocated agent can be
        // added and every disconnect message has a list.
        connAgents = ((CallContact)iefSourceContact).getConnectedAgents();
        if (connAgents == null) {
            connAgents = new Vector();
        }

        Agent allocatedAgent = null;

        // The allocated resource is cast to Agent, and is appended to the list only when absent,
        // so an agent reserved but not yet connected is still reported without duplicates.
        allocatedAgent = (Agent) ((CallContact)iefSourceContact).getAllocatedResource();
        if (allocatedAgent != null) {
            if (!(connAgents.contains(allocatedAgent))) {
                connAgents.addElement(allocatedAgent);
            }
        }

        // Looked up by the ICD contact id string before the association is removed below.
        Object channelImplId = ContactMgr.getResourceFromContact(iefSourceContact.getICDContactIDStr());

        // Cause 8 acts only when the contact's id string equals the app contact impl id; a contact
        // whose ids differ is left for the final cancelSessionForContact call alone.
        if (msg.getCause() == 8) {
            String abortException = msg.getAbortException();
            if (iefSourceContact.getICDContactIDStr().equals(appContact.getImplId().toString())) {
                // The association and connected port are removed first, so the connected-resources
                // count checked below no longer includes this port.
                ContactEndpointAssoc.remove(iefSourceContact.getICDContactIDStr());
                if (channelImplId != null) {
                    if (iefSourceContact instanceof CallContact) {
                        ((CallContact)iefSourceContact).removeConnectedResource(channelImplId);
                    }
                }

                // Port and allocated agent are reported separately, with codes 0 and 2, and each
                // is posted only when present.
                if (channelImplId != null) {
                    msgQ.post(new CMFireRsrcDisconnectedEventReqMsg(iefSourceContact, channelImplId, 0, msg.getDate(), connAgents));
                }
                if (allocatedAgent != null) {
                    msgQ.post(new CMFireRsrcDisconnectedEventReqMsg(iefSourceContact, allocatedAgent, 2, msg.getDate(), connAgents));
                }
                // ContactDisconnected goes out only when no resources remain, carrying code 4 and
                // the abort exception text.
                if (((CallContact)iefSourceContact).getConnectedResources().size() == 0) {
                    msgQ.post(new CMFireContactDisconnectedEventReqMsg (iefSourceContact, null, 0, 4, abortException, msg.getDate(), connAgents));
                }
                // Dequeued with reason 6 and marked terminated here, unlike cause 9 where
                // termination waits for the disconnected request.
                if (iefSourceContact instanceof CallContact) {
                    ((CallContact)iefSourceContact).dequeueAll(6, datetime);
                    ((CallContact)iefSourceContact).setTerminated(true);
                }

                // The allocated resource is read again and cancelled with reason 4, then cleared
                // so the cancelSessionForContact call at the end finds nothing to cancel.
                Resource rsrc = ((CallContact)iefSourceContact).getAllocatedResource();
                if (rsrc != null) {
                    RsrcMgr.instance().cancelSession(rsrc, iefSourceContact, 4);
                    ((CallContact)iefSourceContact).setAllocatedResource(null);
                    if (cmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("rsrc is:").append(rsrc.getID());
                        traceStr.append(" in CTIPort ").append(id).append(" .processSessionTerminatedMsg() for App FW contact ");
                        traceStr.append(appContact.getId()).append(", iefSourceContact is ").append(iefSourceContact.getICDContactID());
                        traceStr.append(" [").append(iefSourceContact.getICDContactIDStr()).append("] (").append(iefSourceContact.getId() + ")");
                        cmLog.debug(traceStr.toString());
                    }
                } else {
                    if (cmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("rsrc is null in CTIPort ").append(id);
                        traceStr.append(" .processSessionTerminatedMsg() for App FW contact ").append(appContact.getId());
                        traceStr.append(", iefSourceContact is ").append(iefSourceContact.getICDContactID());
                        traceStr.append(" [").append(iefSourceContact.getICDContactIDStr()).append("] (");
                        traceStr.append(iefSourceContact.getId()).append(")");
                        cmLog.debug(traceStr.toString());
                    }
                }
            } else {
                if (cmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Ignoring contactAborted because the iefSourceContact's stringID ");
                    traceStr.append("and app contact's implID are different in ICDContactAdapter ").append(id);
                    traceStr.append(" .contactAborted() for App FW contact ").append(appContact.getImplId());
                    traceStr.append(", iefSourceContact is ").append(iefSourceContact.getICDContactIDStr());
                    cmLog.debug(traceStr.toString());
                }
            }
        } else if (msg.getCause() == 9) {
            // Cause 9: the port leaves the call; the association and the port's connected-resource
            // entry are removed whether or not the port id was found.
            ContactEndpointAssoc.remove(iefSourceContact.getICDContactIDStr());
            if (iefSourceContact instanceof CallContact) {
                ((CallContact)iefSourceContact).removeConnectedResource(channelImplId);
                // The contact is not marked as terminated here; that is done while processing the
                // ContactDisconnected request.
                if (cmLog.isEnabled(XDEBUG)) {
                    StringBuffer traceStr = new StringBuffer("CTIport::processSessionTerminated, with cause as contactTerminated. Not marking the contact as terminated, it would be done while processing ContactDisconenctedEvReq msg. Contact ID:  ").append(iefSourceContact.getICDContactID());
                    traceStr.append(" [").append(iefSourceContact.getICDContactIDStr()).append("]");
                    cmLog.debug(XDEBUG, traceStr.toString());
                }
            }

            // The allocated agent is reported only inside this block, so without a port id no
            // RsrcDisconnected is posted at all for cause 9.
            if (channelImplId != null) {
                msgQ.post(new CMFireRsrcDisconnectedEventReqMsg(iefSourceContact, channelImplId, 0, msg.getDate(), connAgents));
                if (allocatedAgent != null) {
                    msgQ.post(new CMFireRsrcDisconnectedEventReqMsg(iefSourceContact, allocatedAgent, 2, msg.getDate(), connAgents));
                }
            }

            // ContactDisconnected with code 1 and no exception text is posted only when nothing
            // remains connected.
            if (((CallContact)iefSourceContact).getConnectedResources().size() == 0) {
                msgQ.post(new CMFireContactDisconnectedEventReqMsg (iefSourceContact, null, 0, 1, null, msg.getDate(), connAgents));
            }

            // If the CTI port dropped out of a conference and only agents remain connected,
            // replace the JCC with an ACC
            Vector connectedRsrcs = ((CallContact)iefSourceContact).getConnectedResources();

            Vector connectedAgents = ((CallContact)iefSourceContact).getConnectedAgents();

	    if ((connectedAgents.size() > 0) && (connectedRsrcs.size() == connectedAgents.size())) {
                if (cmLog.isEnabled(DEBUG)) {
                    cmLog.debug("Replacing JCC with ACC since cti port dropped from conference");
                }
                //there is at least one agent in the conf, so get the first one
                Agent agent = (Agent) connectedAgents.elementAt(0);
                // Only the first connected agent's contact info is used; without it, or without
                // its call data, no replacement happens.
                ContactInfo contactInfo = agent.getContactInfo(iefSourceContact.getICDContactIDStr());
                CallEventData ced = null;
                if (contactInfo != null) {
                    ced = contactInfo.getCallObjectData();
                } else {
                    if (cmLog.isEnabled(DEBUG)) {
                        cmLog.debug("Unable to get call object data since there is no contactInfo");
                    }
                }
		if (ced != null) {
		    // A new generic agent call contact is built from the agent's call data in the received
		    // state and is moved to answered when the old app contact was answered.
		    GenericAgentCallContact finalAppContact = Agent.createGenericAgentCallContact(ced,new com.cisco.contact.Contact.ReceivedImpl());

		    if (appContact.getState() instanceof com.cisco.call.CallContact.AnsweredImpl) {
			finalAppContact.answered();
		    }
		    ICDChannel icdChannel = Agent.getChannelFromAgent(finalAppContact);
		    if (icdChannel != null) {
			// The new app contact gets an adapter over the same RmCm contact, is associated with
			// it, and inherits the old app contact's session id and sequence number before the
			// session swap.
			Agent.createICDContactAdapter(icdChannel, finalAppContact, (CallContact) iefSourceContact);

			ICDContactAdapter contactAdapter = ((CallContact)iefSourceContact).getICDContactAdapter();
			ContactMgr.instance().associateAppWithRmCmContact(finalAppContact, (CallContact)iefSourceContact, contactAdapter);
			Session session = appContact.getSession();
			((CallContact)iefSourceContact).setSessionId(session.getId());
            ((CallContact)iefSourceContact).setSeqNum(appContact.getSeqNum());
			try {
			    // Session swap failures are logged at debug level only; the RmCm contact stays
			    // associated with the new app contact either way.
			    ContactMgr.instance().replaceAppContactsInSession(appContact, finalAppContact, session);
			} catch (IllegalSessionStateException e) {
                if (cmLog.isEnabled(DEBUG)) {
                    cmLog.debug("Unable to replace JCC with ACC for call "+ iefSourceContact.getICDContactIDStr() + " SessionException:" + e );
                }
			} catch (IllegalContactStateException e) {
                if (cmLog.isEnabled(DEBUG)) {
                    cmLog.debug("Unable to replace JCC with ACC for call "+ iefSourceContact.getICDContactIDStr() + " ContactException:" + e );
                }
			}
		    } else {
                if (cmLog.isEnabled(DEBUG)) {
                    cmLog.debug("ICDChannel is null for call " + iefSourceContact.getICDContactIDStr());
                }
            }
		}
	    }

            // Dequeued with reason 2, then any allocated resource is cancelled with reason 4 and
            // cleared.
            if (iefSourceContact instanceof CallContact) {
                ((CallContact)iefSourceContact).dequeueAll(2, datetime);
            }
            Resource rsrc = ((CallContact)iefSourceContact).getAllocatedResource();
            if (rsrc != null) {
                RsrcMgr.instance().cancelSession(rsrc, iefSourceContact, 4);
                ((CallContact)iefSourceContact).setAllocatedResource(null);
                if (cmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("rsrc is:").append(rsrc.getID()).append(" in CTIPort ").append(id);
                    traceStr.append(" .processSessionTerminatedMsg() for App FW contact ").append(appContact.getId());
                    traceStr.append(", iefSourceContact is ").append(iefSourceContact.getICDContactID());
                    traceStr.append(" [").append(iefSourceContact.getICDContactIDStr());
                    traceStr.append("] (").append(iefSourceContact.getId()).append(")");
                    cmLog.debug(traceStr.toString());
                }
            } else {
                if (cmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("rsrc is null in CTIPort ").append(id);
                    traceStr.append(" .processSessionTerminatedMsg() for App FW contact ").append(appContact.getId());
                    traceStr.append(", iefSourceContact is ").append(iefSourceContact.getICDContactID());
                    traceStr.append(" [").append(iefSourceContact.getICDContactIDStr()).append("] (");
                    traceStr.append(iefSourceContact.getId()).append(")");
                    cmLog.debug(traceStr.toString());
                }
            }
        }
        // Runs for every cause. After causes 8 and 9 have cleared the allocation it only logs; for
        // other causes, or cause 8 with mismatched ids, it is the only cleanup and cancels a
        // still-allocated resource with reason 4.
        cancelSessionForContact(iefSourceContact);
    }


    public void processSessionTransferredMsg(SessionTransferredMsg msg) throws InvalidStateTransitionException {
        // no-op
    }

    /**
     * Handles a cancelled session: posts ContactNotAnswered and ContactDisconnected for the
     * contact's resource, and dequeues it with reason 5 when it is waiting or allocated in a
     * queue.
     */
    public void processSessionCancelledMsg(SessionCancelledMsg msg) throws InvalidStateTransitionException {
        Contact rmcmContact = ContactMgr.getRmCmContact(msg.getContactId());
        if (rmcmContact == null) {
            if (cmLog.isEnabled(DEBUG)) {
                cmLog.debug("RMCM contact null while processing message = " + msg.getDescription());
            }
            return;
        }
        // The reject reason becomes the disconnect reason code of the ContactDisconnected message.
        int rejReason = msg.getRejectReason();
        Date datetime = msg.getDate();
        // Remove the call from queue if it is queuing

        Object channelImplId = ContactMgr.getResourceFromContact(rmcmContact.getICDContactIDStr());
        // The association is removed after the resource lookup above, so both events still name
        // the resource the contact had.
        ContactEndpointAssoc.remove(rmcmContact.getICDContactIDStr());

        Vector connAgents = ((CallContact)rmcmContact).getConnectedAgents();
        // Both messages are posted regardless of queue state; the resource may be null if the
        // contact had no association.
        msgQ.post(new CMFireContactNotAnsweredEventReqMsg(rmcmContact, channelImplId, 0, msg.getDate(), connAgents));
        msgQ.post(new CMFireContactDisconnectedEventReqMsg(rmcmContact, channelImplId, 0, rejReason, (String)null, connAgents));

        cmLog.debug("processSessionCancelledMsg contact state: " + ((CallContact)rmcmContact).getIaqState());

        // Only contacts in IAQ state QUEUED_WAITING or QUEUED_ALLOCATED are dequeued (reason 5); other states are left alone.
        if ((((CallContact)rmcmContact).getIaqState() == Queuable.QUEUED_WAITING) || (((CallContact)rmcmContact).getIaqState() == Queuable.QUEUED_ALLOCATED)) {
            ((CallContact)rmcmContact).dequeueAll(5, datetime);
        }
    }

    public void processSessionChangedMsg(SessionChangedMsg msg) throws InvalidStateTransitionException {
        // do nothing
    }

    public void processSessionHeldMsg(SessionHeldMsg msg) throws InvalidStateTransitionException {
        // do nothing
    }

    public void processOutboundSessionOfferedMsg(OutboundSessionOfferedMsg msg) throws InvalidStateTransitionException {
        // do nothing
    }

    /**
     * Handles the call being redirected or transferred away from this port. It sorts the
     * destination into one of three cases: a CTI route point, a device that is not a logged-on
     * resource, or a logged-on agent. Each case updates the contact's connected resources and
     * queue state and posts ContactTransferred. Consult transfers between CTI devices return early
     * with only the call type set.
     */
    public void processSessionRedirectedMsg(SessionRedirectedMsg msg) throws InvalidStateTransitionException {
        Contact iefSourceContact = ContactMgr.getRmCmContact(msg.getContactId());
        if (iefSourceContact == null) {
            cmLog.debug("Ignoring msg: "+msg.getDescription()+" because rmcm contact does not exist in ContactMgr");
            return;
        }
        // App contact and state come from the message, so they may differ from the app contact
        // currently attached to the RmCm contact.
        com.cisco.contact.Contact appContact = msg.getAppContact();
        com.cisco.contact.Contact.State state = msg.getState();
        Date datetime = msg.getDate();
        String destRsrc = msg.getDestination();
        Vector connAgents = null;
        Object channelImplId = ContactMgr.getResourceFromContact(iefSourceContact.getICDContactIDStr());

        // Set only on the route-point path with a recorded redirecting resource; it skips the
        // final cancelSessionForContact so the allocated agent is kept.
        boolean attributedBeforeTransferred = false;

        // A consult transfer (departure type 3) to a CTI port or route point only sets the ACMI
        // call type to consult and returns, leaving queues, resources and allocations unchanged.
        if (state instanceof com.cisco.call.CallContact.Transferred) {
            if (RsrcMgr.instance().isCTIPort(destRsrc) || RsrcMgr.instance().isCTIRoutePoint(destRsrc)) {
                int departureType = ((com.cisco.call.CallContact.Transferred)state).getDepartureType();
                // Consult transfer from a CTI port to another CTI device
                if (3 == departureType) {
                    ((CallContact)iefSourceContact).setACMICallType(CallContact.CALLTYPE_CONSULT);
                    StringBuffer traceStr = new StringBuffer("Consult Transfer from CTI port to CTI port scenario discovered in ICDContactAdapter ").append(id);
                    traceStr.append(" .contactTerminated").append(appContact.getId()).append(" ,Originating port=");
                    traceStr.append(channelImplId).append(" ,Destination=").append(destRsrc);
                    cmLog.debug(traceStr.toString());
                    return;
                }
            }
        }

        if (cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("Redirect from CTI port OR CTI Port transferring to unmonitored device scenario discovered in CTIPort ").append(id);
            traceStr.append(" .processSessionRedirectedMsg (").append(appContact.getId()).append(", ");
            traceStr.append(iefSourceContact.getICDContactID()).append(" [").append(iefSourceContact.getICDContactIDStr());
            traceStr.append("])");
            cmLog.debug(traceStr.toString());
        }
        // The destination string is mapped to a resource id; a null or logged-off resource sends
        // processing to the route-point or unmonitored-device branches.
        String rsrcId = RIMgr.instance().getResID(destRsrc);
        Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
        if ((rsrc == null) || (rsrc.getState() == Resource.LOGOFF_STATE)) {

            if (RsrcMgr.instance().isCTIRoutePoint(destRsrc)) {
                if (cmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("destRsrc ").append(destRsrc).append(" is a route point in CTIPort ").append(id);
                    traceStr.append( " .processSessionRedirectedMsg (").append(appContact.getId());
                    traceStr.append(", ").append(iefSourceContact.getICDContactID());
                    traceStr.append(" [").append(iefSourceContact.getICDContactIDStr()).append("])");
                    cmLog.debug(traceStr.toString());
                }
                // A redirecting resource recorded earlier, by this method or by the offer handler,
                // means the call is returning to a route point after a redirect.
                Object redirectingRsrc = ((CallContact)iefSourceContact).getRedirectingRsrc();
                if (redirectingRsrc != null) {
                    attributedBeforeTransferred = true;

                    ((CallContact)iefSourceContact).setRedirectingRsrc(null);

                     // Added for connected party
                    if (iefSourceContact instanceof CallContact) {
                        // The redirecting resource is cast to String here to build the one-element
                        // party list for RsrcDisconnected.
                        cmLog.debug(String.format("CTIPort::processSessionRedirectedMsg() redirectingRsrc{%s}. Posting CMFireRsrcDisconnectedEventReqMsg", redirectingRsrc));
                        Vector<String> connRsrcs = new Vector<String>();
                        connRsrcs.add((String) redirectingRsrc);
                        msgQ.post(new CMFireRsrcDisconnectedEventReqMsg(iefSourceContact, redirectingRsrc, 0, msg.getDate(), connRsrcs));
                        ((CallContact)iefSourceContact).removeConnectedResource(redirectingRsrc);
                    }
                    connAgents = ((CallContact)iefSourceContact).getConnectedAgents();
                    com.cisco.call.CallContact cedAppContact = (com.cisco.call.CallContact)iefSourceContact.getAppContact();
                    CallEventData ced = new CallEventData();
                    if (cedAppContact != null) {
                        ced.setCalledDevice(cedAppContact.getCalledNumber());
                    }
                    int originalSeqNumber = -1 ; // no aggregation for this call
                    if(appContact !=null){
                        originalSeqNumber = appContact.getSeqNum();
                    }
                    
                    // Reported as transferred from the redirecting resource to the route point;
                    // the allocated resource is deliberately kept.
                    msgQ.post(new CMFireContactTransferredEventReqMsg(iefSourceContact, null, appContact, -1, redirectingRsrc, destRsrc, destRsrc, 0, 0, 1, false, msg.getDate(), connAgents, ced,originalSeqNumber));
                    // Do not cancel session when redirecting to route point.

                } else {
                    com.cisco.contact.Contact actualAppContact = ((CallContact)iefSourceContact).getAppContact();
                    // Dequeuing with reason 3 and priority 1 happens only when the RmCm contact
                    // still points at the message's app contact; otherwise the queues are left as
                    // they are.
                    if ( actualAppContact == appContact ) {
                        if (cmLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer("Comparing AppContacts:").append(destRsrc);
                            traceStr.append("Actual AppContact:").append(actualAppContact.getId()).append(" and AppContact from msg:");
                            traceStr.append(appContact.getId()).append(" match. Hence Dequeuing");
                            cmLog.debug(traceStr.toString());
                        }

                        ((CallContact)iefSourceContact).setContactPriority(1);
                        ((CallContact)iefSourceContact).dequeueAll(3, datetime);

                    } else {
                        if (cmLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer("Comparing AppContacts:").append(destRsrc);
                            traceStr.append("Actual AppContact:").append(actualAppContact.getId()).append(" and AppContact from msg:");
                            traceStr.append(appContact.getId()).append(" do not match. Hence will not Dequeue");
                            cmLog.debug(traceStr.toString());
                        }
                    }
                    ((CallContact)iefSourceContact).setRedirectingRsrc(channelImplId);
                    // Added for connected party
                    if (iefSourceContact instanceof CallContact) {
                        ((CallContact)iefSourceContact).removeConnectedResource(channelImplId);
                    }
                    connAgents = ((CallContact)iefSourceContact).getConnectedAgents();
                    com.cisco.call.CallContact cedAppContact = (com.cisco.call.CallContact)iefSourceContact.getAppContact();
                    CallEventData ced = new CallEventData();
                    if (cedAppContact != null) {
                        ced.setCalledDevice(cedAppContact.getCalledNumber());
                    }
                    int originalSeqNumber = -1 ; // no aggregation for this call
                    if(appContact !=null){
                        originalSeqNumber = appContact.getSeqNum();
                    }
                    // Reported as transferred from this port to the route point.
                    msgQ.post(new CMFireContactTransferredEventReqMsg(iefSourceContact, null, appContact, -1, channelImplId, destRsrc, destRsrc, 0, 0,  1, false, msg.getDate(), connAgents, ced,originalSeqNumber));
                }
            } else {
                if (cmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("destRsrc ").append(destRsrc).append(" is an unknown extension in CTIPort ").append(id).append(" .processSessionRedirectedMsg (").append(appContact.getId()).append(", ");
                    traceStr.append(iefSourceContact.getICDContactID()).append(" [");
                    traceStr.append(iefSourceContact.getICDContactIDStr()).append("])");
                    cmLog.debug(traceStr.toString());
                }

                // If agents are connected, the call is handed over to them; otherwise the
                // contact is transferred and disconnected.
                CallContact rmcmContact = (CallContact)ContactMgr.getRmCmContact(iefSourceContact.getICDContactIDStr());
                Vector connectedAgents = null;
                if (rmcmContact != null) {
                    connectedAgents = rmcmContact.getConnectedAgents();
                }

                ((CallContact)iefSourceContact).dequeueAll(3, datetime);

                // With agents still connected the call is handed to them through
                // handleRedirectOfAgentToUnknownScenario; the placing port falls back to
                // channelImplId only when the message names none and the id is a String.
                if ((connectedAgents != null) && (connectedAgents.size() > 0)) {
		  String ctiport = msg.getCtiPortPlacingCall();
		  if (ctiport == null && channelImplId instanceof String) {
		    ctiport = (String) channelImplId;  
		  }
		  handleRedirectOfAgentToUnknownScenario(msg, connectedAgents, destRsrc, datetime, ctiport);
		  ContactEndpointAssoc.remove(iefSourceContact.getICDContactIDStr());
		  if (iefSourceContact instanceof CallContact) {
		    ((CallContact)iefSourceContact).removeConnectedResource(channelImplId);
		  }
                } else {
		  // With no agents connected, the port is detached, ContactTransferred is posted when the
		  // port id is known, and ContactDisconnected with code 2 follows once no agent-type
		  // resource remains.
		  ContactEndpointAssoc.remove(iefSourceContact.getICDContactIDStr());
		  if (iefSourceContact instanceof CallContact) {
		    ((CallContact)iefSourceContact).removeConnectedResource(channelImplId);
		  }
		  if (channelImplId != null) {
                    connAgents = ((CallContact)iefSourceContact).getConnectedAgents();
                    com.cisco.call.CallContact cedAppContact = (com.cisco.call.CallContact)iefSourceContact.getAppContact();
                    CallEventData ced = new CallEventData();
                    if (cedAppContact != null) {
                        ced.setCalledDevice(cedAppContact.getCalledNumber());
                    }
                    int originalSeqNumber = -1 ; // no aggregation for this call
                    if(appContact !=null){
                        originalSeqNumber = appContact.getSeqNum();
                    }                    
                    msgQ.post(new CMFireContactTransferredEventReqMsg(iefSourceContact, null, appContact, -1, channelImplId, destRsrc, destRsrc, 0, 0, 1, false, msg.getDate(), connAgents, ced,originalSeqNumber));
                  }
		  // Counts only agent-type resources, so a remaining non-agent resource does not hold the
		  // disconnect back.
		  if(((CallContact)iefSourceContact).getNumConnectedResourcesTypeAgent() == 0) {
                    connAgents = ((CallContact)iefSourceContact).getConnectedAgents();
                    msgQ.post(new CMFireContactDisconnectedEventReqMsg(iefSourceContact, null, 0, 2, null, msg.getDate(), connAgents));
		  }
                }
            }

        } else {
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("destRsrc ").append(destRsrc).append(" is a logged-on agent's extension in CTIPort ").append(id);
                traceStr.append(" .processSessionRedirectedMsg (").append(appContact.getId());
                traceStr.append(", ").append(iefSourceContact.getICDContactID()).append(" [");
                traceStr.append(iefSourceContact.getICDContactIDStr()).append("])");
                cmLog.debug(traceStr.toString());
            }

            ((CallContact)iefSourceContact).dequeueAll(3, datetime);

            // Without a session the new agent call contact cannot be added, so the method returns
            // before any association change and before the final cancel.
            Session session = appContact.getSession();
            if (session == null) {
                if (cmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("session is null in CTIPort ").append(id);
                    traceStr.append(" .processSessionRedirectedMsg (").append(appContact.getId());
                    traceStr.append(", ").append(iefSourceContact.getICDContactID());
                    traceStr.append(" [").append(iefSourceContact.getICDContactIDStr()).append("])");
                    cmLog.debug(traceStr.toString());
                }
                return;
            }

            Object mappingId = appContact.getImplId();
            // The new agent call contact reuses the old app contact's impl id as its mapping id,
            // gets arrival type 1 and the original calling number, and is put in the received
            // state.
            GenericAgentCallContact jacc = new GenericAgentCallContact(mappingId);
            jacc.setArrivalType(1);
            jacc.received();

            jacc.setCallObjectData(null);
            String origCallingNumber = ((com.cisco.call.CallContact)appContact).getCallingNumber();
            jacc.setTheCallingNumber(origCallingNumber);

            try {
                if (cmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Session ").append(session.getId());
                    traceStr.append(" .addContact(").append(jacc.getId()).append(") in CTIPort ").append(id);
                    traceStr.append(" .processSessionRedirectedMsg (").append(appContact.getId()).append(", ");
                    traceStr.append(iefSourceContact.getICDContactID()).append(" [").append(iefSourceContact.getICDContactIDStr());
                    traceStr.append("] (").append(iefSourceContact.getId()).append("))");
                    cmLog.debug(traceStr.toString());
                }
                // Session add failures are logged and processing continues, so the RmCm contact is
                // still repointed to the new contact.
                ContactMgr.instance().addAppContactToSession(jacc, session, false);
            } catch (IllegalSessionStateException e) {
                cmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {ContactMgr.getModuleInfo(), e, session});
            } catch (IllegalContactStateException e) {
                cmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {ContactMgr.getModuleInfo(), e, session, jacc});
            }

            ICDChannel icdChannel = null;
            CallDataContext callDataContext = null;
            try {
                icdChannel = (ICDChannel)jacc.getChannel(ICDChannel.class);
                callDataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(),jacc.getImplId().toString());
            } catch (ContactInactiveException e) {
                cmLog.log("CONTACT_INACTIVE_EXCEPTION", new Object[] {ContactMgr.getModuleInfo(), e, jacc});
            }
            // point iefSourceContact to the new agent call contact
            iefSourceContact.setAppContact(jacc);
            if (icdChannel != null) {
                icdChannel.setICDContact(iefSourceContact);
            }
            if (callDataContext == null) {
                if (cmLog.isEnabled(DEBUG)) {
                    cmLog.debug("WARNING!!! CTIPort.processSessionRedirectedMsg: callDataContext is null");
                }
            }

            ContactEndpointAssoc.remove(iefSourceContact.getICDContactIDStr());
            // Added for connected party
            if (iefSourceContact instanceof CallContact) {
                ((CallContact)iefSourceContact).removeConnectedResource(channelImplId);
            }
            if (channelImplId != null) {
            connAgents = ((CallContact)iefSourceContact).getConnectedAgents();
            com.cisco.call.CallContact cedAppContact = (com.cisco.call.CallContact)iefSourceContact.getAppContact();
            CallEventData ced = new CallEventData();

            if (cedAppContact != null) {
                ced.setCalledDevice(cedAppContact.getCalledNumber());
            }
            int originalSeqNumber = -1 ; // no aggregation for this call
            if(appContact !=null){
                originalSeqNumber = appContact.getSeqNum();
            }            
            // This post passes the Resource object as the destination argument, while the other
            // branches pass the destination string.
            msgQ.post(new CMFireContactTransferredEventReqMsg(iefSourceContact, null, appContact, -1, channelImplId, rsrc, destRsrc, 0, 0, 1, false, msg.getDate(), connAgents, ced,originalSeqNumber));
            }
            ((Agent)rsrc).startTimerForRedirectFwd(iefSourceContact.getICDContactIDStr());
        }

        // Releases any allocated resource with reason 4, except on the route-point path that kept
        // it.
        if (!attributedBeforeTransferred) {
            cancelSessionForContact(iefSourceContact);
        }
    }

    public void processSessionConferencedMsg(SessionConferencedMsg msg) throws InvalidStateTransitionException {
        // do nothing
    }

    public void processSessionConferenceEndMsg(SessionConferenceEndMsg msg) throws InvalidStateTransitionException {
        // do nothing
    }

    public void processOutboundSessionEstablishedMsg(OutboundSessionEstablishedMsg msg) throws InvalidStateTransitionException {
        // do nothing
    }

    public void processSessionInvalidMsg(SessionInvalidMsg msg) throws InvalidStateTransitionException {
        // do nothing
    }

    public void processSessionFailedMsg(SessionFailedMsg msg) throws InvalidStateTransitionException {
    }

    public void processSessionTransferEndMsg(SessionTransferEndMsg msg) throws InvalidStateTransitionException {
        // no-op
    }

    public void processSessionFeatureCancelledMsg(SessionFeatureCancelledMsg msg) throws InvalidStateTransitionException {
        // no-op
    }


    /* Attaches a new agent call contact to the connected agent's session and posts the transfer of the call to the unknown destination */
    private void handleRedirectOfAgentToUnknownScenario(SessionRedirectedMsg msg, Vector connectedAgents, String destination, Date datetime,String ctiPortPlacingCall) {
        // The caller already holds this contact; it is fetched again here and a missing contact
        // ends the method with nothing posted.
        Contact iefSourceContact = ContactMgr.getRmCmContact(msg.getContactId());
        if (iefSourceContact == null) {
            if (cmLog.isEnabled(DEBUG)) {
                cmLog.debug("RMCM contact null while processing message = " + msg.getDescription());
            }
            return;
        }
        com.cisco.contact.Contact appContact = iefSourceContact.getAppContact();
        if (cmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer ("ICDContactAdapter ").append(id).append(" : handleRedirectOfAgentToUnknownScenario for App FW contact ");
            traceStr.append(appContact.getId()).append(", iefSourceContact is ");
            traceStr.append(iefSourceContact.getICDContactID()).append(" [").append(iefSourceContact.getICDContactIDStr());
            traceStr.append("] (").append(iefSourceContact.getId()).append(")");
            cmLog.debug(traceStr.toString());
        }

        Agent agent = null;
        ContactInfo contactInfo = null;

        CallEventData callObjData = null;
        com.cisco.contact.Contact appContactInAgentsTable = null;

        // Takes the first connected agent whose contact info gives both call data and an app
        // contact. Without call data and an app contact the method returns with nothing posted.
        for (int i = 0; i < connectedAgents.size(); i++) {
            // Takes contact info for this call from each connected agent in order, reading its
            // RmCm contact's app contact and its call data.
            agent = (Agent) connectedAgents.elementAt(i);
            contactInfo = agent.getContactInfo(iefSourceContact.getICDContactIDStr());
            if (contactInfo != null) {
                Contact rmcmContactInAgentsTable = contactInfo.getContactObj();
                if (rmcmContactInAgentsTable != null) {
                    appContactInAgentsTable = rmcmContactInAgentsTable.getAppContact();
                }
                callObjData = contactInfo.getCallObjectData();
                if ((callObjData != null) && (appContactInAgentsTable != null)) {
                    break;
                }
            }
        }

        // Without both call data and an app contact from some agent, nothing is created or posted.
        if ((callObjData == null) || (appContactInAgentsTable == null)) {
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("Couldn't get CiscoCall object in ICDContactAdapter ");
                traceStr.append(id).append(" : handleRedirectOfAgentToUnknownScenario for App FW contact ");
                traceStr.append(appContact.getId()).append(", iefSourceContact is ").append(iefSourceContact.getICDContactID());
                traceStr.append(" [").append(iefSourceContact.getICDContactIDStr()).append("] (").append(iefSourceContact.getId()).append(")");
                cmLog.debug(traceStr.toString());
            }
            return;
        }

        // A throwaway RmCm contact is built only to obtain a new agent call contact from the call
        // data; that app contact is then associated with the real RmCm contact, without an
        // adapter.
        CallContact dummyRmCmContact = CallContact.createRmCmCallContact(SubsystemRmCm.instance().getCallControlType (), callObjData,new com.cisco.contact.Contact.ReceivedImpl());

        CallContact rmcmContact = (CallContact)ContactMgr.getRmCmContact(iefSourceContact.getICDContactIDStr());
        AgentCallContact finalACC = (AgentCallContact) dummyRmCmContact.getAppContact();
        ContactMgr.instance().associateAppWithRmCmContact(finalACC, rmcmContact, null);

        Object mappingId = appContactInAgentsTable.getImplId();
        // The session is looked up by the agent-side app contact's impl id and is not created; a
        // missing session returns after the association above has already been made.
        Session session = Session.getSession(mappingId, false);
        if (session == null) {
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer ("Session is null in ICDContactAdapter ").append(id);
                traceStr.append(" : handleRedirectOfAgentToUnknownScenario for App FW contact ");
                traceStr.append(appContact.getId()).append(", iefSourceContact is ").append(iefSourceContact.getICDContactID());
                traceStr.append(" [").append(iefSourceContact.getICDContactIDStr()).append("] (").append(iefSourceContact.getId()).append(")");
                cmLog.debug(traceStr.toString());
            }
            return;
        } else {
            try {
                ContactMgr.instance().addAppContactToSession(finalACC, session, false);
            } catch (IllegalSessionStateException e) {
                cmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, session});
            } catch (IllegalContactStateException e) {
                cmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {ContactMgr.getModuleInfo(), e, session, finalACC});
            }
        }

        GenericAgentCallContact jacc = null;

        // The agent-side app contact is marked transferred to the destination only when it is a
        // GenericAgentCallContact.
        if (appContactInAgentsTable instanceof GenericAgentCallContact) {
            jacc = (GenericAgentCallContact) appContactInAgentsTable;
            jacc.transferred(destination);
        }

        Vector connAgents = rmcmContact.getConnectedAgents();
        com.cisco.call.CallContact cedAppContact = (com.cisco.call.CallContact)rmcmContact.getAppContact();
        CallEventData ced = new CallEventData();
        if (cedAppContact != null) {
            ced.setCalledDevice(cedAppContact.getCalledNumber());
        }
        
        //Finding the list of the parties currently connected for the split call 
        Vector connRsrcs = rmcmContact.getConnectedResources();
        Vector connParties = new Vector();
        for(int i=0;i<connRsrcs.size();i++) {
            if(connRsrcs.get(i) instanceof Agent) {
                connParties.add(((Agent)connRsrcs.get(i)).getIaqExtension());
            }
            else if (connRsrcs.get(i) instanceof String) {
            	// Skip the CTI port that placed the call
            	String port = (String)connRsrcs.get(i);
            	// Ports are compared case-insensitively against the placing port; a null placing
            	// port never matches, so every port is kept.
            	if(!port.equalsIgnoreCase(ctiPortPlacingCall))
            		connParties.add(connRsrcs.get(i));
            }
        }

		com.cisco.call.CallContact callContact = (com.cisco.call.CallContact)rmcmContact.getAppContact();
		
 		//Adding the calling Party
		if (!connParties.contains(callContact.getCallingNumber())) {
			connParties.add(callContact.getCallingNumber());
		}
 		//Adding the destination which the call is transferred
		if (!connParties.contains(destination)) {
			connParties.add(destination);
		}
		
		if (cmLog.isEnabled(DEBUG)) {
		    StringBuffer traceStr = new StringBuffer(" Connected parties: ");
		    for (int i=0; i<connParties.size(); i++) {
		        traceStr.append((String)connParties.get(i) + " ");
		    }
		    cmLog.debug("Contact: "+ rmcmContact.getAllIdsStr() + traceStr);
		}
	        
        ced.setConnectedPartyDevices(connParties);
        int originalSeqNumber = -1 ; // no aggregation for this call
        if(appContactInAgentsTable !=null){
            originalSeqNumber = appContactInAgentsTable.getSeqNum();
        }        
        // Reported as transferred from the placing port, with the agent-side app contact and its
        // sequence number; this post passes true for the boolean argument where the other
        // transferred posts pass false.
        msgQ.post(new CMFireContactTransferredEventReqMsg(rmcmContact, null, appContactInAgentsTable, -1, ctiPortPlacingCall, destination, destination, 0, 0, connParties.size(), true, datetime, connAgents, ced,originalSeqNumber));
        // The new agent call contact is answered only after the transferred event has been posted.
        finalACC.answered();
    }

    /**
     * Cancels the session of any resource still allocated to the contact with reason 4 and clears
     * the allocation, so a second call only logs. The contact must be a CallContact, since it is
     * cast without a check.
     */
    private void cancelSessionForContact(Contact contact) {
        Resource rsrc = ((CallContact)contact).getAllocatedResource();
        if (rsrc != null) {
            RsrcMgr.instance().cancelSession(rsrc, contact, 4);
            ((CallContact)contact).setAllocatedResource(null);
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("rsrc is:").append(rsrc.getID()).append(" in ICDContactAdapter ").append(id);
                traceStr.append(" .cancelSessionForContact(").append(contact.getICDContactID());
                traceStr.append(" [").append(contact.getICDContactIDStr()).append("])");
                cmLog.debug(traceStr.toString());
            }
        } else {
            if (cmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer ("rsrc is null in ICDContactAdapter ").append(id);
                traceStr.append(" .cancelSessionForContact(").append(contact.getICDContactID());
                traceStr.append(" [").append(contact.getICDContactIDStr()).append("])");
                cmLog.debug(traceStr.toString());
            }
        }
    }
}
