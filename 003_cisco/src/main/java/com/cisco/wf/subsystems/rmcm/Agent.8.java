package com.cisco.wf.subsystems.rmcm;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.ReasonCodes;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactHeldEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactTalkingEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionHeldMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTalkingMsg;
import java.util.Vector;

/**
 * Agent resource that turns session talking and held messages into agent state changes, and posts
 * contact talking and held events to cmMsgQ.
 */
public class Agent extends Resource implements ReasonCodes, LogLevels, LogRealTimeFailures, Mnemonics,
        SessionMsgHandler {
    protected MsgQ cmMsgQ = null;
    /**
     * Starts as NO_REASON_CODE and changes only when a talking message moves the agent out of
     * state 3.
     */
    private int prevReasonCode = Resource.NO_REASON_CODE;

    @Override
    public synchronized void processSessionTalkingMsg(SessionTalkingMsg msg)
            throws InvalidStateTransitionException {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id)
                    .append(" .processSessionTalkingMsg(")
                    .append(msg.getDescription())
                    .append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        int serverReasoncode = -1;
        int callClass = msg.getContactClass();
        int cause = msg.getCause();
        String contactId = msg.getContactId();
        Contact contact = ContactMgr.getRmCmContact(contactId);
        String resId = msg.getContactTargetId();
        int newState;

        // A failed null check ends the call without changing any state.
        if (!verifyContactsNotNull("processSessionTalkingMsg", contact, contactId, resId)) {
            return;
        }

        // Contact not yet in this agent's table: ignore the message if other resources
        // are already connected to it, otherwise clean up the contact.
        if (getContactInfo(contactId) == null && callClass == 0) {
            Vector connRsrc = ((CallContact) contact).getConnectedResources();
            if (connRsrc.size() != 0) {
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug(DEBUG,
                            "processSessionTalkingMsg, ct does not exist in agent's ct table and has connected rsrcs");
                }
                return;
            }

            if (rmLog.isEnabled(DEBUG)) {
                rmLog.debug(DEBUG, "processSessionTalkingMsg, clean up ct: " + contact.getICDContactIDStr());
            }
            ContactMgr.cleanupContact(contact.getICDContactIDStr(), true);
        }

        // Read after the possible cleanup above, so this may be null.
        ContactInfo contactInfo = getContactInfo(contactId);
        addActiveCall(contactId);

        if (getContact(contactId) != null) {
            // The held flag must be read before it is cleared below; a resumed call fires the
            // talking event only because of this order.
            if (cause == 4 || contactInfo.getIsHeld()) {
                // fire contact talking event for a barged or resumed contact
                cmMsgQ.post(new CMFireContactTalkingEventReqMsg(contact, this, callClass, msg.getDate(),
                        ((CallContact) contact).getConnectedAgents(), msg.getCallObjectData()));
            }
        }

        if (contactInfo != null) {
            contactInfo.setIsHeld(false);
        }

        // the numeric contactID determines whether this call is an ICD or non-ICD call.
        Contact ct = ContactMgr.getRmCmContact(contactId);
        if (ct == null) {
            ct = getContact(contactId);
        }
        // A value of -1 means neither lookup found the contact.
        int numericContactID = ct != null ? ct.getICDContactID() : -1;
        int contactType = getContactExtType(numericContactID);

        if (isContactOnAnyMonitoredLine(contactInfo, contactType,
                isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings())) {
            // The default keeps the current state, so setState below runs only if a branch picks a
            // different state.
            newState = state;

            if (state == 2) {
                // The state stays 2; prevState is recorded at most once, since prevStateSet blocks
                // later overwrites.
                if ((callClass == 1
                        || isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings() && isAgentOnSecondaryLine())
                        && contacts.size() <= 1 && !prevStateSet) {
                    prevState = state;
                    prevStateSet = true;
                    newState = 2;
                }
            } else if (state == 3) {
                boolean isAgentOnSecondaryLine = isAgentOnSecondaryLine();
                // From state 3, a talking message is accepted only for callClass 1 or a call on a
                // secondary line.
                if (callClass != 1 && !isAgentOnSecondaryLine) {
                    String err = "Invalid state transition: " + msg.getDescription() + " Num. Contacts:" +
                            contacts.size() + " State: " + getStateStr();
                    rmLog.log("INVALID_STATE_TRANSITION",
                            new Object[] {
                                    RsrcMgr.getModuleInfo(), msg.getDescription(),
                                    "Num. Contacts: " + contacts.size() + " State: " + getStateStr()
                            });
                    throw new InvalidStateTransitionException(err);
                }
                rmLog.debug(
                        "processSessionTalking with callClass: " + callClass
                                + " and isAgentOnSecondaryLine? :"
                                + isAgentOnSecondaryLine);

                // Records 3 as the previous state before moving to state 2.
                prevState = 3;
                prevStateSet = true;
                newState = 2;
                removeRsrcFromAllArls();

                // reason code passed to setState()
                if(isAgentOnSecondaryLine){
                   // The reason code depends only on the line type, for example 32742 for a
                   // secondary-line call.
                   serverReasoncode = 32742;
                }else{
                   serverReasoncode = 32762;
                }

                // remember the reason code of this call-based state change
                prevReasonCode = serverReasoncode;
            } else if (state == 4 || state == 6 || state == 5 || state == 9 || state == 7) {
                // With no contacts, callClass 0 is let through without a state change; any other
                // class throws.
                if (contacts.size() == 0) {
                    if (callClass != 0) {
                        String err = "Invalid state transition: " + msg.getDescription() +
                                " Num. Contacts:" + contacts.size() +
                                " State: " + getStateStr();
                        rmLog.log("INVALID_STATE_TRANSITION", new Object[] {
                                RsrcMgr.getModuleInfo(),
                                msg.getDescription(),
                                "Num. Contacts: " + contacts.size() +
                                        " State: " + getStateStr()
                        });
                        throw new InvalidStateTransitionException(err);
                    }
                } else if ((contacts.size() > 1 || contacts.size() == 1 &&
                                this.reasonCode == 32747) &&
                        callClass == 1 &&
                        (state == 9)) {
                    prevState = 3;
                    prevStateSet = true;
                    newState = 2;
                    removeRsrcFromAllArls();
                    setState(newState,
                            isAgentOnSecondaryLine() && isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings()
                                    ? 32742
                                    : Resource.NO_REASON_CODE,
                            Resource.NO_ESD_ID);
                    // Returns here so the generic setState below cannot run a second time.
                    return;
                }
            }

            if (newState != state) {
                // -1 is the marker for "no branch chose a code".
                if (serverReasoncode == -1) {
                    serverReasoncode = Resource.NO_REASON_CODE;
                }
                setState(newState, serverReasoncode, Resource.NO_ESD_ID);
            }

        } else {
            rmLog.debug("processSessionTalkingMsg: ignoring since the contact is not on any monitored line for agent: " + getID());
        }

    }

    @Override
    public synchronized void processSessionHeldMsg(SessionHeldMsg msg)
            throws InvalidStateTransitionException {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id)
                    .append(" .processSessionHeldMsg(")
                    .append(msg.getDescription())
                    .append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        String contactId = msg.getContactId();
        CallContact rmcmContact = (CallContact) ContactMgr.getRmCmContact(contactId);
        // Held messages for unknown contacts are dropped before the held flag is touched.
        if (rmcmContact == null) {
            StringBuffer traceStr = new StringBuffer("Ignoring SessionHeldMsg for contactID [");
            traceStr.append(contactId)
                    .append("] because the RmCmContact is NULL");
            rmLog.debug(XDEBUG, traceStr.toString());
            return;
        }
        if (rmcmContact.getAppContact() == null) {
            StringBuffer traceStr = new StringBuffer("Ignoring SessionHeldMsg for contactID [");
            traceStr.append(contactId)
                    .append("] because the AppFramework Contact is NULL");
            rmLog.debug(XDEBUG, traceStr.toString());
            return;
        }
        ContactInfo contactInfo = getContactInfo(contactId);

        if (contactInfo != null) {
            // Setting this flag makes a later talking message for the same contact fire a talking
            // event as a resume.
            contactInfo.setIsHeld(true);
        }

        // The held event is posted only when the contact is in this agent's own table.
        if (getContact(contactId) != null) {
            cmMsgQ.post(new CMFireContactHeldEventReqMsg(rmcmContact, this, msg.getContactClass(),
                    msg.getDate(),
                    rmcmContact.getConnectedAgents(),
                    msg.getCallObjectData(),
                    msg.getInitiationType()));
        }
    }
}
