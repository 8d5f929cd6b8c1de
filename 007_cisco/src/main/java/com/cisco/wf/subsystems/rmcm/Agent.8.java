/*
 * Updates an agent's contacts, sessions and app contacts when a call is transferred, and creates a
 * contact when a session change names a call that has none yet. processSessionTransferredMsg first
 * looks up the surviving and consult RmCm contacts. If the two calls are not linked as parent and
 * child (the case the logs call no PCR), it reclassifies both through a table of class pairs. It
 * then branches on the kind of transfer target, rebuilding app contacts, channels, sessions and
 * the connected-agent list. It ends by posting transferred and disconnected event requests to
 * cmMsgQ. Both methods are synchronized on the agent, and the transfer path resets and rereads the
 * TransferWithoutPCRFlag field on every call.
 */
package com.cisco.wf.subsystems.rmcm;
import com.cisco.call.CallDataContext;
import com.cisco.channel.DuplicateChannelException;
import com.cisco.contact.ContactContext;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.IllegalSessionStateException;
import com.cisco.session.IncompatibleSessionException;
import com.cisco.session.Session;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactTransferredEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionChangedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTransferredMsg;
import java.util.Hashtable;
import java.util.Vector;

// Handles session transfer and session change messages for an agent: it reconciles the
// original, consult and surviving contacts, updates their types and session links, and
// posts the resulting transfer events.
// Members used here but declared elsewhere in the class:
//   public String getPrimaryConsultCallerStr()
//   public String getIaqExtension()
//   public String toString()
//   public static ICDChannel getChannelFromAgent(com.cisco.contact.Contact agentContact)
//   private static CallDataContext getCallDataContext(com.cisco.contact.Contact appContact)
//   public int getContactClass(String id)
//   public int getContactClass(int id)
//   protected ContactInfo addContact(Contact ct, int contactType, CallEventData callObjData, boolean isConnected)
//   public static GenericAgentCallContact createGenericAgentCallContact(CallEventData callObjData, com.cisco.contact.Contact.State initialState)
//   private static String getCallingNumber(com.cisco.call.CallContact appContact)
public class Agent extends Resource implements LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler {
    /**
     * Queue that receives every CMFireContactTransferredEventReqMsg and
     * CMFireRsrcDisconnectedEventReqMsg built during a transfer. It starts null, so it must be
     * assigned before a transfer message reaches a post.
     */
    protected MsgQ cmMsgQ = null;
    /**
     * Starts null, yet processSessionTransferredMsg calls size() on it before anything else. It
     * must therefore be assigned before the first transfer message, or that call throws
     * NullPointerException.
     */
    private Hashtable monitoringContacts = null;
    /**
     * Passed as the overwrite argument of copyCallData when call data moves from the consult app
     * contact to the new app contact of the surviving call. Nothing in this code changes it from
     * true.
     */
    private boolean OVERWRITE_CALLDATA = true;
    /**
     * Reset to false near the start of every transfer and set to true when the two calls have no
     * parent/child link. Later steps read it to choose between cleaning sessions and merging them,
     * to decide whether the consult contact is retagged, and to decide whether
     * setAgentStateForNonPCRTransConf runs. It is an instance field, so it keeps the value from
     * the last transfer handled by this agent.
     */
    boolean TransferWithoutPCRFlag = false;
    /**
     * Runs the whole transfer as one synchronized block on this agent. Phases, in order: validate
     * the contacts, reclassify the calls when they are unlinked, collect the connected agents,
     * rebuild the surviving call by target kind, mark the old app contacts transferred, copy
     * monitoring and extension flags, then post events. The local class variables
     * finalContactClass and consultContactClass are rewritten along the way. The final event
     * choice uses those rewritten values, not the ones in the message.
     */
    @Override
    public synchronized void processSessionTransferredMsg(SessionTransferredMsg msg) throws InvalidStateTransitionException {
        // The trace string is built only when XDEBUG is enabled, so the common path avoids the
        // StringBuffer work.
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processSessionTransferredMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // Monitoring contacts see the message before any contact here is looked up or
        // reclassified.
        if (monitoringContacts.size() > 0) {
            processMonitoringContacts(msg);
        }
        // The surviving (final) contact and, below, the consult contact are both resolved from ID
        // strings carried in the message. Their classes are taken from the message too, not from
        // the contacts.
        String finalContactId = msg.getContactId();
        Contact finalContact = ContactMgr.getRmCmContact(finalContactId);
        int finalContactClass = msg.getFinalContactClass();
        String consultContactId = msg.getConsultContactId();
        Contact consultContact = ContactMgr.getRmCmContact(consultContactId);
        int consultContactClass = msg.getConsultContactClass();
        // The default of -1 remains only when the consult lookup fails, and that case returns at
        // the next check. Otherwise the sequence number is read before any session changes, so the
        // posted event carries the consult's number from before the transfer.
        int consultSessionSeqNum = -1;
        if (consultContact != null) {
            com.cisco.contact.Contact consultAppContact = consultContact.getAppContact();
            consultSessionSeqNum = consultAppContact.getSeqNum();
        }
        // This also returns when both lookups give null, or when the consult lookup gives null.
        // Nothing has been changed yet, so an early
        // return here leaves every contact and flag as it was.
        if ((finalContact == consultContact) || (consultContact == null)) {
            rmLog.log("INVALID_PARAMETER", new Object[] {"agent(processSessionTransferredMsg)", "Final and consult contact", finalContactId});
            return;
        }
        // Uses the same getter as finalContactId, so the original and final contacts are looked up
        // by the same ID. The code uses the name original when rebuilding app contacts and
        // sessions, and final when updating the target and posting events.
        String originalContactId = msg.getContactId();
        Contact originalContact = ContactMgr.getRmCmContact(originalContactId);
        int originalContactIdInt = originalContact.getId();
        int consultContactIdInt = consultContact.getId();
        String xferringRsrcId = msg.getContactTargetId();
        Object xferredRsrc = msg.getTransferredContactTarget();
        // A new CallEventData that starts with only the event device copied from the message.
        // Flags and values set on it further down travel with the posted transferred event:
        // arbitrary conference, JALed, the IAQ and NON_IAQ flags, called device, LCS and connected
        // parties.
        CallEventData ced = new CallEventData();
        ced.setEventDevice(msg.getCallObjectData().getEventDevice());
        // Starts from the message's LCS and can be replaced later. It becomes 5 when the consult's
        // IAQ state is 2, or the allocated agent's LCS when that state is 3, or 4 when the consult
        // is held on the target. When it is still 65535 and the target is an agent, two getLCS
        // lookups are tried.
        int xferredLCS = msg.getLCS();
        if (rmLog.isEnabled(XDEBUG4)) {
            rmLog.debug(XDEBUG4, "Agent " + id + " .processSessionTransferredMsg() msg.getLCS()=" + xferredLCS);
        }
        // From here on xferredRsrc is not null. A missing target becomes the string "unknown",
        // which routes it into the String branches further down.
        if (xferredRsrc == null) {
            xferredRsrc = new String("unknown");
        }
        String xferredAddr = msg.getTransferredAddress();
        if (rmLog.isEnabled(XDEBUG4)) {
            StringBuffer buf = new StringBuffer();
            buf.append("Agent ").append(id).append(" .processSessionTransferredMsg() ").append("finalContactId=" + finalContactId).append(", consultContactId=" + consultContactId).append(", originalContactId=" + originalContactId).append(", originalContactIdInt=" + originalContactIdInt).append(", consultContactIdInt=" + consultContactIdInt).append(", xferringRsrcId=" + xferringRsrcId).append(", xferredAddr=" + xferredAddr);
            rmLog.debug(buf.toString());
        }
        // The result is stored on ced and also read back later as isArbitraryFlag. That flag
        // selects the third target branch and the final merge of the consult app contact.
        if (isArbitraryConferenceOrTransfer(originalContact, originalContactId, consultContact, consultContactClass, consultContactId, xferringRsrcId)) {
            ced.setArbitraryConfOrTrans(true);
        }
        // Only an extension type of 3 on the surviving contact sets the JALed flag for the
        // transferring resource.
        if (getContactExtType(finalContact.getICDContactID()) == 3) {
            rmLog.debug("Surviving call was JALed, so setting JALed flag as true in ced.");
            ced.setJALedCallForXferingRsrc(true);
        }
        // Both contacts are cast to CallContact without a check, so a contact of any other type
        // throws ClassCastException here.
        CallContact originalCallContact = (CallContact) originalContact;
        CallContact consultCallContact = (CallContact) consultContact;
        // Filled only on the path where the calls are unlinked. They are read only by
        // setAgentStateForNonPCRTransConf, which runs only when TransferWithoutPCRFlag is set, so
        // the null defaults never reach it.
        ContactInfo ciSurvCall = null;
        ContactInfo ciNonSurvCall = null;
        TransferWithoutPCRFlag = false;
        boolean otherCallSurvivedDTFlag = false;
        // The calls count as linked if either side records the link: the consult's parent is the
        // original, or the original's child is the consult. In the else branch both parent
        // references are cleared first, so neither call still points at a parent before it is
        // reclassified.
        if ((consultCallContact.getParentContact() == originalContact) || (originalCallContact.getChildContact() == consultContact)) {
            rmLog.debug("Transfer: PCR exists between the calls");
        } else {
            rmLog.debug("DirTrfr Scenario  Detected. PCR does not exists between the calls.");
            rmLog.debug("DirTrfr : Final call class:" + RIMgr.getContactClass(finalContactClass));
            rmLog.debug("DirTrfr : Consult call class:" + RIMgr.getContactClass(consultContactClass));
            TransferWithoutPCRFlag = true;
            if ((consultCallContact != null) && (consultCallContact.getParentContact() != null)) consultCallContact.setParentContact(null, false);
            if ((originalCallContact != null) && (originalCallContact.getParentContact() != null)) originalCallContact.setParentContact(null, false);
            // These ContactInfo snapshots are taken before the reclassification below changes any
            // contact type.
            ciSurvCall = getContactInfo(originalContactId);
            ciNonSurvCall = getContactInfo(consultContactId);
            // A table of class pairs, checked in order, where the first matching pair wins. Each
            // arm updates both the contact's type and the local class variable, so the event
            // choice later sees the new class. For example, final class 1 with consult class 0
            // changes the original contact's type to 0, sets finalContactClass to 0, copies the
            // consult's outbound call type, and marks the transferring resource as IAQ.
            if ((finalContactClass == 1) && (consultContactClass == 0)) {
                rmLog.debug("DirTrfr 1 : Reclassification to IAQ. Setting otherCallSurvivedDTFlag");
                originalCallContact.setContactType(0);
                finalContactClass = 0;
                originalCallContact.setOutboundCallType(consultCallContact.getOutboundCallType());
                otherCallSurvivedDTFlag = true;
                rmLog.debug("DirTrfr 1 : setIAQForTransferringResource true for " + this);
                ced.setIAQForTransferringResource(true);
            } else if ((finalContactClass == 0) && (consultContactClass == 1)) {
                rmLog.debug("DirTrfr 2 : Reclassification to IAQ.");
                consultCallContact.setContactType(0);
                consultContactClass = 0;
                rmLog.debug("DirTrfr 2 : setIAQForTransferringResource true for " + this);
                ced.setIAQForTransferringResource(true);
            } else if ((finalContactClass == 0) && (consultContactClass == 0) && (getContactInfo(consultContactId).getContactClass() == 1)) {
                rmLog.debug("DirTrfr 3 : Reclassification to IAQ");
                ced.setNONIAQForTransferringResource(true);
            } else if ((finalContactClass == 0) && (consultContactClass == 0) && (getContactInfo(originalContactId).getContactClass() == 1)) {
                rmLog.debug("DirTrfr 4 : Reclassification to IAQ. Setting otherCallSurvivedDTFlag");
                otherCallSurvivedDTFlag = true;
                originalCallContact.setOutboundCallType(consultCallContact.getOutboundCallType());
                ced.setNONIAQForTransferringResource(true);
            } else if ((finalContactClass == 5) && (consultContactClass == 1) || (finalContactClass == 3) && (consultContactClass == 1) || (finalContactClass == 4) && (consultContactClass == 1)) {
                rmLog.debug("DirTrfr 5 : Reclassification to NON_IAQ");
                originalCallContact.setContactType(1);
                finalContactClass = 1;
            } else if ((finalContactClass == 1) && (consultContactClass == 5) || (finalContactClass == 1) && (consultContactClass == 3) || (finalContactClass == 1) && (consultContactClass == 4)) {
                if ((finalContactClass == 1) && (consultContactClass == 4) && (originalCallContact.getContactType() == 0)) {
                    rmLog.debug("DirTrfr 6 : Agent gets NON_IAQ_CONSULT and then initiates NON_IAQ to RP. Setting otherCallSurvivedDTFlag");
                    consultContactClass = 1;
                    consultCallContact.setContactType(1);
                } else {
                    rmLog.debug("DirTrfr 6 : Reclassification to NON_IAQ. Setting otherCallSurvivedDTFlag");
                    consultCallContact.setContactType(1);
                    consultContactClass = 1;
                }
                otherCallSurvivedDTFlag = true;
            } else if ((finalContactClass == 1) && (consultContactClass == 1)) {
                rmLog.debug("DirTrfr 7 : This is the case where both calls are NON_IAQ");
                if (consultCallContact.getContactType() == 0) {
                    rmLog.debug("DirTrfr 7 : This is the scenario where agent DT's the NON_IAQ to RP");
                    originalCallContact.setContactType(0);
                    finalContactClass = 0;
                } else if (originalCallContact.getContactType() == 0) {
                    otherCallSurvivedDTFlag = true;
                    rmLog.debug("DirTrfr 7 : This is the scenario where agent DT's the NON_IAQ to RP and c2 survives. Setting otherCallSurvivedDTFlag");
                    finalContactClass = 0;
                }
                rmLog.debug("DirTrfr 7 : setNONIAQForTransferringResource true for " + this);
                ced.setNONIAQForTransferringResource(true);
            } else if ((finalContactClass == 5) && (consultContactClass == 0)) {
                rmLog.debug("DirTrfr 8 : After breaking PCR,c2 survives.Reclassify to IAQ. Setting otherCallSurvivedDTFlag");
                originalCallContact.setContactType(0);
                finalContactClass = 0;
                otherCallSurvivedDTFlag = true;
            } else if ((finalContactClass == 0) && (consultContactClass == 3)) {
                rmLog.debug("DirTrfr 9 : DirTrfr and c2 survives. Reclassifying to IAQ.Setting otherCallSurvivedDTFlag");
                otherCallSurvivedDTFlag = true;
                consultCallContact.setContactType(0);
                consultContactClass = 0;
            } else if ((finalContactClass == 3) && (consultContactClass == 0) || (finalContactClass == 4) && (consultContactClass == 0)) {
                rmLog.debug("DirTrfr 10 : Reclassification to IAQ");
                originalCallContact.setContactType(0);
                finalContactClass = 0;
            } else if ((finalContactClass == 0) && (consultContactClass == 5) || (finalContactClass == 0) && (consultContactClass == 1)) {
                rmLog.debug("DirTrfr 11 : Reclassification to IAQ (non surviving call)");
                consultCallContact.setContactType(0);
                consultContactClass = 0;
            } else if ((finalContactClass == 5) && (consultContactClass == 4) || (finalContactClass == 4) && (consultContactClass == 5) || (finalContactClass == 5) && (consultContactClass == 3) || (finalContactClass == 3) && (consultContactClass == 5) || (finalContactClass == 3) && (consultContactClass == 4) || (finalContactClass == 4) && (consultContactClass == 3) || (finalContactClass == 4) && (consultContactClass == 4) || (finalContactClass == 5) && (consultContactClass == 5) || (finalContactClass == 3) && (consultContactClass == 3)) {
                rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(finalContactClass) + " to NON IAQ for surviving call");
                originalCallContact.setContactType(1);
                finalContactClass = 1;
                rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(consultContactClass) + " to NON IAQ for non surviving call");
                consultCallContact.setContactType(1);
                consultContactClass = 1;
            }
        }
        // The agent list is built in the vector returned for the original call. Consult agents are
        // appended unless already present, and the target agent is appended last. This list is
        // what the posted transferred event carries.
        Vector connAgents = ((CallContact) originalContact).getConnectedAgents();
        boolean xferTargetIsAgent = false;
        Vector consultCtAgents = ((CallContact) consultContact).getConnectedAgents();
        for (int i = 0; i < consultCtAgents.size(); i++) {
            Agent ag = (Agent) consultCtAgents.elementAt(i);
            if (!connAgents.contains(ag)) {
                connAgents.addElement(ag);
            }
        }
        // xferTargetIsAgent records an Agent target. It can still be set back to false in the
        // unknown-target branch further down.
        if (xferredRsrc != null && xferredRsrc instanceof Agent) {
            xferTargetIsAgent = true;
            if (!connAgents.contains((Agent) xferredRsrc)) {
                connAgents.addElement((Agent) xferredRsrc);
            }
        }
        // The ACMI call type becomes 4 unless it is already 15, in which case it is kept.
        if (originalCallContact != null && originalCallContact.getACMICallType() != 15) originalCallContact.setACMICallType(4);
        com.cisco.contact.Contact origAppContact = originalContact.getAppContact();
        // Read from the original app contact before any branch replaces that app contact or
        // changes its session, so the event carries the pre-transfer sequence number. It stays -1
        // when there is no app contact.
        int originalSessionSeqNum = -1;
        if (origAppContact != null) originalSessionSeqNum = origAppContact.getSeqNum();
        com.cisco.contact.Contact consultAppContact = consultContact.getAppContact();
        // Taken from the consult app contact before the branches below replace contacts. It is the
        // source context when call data is copied to the new app contact.
        CallDataContext consultCallDataContext = getCallDataContext(consultAppContact);
        boolean isArbitraryFlag = ced.getArbitraryConfOrTransFlag();
        // Four target kinds, tested in order: a Resource whose state is not 1, a String that names
        // a CTI port, any other String when the transfer is arbitrary, and anything else, which is
        // treated as unknown.
        if (xferredRsrc instanceof Resource && ((Resource) xferredRsrc).getState() != 1) {
            String xferredRsrcId = "unknown";
            xferredRsrcId = ((Resource) xferredRsrc).getID();
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("xferredRes is a logged on agent");
                rmLog.debug(traceStr.toString());
            }
            // When the old app contact is an AgentCallContact, a new generic contact is built in
            // the received state and answered if the consult was answered. It gets a channel and
            // an adapter bound to the original RmCm contact. The channel is registered before the
            // RmCm contact's app contact is replaced. Registration errors are only logged, so
            // setAppContact still runs.
            if (origAppContact instanceof AgentCallContact) {
                GenericAgentCallContact finalAppContact = createGenericAgentCallContact(msg.getCallObjectData(), new com.cisco.contact.Contact.ReceivedImpl());
                if (consultAppContact.getState() instanceof com.cisco.call.CallContact.AnsweredImpl) {
                    finalAppContact.answered();
                }
                ICDChannel icdChannel = getChannelFromAgent(finalAppContact);
                icdChannel.setICDContact(originalContact);
                ICDContactAdapter contactAdapter = new ICDContactAdapter(finalAppContact, originalContact);
                originalContact.setICDContactAdapter(contactAdapter);
                try {
                    ContactMgr.instance().addICDChannel(finalAppContact, icdChannel, contactAdapter);
                } catch (DuplicateChannelException e) {
                    rmLog.log("DUPLICATE_CHANNEL_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, finalAppContact});
                } catch (Exception e) {
                    rmLog.log("CAUGHT_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e});
                }
                originalContact.setAppContact(finalAppContact);
                // Call data moves from consult to the new app contact only when both contexts
                // exist. Otherwise it is logged at DEBUG and skipped.
                CallDataContext finalCallDataContext = getCallDataContext(finalAppContact);
                if ((finalCallDataContext != null) && (consultCallDataContext != null)) {
                    copyCallData(consultCallDataContext, finalCallDataContext, OVERWRITE_CALLDATA, consultContact, originalContact);
                } else if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("WARNING!!! Agent.processSessionTransferredMsg #2: callDataContext is null");
                }
                // The session comes from the old app contact, and the new generic contact joins
                // that same session. Both session and contact state errors are logged, not
                // rethrown.
                Session session = origAppContact.getSession();
                if (session != null) {
                    try {
                        if (rmLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer("Session ");
                            traceStr.append(session.getId()).append(" .addContact(").append(finalAppContact.getId()).append(")").append(" in CiscoTransferStartEv for original call ").append(originalContactIdInt).append(" [" + originalContactId + "]").append(", consult call ").append(consultContactIdInt).append(" [" + consultContactId).append("], transferring resource ").append(xferringRsrcId).append(", and transferred resource ").append(xferredRsrcId);
                            rmLog.debug(traceStr.toString());
                        }
                        ContactMgr.instance().addAppContactToSession(finalAppContact, session, false);
                    } catch (IllegalSessionStateException e) {
                        rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, session});
                    } catch (IllegalContactStateException e) {
                        rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, session, finalAppContact});
                    }
                    // A child of the consult call is re-parented to the surviving call, and the
                    // surviving call's child reference is pointed back at it. Session.getSession
                    // is then called with that child's hierarchy; its return value is not kept
                    // here.
                    CallContact childOfConsultContact = consultCallContact.getChildContact();
                    if (childOfConsultContact != null) {
                        childOfConsultContact.setParentContact(originalCallContact, true);
                        originalCallContact.setChildContact(childOfConsultContact, false);
                        Object[] sessionHierarchy = getSessionHierarchy(childOfConsultContact, -1, null);
                        Session.getSession(sessionHierarchy);
                    }
                    // The two retype blocks below cannot both run, because the first changes only
                    // the consult's type and the second needs an original type of 1 or 4. For
                    // example, original 0 with consult 0 makes the consult 5 when the calls were
                    // linked. In either block the new app contact takes the calling number of the
                    // old one.
                    if (((originalCallContact.getContactType() == 0) || (originalCallContact.getContactType() == 5)) && (consultCallContact.getContactType() == 0)) {
                        if (!TransferWithoutPCRFlag) {
                            if (rmLog.isEnabled(DEBUG)) {
                                StringBuffer traceStr = new StringBuffer(0);
                                traceStr.append("Agent: reclassifying RmCm contact ").append(consultContact.getICDContactID()).append("[").append(consultContact.getICDContactIDStr()).append("] (").append(consultContact.getId()).append(") from ").append(consultCallContact.getContactType()).append(" to IAQ_CONSULT_CONTACT");
                                rmLog.debug(traceStr.toString());
                            }
                            consultCallContact.setContactType(5);
                        }
                        if (rmLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer("Setting ANI of App contact ");
                            traceStr.append(finalAppContact.getId()).append(" from ").append(getCallingNumber(finalAppContact)).append(" to ").append(getCallingNumber((com.cisco.call.CallContact) origAppContact)).append(" in CiscoTransferStartEv for original call ").append(originalContactIdInt).append(" [").append(originalContactId).append("]").append(", consult call ").append(consultContactIdInt).append(" [").append(consultContactId).append("]").append(", transferring resource ").append(xferringRsrcId).append(", and transferred resource ").append(xferredRsrcId);
                            rmLog.debug(traceStr.toString());
                        }
                        String origCallingNumber = getCallingNumber((com.cisco.call.CallContact) origAppContact);
                        finalAppContact.setTheCallingNumber(origCallingNumber);
                    }
                    // Original type 1 or 4 with consult 0 swaps the roles: the original becomes 0
                    // and the consult becomes 4, and both local classes follow. The consult class
                    // of 4 then meets the event condition later.
                    if (((originalCallContact.getContactType() == 1) || (originalCallContact.getContactType() == 4)) && (consultCallContact.getContactType() == 0)) {
                        if (rmLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer("Agent: reclassifying RmCm contact ");
                            traceStr.append(consultContact.getICDContactID()).append("[").append(consultContact.getICDContactIDStr()).append("] (").append(consultContact.getId()).append(") from ").append(consultCallContact.getContactType()).append(" to NON_IAQ_CONSULT_CONTACT").append(" and origContact to IAQ_CONTACT");
                            rmLog.debug(traceStr.toString());
                        }
                        originalCallContact.setContactType(0);
                        consultCallContact.setContactType(4);
                        finalContactClass = 0;
                        consultContactClass = 4;
                        if (rmLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer("Setting ANI of App contact ");
                            traceStr.append(finalAppContact.getId()).append(" from ").append(getCallingNumber(finalAppContact)).append(" to ").append(getCallingNumber((com.cisco.call.CallContact) origAppContact)).append(" in CiscoTransferStartEv for original call ").append(originalContactIdInt).append(" [").append(originalContactId).append("]").append(", consult call ").append(consultContactIdInt).append(" [").append(consultContactId).append("]").append(", transferring resource ").append(xferringRsrcId).append(", and transferred resource ").append(xferredRsrcId);
                            rmLog.debug(traceStr.toString());
                        }
                        String origCallingNumber = getCallingNumber((com.cisco.call.CallContact) origAppContact);
                        finalAppContact.setTheCallingNumber(origCallingNumber);
                    }
                } else {
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("The original App FW contact's session is null");
                        rmLog.debug(traceStr.toString());
                    }
                }
            } else {
                // For a non-agent original app contact, linked calls only force finalContactClass
                // to 1. For unlinked calls with a JTAPICallContact, a temporary generic contact
                // joins the session, replaces the old contact there, and is marked transferred to
                // "unknown". The consult is also marked transferred and merged into the session,
                // but only if it is an AgentCallContact.
                if (!TransferWithoutPCRFlag) {
                    finalContactClass = 1;
                } else if ((Object) origAppContact instanceof JTAPICallContact) {
                    rmLog.debug("SURVIVING CALL IS EITHER QUEUED OR ALLOCATED");
                    GenericAgentCallContact tempAppContact = createGenericAgentCallContact(msg.getCallObjectData(), new com.cisco.contact.Contact.ReceivedImpl());
                    Session session = origAppContact.getSession();
                    try {
                        ContactMgr.instance().addAppContactToSession(tempAppContact, session, false);
                        ContactMgr.instance().replaceAppContactsInSession(tempAppContact, origAppContact, session);
                        tempAppContact.transferred("unknown");
                        if (consultAppContact instanceof AgentCallContact) {
                            rmLog.debug("moving consultAppContact to final state(transfered)");
                            ((AgentCallContact) consultAppContact).transferred("unknown");
                            rmLog.debug("calling mergeContact for merging session data of independent session");
                            session.mergeContact(consultAppContact);
                        } else {
                            rmLog.debug("Not calling mergeContact because consultAppContact is not instanceof AgentCallContact ");
                        }
                    } catch (IllegalSessionStateException e) {
                        rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, session});
                    } catch (IllegalContactStateException e) {
                        rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, session, tempAppContact});
                    }
                } else rmLog.debug("origAppContact is neither Agent Call Contact nor JTAPI Call Contact. NOT Incrementing sequence number of session");
            }
        } else if ((xferredRsrc instanceof String) && (RsrcMgr.instance().isCTIPort((String) xferredRsrc))) {
            String xferredRsrcId = (String) xferredRsrc;
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("xferredRes is a CTI port");
                rmLog.debug(traceStr.toString());
            }
            if (((originalCallContact.getContactType() == 1) || (originalCallContact.getContactType() == 4)) && (consultCallContact.getContactType() == 0)) {
                originalCallContact.setContactType(0);
                finalContactClass = 0;
                if (!TransferWithoutPCRFlag) {
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent: reclassifying RmCm contact ");
                        traceStr.append(consultContact.getICDContactID()).append("[").append(consultContact.getICDContactIDStr()).append("] (").append(consultContact.getId()).append(") from ").append(consultCallContact.getContactType()).append(" to NON_IAQ_CONSULT_CONTACT").append(" and origContact to IAQ_CONTACT");
                        rmLog.debug(traceStr.toString());
                    }
                    consultCallContact.setContactType(4);
                    consultContactClass = 4;
                }
            }
            // Waits only when the consult's IAQ state is 1 and a queue request has been posted.
            // The wait ends when that request finishes or the time runs out.
            if ((consultCallContact.getIaqState() == 1) && (consultCallContact.getPostedQueueReq())) {
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("xferredRes is a CTI port: Waiting for consult contact to be fully queued ");
                    traceStr.append(consultContact.getICDContactID()).append(",").append(consultCallContact.getPostedQueueReq());
                    rmLog.debug(traceStr.toString());
                }
                try {
                    // Poll in 10 ms steps for a bounded time until the posted queue request completes
                    int maxWaitCtr = 1;
                    // The counter starts at 1 and the loop stops once counter times 10 reaches
                    // 1500. That allows at most 149 sleeps of 10 ms, about 1.49 s. An interrupt
                    // ends the wait early through the catch below, and the code then carries on.
                    while (consultCallContact.getPostedQueueReq() && ((maxWaitCtr * 10) < 1500)) {
                        Thread.sleep(10);
                        maxWaitCtr++;
                    }
                } catch (java.lang.Exception te) {
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("xferredRes is a CTI port: Exception occured ");
                        rmLog.debug(traceStr.toString());
                    }
                }
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("xferredRes is a CTI port: Finished waiting for consult contact to be fully queued ");
                    traceStr.append(consultContact.getICDContactID()).append(",").append(consultCallContact.getPostedQueueReq());
                    rmLog.debug(traceStr.toString());
                }
            }
            // The consult's data is copied into the original only after the wait, so a queue
            // request that finished in time is reflected in the copy.
            ContactMgr.copyDataFromConsultToOrigContact(originalCallContact, consultCallContact);
            // IAQ state 2 sets the LCS to 5. For state 3, if the allocated resource is an Agent
            // whose primary consult call is active, the LCS and transferred address come from that
            // agent, and the agent is added to connAgents.
            if (consultCallContact.getIaqState() == 2) {
                xferredLCS = 5;
            } else if (consultCallContact.getIaqState() == 3) {
                Resource allocatedRsrc = consultCallContact.getAllocatedResource();
                if (allocatedRsrc != null) {
                    if (allocatedRsrc instanceof Agent) {
                        Agent ag = (Agent) allocatedRsrc;
                        int agPrimaryConsultCallId = ag.getPrimaryConsultContactId();
                        if (ag.isPrimaryConsultContactIdInActiveCalls()) {
                            if (rmLog.isEnabled(XDEBUG4)) {
                                rmLog.debug("Agent " + id + " .processSessionTransferredMsg() ag.isPrimaryConsultContactIdInActiveCalls()=true");
                            }
                            xferredLCS = RIMgr.instance().getLCS(ag, agPrimaryConsultCallId);
                            xferredAddr = ag.getIaqExtension();
                            if (rmLog.isEnabled(DEBUG)) {
                                StringBuffer traceStr = new StringBuffer("Agent ");
                                traceStr.append(getID()).append(".processSessionTransferredMsg() ").append("xferredRsrc to is: ").append(xferredRsrc).append(" and calling address of primary consult for agent ").append(ag.getID()).append(" is: ").append(ag.getPrimaryConsultCallerStr());
                                rmLog.debug(traceStr.toString());
                            }
                            if (!connAgents.contains(ag)) {
                                connAgents.addElement(ag);
                                if (rmLog.isEnabled(DEBUG)) {
                                    StringBuffer traceStr = new StringBuffer("Agent ");
                                    traceStr.append(getID()).append(".processSessionTransferredMsg() ").append("Adding agent ").append(ag.getID()).append(" to connAgents vector ");
                                    rmLog.debug(traceStr.toString());
                                }
                            }
                        }
                    }
                } else if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("allocatedRsrc is null for consult contact ");
                    traceStr.append(consultContact.getICDContactID()).append("[").append(consultContact.getICDContactIDStr()).append("] (").append(consultContact.getId()).append(")");
                    rmLog.debug(traceStr.toString());
                }
            }
            // The consult app contact is bound to the original RmCm contact through the consult's
            // adapter. Any endpoint association kept under the consult's ID string moves to the
            // original's call contact ID, so a later lookup by the surviving call finds the same
            // resource.
            ContactMgr.instance().associateAppWithRmCmContact((com.cisco.call.CallContact) consultAppContact, originalCallContact, consultCallContact.getICDContactAdapter());
            String origCallingNumber = getCallingNumber((com.cisco.call.CallContact) origAppContact);
            ContactMgr.setCallingNumber(originalCallContact, consultCallContact, origCallingNumber);
            Object resource = ContactMgr.getResourceFromContact(consultContact.getICDContactIDStr());
            if (resource != null) {
                ContactEndpointAssoc.remove(consultContact.getICDContactIDStr());
                ContactEndpointAssoc.add(originalContact.getICDCallContactID(), resource);
            }
            // Session handling runs only when both call IDs are known. Linked calls clean the
            // sessions that map the consult ID. Unlinked calls instead merge the consult app
            // contact into the surviving call's session, which needs the original app contact to
            // exist.
            Object origCiscoCallID = msg.getCallObjectData().getCallID();
            Object consultCiscoCallID = msg.getConsultCiscoCallID();
            if ((consultCiscoCallID != null) && (origCiscoCallID != null)) {
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Clearing mapping ID ");
                    traceStr.append(consultCiscoCallID).append(" in CiscoTransferStartEv for original call ").append(originalContactIdInt).append(" [").append(originalContactId).append("]").append(", consult call ").append(consultContactIdInt).append(" [").append(consultContactId).append("]").append(", transferring resource ").append(xferringRsrcId).append(", and transferred resource ").append(xferredRsrcId).append(", and origCiscoCallID ").append(origCiscoCallID);
                    rmLog.debug(traceStr.toString());
                }
                if (!TransferWithoutPCRFlag) {
                    boolean cleaned = false;
                    try {
                        cleaned = Session.cleanSessions(consultCiscoCallID, origCiscoCallID);
                    } catch (IncompatibleSessionException e) {
                        rmLog.log("INCOMPATIBLE_SESSION_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, null, null});
                    }
                    if (rmLog.isEnabled(XDEBUG)) {
                        if (cleaned) {
                            StringBuffer traceStr = new StringBuffer("Cleaned mapping ID ");
                            traceStr.append(consultContactId).append(" in CiscoTransferStartEv for original call ").append(originalContactIdInt).append(" [").append(originalContactId).append("]").append(", consult call ").append(consultContactIdInt).append(" [").append(consultContactId).append("]").append(", transferring resource ").append(xferringRsrcId).append(", and transferred resource ").append(xferredRsrcId);
                            rmLog.debug(traceStr.toString());
                        } else {
                            StringBuffer traceStr = new StringBuffer("Didn't clear mapping ID ");
                            traceStr.append(consultContactId).append(" in CiscoTransferStartEv for original call ").append(originalContactIdInt).append(" [").append(originalContactId).append("]").append(", consult call ").append(consultContactIdInt).append(" [").append(consultContactId).append("]").append(", transferring resource ").append(xferringRsrcId).append(", and transferred resource ").append(xferredRsrcId);
                            rmLog.debug(traceStr.toString());
                        }
                    }
                } else {
                    rmLog.debug("DT/DTAL: Handling Sessions");
                    if (origAppContact != null) {
                        Session originalSession = origAppContact.getSession();
                        rmLog.debug("DT/DTAL: Getting session for surviving contact. RmCm Contact ID " + originalContact.getICDContactIDStr() + " Session ID " + originalSession.getId());
                        try {
                            rmLog.debug("DT/DTAL: Adding AppFW Contact of Consult Call to Surviving Call's session ");
                            originalSession.mergeContact(consultAppContact);
                        } catch (IllegalSessionStateException e) {
                            rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, originalSession});
                        } catch (IllegalContactStateException e) {
                            rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, originalSession, origAppContact});
                        }
                    } else rmLog.debug("Error : OriginalAppContact is null! SessionId and SeqNumber will not be updated in Transfer Event.");
                }
            }
        } else if ((xferredRsrc instanceof String) && (isArbitraryFlag)) {
            String xferredRsrcId = "unknown";
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("This is the case when agent 1 transfers to agent 2 and call C2 survives or agent 1 transfers to Unmonitored extension and any call survives");
                rmLog.debug(traceStr.toString());
            }
            if (origAppContact instanceof AgentCallContact) {
                GenericAgentCallContact finalAppContact = createGenericAgentCallContact(msg.getCallObjectData(), new com.cisco.contact.Contact.ReceivedImpl());
                if (consultAppContact.getState() instanceof com.cisco.call.CallContact.AnsweredImpl) {
                    finalAppContact.answered();
                }
                ICDChannel icdChannel = getChannelFromAgent(finalAppContact);
                icdChannel.setICDContact(originalContact);
                ICDContactAdapter contactAdapter = new ICDContactAdapter(finalAppContact, originalContact);
                originalContact.setICDContactAdapter(contactAdapter);
                try {
                    ContactMgr.instance().addICDChannel(finalAppContact, icdChannel, contactAdapter);
                } catch (DuplicateChannelException e) {
                    rmLog.log("DUPLICATE_CHANNEL_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, finalAppContact});
                } catch (Exception e) {
                    rmLog.log("CAUGHT_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e});
                }
                originalContact.setAppContact(finalAppContact);
                CallDataContext finalCallDataContext = getCallDataContext(finalAppContact);
                if ((finalCallDataContext != null) && (consultCallDataContext != null)) {
                    copyCallData(consultCallDataContext, finalCallDataContext, OVERWRITE_CALLDATA, consultContact, originalContact);
                } else if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("WARNING!!! Agent.processSessionTransferredMsg #2: callDataContext is null");
                }
                Session session = origAppContact.getSession();
                if (session != null) {
                    try {
                        if (rmLog.isEnabled(DEBUG)) {
                            StringBuffer traceStr = new StringBuffer("Session ");
                            traceStr.append(session.getId()).append(" .addContact(").append(finalAppContact.getId()).append(")").append(" in CiscoTransferStartEv for original call ").append(originalContactIdInt).append(" [" + originalContactId + "]").append(", consult call ").append(consultContactIdInt).append(" [" + consultContactId).append("], transferring resource ").append(xferringRsrcId).append(", and transferred resource ").append(xferredRsrcId);
                            rmLog.debug(traceStr.toString());
                        }
                        ContactMgr.instance().addAppContactToSession(finalAppContact, session, false);
                    } catch (IllegalSessionStateException e) {
                        rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, session});
                    } catch (IllegalContactStateException e) {
                        rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, session, finalAppContact});
                    }
                    CallContact childOfConsultContact = consultCallContact.getChildContact();
                    if (childOfConsultContact != null) {
                        childOfConsultContact.setParentContact(originalCallContact, true);
                        originalCallContact.setChildContact(childOfConsultContact, false);
                        Object[] sessionHierarchy = getSessionHierarchy(childOfConsultContact, -1, null);
                        Session.getSession(sessionHierarchy);
                    }
                } else {
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("The original App FW contact's session is null");
                        rmLog.debug(traceStr.toString());
                    }
                }
            } else if ((Object) origAppContact instanceof JTAPICallContact) {
                rmLog.debug("SURVIVING CALL is a JTAPICallContact");
                if (originalCallContact.getIaqState() == 3) {
                    Resource allocatedRsrc = originalCallContact.getAllocatedResource();
                    if ((allocatedRsrc != null) && (allocatedRsrc instanceof Agent)) {
                        Agent ag = (Agent) allocatedRsrc;
                        if (!connAgents.contains(ag)) {
                            connAgents.addElement(ag);
                            rmLog.debug("Adding allocated agent " + ag.getID() + " to the list of connAgents vector");
                        }
                    } else rmLog.debug("Error :surviving call is in QUEUED_ALLOCATED but agent is not allocated to it. Not adding to connAgents vector");
                }
                GenericAgentCallContact tempAppContact = createGenericAgentCallContact(msg.getCallObjectData(), new com.cisco.contact.Contact.ReceivedImpl());
                Session session = origAppContact.getSession();
                try {
                    ContactMgr.instance().addAppContactToSession(tempAppContact, session, false);
                    ContactMgr.instance().replaceAppContactsInSession(tempAppContact, origAppContact, session);
                    tempAppContact.transferred("unknown");
                    if (consultAppContact instanceof AgentCallContact) {
                        rmLog.debug("moving consultAppContact to final state(transfered)");
                        ((AgentCallContact) consultAppContact).transferred("unknown");
                        rmLog.debug("calling mergeContact for merging session data of independent session");
                        session.mergeContact(consultAppContact);
                    } else {
                        rmLog.debug("Not calling mergeContact because consultAppContact is not instanceof AgentCallContact ");
                    }
                } catch (IllegalSessionStateException e) {
                    rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, session});
                } catch (IllegalContactStateException e) {
                    rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, session, tempAppContact});
                }
            } else rmLog.debug("Updating Session Sequence Number because SURVIVING CALL is neither AgentCallContact nor JTAPICallContact");
        } else if (((xferredRsrc instanceof Resource) && ((Resource) xferredRsrc).getState() == 1) || (xferredRsrc instanceof String)) {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("xferredRes is uknown (1)");
                rmLog.debug(traceStr.toString());
            }
            xferredRsrc = new String("unknown");
            xferTargetIsAgent = false;
        } else {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("xferredRes is uknown (2)");
                rmLog.debug(traceStr.toString());
            }
            xferredRsrc = new String("unknown");
        }
        // Unless the original is now the consult's child, the old app contact, still held in
        // origAppContact after any replacement, is marked transferred. The destination is the
        // agent's IAQ extension, the CTI port string, or "unknown".
        if (originalCallContact.getParentContact() != consultContact) {
            String destinationNumber = null;
            if (xferredRsrc instanceof Resource && ((Resource) xferredRsrc).getState() != 1) {
                destinationNumber = ((Agent) xferredRsrc).getIaqExtension();
            } else if (xferredRsrc instanceof String && RsrcMgr.instance().isCTIPort((String) xferredRsrc)) {
                destinationNumber = (String) xferredRsrc;
            } else {
                destinationNumber = new String("unknown");
            }
            if (origAppContact instanceof AgentCallContact) ((AgentCallContact) origAppContact).transferred(destinationNumber);
        }
        // For an arbitrary transfer between two agent app contacts, the consult is moved to the
        // transferred state unless it is already there. Its data is then merged into the old app
        // contact's session.
        if ((isArbitraryFlag) && (origAppContact instanceof AgentCallContact) && (consultAppContact instanceof AgentCallContact)) {
            rmLog.debug("Survival : processSessionTransferredMsg():Both calls are of type AgentCallContact");
            Session finalSession = origAppContact.getSession();
            if (!(consultAppContact.getState() instanceof com.cisco.call.CallContact.TransferredImpl)) {
                rmLog.debug("Survival : processSessionTransferredMsg():moving Consult calls AppFW contact to transferred state");
                String destinationNumber = null;
                if (xferredRsrc instanceof Resource && ((Resource) xferredRsrc).getState() != 1) {
                    destinationNumber = ((Agent) xferredRsrc).getIaqExtension();
                } else {
                    destinationNumber = "unknown";
                }
                ((AgentCallContact) consultAppContact).transferred(destinationNumber);
            }
            try {
                rmLog.debug("Survival : processSessionTransferredMsg():calling mergeContact to merge data of independent sessions");
                finalSession.mergeContact(consultAppContact);
            } catch (IllegalContactStateException e) {
                rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, finalSession, consultAppContact});
            } catch (IllegalSessionStateException e) {
                rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {RsrcMgr.getModuleInfo(), e, finalSession});
            }
        }
        // For unlinked calls, the monitored flag only spreads from the consult to the original,
        // never the other way. The own-extension case needs a linked transfer whose target agent
        // ID equals the transferring resource ID.
        if (TransferWithoutPCRFlag) {
            if ((originalCallContact != null) && (consultCallContact != null) && (!originalCallContact.getMonitoredCallFlag()) && (consultCallContact.getMonitoredCallFlag())) {
                originalCallContact.setMonitoredCallFlag(true);
            }
        } else if ((xferTargetIsAgent) && (xferringRsrcId != null) && (xferringRsrcId.equals(((Agent) xferredRsrc).getID()))) {
            rmLog.debug("Agent " + id + " .processSessionTransferredMsg: xfer is happening between own extensions");
            if ((!originalCallContact.getMonitoredCallFlag()) && (consultCallContact.getMonitoredCallFlag())) {
                originalCallContact.setMonitoredCallFlag(true);
            }
            int originalContactExtType = getContactExtType(originalContact.getICDContactID());
            int consultContactExtType = getContactExtType(consultContact.getICDContactID());
            // The original takes the consult's extension type only when the types differ, the
            // original's is neither 3 nor 1, and the consult's is 3 or 1.
            if ((originalContactExtType != consultContactExtType) && (originalContactExtType != 3) && (originalContactExtType != 1) && ((consultContactExtType == 3) || (consultContactExtType == 1))) {
                updateExtTypeOfContact(originalContact.getICDContactID(), consultContact.getICDContactID());
            }
            if (consultCallContact.getCallBetweenExtsOfSameAgent()) {
                setContactXferredBetweenSameAgentExtns(originalCallContact);
            }
        }
        // Gathers the values every posted event needs. These come from the message, while the
        // classes come from the local variables rewritten above.
        com.cisco.contact.Contact originalAppContact = msg.getOriginalAppContact();
        CallEventData finalCallObjData = msg.getCallObjectData();
        int numParties = msg.getNumParties();
        // Java binds && tighter than ||, so this is a list of pair tests. It passes when the
        // consult class is 5 or 4; or both are 0; or both are 1; or final is 0 with consult 1 and
        // no link. For example, final 5 with consult 0 fails here and falls to the next arm. Pairs
        // matching none of the three arms post no event.
        if ((consultContactClass == 5) || (consultContactClass == 4) || (consultContactClass == 0) && (finalContactClass == 0) || (consultContactClass == 1) && (finalContactClass == 1) || (consultContactClass == 1) && (finalContactClass == 0) && (TransferWithoutPCRFlag)) {
            // An Agent target gets the surviving contact added and the extension type copied.
            // Without a link, the agent state is set with the autowork of the ESD selected on the
            // original call, or on the consult call if the original has none.
            if (xferredRsrc instanceof Resource) {
                Resource theXferredRsrc = (Resource) xferredRsrc;
                ContactInfo finalContactInfo = null;
                if (theXferredRsrc instanceof Agent) {
                    finalContactInfo = ((Agent) theXferredRsrc).addContact(finalContact, finalContactClass, finalCallObjData, false);
                    ((Agent) theXferredRsrc).updateExtTypeOfContact(originalContact.getICDContactID(), consultContact.getICDContactID());
                }
                if (TransferWithoutPCRFlag) {
                    boolean esdAutoWork = false;
                    ESD selectedEsd = ((CallContact) originalContact).getSelectedEsd();
                    if (selectedEsd != null) esdAutoWork = selectedEsd.getAutoWork(); else {
                        selectedEsd = ((CallContact) consultContact).getSelectedEsd();
                        if (selectedEsd != null) esdAutoWork = selectedEsd.getAutoWork();
                    }
                    int esdID = Resource.NO_ESD_ID;
                    if (selectedEsd != null) esdID = selectedEsd.getID();
                    Vector connAgentsNonSurvivingCall = ((CallContact) consultContact).getConnectedAgents();
                    setAgentStateForNonPCRTransConf(finalContactClass, consultContactClass, originalContact, consultContact, finalCallObjData, this, esdAutoWork, connAgents, connAgentsNonSurvivingCall, esdID, true, ciSurvCall, ciNonSurvCall);
                }
                // How the consult sits on the target decides the rest. Held makes the LCS 4.
                // Connected marks the final contact info connected, adds the target as a connected
                // resource, and sets the context handled if there is one.
                ContactInfo consultContactInfo = theXferredRsrc.getContactInfo(consultContactId);
                if (consultContactInfo != null) {
                    if (consultContactInfo.getIsHeld()) xferredLCS = 4;
                    if (consultContactInfo.getIsConnected()) {
                        if (rmLog.isEnabled(DEBUG)) rmLog.debug("in processSessionXferred, consultContactInfo is connected");
                        finalContactInfo.setIsConnected(true);
                        ((CallContact) finalContact).addConnectedResource(theXferredRsrc);
                        com.cisco.contact.Contact finalAppContact = finalContact.getAppContact();
                        ContactContext context = finalAppContact.getContext();
                        if (context != null) {
                            context.setHandled();
                        } else {
                            if (rmLog.isEnabled(DEBUG)) {
                                StringBuffer traceStr = new StringBuffer("Could not set contact ");
                                traceStr.append(finalContact.getContactId()).append("'s handled flag to true because its context is null");
                                rmLog.debug(traceStr.toString());
                            }
                        }
                    }
                } else {
                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("in processSessionXferred, consultcontactinfo is null");
                    }
                }
            }
            // The called device reported is the consult app contact's called number, when there is
            // one.
            com.cisco.call.CallContact cedAppContact = (com.cisco.call.CallContact) consultContact.getAppContact();
            if (cedAppContact != null) {
                ced.setCalledDevice(cedAppContact.getCalledNumber());
            }
            // An LCS of 65535 with an agent target triggers a lookup for the consult's ID on that
            // agent. If that also gives 65535, a second lookup uses the surviving call's ID.
            if ((xferredLCS == 65535) && (xferTargetIsAgent) && (consultContact != null)) {
                if (rmLog.isEnabled(XDEBUG3)) rmLog.debug(XDEBUG3, "Agent " + id + " .processSessionTransferredMsg: xferTargetIsAgent using finalContact case, xferredLCS=" + xferredLCS);
                xferredLCS = RIMgr.instance().getLCS((Agent) xferredRsrc, consultContact.getICDContactID());
                if (xferredLCS == 65535) {
                    xferredLCS = RIMgr.instance().getLCS((Agent) xferredRsrc, finalContact.getICDContactID());
                    if (rmLog.isEnabled(XDEBUG3)) rmLog.debug(XDEBUG3, "Agent " + id + " .processSessionTransferredMsg: xferTargetIsAgent using finalContact case, xferredLCS=" + xferredLCS);
                }
            }
            ced.setLCS(xferredLCS);
            ced.setConnectedPartyDevices(msg.getConnectedParties());
            // The contact is removed from this agent unless the target agent's ID equals
            // xferringRsrcId or the consult call is flagged as between the same agent's
            // extensions. In those cases the contact stays.
            if ((!consultCallContact.getCallBetweenExtsOfSameAgent()) && !((xferTargetIsAgent) && (xferringRsrcId != null) && (xferringRsrcId.equals(((Agent) xferredRsrc).getID())))) {
                contacts.remove(finalContactId);
                ((CallContact) finalContact).removeConnectedResource(this);
            } else {
                rmLog.debug("Agent " + id + " .processSessionTransferredMsg: Not removing the contact because xfer is happening between his own extensions");
            }
            // A String target, including "unknown". The resource moves from the consult's
            // connected list to the surviving call's, and the transferred event is posted. For a
            // consult in IAQ state 3, a disconnected event follows in queue order, and the
            // allocated resource swaps the consult contact for the surviving one.
            if (xferredRsrc instanceof String) {
                if (TransferWithoutPCRFlag) {
                    boolean esdAutoWork = false;
                    ESD selectedEsd = ((CallContact) originalContact).getSelectedEsd();
                    if (selectedEsd != null) esdAutoWork = selectedEsd.getAutoWork(); else {
                        selectedEsd = ((CallContact) consultContact).getSelectedEsd();
                        if (selectedEsd != null) esdAutoWork = selectedEsd.getAutoWork();
                    }
                    int esdID = Resource.NO_ESD_ID;
                    if (selectedEsd != null) esdID = selectedEsd.getID();
                    ((CallContact) originalContact).getConnectedAgents();
                    Vector connAgentsNonSurvivingCall = ((CallContact) consultContact).getConnectedAgents();
                    setAgentStateForNonPCRTransConf(finalContactClass, consultContactClass, originalContact, consultContact, finalCallObjData, this, esdAutoWork, connAgents, connAgentsNonSurvivingCall, esdID, true, ciSurvCall, ciNonSurvCall);
                }
                if (consultContact != null) {
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Removing resource ");
                        traceStr.append(xferredRsrc).append(" from contact ").append(consultContact.getICDContactID()).append("'s list of connected resources");
                        rmLog.debug(traceStr.toString());
                    }
                    ((CallContact) consultContact).removeConnectedResource(xferredRsrc);
                }
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Adding resource ");
                    traceStr.append(xferredRsrc).append(" from contact ").append(finalContact.getICDContactID()).append("'s list of connected resources");
                    rmLog.debug(traceStr.toString());
                }
                ((CallContact) finalContact).addConnectedResource(xferredRsrc);
                cmMsgQ.post(new CMFireContactTransferredEventReqMsg(finalContact, consultContact, originalAppContact, consultSessionSeqNum, this, xferredRsrc, xferredAddr, finalContactClass, consultContactClass, numParties, false, msg.getDate(), connAgents, ced, originalSessionSeqNum));
                if (((CallContact) consultContact).getIaqState() == 3) {
                    cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(consultContact, xferredRsrc, 0, msg.getDate(), consultCtAgents, finalCallObjData));
                    Resource allocatedRsrc = ((CallContact) consultContact).getAllocatedResource();
                    if (allocatedRsrc != null) {
                        ContactInfo finalContactInfo = null;
                        finalContactInfo = ((Agent) allocatedRsrc).addContact(finalContact, finalContactClass, finalCallObjData, false);
                        allocatedRsrc.removeContact(consultContactId);
                        allocatedRsrc.removeAssociatedContact(consultContactId);
                        if (allocatedRsrc instanceof Agent) {
                            ((CallContact) consultContact).removeAssociatedResource(allocatedRsrc);
                        }
                    }
                }
            } else {
                // A Resource target posts only the transferred event. The connected-resource moves
                // in the String branch do not apply here.
                cmMsgQ.post(new CMFireContactTransferredEventReqMsg(finalContact, consultContact, originalAppContact, consultSessionSeqNum, this, xferredRsrc, xferredAddr, finalContactClass, consultContactClass, numParties, false, msg.getDate(), connAgents, ced, originalSessionSeqNum));
            }
        } else if ((finalContactClass == 5) && (consultContactClass == 0)) {
            ((CallContact) finalContact).setContactType(0);
            ((CallContact) finalContact).setParentContact(null, false);
            // Pair 5 and 0: the surviving contact drops to type 0 and loses its parent before the
            // event. The event reports the transferred address as the called device and LCS 3.
            ced.setCalledDevice(xferredAddr);
            ced.setLCS(3);
            ced.setConnectedPartyDevices(msg.getConnectedParties());
            cmMsgQ.post(new CMFireContactTransferredEventReqMsg(finalContact, consultContact, originalAppContact, consultSessionSeqNum, this, xferredRsrc, xferredAddr, finalContactClass, consultContactClass, numParties, false, msg.getDate(), connAgents, ced, originalSessionSeqNum));
        } else if ((finalContactClass == 4) && (consultContactClass == 1)) {
            ((CallContact) finalContact).setContactType(1);
            ((CallContact) finalContact).setParentContact(null, false);
            // Pair 4 and 1: the same steps as the previous arm, except the surviving contact
            // becomes type 1.
            ced.setCalledDevice(xferredAddr);
            ced.setLCS(3);
            ced.setConnectedPartyDevices(msg.getConnectedParties());
            cmMsgQ.post(new CMFireContactTransferredEventReqMsg(finalContact, consultContact, originalAppContact, consultSessionSeqNum, this, xferredRsrc, xferredAddr, finalContactClass, consultContactClass, numParties, false, msg.getDate(), connAgents, ced, originalSessionSeqNum));
        }
    }
    /**
     * Does nothing when a contact already exists for the new call ID. Otherwise it gets a session
     * with a 180000 ms timeout for call control types 0 and 1, and 0 for any other type. It then
     * creates a contact in the initiated state, sets the contact type, adds it to this agent, and
     * picks the ACMI call type. For example, class 4 gives ACMI type 6, 0 gives 1, 5 gives 12, and
     * any other class gives 0.
     */
    @Override
    public synchronized void processSessionChangedMsg(SessionChangedMsg msg) {
        CallEventData newCallObjData = msg.getNewCallObjectData();
        Object mappingIdObj = newCallObjData.getCallID();
        String callId = mappingIdObj.toString();
        int callIDInt = new CallContactID(mappingIdObj).intValue();
        int callClass = msg.getNewContactClass();
        Contact callContact = ContactMgr.getRmCmContact(callId);
        if (callContact == null) {
            long sessionTimeout = 0l;
            if (SubsystemRmCm.instance().getCallControlType() == 0) {
                sessionTimeout = 180000L;
            } else if (SubsystemRmCm.instance().getCallControlType() == 1) {
                sessionTimeout = 180000L;
            }
            Session session = Session.getSession(mappingIdObj, sessionTimeout);
            CallContact newCallContact = createContactForCall(newCallObjData, session, false, callIDInt, callId, id, callClass, new com.cisco.contact.Contact.InitiatedImpl(), true);
            newCallContact.setContactType(callClass);
            addContact(newCallContact, callClass, newCallObjData, false);
            if ((callClass == 1) || (callClass == 4)) newCallContact.setACMICallType(6); else if (callClass == 0) newCallContact.setACMICallType(1); else if (callClass == 5) newCallContact.setACMICallType(12); else newCallContact.setACMICallType(0);
        }
    }
}
