/*
 * Reacts to session and CTI messages for one agent resource: the end of a conference, RTP streams
 * starting and stopping, the agent's device going out of service, CTI close requests, and
 * cancelled sessions. Each handler logs its input, updates contact and resource associations, and
 * changes the agent's state field, which it shares with the Resource base class together with
 * prevState and the contacts list. Results leave as event requests posted to a contact-manager
 * MsgQ, or as CTI replies. The two public handlers are synchronized on the agent; the private ones
 * are not. The cancelled handler strips associations before it computes the next agent state.
 */
package com.cisco.wf.subsystems.rmcm;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.historicalReporting.HistoricalReportingDataManager;
import com.cisco.wf.subsystems.ctiserver.msgs.CTICloseConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIFailureConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.ADOutOfServiceMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcRTPStartedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcRTPStoppedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTICloseReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.RTPMsgProperties;
import com.cisco.wf.subsystems.rmcm.msgs.SessionCancelledMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionConferenceEndMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionRTPStartedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionRTPStoppedMsg;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Agent extends Resource implements LogLevels, LogRealTimeFailures,
        Mnemonics, SessionMsgHandler {

    /**
     * Extension passed to RIMgr.shutdownAddr on a CTI close request; that call's result picks a
     * confirmation or a failure reply.
     */
    protected String iaqExtn;
    /**
     * Queue for the RTP started and stopped event requests; it starts as null, so it must be
     * assigned before either RTP handler runs.
     */
    protected MsgQ cmMsgQ = null;
    /**
     * Monitoring contacts keyed by contact id string, with CallContact values; the RTP-started
     * handler walks it and the cancelled handler checks its size, so it must be assigned before
     * those run.
     */
    private Hashtable monitoringContacts = null;
    /**
     * Payload type from the latest RTP started message, or 0 after RTP has stopped.
     */
    private int rtpCodec = 0;

    /**
     * Handles the end of a conference between an original and a consult contact, both looked up by
     * id. A successful end only clears the original's conference resource. On failure both
     * contacts must exist, because their numeric ids are read at once. It then posts a disconnect
     * for the consult contact and detaches the original from its port and its conference resource,
     * posting a resource-disconnected event for each. Next it dequeues the original with
     * dequeueAll(2, date). The conference resource is cleared in both cases, so the original
     * contact must be found even on success.
     */
    @Override
    public synchronized void processSessionConferenceEndMsg(SessionConferenceEndMsg msg)
            throws InvalidStateTransitionException {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .").
                    append("processSessionConferenceEndMsg(").
                    append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        String originalContactIDStr = msg.getContactId();
        String consultContactIDStr = msg.getConsultContactId();
        // Both lookups are cast to CallContact, so an id that maps to another Contact type fails
        // here before any reset.
        CallContact originalContact = (CallContact) ContactMgr.getRmCmContact(originalContactIDStr);
        CallContact consultContact = (CallContact) ContactMgr.getRmCmContact(consultContactIDStr);

        // Only a failed conference end does the reset; the success path falls straight through to
        // clearing the conference resource.
        if (!msg.isSuccess()) {
            int origCallIDInt = originalContact.getICDContactID();
            int consultCallIDInt = consultContact.getICDContactID();
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("CiscoConferenceEnd received with isSuccess set to false. ");
                traceStr.append("The original contact ");
                traceStr.append(origCallIDInt).append("[").append(originalContactIDStr).append("]").append(", ");
                traceStr.append("Consult contact ").append(consultCallIDInt).append("[").append(consultContactIDStr).append("]");
                rmLog.debug(traceStr.toString());
            }

            // Big reset
            // 1. find the original contact phone
            String ctiPort = (String) ContactMgr.getResourceFromContact(originalContactIDStr);
            // This local shadows the cmMsgQ field, so every post in this method goes to the
            // ContactMgr queue and not to the agent's own.
            MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
            // 2. fire an RmCm disconnect of the consult
            cmMsgQ.post(new CMFireContactDisconnectedEventReqMsg(consultContact, null, consultContact.getContactType(), HistoricalReportingDataManager.HANDLED, null, null,
                    consultContact.getConnectedAgents(), msg.getCallObjectData()));

            // 3. send enqueued msgs with reset
            if (ctiPort != null) {
                // The event is built before the port is removed, so the connected agents it
                // carries are read while the port is still connected.
                cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(originalContact, ctiPort, 0, msg.getDate(), originalContact.getConnectedAgents(), msg.getCallObjectData()));

                // The endpoint mapping and the connected port are removed only when a port was
                // found; with no port neither the event nor these removals happen.
                ContactEndpointAssoc.remove(originalContactIDStr);
                originalContact.removeConnectedResource(ctiPort);
            }

            // Mid reset - CallContact
            // 4. Clean conference port from connected resource
            // 5. Clean conference port association to the contact
            // 6. Clean the conference port from the contact
            Object confObject = originalContact.getConferenceRsrc();
            // The conference resource is detached only while it is still among the original's
            // connected resources.
            if (confObject != null) {
                if (originalContact.getConnectedResources().contains(confObject)) {
                    // Two-way associations are undone only when the conference resource is an
                    // Agent; any other object is just dropped from the connected resources below.
                    if (confObject instanceof com.cisco.wf.subsystems.rmcm.Agent) {
                        Resource confRsrc = (Resource) confObject;
                        confRsrc.removeAssociatedContact(originalContactIDStr);
                        originalContact.removeAssociatedResource(confRsrc);
                    }

                    originalContact.removeConnectedResource(confObject);
                    cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(originalContact, confObject, 0, msg.getDate(), originalContact.getConnectedAgents(), msg.getCallObjectData()));
                }
            }

            originalContact.dequeueAll(2, msg.getDate());
        }
        // Runs for both success and failure, so a later conference end for this contact starts
        // with no conference resource.
        originalContact.setConferenceRsrc(null);
    }

    /**
     * Returns true only when the consult contact's parent is not the original and the original's
     * child is not the consult, comparing by reference. Example: if the consult's parent is the
     * original, the first test fails and the result is false. When true, it logs at the default
     * debug level without an enabled check. Both contacts are cast to CallContact.
     */
    private boolean isArbitraryConferenceOrTransfer(Contact originalContact,
            String originalContactId, Contact consultContact, int consultContactClass, String consultContactId, String rsrcId) {
        boolean retVal = false;

        // How to find out if this is an arbitrary conference or transfer?
        // If the original contact is not the parent of the consult contact
        // AND
        // the consult contact is not the child of the original contact
        // then it must be an arbitrary, call it out
        if ((((CallContact) consultContact).getParentContact() != originalContact)
                && (((CallContact) originalContact).getChildContact() != consultContact)) {
            StringBuffer traceStr = new StringBuffer("Agent: ");
            traceStr.append("SessionConferenced/TransferredMsg").append(" for original call ");
            traceStr.append(originalContact.getId()).append(" [").append(originalContactId).append("] ");
            traceStr.append("and consult call ").append(consultContact.getId()).append(" [").append(consultContactId).append("]");
            traceStr.append(" not being ignored ");
            traceStr.append("due to arbitrary conf/xfer scenario");
            rmLog.debug(traceStr.toString());
            retVal = true;
        }
        return retVal;
    }

    /**
     * Records the new payload type, then checks every monitoring contact whose monitoring status
     * is 1. The source payload of its to-agent stream must equal rtpCodec + 1, or the monitor is
     * stopped with code -6 and a monitor interrupt is raised. Example: payload type 4 keeps a
     * stream with payload 5 and stops one with payload 8. Finally it posts an RTP-started event
     * whose connected-agent list holds only this agent.
     */
    private void processSessionRTPStartedMsg(SessionRTPStartedMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .").
                    append("processSessionRTPStartedMsg(").
                    append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        int callClass = msg.getContactClass();
        Contact contact = msg.getContact();
        msg.getContactID();

        RTPMsgProperties rtpProperties = msg.getRTPMsgProperties();
        rtpCodec = rtpProperties.getPayloadType();
        // Stop any running monitoring session whose stream codec no longer matches
        Enumeration en = monitoringContacts.keys();
        while (en.hasMoreElements()) {
            String monitoringCtId = (String) en.nextElement();
            CallContact monitoringCt = (CallContact) monitoringContacts.get(monitoringCtId);

            if (monitoringCt.getMonitoringStatus() == 1) {
                int streamcodec = monitoringCt.getToAgentStream().getSource().getPayload();
                if ((rtpCodec + 1) != streamcodec) {
                    // Any exception from stopMonitor is dropped, so the interrupt below is raised
                    // whether or not the stop succeeded.
                    try {
                        stopMonitor(monitoringCt, -6);
                    } catch (Exception e) {
                    }
                    generateMonitorInterrupt(monitoringCt.getAppContact(), monitoringCt, false, -6);
                }
            }
        }

        // A fresh one-element list, so the event names only this agent and not the contact's other
        // connected agents.
        Vector connAgents = new Vector();
        connAgents.addElement(this);
        cmMsgQ.post(new CMFireRsrcRTPStartedEventReqMsg(contact, this, callClass, rtpProperties, msg.getDate(), connAgents));
    }

    /**
     * Mirrors the started handler without the monitoring check. It resets rtpCodec to 0 and posts
     * an RTP-stopped event carrying the message's RTP properties and this agent alone.
     */
    private void processSessionRTPStoppedMsg(SessionRTPStoppedMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .").
                    append("processSessionRTPStoppedMsg(").
                    append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        int callClass = msg.getContactClass();
        Contact contact = msg.getContact();
        msg.getContactID();
        RTPMsgProperties rtpProperties = msg.getRTPMsgProperties();
        rtpCodec = 0;

        Vector connAgents = new Vector();
        connAgents.addElement(this);
        cmMsgQ.post(new CMFireRsrcRTPStoppedEventReqMsg(contact, this, callClass, rtpProperties, msg.getDate(), connAgents));
    }

    /**
     * Maps the current state to a reaction. States 1, 2, 3 and 8 log off at once. States 4, 5 and
     * 7 log off only on a forced logoff; otherwise they move to state 6 with the message's reason
     * code. State 9 raises the unavailable interrupt first and then logs off. Any other state,
     * such as 6, is left as it is.
     */
    private void processADOutOfServiceMsg(ADOutOfServiceMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .").
                    append("processADOutOfServiceMsg(").
                    append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        if (state == 3 || state == 2 || state == 1
                || state == 8) {
            moveAgentToLogoff(msg.getReasonCode());
        } else if (state == 5 || state == 4 || state == 7) {
            if (msg.getForcedLogoff() == true) {
                moveAgentToLogoff(msg.getReasonCode());
            } else {
                setState(6, msg.getReasonCode(), Resource.NO_ESD_ID);
            }
        } else if (state == 9) {
            // Raise the unavailable interrupt before logging off
            setResourceUnAvailableInterrupt();
            moveAgentToLogoff(msg.getReasonCode());
        }
    }

    /**
     * Replies to the requester first, then updates the state whether or not the reply was a
     * failure. The failure reply carries code 88001 and echoes the request id and socket. States
     * 4, 5 and 7 move to 6 with reason 32766. Any state other than 6 and 1 moves to 1 with the
     * same reason, after the device state is set to 1. Example: state 3 is removed from all ARLs,
     * then goes to 1; state 6 is unchanged.
     */
    private void processCTICloseRequest(CTICloseReqMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .").
                    append("processCTICloseRequest(").
                    append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        // Check if close is allowed
        if (!RIMgr.instance().shutdownAddr(iaqExtn)) {
            // Generate Failure
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer();
                traceStr.append("Error: Closing extension ").append(iaqExtn).append(" throws exception");
                rmLog.debug(traceStr.toString());
            }

            CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(msg.getReqID(), 88001, msg.getSocket());
            postCTIMessage(failureMsg);
        } else {
            CTICloseConfMsg conf = new CTICloseConfMsg(msg.getReqID(), msg.getSocket());
            postCTIMessage(conf);
        }

        if ((state == 4) || (state == 5) || (state == 7)) {
            setState(6, 32766, Resource.NO_ESD_ID);
        } else if (state != 6 && state != 1) {
            // Remove resource from the CSQs it is in
            if (state == 3) {
                removeRsrcFromAllArls();
            }

            setDeviceState(1);
            setState(1, 32766, Resource.NO_ESD_ID);
        }
    }

    /**
     * Tears down one cancelled session and computes the agent's next state. Monitoring contacts
     * are handled first. The contact is looked up in ContactMgr, then in the agent's own list, and
     * the method returns early if neither has it. The contact is unlinked from the agent both
     * ways, along with its child when call control type is 1. The next state depends on the
     * contact type, the current state and the cancel cause. The finally block reports completion
     * to the call, even when an InvalidStateTransitionException is thrown.
     */
    @Override
    public synchronized void processSessionCancelledMsg(SessionCancelledMsg msg)
            throws InvalidStateTransitionException {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(".").
                    append("processSessionCancelledMsg(").
                    append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        // -1 means no reason chosen yet; it becomes NO_REASON_CODE before setState, while 32763
        // and 32759 are kept.
        int serverReasoncode = -1;

        // Runs before the contact lookup, so monitoring is processed even when the cancelled
        // contact turns out to be unknown.
        if (monitoringContacts.size() > 0) {
            processMonitoringContacts(msg);
        }

        String contactId = msg.getContactId();
        Contact contact = ContactMgr.getRmCmContact(contactId);
        if (contact == null) {
            contact = getContact(contactId);
        }
        if (contact == null) {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(".").
                        append("processSessionCancelledMsg(").
                        append(msg.getDescription()).append(") - cannot find contact");
                rmLog.debug(DEBUG, traceStr.toString());
            }
            // Returning here, before the try, means sessionCancelledExecuted is not called for an
            // unknown contact.
            return;
        }
        CallContact call = (CallContact) contact;
        try {

            // Retrieve numeric contact id for this contact using a lookup
            // if the contact is not found in the local cache or "contacts" vector
            // for the agent
            Contact ct = ContactMgr.getRmCmContact(contactId);
            if (ct == null) {
                ct = getContact(contactId);
            }
            // Falls back to -1 when neither lookup finds the contact; that value is what
            // getContactExtType receives.
            int numericContactID = (ct != null) ? ct.getICDContactID() : -1;

            // Read before the contact is removed below. Only types 1 and 3 reach the state logic
            // further down.
            int contactType = getContactExtType(numericContactID);

            // Removes the link on both sides: the contact from this agent's lists, and this agent
            // from the contact's connected and associated resources.
            removeContact(contactId);

            ((CallContact) contact).removeConnectedResource(this);
            removeAssociatedContact(contactId);
            contact.removeAssociatedResource(this);

            // Remove the child and re-initialize if set
            if (contacts.size() == 0) {
                prevStateSet = false;
            }
            // Under call control type 1 the child contact is unlinked in the same two-way manner
            // and its active call is removed, even if the child cannot be looked up.
            if (SubsystemRmCm.instance().getCallControlType() == 1) {
                CallContact childContact = call.getChildContact();
                if (childContact != null) {
                    String childContactId = childContact.getICDContactIDStr();
                    rmLog.debug(DEBUG, "processSessionCancelledMsg: Removing the child contact from list of Active calls:" + childContactId);
                    // remove the parent / child contact info from resource
                    Contact childRmCmContact = ContactMgr.getRmCmContact(childContactId);
                    if (childRmCmContact == null) {
                        childRmCmContact = getContact(childContactId);
                    }
                    if (childRmCmContact != null) {
                        ((CallContact) childRmCmContact).removeConnectedResource(this);
                        childRmCmContact.removeAssociatedResource(this);
                    }

                    removeContact(childContactId);
                    removeAssociatedContact(childContactId);
                    //  Always remove the jtapi connection for the child
                    removeActiveCall(childContactId);
                    rmLog.debug(DEBUG, "processSessionCancelledMsg: Removed the clild contact from list of Active calls.");
                }
            }
            // Clearing the allocated resource on the call and its child releases both from this
            // agent before any new allocation below.
            call.setAllocatedResource(null);
            CallContact cContact = call.getChildContact();
            if (cContact != null) {
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("setting child Contact ");
                    traceStr.append(cContact.getICDContactIDStr()).append(" allocated resource to null.");
                    rmLog.debug(traceStr.toString());
                }
                cContact.setAllocatedResource(null);
            }

            // Allocated contact for this call
            if (call.getIaqState() != 1) {
                call.setIaqState(2);
            }

            if (msg.getCause() == 4) {
                call.setIaqState(1);
            }

            // Starts as the current state; if no branch changes it, setState is skipped below
            // unless the state is 1.
            int newState = state;

            if (contactType == 1
                    || contactType == 3) {
                // States 4, 9 and 7 follow the cause code; states 5, 6, 2 and the rest are handled
                // in the branches further down.
                if (state == 4
                        || state == 9
                        || state == 7) {
                    // Causes 2, 3 and 6 store a prevState of 2 or 3, chosen by agentUnavailRNA.
                    // The agent moves to that state when it has no secondary-consult, IAQ or
                    // IAQ-consult contacts left, or when all its contacts are on the secondary
                    // line. The contact is then offered to allocation again.
                    if (msg.getCause() == 2
                            || msg.getCause() == 3
                            || msg.getCause() == 6) {
                        if (msg.getCause() == 3) {
                            // Only cause 3 resets the JTAPI mismatch count on the call.
                            call.resetJtapiMismatchCount();
                        }
                        if (SubsystemRmCm.agentUnavailRNA) {
                            prevState = 2;
                        } else {
                            prevState = 3;
                        }
                        if ((getNumSecondaryConsultContacts() == 0)
                                && (getNumIAQContacts() == 0)
                                && (getNumIAQConsultContacts() == 0)) {
                            if (SubsystemRmCm.agentUnavailRNA) {
                                serverReasoncode = 32763;
                                newState = 2;
                            } else {
                                newState = 3;
                            }

                        } else {
                            // Check whether any non-IAQ contacts allocated to this resource
                            if (allContactsOnSecondaryLine()) {
                                // Determine the next state
                                if (rmLog.isEnabled(XDEBUG)) {
                                    rmLog.debug(XDEBUG,
                                            "processSessionCancelledMsg: Agent "
                                            + " [" + getID() + "] has no call on his"
                                            + " IPCC extn or a JALed call. So computing next agent state for"
                                            + " RNA.");
                                }
                                if (SubsystemRmCm.agentUnavailRNA) {
                                    serverReasoncode = 32763;
                                    newState = 2;
                                } else {
                                    newState = 3;
                                }
                            }
                        }
                        // Allocate next contact - after setting the state
                        RsrcMgr.instance().allocateAvailableRsrc(contact);
                    } else if (msg.getCause() == 4
                            || msg.getCause() == 5
                            || msg.getCause() == 1
                            || msg.getCause() == 0) {
                        if ((getNumNonIAQConsultContacts() <= 0 && getNumNonIAQContacts() <= 0)
                                || allContactsOnSecondaryLine()) {
                            if (getNumSecondaryConsultContacts() == 0
                                    && getNumIAQContacts() == 0
                                    && getNumIAQConsultContacts() == 0) {
                                newState = prevState;
                            } else if (allContactsOnSecondaryLine()) {
                                // Determine the next state
                                if (rmLog.isEnabled(XDEBUG)) {
                                    rmLog.debug(XDEBUG,
                                            "processSessionCancelledMsg: Agent "
                                            + " [" + getID() + "] has no call on his"
                                            + " IPCC extn or a JALed call. So computing next agent state for "
                                            + msg.getCause());
                                }
                                newState = prevState;
                            }
                        } else {
                            if (rmLog.isEnabled(XDEBUG)) {
                                rmLog.debug(XDEBUG,
                                        "processSessionCancelledMsg: Agent "
                                        + " [" + getID() + "] has atleast one"
                                        + " NON_IAQ/NON_IAQ_CONSULT call on his IPCC extn or a JALed call. So putting him in NR state");
                            }
                            newState = 2;
                        }
                    } else if (msg.getCause() == 7 && state == 9) {
                        // Consult call failed due to a network problem
                        rmLog.debug("processSessionCancelledMsg: Consult call failed due to network problem");
                        newState = 2;
                        serverReasoncode = 32759;
                    }
                } else if (state == 5) {
                    if (getNumSecondaryConsultContacts() == 0
                            && getNumIAQContacts() == 0
                            && getNumIAQConsultContacts() == 0) {
                        newState = 2;
                    }
                    if (msg.getCause() == 2
                            || msg.getCause() == 3
                            || msg.getCause() == 6) {
                        RsrcMgr.instance().allocateAvailableRsrc(contact);
                    }
                } else if (state == 6) {
                    if (getNumSecondaryConsultContacts() == 0
                            && getNumIAQContacts() == 0
                            && getNumIAQConsultContacts() == 0) {
                        newState = 1;
                    }
                    if (msg.getCause() == 2
                            || msg.getCause() == 3
                            || msg.getCause() == 6) {
                        RsrcMgr.instance().allocateAvailableRsrc(contact);
                    }
                } else if (state == 2) {
                    if (msg.getCause() != 6
                            && msg.getCause() != 5
                            && msg.getCause() != 1) {
                        String err = "Invalid state transition: " + msg.getDescription()
                                + " Num. Contacts:" + contacts.size()
                                + " State: " + getStateStr();
                        rmLog.log("INVALID_STATE_TRANSITION", new Object[]{RsrcMgr.getModuleInfo(),
                                msg.getDescription(), "Num. Contacts: " + contacts.size() + " State: " + getStateStr()});
                        throw new InvalidStateTransitionException(err);
                    }
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("processSessionCancelMsg: ");
                        traceStr.append("allocating resource after session cancelled  State: " + getStateStr());
                        rmLog.debug(traceStr.toString());
                    }
                    RsrcMgr.instance().allocateAvailableRsrc(contact);
                } else {
                    // State 3 throws for every cause; state 1 reallocates only on cause 5.
                    if (state == 3) {
                        String err = "Invalid state transition: " + msg.getDescription()
                                + " Num. Contacts:" + contacts.size()
                                + " State: " + getStateStr();
                        rmLog.log("INVALID_STATE_TRANSITION", new Object[]{RsrcMgr.getModuleInfo(),
                                msg.getDescription(), "Num. Contacts: " + contacts.size() + " State: " + getStateStr()});
                        throw new InvalidStateTransitionException(err);
                    }
                    if (state == 1 && msg.getCause() == 5) {
                        RsrcMgr.instance().allocateAvailableRsrc(contact);
                    }
                }
            }

            // Set the next state
            if (newState == 1) {
                moveAgentToLogoff(0);
            } else if (newState != state) {

                if (serverReasoncode == -1) {
                    serverReasoncode = Resource.NO_REASON_CODE;
                }
                setState(newState, serverReasoncode, Resource.NO_ESD_ID);
                // On reaching state 3 the agent is offered work. An IAQ state of 2 is held at 3
                // during the first offer and put back to 2 either way. When that first offer finds
                // nothing, a second offer follows with the IAQ state restored, and invokeRMWf runs
                // if that also finds nothing.
                if (newState == 3) {
                    boolean changedState = false;
                    if (call.getIaqState() == 2) {
                        call.setIaqState(3);
                        changedState = true;
                    }
                    Contact ctOffered = ContactMgr.instance().offerResource(this);
                    if (ctOffered != null) {
                        contactOffered(ctOffered);
                        if (changedState) {
                            call.setIaqState(2);
                        }
                    } else {
                        if (changedState) {
                            call.setIaqState(2);
                        }
                        ctOffered = ContactMgr.instance().offerResource(this);
                        if (ctOffered != null) {
                            contactOffered(ctOffered);
                        } else {
                            invokeRMWf();
                        }
                    }
                }

            }
        } finally {

            // The call was cast from a contact found non-null, so this runs on every path that
            // reaches the try, including an exception thrown inside it.
            if (call != null) {
                call.sessionCancelledExecuted();
            }

        }
    }
}
