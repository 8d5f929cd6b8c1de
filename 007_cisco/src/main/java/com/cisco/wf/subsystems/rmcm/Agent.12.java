/*
 * Tracks one agent resource's contacts, active calls and monitoring requests, and drives its state
 * changes when a contact is offered, when calls come and go, and when the agent logs off. When a
 * contact is offered, contactOffered waits until it has a contact with an application task. It
 * then records the contact, moves the agent to state 9 and hands the interruption of that task to
 * the resource manager's interrupt executor, which runs it on another thread. activeCalls holds
 * call id strings: adding one sets device state 2, and removing the last one sets device state 3.
 * Start and stop monitor request messages are checked against the agent's contacts. The outcome is
 * written into slot 0 of the response's result objects, and a thread waiting on that response is
 * woken with notify.
 */
package com.cisco.wf.subsystems.rmcm;
import com.cisco.app.ApplicationTask;
import com.cisco.app.ApplicationTaskInactiveException;
import com.cisco.call.CallControlChannel;
import com.cisco.channel.Channel;
import com.cisco.contact.ContactInactiveException;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.UnmodifiableIterator;
import com.cisco.wf.reporting.IAQRealTimeDataManager;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.RmCmMsgResponse;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTerminatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.StartMonitorReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.StopMonitorReqMsg;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Specializes Resource for an agent and handles the monitoring session messages through the
 * private process methods below.
 */
public class Agent extends Resource implements LogLevels,
        LogRealTimeFailures, Mnemonics, SessionMsgHandler {
    
    /**
     * Extension that moveAgentToLogoff passes to RIMgr.shutdownAddr.
     */
    protected String iaqExtn; //extension

    /**
     * Call id strings for this agent's calls; addActiveCall keeps duplicates out, and whether the
     * list is empty decides the device state.
     */
    private Vector activeCalls = new Vector();

    /**
     * Monitoring requests keyed by contact id string with CallContact values, as moveAgentToLogoff
     * reads them back; it starts out null.
     */
    private Hashtable monitoringContacts = null;
    
    /**
     * Contact id that isPrimaryConsultContactIdInActiveCalls looks for in activeCalls; while null,
     * that method returns false.
     */
    private String primaryConsultContactIdStr = null;

    /**
     * Reserves this agent for an offered call contact and has the contact's application task
     * interrupted with a ResourceAvailableInterruption. If the offered contact has no task yet,
     * ContactMgr is asked for another contact for this agent and the loop retries with that one. A
     * contact that has terminated, or ContactMgr returning null, invokes the RM workflow instead.
     */
    private void contactOffered(Contact ct) {
        if (rmLog.isEnabled(LogLevels.XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .contactOffered(")
                    .append(ct.getICDContactID()).append("[")
                    .append(ct.getICDContactIDStr()).append("])");
            rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
        }

        // Non-call contacts are dropped here, so the agent's state and contact list stay
        // unchanged.
        if (!(ct instanceof CallContact)) {
            return;
        }

        com.cisco.contact.Contact appContact = ct.getAppContact();

        Channel channel = null;
        boolean appTaskNull = true;

        // Each pass without a task replaces ct and appContact with a contact from
        // ContactMgr.offerResource, so the loop ends only on a contact that has a task or by one
        // of the returns.
        while (appTaskNull) {
            ApplicationTask appTask = appContact.getTask();
            if (appTask != null) {
                appTaskNull = false;

                // The channel is fetched only to check that the contact is still active; a
                // terminated contact ends the method before any contact is added or state changed.
                try {
                    channel = appContact.getChannel(CallControlChannel.class);
                } catch (ContactInactiveException e) {
                    if ((rmLog != null) && (rmLog.isEnabled(LogLevels.DEBUG))) {
                        StringBuffer traceStr = new StringBuffer(
                                "Agent: ");
                        traceStr.append(this).append(
                                " is offered a contact: ").append(
                                ct.getICDContactID()).append(
                                ", but the contact has terminated");
                        rmLog.debug(traceStr.toString(), e);
                    }
                    invokeRMWf();

                    return;
                }

                // The contact is recorded with contact class 0, no call data and not connected,
                // before the state change below.
                addContact(ct, 0, null, false);

                // Records 3 as the previous state and flags it as set, ahead of the move to state
                // 9 tagged with the selected ESD id.
                prevState = 3;
                prevStateSet = true;

                final int esdID = ((CallContact) ct).getSelectedEsd().getID();
                setState(9, NO_REASON_CODE, esdID);
                
                // A final copy is needed for the anonymous Runnable, because ct itself is
                // reassigned elsewhere in this method.
                final Contact contact = ct;

                // Retries only when handing the Runnable to the executor throws
                // InterruptedException; once the hand-off succeeds, the break at the end leaves
                // the loop.
                while (true) {
                    if ((rmLog != null) && (rmLog.isEnabled(LogLevels.DEBUG))) {
                        StringBuffer traceStr = new StringBuffer("Task: ");
                        traceStr.append(appTask.getTask().getID()).append(
                                " Ready to interrupt the Application task. ")
                                .append("[Resource = ").append(this).append(
                                        ", ").append("Selected Esd = ").append(
                                        esdID).append(", ").append("Contact = ")
                                .append(ct.getICDContactIDStr()).append("]");
                        rmLog.debug(traceStr.toString());
                    }

                    try {
                        // The interruption runs on the interrupt executor under the name
                        // INTERRUPT_RSRC_AVAIL, so this method returns without waiting for the
                        // task to accept it.
                        RsrcMgr.instance().getInterruptExecutor().execute(
                            "INTERRUPT_RSRC_AVAIL",
                            new Runnable() {

                                @Override
                                public void run() {
                                    // An InterruptedException retries the interrupt. Success or
                                    // ApplicationTaskInactiveException ends the loop. Any other
                                    // exception is logged and the session is cancelled before the
                                    // loop ends.
                                    while (true) {
                                        if ((rmLog != null)
                                                && (rmLog
                                                        .isEnabled(LogLevels.DEBUG))) {
                                            StringBuffer traceStr = new StringBuffer(
                                                "Task: ");
                                            traceStr
                                                .append(appTask.getTask()
                                                    .getID())
                                                .append(
                                                    " Start interrupting the task.");
                                            rmLog.debug(traceStr.toString());
                                        }

                                        try {
                                            // The interruption carries the selected ESD id and
                                            // this agent, so the task knows which resource became
                                            // available.
                                            appTask
                                                .interrupt(new ResourceAvailableInterruption(
                                                    esdID, Agent.this));

                                            if ((rmLog != null)
                                                    && (rmLog
                                                            .isEnabled(LogLevels.DEBUG))) {
                                                StringBuffer traceStr = new StringBuffer(
                                                    "Task: ");
                                                traceStr
                                                    .append(appTask.getTask()
                                                        .getID())
                                                    .append(
                                                        " Interrupting the task has been successful.");
                                                rmLog.debug(traceStr.toString());
                                            }

                                            break;
                                        } catch (InterruptedException e) {
                                            if ((rmLog != null)
                                                    && (rmLog
                                                            .isEnabled(LogLevels.DEBUG))) {
                                                StringBuffer traceStr = new StringBuffer(
                                                    "Task: ");
                                                traceStr
                                                    .append(appTask.getTask()
                                                        .getID())
                                                    .append(
                                                        " Interrupt attempt failed b/c another thread has interrupted this thread");
                                                rmLog.debug(traceStr.toString(),
                                                    e);
                                                traceStr = new StringBuffer(
                                                    "Task: ");
                                                traceStr
                                                    .append(appTask.getTask()
                                                        .getID())
                                                    .append(
                                                        " Try to re-interrupt the task.");
                                                rmLog.debug(traceStr.toString());
                                            }

                                            // Only this path loops again; the thread was
                                            // interrupted, not the task refused.
                                            continue;
                                        } catch (
                                                ApplicationTaskInactiveException e) {
                                            if ((rmLog != null)
                                                    && (rmLog
                                                            .isEnabled(LogLevels.DEBUG))) {
                                                StringBuffer traceStr = new StringBuffer();
                                                traceStr.append("Task: ")
                                                        .append(
                                                                appTask
                                                                        .getTask()
                                                                        .getID())
                                                        .append(
                                                                " Stop trying to interrupt the task b/c it has terminated");
                                                rmLog.debug(traceStr.toString(),
                                                        e);
                                            }

                                            // The task has already ended, so nothing is cancelled
                                            // and the agent stays as set above.
                                            break;
                                        } catch (Exception e) {
                                            if (rmLog != null) {
                                                // INTERRUPT_APP_TASK_FAILED is logged whatever the
                                                // debug level; the detailed trace below needs DEBUG.
                                                rmLog.log(
                                                        "INTERRUPT_APP_TASK_FAILED",
                                                        new Object[] {
                                                                RsrcMgr.getModuleInfo(),
                                                                e });
                                            }
                                            if ((rmLog != null)
                                                    && (rmLog
                                                            .isEnabled(LogLevels.DEBUG))) {
                                                StringBuffer traceStr = new StringBuffer(
                                                        "Task: ");
                                                traceStr.append(appTask
                                                        .getTask().getID())
                                                        .append(
                                                                " Release agent: ")
                                                        .append(Agent.this)
                                                        .append(
                                                                " to the resource pool b/c ")
                                                        .append(
                                                                "the task could not be interrupted");
                                                rmLog.debug(traceStr.toString(),
                                                        e);
                                            }

                                            // Cancels the session for this agent and contact with
                                            // code 5, since the task never learned of the agent.
                                            RsrcMgr.instance()
                                                    .cancelSession(
                                                            Agent.this,
                                                            contact,
                                                            5);
                                        }

                                        // Reached only after the general exception path, so such a
                                        // failure is never retried.
                                        break;
                                    }
                                }
                            });
                    } catch (InterruptedException e) {
                        if ((rmLog != null) && (rmLog.isEnabled(LogLevels.DEBUG))) {
                            StringBuffer traceStr = new StringBuffer("Task: ");
                            traceStr
                                    .append(appTask.getTask().getID())
                                    .append(
                                            " Can't get the Executor to run the task to interrupt the Application Task");
                            rmLog.debug(traceStr.toString(), e);
                            traceStr = new StringBuffer("Task: ");
                            traceStr.append(appTask.getTask().getID()).append(
                                    " Try to interrupt the task again.");
                            rmLog.debug(traceStr.toString());
                        }

                        // Tries again to hand the interrupt Runnable to the executor.
                        continue;
                    }

                    break;
                }//while
            } else {
                // The contact had no task yet; this agent is offered to ContactMgr again, and the
                // loop then re-checks the returned contact's task.
                ct = ContactMgr.instance().offerResource(this);
                if (ct == null) {
                    //Invoke RM_WF if no contact was offered
                    invokeRMWf();
                    return;
                } 
                // A non-call contact from ContactMgr also ends the method, without invoking the RM
                // workflow.
                if (!(ct instanceof CallContact)) {
                    return;
                } 
                
                appContact = ct.getAppContact();
            }
        } //while appTaskNull
    }

    /**
     * Takes the agent out of every available resource list before contactOffered reserves it for
     * the contact.
     */
    @Override
    public void availableAgentOffered(Contact contact) {
        if (rmLog.isEnabled(LogLevels.XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .availableAgentOffered(").append(
                    contact.getICDContactID()).append("[").append(
                    contact.getICDContactIDStr()).append("])");
            rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
        }

        //remove agent from all arls
        removeRsrcFromAllArls();

        contactOffered(contact);
    }

    /**
     * Logoff entry point without a confirmation message; it passes null for it.
     */
    public void moveAgentToLogoff(int reasonCode) {
        moveAgentToLogoff(reasonCode, null);
    }

    /**
     * Moves the agent to state 1 and tears down its address and device, then interrupts monitoring
     * requests that are still pending or active. A call while already in state 1 does nothing.
     */
    private void moveAgentToLogoff(int reasonCode, CTIMgrResponseMsg confMsg) {
        if (rmLog.isEnabled(LogLevels.XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .moveAgentToLogoff(").append(
                    reasonCode).append(")");
            rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
        }

        if (state == 1) {
            if (rmLog.isEnabled(LogLevels.XDEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent : ");
                traceStr.append(id).append(" is already in LOGOFF state");
                rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
            }

            return;
        }

        // Only an agent in state 3 is taken out of the available resource lists here.
        if (state == 3) {
            //remove me from the available resource lists
            removeRsrcFromAllArls();
        }

        // Shuts down the agent's address using the extension before device and agent state are set
        // to 1.
        RIMgr.instance().shutdownAddr(iaqExtn);

        setDeviceState(1);

        // NO_ESD_ID is passed because logoff is not tied to any ESD; confMsg may be null through
        // the public overload.
        setState(1, reasonCode, NO_ESD_ID, confMsg);
        
        //clean up the monitoring contacts that are still requested or in work
        Enumeration en = monitoringContacts.keys();
        // Keys are read with an Enumeration over the Hashtable, and entries are not removed in
        // this loop.
        while (en.hasMoreElements()) {
            String monitoringCtId = (String) en.nextElement();
            CallContact monitoringCt = (CallContact) monitoringContacts.get(monitoringCtId);
            
            // Only entries with monitoring status 6 or 1 get a monitor interrupt and a reset, both
            // with -7; other entries are left as they are.
            if (monitoringCt.getMonitoringStatus() == 6 ||
                monitoringCt.getMonitoringStatus() == 1) {
                
                generateMonitorInterrupt(monitoringCt.getAppContact(), monitoringCt, false, -7);
                resetMonitoringStatus(monitoringCt, -7);
            }
        }
    }

    
    /**
     * Returns the contact class stored for a string contact id, or -1 when no ContactInfo is
     * stored under it.
     */
    public int getContactClass(String id) {
        ContactInfo ci;
        int ctClass = -1;
        Object ob = getContactInfo(id);
        ci = null;

        if ((ob == null) || !(ob instanceof ContactInfo)) {
            //do nothing
        } else {
            ci = (ContactInfo) ob;
            ctClass = ci.getContactClass();
        }

        return ctClass;
    }

    /**
     * Same lookup as the string overload, keyed by the int contact id; -1 means no ContactInfo was
     * found.
     */
    public int getContactClass(int id) {
        ContactInfo ci;
        int ctClass = -1;
        Object ob = getContactInfo(id);
        ci = null;

        if ((ob == null) || !(ob instanceof ContactInfo)) {
            //do nothing
        } else {
            ci = (ContactInfo) ob;
            ctClass = ci.getContactClass();
        }

        return ctClass;
    }

    /**
     * Registers the contact through Resource.addContact, then attaches the call event data and
     * updates the extension type map keyed by the int contact id. callObjData may be null, as the
     * trace code handles.
     */
    protected ContactInfo addContact(Contact ct, int contactType,
                                     CallEventData callObjData,
                                     boolean isConnected) {
        ContactInfo ci;

        if (rmLog.isEnabled(LogLevels.XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .addContact(").append(
                    ct.getICDContactID()).append(" [").append(
                    ct.getICDContactIDStr()).append("], ").append(
                    RIMgr.getContactClass(contactType)).append(", ");

            // For the trace only, a null callObjData is shown as null and a null call id string as
            // -1.
            if (callObjData == null) {
                traceStr.append("null");
            } else if (callObjData.getCallID().toString() != null) {
                traceStr.append(callObjData.getCallID().toString());
            } else {
                traceStr.append(-1);
            }

            traceStr.append(", ").append(isConnected).append(")");
            rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
        }

        ci = super.addContact(ct, contactType, isConnected);
        ci.setCallObjectData(callObjData);
        super.updateContactExtTypeMap(ct.getICDContactID(), callObjData);

        return ci;
    }

    /**
     * Returns the live vector rather than a copy, so callers see and can change the agent's actual
     * list.
     */
    public Vector getActiveCalls() {
        return activeCalls;
    }

    /**
     * Removes the first element equal to call. When the list is empty afterwards, device state 3
     * is set, which also happens if call was absent and the list was already empty.
     */
    public void removeActiveCall(String call) {
        if (rmLog.isEnabled(LogLevels.XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .removeActiveCall(").append(call)
                    .append(")");
            rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
        }

        activeCalls.removeElement(call);

        if (activeCalls.size() == 0) {
            setDeviceState(3);
        }
    }

    
    /**
     * Checks whether the primary consult contact id matches any active call id. For example, with
     * activeCalls A and B and a primary id of B, the loop stops at index 1 and returns true. A
     * null primary id returns false without scanning.
     */
    public boolean isPrimaryConsultContactIdInActiveCalls() {
        boolean found = false;
        String callId = null;

        if(primaryConsultContactIdStr == null) {
            if(rmLog.isEnabled(LogLevels.XDEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(".primaryConsultIdStr is null");
                rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
            }
            return false;
        }
        
        for (int i = 0; i < activeCalls.size(); i++) {
            callId = (String) activeCalls.elementAt(i);

            if (callId.equals(primaryConsultContactIdStr)) {
                if (rmLog.isEnabled(LogLevels.XDEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Agent ");
                    traceStr.append(id).append(".primaryConsultId found in Agent's activeCalls list");
                    rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
                }
                found = true;
                break;
            }
        }

        if (!found) {
            if (rmLog.isEnabled(LogLevels.XDEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(".primaryConsultId NOT found in Agent's activeCalls list");
                rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
            }
        }
            
        return found;
    }
    
    /**
     * The new contact is added before the old id is removed, so for a moment the agent holds both.
     */
    public void replaceContact(String oldCtId, Contact newCt,
                               int newCallClass, CallEventData newCallObjData, boolean connected) {
        addContact(newCt, newCallClass, newCallObjData, connected);
        removeContact(oldCtId);
    }

    /**
     * Adds a call id unless an equal one is already there. The device state is then set to 2 in
     * either case. For example, adding A to a list holding only A leaves the list unchanged but
     * still sets device state 2.
     */
    public void addActiveCall(String call) {
        if (rmLog.isEnabled(LogLevels.XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .addActiveCall(").append(call).append(
                    ")");
            rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
        }

        //do not add the same call twice
        boolean addCall = true;

        // The scan does not stop at a match; it only clears addCall.
        for (int i = 0; i < activeCalls.size(); i++) {
            String curCall = (String) activeCalls.elementAt(i);

            if (call.equals(curCall)) {
                addCall = false;
            }
        }

        if (addCall) {
            activeCalls.addElement(call);
        }

        if (activeCalls.size() > 0) { //should always be > 0
            setDeviceState(2);
        }
    }

    /**
     * Joins the active call ids, each followed by a space; for example, A and B give "A B ".
     */
    private String getAllActiveCallsStr() {
        String calls = "";

        for (int i = 0; i < activeCalls.size(); i++) {
            calls += (String) activeCalls.elementAt(i) + " ";
        }

        return calls;
    }

    /**
     * Checks this agent's contacts against the provider. In state 9, this happens only once the
     * time spent reserved exceeds the reserved duration threshold. For example, 45 against a
     * threshold of 30 triggers the check, while 30 does not. States 4, 5, 6 and 7 are checked at
     * once, and every other state is skipped. bCleanup true becomes a mismatch count of 1, false
     * becomes 0.
     */
    public synchronized void checkContacts(boolean bCleanup) {
        int mismatchCount = (bCleanup ? 1 : 0);

        if (rmLog.isEnabled(XDEBUG)) {
            rmLog.debug(XDEBUG, "Checkcontacts for agent: " +this.id);
        }
        if (getState() == 9) {
            //get reserved state duration
            long duration = IAQRealTimeDataManager.instance().getRsrcDurationInState(id);
            if (rmLog.isEnabled(DEBUG)) {
                rmLog.debug(DEBUG,"checkContacts(), agent's Reserved duration:"+ duration + " Threshold:" + SubsystemRmCm.instance().getReservedDurationThreshold());
            }
            if ( duration > SubsystemRmCm.instance().getReservedDurationThreshold()) {
                checkContactsAgainstProvider( mismatchCount);
            }
        }
        else if (getState() == 4 || getState() == 7 
              || getState() == 5 || getState() == 6) {
            checkContactsAgainstProvider( mismatchCount);
        }
    }//end checkContacts     
   
    /**
     * Wraps the contacts in an UnmodifiableIterator before handing them to the call control
     * observer, so the observer cannot remove entries through it.
     */
    public void checkContactsAgainstProvider(int mismatchCount) {
        Iterator contacts = new UnmodifiableIterator(getContacts());
        RIMgr.instance().getRmCmCallControlObserver().checkContactsAgainstProvider(mismatchCount, contacts, this);
    }
    
    /**
     * Cleans up a contact found stuck. In state 9, the session is cancelled with code 4, the call
     * is dropped, the agent is added as a connected resource and the contact is cleaned up with
     * true. Otherwise, a SessionTerminatedMsg with code 1, the contact class and the current time
     * is posted to the RM message queue, and the contact is cleaned up with false.
     */
    public void cleanupContact(ContactInfo ci) {
        Date date = new Date();
        Contact ct = ci.getContactObj();
        rmLog.log("CLEANUP_STUCK_CONTACT", new Object[] { ct.getICDContactIDStr(), this.getIaqExtension() , "cleanupContact"} );

        if (getState() == 9) {
            RsrcMgr.instance().cancelSession(this, ct,
                    4);
            removeActiveCall(ct.getICDContactIDStr());
            ((CallContact) ct).addConnectedResource(this);
            ContactMgr.cleanupContact(ct.getICDContactIDStr(), true);
        } else {
            SessionTerminatedMsg tMsg = new SessionTerminatedMsg(this, id,
                    ct.getICDContactIDStr(),
                    1,
                    ci.getContactClass(), null, date );
            RsrcMgr.instance().getRmMsgQ().post(tMsg);

            removeActiveCall(ct.getICDContactIDStr());
            ContactMgr.cleanupContact(ct.getICDContactIDStr(), false );
        }
    }

    /**
     * Handles a start monitor request. If monitoring is unavailable, the reply is -5. If the agent
     * has no contact yet, the request is kept and the reply is 6. Otherwise, monitoring starts on
     * a contact of the agent, and the reply is the status that startMonitor returned.
     */
    private void processStartMonitorMsg(StartMonitorReqMsg msg) {
        if (rmLog.isEnabled(LogLevels.XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processStartMonitorMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
        }
        
        RmCmMsgResponse resp = msg.getResponse();

        int result = -1;
        try {
            CallContact monitoringCt = (CallContact) msg.getContact();
            
            // Monitoring cannot start at all, so the request is rejected and its monitoring status
            // reset with -5.
            if (!ContactMgr.instance().canMonitoring()) {
                //voip monitoring is not available
                //return failed status immediately
                rmLog.log("VOIP_MONITOR_SERVER_OBJ_UNAVAILABLE", new Object[] {"Agent.processStartMonitorMsg can not start any monitoring since Voip server is not ready, might be down" });
                
                resp.getResultObjects().setElementAt(new Integer(-5), 0);
                resetMonitoringStatus(monitoringCt, -5);
                
            } else {
                //new requested monitoring contact
                monitoringCt.setMonitoringStatus(6);

                // With no contact to monitor, the request is stored in monitoringContacts and the
                // reply is 6.
                if (contacts.size() == 0) {
                    //agent has no contact yet, keep the request
                    addMonitoringCt(monitoringCt);
                    resp.getResultObjects().setElementAt(new Integer(6), 0);                
                }
                else if (contacts.size() > 0) {
                    //agent has a contact, try to start monitoring
                    result = -1;
                    try {
                        Contact monitoredCt = null;
                        // Only the first ContactInfo in the map's iteration order is used; the
                        // size check above ensures there is one.
                        Iterator i = contacts.values().iterator();
                        if (i.hasNext()) {
                            ContactInfo contactInfo = (ContactInfo) i
                                    .next();
                            monitoredCt = contactInfo.getContactObj();

                        }
                        // Any exception thrown by startMonitor turns into -1, so the reply below
                        // is always set on this path.
                        result = startMonitor(monitoringCt, monitoredCt, true);
                    } catch (Exception e) {
                        result = -1;
                    }

                    if (rmLog.isEnabled(LogLevels.DEBUG)) {
                        rmLog.debug(LogLevels.DEBUG,
                                "startMonitor returns status: " + result);
                    }
                    // Status 1 means monitoring started; the application contact is interrupted
                    // with true. Any other status is returned as is and the request's monitoring
                    // status is reset with it.
                    if (result == 1) {
                        generateMonitorInterrupt(monitoringCt.getAppContact(),
                                monitoringCt, true);
                        resp.getResultObjects().setElementAt(new Integer(1), 0);
                    } else {
                        resp.getResultObjects().setElementAt(new Integer(result), 0);
                        resetMonitoringStatus(monitoringCt, result);
                    }
                }
            }
        } finally {
            // The finally block runs on every path, including an exception such as a failing cast,
            // so the waiting thread is still woken, though slot 0 may then hold its earlier value.
            if (rmLog.isEnabled(LogLevels.XDEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(", processStartMonitorMsg returns status ").append((Integer) resp.getResultObjects().elementAt(0));
                rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
            }
            
            //signal the async response
            synchronized (resp) {
                // notify has to be called while holding the response's monitor, and it wakes one
                // waiting thread.
                resp.notify();
            }            
        }
    }

    /**
     * Handles a stop monitor request. A request still waiting with status 6 is cancelled locally
     * with reply 101. A request with status 1 is stopped through stopMonitor, whose return becomes
     * the reply. Any other status keeps the default reply of -9.
     */
    private void processStopMonitorMsg(StopMonitorReqMsg msg) {
        if (rmLog.isEnabled(LogLevels.XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processStopMonitorMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
        }        

        int result = -1;
        // -9 is the reply whenever neither stop branch runs or the try block fails first.
        int reqResp = -9;

        try {
            CallContact cc = (CallContact) msg.getContact();

            //if the requested monitoring contact is still in requested status
            //stop the request locally
            if (cc.getMonitoringStatus() == 6) {
                // Nothing has started yet, so only the local status is reset with 3.
                resetMonitoringStatus(cc, 3);
                reqResp = 101;
            }
            //if the requested monitoring contact is being monitored
            //stop the monitoring
            else if (cc.getMonitoringStatus() == 1)
                reqResp = stopMonitor(cc, 3);
        } finally {
            // Unlike processStartMonitorMsg, a null response is allowed here; then no result is
            // written and nothing is notified.
            RmCmMsgResponse resp = msg.getResponse();
            //always sync on resp if resp is not null
            if (resp != null) {
                resp.getResultObjects().setElementAt(new Integer(reqResp), 0);
                
                if (rmLog.isEnabled(LogLevels.XDEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Agent ");
                    traceStr.append(id).append(", processStopMonitorMsg returns status ").append(reqResp);
                    rmLog.debug(LogLevels.XDEBUG, traceStr.toString());
                }                

                // The notify happens under the response's monitor, after the result is in slot 0.
                synchronized(resp) {
                    resp.notify();
                }
            }            
        }
    }
    
    /**
     * Public entry that passes false as the third argument, while processStartMonitorMsg passes
     * true.
     */
    public int startMonitor(CallContact ct, Contact monitoredCt) {
        return startMonitor(ct, monitoredCt, false);
    }
    

}
