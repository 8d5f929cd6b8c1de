/*
 * Handles session-offered messages for an agent resource. Inbound offers go through
 * processSessionOfferedMsg and outbound offers through processOutboundSessionOfferedMsg, and both
 * end in processSessionOfferedMsgCommon. The inbound path cancels any pending redirect/forward
 * timer for the call and gets or creates a session keyed on a mapping id. If no call contact is
 * registered yet, it creates one and posts a contact-created request to cmMsgQ. The outbound path
 * passes the offer through three guard helpers and drops external app contacts. The common path
 * records this agent among the contact's connected agents, posts presented or conferenced requests
 * to cmMsgQ, and may move the agent to a new state through setState; the primary-consult fields
 * and workFromAutoWork carry information from one offer to the next.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.app.Application;
import com.cisco.call.CallDataContext;
import com.cisco.executor.ClockDaemon;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.Session;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactConferencedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactCreatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactPresentedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSessionOfferedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionOfferedMsg;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Agent resource that reacts to session-offered messages. Both public handlers and the common
 * helper are synchronized on the instance, so offers for one agent are processed one at a time.
 */
public class Agent extends Resource implements LogLevels, LogRealTimeFailures, Mnemonics,
                                               SessionMsgHandler
{

    /** Queue for CM event request messages */
    protected MsgQ cmMsgQ = null;

    /**
     * Contacts being monitored by this agent. Every offer that reaches
     * processSessionOfferedMsgCommon reads its size, so it must be assigned before then.
     */
    private Hashtable monitoringContacts = null;

    /**
     * Set to true in processSessionOfferedMsgCommon whenever a class 3 offer passes through it.
     */
    private boolean offeringSecConsult = false;
    /**
     * Set when a class 3 offer arrives while state is 8, SubsystemRmCm.agentUnavailRNA is on and
     * prevState is not 8; in that case prevState is also forced to 2.
     */
    private boolean offeringSecConsultWorkState = false;
    /**
     * Details of the primary consult call, filled in from a class 2 inbound offer. All three are
     * reset to -1 or null on an inbound offer when state is not 9 or the offer is class 2; for
     * class 2 the reset runs first and the fields are then refilled.
     */
    private int primaryConsultContactId = -1;
    private String primaryConsultContactIdStr = null;
    private String primaryConsultCallerStr = null;

    /**
     * Assigned here, before the first processSessionOfferedMsg, which synchronizes on it.
     */
    private Object redirectFwdLock = new Object();
    /**
     * Runs the redirect/forward timers. A timer is cancelled in processSessionOfferedMsg when a
     * new offer arrives for the same call.
     */
    private ClockDaemon redirectFwdClockDaemon = new ClockDaemon("REDIRECT_FWD", rmLog);
    /**
     * Pending redirect/forward timers keyed by the call id string. An entry is removed at the same
     * moment its timer is cancelled, so a key with no live timer is not left behind.
     */
    private Hashtable redirectFwdTimerTable = new Hashtable(5);

    // Set when a secondary consult is offered while the agent is in WORK state
    // due to Auto-Work.
    protected boolean workFromAutoWork = false;

    /**
     * Returns true unless the called address resolves to a resource whose state is not 1, or is a
     * CTI route point. For example, an address mapped to a resource in state 5 gives false, and
     * the caller drops the offer. An address that maps to no resource and is not a route point
     * gives true.
     */
    private boolean isDestinationNonAgent(String msgProcessing, Resource rsrc, String contactId,
                                          String calledAddr)
    {
        boolean retVal = true;

        String calledRsrcId = RIMgr.instance().getResID(calledAddr);
        Resource calledRsrc = RsrcMgr.instance().getResource(calledRsrcId);
        if (((calledRsrc != null) && (calledRsrc.getState() != 1)) ||
            RsrcMgr.instance().isCTIRoutePoint(calledAddr))
        {
            retVal = false;
            if (rmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(msgProcessing)
                        .append(" ")
                        .append(contactId)
                        .append(" ")
                        .append(rsrc.getID())
                        .append(" being ignored because dest isn't a non-agent or a logged-out agent");
                rmLog.debug(DEBUG, traceStr.toString());
            }
        }
        return retVal;
    }

    /**
     * Returns true only when contact is null, with a DEBUG trace, so the caller can stop early.
     * The rsrc argument is used only for its id in the trace.
     */
    private boolean isRmCmContactNull(String msgProcessing, Resource rsrc, String contactId,
                                      Contact contact)
    {
        boolean retVal = false;
        if (contact == null)
        {
            retVal = true;
            if (rmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(msgProcessing)
                        .append(" ")
                        .append(contactId)
                        .append(" ")
                        .append(rsrc.getID())
                        .append(" being ignored because RmCm is null");
                rmLog.debug(DEBUG, traceStr.toString());
            }
        }
        return retVal;
    }

    /**
     * Returns true only for call class 1 or 4. Class 2, for example, gives false and a DEBUG
     * trace.
     */
    private boolean isNonIAQContactToUnobservedParty(String msgProcessing, Resource rsrc,
                                                     String contactId, int callClass)
    {
        boolean retVal = true;

        if ((callClass != 1) && (callClass != 4))
        {
            retVal = false;
            if (rmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(msgProcessing)
                        .append(" ")
                        .append(contactId)
                        .append(" ")
                        .append(rsrc.getID())
                        .append(" being ignored because it isn't for non-IAQ call");
                rmLog.debug(DEBUG, traceStr.toString());
            }
        }
        return retVal;
    }

    /**
     * Outbound offers are dropped at the first guard that fails, in this order: destination check,
     * RmCm contact lookup, call class check, then an external app contact. Only offers that pass
     * all four reach the common path.
     */
    @Override
    public synchronized void processOutboundSessionOfferedMsg(OutboundSessionOfferedMsg msg)
            throws InvalidStateTransitionException
    {

        String operation = "processOutboundSessionOfferedMsg";
        if (rmLog.isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id)
                    .append(" ")
                    .append(operation)
                    .append("(")
                    .append(msg.getDescription())
                    .append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        // The target resource is fetched only so its id can appear in the guard helpers' traces;
        // it is dereferenced there when DEBUG is on.
        String rsrcId = msg.getContactTargetId();
        Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
        String contactId = msg.getContactId();
        String calledAddr = msg.getCallObjectData().getCalledDevice();

        // A null called address is only traced; processing continues and the null is passed to
        // isDestinationNonAgent.
        if (calledAddr == null && rmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id)
                    .append(" ")
                    .append(operation)
                    .append("(")
                    .append(msg.getDescription())
                    .append(")");
            traceStr.append(" - getCalledAddress returned NULL for this call.");
            rmLog.debug(DEBUG, traceStr.toString());
        }

        if (!(isDestinationNonAgent(operation, rsrc, contactId, calledAddr)))
        {
            return;
        }

        // Unlike the inbound path, the outbound path never creates a contact. An outbound offer
        // whose call id has no registered RmCm contact is ignored.
        String mappingId = msg.getCallObjectData().getCallID().toString();
        Contact contact = ContactMgr.getRmCmContact(mappingId);
        if (isRmCmContactNull(operation, rsrc, contactId, contact))
        {
            return;
        }

        // Outbound offers of any class other than 1 or 4 stop here; only class 1 or 4 goes on.
        if (!isNonIAQContactToUnobservedParty(operation, rsrc, contactId, msg.getContactClass()))
        {
            return;
        }

        com.cisco.contact.Contact appContact = null;
        appContact = contact.getAppContact();
        // App contacts that ContactMgr reports as external stop here, before any event is posted
        // or any state changes.
        if (appContact != null)
        {
            if (ContactMgr.isAppContactExternal(appContact))
            {
                if (rmLog.isEnabled(DEBUG))
                {
                    StringBuffer traceStr = new StringBuffer("OutboundSessionOfferedMsg being ignored because appContact for RmCmContact [");
                    traceStr.append(contact.getContactId())
                            .append("] is of type (JTAPI/SIP)CallContact");
                    rmLog.debug(traceStr.toString());
                }
                return;
            }
        }

        // The message's call object data is passed both as the call data and as the event data to
        // fill, so the common path's setters write into that object.
        processSessionOfferedMsgCommon(contact, msg.getContactClass(),
                                       msg.getSecondaryContactId(), msg.getCallObjectData(),
                                       msg.getDescription(), msg.getDate(), msg.getCallObjectData());
    }

    /**
     * Inbound offers run under both the instance monitor and redirectFwdLock, so they cannot
     * overlap with other code that holds redirectFwdLock.
     */
    @Override
    public synchronized void processSessionOfferedMsg(SessionOfferedMsg msg)
            throws InvalidStateTransitionException
    {
        // Block session messages while redirect/forward handling holds the lock.
        synchronized (redirectFwdLock)
        {
            String operation = "processSessionOfferedMsg";
            if (rmLog.isEnabled(XDEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id)
                        .append(" ")
                        .append(operation)
                        .append("(")
                        .append(msg.getDescription())
                        .append(")");
                rmLog.debug(XDEBUG, traceStr.toString());
            }

            // Clears the primary consult details unless the agent is in state 9 and the offer is
            // not class 2. Offers of other classes arriving in state 9 therefore keep the recorded
            // primary consult.
            if ((getState() != 9) || (msg.getContactClass() == 2))
            {
                primaryConsultContactId = -1;
                primaryConsultContactIdStr = null;
                primaryConsultCallerStr = null;
            }

            String rsrcId = msg.getContactTargetId();
            Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
            int callClass = msg.getContactClass();
            CallEventData callObjData = msg.getCallObjectData();
            String callId = callObjData.getCallID().toString();
            // The call is registered as active before any filtering, so the class and contact
            // checks below do not affect this step.
            addActiveCall(callId);
            // Numeric form of the call id, used as the primary consult id and passed to
            // createContactForCall.
            int callIDInt = new CallContactID(callObjData.getCallID()).intValue();
            String callerID = callObjData.getCallingDevice();

            // If we were waiting for a release i.e. timer for this agent
            // corresponding to this contact is running then cancel the timer
            // since we got new session offered for it.
            Object timer = redirectFwdTimerTable.get(callId);
            // A live timer for this call id means a release was awaited; the new offer supersedes
            // it, so the timer is cancelled and its table entry removed.
            if (timer != null)
            {
                if (rmLog.isEnabled(DEBUG))
                {
                    rmLog.debug("Cancelling redirectFwd timer for contact:" + callId);
                }
                redirectFwdClockDaemon.cancel(timer);
                redirectFwdTimerTable.remove(callId);
            }

            Object mappingIdObj = callObjData.getCallID();
            String icdContactIDStr = null;
            // For class 2, the session key and the contact lookup key come from the resource's IAQ
            // contact rather than from this call, so this call shares the session of that contact.
            // This call's ids and caller are kept as the primary consult.
            if (callClass == 2)
            {
                Contact icdContact = rsrc.getIAQContact();
                com.cisco.contact.Contact appContact = icdContact.getAppContact();
                mappingIdObj = appContact.getImplId();
                icdContactIDStr = icdContact.getICDContactIDStr();
                primaryConsultContactId = callIDInt;
                primaryConsultContactIdStr = callId;
                primaryConsultCallerStr = callerID;
            }
            else
            {
                // For other classes, the call id serves as both the session key and the contact
                // lookup key.
                icdContactIDStr = mappingIdObj.toString();
            }

            // Session timeout of 3 minutes for both call control types.
            long sessionTimeout = 0L;
            if (SubsystemRmCm.instance().getCallControlType() == 0)
            {
                sessionTimeout = 180000L;
            }
            else if (SubsystemRmCm.instance().getCallControlType() == 1)
            {
                sessionTimeout = 180000L;
            }

            // Get or create the session for the mapping id
            Session session = Session.getSession(mappingIdObj, sessionTimeout);

            // A contact is created only when none is registered under the lookup key. Otherwise
            // the existing contact is passed on and no created event is posted.
            Contact callContact = ContactMgr.getRmCmContact(icdContactIDStr);
            if (callContact == null)
            {
                CallContact newCallContact = createContactForCall(callObjData, session, false,
                                                                  callIDInt, callId, rsrc.getID(),
                                                                  callClass,
                                                                  new com.cisco.contact.Contact.ReceivedImpl(),
                                                                  true);
                // Set the contact type and ACMI call type for non-IAQ calls
                if ((callClass == 1) || (callClass == 4))
                {
                    newCallContact.setContactType(callClass);
                    newCallContact.setACMICallType(6);
                }
                callContact = newCallContact;
                // The app contact may be null, in which case the created event carries only the
                // event device.
                com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) callContact.getAppContact();

                CallEventData ced = new CallEventData();
                ced.setEventDevice(callObjData.getEventDevice());
                if (appContact != null)
                {
                    String callerEnteredDigits = null;
                    // Caller-entered digits are read from variable index 3 of the call's data
                    // context.
                    CallDataContext callDataContext = getCallDataContext(appContact);
                    callerEnteredDigits = callDataContext.getVariable(3);
                    ced.setANI(getCallingNumber(appContact));
                    ced.setDNIS(appContact.getCalledNumber());
                    ced.setDialedNumber(appContact.getOriginalCalledNumber());
                    ced.setCallerEnteredDigits(callerEnteredDigits);
                    ced.setUserToUserInfo(appContact.getUserToUserInfo());
                }
                // The created request is posted before processSessionOfferedMsgCommon runs, so it
                // is queued ahead of any presented or conferenced request for the same call.
                cmMsgQ.post(new CMFireContactCreatedEventReqMsg(callContact, callClass,
                                                                msg.getDate(),
                                                                ((CallContact) callContact).getConnectedAgents(),
                                                                callObjData.getEventDevice(), ced));
            }

            CallEventData cedForSessionOffered = msg.getCallObjectData();
            processSessionOfferedMsgCommon(callContact, callClass, msg.getSecondaryContactId(),
                                           callObjData, msg.getDescription(), msg.getDate(),
                                           cedForSessionOffered);
        }
    }

    /**
     * Shared tail of both offer handlers. It posts presented or conferenced requests by call class
     * and then derives a new agent state from the current state, the class and the contact's
     * extension type. Several branches return early and skip the TPCC callback and the state
     * change.
     */
    private synchronized void processSessionOfferedMsgCommon(Contact contact, int callClass,
                                                             CallContactID secondaryContactId,
                                                             CallEventData callObjData,
                                                             String msgDescription, Date date,
                                                             CallEventData ced)
            throws InvalidStateTransitionException
    {

        int serverReasoncode = -1;
        String callId = callObjData.getCallID().toString();
        int seqNum = contact.getAppContact().getSeqNum();
        String contactId = ((CallContact) contact).getOriginalCallID();
        ESD selectedEsd = ((CallContact) contact).getSelectedEsd();
        // Monitoring runs when this agent, or the contact's selected ESD, has monitoring contacts.
        if (monitoringContacts.size() > 0 ||
            (selectedEsd != null && selectedEsd.getMonitoringContacts().size() > 0))
        {
            processMonitoringContacts(contact, callClass, msgDescription);
        }

        if (callClass == 3)
        {
            offeringSecConsult = true;
        }

        // This agent is added to the contact's connected agents once; the contains check keeps it
        // from appearing twice.
        Vector connAgents = null;
        if (contact != null)
        {
            connAgents = ((CallContact) contact).getConnectedAgents();
            if (!connAgents.contains(this))
            {
                connAgents.addElement(this);
            }
        }

        // In the class 2 branch, events are posted for the agent's own IAQ contact rather than the
        // passed contact.
        if (callClass == 2)
        {
            Contact ct = getIAQContact();
            // With no IAQ contact on the agent, the offer ends here without any state change. If
            // the passed contact still has connected resources it is left alone; otherwise it is
            // cleaned up through ContactMgr.
            if (ct == null)
            {
                Vector connRsrc = ((CallContact) contact).getConnectedResources();
                if (connRsrc.size() != 0)
                {
                    if (rmLog.isEnabled(DEBUG))
                    {
                        rmLog.debug(DEBUG, "processSessionOfferedMsg, ct does not exist in agent's ct table and has no connected rsrcs");
                    }
                    return;
                }
                else
                {
                    if (rmLog.isEnabled(DEBUG))
                    {
                        rmLog.debug(DEBUG, "processSessionOfferedMsg, clean up ct: "+contact.getICDContactIDStr());
                    }
                    ContactMgr.cleanupContact(contact.getICDContactIDStr(), true);
                    return;
                }
            }
            com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) ct.getAppContact();
            // The outbound path can supply null event data, so a fresh object is made before the
            // setters below.
            if (ced == null)
            {
                ced = new CallEventData();
            }
            String extension = null;
            if (appContact != null)
            {
                extension = getCallingNumber(appContact);
                ced.setCallingDevice(extension);
                ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                Application app = appContact.getApplication();
                // The app id is -1 when the app contact has no application.
                ced.setAppId(app != null ? app.getCfg().getId() : -1);
            }
            cmMsgQ.post(new CMFireContactPresentedEventReqMsg(ct, this, callClass,
                                                              secondaryContactId, seqNum, false,
                                                              date, connAgents, ced));

            // if this is a queued conference
            if (((CallContact) contact).isConferenceQueued())
            {
                Vector connectedPartyDevices = ced.getConnectedPartyDevices();
                if (rmLog.isEnabled(XDEBUG4))
                {
                    StringBuffer traceStr = new StringBuffer("connectedPartyDevices.size() = ");
                    traceStr.append(connectedPartyDevices.size());
                    rmLog.debug(traceStr.toString());
                    for (int k = 0; k < connectedPartyDevices.size(); k++)
                    {
                        traceStr = new StringBuffer("connectedPartyDevices[");
                        traceStr.append(k).append("] = ").append(connectedPartyDevices.get(k));
                        rmLog.debug(traceStr.toString());
                    }
                }

                if (connectedPartyDevices.size() > 3)
                {
                    if (rmLog.isEnabled(XDEBUG4))
                    {
                        StringBuffer traceStr = new StringBuffer("post another conference ");
                        traceStr.append("event now with the same primary and secondary contact: ");
                        traceStr.append(contactId);
                        rmLog.debug(traceStr.toString());
                    }

                    // look up controller resource
                    Resource controller_resource = null;

                    // The controller is looked up by the contact's controller extension. The
                    // result is passed on as it is, even when it is null.
                    controller_resource = RsrcMgr.instance()
                                                 .getResourceFromExtension(((CallContact) contact).getControllerExtension());

                    ced.setConferenceController(controller_resource);

                    // generate conference event again
                    cmMsgQ.post(new CMFireContactConferencedEventReqMsg(ct, ct, controller_resource,
                                                                        this, callClass, callClass,
                                                                        connectedPartyDevices.size(),
                                                                        date, connAgents, ced));
                }
                else
                {
                    ((CallContact) contact).setConferenceQueued(false);

                    if (rmLog.isEnabled(XDEBUG4))
                    {
                        StringBuffer traceStr = new StringBuffer("connectedPartyDevices.size()");
                        traceStr.append(" NOT > 3. Reseting conference queued flag for contact: ");
                        traceStr.append(contactId);
                        rmLog.debug(XDEBUG4, traceStr.toString());
                    }
                }
            }

        }
        else if ((callClass == 3) || (callClass == 1) || (callClass == 4))
        {

            // See if this is a redirect from Work Flow.
            boolean isRedirectFromWF = false;
            // A contact of type 0 whose class counts as non-ICD-related is treated as a redirect
            // from Work Flow and changed to type 1. Later offers for the same contact therefore no
            // longer take this path.
            if ((((CallContact) contact).getContactType() == 0) &&
                (RIMgr.isNonICDRelatedContact(callClass)))
            {
                isRedirectFromWF = true;
                ((CallContact) contact).setContactType(1);
            }

            // The first offer of this contact to the agent adds it to the agent's contact table
            // and posts a presented request that carries the redirect flag.
            if (getContact(contactId) == null)
            {
                addContact(contact, callClass, callObjData, false);
                com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) contact.getAppContact();
                if (appContact != null)
                {
                    ced.setCallingDevice(getCallingNumber(appContact));
                    ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                    Application app = appContact.getApplication();
                    ced.setAppId(app != null ? app.getCfg().getId() : -1);
                    if (isRedirectFromWF)
                    {
                        // For a Work Flow redirect, the dialed number is the called device, or
                        // "Unknown" when that is null.
                        String calledAddr = "Unknown";
                        if (callObjData.getCalledDevice() != null)
                        {
                            calledAddr = callObjData.getCalledDevice();
                        }
                        ced.setDialedNumber(calledAddr);
                    }
                }
                cmMsgQ.post(new CMFireContactPresentedEventReqMsg(contact, this, callClass,
                                                                  secondaryContactId, seqNum,
                                                                  isRedirectFromWF, date,
                                                                  connAgents, ced));
            }
            else
            { // if contact already exist
                // For a contact the agent already holds, three cases are checked in order. Each
                // posts a presented request with the redirect flag false; if none matches, the
                // method returns without posting.
                com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) contact.getAppContact();
                String destDN = appContact.getCalledNumber();

                // Add calling device, redirect and application info to the CEDs.
                if (appContact != null)
                {
                    ced.setCallingDevice(getCallingNumber(appContact));
                    ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
                    Application app = appContact.getApplication();
                    ced.setAppId(app != null ? app.getCfg().getId() : -1);
                }

                String callingRsrc = RIMgr.instance()
                                          .getResID(getCallingNumber(appContact));

                String calledRsrc = RIMgr.instance()
                                         .getResID(destDN);

                // Case one: the called extension maps to no resource, or to one in state 1, and
                // the calling number equals the agent's IAQ extension. It posts and returns,
                // skipping the TPCC callback and the state change.
                if (((RsrcMgr.instance().getResourceFromExtension(destDN) == null) ||
                     ((RsrcMgr.instance().getResourceFromExtension(destDN) != null) &&
                      (RsrcMgr.instance().getResourceFromExtension(destDN).getState() ==
                       1))) &&
                    (getCallingNumber(appContact).equals(getIaqExtension())))
                {
                    cmMsgQ.post(new CMFireContactPresentedEventReqMsg(contact, this, callClass,
                                                                      secondaryContactId, seqNum,
                                                                      false, date, connAgents,
                                                                      ced));
                    return;
                }
                else if (((calledRsrc != null) && (calledRsrc.equals(callingRsrc))) &&
                         ((destDN != null) && (!(destDN.equals(getCallingNumber(appContact))))))
                {
                    if (rmLog.isEnabled(DEBUG))
                    {
                        StringBuffer traceStr = new StringBuffer("Agent is trying to initiate a call between his own extensions, because both calling and called extns are different but they belong to the same agent. ");
                        rmLog.debug(traceStr.toString());
                    }

                    // Mark the call and update the contact's extension type
                    if (contact != null && (contact instanceof CallContact))
                    {
                        ((CallContact) contact).setCallBetweenExtsOfSameAgent(true);
                        super.updateContactExtTypeMap(((CallContact) contact).getICDContactID(),
                                                      ced);
                    }

                    cmMsgQ.post(new CMFireContactPresentedEventReqMsg(contact, this, callClass,
                                                                      secondaryContactId, seqNum,
                                                                      false, date, connAgents,
                                                                      ced));
                }
                else if (getContactXferredBetweenSameAgentExtns(contact))
                {
                    rmLog.debug("Posting Presented event after contact is transferred to other extension of agent" +
                                this.getID());

                    cmMsgQ.post(new CMFireContactPresentedEventReqMsg(contact, this, callClass,
                                                                      secondaryContactId, seqNum,
                                                                      false, date, connAgents,
                                                                      ced));
                }
                else
                {
                    // No case matched, so the offer is dropped without an event or a state change.
                    if (rmLog.isEnabled(DEBUG))
                    {
                        StringBuffer traceStr = new StringBuffer("Not posting ContactPresentedEvent from Agent.processSessionOffered() since contact ");
                        traceStr.append(contactId)
                                .append(" already exists in resource ")
                                .append(getID())
                                .append("'s contacts table");
                        rmLog.debug(traceStr.toString());
                    }
                    return;
                }
            }
        }

        if (contact != null)
        {
            // The TPCC callback runs with the secondary contact id and code 9 before the state
            // logic.
            makeTPCCCallback(secondaryContactId.toString(), 9, contact);
        }

        // newState starts as the current state, and setState is called only when the logic below
        // changes it.
        int newState = state;
        // The contact is looked up by its original call id in ContactMgr first, then in the
        // agent's own table.
        Contact ct = ContactMgr.getRmCmContact(contactId);

        if (ct == null)
        {
            ct = getContact(contactId);
        }

        if (ct != null)
        {
            int numericContactID = ct.getICDContactID();

            int contactType = getContactExtType(numericContactID);
            // Only extension types 1 and 3 can change the agent's state; other types leave it as
            // it is.
            if (contactType == 1 || contactType == 3)
            {
                // Outside states 2 and 8, only state 3 changes. Example: state 3, class 3 and one
                // contact give state 9. State 3, class 1 and one contact give state 2 with reason
                // code 32761. In both cases the agent is removed from all ARLs.
                if ((state != 2) && (state != 8))
                {
                    if (state == 3)
                    {
                        boolean callBetweenExtsOfSameAgent = ((CallContact) ct).getCallBetweenExtsOfSameAgent();
                        // State 3 with more than one contact is rejected with a logged exception,
                        // unless the call is between the agent's own extensions.
                        if (contacts.size() > 1 && !callBetweenExtsOfSameAgent)
                        {
                            String err = "Invalid state transition: " + msgDescription +
                                         " Num. Contacts:" + contacts.size() + " State: " +
                                         getStateStr();
                            rmLog.log("INVALID_STATE_TRANSITION",
                                      new Object[]
                                      {
                                       RsrcMgr.getModuleInfo(), msgDescription,
                                       "Num. Contacts: " + contacts.size() + " State: " + getStateStr()
                                      });
                            throw new InvalidStateTransitionException(err);
                        }
                        // prevState is recorded as 3 before any new state is chosen, including the
                        // class-3 move to 9.
                        prevState = 3;
                        prevStateSet = true;

                        if (callClass == 3)
                        {
                            newState = 9;
                            removeRsrcFromAllArls();
                        }
                        else
                        {
                            // In state 3, a class other than 1, 3 or 4 is rejected with a logged
                            // exception.
                            if ((callClass != 1) && (callClass != 4))
                            {
                                String err = "Invalid state transition: " + msgDescription +
                                             " Num. Contacts:" + contacts.size() + " State: " +
                                             getStateStr();
                                rmLog.log("INVALID_STATE_TRANSITION",
                                          new Object[]
                                          {
                                           RsrcMgr.getModuleInfo(), msgDescription,
                                           "Num. Contacts: " + contacts.size() + " State: " +
                                           getStateStr()
                                          });
                                throw new InvalidStateTransitionException(err);
                            }
                            newState = 2;
                            removeRsrcFromAllArls();
                            serverReasoncode = 32761;
                        }
                    }
                }
                else
                {
                    // In state 2 or 8, prevState becomes 2 only when the current state is 2 and
                    // the agent holds at most one contact. Only class 3 moves the state, to 9;
                    // other classes leave it unchanged.
                    if (contacts.size() <= 1 && state == 2)
                    {
                        prevState = 2;
                        prevStateSet = true;
                    }
                    if (callClass == 3)
                    {
                        newState = 9;

                        // Example: state 8, agentUnavailRNA on and prevState 3. The flag is set
                        // and prevState becomes 2, so the next check also sees prevState not equal
                        // to 8 and sets workFromAutoWork.
                        if ((state == 8) && SubsystemRmCm.agentUnavailRNA &&
                            (prevState != 8))
                        {
                            if (rmLog.isEnabled(XDEBUG))
                            {
                                StringBuffer traceStr = new StringBuffer("Agent in WORK State offered SEC_CONSULT. ");
                                traceStr.append("Setting offeringSecConsultWorkState and ");
                                traceStr.append(
                                        "prevstate to UNAVAILABLE_STATE ")
                                        .append("");
                                rmLog.debug(traceStr.toString());
                            }
                            offeringSecConsultWorkState = true;
                            prevState = 2;
                            prevStateSet = true;
                        }

                        // Track that the agent was put in WORK state by Auto-Work.
                        if ((state == 8) && (prevState != 8))
                        {
                            if (rmLog.isEnabled(XDEBUG))
                            {
                                rmLog.debug("Agent was in WORK state due to Auto-Work. Setting workFromAutoWork to TRUE.");
                            }
                            workFromAutoWork = true;
                        }
                    }
                }
            }
        }

        if (newState != state)
        {
            // Reason code 32761 is used only on the class 1 or 4 move from state 3 to 2. Every
            // other change uses NO_REASON_CODE.
            if (serverReasoncode == -1)
                serverReasoncode = Resource.NO_REASON_CODE;
            setState(newState, serverReasoncode, Resource.NO_ESD_ID);
        }

    }

}
