/*
 * Agent handles session messages for its contacts and changes its own contacts and the state of
 * other agents in response. When an outbound session is established, monitoring requests waiting
 * on that call are retried, and a contact-originated event is posted to the contact-manager queue
 * once per contact. When a consult is cancelled, the contact classes of both agents are reset, and
 * the consulted agent may be moved to a new state with a reason code. The contact is then unlinked
 * from its parent, flagged as cancelled and its session promoted; a failed transfer end cleans up
 * the contact instead. The remaining helpers post to the CTI queue, start one workflow task per
 * ESD pair, and count the agent's contact-info entries by class.
 */
package com.cisco.wf.subsystems.rmcm;
import com.cisco.app.Application;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.IllegalSessionStateException;
import com.cisco.session.Session;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactOriginatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSessionEstablishedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionFeatureCancelledMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTransferEndMsg;
import com.cisco.wfapi.WFContext;
import com.cisco.wfapi.WFException;
import com.cisco.wfapi.WFWorkflowTask;
import com.cisco.wfapi.subsystem.WFInvoker;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Implementing SessionMsgHandler is what routes session messages for this agent's contacts to the
 * process methods below; the contact info and state handling they rely on come from Resource.
 */
public class Agent extends Resource implements LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler {
    /**
     * Target of the CMFireContactOriginatedEventReqMsg post; it starts null and must be set before
     * an outbound session is processed for a contact whose originated event has not yet been
     * posted.
     */
    protected MsgQ cmMsgQ = null;
    // The ctiMsgQ is the queue for the CTIManager
    protected MsgQ ctiMsgQ = null;

    /**
     * Maps a monitoring contact id string to the CallContact doing the monitoring; the
     * outbound-session handler enumerates it, so it must be non-null by then.
     */
    private Hashtable monitoringContacts = null;
    /**
     * Read on the consulted agent when a consult is cancelled: when true, that agent's previous
     * state is overwritten with 2 or 3 instead of following the non-auto-work rules.
     */
    protected boolean workFromAutoWork = false;

    /**
     * Top-level handler method for OutboundSessionEstablishedMsg
     */
    @Override
    public synchronized void processOutboundSessionEstablishedMsg(OutboundSessionEstablishedMsg msg) {
        // The trace text is only built when extra-debug logging is on, so no StringBuffer is
        // assembled otherwise; the other handlers use the same guard.
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processOutboundSessionEstablishedMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        RsrcMgr.instance().getResource(msg.getContactTargetId());

        // For every monitoring request waiting on this outbound call
        // (status 6), attempt the monitor now; on failure generate a
        // monitor deny and reset the monitoring status.
        Enumeration en = monitoringContacts.keys();
        while (en.hasMoreElements()) {
            String monitoringCtId = (String) en.nextElement();
            CallContact monitoringCt = (CallContact) monitoringContacts.get(monitoringCtId);
            // Only entries with monitoring status 6 are retried; entries in any other status are
            // left untouched.
            if (monitoringCt.getMonitoringStatus() == 6) {
                Contact icdCt = null;
                int result = -1;
                try {
                    // The monitored contact is looked up from the message's contact id inside the
                    // try, so a missing contact info throws and is handled like a failed start
                    // with result -1.
                    icdCt = (getContactInfo(msg.getContactId())).getContactObj();
                    result = startMonitor(monitoringCt, icdCt);

                } catch (Exception e) {
                    rmLog.debug(e);
                    result = -1;
                }

                // A result of 1 means the monitor started and only a success interrupt is
                // generated; any other code, including -1 from an exception, goes to the failure
                // interrupt and then to resetMonitoringStatus.
                if (result == 1) {
                    generateMonitorInterrupt(monitoringCt.getAppContact(), monitoringCt, true);
                } else {
                    generateMonitorInterrupt(monitoringCt.getAppContact(), monitoringCt, false, result);
                    resetMonitoringStatus(monitoringCt, result);
                }
            }
        }
        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(getID());
            traceStr.append(" monitoring contacts:");
            traceStr.append(getMonitoringCts());
            rmLog.debug(traceStr.toString());
        }

        String contactId = msg.getContactId();
        Contact contact = ContactMgr.getRmCmContact(contactId);

        // Call type defaults to 6 when the contact manager no longer holds the contact; otherwise
        // the contact's own type is posted.
        int calltype = 6;
        if (contact != null) {
            calltype = ((CallContact) contact).getContactType();
        }

        // The posted-originated flag is set right after the post, so a second established message
        // for the same contact skips this block and the event goes out once.
        if (contact != null && !((CallContact) contact).getPostedOriginated()) {
            if (rmLog.isEnabled(XDEBUG)) {
                String traceStr = new String(
                        "processOutboundSessionEstablishedMsg() about to post CMFireContactOriginatedEventReqMsg");
                rmLog.debug(XDEBUG, traceStr);
            }

            // The connected-agents list passed with the event holds only this agent.
            Vector connAgents = new Vector();
            connAgents.addElement(this);

            com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) contact.getAppContact();
            CallEventData ced = new CallEventData();

            // The event device is always taken from the message; calling number, original called
            // number and app id are filled only when an app contact exists, and the app id is -1
            // when that contact has no application.
            ced.setEventDevice(msg.getCallObjectData().getEventDevice());
            if (appContact != null) {
                // Generic agent call contacts also keep the message's call object data.
                if (appContact instanceof GenericAgentCallContact) {
                    ((GenericAgentCallContact) appContact).setCallObjectData(msg.getCallObjectData());
                }
                ced.setCallingDevice(getCallingNumber(appContact));
                ced.setOriginalCalledDevice(appContact.getOriginalCalledNumber());
                Application app = appContact.getApplication();
                ced.setAppId((app != null) ? app.getCfg().getId() : -1);
            }

            cmMsgQ.post(new CMFireContactOriginatedEventReqMsg(contact, this, calltype, msg.getDate(), connAgents, ced));
            ((CallContact) contact).setPostedOriginated(true);
        }
    }

    /**
     * Top-level handler method for SessionTransferEndMsg
     */
    @Override
    public void processSessionTransferEndMsg(SessionTransferEndMsg msg) throws InvalidStateTransitionException {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processSessionTransferEndMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        // A successful transfer needs no work here; on failure this agent's contact info for the
        // contact is cleaned up, and an unknown contact id is ignored.
        if (msg.isSuccess())
            return;
        ContactInfo ci = getContactInfo(msg.getContactId());

        if (ci != null) {
            cleanupContact(ci);
        }
    }

    /**
     * The specified Agent may have cancelled the consult after setting
     * consulted Agent to ready or not ready, in this case 'we' are done with it
     */
    @Override
    public void processSessionFeatureCancelledMsg(SessionFeatureCancelledMsg msg) throws InvalidStateTransitionException {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processSessionFeatureCancelledMsg(").append(msg.getDescription()).append(
                    " State:").append(getStateStr()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        String contactId = msg.getContactId();
        String consultedResId = msg.getConsultedId(); // ID of Agent who was
        // being consulted
        int consultingClass = msg.getConsultingClass();
        int consultedClass = msg.getConsultedClass();

        // The consulted agent may be null if the resource manager has no such id; every later use
        // checks for that.
        Agent consultedAgent = (Agent) RsrcMgr.instance().getResource(consultedResId);
        CallContact rmcmContact = (CallContact) ContactMgr.getRmCmContact(contactId);

        // The contact may already have been removed.
        if (rmcmContact == null) {
            StringBuffer traceStr = new StringBuffer(
                    "Ignoring SessionFeatureCancelledMsg for contactID [");
            traceStr.append(contactId).append("] because the RmCmContact is NULL");
            rmLog.debug(XDEBUG, traceStr.toString());
            return;
        }
        // RmCm contact could have been terminated and removed from its appFW
        // contact.
        if (rmcmContact.getAppContact() == null) {
            StringBuffer traceStr = new StringBuffer("Ignoring SessionFeatureCancelledMsg for contactID [");
            traceStr.append(contactId).append("] because the AppFramework Contact is NULL");
            rmLog.debug(XDEBUG, traceStr.toString());
            return;
        }

        ContactInfo consultingCI = null;
        ContactInfo consultedCI = null;

        // There should be a contact info object associated with this
        consultingCI = getContactInfo(contactId);
        // Consulting classes 5 and 4 are set back to class 1 now that the consult has ended; any
        // other consulting class is kept.
        if (consultingClass == 5 || consultingClass == 4) {
            consultingCI.setContactClass(1);
        }

        // Reset the state of the consulted Agent if it is still logged in.
        if (consultedAgent != null && Resource.isLoggedIn(consultedAgent)) {
            // Only consulted classes 3 and 4 are touched here; for class 4 the state stays as it
            // is and only the contact class is reset below.
            if (consultedClass == 3
                    || consultedClass == 4) {
                int newState;
                List<Contact> contactList = consultedAgent.getIAQRelatedContactList();

                // Set the consulted state only if the cancelled contact was
                // the only contact the consulted was handling, and it was
                // not a non-IAQ consult.
                if ((contactList.size()) == 1 && consultedClass != 4) {
                    // newState starts equal to the current state, so any branch that does not
                    // assign it leads to no transition below.
                    newState = consultedAgent.getState();
                    // Reset the state and prevstate based on it's current state
                    int currentState = consultedAgent.getState();
                    int previousState = consultedAgent.getPrevState();
                    boolean fromAutoWork = consultedAgent.workFromAutoWork;
                    boolean agentAutoAvail = consultedAgent.getAutoAvail();

                    if (rmLog.isEnabled(XDEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent ");
                        traceStr.append(id).append(" .processSessionFeatureCancelledMsg ").append("(State:").append(
                                getStateStr()).append(" PrevState:").append(convertStateToStr(prevState)).append(")").append(
                                " (ConsultedRsrc:").append(consultedAgent.getID()).append(" State:").append(
                                convertStateToStr(currentState)).append(" PrevState:").append(
                                convertStateToStr(previousState)).append(" AutoAvail:").append(agentAutoAvail).append(
                                " WorkFromAutoWork:").append(fromAutoWork).append(")");
                        rmLog.debug(traceStr);
                    }

                    // States 4, 5, 7 and 9 follow the auto-work rules, state 6 moves to 1, and any
                    // other state keeps newState equal to the current state.
                    switch (currentState) {
                    case 4:
                    case 5:
                    case 7:
                    case 9:
                        if (fromAutoWork) {
                            // The RNA setting (state 9) or the auto avail flag
                            // decides which previous state is restored
                            if ((currentState == 9 && SubsystemRmCm.agentUnavailRNA)
                                    || (currentState != 9 && !agentAutoAvail)) {
                                consultedAgent.setPrevState(2);
                            } else {
                                consultedAgent.setPrevState(3);
                            }

                            // prevStateSet is raised on each branch here that writes the previous
                            // state directly.
                            consultedAgent.prevStateSet = true;
                            // no transition needed from state 9 in this case
                            if (currentState != 9) {
                                newState = 2;
                            }
                        } else {
                            // Without auto work, a previous state of 8 sends state 9 back to 8 and
                            // restores the previous state for 4, 5 and 7; any other previous state
                            // moves the agent to 2.
                            if (previousState == 8) {
                                if (currentState == 9) {
                                    newState = 8;
                                }

                                // Restore the consulted agent's previous state
                                else {
                                    // Only from state 7 is the original previous state restored;
                                    // states 4 and 5 get previous state 2.
                                    if (currentState == 7) {
                                        consultedAgent.setPrevState(consultedAgent.getOrigPrevState());
                                    } else {
                                        consultedAgent.setPrevState(2);
                                    }

                                    consultedAgent.prevStateSet = true;
                                    newState = 2;
                                }
                            } else {
                                newState = 2;
                            }
                        }
                        break;

                    case 6:
                        newState = 1;
                        break;

                    default:
                        if (rmLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer("Agent ");
                            traceStr.append(id).append(
                                    " does not require a state change because not in TALKING/RESERVED state.");
                            rmLog.debug(traceStr.toString());
                        }
                        break;
                    }

                    // A transition is requested only when the state actually changes; targets 2
                    // and 1 carry reason code 32749, and any other target is sent with 0.
                    if (newState != currentState) {
                        int rCode = 0;
                        if (newState == 2 || newState == 1) {
                            // reason code for a cancelled consultation
                            rCode = 32749;
                        }

                        if (rmLog.isEnabled(XDEBUG))
                            rmLog.debug("New state for ConsultedAgent " + consultedAgent.getID() + " is "
                                    + convertStateToStr(newState) + " with reason code " + rCode);

                        consultedAgent.setState(newState, rCode, Resource.NO_ESD_ID);
                    }
                }

                // get the consulted's contact info only if consulted still
                // logged-in
                consultedCI = consultedAgent.getContactInfo(contactId);
                // This runs for consulted classes 3 and 4 whenever the consulted agent is logged
                // in, even when no state change was made above.
                consultedCI.setContactClass(1);
            }
        }

        // reset the contact type
        if (rmcmContact.getContactType() != 0) {
            // Type 0 is left as it is; every other contact type becomes 1.
            rmcmContact.setContactType(1);
        }

        // remove parent contact reference, if any, set the child contact to null
        CallContact parentContact = rmcmContact.getParentContact();
        // The parent's child link is cleared first, then this contact's own parent link, both with
        // false as the second argument.
        if (parentContact != null) {
            parentContact.setChildContact(null, false);
        }

        // clear this contact's parent reference
        rmcmContact.setParentContact(null, false);

        // and set the contact's cancelled flag
        rmcmContact.setCancelled(true);

        // promote session
        Session session = rmcmContact.getAppContact().getSession();
        // A promotion failure is only logged, so the cancellation still completes and the final
        // trace still runs.
        try {
            session.promote();
            if (rmLog.isEnabled(XDEBUG)) {
                rmLog.debug("Session after promotion: " + session.toString());
            }
        } catch (IllegalSessionStateException ex) {
            rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), ex, session });
        }

        // consultedCI stays null when the consulted agent is absent, logged out or in another
        // class, and the trace then prints Unknown for it.
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer str = new StringBuffer("Agent ");
            str.append(id).append(" processSessionFeatureCancelledMsg after being processed ").append(
                    " ContactType:").append(RIMgr.getContactClass(rmcmContact.getContactType())).append(
                    " ConsultingClass:").append(RIMgr.getContactClass(consultingCI.getContactClass())).append(
                    " ConsultingState:").append(getStateStr()).append(" ConsultedClass:").append(
                    consultedCI != null ? RIMgr.getContactClass(consultedCI.getContactClass()) : "Unknown").append(
                    " ConsultedState:").append(consultedAgent != null ? consultedAgent.getStateStr() : "Unknown");
            rmLog.debug(str.toString());
        }
    }

    protected void postCTIMessage(CTIMgrMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .postCTIMessage(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("Posting msg ");
            traceStr.append(msg.getDescription()).append(" in CTI Server's message queue");
            rmLog.debug(traceStr.toString());
        }

        // The CTI queue is fetched from the resource manager on every post and stored in ctiMsgQ,
        // so the field need not be set beforehand and always holds the queue last used.
        ctiMsgQ = RsrcMgr.instance().getCTIMsgQ();
        ctiMsgQ.post(msg);
    }

    //Agent can be involved in multiple ESD's
    //a workflow task is invoked for each ESD
    private void invokeRMWf() {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .invokeRMWf()");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        WFWorkflowTask task = null;
        WFContext context = null;
        WFInvoker invoker = RsrcMgr.instance().getInvoker();

        try {
            //create task for each ESD the logged-in Agent is a member of
            Iterator i = getAllEsdOrderPairs();
            // A WFException from any task creation or invoke leaves the loop at once, so later
            // ESDs get no task; the catch then makes the resource available to the ESDs again
            // before logging.
            while (i.hasNext()) {
                EsdOrderPair pair = (EsdOrderPair) i.next();
                int esdID = pair.getId();

                // Each pair gets its own task, whose private context carries this agent's id and
                // the pair's ESD id at the indices the resource manager defines.
                task = invoker.createWorkflowTask(RsrcMgr.instance().getRmWf());
                context = task.getContextPrivate();
                try {
                    context.setValue(RsrcMgr.instance().resIDPrivIndex, id);
                    context.setValue(RsrcMgr.instance().esdIDPrivIndex, new Integer(esdID));
                } catch (IllegalArgumentException e) {
                    rmLog.log(
                            "ERROR_CONFIGURING_WF",
                            new Object[] { RsrcMgr.getModuleInfo(), "Unable to set private ctx variables",
                                    new Integer(esdID), id, e });
                    // A task whose private context cannot be set is dropped without being invoked,
                    // and the loop moves on to the next ESD.
                    continue;
                }

                invoker.invoke(task, true); //true ==> OK to queue event message
            }
        } catch (WFException e) {
            // the workflow could not be invoked,
            // make the resource available to the ESDs again
            makeRsrcAvailableToESDs();

            rmLog.log("ERROR_INVOKING_WF", new Object[] { RsrcMgr.getModuleInfo(), e });
        }
    }

    /**
     * return whether or not the contact in question is an IAQ contact for this
     * Agent.
     */
    public boolean isIAQContact(String contactID) {
        // True only for a ContactInfo of class 0; an unknown contact id or any other class yields
        // false.
        Object ob = getContactInfo(contactID);
        ContactInfo ci = null;

        if (ob != null && ob instanceof ContactInfo) {
            ci = (ContactInfo) ob;

            if (ci.getContactClass() == 0)
                return true;
        }
        return false;
    }
    /**
     * return the number of IAQ contacts for the agent
     */
    private int getNumIAQContacts() {
        // Walks every value in the contacts map, each taken to be a ContactInfo, and counts those
        // of class 0; an empty map gives 0, and the counters below differ only in the class they
        // match.
        int count = 0;

        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 0)
                count++;
        }
        return count;
    }

    /**
     * return how many IAQ consult contacts an Agent has active
     */
    private int getNumIAQConsultContacts() {
        // Same walk as the IAQ count, matching class 5.
        int count = 0;

        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 5) {
                count++;
            }
        }
        return count;
    }
    /**
     * return how many secondary consult contacts an Agent has active
     */
    private int getNumSecondaryConsultContacts() {
        // Same walk, matching class 3.
        int count = 0;

        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 3) {
                count++;
            }
        }
        return count;
    }

    /**
     * return how many primary consult contacts an Agent has active
     */
    private int getNumPrimaryConsultContacts() {
        // Same walk, matching class 2.
        int count = 0;

        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 2) {
                count++;
            }
        }
        return count;
    }

    /**
     * return how many consult NON-IAQ contacts an Agent has active
     */
    private int getNumNonIAQConsultContacts() {
        // Same walk, matching class 4.
        int count = 0;

        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();

            if (ci.getContactClass() == 4)
                count++;
        }
        return count;
    }

    /**
     * Get the number of Non-IAQ Contact for this Agent.
     * 
     * @return The number of active contacts for this Agent considered to be
     *         non-IAQ related
     */
    private int getNumNonIAQContacts() {
        // Same walk, matching class 1, the class the consult-cancel handler resets contacts to.
        int count = 0;

        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 1)
                count++;
        }
        return count;
    }

    /**
     * True when any contact of this agent has ACMI call type 18; the loop never stops early, so
     * each contact is looked up and traced.
     */
    private boolean IsAgentOnOBPreview() {

        boolean flag = false;
        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {

            ci = (ContactInfo) i.next();
            // Each contact info's id is resolved through the contact manager and the result is
            // used as a CallContact to read its call type.
            Contact contact = ContactMgr.getRmCmContact(ci.getContactId().toString());
            if (rmLog.isEnabled(XDEBUG)) {
                rmLog.debug(XDEBUG, "IsAgentOnOBPreview() Call ID is : " + ci.getContactId().toString());
                rmLog.debug(XDEBUG, "IsAgentOnOBPreview() Call type is : "
                        + ((CallContact) contact).getACMICallType());
            }

            // The flag is only ever set to true, so one matching contact is enough for the result.
            if (((CallContact) contact).getACMICallType() == 18)
                flag = true;
        }

        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent.");
            traceStr.append("IsAgentOnOBPreview results in :").append(flag);
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        return flag;
    }

}
