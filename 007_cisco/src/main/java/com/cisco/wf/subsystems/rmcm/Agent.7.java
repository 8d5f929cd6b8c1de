/*
 * Keeps one agent's call and state bookkeeping in step with session events from the telephony
 * layer. On a termination it clears the contact from the agent's active calls. Contacts that end
 * up in class 2 are handled apart, by updating the transfer completion flags of the pending IAQ
 * contact. For other contacts it posts disconnected or not-answered event requests to cmMsgQ and
 * drops the contact. It then works out a new agent state from the current state, prevState, the
 * contacts left, the call class and the cause, and applies it through setState or a logoff. Both
 * handlers are synchronized on the agent, so they never run at the same time as each other.
 */
package com.cisco.wf.subsystems.rmcm;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactNotAnsweredEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionRedirectedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTerminatedMsg;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * The <code>Agent</code> module is an abstraction of an agent in an ICD.
 *
 * @see    Resource
 */

public class Agent extends Resource 
    implements LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler {

    /**
     * Queue that receives the disconnected and not-answered event requests built by
     * processSessionTerminatedMsg; it starts null, so it must be assigned before a termination for
     * a contact in this agent's table arrives.
     */
    protected MsgQ cmMsgQ = null;
    // automatic or manual available
    private boolean autoAvail = true;
    // to indicate if readyfornext contact really in auto-work
    private boolean autoWork  = false;
    // to indicate if an agent is placed in auto work from a PendingWork State by Work Timer Expiry
    protected boolean workFromAutoWork = false;
    // table of contacts that are being observed by the agent
    private Hashtable monitoringContacts = null;
    // determine if the agent is being offered a secondary consult call
    // by setting this flag to true during RSW to Ready
    private boolean offeringSecConsult = false;
    // determine if the agent is being offered a secondary consult call
    // by setting this flag to true during RSW to Work State
    private boolean offeringSecConsultWorkState = false;
    /**
     * These three fields are always cleared together during termination handling, unless the agent
     * is in state 9 and the message's own class is not 2.
     */
    private int primaryConsultContactId = -1;
    private String primaryConsultContactIdStr = null;
    private String primaryConsultCallerStr = null;
    /**
     * Filled with the selected ESD's ID when a termination moves the agent to state 8.
     */
    private int workStateCSQId = -1;
    /**
     * Reused as the reason code when a termination takes the agent from state 9 to state 2, if it
     * is set and below 32567.
     */
    private int prevReasonCode = Resource.NO_REASON_CODE;

    // when set, a transfer does not suppress the state change that follows the termination
    boolean TransferWithoutPCRFlag=false;

    /**
     * Synchronized method to send the appropriate events upon a connection
     * termination, and take action according to the WF's return value.
     * <p>
     * @param msg the message telling us a resource has been terminated.
     * @exception InvalidStateTransitionException The requested state transition is invalid.
     */

    //***********************************************************************
    @Override
    public synchronized void processSessionTerminatedMsg(SessionTerminatedMsg msg)
        throws InvalidStateTransitionException {
    //***********************************************************************

        if (rmLog.isEnabled(XDEBUG)) {
            // The trace text is only built when XDEBUG is enabled, so the buffer costs nothing
            // otherwise.
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(".processSessionTerminatedMsg(").
                append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString()); }

        // A local copy, because it may be rewritten to 2 below; the checks at 106 and most cause
        // checks read the message directly instead.
        int callClass = msg.getContactClass();

        String contactId = msg.getContactId();

        //remove this contact from activeCalls
        if (contactId != null) {
          // Runs before any early return, so even contacts that are later ignored leave the active
          // calls.
          removeActiveCall(contactId);
        }

        //check if this is a call initiated to a route point
        //by the CTI application during the IAQ transfer operation, but failed.
        CallEventData ced = msg.getCallObjectData();
        // Stays null when the message has no call data; it is passed to isCTIRoutePoint as is.
        String lrAddr = null;
        if (ced != null) {
            lrAddr = ced.getLastRedirectDevice();
        }

        // if this is a not connected IAQ_CONTACT and its last redirect is
        // a cti route point then we are setting its ContactClass
        // as PRIMARY_CONSULT
        // It is easier to deal with it as a PRIMARY_CONSULT
        ContactInfo ci = getContactInfo(contactId);
        // ci is null when this agent's contacts table does not hold the contact; that later
        // decides whether any event is posted and whether autoWork is reset.
        if (ci != null) {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("Contact:"+contactId +
                                                         " isConnected: ");
                traceStr.append(ci.getIsConnected());
                rmLog.debug(DEBUG, traceStr.toString()); }
            // Example: a class 0 contact that never connected and whose last redirect device is a
            // CTI route point becomes class 2, so it takes the early-return path below instead of
            // raising events.
            if (!ci.getIsConnected() && callClass == 0 &&
                RsrcMgr.instance().isCTIRoutePoint(lrAddr)) {
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = 
                        new StringBuffer("Reclassifying IAQ_CONTACT as PRIMARY_CONSULT for ");
                    traceStr.append(contactId);
                    rmLog.debug(DEBUG, traceStr.toString()); }
                callClass = 2; }}

        // Uses the class from the message, not the reclassified one, so a reclassified contact
        // seen while in state 9 keeps the primary consult fields.
        if (getState() != 9 ||
            msg.getContactClass() == 2) {
            primaryConsultContactId = -1;
            primaryConsultContactIdStr = null;
            primaryConsultCallerStr = null;
        }

        //Intercept the Terminated msg for Primary Consult and handle it accordingly
        if (callClass == 2) {
            // Same id as contactId, read again from the message for the class 2 path.
            String callID = msg.getContactId();
            if (rmLog.isEnabled(XDEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(".processSessionTerminatedMsg").
                    append(" Handle TermConnDroppedEv for PRIMARY_CONSULT [").
                    append(callID).append(']');
                rmLog.debug(XDEBUG, traceStr.toString()); }

            //For the call of type PRIMARY_CONSULT, remove the contact from active calls
            removeActiveCall(callID);
            
            //retrieve the associated pending IAQ contact and check its state
            CallContact iaqContact = (CallContact) getIAQContact();
            // With no pending IAQ contact the class 2 termination is simply dropped after the
            // active call removal.
            if (iaqContact != null) {
                CallContact.TransferCompletionState transferCompletionState =
                    iaqContact.getTransferCompletionState();
                // Records the drop on the IAQ contact so that it sits next to the connected and
                // transfer-start flags checked just below.
                transferCompletionState.setRcvdTermConnDropped(true);
                boolean rcvdContactConnected = 
                    transferCompletionState.getRcvdContactConnected();
                boolean rcvdCiscoTransferStart = 
                    transferCompletionState.getRcvdCiscoTransferStart();

                // Example: connected was seen but transfer start was not, so the caller dropped
                // during the consult; checkContactsAgainstProvider(0) then reconciles the
                // contacts. Any other pair of flags returns with no cleanup.
                if (rcvdContactConnected && !rcvdCiscoTransferStart) {
                    if (rmLog.isEnabled(XDEBUG)) {
                    StringBuffer traceStr =
                        new StringBuffer("Agent ");
                    traceStr.append(id).
                        append(".processSessionTerminatedMsg cleaning up contact").
                        append(iaqContact.getICDContactID()).append(" [").
                        append(iaqContact.getICDContactIDStr()).append("] ").
                        append(" because we did not receive CiscoTransferStart event due to caller dropping call during consult transfer");
                    rmLog.debug(traceStr.toString()); }
                                
                    checkContactsAgainstProvider(0); }}
            // Class 2 terminations end here, before events, contact removal or any state change.
            return; }
        
        // The contact manager's copy is preferred, and the agent's own contact is the fallback; if
        // both are missing, the message is only logged.
        Contact contact = ContactMgr.getRmCmContact(contactId);
        if (contact == null) {
            contact = getContact(contactId); }
        if (contact == null) {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(".processSessionTerminatedMsg(").
                    append(msg.getDescription()).
                    append(") - cannot find contact");
                rmLog.debug(DEBUG, traceStr.toString()); }
            return; }

        Vector connAgents = null;
        if (contact != null) {
            connAgents = ((CallContact)contact).getConnectedAgents(); }

        // The vector goes into every event request below, so this agent is listed even when the
        // contact no longer holds it.
        if (connAgents != null && !connAgents.contains(this)) {
            connAgents.addElement(this); }

        // for handling transfers between extensions of same agent
        Resource resource = ((CallContact)contact).getAllocatedResource(); 
        // instanceof already rules out null. Another agent is added when its primary consult id is
        // still in its active calls, which covers transfers between extensions of the same agent.
        if (resource != null && resource instanceof Agent) {
            Agent allocatedRsrc = (Agent)resource;
            if (allocatedRsrc.isPrimaryConsultContactIdInActiveCalls()) {
                if (!connAgents.contains(allocatedRsrc)) {
                    connAgents.addElement(allocatedRsrc); }}
        }

        int cause = msg.getCause();

        CallEventData callObjData = msg.getCallObjectData();

        String rsrcId = msg.getContactTargetId();
        // The resource named as the target of the message, which can differ from this agent; it is
        // the resource given to the disconnected events.
        Resource rsrc = RsrcMgr.instance().getResource(rsrcId);

        // If exception, return.
        if (!verifyContactsNotNull("processSessionTerminatedMsg", contact, contactId, rsrcId)) {
            return; }

        if ((callClass == 3 ||
             callClass == 0)
            && cause == 1){
            // Only cause 1 with class 3 or 0 clears this flag; other causes leave it for the state
            // logic below.
            offeringSecConsult = false;
        }
        
        // integer value of contactType is stored in ContactExtType field
        Contact ct = ContactMgr.getRmCmContact(contactId);
        if(ct == null) {
            ct = getContact(contactId); }

        // Stays -1 when neither lookup finds the contact, and is then passed to getContactExtType.
        int numericContactID = -1;
        if (ct != null) {
            numericContactID = ct.getICDContactID(); }

        int contactType = getContactExtType(numericContactID);
        // Stamps the type on the call data so that the posted events carry it.
        if (callObjData != null) {
            callObjData.setContactExtType(contactType); }

        // DISCONNECTED
        if (ci != null) {
            // autowork is switched off once the call terminates
            autoWork = false;          

            // Connected contacts: cause 1 with class 0 or 1 posts a disconnected event, and so do
            // classes 0, 1, 3, 4 and 5 with any other cause. Example: class 4 with cause 2 posts
            // through the second test, while a class outside those five posts nothing.
            if (ci.getIsConnected()) {
                if (cause == 1 && (callClass == 0 || callClass == 1)) {
                    cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(
                        contact, rsrc, callClass,
                        msg.getDate(), connAgents,
                        callObjData)); 
                } 
                else if (callClass == 3 || 
                         callClass == 5 ||
                         callClass == 4 ||
                         callClass == 0 ||
                         callClass == 1) {
                    cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(
                        contact, rsrc, callClass,
                        msg.getDate(), connAgents,
                        callObjData)); }}
            else {   
                //not connected
                if ((callClass == 3 ||
                     callClass == 4) &&
                     cause == 1) {
                    // Class 3 or 4 ending with cause 1 before connecting is reported as not
                    // answered, naming this agent rather than rsrc; every other unconnected case
                    // is reported as disconnected.
                    cmMsgQ.post(new CMFireContactNotAnsweredEventReqMsg(contact,
                                                                        this,
                                                                        callClass,
                                                                        msg.getDate(),
                                                                        connAgents,
                                                                        callObjData));
                }
                else {
                    cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(
                                    contact, rsrc, callClass,
                                    msg.getDate(), connAgents,
                                    callObjData));
                   }
                }

            //  Should not remove the agent from the connected agents of the contact if the contact has been transferred between
            //  his own extensions

            if((msg.getCause() == 2) && 
               (getContactXferredBetweenSameAgentExtns (contact))){
                // Cause 2 together with a transfer between this agent's own extensions keeps the
                // agent among the contact's connected resources.
                rmLog.debug("in processSessionTerminated. NOT removing the agent ["+getID()+"] from contact because he has transferred the contact between his own extensions"); }
            else{
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("in processSessionTerminated, removing contact ");
                    traceStr.append(contactId).append(" from agent ").append(id).append("'s contacts table");
                    rmLog.debug(traceStr.toString()); }

                ((CallContact)contact).removeConnectedResource(this); }}

        else {
            // the contact is informed about the termination of calls transferred between
            // extensions of the same agent even though the agent does not hold them

            if (contact != null && contact instanceof CallContact && ((CallContact)contact).getCallBetweenExtsOfSameAgent()){
                rmLog.debug("In processSessionTerminated, Posting RsrcDisconnectedEvent for contact which is not associated with agent "+getID()+"but it between his own extensions");
                // When the agent does not hold the contact, an event is posted only if the contact
                // is marked as a call between extensions of the same agent.
                cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(contact,
                                                                  rsrc,
                                                                  callClass,
                                                                  msg.getDate(),
                                                                  connAgents, 
                                                                  callObjData));
            }
            else{
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Not posting ContactRsrcDisconnectedEvent from Agent.processSessionTerminated() since contact ");
                    traceStr.append(contactId).append(" doesn't exist in resource ").append(getID()).append("'s contacts table");
                    rmLog.debug(traceStr.toString());
                }
            }
        }
        
        // the contact is kept on the agent if he transferred it between his own extensions
        
        if((msg.getCause() == 2) && 
           (getContactXferredBetweenSameAgentExtns (contact))){
            rmLog.debug("in processSessionTerminated. NOT removing the contact from agent ["+getID()+"] because he has transferred the contact between his own extensions"); }
        else{
            // Removing the contact shrinks the contacts table that drives the state choice below;
            // a same-agent extension transfer with cause 2 keeps it.
            removeContact(contactId); }
        
        if (monitoringContacts.size() > 0) {
            // Monitored contacts are handled after the agent's own contact is gone.
            processMonitoringContacts(msg); }

        if (callClass == 2) {
            return; }

        // Set for class 3 with cause 2 or 3, class 5 with cause 3, or class 1 with cause 2, unless
        // TransferWithoutPCRFlag is set. When set, the new state is still computed, but setState
        // and logoff are skipped; contact association cleanup still runs.
        boolean ignoreStateChange = false;
        if ((callClass == 3
             && 
             (msg.getCause() == 2 ||
              msg.getCause() == 3))
            ||
            (callClass == 5
             &&
             msg.getCause() == 3)
            ||
            (callClass == 1
             && 
             msg.getCause() == 2)
           ) 
            {
                if(!TransferWithoutPCRFlag)
                    ignoreStateChange = true; }

        // With no branch below assigning it, newState equals state, so no setState happens.
        int newState = state;

        // check if none of the contacts in contactsTable
        // belongs to the contact type where agent should not move to work state
        boolean noICDContactsOnAnyExtn = true;
        // Becomes false as soon as one remaining contact has ext type 1 or 3; the terminated
        // contact is normally already removed from the table.
        Iterator itr = contacts.values().iterator();
        while (itr.hasNext()){
            ContactInfo cInfo = (ContactInfo) itr.next();
            if (getContactExtType(cInfo.getContactId().intValue()) == 1 ||
                getContactExtType(cInfo.getContactId().intValue()) == 3){
                noICDContactsOnAnyExtn = false;
                break;
            }
        }

        // State changes are only worked out for contact types 1 and 3; any other type leaves
        // newState as state.
        if(contactType == 1 || contactType == 3){

            // In state 2 with class 1, 4, 0 or 5: no contacts left, or none of type 1 or 3,
            // returns to prevState. Exactly one remaining class 0 or 3 contact with cause 1
            // overrides that choice.
            if (state == 2) {
                if (callClass == 1 ||
                    callClass == 4 ||
                    callClass == 0 ||
                    callClass == 5) {

                    if (contacts.size() == 0 || noICDContactsOnAnyExtn) {
                        newState = prevState; }

                    if (contacts.size() == 1) {
                        Iterator i = contacts.values().iterator();
                        ci = (ContactInfo) i.next();
                        if ((ci.getContactClass() == 0 ||
                             ci.getContactClass() == 3)
                            && (cause == 1)) {
                            if (ci.getIsConnected()) {
                                // Example: a connected class 3 contact, prevState 8, autoWork
                                // false and autoAvail true gives 5. With autoWork set the result
                                // is 7, with autoAvail off it is 5, and otherwise it is 4.
                                if ((ci.getContactClass() == 3 ||
                                     offeringSecConsult)
                                    &&
                                    (prevState == 2 || 
                                     prevState == 8) &&
                                     (!autoWork) && (autoAvail)) {
                                    newState = 5; }
                                else if (IsAgentOnOBPreview() && prevState == 3) {
                                    newState = 2;
                                    if (rmLog.isEnabled(DEBUG)) {
                                        StringBuffer traceStr = new StringBuffer("Keeping agent state in Not Ready as ");
                                        traceStr.append(" Outbound preview call still being offered to agent");
                                        rmLog.debug(traceStr.toString()); }}
                                else if (autoWork) {
                                    newState = 7; }
                                else if (!autoAvail) {
                                    newState = 5; }
                                else {
                                    newState = 4; }}
                            else {
                                // The remaining contact is not connected, so the agent goes to
                                // state 9.
                                newState = 9; }}}}}

            else if (state != 4 && state != 9) {
                // In state 5 with no contacts, classes 0, 5 and 1 go to 2, and class 3 goes to 2
                // only for cause 1. In the size > 0 test && binds tighter than ||, so it means all
                // four counts are zero, or no contact of type 1 or 3 remains.
                if (state == 5) {
                    if (contacts.size() == 0) {
                        if (callClass == 0) {
                            newState = 2; }
                        else if (callClass == 5) {
                            newState = 2; }
                        else if (callClass == 3) {
                            if (msg.getCause() == 1) {
                                newState = 2; }}
                        else if (callClass == 1) {
                            newState = 2; }
                        else if (callClass == 4) {
                            // The throw leaves the state unchanged and skips association cleanup,
                            // but events were already posted and the contact already removed.
                            String err = "Invalid state transition: " + msg.getDescription() + " Num. Contacts:"
                                + contacts.size() + " State: " + getStateStr();
                            rmLog.log("INVALID_STATE_TRANSITION",
                                      new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                                      "Num. Contacts: " + contacts.size() + " State: " + getStateStr()});
                            throw new InvalidStateTransitionException(err); }}
                    else if (contacts.size() > 0 &&
                             ((getNumIAQContacts() == 0)
                              && (getNumIAQConsultContacts() == 0)
                              && (getNumPrimaryConsultContacts() == 0)
                              && (getNumSecondaryConsultContacts() == 0)
                              || noICDContactsOnAnyExtn)) {
                        newState = 2; }}
                else if (state == 6) {
                    if (contacts.size() == 0) {
                        if (callClass == 0) {
                            newState = 1; }
                        else if (callClass == 5) {
                            newState = 1; }
                        else if (callClass == 3) {
                            if (msg.getCause() == 1) {
                                newState = 1; }}
                        else if (callClass == 1) {
                            newState = 1; }
                        else if (callClass == 4) {
                            String err = "Invalid state transition: " + msg.getDescription() + " Num. Contacts:"
                                + contacts.size() + " State: " + getStateStr();
                            rmLog.log("INVALID_STATE_TRANSITION",
                                      new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                                      "Num. Contacts: " + contacts.size() + " State: " + getStateStr()});
                            throw new InvalidStateTransitionException(err); }}
                    else if (contacts.size() > 0 &&
                             ((getNumIAQContacts() == 0)
                              && (getNumIAQConsultContacts() == 0)
                              && (getNumPrimaryConsultContacts() == 0)
                              && (getNumSecondaryConsultContacts() == 0)
                              || noICDContactsOnAnyExtn)) {
                        newState = 1; }}
                else if (state == 7) {
                    if (contacts.size() == 0) {
                        if (callClass != 0 && callClass != 5) {
                            if (callClass == 3) {
                                if (msg.getCause() == 1 || msg.getCause() == 2) {
                                    newState = 8; }}
                            else if (callClass == 1) {
                                newState = 8; }
                            else if (callClass == 4) {
                                String err = "Invalid state transition: " + msg.getDescription() + " Num. Contacts:"
                                    + contacts.size() + " State: " + getStateStr();
                                rmLog.log("INVALID_STATE_TRANSITION",
                                          new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                                          "Num. Contacts: " + contacts.size() + " State: " + getStateStr()});
                                throw new InvalidStateTransitionException(err); }}
                        else {
                            newState = 8; }}
                    else if (contacts.size() > 0 &&
                             ((getNumIAQContacts() == 0)
                              && (getNumIAQConsultContacts() == 0)
                              && (getNumPrimaryConsultContacts() == 0)
                              && (getNumSecondaryConsultContacts() == 0)
                              || noICDContactsOnAnyExtn)) {
                        newState = 8; }}}

            else if (contacts.size() == 0) {
                // Reached in state 4 or 9 with no contacts left; classes other than 0, 1, 3 and 5
                // land here, and of those only class 4 is acted on, by throwing.
                if (callClass != 0 && callClass != 5 && callClass != 1 && callClass != 3) {
                    if (callClass == 3) {
                        if (msg.getCause() == 1) {
                            if (state == 9) {
                                newState = prevState;
                                offeringSecConsultWorkState = false; }
                            else if (autoAvail) {
                                newState = 3; }
                            else {
                                newState = prevState; }}}
                    else if (callClass == 4) {
                        String err = "Invalid state transition: " + msg.getDescription() + " Num. Contacts:"
                            + contacts.size() + " State: " + getStateStr();
                        rmLog.log("INVALID_STATE_TRANSITION",
                                  new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                                  "Num. Contacts: " + contacts.size() + " State: " + getStateStr()});
                        throw new InvalidStateTransitionException(err); }}
                else if (state == 9 &&
                         (((CallContact)contact).getOutboundCallType() != 17 || callClass != 0)) {
                    newState = prevState;
                    offeringSecConsultWorkState = false; }
                else if (autoAvail) {
                    newState = 3; }
                else {
                    newState = prevState; }}

            else if (contacts.size() > 0) {

                Iterator i = contacts.values().iterator();
                // Only the first contact the table's iterator yields is checked for the
                // reservation call type.
                ci = (ContactInfo) i.next();
                CallEventData ciCed = null;
                ciCed = ci.getCallObjectData();

                // Check if the call is an OB RESERVATION
                boolean isObReservation = false;
                if(ciCed != null){
                    if(ciCed.getACMICallType() == 18){
                        //Its an outbound reservation call
                        isObReservation = true;                            
                    }
                }

                // Decides between state 2 and the autoAvail choice once no IAQ or consult
                // contacts, or no type 1 or 3 contacts, remain.
                boolean canMoveToReady = moveToReady();

                if (   (getNumIAQContacts() == 0)
                    && (getNumIAQConsultContacts() == 0)
                    && (getNumPrimaryConsultContacts() == 0)
                    && (getNumSecondaryConsultContacts() == 0) 
                       || noICDContactsOnAnyExtn){
                    if(!canMoveToReady){
                        newState = 2; }
                    else if (autoAvail) {
                        newState = 3;  }
                    else {
                        newState = prevState;         }
                }else if((getNumIAQContacts() != 0) && (isObReservation)){
                    newState = 9; }}}

        // A reason code is only chosen for state 2, defaulting to 32755. Example: leaving state 9
        // with prevReasonCode 100 and no current code gives 100 rather than 32755.
        int nextReasonCode = Resource.NO_REASON_CODE;
        if (newState == 2) {
            nextReasonCode = getReasonCode();
            // a default reason code is used when none is set
            if (nextReasonCode == Resource.NO_REASON_CODE) {
                nextReasonCode = 32755; }

            if (state == 9 &&
                prevReasonCode != Resource.NO_REASON_CODE &&
                prevReasonCode < 32567) {
                nextReasonCode = prevReasonCode; }}

        if (newState == 1 && (!ignoreStateChange)) {
            // State 1 logs the agent off instead of calling setState; when ignoreStateChange is
            // set, control falls to the else branch and only the cleanup runs.
            moveAgentToLogoff(0); }
        else {
            if (newState != state && !ignoreStateChange) {
                setState(newState, nextReasonCode, Resource.NO_ESD_ID);                
                if(newState == 3) {
                    // After moving to state 3 a waiting contact is offered at once; if none is
                    // returned, the resource workflow is invoked.
                    Contact ctOffered = ContactMgr.instance().offerResource(this);
                    if(ctOffered != null) {
                        contactOffered(ctOffered); }
                        else {
                            invokeRMWf(); }}}                

            if(newState != 8 && newState != 7) { 
                // The contact stays associated with the agent in states 8 and 7, and is released
                // in every other state.
                removeAssociatedContact(contactId);
                contact.removeAssociatedResource(this); }
            else {
                rmLog.debug("Not Removing the Contact  " +contactId+" associated with the resource " +getID());
                rmLog.debug("As the state of the resource is " + newState); }

            if(newState == state && state == 2) {
                removeAssociatedContact(contactId);
                contact.removeAssociatedResource(this); }

            // We need to set this QId here as it is used during logout
            if(newState == 8 && contact != null ) {
                // Extract the ESD found by the WF
                ESD selectedEsd = ((CallContact)contact).getSelectedEsd();
                // Remembered for later use, such as logout, only when the contact has a selected
                // ESD.
                if(selectedEsd != null) {
                    workStateCSQId = selectedEsd.getID(); }}}

        if (contacts.size() == 0) {
            if (newState != 8){
                // prevStateSet is cleared once the agent holds no contacts, unless it is moving to
                // state 8.
                prevStateSet = false; }}

        if(workFromAutoWork) {
          if(rmLog.isEnabled(XDEBUG)) {
            rmLog.debug("The call has terminated for the agent. workFromAutoWork is set to FALSE."); }
          // Cleared at the end of each termination that gets this far, so it covers only one call.
          workFromAutoWork = false;}
	
        }
	
    /**
     * Handles a session redirect event related to a call to this Agent, 
     * storing the current Contact Object reference in the ContactInfo
     * held for the call.
     *
     * @param msg The Session Redirected message.
     */
    @Override
    public synchronized void processSessionRedirectedMsg(SessionRedirectedMsg msg) 
        {    
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processSessionRedirectedMsg(").
                append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString()); }


        String contactId = msg.getContactId();

        // May be null; it is stored as is when this agent holds the contact.
        Contact contact = ContactMgr.getRmCmContact(contactId);

        ContactInfo ci = getContactInfo(contactId);

        if (ci != null) {
            // Later handling that reads the contact from this ContactInfo then sees the object the
            // redirect left in the contact manager.
            ci.setContactObj(contact); }
        else if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("ContactInfo is null in Agent ");
            traceStr.append(id).append(" .processSessionRedirectedMsg(").
                append(msg.getDescription()).append(")");
            rmLog.debug(traceStr.toString()); }

    }

} // end Agent.
