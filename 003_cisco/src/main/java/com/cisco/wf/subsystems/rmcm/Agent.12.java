package com.cisco.wf.subsystems.rmcm;

import com.cisco.call.CallDataContext;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.IllegalSessionStateException;
import com.cisco.session.IncompatibleSessionException;
import com.cisco.session.Session;
import com.cisco.util.ReasonCodes;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactConferencedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDataChangedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionConferencedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import java.util.Date;
import java.util.Vector;

/**
 * An agent resource that handles session messages. processSessionConferencedMsg is synchronized on
 * the agent, so two conference messages for one agent never run it at the same time.
 */
public class Agent
    extends Resource
    implements ReasonCodes, LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler
{
    protected MsgQ cmMsgQ = null;
    /**
     * This is passed to copyCallData as its overwrite argument and is not changed anywhere in this
     * class.
     */
    private boolean OVERWRITE_CALLDATA = true;

    /**
     * Processes a session conferenced message: reconciles the original and consult
     * contacts, merges call data and sessions, and posts the conferenced event.
     * @param msg the session conferenced message to process
     */
    @Override
    synchronized public void processSessionConferencedMsg(
        SessionConferencedMsg msg)
        throws InvalidStateTransitionException {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processSessionConferencedMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        String originalContactId = msg.getContactId();
        String consultContactId = msg.getConsultContactId();
        Contact originalContact = ContactMgr.getRmCmContact(originalContactId);
        Contact consultContact = ContactMgr.getRmCmContact(consultContactId);
        CallEventData originalCallObjData = msg.getCallObjectData();
        int originalContactClass = msg.getOriginalContactClass();
        int consultContactClass = msg.getConsultContactClass();
        Object conferencedRsrc = msg.getConferencedContactTarget();

        //********** begin sanity check 1 of 1 **********
        // verify the original and consult contacts to make sure that they
        // are not the same...
        if (originalContact == consultContact) {
            rmLog.log("INVALID_PARAMETER", new Object[] { "agent(processSessionConferencedMsg)",
                    "Original and consult contact", originalContactId });
            return;
        }
        //**********   end sanity check 1 of 1   **********

        if (conferencedRsrc == null)
            conferencedRsrc = new String("unknown");

        int numParties = msg.getNumParties();
        int originalContactIdInt = originalContact.getId();
        int consultContactIdInt = consultContact.getId();
        String conferencingRsrcId = msg.getContactTargetId();

        CallEventData callObjData = msg.getCallObjectData();
        int conferencedLCS = callObjData.getLCS();
        if (rmLog.isEnabled(XDEBUG4))
            rmLog.debug(XDEBUG4, "Agent " + id + " .processSessionConferencedMsg() ced.getLCS()=" + conferencedLCS);
        if (isArbitraryConferenceOrTransfer(originalContact,
                                            originalContactId,
                                            consultContact,
                                            consultContactClass,
                                            consultContactId,
                                            conferencingRsrcId) ) {
            callObjData.setArbitraryConfOrTrans(true);
        }
        CallContact originalCallContact = (CallContact) originalContact;
        CallContact consultCallContact = (CallContact) consultContact;
        boolean nonPCRConferenceFlag = false;
        ContactInfo ciSurvCall = null;
        ContactInfo ciNonSurvCall = null;
        // The calls count as parent and child (PCR) if either link points at the other contact.
        // Only when both links are missing is the merge handled as a survival (non-PCR)
        // conference. nonPCRConferenceFlag then drives every "Survival" step further down.
        if (((CallContact)consultContact).getParentContact() != originalContact && ((CallContact)originalContact).getChildContact() != consultContact)
        {
            rmLog.debug("Survival : PCR do not exists between the calls.");
            nonPCRConferenceFlag = true;
            // Any existing parent links are cleared so the two merged calls are not tied to
            // another call.
            if (consultContact != null && ((CallContact)consultContact).getParentContact() != null)
                ((CallContact)consultContact).setParentContact(null, false);
            if (originalContact != null && ((CallContact)originalContact).getParentContact() != null)
                ((CallContact)originalContact).setParentContact(null, false);

            // The contact info of both calls is taken before reclassification and passed to
            // setAgentStateForNonPCRTransConf later.
            ciSurvCall = getContactInfo(originalContactId);
            ciNonSurvCall = getContactInfo(consultContactId);
            // Reclassify the calls of a merge without a parent/child relation:
            // where one side is IAQ (class 0) the other side becomes IAQ as well.
            if    ( (originalContactClass == 1 && consultContactClass == 0) ||
                    (originalContactClass == 5 && consultContactClass == 0) ||
                    (originalContactClass == 3 && consultContactClass == 0) ||
                    (originalContactClass == 4 && consultContactClass == 0))
            {
                rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(originalContactClass) + " to IAQ for surviving call");
                originalCallContact.setContactType(0);
                originalContactClass = 0;
            }
            else if ((originalContactClass == 0 && consultContactClass == 1) ||
                     (originalContactClass == 0 && consultContactClass == 5) ||
                     (originalContactClass == 0 && consultContactClass == 3) ||
                     (originalContactClass == 0 && consultContactClass == 4))
            {
                rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(consultContactClass) + " to IAQ for non surviving call (Consult)");
                consultCallContact.setContactType(0);
                consultContactClass = 0;
            }
            else if ((originalContactClass == 5 && consultContactClass == 1) ||
                     (originalContactClass == 3 && consultContactClass == 1) ||
                     (originalContactClass == 4 && consultContactClass == 1))
            {
                rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(originalContactClass) + " to NON IAQ for surviving call");
                originalCallContact.setContactType(1);
                originalContactClass = 1;
            }
            else if ((originalContactClass == 1 && consultContactClass == 5) ||
                     (originalContactClass == 1 && consultContactClass == 3) ||
                     (originalContactClass == 1 && consultContactClass == 4))
            {
                rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(consultContactClass) + " to NON IAQ for non surviving call");
                consultCallContact.setContactType(1);
                consultContactClass = 1;
            }
            // Neither call is IAQ or NON_IAQ: both calls become NON_IAQ
            else if (originalContactClass == 5 && consultContactClass == 4 ||
                     originalContactClass == 4 && consultContactClass == 5 ||
                     originalContactClass == 5 && consultContactClass == 3 ||
                     originalContactClass == 3 && consultContactClass == 5 ||
                     originalContactClass == 3 && consultContactClass == 4 ||
                     originalContactClass == 4 && consultContactClass == 3 ||
                     originalContactClass == 4 && consultContactClass == 4 ||
                     originalContactClass == 5 && consultContactClass == 5 ||
                     originalContactClass == 3 && consultContactClass == 3)
            {
                rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(originalContactClass) + " to NON IAQ for surviving call");
                originalCallContact.setContactType(1);
                originalContactClass = 1;
                rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(consultContactClass) + " to NON IAQ for non surviving call");
                consultCallContact.setContactType(1);
                consultContactClass = 1;
            }
            else
            {
                //Else condition. This means either both calls are of NON_IAQ type or both calls are of IAQ type
                rmLog.debug("Survival : Else condition. This means either both calls are of NON_IAQ type or both calls are of IAQ type ");
                // Both calls arrived as class 1, so the type stored on each contact decides. If
                // one is stored as 0 and the other as 1 or 4, the original becomes IAQ and the
                // consult NON_IAQ. For example, stored original 4 with stored consult 0 gives
                // original 0 and consult 1.
                if (originalContactClass == 1 && consultContactClass == 1)
                {
                    if ( (originalCallContact.getContactType() == 0 &&
                         (consultCallContact.getContactType() == 1 || consultCallContact.getContactType() == 4)) || (
                         (originalCallContact.getContactType() == 1 || originalCallContact.getContactType() == 4) &&
                         consultCallContact.getContactType() == 0) )
                    {
                        rmLog.debug("Survival : Changing the class of OriginalContactClass as IAQ and ConsultContactClass as Non IAQ");
                        originalContactClass = 0;
                        originalCallContact.setContactType(0);
                        consultContactClass = 1;
                        consultCallContact.setContactType(1);
                    }
                }
            }

            // Preview (type 17) is copied to whichever call lacks it. The consult is tested first,
            // and when both are 17 neither call changes.
            if (consultCallContact.getACMICallType() == 17) {
                rmLog.debug("Survival : Setting CallType of surviving call to PREVIEW as consult call is of type PREVIEW");
                originalCallContact.setACMICallType(17);
                originalCallContact.setOutboundCallType(17);
            }
            else if (originalCallContact.getACMICallType() == 17) {
                rmLog.debug("Survival : Setting CallType of non surviving call to PREVIEW as original call is of type PREVIEW");
                consultCallContact.setACMICallType(17);
                consultCallContact.setOutboundCallType(17);
            }
        }
        else
        {
            rmLog.debug("Survival : PCR exists between the calls");
        }

        // This runs after the preview copy, so a 17 set on the original above is replaced by 15
        // unless the original holds 23. The outbound call type set above is not touched here.
        if (originalCallContact != null && originalCallContact.getACMICallType() != 23)
            originalCallContact.setACMICallType(15);

        com.cisco.contact.Contact origAppContact = originalContact.getAppContact();
        CallDataContext origCallDataContext = getCallDataContext(origAppContact);
        com.cisco.contact.Contact consultAppContact = consultContact.getAppContact();
        CallDataContext consultCallDataContext = getCallDataContext(consultAppContact);
        Vector connectedAgents = originalCallContact.getConnectedAgents();

        // Call data is merged only when both calls have a data context, consult into original. The
        // data-changed event then carries the original's merged variables.
        if (origCallDataContext != null && consultCallDataContext != null) {
            copyCallData(consultCallDataContext, origCallDataContext, OVERWRITE_CALLDATA, consultContact, originalCallContact);
            rmLog.debug("Agent.processSessionConferencedMsg(): Posting CMFireContactDataChangedEventReqMsg after merging calldatacontext");
            cmMsgQ.post(new CMFireContactDataChangedEventReqMsg(originalContact, this, 0,
              origCallDataContext.getVariables(), origCallDataContext.getExpVariables(),
              null, new Date(), connectedAgents, callObjData));
        } else if (rmLog.isEnabled(DEBUG))
            rmLog.debug("WARNING!!! Agent.processSessionConferencedMsg #2: callDataContext is null");

        // Adding this for Outbound Agent.
        if (originalCallContact.getOutboundCallType() == 34) {
            origCallDataContext.setExpVariable("BAStatus", "ZO");
            cmMsgQ.post(new CMFireContactDataChangedEventReqMsg(originalCallContact, this, 0,
            origCallDataContext.getVariables(), origCallDataContext.getExpVariables(),
            null, new Date(), connectedAgents, callObjData));
            if (rmLog.isEnabled(XDEBUG)) {
                rmLog.debug(XDEBUG, "Agent.processSessionConferencedMsg(): post CMFireContactDataChangedEventReqMsg For Agent Outbound Call");
            }
        }
        // This is taken before the branches below may replace conferencedRsrc with "unknown". The
        // LCS lookup near the end depends on it.
        boolean confTargetIsAgent = conferencedRsrc != null && conferencedRsrc instanceof Agent;
        // A Resource in any state other than 1 is handled here. A Resource in state 1 falls to the
        // "unknown" branch further down.
        if ((conferencedRsrc instanceof Resource && (((Resource) conferencedRsrc).getState() != 1)) ) {
            ((Resource)conferencedRsrc).getID();
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is a logged on agent");
                rmLog.debug(traceStr.toString());
            }

            if (origAppContact instanceof AgentCallContact) {
                // The consult's child is re-parented to the original so the parent/child chain
                // continues past the consult call.
                CallContact childOfConsultContact = consultCallContact.getChildContact();
                if (childOfConsultContact != null) {
                    childOfConsultContact.setParentContact(originalCallContact, true);
                    originalCallContact.setChildContact(childOfConsultContact, false);
                    Object[] sessionHierarchy = getSessionHierarchy(childOfConsultContact, -1, null);
                    Session.getSession(sessionHierarchy);
                }

                // An IAQ consult on an IAQ_CONSULT (5) original is marked IAQ_CONSULT_CONTACT.
                // Only the contact changes; consultContactClass keeps its earlier value for the
                // event.
                if (originalCallContact.getContactType() == 5 && consultCallContact.getContactType() == 0) {
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent: reclassifying RmCm contact ");
                        traceStr.append(consultContact.getICDContactID()).
                          append("[").append(consultContact.getICDContactIDStr()).append("] (").
                            append(consultContact.getId()).append(") from ").append(consultCallContact.getContactType()).
                          append(" to IAQ_CONSULT_CONTACT");
                        rmLog.debug(traceStr.toString());
                    }

                    // go ahead and update the RmCm call contact datastructures to reflect the fact that this
                    // consult contact is now an iaq consult contact
                    consultCallContact.setContactType(5);
                }

                // Outside a survival merge, the original contact becomes the IAQ contact
                // and the consult contact its non-IAQ consult contact
                if ((originalCallContact.getContactType() == 1 || originalCallContact.getContactType() == 4) &&
                        consultCallContact.getContactType() == 0 && !nonPCRConferenceFlag) {

                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent: reclassifying RmCm contact ");
                        traceStr.append(consultContact.getICDContactID()).append("[").append(consultContact.getICDContactIDStr()).
                          append("] (").append(consultContact.getId()).append(")").
                            append(" from ").append(consultCallContact.getContactType()).
                            append(" to NON_IAQ_CONSULT_CONTACT and originalContact to IAQ_CONTACT");
                        rmLog.debug(traceStr.toString());
                    }

                    originalCallContact.setContactType(0);
                    consultCallContact.setContactType(4);
                    originalContactClass = 0;
                    consultContactClass = 4;
                }
            } else {
                // The original app contact is not an AgentCallContact, so the event reports the
                // original as class 1. The contact's stored type is left unchanged.
                originalContactClass = 1;
            }


        } else if (conferencedRsrc instanceof String && RsrcMgr.instance().isCTIPort((String)((String)conferencedRsrc))) {
            String conferencedRsrcId = (String)conferencedRsrc;
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is a CTI port");
                rmLog.debug(traceStr.toString());
            }

            // conferencing to a CTI port: the original contact becomes the IAQ contact
            // and the consult contact its non-IAQ consult contact
            if ((originalCallContact.getContactType() == 1 || originalCallContact.getContactType() == 4) &&
                consultCallContact.getContactType() == 0) {

                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Agent: reclassifying RmCm contact ");
                    traceStr.append(consultContact.getICDContactID()).
                      append("[").append(consultContact.getICDContactIDStr()).append("] (").
                        append(consultContact.getId()).append(") from ").append(consultCallContact.getContactType()).
                      append(" to NON_IAQ_CONSULT_CONTACT and originalContact to IAQ_CONTACT");
                    rmLog.debug(traceStr.toString());
                }

                originalCallContact.setContactType(0);
                consultCallContact.setContactType(4);
                originalContactClass = 0;
                consultContactClass = 4;
            }

            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is a CTI port");
                rmLog.debug(traceStr.toString());
            }

            // copy the data of the consult contact to the original contact
            ContactMgr.copyDataFromConsultToOrigContact(originalCallContact, consultCallContact);

            // Per the log, IAQ state 2 is QUEUED_WAITING: the conference is marked queued and LCS
            // 5 is reported. In state 3 (QUEUED_ALLOCATED), the conference counts as queued only
            // while the allocated agent has no primary consult contact.
            if (consultCallContact.getIaqState() == 2) {
                conferencedLCS = 5;
                if (rmLog.isEnabled(XDEBUG4))
                    rmLog.debug(XDEBUG4, "processSessionConferencedMsg(): consultCallContact state= QUEUED_WAITING, conferencedLCS=" + conferencedLCS);
                originalCallContact.setConferenceQueued(true);
            } else if (consultCallContact.getIaqState() == 3) {
                Resource allocatedRsrc = consultCallContact.getAllocatedResource();
                if (allocatedRsrc != null) {
                    if (allocatedRsrc instanceof Agent) {
                        Agent ag = (Agent)allocatedRsrc;
                        if (ag.getPrimaryConsultContactIdStr() == null) {
                            originalCallContact.setConferenceQueued(true);
                        }
                    }
                } else {
                    StringBuffer traceStr = new StringBuffer("allocatedRsrc is null for consult contact ");
                    traceStr.append(consultContact.getICDContactID()).
                          append("[").append(consultContact.getICDContactIDStr()).append("] (").
                            append(consultContact.getId()).append(")");
                    rmLog.log("ACTION_ON_RESOURCE_FAILED", new Object[] {"agent(processSessionConferencedMsg)",
                    "allocatedRsrc is null for consult contact ", consultContact.getICDContactIDStr(), traceStr.toString()});
                }
            }

            // link the consult call with the appfw call side from the original call
            ContactMgr.instance().associateAppWithRmCmContact((com.cisco.call.CallContact)consultAppContact, originalCallContact, consultCallContact.getICDContactAdapter());

            // Add calling number attribute if present
            String origCallingNumber = getCallingNumber((com.cisco.call.CallContact)origAppContact);
            ContactMgr.setCallingNumber(originalCallContact, consultCallContact, origCallingNumber);

            // If an endpoint is associated with the consult call, associate it with the original call instead
            Object resource = ContactMgr.getResourceFromContact(consultContact.getICDContactIDStr());
            // Any endpoint association moves from the consult id to the original call's id, so
            // only one of the two keeps it.
            if (resource != null) {
                ContactEndpointAssoc.remove(consultContact.getICDContactIDStr());
                ContactEndpointAssoc.add(originalContact.getICDCallContactID(), resource);
            }

            // move the AppFW contact for the Consult call to be on the IAQ call's session
            Session finalSession = origAppContact.getSession();
            // If the original app contact has no session, no session changes are made; the case is
            // only logged.
            if (finalSession != null) {
                try {
                    // In a survival merge the consult contact is first merged into the original's
                    // session. It has its own try, so a failure there is logged and the contact
                    // replacement still runs.
                    if (nonPCRConferenceFlag) {
                        try {
                            rmLog.debug("Session handling for SJ/JAL : Adding AppFW Contact of Consult Call to Surviving Call's session");
                            finalSession.mergeContact(consultAppContact);
                        } catch (IllegalContactStateException e) {
                            rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e, finalSession, consultAppContact});
                        }
                        catch (IllegalSessionStateException e) {
                            rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e, finalSession});
                        }
                    }

                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Session ");
                        traceStr.append(finalSession.getId()).append(" .replaceContact(").append(origAppContact.getId()).
                            append(", ").append(consultAppContact.getId()).
                            append(") in CiscoConferenceStartEv for original call ").
                            append(originalContactIdInt).append(" [").append(originalContactId + "]").
                            append(", consult call ").append(consultContactIdInt).append(" [").append(consultContactId).append("]").
                            append(", conferencing resource ").append(conferencingRsrcId).
                            append(", and conferenced resource ").append(conferencedRsrcId);
                        rmLog.debug(traceStr.toString());
                    }
                    // The original's sequence number and session id are recorded before the app
                    // contacts are swapped within the session.
                    originalCallContact.setSeqNum(origAppContact.getSeqNum());
                    originalCallContact.setSessionId(finalSession.getId());
                    ContactMgr.instance().replaceAppContactsInSession(origAppContact, consultAppContact, finalSession);

                } catch (IncompatibleSessionException e) {
                    rmLog.log("INCOMPATIBLE_SESSION_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e, finalSession, origAppContact});
                } catch (IllegalSessionStateException e) {
                    rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e, finalSession});
                } catch (IllegalContactStateException e) {
                    rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e, finalSession, consultAppContact});
                }
            } else if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("origAppContact.getSession() is null");
                rmLog.debug(traceStr.toString());
            }

            // Let the associated contact events flow...
            if (origAppContact instanceof AgentCallContact) {
                ((AgentCallContact)origAppContact).disconnected();
            }

        } else if ((conferencedRsrc instanceof Resource && ((Resource)conferencedRsrc).getState() == 1) ||
          (conferencedRsrc instanceof String)
          ) {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is uknown (1)");
                rmLog.debug(traceStr.toString());
            }
            conferencedRsrc = new String("unknown");
        } else {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is uknown (2)");
                rmLog.debug(traceStr.toString());
            }
            conferencedRsrc = new String("unknown");
        }

        //Start - Survival
        if (nonPCRConferenceFlag && (!(conferencedRsrc instanceof String) || !RsrcMgr.instance().isCTIPort((String)(String)conferencedRsrc)) ) {
            if (originalCallContact.getIaqState() == 2) {
                conferencedLCS = 5;
                originalCallContact.setConferenceQueued(true);
                rmLog.debug("Survival : processSessionConferencedMsg(): original Contact state= QUEUED_WAITING, conferencedLCS=" + conferencedLCS);
            }
            if (originalCallContact.getIaqState() == 3) {
                Resource allocatedRsrc = originalCallContact.getAllocatedResource();
                if (allocatedRsrc != null) {
                    rmLog.debug("Survival : processSessionConferencedMsg(): original Contact state= QUEUED_ALLOCATED");
                    if (allocatedRsrc instanceof Agent) {
                        Agent ag = (Agent)allocatedRsrc;
                        rmLog.debug("Survival : processSessionConferencedMsg(): ag =" + ag.getID());
                        if (ag.getPrimaryConsultContactIdStr() == null) {
                            originalCallContact.setConferenceQueued(true);
                            rmLog.debug("Survival : processSessionConferencedMsg(): setting conferenced flag to true");
                        }
                        else {
                            rmLog.debug("Survival : processSessionConferencedMsg(): ag.getPrimaryConsultContactIdStr() != null. The call will be ringing at allocated agent extension");
                        }
                    }
                }
            }
        }

        // Session data is merged only when both app contacts are AgentCallContacts in the answered
        // state, or when the surviving one is a JTAPICallContact. In both cases the consult
        // contact is moved to disconnected before mergeContact.
        if (nonPCRConferenceFlag) {
            //To merge Session data into the Agent's Session
            if (origAppContact instanceof AgentCallContact && consultAppContact instanceof AgentCallContact)
            {
                rmLog.debug("Survival : processSessionConferencedMsg():Both calls are AgentCallContacts");
                if ( (origAppContact.getState() instanceof com.cisco.call.CallContact.AnsweredImpl) &&
                        (consultAppContact.getState() instanceof com.cisco.call.CallContact.AnsweredImpl))
                {
                    rmLog.debug("Survival : processSessionConferencedMsg():Both calls are in ANSWERED state");
                    Session finalSession = origAppContact.getSession();

                    rmLog.debug("Survival : processSessionConferencedMsg():moving Consult calls AppFW contact to disconnected state");
                    ((AgentCallContact)consultAppContact).disconnected();

                    try {
                        finalSession.mergeContact(consultAppContact);
                    } catch (IllegalContactStateException e) {
                        rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e, finalSession, consultAppContact});
                    } catch (IllegalSessionStateException e) {
                        rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e, finalSession});
                    }
                }
                else {
                    rmLog.debug("Survival : processSessionConferencedMsg():Both calls are NOT in ANSWERED state. Ignoring merge of session data");
                    rmLog.debug("Survival : processSessionConferencedMsg():Surviving Call's state :" + origAppContact.getState().getName());
                    rmLog.debug("Survival : processSessionConferencedMsg():Non Surviving Call's state :" + consultAppContact.getState().getName());
                }
            }
            else if ( ((Object) origAppContact instanceof JTAPICallContact) ) {
                rmLog.debug("Survival : processSessionConferencedMsg(): Surviving call is a JTAPICallContact");
                Session finalSession = origAppContact.getSession();

                if (consultAppContact instanceof AgentCallContact) {
                    rmLog.debug("Survival : processSessionConferencedMsg(): calling merge for merging session data");
                    ((AgentCallContact)consultAppContact).disconnected();
                    try {
                        finalSession.mergeContact(consultAppContact);
                    } catch (IllegalContactStateException e) {
                        rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e, finalSession, consultAppContact});
                    } catch (IllegalSessionStateException e) {
                        rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e, finalSession});
                    }
                }
                else
                    rmLog.debug("Survival : processSessionConferencedMsg(): consult call not instanceof AgentCallContact, so not calling mergeContact");
            }
        }

        // Put the JAL data on the original contact when the extension types of the two calls differ in this way
        if (nonPCRConferenceFlag) {
            int originalExtType = getContactExtType(originalContact.getICDContactID());
            int consultExtType = getContactExtType(consultContact.getICDContactID());

            // JAL data is put on the original only when one call's extension type is 1 or 3 and
            // the other's is 2, in either order.
            if (((originalExtType == 1 ||
                  originalExtType == 3) &&
                  consultExtType == 2)
                 ||
                ((consultExtType == 1 ||
                  consultExtType == 3) &&
                  originalExtType == 2))
            {
                putJALForContact(originalContact.getICDContactID());
            }
        }

        // Only these class pairs reach the connected-resource updates and the conferenced event.
        // Other pairs post nothing here: for example consult class 3, or consult class 0 with
        // original class 4.
        if ((consultContactClass == 5) ||
                (consultContactClass == 4) ||
                (consultContactClass == 0 && originalContactClass == 0) ||
                (consultContactClass == 0 && originalContactClass == 1) ||
                (consultContactClass == 1 && originalContactClass == 1) ||
                (consultContactClass == 1 && originalContactClass == 0)
        ) {
            // A Resource target (one in a state other than 1) runs this block and then also the
            // else block below, because that else pairs with the String test. A String target (a
            // CTI port or "unknown") runs only the String block.
            if (conferencedRsrc instanceof Resource) {
                Resource theConferencedRsrc = (Resource) conferencedRsrc;

                // set the contact info for the conferenced resource to connected since we want the party that we
                // are consulting to essentially be considered connected
                ContactInfo originalContactInfo = null;

                // Only an Agent target gets the original contact added. The original is marked
                // connected only if the target was already connected on the consult.
                if (theConferencedRsrc instanceof Agent)
                    originalContactInfo = ((Agent)theConferencedRsrc).addContact(originalContact, originalContactClass, originalCallObjData, false);

                ContactInfo consultContactInfo = theConferencedRsrc.getContactInfo(consultContactId);
                if (consultContactInfo != null) {
                    if (consultContactInfo.getIsConnected()) {
                        originalContactInfo.setIsConnected(true);
                        ((CallContact)originalContact).addConnectedResource(theConferencedRsrc);
                    }
                } else if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("in processSessionconferenced, consultcontactinfo is null");
                }
            }

            if (conferencedRsrc instanceof String) {
                // remove the conferenced resource from the consult contact
                if (consultContact != null) {
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Removing resource ");
                        traceStr.append(conferencedRsrc).append(
                            " from contact ").append(consultContact.getICDContactID()).append("'s list of connected resources");
                        rmLog.debug(traceStr.toString());
                    }

                    ((CallContact)consultContact).removeConnectedResource(conferencedRsrc);
                }
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Adding resource ");
                    traceStr.append(conferencedRsrc).append(
                        " from contact ").append(originalContact.getICDContactID()).append("'s list of connected resources");
                    rmLog.debug(traceStr.toString());
                }

                ((CallContact)originalContact).addConnectedResource(conferencedRsrc);
                Vector connAgents = ((CallContact)originalContact).getConnectedAgents();
                // If the consult is QUEUED_ALLOCATED to an agent whose primary consult is among
                // its active calls, that agent is added to connAgents. The agent's LCS for that
                // call is used only when its primary consult caller string equals the conferenced
                // String.
                if (((CallContact)consultContact).getIaqState() == 3) {
                    Resource allocatedRsrc = ((CallContact)consultContact).getAllocatedResource();
                    if (allocatedRsrc instanceof Agent) {
                        Agent ag = (Agent)allocatedRsrc;
                        int agPrimaryConsultCallId = ag.getPrimaryConsultContactId();
                        if (ag.isPrimaryConsultContactIdInActiveCalls()) {
                            if (ag.getPrimaryConsultCallerStr().equals( conferencedRsrc) ) {
                                conferencedLCS = RIMgr.instance().getLCS(ag , agPrimaryConsultCallId);
                                if (rmLog.isEnabled(XDEBUG4))
                                    rmLog.debug(XDEBUG4, "processSessionConferencedMsg(): consultCallContact state=QUEUED_ALLOCATED, conferencedLCS ="
                                    + conferencedLCS);
                            }
                            else if (rmLog.isEnabled(DEBUG)) {
                                StringBuffer traceStr = new StringBuffer("Agent ");
                                traceStr.append(getID()).append(".processSessionConferencedMsg() ").
                                    append("conferencedRsrc to is: ").append(conferencedRsrc).
                                    append(" and calling address of primary consult for agent ").append(ag.getID()).
                                    append(" is: ").append(ag.getPrimaryConsultCallerStr());
                                rmLog.debug(traceStr.toString());
                            }

                            // if this agent's primary consult isn't already in the list of connected
                            // agents, then add it now so watchers will be watching it
                            if (!connAgents.contains(ag)) {
                                connAgents.addElement(ag);
                                if (rmLog.isEnabled(DEBUG)) {
                                    StringBuffer traceStr = new StringBuffer("Agent ");
                                    traceStr.append(getID()).append(".processSessionConferencedMsg() ").
                                      append("Adding agent ").append(ag.getID()).append(" to connAgents vector ");
                                    rmLog.debug(traceStr.toString());
                                }
                            }
                        }
                    }
                }
                if (nonPCRConferenceFlag) {
                    // This is the survival counterpart of the check above, using the original
                    // contact's allocated agent. Here the LCS is only logged and never assigned.
                    if ( ((CallContact)originalContact).getIaqState() == 3 && (!(conferencedRsrc instanceof String) || !RsrcMgr.instance().isCTIPort((String)(String)conferencedRsrc)) ) {
                        Resource allocatedRsrc = ((CallContact)originalContact).getAllocatedResource();
                        if (allocatedRsrc instanceof Agent) {
                            Agent ag = (Agent)allocatedRsrc;
                            int agPrimaryConsultCallId = ag.getPrimaryConsultContactId();
                            if ( ag.isPrimaryConsultContactIdInActiveCalls() ) {
                                rmLog.debug("LCS : " + conferencedLCS + "  LCS of consult call " + RIMgr.instance().getLCS(ag, agPrimaryConsultCallId));

                                // if this agent's primary consult isn't already in the list of connected
                                // agents, then add it now so watchers will be watching it
                                if ( !connAgents.contains(ag) ) {
                                    connAgents.addElement(ag);
                                    if (rmLog.isEnabled(DEBUG)) {
                                        StringBuffer traceStr = new StringBuffer("Survival Agent ");
                                        traceStr.append(getID()).append(".processSessionConferencedMsg() ").
                                          append("Adding agent ").append(ag.getID()).append(" to connAgents vector ");
                                        rmLog.debug(traceStr.toString());
                                    }
                                }
                            }
                        }
                    }
                    // The original's ESD is preferred, falling back to the consult's ESD. If
                    // neither has one, Resource.NO_ESD_ID is used and auto work stays false.
                    boolean esdAutoWork = false;
                    ESD selectedEsd = ((CallContact)originalContact).getSelectedEsd();
                    if (selectedEsd != null) {
                        esdAutoWork = selectedEsd.getAutoWork();
                    }
                    else {
                        selectedEsd = ((CallContact)consultContact).getSelectedEsd();
                        if (selectedEsd != null) {
                            esdAutoWork = selectedEsd.getAutoWork();
                        }
                    }
                    int esdID = Resource.NO_ESD_ID;
                    if (selectedEsd != null) {
                        esdID = selectedEsd.getID();
                    }
                    Vector connAgentsNonSurvivingCall = ((CallContact)consultContact).getConnectedAgents();
                    setAgentStateForNonPCRTransConf(originalContactClass, consultContactClass, originalContact, consultContact,
                                                    callObjData,
                                                    this,
                                                    esdAutoWork,
                                                    connAgents,
                                                    connAgentsNonSurvivingCall,
                                                    esdID, false, ciSurvCall, ciNonSurvCall);
                }

                //set the LCS in the callData object
                callObjData.setLCS(conferencedLCS);

                //set the controller so we know who started the conference.
                callObjData.setConferenceController(this);

                //set the last controller extension to this agent
                ((CallContact)originalContact).setControllerExtension(callObjData.getEventDevice());

                // go ahead and fire a CMFireContactConferencedEventReqMsg
                cmMsgQ.post(new CMFireContactConferencedEventReqMsg(originalContact,
                    consultContact, this, conferencedRsrc,
                    originalContactClass, consultContactClass,
                    numParties, msg.getDate(), connAgents, callObjData));

                // For a QUEUED_ALLOCATED consult, the resource-disconnected event is posted after
                // the conferenced event. The allocated resource is then given the original contact
                // in place of the consult.
                if (((CallContact)consultContact).getIaqState() == 3) {
                    cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(consultContact,
                                                                    conferencedRsrc,
                                                                    0,
                                                                    msg.getDate(),
                                                                    ((CallContact)consultContact).getConnectedAgents(),
                                                                    originalCallObjData
                                                                    ));

                    // move the allocated resource from the consult contact to the original contact
                    Resource allocatedRsrc = ((CallContact)consultContact).getAllocatedResource();
                    if (allocatedRsrc != null) {
                        ContactInfo originalContactInfo = null;
                        originalContactInfo = ((Agent)allocatedRsrc).addContact(originalContact, originalContactClass, originalCallObjData, false);
                        allocatedRsrc.removeContact(consultContactId);
                        // The consult contact id is removed from the allocated resource after the
                        // original is added to it.
                        allocatedRsrc.removeContact(consultContactId);
                    }
                }

            } else {
                // If we're conferencing to an agent so we should keep the connected resources up to date
                if (conferencedRsrc != null && conferencedRsrc instanceof Agent) {
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Adding resource ");
                        traceStr.append(conferencedRsrc).append(
                            " to contact ").append(originalContact.getICDContactID()).append("'s list of connected resources");
                        rmLog.debug(traceStr.toString());
                    }
                    ((CallContact)originalContact).addConnectedResource(conferencedRsrc);
                    ((Agent)conferencedRsrc).updateExtTypeOfContact(originalContact.getICDContactID(), consultContact.getICDContactID());
                }
                Vector connAgents = ((CallContact)originalContact).getConnectedAgents();

                //START SURVIVAL
                //The processing equivalent to setAgentState in a normal call
                if (nonPCRConferenceFlag) {
                    boolean esdAutoWork = false;
                    ESD selectedEsd = ((CallContact)originalContact).getSelectedEsd();
                    if (selectedEsd != null) {
                        esdAutoWork = selectedEsd.getAutoWork();
                    }
                    else {
                        selectedEsd = ((CallContact)consultContact).getSelectedEsd();
                        if (selectedEsd != null) {
                            esdAutoWork = selectedEsd.getAutoWork();
                        }
                    }
                    int esdID = Resource.NO_ESD_ID;
                    if (selectedEsd != null) {
                        esdID = selectedEsd.getID();
                    }
                    Vector connAgentsNonSurvivingCall = ((CallContact)consultContact).getConnectedAgents();
                    setAgentStateForNonPCRTransConf(originalContactClass, consultContactClass, originalContact, consultContact,
                                                    callObjData,
                                                    this,
                                                    esdAutoWork,
                                                    connAgents,
                                                    connAgentsNonSurvivingCall,
                                                    esdID, false, ciSurvCall, ciNonSurvCall);
                }
                //END SURVIVAL

                // Set LCS value properly if conference to Agent.
                if (conferencedLCS == 65535 && confTargetIsAgent && consultContact != null) {
                    if (rmLog.isEnabled(XDEBUG3))
                        rmLog.debug(XDEBUG3, "Agent " + id + " .processSessionConferencedMsg: confTargetIsAgent using finalContact case, conferencedLCS=" + conferencedLCS);
                    // Use the LCS of the conferenced agent for the consult call, else for the original call
                    conferencedLCS = RIMgr.instance().getLCS( (Agent)conferencedRsrc, consultContact.getICDContactID());
                    if (conferencedLCS == 65535) {
                        conferencedLCS = RIMgr.instance().getLCS( (Agent)conferencedRsrc, originalContact.getICDContactID());
                        if (rmLog.isEnabled(XDEBUG3))
                            rmLog.debug(XDEBUG3, "Agent " + id + " .processSessionConferencedMsg: confTargetIsAgent using originalContact case, conferencedLCS=" + conferencedLCS);
                    }
                }

                //set the LCS in the callData object
                callObjData.setLCS(conferencedLCS);

                //set the controller so we know who started the conference.
                callObjData.setConferenceController(this);

                //set the last controller extension to this agent
                ((CallContact)originalContact).setControllerExtension(callObjData.getEventDevice());

                // go ahead and fire a CMFireContactConferencedEventReqMsg
                cmMsgQ.post(new CMFireContactConferencedEventReqMsg(originalContact,
                    consultContact, this, conferencedRsrc,
                    originalContactClass, consultContactClass,
                    numParties, msg.getDate(), connAgents, callObjData));
            }
        }
    }
}
