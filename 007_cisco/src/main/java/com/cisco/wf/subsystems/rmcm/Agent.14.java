/*
 * Models an agent as a resource that handles session messages, monitoring clean-up and contact
 * allocation, plus ESD membership updates. Allocation is a two-thread handshake: allocate posts an
 * AllocateRsrcMsg carrying a shared RmCmMsgResponse to the resource manager queue and waits on it,
 * while processAllocateRsrcMsg fills in a Boolean result and notifies. Session failures become
 * CMFireContactFailedEventReqMsg posts on cmMsgQ, and resource-unavailable interrupts are handed
 * to an executor. getSessionHierarchy links a new contact to a parent among the agent's contacts
 * and walks the parent chain to build an id array. ESD and reskill changes send a block agent
 * state event unless the state is 1.
 */
package com.cisco.wf.subsystems.rmcm;
import com.cisco.app.ApplicationException;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTaskInactiveException;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataInfo;
import com.cisco.contact.ContactInactiveException;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.Session;
import com.cisco.user.User;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.subsystems.rmcm.msgs.AllocateRsrcMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactFailedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.RmCmMsgResponse;
import com.cisco.wf.subsystems.rmcm.msgs.SessionCancelledMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionFailedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionInvalidMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionNotAnsweredMsg;
import com.cisco.wf.subsystems.rmcm.tpcc.TPCCCallback;
import com.cisco.wf.subsystems.rmcm.tpcc.TPCCReqMsgHandler;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * An agent resource: handles session messages, monitoring and the
 * allocation of contacts to this agent.
 */
public class Agent extends Resource
implements LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler {
	
	/* Agent-specific fields */
    protected MsgQ cmMsgQ = null; // MsgQ on which to post CMRequestMsgs
    /**
     * Values are read back as CallContact in processMonitoringContacts, and resetMonitoringStatus
     * removes entries through removeMonitoringCt.
     */
    private Hashtable monitoringContacts = null; // the contacts
    // this agent is monitoring, keyed by contact id
    private Hashtable<String, TPCCReqMsgHandler> tpccCallbackRegistry = new Hashtable<String, TPCCReqMsgHandler>();

    protected User user = null;

	
    /**
     * Process monitoring events contacts
     */
    private void processMonitoringContacts(SessionCancelledMsg msg) {
        StringBuffer traceStr = null;
        if (rmLog.isEnabled(XDEBUG)) {
            traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processMonitoringContacts(").
            append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // Walks every monitored contact, but only those whose monitoring status is 1 are stopped
        // and get a monitor interrupt, both with cause 100. Contacts in any other status are left
        // in the table unchanged.
        Enumeration en = monitoringContacts.keys();
        String monitoringCtId;
        CallContact monitoringCt;

        while (en.hasMoreElements()) {
            monitoringCtId = (String) en.nextElement();
            monitoringCt = (CallContact) monitoringContacts.get(monitoringCtId);
            if (monitoringCt.getMonitoringStatus() == 1) {
                stopMonitor(monitoringCt, 100);
                generateMonitorInterrupt(monitoringCt.getAppContact(),
                        monitoringCt,
                        false,
                        100);
            }
        }
        // The remaining monitored contacts are traced at DEBUG level after the loop.
        if (rmLog.isEnabled(DEBUG)) {
            traceStr = new StringBuffer("Agent ");
            traceStr.append(getID());
            traceStr.append(" monitoring contacts:");
            traceStr.append(getMonitoringCts());
            rmLog.debug(traceStr.toString());
        }
    }

    // Clears the monitoring state of the given contact
    private void resetMonitoringStatus(CallContact cc, int cause) {
        // Shorthand for the three-argument form, with the monitoring state fixed at 3.
        resetMonitoringStatus(cc, cause, 3);
    }

    private void resetMonitoringStatus(CallContact cc, int cause, int state) {
        // Removes the contact from this agent's monitoring table before clearing its fields, so
        // later passes of processMonitoringContacts no longer visit it. The monitored party and
        // VoIP server are then cleared together with the new status.
        removeMonitoringCt(cc);
        cc.setMonitoringStatus(state, cause);
        cc.setMonitoredParty(null); 
        cc.setVoipServer(null);
    }
    
    /** 
     * Called when this resource is reserved & logged off: the agent is
     * reserved for a contact but is going to log off, so a new interrupt is
     * invoked on the application task to tell it there is no resource to allot
     */
    private void setResourceUnAvailableInterrupt() {
    	
        if(rmLog != null && rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent:setResourceUnAvailableInterrupt while in RESERVED / Logoff");
            rmLog.debug(traceStr.toString());
        }
       
        ContactInfo ci = null;
        CallContact ct = null;
        int esdID = -1;

        // Find the CallContact allocated to this agent
        for (Iterator i = contacts.values().iterator(); i.hasNext(); ) {
            // Stops at the first CallContact whose allocated resource is this agent. Entries whose
            // contact object is not a CallContact are skipped.
            ci = (ContactInfo) i.next();
            if (ci.getContactObj() instanceof CallContact) {
                ct = (CallContact) ci.getContactObj();
                if (ct.getAllocatedResource() == this) {
                    break;
                }
            }
        }

        // Post an application task interrupt for this Contact
        final CallContact unavailCt = ct;
        // The application contact and its task are captured here on the calling thread, so the
        // runnable below works with these objects and does not look them up again when it runs.
        final com.cisco.contact.Contact appContact = ct.getAppContact();
        final ApplicationTask appTask = appContact.getTask();
        
        try {
            // The interruption is delivered asynchronously through the resource manager's
            // interrupt executor under the name INTERRUPT_RSRC_UN_AVAIL. If execute itself throws
            // InterruptedException, that is logged by the outer catch.
            RsrcMgr.instance().getInterruptExecutor().execute("INTERRUPT_RSRC_UN_AVAIL",
                new Runnable() {
                    public void run() {
                        try {
                            // The contact's state is checked only when the runnable runs. If it is
                            // no longer connecting by then, the task is not interrupted and only a
                            // cancel trace is written.
                            if (unavailCt.isConnecting()) {
                                appTask.interrupt(new ResourceUnAvailableInterruption(Agent.this));
                                if (rmLog != null)
                                    if (rmLog.isEnabled(LogLevels.DEBUG)) {
                                        StringBuffer traceStr = new StringBuffer("Task: ");
                                        traceStr.append(appTask.getTask().getID()).append(" setting ResourceUnAvailableInterruption has been successful.");
                                        rmLog.debug(traceStr.toString());
                                    }
                            } else {
                                if (rmLog != null)
                                    if (rmLog.isEnabled(LogLevels.DEBUG)) {
                                        StringBuffer traceStr = new StringBuffer("Task: ");
                                        traceStr.append(appTask.getTask().getID()).append(" canceled setting ResourceUnAvailableInterruption ");
                                        rmLog.debug(traceStr.toString());
                                    }
                            }
                        } catch (InterruptedException e) {
                            if (rmLog != null) rmLog.log("INTERRUPT_APP_TASK_FAILED",
                            new Object[] { RsrcMgr.getModuleInfo(), e });
                        } catch (ApplicationTaskInactiveException e) {
                            // A task that has already terminated is treated as expected and traced
                            // only at DEBUG level, whereas other failures are logged as
                            // INTERRUPT_APP_TASK_FAILED.
                            if (rmLog != null)
                                if (rmLog.isEnabled(LogLevels.DEBUG)) {
                                    StringBuffer traceStr = new StringBuffer();
                                    traceStr.append("Task: ").append(appTask.getTask().getID()).append("setting ResourceUnAvailableInterruption failed b/c task has terminated");
                                    rmLog.debug(traceStr.toString(), e);
                                }
                        } catch (Exception e) {  // handle other runtime exceptions.
                            if (rmLog != null)
                                rmLog.log("INTERRUPT_APP_TASK_FAILED", new Object[] {
                                RsrcMgr.getModuleInfo(),
                                e });
                        }
                    }
                });
        } catch (InterruptedException e) {
            if (rmLog != null) rmLog.log("INTERRUPT_APP_TASK_FAILED",
            new Object[] { RsrcMgr.getModuleInfo(), e });
        }
    }

    /**
     * Sets the wrapup data for the given associated contact.
     *
     * param icdContactIDStr The associated contact's ICD ID
     * param wrapupData The wrapup data for the associated contact
     */
    public void setWrapupData(String icdContactIDStr, String wrapupData) {
        StringBuffer traceStr = null;
        if (rmLog.isEnabled(DEBUG)) {
            traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .setWrapupData(").
            append(icdContactIDStr).append(", ").append(wrapupData).
            append(")");
            rmLog.debug(traceStr.toString());
        }
        // The wrapup data is stored only on an associated contact found by its ICD id string. An
        // unknown id changes nothing and produces only a DEBUG trace.
        AssociatedContactInfo aci = getAssociatedContact(icdContactIDStr);
        if (aci != null) {
            aci.setWrapupData(wrapupData);
        } else {
            if (rmLog.isEnabled(DEBUG)) {
                traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(" .setWrapupData(").
                append(icdContactIDStr).append(", ").append(wrapupData).
                append(") contact doesn't exist in Agent's ").
                append("associatedContacts table");
                rmLog.debug(traceStr.toString());
            }
        }
    }
	
    public void processSessionFailedMsg(SessionFailedMsg msg)
    throws InvalidStateTransitionException {
        StringBuffer traceStr = null;
        if (rmLog.isEnabled(XDEBUG)) {
            traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processSessionFailedMsg(").
            append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        // need a Vector of connected agents for CMFireContactFailedEventReqMsg
        //
        Vector connAgents = new Vector();
        // The failure event takes a list of connected agents, and here that list holds just this
        // agent.
        connAgents.addElement(this);

        if (rmLog.isEnabled(XDEBUG)) {
            rmLog.debug(XDEBUG, "Agent: " + getID() +
            ": Posting CMFireContactFailedEventReqMsg");
        }

        // Fall back to the contact manager when the message carries no contact.
        Contact ct = msg.getRmCmContact();
        if ( ct == null ) {
            // When the message carries no contact, it is looked up by the integer contact id. If
            // both are null, the message is dropped after a trace.
            ct = ContactMgr.getRmCmContact(msg.getContactIdInt());
        }
        if ( ct == null ) {
            rmLog.debug(XDEBUG, "Agent: " + getID() +
                ": Ignoring SessionFailedMsg as RmCmContact is NULL");
            return;
        }

        // The contact is cast to CallContact for its contact type. The event is queued on cmMsgQ,
        // so the contact manager fires it asynchronously rather than on this thread.
        cmMsgQ.post(new CMFireContactFailedEventReqMsg(ct,
        ((CallContact)ct).getContactType(),
        msg.getDate(),
        msg.getContactIdInt(),
        msg.getCallObjectData().
        getEventDevice(),
        msg.getFailedDevice(),
        msg.getCalledDevice(),
        msg.getEventCause(),
        connAgents));
    }
	
    /**
     * processSessionInvalidMsg -
     *
     * param msg SessionInvalidMsg
     *
     */
    public void processSessionInvalidMsg(SessionInvalidMsg msg)
    throws InvalidStateTransitionException {
        // Only traces at DEBUG level and changes no state.
        if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug("unimplemented " +
                "Agent.processSessionInvalidMsg() " + "called");
        }
    }
	
    /**
     * processSessionNotAnsweredMsg -
     *
     * param msg SessionNotAnsweredMsg
     *
     */
    public void processSessionNotAnsweredMsg(SessionNotAnsweredMsg msg)
    throws InvalidStateTransitionException {
        // Only traces at DEBUG level and changes no state.
        if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug("unimplemented " +
                "Agent.processSessionNotAnsweredMsg() " + "called");
        }
    }
	
    /**
     * processAllocateRsrcMsg - Allocate an agent
     *
     * @param msg AllocateRsrcMsg
     */
    public void processAllocateRsrcMsg(AllocateRsrcMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent.processAllocateRsrcMsg(");
            traceStr.append(msg.getDescription()).append(")");
            rmLog.debug(traceStr.toString());
        }
        RmCmMsgResponse resp = msg.getResponse();
        // A message without a response object has no waiter, so it is ignored without any
        // allocation attempt.
        if (resp == null) return;
        // This blocks until the thread in allocate releases the monitor by calling wait, so the
        // notify in the finally block cannot arrive before that thread is waiting.
        synchronized(resp) {
            boolean allocated = false;
            try {
                ICDChannel icdChannel = msg.getChannel();
                CallContact callContact = (CallContact)
                (CallContact) icdChannel.getICDContact();
                com.cisco.contact.Contact appContact = callContact.getAppContact();
                ApplicationTask appTask = appContact.getTask();
                if (appTask == null) {
                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("ApplicationTask is null and return from processAllocateRsrcMsg method");
                    }
                    // The exception is recorded for allocate to rethrow. The finally block still
                    // adds FALSE and notifies, so the waiter is released.
                    resp.setException(new ApplicationTaskInactiveException("Task is null"));
                    return;
                }
                // The agent is enqueued on the contact before the state check, so it is queued
                // even when it turns out not to be ready.
                callContact.enqueue(this);
                // Allocation is attempted only in state 3. Returning here still runs the finally
                // block, which records FALSE.
                if (state != 3) return;
                try {
                    allocateRsrc(callContact);
                    callContact.setIaqState(3);
                    callContact.setSelectedRsrc(this);
                    allocated = true;
                } catch (InvalidStateTransitionException e) {
                    if (rmLog.isEnabled(DEBUG))
                        rmLog.debug("Agent is not in ready state");
                } catch (ContactInactiveException e) {
                    if (rmLog.isEnabled(DEBUG))
                        rmLog.debug("Contact has been terminated.");
                }
            } finally {
                if (allocated) {
                    // The result is always inserted at index 0, which allocate reads. Because it
                    // is added in the finally block, exactly one element arrives on every path
                    // through the try.
                    resp.getResultObjects().add(0, Boolean.TRUE);
                } else {
                    resp.getResultObjects().add(0, Boolean.FALSE);
                }
                // Wakes the thread blocked in allocate, which is waiting on this same response
                // object.
                resp.notify();
            }
        }
    }
	
    /**
     * allocate - Allocates the agent for the contact of the given channel
     *
     * @return true if the agent is allocated for the given contact; false
     * otherwise
     * @param icdChannel ICDChannel object
     */
    public boolean allocate(ICDChannel icdChannel)
    throws com.cisco.app.ApplicationException {
        // Only CallContacts can be allocated. Any other contact returns false without posting a
        // message.
        Contact contact = icdChannel.getICDContact();
        if (!(contact instanceof CallContact)) {
            rmLog.debug("Contact is not a CallContact");
            return false;
        }
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent.allocate(");
            traceStr.append(id).append(", ").append(contact.getICDContactID()).
            append(" [").append(contact.getICDContactIDStr()).
            append("])");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        RmCmMsgResponse resp = new RmCmMsgResponse(new Vector(1));
        // The response monitor is taken before posting, so the handler thread cannot record and
        // notify the result before this thread is waiting for it.
        synchronized (resp) {
            RsrcMgr.instance().getRmMsgQ().post(new AllocateRsrcMsg(getID(), resp, icdChannel));
            boolean interrupted = false;
            // Waits until processAllocateRsrcMsg has added its Boolean. Looping on the emptiness
            // check also covers wakeups that arrive before any result is present.
            while (resp.getResultObjects().isEmpty()) {
                try {
                    resp.wait();
                } catch (InterruptedException e) {  // Keep waiting for the result
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
        Exception excpt = resp.getException();
        // Only an ApplicationException is rethrown. Any other recorded exception is ignored, and
        // the Boolean result is used instead.
        if (excpt instanceof com.cisco.app.ApplicationException) {
            throw (com.cisco.app.ApplicationException) excpt;
        }
        Boolean result = (Boolean) resp.getResultObjects().elementAt(0);
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent.allocate(");
            traceStr.append(id).append(", ").append(contact.getICDContactID()).
            append(" [").append(contact.getICDContactIDStr()).
            append("]) returning ").append(result.booleanValue());
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        return (result != null) ? result.booleanValue() : false;
    }
    
    /**
     * createGenericAgentCallContact - Create a new AgentCallContact for the
     * router
     *
     * @param callObjData CallEventData object
     * @return GenericAgentCallContact object
     */
    public static GenericAgentCallContact
    createGenericAgentCallContact(CallEventData callObjData,
        com.cisco.contact.Contact.
        State initialState) {
        StringBuffer traceStr = null;
        if (rmLog.isEnabled(XDEBUG)) {
            traceStr = new StringBuffer("Agent.createGenericAgentCallContact(");
            traceStr.append(callObjData.getCallID()).append(", ").
            append(initialState.getName()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // A Received initial state calls received() and an Initiated state calls initiated(). Any
        // other state leaves the new contact's state as the constructor set it.
        GenericAgentCallContact agentContact =
        new GenericAgentCallContact(callObjData.getCallID());

        // Move the contact into the requested initial state.
        if (initialState instanceof com.cisco.contact.Contact.Received) {
            agentContact.received();
        } else if (initialState instanceof com.cisco.contact.Contact.Initiated) {
            agentContact.initiated();
        }

        agentContact.setCallObjectData(callObjData);
        // Every contact built here gets the call event data and arrival type 1.
        agentContact.setArrivalType(1);
        return agentContact;
    }

    /**
     * getSessionHierarchy - Get a hierarchy of ids typically used for a
     * contact-specific session as an Object array
     * @param icdContact the ICD contact for the session we are attempting to
     * setup.
     * @param contactType the contact type for the session we are attempting
     * to setup.
     * @param agent the agent who we are attempting to setup a session with.
     * @return as above
     */
    public static Object[] getSessionHierarchy(CallContact icdContact,
        int contactType,
        Resource agent) {
        // Uses true for the call-data update flag passed to setChildContact.
        return getSessionHierarchy(icdContact, contactType, agent, true);
    }

    /**
     * getSessionHierarchy - Get a hierarchy of ids typically used for a
     * contact-specific session as an Object array
     * 
     * @param icdContact the ICD contact for the session we are attempting to
     * setup.
     * @param contactType the contact type for the session we are attempting
     * to setup.
     * @param agent the agent who we are attempting to setup a session with.
     * @param  bSendCallDataUpdateFlag passed on to setChildContact when the
     * contact is linked to a parent contact
     * @return as above
     */
    public static Object[] getSessionHierarchy(CallContact icdContact,
        int contactType,
        Resource agent,
        boolean bSendCallDataUpdateFlag) {
        StringBuffer traceStr = null;
        if (rmLog.isEnabled(DEBUG)) {
            traceStr = new StringBuffer("Agent.getSessionHierarchy(");
            traceStr.append(icdContact.getICDContactID()).append(" [").append(icdContact.
            getICDContactIDStr()).
            append("] (" + icdContact.getId() + "), ").
            append(RIMgr.getContactClass(contactType)).append(", ");

            if (agent != null) {
                traceStr.append(agent.getID()).
                append(", " + bSendCallDataUpdateFlag + ")");
            } else {
                traceStr.append(", null, " + bSendCallDataUpdateFlag + ")");
                rmLog.debug(traceStr.toString());
            }
            rmLog.debug(traceStr.toString());
        }
        // A parent link is made only when the contact type is known (not -1), an agent is given,
        // and the contact has no parent yet. Otherwise the existing parent chain is used as it is.
        if (contactType != -1 && agent != null) {
            if (icdContact.getParentContact() == null) {
                CallContact parentContact;
                Iterator i;
                ContactInfo ci;

                Iterator contacts = agent.getContacts();

                // For type 4 the first of the agent's contacts with class 1 or 4 becomes the
                // parent. For type 5, classes 0, 5 and 3 qualify. Only the first match is linked,
                // and any other type links nothing.
                if (contactType == 4) {
                    for (i = contacts; i.hasNext(); ) {
                        ci = (ContactInfo) i.next();
                        if (ci.getContactClass() == 1 ||
                                ci.getContactClass() == 4) {
                            parentContact = (CallContact) ci.getContactObj();
                            // The link is made both ways: the parent registers the child with
                            // true, and the child records the parent with false. This lets the
                            // walk below climb from child to parent.
                            parentContact.setChildContact(icdContact, true, bSendCallDataUpdateFlag);
                            icdContact.setParentContact(parentContact, false);
                            break;
                        }
                    }
                } else if (contactType == 5) {
                    for (i = contacts; i.hasNext(); ) {
                        ci = (ContactInfo) i.next();
                        if (ci.getContactClass() == 0 ||
                                ci.getContactClass() ==
                                5 ||
                                ci.getContactClass() == 3) {
                            parentContact = (CallContact) ci.getContactObj();
                            parentContact.setChildContact(icdContact, true, bSendCallDataUpdateFlag);
                            icdContact.setParentContact(parentContact, false);
                            break;
                        }
                    }
                }
            }
        }

        // Index 0 holds the given contact's id and later indexes hold its ancestors', nearest
        // first.
        Vector mappingIDs = new Vector(5);
        CallContact curContact = icdContact;
        CallContact prevContact;
        //Calculate the hierarchy of ids for the session
        while (curContact != null) {

            // Each contact contributes one id: the first mapping of its session when the session
            // has any mappings, otherwise the call's implementation id.
            com.cisco.call.CallContact appContact = curContact.getCall();
            Object callID = appContact.getImplId();
            Session sess  = appContact.getSession();
            if (sess != null) {
                Iterator sessionMappingIDs = sess.getMappings();
                if (sessionMappingIDs != null && sessionMappingIDs.hasNext()) {
                    Object mID = sessionMappingIDs.next();
                    mappingIDs.addElement(mID);
                } else {
                    mappingIDs.addElement(callID);
                }
            } else 
            {
                mappingIDs.addElement(callID);
            }
            prevContact = curContact;
            curContact = curContact.getParentContact();
            // To prevent loops in building of the contact hierarchy,
            // if the curContact is equal to the icdContact or was
            // already visited, then stop. Just return the vector.
            if ( curContact != null &&
                    (curContact == icdContact 
                    || mappingIDs.indexOf(
                        curContact.getCall().getImplId()) != -1 
                    ) ) {
                if ( rmLog.isEnabled(XDEBUG) )
                    rmLog.debug(XDEBUG, 
                        "loop in contact hierarchy, quit building vector of mapping ids");
                // set the curContact's parent contact to null to 
                // prevent the loop
                prevContact.setParentContact(null, false);
                break;
            }
        }
        // The returned array is a copy sized to the ids collected, at least one since the starting
        // contact is always added.
        Object[] sessionHierarchy = new Object[mappingIDs.size()];
        mappingIDs.copyInto(sessionHierarchy);
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer trcBuf = new StringBuffer("[ ");
            for (int i = 0; i < sessionHierarchy.length; i++) {
                trcBuf.append(sessionHierarchy[i].toString()).append(" ");
            }
            trcBuf.append("]");


            traceStr = new StringBuffer("returning ");
            traceStr.append(trcBuf.toString()).
            append("from Agent.getSessionHierarchy(").
            append(icdContact.getICDContactID()).append(" [").
            append(icdContact.getICDContactIDStr()).
            append("] (" + icdContact.getId() + "), ").
            append(RIMgr.getContactClass(contactType)).append(", ");

            if (agent != null) {
                traceStr.append(agent.getID()).append(")");
            } else {
                traceStr.append(", null)");
            }
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        return sessionHierarchy;
    }

    public User getUserObj() {
        return user;
    }
	
    public void registTPCCCallback(String callId, TPCCReqMsgHandler handler) {
        // The first handler registered for a call id is kept. Later registrations for the same id
        // are ignored until deregistTPCCCallback removes it, and a null id or handler makes
        // Hashtable throw NullPointerException.
        if (tpccCallbackRegistry.get(callId) == null) {
            tpccCallbackRegistry.put(callId, handler);
        }
    }

    public void deregistTPCCCallback(String callId) {
        tpccCallbackRegistry.remove(callId);
    }

    public void makeTPCCCallback(String callId, 
            int eventType, Object obj) {
        try {
            TPCCReqMsgHandler  handler = 
                (TPCCReqMsgHandler)
                tpccCallbackRegistry.get(callId);
            // The stored handler is cast to TPCCCallback before the call. A failed cast or any
            // exception from the callback, including one from a null call id, is swallowed by the
            // catch below.
            if (handler != null) {
                ((TPCCCallback) handler).tpccCallback(eventType, obj);
            }
        } catch ( Exception ex ) {
            // Callback failures are ignored.
        }
    }
	
    /* Copies the CalldataContext information to the destination CallDataContext*/
    private void
    copyCallData(CallDataContext sourceContext,
        CallDataContext destContext,
        boolean overwrite,
        Contact srcContact,
        Contact destContact) {
        StringBuffer traceStr = null;
        // traceStr stays null unless DEBUG is enabled, and that null is what gets passed to
        // CallDataContext.copyCallData.
        if (rmLog.isEnabled(DEBUG)) {
            traceStr = new StringBuffer("Agent.copyCallData: ");
            if (srcContact != null) {
                traceStr.append(" src contact ").
                append(srcContact.getICDContactID()).
                append("[").append(srcContact.getICDContactIDStr()).
                append("] ");
            }
            if (destContact != null) {
                traceStr.append(" dest contact ").
                append(destContact.getICDContactID()).
                append("[").append(destContact.getICDContactIDStr()).append("]");
            }
            traceStr.append("\n");
        }
        CallDataInfo cdi = new CallDataInfo(
        null, null, false);
        CallDataContext.copyCallData(sourceContext,
        destContext,
        cdi,
        overwrite,
        traceStr);		
        if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug(traceStr.toString());
        }
    }

    /* (non-Javadoc)
    * @see com.cisco.wf.subsystems.rmcm.Resource#addEsd(int, int)
    */
    public void addEsd(int esdID, int order) {
        // getOrderInEsd returning -1 means the agent is not yet in the ESD. Adding an ESD it
        // already has is ignored, with no event.
        if (getOrderInEsd(esdID) == -1) {
            super.addEsd(esdID, order);
            // In state 1 the membership changes silently. In any other state a block agent state
            // event reports the single added id along with the time in state, AD state and reason
            // code.
            if (getState() != 1) {
                Vector addedCSQs = new Vector(1);
                addedCSQs.add(new Integer(esdID));
                generateBlockAgentStateEvent(
                    (int) IAQRealTimeDataManager.instance().getRsrcDurationInState(id),
                    convertStateToADState(),
                    reasonCode, id,
                    addedCSQs, null, null, false);
            }
        }
    }

    /* (non-Javadoc)
     * @see com.cisco.wf.subsystems.rmcm.Resource#removeEsd(int)
     */
    public void removeEsd(int esdId) {
        // Only an ESD the agent belongs to is removed. The event carries the id in the removed
        // list and null for added.
        if (getOrderInEsd(esdId) != -1) {
            super.removeEsd(esdId);
            if (getState() != 1) {
                Vector removedCSQs = new Vector(1);
                removedCSQs.add(new Integer(esdId));
                generateBlockAgentStateEvent(
                    (int) IAQRealTimeDataManager.instance().getRsrcDurationInState(id),
                    convertStateToADState(),
                    reasonCode, id,
                    null, removedCSQs, null, false);
                            }
        }
    }
    
    /**
     * iterate Vector of CSQOrder to 
     * update esdID.order list added through Reskill requests.
     * @param csqs
     */
    private void addEsds(Vector csqs) {
        for (int j = 0; j < csqs.size(); j++) {
            CSQOrder csq_order = (CSQOrder) csqs.get(j);
            // Calls the superclass directly, skipping the overriding addEsd, so there is no
            // membership check and no event per entry. postReskill sends one combined event
            // instead.
            super.addEsd(csq_order.getCSQID(), csq_order.getOrder());
        }
    }

    /**
     * iterate Vector of Interger ids to 
     * update esdID.order list removed through Reskill requests.
     * @param csqs
     */
    private void removeEsds(Vector csqs) {
        for (int j = 0; j < csqs.size(); j++) {
            Integer csq = (Integer) csqs.get(j);
            // Calls the superclass directly, for the same reason as addEsds, so there is no
            // membership check and no event per entry.
            super.removeEsd(csq);
        }
    }

    public void postReskill(ReskillData rsd) {
        Vector addedCSQs = rsd.getAddedCSQs();
        // The event needs plain CSQ ids, while the added list holds CSQOrder entries. For example,
        // entries with ids 7 and 9 become a list of 7 and 9, and their orders are dropped.
        Vector loginCSQs = new Vector(addedCSQs.size());
        for (int j = 0; j < addedCSQs.size(); j++) {
            CSQOrder csq_order = (CSQOrder) addedCSQs.get(j);
            loginCSQs.add(new Integer(csq_order.getCSQID()));
        }
        // add the esdIDs added through the reskill
        addEsds(addedCSQs); 
        // The removed list already holds Integer ids, so it is used both for removal and,
        // unchanged, as the logout list in the event.
        Vector logoutCSQs = rsd.getRemovedCSQs();
        // remove the esdIDs removed through the reskill
        removeEsds(logoutCSQs); 
        // One event covers the whole reskill, listing every login and logout, unless the agent is
        // in state 1.
        if (getState() != 1) {
            generateBlockAgentStateEvent(
                (int) IAQRealTimeDataManager.instance().
                getRsrcDurationInState(id),
                convertStateToADState(),
                reasonCode,
                id,
                loginCSQs, logoutCSQs, null, false);
        }
    }
    
}
