package com.cisco.wf.subsystems.rmcm;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.IllegalSessionStateException;
import com.cisco.session.Session;
import com.cisco.util.ReasonCodes;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionChangedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;

/**
 * The resource whose state is changed to mirror the state of a logged in Agent.
 */
public class Agent extends Resource implements ReasonCodes, LogLevels,
        LogRealTimeFailures, Mnemonics, SessionMsgHandler

{
    // take call contacts corresponding to the source (original party) and the destination(consult party), and merge the consult 
    // call contact to the main call to the agent
    private void updateContactInSession(
            com.cisco.contact.Contact consultAppContact,
            com.cisco.contact.Contact origAppContact,
            GenericAgentCallContact tempAppContact, Session session) {
        try {
            ContactMgr.instance().addAppContactToSession(tempAppContact,
                    session, false);
            // The temporary contact must already be in the session, added just above, before it
            // can replace the original contact. It is marked transferred only after the swap.
            ContactMgr.instance().replaceAppContactsInSession(tempAppContact,
                    origAppContact, session);
            tempAppContact.transferred("unknown"); 
            

            if (consultAppContact instanceof AgentCallContact) {
                rmLog
                        .debug("moving consultAppContact to final state(transfered)");

                ((AgentCallContact) consultAppContact).transferred("unknown");

                rmLog
                        .debug("calling mergeContact for merging session data of independent session");
                // Only an AgentCallContact consult leg is moved to transferred and merged into
                // this session. Any other contact type is left as it is.
                session.mergeContact(consultAppContact);
            } else {
                rmLog
                        .debug("Not calling mergeContact because consultAppContact is not instanceof AgentCallContact ");
            }
        } catch (IllegalSessionStateException e) {
            rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {
                    RsrcMgr.getModuleInfo(), e, session });
        } catch (IllegalContactStateException e) {
            rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {
                    RsrcMgr.getModuleInfo(), e, session, tempAppContact });
            // Clear the call that caused the exception
            String callIdHavingException = e.getContact()
                    .getImplId().toString();
            rmLog.debug("Clearing call contact: " + e);
            // The call cleared is the one named by the exception, which may be any contact touched
            // above. Only the temporary contact is then removed from the session.
            ContactMgr.clearCallManually(callIdHavingException);
            rmLog.debug("Remove call contact from session: " + tempAppContact);
            ContactMgr.instance().removeAppContactFromSession(tempAppContact,
                    session);
        }
        
    }

    @Override
    public synchronized void processSessionChangedMsg(SessionChangedMsg msg) {

        CallEventData newCallObjData = msg.getNewCallObjectData();
        Object mappingIdObj = newCallObjData.getCallID();
        String callId = mappingIdObj.toString();
        int callIDInt = new CallContactID(mappingIdObj).intValue();
        int callClass = msg.getNewContactClass();
        Contact callContact = null;

        callContact = ContactMgr.getRmCmContact(callId);
        // A contact is built only for a call ID not yet known here, so a repeated message for the
        // same call changes nothing.
        if (callContact == null) {
            long sessionTimeout = 0L;
            if (SubsystemRmCm.instance().getCallControlType() == 0) {
                // 180000 ms is three minutes. Both call control types 0 and 1 use it, and any
                // other type keeps a timeout of 0.
                sessionTimeout = 180000L;
            } else if (SubsystemRmCm.instance().getCallControlType() == 1) {
                sessionTimeout = 180000L;
            }

            Session session = Session.getSession(mappingIdObj, sessionTimeout);

            CallContact newCallContact = createContactForCall(newCallObjData,
                    session, false, callIDInt, callId, id, callClass,
                    new com.cisco.contact.Contact.InitiatedImpl(),true,false);
            newCallContact.setContactType(callClass);

            addContact(newCallContact, callClass, newCallObjData, false);

            // map the contact class to the ACMI call type
            if (callClass == 1
                    || callClass == 4) {
                newCallContact
                        .setACMICallType(6);

            } else if (callClass == 0) {
                newCallContact
                        .setACMICallType(1);

            } else if (callClass == 5) {
                newCallContact
                        .setACMICallType(12);

            } else {
                newCallContact.setACMICallType(0);

            }
        }
    }
}
