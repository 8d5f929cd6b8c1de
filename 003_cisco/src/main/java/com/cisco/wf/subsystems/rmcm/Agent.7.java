package com.cisco.wf.subsystems.rmcm;
import com.cisco.app.Application;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataInfo;
import com.cisco.contact.ContactContext;
import com.cisco.contact.ContactInactiveException;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.ReasonCodes;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactConnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactCreatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactServiceInitiatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionAnsweredMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionInitiatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;

public class Agent extends Resource implements ReasonCodes, LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler {

    /**
     * Events for the CM are posted to this queue, not fired inline from the handlers.
     */
    protected MsgQ cmMsgQ = null;

    // Wrap-up settings; autoWork and wrapupTime are taken from the selected ESD
    private boolean autoAvail = true;
    /**
     * Defaults until the outbound path in processSessionInitiatedMsg copies values from a selected
     * ESD. Values set there persist across calls.
     */
    private boolean autoWork = false;
    private int wrapupTime = 0;

    /**
     * Values 1 and 2 select ACMI call types 19 and 20 for the next initiated call, and the value
     * is reset afterwards.
     */
    private int supervisorAssistStatus = 0;

    /**
     * Reclassifies a consult call class based on the type of its parent contact.
     *
     * @param callClass Orginal incoming call class
     * @param contact Contact object
     * @return modified, if modifcation necessary, otherwise same callclass as passed in
     */
    protected int checkAndCorrectConsultClass(int callClass, Contact contact) {
        int retCallClass = callClass;
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id);
            traceStr.append(" .processSessionActiveMsg::checkAndCorrectCallClass  The contact ");
            traceStr.append(" is IAQ_CONSULT_CONTACT.");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // The contact must be a CallContact, or this cast throws. With no parent set, the class is
        // returned unchanged.
        CallContact origContact = ((CallContact) contact).getParentContact();
        if (origContact != null) {
            retCallClass = getModifiedConsultCallClass(callClass, origContact);
        } else {
            if (rmLog.isEnabled(XDEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id);
                traceStr.append(" .processSessionActiveMsg::checkAndCorrectCallClass");
                traceStr.append("  Parent contact is not set in consult contact");
                rmLog.debug(XDEBUG, traceStr.toString());
            }
        }
        return retCallClass;
    }

    /**
     * @param contact contact that is getting checked
     * @return true if IAQ consult or IAQ contact
     */
    protected boolean isIAQConsultOrIAQContact(CallContact contact) {
        // Only types 5 and 0 count. Any other type gives false.
        return (contact.getContactType() == 5) ||
                (contact.getContactType() == 0);
    }

    /**
     * Returns the consult call class, changed to 4 when the parent contact is of type 1 or 4.
     *
     * @param callClass incoming call class
     * @param origContact parent contact of the consult call
     * @return the possibly changed call class
     */
    private int getModifiedConsultCallClass(int callClass, CallContact origContact) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id);
            traceStr.append(" .processSessionActiveMsg::checkAndCorrectCallClass");
            traceStr.append("::getModifiedConsultCallClass ");
            traceStr.append(" Parent contact retreived from the consult contact.");
            traceStr.append(" Parent Contact ID is : ");
            traceStr.append(origContact.getICDContactIDStr());
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // The parent is looked up again by its ICD id, and the type is checked on the contact
        // registered in ContactMgr. If none is registered, the class is returned unchanged.
        CallContact origRmCmContact = (CallContact) ContactMgr.getRmCmContact(origContact.getICDContactIDStr());
        if (origRmCmContact != null) {
            // Only parent types 1 and 4 change the class. For example, class 5 with a parent of
            // type 4 returns 4, while a parent of type 0 leaves it at 5.
            if ((origRmCmContact.getContactType() == 1) ||
                    (origRmCmContact.getContactType() == 4)) {
                if (rmLog.isEnabled(XDEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Agent ");
                    traceStr.append(id);
                    traceStr.append(" .processSessionActiveMsg::checkAndCorrectCallClass");
                    traceStr.append("::getModifiedConsultCallClass ");
                    traceStr.append(" Parent contact exists in ContactMgr and is of type : ");
                    traceStr.append(RIMgr.getContactClass(origRmCmContact.getContactType()));
                    rmLog.debug(XDEBUG, traceStr.toString());
                }
                callClass = 4;
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Agent ");
                    traceStr.append(id);
                    traceStr.append(" .processSessionActiveMsg::checkAndCorrectCallClass");
                    traceStr.append("::getModifiedConsultCallClass ");
                    traceStr.append(" Reclassified the IAQ_CONSULT_CALL as");
                    traceStr.append(" NON_IAQ_CONSULT since parent contact is NON_IAQ.");
                    rmLog.debug(DEBUG, traceStr.toString());
                }
            }
        }
        return callClass;
    }

    /**
     * Processes msg from the <code>SessionManager</code> that a contact has
     * been answered
     *
     * @param msg Encapsulates the contact, the event Date and the class
     */
    @Override
    public synchronized void processSessionAnsweredMsg(SessionAnsweredMsg msg) {

        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id);
            traceStr.append(" .processSessionAnsweredMsg(");
            traceStr.append(msg.getDescription());
            traceStr.append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // Get the contact from the msg
        int callClass = msg.getContactClass();
        String contactId = msg.getContactId();
        Contact contact = ContactMgr.getRmCmContact(contactId);
        com.cisco.contact.Contact appContact = null;
        if (contact != null) {
            appContact = contact.getAppContact();
        }
        // Answers for external app contacts are ignored before any lookup, so no connected event
        // is posted for them.
        if (appContact != null && ContactMgr.isAppContactExternal(appContact)) {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("SessionAnsweredMsg being ignored");
                traceStr.append(" because appContact for RmCmContact [");
                traceStr.append(contact.getContactId());
                traceStr.append("] is of type (JTAPI/SIP)CallContact");
                rmLog.debug(traceStr.toString());
            }
            return;
        }

        // Null means this agent holds no ContactInfo for the id, whether or not ContactMgr knows
        // the contact.
        ContactInfo contactInfo = this.getContactInfo(contactId);

        if (contactInfo != null) {
            // A contact known to this agent but not connected to it is ignored, and no event is
            // posted.
            if (!contactInfo.getIsConnected()) {
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("SessionAnsweredMsg being ignored");
                    traceStr.append(" because contact ");
                    traceStr.append(contact.getContactId());
                    traceStr.append(" is not connected to agent ");
                    traceStr.append(this.getID());
                    rmLog.debug(traceStr.toString());
                }
                return;
            }
            // Classes 1, 4, 5 and 3 always fire the connected event. Class 0 fires it only for
            // agent or preview outbound contacts. Other classes fall through without any event.
            if (callClass == 1 ||
                    callClass == 4 ||
                    callClass == 5 ||
                    callClass == 3 ||
                    (callClass == 0 && (((CallContact) contact).isAgentOrPreviewOutbound()))) {

                ContactContext context = appContact.getContext();
                if (context != null) {
                    context.setHandled();
                } else if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Could not set contact ");
                    traceStr.append(contact.getContactId());
                    traceStr.append("'s handled flag to true because its context is null");
                    rmLog.debug(traceStr.toString());
                }
                CallEventData ced = msg.getCallEventData();
                // A fresh CallEventData is used when the message has none, so the setters below
                // and the posted event always get an object.
                if (ced == null) {
                    ced = new CallEventData();
                }

                // For redirected sessions the message's call id and devices are kept. Otherwise
                // they are replaced from the app contact.
                if (!msg.isRedirected()) {
                    ced.setCallID(((com.cisco.call.CallContact) appContact).getImplId());
                    ced.setCallingDevice(getCallingNumber((com.cisco.call.CallContact) appContact));
                    ced.setLastRedirectDevice(((com.cisco.call.CallContact) appContact).getLastRedirectedNumber());

                    Application app = appContact.getApplication();
                    // The app id is -1 when the contact has no application.
                    ced.setAppId(app != null ? app.getCfg().getId() : -1);
                    String currentCalledDevice = ced.getCurrentCalledDevice();
                    // A called device already in the message wins. Only null or "Unknown", in any
                    // case, is replaced with the app contact's called number.
                    if (currentCalledDevice == null || "Unknown".equalsIgnoreCase(currentCalledDevice)) {
                        if (rmLog.isEnabled(XDEBUG)) {
                            rmLog.debug(XDEBUG,
                                    "CurrentCalledDevice is either unknown or null. Putting the CurrentCalledDevice from Appcontact to CED");
                        }
                        ced.setCurrentCalledDevice(((com.cisco.call.CallContact) appContact).getCalledNumber());
                    } else {
                        if (rmLog.isEnabled(DEBUG)) {
                            rmLog.debug("CurrentCalledDevice is already present so not updating the CurrentCalledDevice = ["
                                    + currentCalledDevice + "]");
                        }
                    }
                }
                // Set the call object data on a GenericAgentCallContact
                if (appContact instanceof GenericAgentCallContact) {
                    ((GenericAgentCallContact) appContact).setCallObjectData(ced);
                }
                // This is posted last, after the handled flag is set and the event data is
                // complete.
                this.cmMsgQ.post(new CMFireContactConnectedEventReqMsg(contact, this, callClass, msg.getDate(),
                        ((CallContact) contact).getConnectedAgents(), ced));
            }
        } else {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("SessionAnsweredMsg being ignored");
                traceStr.append(" because couldn't find contactInfo for contact ");
                if (null != contact) {
                    traceStr.append(contact.getContactId());
                    traceStr.append(" and agent ");
                    traceStr.append(this.getID());
                    rmLog.debug(traceStr.toString());
                }
            }
        }
    } // end processSessionAnsweredMsg

    /**
     * Processes msg from the <code>SessionManager</code> that a contact is initiated
     *
     * @param msg Encapsulates the contact, the event Date and the class
     */
    @Override
    public synchronized void processSessionInitiatedMsg(SessionInitiatedMsg msg) {

        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id);
            traceStr.append(" .processSessionInitiatedMsg(");
            traceStr.append(msg.getDescription());
            traceStr.append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        // Bring the contacts up to date before the CM events are sent
        checkContacts(false);

        // Get the contact
        Contact contact = null;
        int callClass = msg.getContactClass();
        String contactId = msg.getContactId();
        contact = ContactMgr.getRmCmContact(contactId);
        CallContact queuedCt = null;
        queuedCt = (CallContact) this.getIAQContact();

        if (queuedCt != null) {
            if (contact != null) {

                // The assigned IAQ contact is given back to the queue only if all of these hold:
                // it is allocated to this agent, its IAQ state is 3, and the new session is for a
                // different contact. The ICD ids are compared ignoring case.
                if (queuedCt.getAllocatedResource() == this) {
                    if (queuedCt.getIaqState() == 3) {
                        if (!(queuedCt.getICDContactIDStr().equalsIgnoreCase(contact.getICDContactIDStr()))) {
                            StringBuffer traceStr = new StringBuffer("Agent ");
                            traceStr.append(id);
                            traceStr.append(" .processSessionInitiatedMsg()-");
                            traceStr.append("De-allocating the current assigned contact ");
                            traceStr.append(queuedCt.getICDContactIDStr());
                            traceStr.append(", as the phone has gone off-hook and agent has placed another call.");
                            traceStr.append("New call assigned - ");
                            traceStr.append(contact.getICDContactIDStr());
                            rmLog.debug(DEBUG, traceStr.toString());

                            ContactMgr.instance().deAllocateAndQueueContact(queuedCt);
                            removeAssociatedContact(queuedCt.getICDContactIDStr());
                        }
                    }
                }
            }
        }
        // The message must carry call object data, because it is dereferenced here and again below
        // without a null check.
        int callIDInt = new CallContactID(msg.getCallObjectData().getCallID()).intValue();
        String rsrcId = msg.getContactTargetId();
        Resource rsrc = RsrcMgr.instance().getResource(rsrcId);

        // This drops repeated initiated messages. The contact must exist in ContactMgr and already
        // have ContactInfo on this agent. The ACMI type 17 with class 0 case is excluded here so
        // that it reaches the branch below.
        if ((contact != null) && !(((CallContact) contact).getACMICallType() == 17
                && callClass == 0)
                && this.getContactInfo(contactId) != null) {
            // RmCm contact already exists for this agent
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append("processSessionInitiatedMsg for ");
                traceStr.append(msg.getCallObjectData().getCallID());
                traceStr.append(" ");
                traceStr.append(contactId);
                traceStr.append(" ");
                traceStr.append(msg.getContactTargetId());
                traceStr.append(" ignored because RmCm contact already exists");
                rmLog.debug(DEBUG, traceStr.toString());
            }
            return;
        }
        // Calls with ACMI type 17 and class 0 take this branch even when the contact already has
        // ContactInfo on this agent. The branch posts only the service-initiated event, with no
        // created event. It returns before the supervisor assist and silent monitor flags are
        // reset at the end of the method.
        if ((contact != null) && (((CallContact) contact).getACMICallType() == 17) &&
                callClass == 0) {

            // Outbound call: update the agent state and fire the service initiated event
            ICDChannel icdChannel = null;
            ((CallContact) contact).getAppContact();

            // If the app contact is inactive, the exception is only logged. The calling number is
            // then left unset, but the state changes below still happen.
            try {
                icdChannel = (ICDChannel) ((CallContact) contact).getAppContact().getChannel(ICDChannel.class);
            } catch (ContactInactiveException e) {
                rmLog.log(" CONTACT_INACTIVE_EXCEPTION");
            }
            if (icdChannel != null) {
                com.cisco.call.CallContact.Controller controller = icdChannel.getController();
                controller.setCallingNumber(this.getIaqExtension());
            }

            // The ESD is read before the state changes, so the autoWork choice below uses the
            // selected ESD. With no selected ESD, autoWork and wrapupTime keep whatever an earlier
            // call left in them.
            this.prevState = 3;
            ESD selectedEsd = ((CallContact) contact).getSelectedEsd();
            if (selectedEsd != null) {
                this.autoWork = selectedEsd.getAutoWork();
                this.wrapupTime = selectedEsd.getWrapupTime();
            }
            // The agent always passes through state 4 first. It then goes to 7 if autoWork is set,
            // or to 5 if autoAvail is false. Otherwise it stays in 4.
            this.setState(4, NO_REASON_CODE, NO_ESD_ID);
            if (this.autoWork) {
                this.setState(7, NO_REASON_CODE, NO_ESD_ID);
            } else if (!this.autoAvail) {
                this.setState(5, NO_REASON_CODE, NO_ESD_ID);
            }
            if (rmLog.isEnabled(XDEBUG3)) {
                rmLog.debug(XDEBUG3, "processSessionInitiatedMsg for outbound call ");
            }

            // Tell the CM that service has been initiated
            cmMsgQ.post(new CMFireContactServiceInitiatedEventReqMsg(contact, this, callClass, msg.getDate(),
                    ((CallContact) contact).getConnectedAgents(), msg.getCallObjectData()));
            return;
        }

        if (contact == null) {
            // Create contact for the call.
            contact = createContactForCall(msg.getCallObjectData(), null, false, callIDInt, contactId, rsrcId,
                    callClass, new com.cisco.contact.Contact.InitiatedImpl(), false, false);
        }

        // Special handling for consult calls just to get them classified correctly
        if ((callClass == 5)
                || (callClass == 1)
                || (callClass == 4)) {
            ((CallContact) contact).setContactType(callClass);
            // Consult IAQ contact is associated with the same ESD or resource as the IAQ contact
            if (callClass == 5) {
                // For class 5, rsrc must resolve to a resource. The consult takes the IAQ
                // contact's ESD, or that contact's resource only when it has no ESD.
                CallContact iaqContact = (CallContact) rsrc.getIAQRelatedContact();
                if (iaqContact != null) {
                    if (iaqContact.getSelectedEsd() != null) {
                        ((CallContact) contact).setSelectedEsd(iaqContact.getSelectedEsd());
                    } else {
                        ((CallContact) contact).setSelectedRsrc(iaqContact.getSelectedRsrc());
                    }
                }
            }
        }
        // This id is taken after any creation above, and it is used for the callback at the end.
        String secondaryContactId = contact.getICDContactIDStr();
        contactId = msg.getContactId();
        CallEventData callObjData = msg.getCallObjectData();

        // The order of these checks is the precedence. Supervisor assist 1 gives type 19, assist 2
        // gives 20, and a silent monitor request gives 21. Otherwise classes 5 and 4 get 12 and
        // every other class gets 9.
        if (supervisorAssistStatus == 1) {
            ((CallContact) contact).setACMICallType(19);
        } else if (supervisorAssistStatus == 2) {
            ((CallContact) contact).setACMICallType(20);
        } else if (getSilentMonitorRequested()) {
            rmLog.debug(XDEBUG, "Agent.java: This is Silent Monitor Call, setting the ACMI call type to CRACTIMessageConstants.CALLTYPE_SUPERVISOR_MONITOR:21");
            ((CallContact) contact).setACMICallType(21);
        } else if (callClass != 5 && callClass != 4) {
            ((CallContact) contact).setACMICallType(9);
        } else {
            ((CallContact) contact).setACMICallType(12);
        }

        // Call data is copied from parent to child only when a parent is set. An agent outbound
        // parent also passes on its outbound call type and sets BAStatus to "ZO".
        CallContact tempParent = ((CallContact) contact).getParentContact();
        if (tempParent != null) {
            com.cisco.contact.Contact parentContact = tempParent.getAppContact();
            CallDataContext parentCallDataContext = getCallDataContext(parentContact);
            CallDataContext childCallDataContext = getCallDataContext(contact.getAppContact());
            CallDataInfo callDataInfo = new CallDataInfo(null, null, false);
            copyCallData(parentCallDataContext, childCallDataContext, true, tempParent, contact, callDataInfo);
            if (tempParent.isAgentOutbound()) {
                ((CallContact) contact).setOutboundCallType(tempParent.getOutboundCallType());
                childCallDataContext.setExpVariable("BAStatus", "ZO", callDataInfo);
                rmLog.debug(DEBUG, "Agent:processSessionInitiatedMsg: Setting ACMI call Type, Outbound call Type and BA status for transfer for AgentOutbound");
            }
        }

        // Add a ContactInfo for this call for the resource
        if ((this.getContactInfo(contactId) == null) &&
                (callClass == 5 ||
                        callClass == 1 ||
                        callClass == 4)) {
            // ContactInfo is added, and the created and service-initiated events are posted, only
            // for classes 5, 1 and 4 when this agent has no ContactInfo yet. Other classes post no
            // CM event from this method.
            this.addContact(contact, callClass, callObjData, true);
            ((CallContact) contact).addConnectedResource(this);
            if ((callClass == 5) || (callClass == 4)) {
                CallContact parentContact = ((CallContact) contact).getParentContact();
                if (parentContact != null) {
                    // A parent whose extension type on this agent is 3 makes the consult carry the
                    // JAL flag as well.
                    if (this.getContactExtType(parentContact.getICDContactID()) == 3) {
                        rmLog.debug(XDEBUG, "Updating the extType flag for the consult call "
                                + "whose parent call survived on any line after JAL ");
                        this.putJALForContact(contact.getICDContactID());
                    }
                }

                if (parentContact != null) {
                    // The consult inherits a true monitoring flag from its parent. A false parent
                    // flag leaves the consult's flag as it was.
                    if (parentContact.getMonitoredCallFlag()) {
                        rmLog.debug(DEBUG, "Setting the consult call's monitoring flag=true because monitoring flag is true for parent call [" + parentContact.getICDContactID() + "] ");
                        ((CallContact) contact).setMonitoredCallFlag(true);
                    }
                }
            }

            String callerEnteredDigits = null;
            com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) contact.getAppContact();
            if (appContact != null) {
                CallDataContext callDataContext = getCallDataContext(appContact);
                callerEnteredDigits = callDataContext.getVariable(3);
                // These values from the app contact overwrite what the message carried. They are
                // skipped when there is no app contact.
                callObjData.setANI(getCallingNumber(appContact));
                callObjData.setDNIS(appContact.getCalledNumber());
                callObjData.setDialedNumber(appContact.getOriginalCalledNumber());
                callObjData.setCallerEnteredDigits(callerEnteredDigits);
                Application app = appContact.getApplication();
                callObjData.setAppId(app != null ? app.getCfg().getId() : -1);
            }
            // Tell the CM that we have a new contact
            cmMsgQ.post(new CMFireContactCreatedEventReqMsg(contact, callClass, msg.getDate(),
                    ((CallContact) contact).getConnectedAgents(), callObjData.getEventDevice(), callObjData));

            // The created event is posted before the service-initiated event for the same contact.
            cmMsgQ.post(new CMFireContactServiceInitiatedEventReqMsg(contact, this, callClass, msg.getDate(),
                    ((CallContact) contact).getConnectedAgents(), callObjData));
            // Check the interrupt condition against the assigned IAQ contact
            if ((this.state == 9) && (this.reasonCode != 32747)) {
                // The IAQ contact is read again because it may have been deallocated above. The
                // interrupt check runs only in state 9 when the reason code is not 32747.
                queuedCt = (CallContact) this.getIAQContact();
                checkAndSetResourceUnAvailableInterrupt(queuedCt, callObjData.getEventDevice());
            }

        }

        // Reset the flags here as these are valid only for one call.
        this.resetSupervisorAssistStatus();
        // Both flags apply to one call only. Every path that reaches here clears them, whatever
        // class the call had.
        this.setSilentMonitorRequested(false);
        if (null != contact) {
            // The callback uses the id captured before the ACMI and ContactInfo updates. It is
            // skipped only when no contact exists.
            makeTPCCCallback(secondaryContactId, 28, contact);
        }

    } // end processSessionInitiatedMsg

    /**
     * Checks that both the RmCm contact and its App FW contact are present.
     *
     * @param operation name of the operation, used in the trace
     * @param contact RmCm contact
     * @param contactId contact id, used in the trace
     * @param resId resource id, used in the trace
     * @return false if either contact is null
     */
    private boolean verifyContactsNotNull(String operation, Contact contact, String contactId, String resId) {

        // This returns true only when both the RmCm contact and its App FW contact are present.
        // Each failure is traced only at DEBUG.
        boolean retVal = true;
        if (contact == null) {
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(operation);
                traceStr.append(" ");
                traceStr.append(contactId);
                traceStr.append(" ");
                traceStr.append(resId);
                traceStr.append(" being ignored because RmCm contact is null");
                rmLog.debug(DEBUG, traceStr.toString());
            }
            retVal = false;
        } else if (contact.getAppContact() == null) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            if (rmLog.isEnabled(DEBUG)) {
                traceStr.append(operation);
                traceStr.append(" ");
                traceStr.append(contactId);
                traceStr.append(" ");
                traceStr.append(resId);
                traceStr.append(" being ignored because App FW contact is null");
                rmLog.debug(DEBUG, traceStr.toString());
            }
            retVal = false;
        }
        return retVal;
    }

}
