package com.cisco.wf.subsystems.rmcm;
import com.cisco.app.Application;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTaskInactiveException;
import com.cisco.call.CallControlChannel;
import com.cisco.channel.Channel;
import com.cisco.contact.ContactInactiveException;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.IllegalSessionStateException;
import com.cisco.session.Session;
import com.cisco.util.ReasonCodes;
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
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Agent side of resource management: reacts to session messages for contacts this agent holds,
 * keeps a consulted agent's state in step when a consult is cancelled, and reserves the agent when
 * a contact is offered. Events go out through the CM queue and the CTI Server queue.
 */
public class Agent extends Resource implements ReasonCodes, LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler {
    //	////////////////////////////////////////////////////////////
    //	Abstract/Override Functions
    //	////////////////////////////////////////////////////////////
    @Override
    public synchronized void processOutboundSessionEstablishedMsg(OutboundSessionEstablishedMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processOutboundSessionEstablishedMsg(").append(msg.getDescription()).append(
                    ")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        Resource targetResource = RsrcMgr.instance().getResource(msg.getContactTargetId());

        String contactId = msg.getContactId();
        Contact contact = ContactMgr.getRmCmContact(contactId);
        int calltype = 6;
        if (contact != null) {
        	// The contact is assumed to be a CallContact; any other type throws
        	// ClassCastException.
        	calltype = ((CallContact) contact).getContactType();
        }
        // Check here to see if we have already posted an originated for this contact
        if ((contact != null) && (!((CallContact)contact).getPostedOriginated())) {
            if (rmLog.isEnabled(XDEBUG)) {
                String traceStr = new String("processOutboundSessionEstablishedMsg() about to post CMFireContactOriginatedEventReqMsg");
                rmLog.debug(XDEBUG, traceStr);
            }
            Vector connAgents = new Vector();
            // The originated event names only this agent as connected.
            connAgents.addElement(this);

            com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) contact.getAppContact();
            CallEventData ced = new CallEventData();
            ced.setEventDevice(msg.getCallObjectData().getEventDevice()); // this agent
            if (appContact != null) {
                // only assign the call object data to direct calls
                if (appContact instanceof GenericAgentCallContact) {
                    ((GenericAgentCallContact) appContact).setCallObjectData(msg.getCallObjectData());
                }
                ced.setCallingDevice(getCallingNumber(appContact));
                ced.setOriginalCalledDevice(appContact.getOriginalCalledNumber());
                Application app = appContact.getApplication();
                // -1 marks a contact with no application.
                ced.setAppId(app != null ? app.getCfg().getId() : -1);
            }

            // the CM will build an originated event for the agent
            cmMsgQ.post(new CMFireContactOriginatedEventReqMsg(contact, this, calltype, msg
                    .getDate(), connAgents, ced));
            // Set the flag in the contact object
            ((CallContact) contact).setPostedOriginated(true);
        }
    }

    @Override
    public void processSessionTransferEndMsg(SessionTransferEndMsg msg) throws InvalidStateTransitionException {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processSessionTransferEndMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // A successful transfer needs nothing from this agent. Only a failed transfer cleans up
        // the contact.
        if (msg.isSuccess()) {
            return;
        }
        // else if the transfer ended in failure,
        //  we will cleanup the contact associated with this agent
        ContactInfo ci = getContactInfo(msg.getContactId());
        // Null when this agent no longer holds the contact; nothing is cleaned up then.
        if (ci != null) {
            cleanupContact(ci);
        }
    }

    @Override
    public void processSessionFeatureCancelledMsg(SessionFeatureCancelledMsg msg) throws
            InvalidStateTransitionException {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processSessionFeatureCancelledMsg(").append(msg.getDescription()).append(
                    " State:").append(getStateStr()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        String contactId = msg.getContactId();
        String consultedResId = msg.getConsultedId();
        int consultingClass = msg.getConsultingClass();
        int consultedClass = msg.getConsultedClass();
        // The consulted resource is cast to Agent, so a resource of another type throws
        // ClassCastException. A null result is handled at the checks below.
        Agent consultedAgent = (Agent) RsrcMgr.instance().getResource(consultedResId);

        CallContact rmcmContact = (CallContact) ContactMgr.getRmCmContact(contactId);
        
        // Both early returns leave every agent and contact unchanged. The contact may have ended
        // before this message arrived.
        if( rmcmContact == null ){
            StringBuffer traceStr = new StringBuffer( "Ignoring SessionFeatureCancelledMsg for contactID [" );
            traceStr.append( contactId ).append( "] because the RmCmContact is NULL" );
            rmLog.debug( XDEBUG, traceStr.toString() );
            return;
            }

        // check to see if this contact exists - it could have ended before this call was made
        if (rmcmContact.getAppContact() == null) {
            StringBuffer traceStr = new StringBuffer("Ignoring SessionFeatureCancelledMsg for contactID [");
            traceStr.append(contactId).append("] because the AppFramework Contact is NULL");
            rmLog.debug(XDEBUG, traceStr.toString());
            return;
        }

        ContactInfo consultingCI = null;
        ContactInfo consultedCI = null;
        // Looked up on this agent, the consulting side. The consulted side is looked up on
        // consultedAgent further below.
        consultingCI = getContactInfo(contactId);

        // reset the consulting contact class
        if ((consultingClass == 5) ||
            (consultingClass == 4)) {
            consultingCI.setContactClass(1);
        }

        // The consulted agent is adjusted only if it exists, is logged in, and holds the consult
        // as class 3 or 4. Otherwise only this agent's side and the contact are reset.
        if ((consultedAgent != null) && Resource.isLoggedIn(consultedAgent) &&
            ((consultedClass == 3) || (consultedClass == 4))) {
                List contactList = consultedAgent.getIAQRelatedContactList();
                // A state change is computed only when the consulted agent has exactly one
                // IAQ-related contact and the class is not 4. For class 4 only the consulted
                // contact's class is reset further below.
                if (contactList.size() == 1 &&
                    (consultedClass != 4)) {
                    int currentState = consultedAgent.getState();
                    // Starts equal to the current state, so the default branch and any path that
                    // leaves newState alone cause no change.
                    int newState = consultedAgent.getState();
                    int previousState = consultedAgent.getPrevState();
                    boolean fromAutoWork = consultedAgent.workFromAutoWork;
                    boolean agentAutoAvail = consultedAgent.getAutoAvail();
                    if (rmLog.isEnabled(XDEBUG)) {
                        // Show Resource info (State, PrevState) also
                        StringBuffer traceStr = new StringBuffer("Agent ");
                        traceStr.append(id).append(" .processSessionFeatureCancelledMsg ").append("(State:").append(
                            getStateStr())
                            .append(" PrevState:").append(convertStateToStr(prevState)).append(") (ConsultedRsrc:")
                            .append(consultedAgent.getID()).append(" State:").append(convertStateToStr(currentState))
                            .append(
                            " PrevState:").append(convertStateToStr(previousState)).append(" AutoAvail:").append(
                            agentAutoAvail).append(" WorkFromAutoWork:").append(fromAutoWork).append(")");
                        rmLog.debug(traceStr);
                    }
                    switch (currentState) {
                        case 4:
                        case 5:
                        case 7:
                        case 9:
                            // From auto-work, only the state to return to is chosen: 2 or 3. When
                            // current is 9 the current state is kept; otherwise the agent drops to
                            // 2.
                            if (fromAutoWork) {
                                // the previous state depends on the RNA setting when reserved,
                                // otherwise on the auto-available setting
                                if ((currentState == 9 && SubsystemRmCm.agentUnavailRNA) ||
                                        (currentState != 9 && !agentAutoAvail)) {
                                    consultedAgent.setPrevState(2);
                                }
                                else {
                                    consultedAgent.setPrevState(3);
                                }
                                consultedAgent.prevStateSet = true;
                                if (currentState != 9) {
                                    newState = 2;
                                }
                            }
                            else if (previousState == 8) {
                                if( currentState == 9 ) {
                            	newState = 8;
                                }
                                else if( currentState == 7 ) {
                                    consultedAgent.setPrevState(consultedAgent.getOrigPrevState());
                                    consultedAgent.prevStateSet = true;
                                    newState = 2;
                                }
                                else {
                                    consultedAgent.setPrevState(2);
                                    consultedAgent.prevStateSet = true;
                                newState = 2;
                            }
                                }
                            else {
                                // In every other case the agent simply returns to its recorded
                                // previous state.
                                newState = previousState;
                            }

                            break;
                        case 6:
                            // State 6 always becomes 1.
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
                    }   // switch(currentState)

                    // rCode is 32749 only when the new state is 1, 2 or 3, and 0 otherwise. The
                    // state is set before the reason code.
                    if (newState != currentState) {
                        int rCode = 0;
                        if (newState == 2 || newState == 1 ||
                            newState == 3) {
                            rCode = 32749;
                        }
                        if (rmLog.isEnabled(XDEBUG)) {
                            rmLog.debug(
                                "New state for ConsultedAgent " + consultedAgent.getID() + " is "
                                    + convertStateToStr(newState) + " with reason code " + rCode);
                        }
                        consultedAgent.setStatePostUserBusy(newState);
                        consultedAgent.setReasonCode(rCode);
                    } // newState != currentState
                }
            consultedCI = consultedAgent.getContactInfo(contactId);
            if (consultedCI != null) {
                consultedCI.setContactClass(1);
            }
        }

        // Contact type 0 is kept; every other type becomes 1.
        if (rmcmContact.getContactType() != 0) {
            rmcmContact.setContactType(1);
        }

        // see if there's a consulting contact to remove, and remove it
        CallContact parentContact = rmcmContact.getParentContact();
        // Unlinks parent and child on both sides before the contact is marked cancelled and its
        // session promoted.
        if (parentContact != null) {
            parentContact.setChildContact(null, false);
        }

        rmcmContact.setParentContact(null, false);
        rmcmContact.setCancelled(true);
        // promote the contact's session back to its parent's state
        Session session = rmcmContact.getAppContact().getSession();
        try {
            session.promote();
            if (rmLog.isEnabled(XDEBUG)) {
                rmLog.debug("Session after promotion: " + session.toString());
            }
        }
        catch (IllegalSessionStateException ex) {
            rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ex,
                                                                    session});
        }

        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer str = new StringBuffer("Agent ");
            str.append(id).append(" processSessionFeatureCancelledMsg after being processed ").append(
                    " ContactType:").append(RIMgr.getContactClass(rmcmContact.getContactType())).
                    append(" ConsultingClass:").
                    append(RIMgr.getContactClass(consultingCI.getContactClass())).
                    append(" ConsultingState:").append(getStateStr()).
                    append(" ConsultedClass:").append(
                    (consultedCI != null ? RIMgr.getContactClass(consultedCI.getContactClass()) : "Unknown")).
                    append(" ConsultedState:").
                    append(consultedAgent != null ? consultedAgent.getStateStr() : "Unknown");
            rmLog.debug(str.toString());

        }
    }   // processSessionFeatureCancelledMsg(SessionFeatureCancelledMsg msg)

    //	////////////////////////////////////////////////////////////
    //	Private/Protected Functions
    //	////////////////////////////////////////////////////////////

    protected MsgQ cmMsgQ = null;
    protected MsgQ ctiMsgQ = null;

    // this variable is set to true if this agent is currently working from auto work state
    protected boolean workFromAutoWork = false;

    /**
     * Sends a message to the CTI Server
     */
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

        // The CTI queue is fetched from RsrcMgr on every post, so the field always holds the queue
        // last used.
        ctiMsgQ = RsrcMgr.instance().getCTIMsgQ();
        ctiMsgQ.post(msg);
    }

    /**
     * Invokes the RM workflow once for each ESD of this agent
     */
    protected void invokeRMWf() {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .invokeRMWf()");

            rmLog.debug(XDEBUG, traceStr.toString());
        }

        WFWorkflowTask task = null;
        WFContext context = null;

        WFInvoker invoker = RsrcMgr.instance().getInvoker();
        try {
            // One RM workflow task per ESD, each given this resource id and that ESD id in its
            // private context.
            Iterator i = getAllEsdOrderPairs();
            while (i.hasNext()) {
                Resource.EsdOrderPair pair = (Resource.EsdOrderPair) i.next();
                int esdID = pair.getId();
                task = invoker.createWorkflowTask(RsrcMgr.instance().getRmWf());
                context = task.getContextPrivate();
                try {
                    // fill in the values that this workflow instance will try to use
                    context.setValue(RsrcMgr.instance().resIDPrivIndex, id);
                    context.setValue(RsrcMgr.instance().esdIDPrivIndex, esdID);
                }
                catch (IllegalArgumentException e) {
                    // If we failed to setup the Context Objects, skip this ESD
                    rmLog.log("ERROR_CONFIGURING_WF", new Object[]{RsrcMgr.getModuleInfo(),
                                                                 "Unable to set private ctx variables", Integer.valueOf(esdID), id, e});
                    // A context that cannot be filled skips only this ESD. The remaining ESDs are
                    // still invoked.
                    continue;
                }

                // A WFException here stops the whole loop. ESDs after the failing one are not
                // invoked.
                invoker.invoke(task, true);
            }
        }
        catch (WFException e) {
            // If there is a problem during invocation, make the resource available to the ESDs again
            synchronized (RsrcMgr.instance().getResourceMeshListGroup()) {
                // Runs under the resource mesh list group lock, the same object other code
                // synchronizes on when changing availability.
                makeRsrcAvailableToESDs();
            }
            rmLog.log("ERROR_INVOKING_WF", new Object[]{RsrcMgr.getModuleInfo(), e});
        }
    }

    public boolean isIAQContact(String contactID) {
        // getContactInfo may return null or a non-ContactInfo; both yield false. Only class 0
        // counts as IAQ.
        Object ob = getContactInfo(contactID);
        ContactInfo ci = null;
        if (ob != null) {
            if (ob instanceof ContactInfo) {
                ci = (ContactInfo) ob;
                if (ci.getContactClass() == 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Returns the number of IAQ contact within the contacts Map for this Agent
     */
    private int getNumIAQContacts() {
        // Scans every entry on each call. The five counters below differ only in the class value
        // they match: 5, 3, 2, 4 and 1.
        int count = 0;
        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 0) {
                ++count;
            }
        }
        return count;
    }

    /** Returns the number of IAQ Consult contacts within the contacts Map for this Agent
     */
    private int getNumIAQConsultContacts() {
        int count = 0;
        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 5) {
                ++count;
            }
        }
        return count;
    }

    /** Returns the number of Secondary Consult contacts within the contacts Map for this Agent
     */
    private int getNumSecondaryConsultContacts() {
        int count = 0;
        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 3) {
                ++count;
            }
        }
        return count;
    }

    /** Returns the number of Primary Consult contacts within the contacts Map for this Agent
     */
    private int getNumPrimaryConsultContacts() {
        int count = 0;
        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 2) {
                ++count;
            }
        }
        return count;
    }

    /** Returns the number of NonIAQ Consult contacts within the contacts Map for this Agent
     */
    private int getNumNonIAQConsultContacts() {
        int count = 0;
        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 4) {
                ++count;
            }
        }
        return count;
    }

    /** Returns the number of NonIAQ contacts within the contacts Map for this Agent
     */
    private int getNumNonIAQContacts() {
        int count = 0;
        ContactInfo ci = null;

        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            if (ci.getContactClass() == 1) {
                ++count;
            }
        }
        return count;
    }

    /** Returns true if the Agent is involved into an Outbound Preview.
     */
    private boolean IsAgentOnOBPreview() {
        boolean flag = false;
        ContactInfo ci = null;

        // Checks every contact with no early exit. One contact with ACMI call type 18 is enough to
        // return true.
        Iterator i = contacts.values().iterator();
        while (i.hasNext()) {
            ci = (ContactInfo) i.next();
            // extract the call type from the Contact
            Contact contact = ContactMgr.getRmCmContact(ci.getContactId().toString());
            if (rmLog.isEnabled(XDEBUG)) {
                rmLog.debug(XDEBUG, "IsAgentOnOBPreview() Call ID is : " + ci.getContactId().toString());
                rmLog.debug(XDEBUG, "IsAgentOnOBPreview() Call type is : " +
                        ((CallContact) contact).getACMICallType());
            }
            // this was an Outbound Preview therefore now this flag will hold to true
            if (((CallContact) contact).getACMICallType() == 18) {
                flag = true;
            }
        }
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent.");
            traceStr.append("IsAgentOnOBPreview results in :").append(flag);

            rmLog.debug(XDEBUG, traceStr.toString());
        }
        return flag;
    }

    /**
     * Reserves this agent for the offered contact and interrupts the contact's
     * application task; if the contact has no task yet, the next contact is
     * offered instead.
     */
    private void contactOffered(Contact ct) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .contactOffered(").append(ct.getICDContactID()).append("[").append(
                    ct.getICDContactIDStr()).append("])");

            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // Prepare for 'task' interruption
        com.cisco.contact.Contact appContact = ct.getAppContact();
        Channel channel = null;
        boolean appTaskNull = true;

        // Loops until an offered contact has an application task. A contact without one is
        // skipped, and the agent is offered to the next contact from ContactMgr. The continue
        // after scheduling always ends the loop, because appTaskNull is already false by then.
        while (appTaskNull) {
            ApplicationTask appTask = appContact.getTask();
            if (appTask != null) {
                appTaskNull = false;
                //make sure the contact is still "around"
                try {
                    channel = appContact.getChannel(CallControlChannel.class);
                }
                catch (ContactInactiveException e) {
                    if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent: ");
                        traceStr.append(this).append(" is offered a contact: ").append(ct.getICDContactID()).append(
                                ", but the contact has terminated");
                        rmLog.debug(traceStr.toString(), e);
                    }
                    // The contact ended before reservation. Local state has not yet been set to 9,
                    // so getState() is the state before the offer, and that state is reported back
                    // to RsrcMgr before giving up.
                    RsrcMgr.instance().updateAgentState(id, getState());
                    return;
                }

                // The contact is recorded with class 0, the class isIAQContact and
                // getNumIAQContacts count. This happens before the state change below, so the
                // contact is already known when the reserved state is published.
                addContact(ct, 0, null, false);

                // Fixes the state the agent returns to once the reservation ends to 3.
                // prevStateSet marks it as chosen here and not overwritten.
                prevState = 3;
                prevStateSet = true;

                int esdID = ((CallContact) ct).getSelectedEsd().getID();
                // Moves this agent to 9 for the contact's selected ESD, tagged with the parent
                // contact id.
                setStateWithContactID(9, Resource.NO_REASON_CODE, esdID, getParentContactId(ct));

                // Final copies are needed because the anonymous Runnable below captures them.
                final int finalEsdID = esdID;
                final Contact contact = ct;
                boolean notInterrupted = true;
                while( notInterrupted ) {
                    if( rmLog != null && rmLog.isEnabled( LogLevels.DEBUG ) ) {
                        StringBuffer traceStr = new StringBuffer( "Task: " );
                        traceStr.append( appTask.getTask().getID() ).append( " Ready to interrupt the Application task. " ).
                           append( "[Resource = " ).append( this ).append( ", " ).
                           append( "Selected Esd = " ).append( finalEsdID ).append( ", " ).
                           append( "Contact = " ).append( ct.getICDContactIDStr() ).append( "]" );
                        rmLog.debug( traceStr.toString() );
                        }

                    try {
                        // The interrupt runs on the interrupt executor, not on the offering
                        // thread. If execute() itself throws InterruptedException, the outer loop
                        // submits the same Runnable again. notInterrupted is cleared only once the
                        // executor has accepted it, so one offer schedules exactly one
                        // interrupting Runnable.
                        RsrcMgr.instance().getInterruptExecutor().execute("INTERRUPT_RSRC_AVAIL", new Runnable() {
                            @Override
                            public void run() {
                                // Retries only while interrupt() throws InterruptedException.
                                // Every other outcome ends the Runnable: success returns at once,
                                // an inactive task falls through to the return below, and any
                                // other exception releases the agent.
                                while (true) {
                                     if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                                        StringBuffer traceStr = new StringBuffer("Task: ");
                                        traceStr.append(appTask.getTask().getID()).append(
                                           " Start interrupting the task.");
                                        rmLog.debug(traceStr.toString());
                                        }
                                     try {
                                         appTask.interrupt(new ResourceAvailableInterruption(finalEsdID, Agent.this));
                                         if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                                            StringBuffer traceStr = new StringBuffer("Task: ");
                                            traceStr.append(appTask.getTask().getID()).append(
                                              " Interrupting the task has been successful.");
                                            rmLog.debug(traceStr.toString());
                                            }
                                         return;
                                         }
                                     catch (InterruptedException e) {
                                         if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                                            StringBuffer traceStr = new StringBuffer("Task: ");
                                            traceStr.append(appTask.getTask().getID()) .append(
                                               " Interrupt attempt failed b/c another thread has interrupted this thread");
                                            rmLog.debug(traceStr.toString(), e);
                                            traceStr = new StringBuffer("Task: ");
                                            traceStr.append(appTask.getTask().getID()).append(
                                                " Try to re-interrupt the task.");
                                            rmLog.debug(traceStr.toString());
                                            }
                                         // retry the interruption
                                         continue;
                                         }
                                     catch (ApplicationTaskInactiveException e) {
                                         // If the app task has ended, we stop trying to interrupt it
                                         if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                                             StringBuffer traceStr = new StringBuffer();
                                             traceStr.append("Task: ").append(appTask.getTask().getID()).append(
                                                " Stop trying to interrupt the task b/c it has terminated");
                                             rmLog.debug(traceStr.toString(), e);
                                             }
                                         }
                                     catch (Exception e) {
                                             // we log the failure to interrupt the task
                                             if (rmLog != null) {
                                                 rmLog.log("INTERRUPT_APP_TASK_FAILED", new Object[]{RsrcMgr.getModuleInfo(), e});
                                                }
                                             // Any other failure hands the agent back to the pool
                                             // by cancelling its session for this contact with
                                             // code 5. Without this the agent would stay reserved
                                             // for a contact whose task never learns of it.
                                             if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                                                 StringBuffer traceStr = new StringBuffer("Task: ");
                                                 traceStr.append(appTask.getTask().getID()).append(
                                                         " Release agent: ").append(Agent.this).append(
                                                         " to the resource pool b/c ").append(
                                                         "the task could not be interrupted");
                                                 rmLog.debug(traceStr.toString(), e);
                                                 }
                                             // release the agent from this session
                                             RsrcMgr.instance().cancelSession(Agent.this, contact,
                                                     5);
                                         }
                                         // Reached after ApplicationTaskInactiveException or any
                                         // other exception. Neither case is retried.
                                         return;
                                     }
                                }
                            });
                        notInterrupted = false;
                        }   // try
                    catch (InterruptedException e) {
                        if (rmLog != null && rmLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer("Task: ");
                            traceStr.append(appTask.getTask().getID()).append(
                                " Can't get the Executor to run the task to interrupt the Application Task");
                            rmLog.debug(traceStr.toString(), e);
                            traceStr = new StringBuffer("Task: ");
                            traceStr.append(appTask.getTask().getID()).append(" Try to interrupt the task again.");
                            rmLog.debug(traceStr.toString());
                            }
                        }
                    } // while
                // the interruption has been scheduled, nothing else to offer
                continue;
                }

            // A null result means no contact is waiting. The agent's current state is then
            // re-published and the offer ends.
            ct = ContactMgr.instance().offerResource(this);

            if (ct == null) {
                RsrcMgr.instance().updateAgentState(id, getState());
                return;
            }
            appContact = ct.getAppContact();
        }
    } // contactOffered(Contact ct)

	////////////////////////////////////////////////////////
	// Implements the Resource.availableAgentOffered() method
    /**
    * Reserves this Agent for an available-agent type of offer;
    * if the reservation fails, the contact is queued again.
    */
    @Override
    public void availableAgentOffered(com.cisco.wf.subsystems.rmcm.Contact contact) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .availableAgentOffered(").append(contact.getICDContactID())
            .append("[").append(contact.getICDContactIDStr()).append("])");

            rmLog.debug(XDEBUG, traceStr.toString());
        }

       // A true result means RsrcMgr accepted state 9 for this agent. The agent is then removed
       // from every ARL before the contact is handled, so no second contact can be offered to it
       // meanwhile.
       if( RsrcMgr.instance().updateAgentState(id,9) ) {
            // Have to remove resource while cannot be offered additional calls
            removeRsrcFromAllArls();
            contactOffered(contact);
			}
        else
			{
			// Reservation failed, thus release the contact
            if (rmLog.isEnabled(DEBUG)) {
               rmLog.debug(DEBUG, "availableAgentOffered(): Deallocating contact as agent " + id + " reserve fails.");
               }
            // When the reservation is refused, the contact is released from this agent and queued
            // again. The agent itself is left as it was.
            ContactMgr.instance().deAllocateAndQueueContact((CallContact) contact);
			}
    }
	////////////////////////////////////////////////////////

}
