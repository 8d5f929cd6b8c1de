package com.cisco.wf.subsystems.rmcm;
import com.cisco.agent.state.mgr.AgentStateManager;
import com.cisco.jtapi.extensions.CiscoCall;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.ReasonCodes;
import com.cisco.util.msgq.MsgQ;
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
import java.util.Vector;

/**
 * Agent resource that turns session, RTP, out-of-service and CTI close messages into event posts
 * and state changes; the two public handlers are synchronized on the agent.
 */
public class Agent extends Resource
    implements ReasonCodes, LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler {

  protected String iaqExtn;
  protected MsgQ cmMsgQ = null;
  /**
   * Payload type from the last RTP started message; set back to 0 when RTP stops.
   */
  private int rtpCodec = 0;


@Override
public synchronized void processSessionConferenceEndMsg(SessionConferenceEndMsg msg) throws InvalidStateTransitionException {
  if (rmLog.isEnabled(XDEBUG))
  {
    StringBuffer traceStr = new StringBuffer("Agent ");
    traceStr.append(id).append(" .processSessionConferenceEndMsg(").append(msg.getDescription()).append(")");
    rmLog.debug(XDEBUG,traceStr.toString());
  } // if
  String originalContactIDStr = msg.getContactId();
  String consultContactIDStr = msg.getConsultContactId();
  // Both contacts are cast to CallContact, so the IDs in the message must name call contacts.
  CallContact originalContact = (CallContact) ContactMgr.getRmCmContact(originalContactIDStr);
  CallContact consultContact = (CallContact) ContactMgr.getRmCmContact(consultContactIDStr);
  if (!msg.isSuccess())
  {
    int origCallIDInt = originalContact.getICDContactID();
    int consultCallIDInt = consultContact.getICDContactID();

    if (rmLog.isEnabled(DEBUG))
    {
      StringBuffer traceStr = new StringBuffer("CiscoConferenceEnd received with isSuccess set to false. The original contact ");
      traceStr.append(origCallIDInt).append("[").append(originalContactIDStr).append("]");
      traceStr.append(", Consult contact ").append(consultCallIDInt).append("[").append(consultContactIDStr).append("]");
      rmLog.debug(traceStr.toString());
    } // if

    // Post FireEvent Messages
    String ctiPort = (String) ContactMgr.getResourceFromContact(originalContactIDStr);
    // This local queue comes from the contact manager and hides the agent's own cmMsgQ field
    // within this block.
    MsgQ cmMsgQ = ContactMgr.instance().getCmMsgQ();
    // Fire the disconnect on the consult call only when it is no longer active.
    CiscoCall consultCall = (CiscoCall) consultContact.getCall();
    if (consultCall.getState() != CiscoCall.ACTIVE)
    {
      if ( rmLog.isEnabled(XDEBUG)) {
        rmLog.debug( XDEBUG,"processSessionConferenceEndMsg:Call state in not  ACTIVE, hence posting CMFireContactDisconnectedEventReqMsg for consult call"+consultContactIDStr);
      } // if

      cmMsgQ.post(
        new CMFireContactDisconnectedEventReqMsg(
          consultContact, null, consultContact.getContactType(), 2,
          null, null, consultContact.getConnectedAgents(), msg.getCallObjectData()));
    }
    if (ctiPort != null) {
      // The event is built before the port is removed, so it carries the connected agents as they
      // were with the port still attached.
      cmMsgQ.post(
        new CMFireRsrcDisconnectedEventReqMsg(
          originalContact, ctiPort, 0, msg.getDate(),
          originalContact.getConnectedAgents(), msg.getCallObjectData()));
      ContactEndpointAssoc.remove(originalContactIDStr);
      originalContact.removeConnectedResource(ctiPort);
    } // if

    // Fire disconnect on the conferencing endpt. Only if the
    // confRsrc is connected on the original Contact
    Object confObject = originalContact.getConferenceRsrc();
    if (confObject != null) {
      // The conference resource is only handled when it is still connected to the original
      // contact. It is removed before its event is built, so that event's agent list no longer
      // includes it.
      if (originalContact.getConnectedResources().contains(confObject)){
        // Remove associated contact information if confRsrc is an Agent.
        if (confObject instanceof Agent) {
          Resource confRsrc = (Resource) confObject;
          confRsrc.removeAssociatedContact(originalContactIDStr);
          originalContact.removeAssociatedResource(confRsrc);
        }
        originalContact.removeConnectedResource(confObject);
        cmMsgQ.post(
        new CMFireRsrcDisconnectedEventReqMsg(
          originalContact, confObject, 0, msg.getDate(),
          originalContact.getConnectedAgents(), msg.getCallObjectData()));
      }
    }
    originalContact.dequeueAll(2,msg.getDate());
  } // if
  // Cleared on success and failure alike, so a later conference on this contact never sees a stale
  // conference resource.
  originalContact.setConferenceRsrc(null);
}



/**
 * Types 1 and 3 always count as monitored. Type 2 counts only when secondary monitoring is asked
 * for and the contact is connected. A null contactInfo counts as not connected.
 */
private boolean isContactOnAnyMonitoredLine(ContactInfo contactInfo,
  int contactExtType, boolean isSecondaryToBeMonitored){
  boolean isContactConnected = false;
  if (contactInfo != null )
    isContactConnected = contactInfo.getIsConnected();
  rmLog.debug("Inside isContactOnAnyMonitoredLine with Contact ExtType" +contactExtType);
  boolean retVal = ((contactExtType == 1) ||
    (contactExtType == 3)
    || (isSecondaryToBeMonitored && contactExtType == 2 &&
    isContactConnected)) ;

  rmLog.debug("returning isContactOnAnyMonitoredLine with: "+retVal);
  return retVal;
}


  /**
   * True only when neither link exists: the consult's parent is not the original and the
   * original's child is not the consult. These are reference comparisons, and both contacts are
   * cast to CallContact.
   */
  private boolean isArbitraryConferenceOrTransfer(Contact originalContact, String originalContactId,
    Contact consultContact, int consultContactClass, String consultContactId, String rsrcId) {
    boolean retVal = false;
    if (((CallContact) consultContact).getParentContact() != originalContact &&
        ((CallContact) originalContact).getChildContact() != consultContact) {
      StringBuffer traceStr = new StringBuffer("Agent: ");
      traceStr.append("SessionConferenced/TransferredMsg").append(" for original call ").append(originalContact.getId());
      traceStr.append(" [").append(originalContactId).append("]");
      traceStr.append(" and consult call ").append(consultContact.getId());
      traceStr.append(" [").append(consultContactId).append("]");
      traceStr.append(" not being ignored ").append("due to arbitrary conf/xfer scenario");
      rmLog.debug(traceStr.toString());
      retVal = true;
    }
    return retVal;
  }


  /**
   * Records the payload type as rtpCodec and posts a started event whose agent list holds only
   * this agent. It posts on the cmMsgQ field, which starts as null and must be assigned before RTP
   * messages arrive.
   */
  private void processSessionRTPStartedMsg(SessionRTPStartedMsg msg) {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(" .processSessionRTPStartedMsg(").append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    } // if
    boolean isIAQ_CONSULT_CONTACT = false;
    int callClass = msg.getContactClass();
    Contact contact = msg.getContact();
    msg.getContactID();
    RTPMsgProperties rtpProperties = msg.getRTPMsgProperties();
    rtpCodec = rtpProperties.getPayloadType();
    // Look up the contact on this agent that the RTP message is for
    int rtpcallid = rtpProperties.getConnectionCallId();
    // Null when this agent holds no contact for the connection call ID.
    ContactInfo rtpcinfo = getContactInfo(rtpcallid);
    if(rtpcinfo != null)
    {
      if (rmLog.isEnabled(XDEBUG)){
        rmLog.debug(XDEBUG,"contact for which the RTP msg is for this contact : " + rtpcinfo.toString());
        rmLog.debug(XDEBUG,"rtpCodec from the RTP msg is " + rtpCodec);
      } // if
      // Contact classes 5 and 3 are the ones flagged here.
      if(rtpcinfo.getContactClass() == 5
        || rtpcinfo.getContactClass() == 3 )
      {
        isIAQ_CONSULT_CONTACT = true;
      } // if
    }
    else{
      if (rmLog.isEnabled(XDEBUG))
      {
        rmLog.debug(XDEBUG,"isIAQ_CONSULT_CONTACT is set to " + isIAQ_CONSULT_CONTACT);
      } // if
    }

    if (rmLog.isEnabled(XDEBUG)) {
      rmLog.debug( XDEBUG,"isIAQ_CONSULT_CONTACT is set to " + isIAQ_CONSULT_CONTACT);
    } // if

    Vector connAgents = new Vector();
    connAgents.addElement(this);
    cmMsgQ.post(new CMFireRsrcRTPStartedEventReqMsg(contact, this, callClass, rtpProperties, msg.getDate(),
      connAgents));
  }


  /**
   * Resets rtpCodec to 0 and posts a stopped event listing only this agent.
   */
  private void processSessionRTPStoppedMsg(SessionRTPStoppedMsg msg) {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(" .processSessionRTPStoppedMsg(").append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    } // if
    int callClass = msg.getContactClass();
    Contact contact = msg.getContact();
    msg.getContactID();
    RTPMsgProperties rtpProperties = msg.getRTPMsgProperties();
    rtpCodec = 0;
    Vector connAgents = new Vector();
    connAgents.addElement(this);
    cmMsgQ.post(new CMFireRsrcRTPStoppedEventReqMsg(contact, this, callClass, rtpProperties, msg.getDate(),
      connAgents));
  }


  // Takes the agent out of service, logging it off or moving it to pending logoff
  private void processADOutOfServiceMsg(ADOutOfServiceMsg msg){
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(" .processADOutOfServiceMsg(").append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    } // if
    // States 3, 2, 1 and 8 log off at once. States 5, 4 and 7 log off only when the logoff is
    // forced and otherwise go to pending logoff (6). Reserved (9) interrupts the route before
    // logging off. Any other state, 6 included, is left unchanged.
    if (state == 3 || state == 2 ||
      state == 1 || state == 8) {
      rmLog.debug(" .processADOutOfServiceMsg() moving agent to LogOff");
      moveAgentToLogoff(msg.getReasonCode());
    }else if(state == 5 ||
      state == 4 || state == 7){
      if(msg.getForcedLogoff()){
        rmLog.debug(" .processADOutOfServiceMsg() moving agent to LogOff. ForcedLogoff true");
        moveAgentToLogoff(msg.getReasonCode());
      }
      else{
        rmLog.debug(" .processADOutOfServiceMsg() moving agent to IN_SESSION_PENDING_LOGOFF_STATE");
        setState(6, msg.getReasonCode(), NO_ESD_ID);
      }
    }else if (state == 9) {
      rmLog.debug(" .processADOutOfServiceMsg() moving agent to LogOff. Agent in RESERVED_STATE");
      // Need to interrupt the route resourceUnavailable to the call.
      setResourceUnAvailableInterrupt();
      moveAgentToLogoff(msg.getReasonCode());
    }
  }

  // Shut down the IPCC extension and update the agent state.
  private void processCTICloseRequest(CTICloseReqMsg msg) {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(" .processCTICloseRequest(").append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    } // if

    // The failure or close confirmation is sent before the state changes below, and the state is
    // updated whether or not the shutdown succeeded.
    if (!RIMgr.instance().shutdownAddr(iaqExtn)) {
      if (rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer("Error: Closing extension ");
        traceStr.append(iaqExtn).append(" throws exception");
        rmLog.debug(traceStr.toString());
      } // if
      CTIFailureConfMsg failureMsg = new CTIFailureConfMsg(
        msg.getReqID(), 88001, msg.getSocket());
      postCTIMessage(failureMsg);
    } else {
      CTICloseConfMsg conf = new CTICloseConfMsg(msg.getReqID(), msg.getSocket());
      postCTIMessage(conf);
    } // if
    // While a session is in progress move to pending logoff, otherwise log the agent out
    if(state == 4 || state == 5
      || state == 7)
    {
      // Both the pending-logoff path and the logout path use reason code 32766.
      setState(6, 32766, NO_ESD_ID);
    }
    else if (state != 6 && state != 1) {
      // States 6 and 1 are left untouched. An agent in state 3 is also taken out of all ARLs
      // first.
      if (state == 3)
      {
        removeRsrcFromAllArls();
      } // if
      // The device state is set first, then the agent state, then the terminal mapping is removed
      // and the state manager is told to log the agent out.
      setDeviceState(1);
      setState(1, 32766, NO_ESD_ID);
      // Remove the agent's terminal mapping
      RIMgr.instance().removeAgentToTerminalMapping(id);
      AgentStateManager.getInstance().logout(this.id);
    } // if
  }


  @Override
  public synchronized void processSessionCancelledMsg(SessionCancelledMsg msg) throws InvalidStateTransitionException {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(".processSessionCancelledMsg(").append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    } // if
    int serverReasoncode = -1;
    String contactId = msg.getContactId();
    Contact contact = ContactMgr.getRmCmContact(contactId);
    if (contact == null) {
      contact = getContact(contactId);
    }
    if (contact == null) {
      if (rmLog.isEnabled(DEBUG))
      {
        StringBuffer traceStr = new StringBuffer("Agent ");
        traceStr.append(id).append(".processSessionCancelledMsg(").append(msg.getDescription()).append(") - cannot find contact");
        rmLog.debug(DEBUG, traceStr.toString());
      } // if
      return;
    }
    CallContact call = (CallContact) contact;
    try {
      // Look the contact up again to get its extension type
      Contact ct = ContactMgr.getRmCmContact(contactId);
      if (ct == null) ct = getContact(contactId);
      int numericContactID = (ct != null) ? ct.getICDContactID() : -1;
      //get Contact ExtensionType of the this Contact
      int contactType = getContactExtType(numericContactID);

      removeContact(contactId);
      ((CallContact) contact).removeConnectedResource(this);
      removeAssociatedContact(contactId);
      contact.removeAssociatedResource(this);
      // When no contacts remain, prevStateSet is reset so the next session saves its state afresh.
      if (contacts.size() == 0) {
        prevStateSet = false;
      }
      // With call control type 1, the child contact is also detached from this agent and removed
      // from its active calls.
      if (SubsystemRmCm.instance().getCallControlType() == 1)
      {
        // for an ACD call, remove the child as well from the list of Active calls, if its not
        // already done
        CallContact childContact = call.getChildContact();
        if (childContact != null) {
          String childContactId = childContact.getICDContactIDStr();
          rmLog.debug(DEBUG,"processSessionCancelledMsg: Removing the child contact from list of Active calls:" + childContactId);
          Contact childRmCmContact = ContactMgr.getRmCmContact(childContactId);
          if(childRmCmContact == null) childRmCmContact = getContact(childContactId);
          if (childRmCmContact != null){
            ((CallContact)childRmCmContact).removeConnectedResource(this);
            childRmCmContact.removeAssociatedResource(this);
          } // if
          removeContact(childContactId);
          removeAssociatedContact(childContactId);
          removeActiveCall(childContactId);
          rmLog.debug(DEBUG,"processSessionCancelledMsg: Removed the clild contact from list of Active calls.");
        } // if

      } // if
      // Calling setAllocatedResource with a null parameter lets us clear out older vals
      call.setAllocatedResource(null);
      // Clear the allocated resource of the child contact as well
      CallContact cContact = call.getChildContact();
      if (cContact != null) {
        if (rmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer("setting child Contact ");
          traceStr.append(cContact.getICDContactIDStr()).append(" allocated resource to null.");
          rmLog.debug(traceStr.toString());
        }
        cContact.setAllocatedResource(null);
      }

      // The cause 4 check runs second, so it wins: cause 4 always leaves IAQ state 1.
      if (call.getIaqState() != 1)    call.setIaqState(2);
      if (msg.getCause() == 4)    call.setIaqState(1);

      // newState starts equal to the current state. If no branch changes it, no setState happens
      // below.
      int newState = state;

      // Only contacts on an always monitored extension change the agent state
    if (contactType == 1 || contactType == 3) {

      if (state == 5) {
        // If no consult or IAQ contacts remain, change state
        if (getNumSecondaryConsultContacts() == 0 && getNumIAQContacts() == 0 &&
          getNumIAQConsultContacts() == 0) {
          newState = 2;
        }
        // For these causes allocate the call aggressively.
        if (msg.getCause() == 2 ||
            msg.getCause() == 3 ||
            msg.getCause() == 6) {
          // Re-try the call that was last queued by this agent.
          RsrcMgr.instance().allocateAvailableRsrc(contact);
        }
      } // else
      else if (state == 6) {
        // If no consult or IAQ contacts remain, change state
        if (getNumSecondaryConsultContacts() == 0 && getNumIAQContacts() == 0 &&
          getNumIAQConsultContacts() == 0) {
          newState = 1;
        }
        // For these causes allocate the call aggressively.
        if (msg.getCause() == 2 ||
            msg.getCause() == 3 ||
            msg.getCause() == 6) {
          // Re-try the call that was last queued by this agent.
          RsrcMgr.instance().allocateAvailableRsrc(contact);
        }
      } // else if
      else if (state == 2) {
        // In state 2, only causes 6, 5 and 1 retry allocation. Any other cause throws, which skips
        // the state change, but the finally block still runs.
        if (msg.getCause() == 6 ||
            msg.getCause() == 5 ||
            msg.getCause() == 1) {
          // Re-try the call that was last queued by this agent.
          if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("processSessionCancelMsg: ");
            traceStr.append("allocating resource after session cancelled ").append(" State: ").append(getStateStr());
            rmLog.debug(traceStr.toString());
          } // if
          RsrcMgr.instance().allocateAvailableRsrc(contact);
        }
        else {
          String err = "Invalid state transition: " + msg.getDescription() +
                       " Num. Contacts:" + contacts.size() +
                       " State: " + getStateStr();
          rmLog.log("INVALID_STATE_TRANSITION",
                                new Object[] {RsrcMgr.getModuleInfo(),msg.getDescription(),
                                "Num. Contacts: " + contacts.size() +
                                " State: " + getStateStr()});
          throw(new InvalidStateTransitionException(err));
        }
      }
      else if (state == 3) {
        // State 3 always throws for a contact on extension type 1 or 3.
        String err = "Invalid state transition: " + msg.getDescription() +
                     " Num. Contacts:" + contacts.size() +
                     " State: " + getStateStr();
        rmLog.log("INVALID_STATE_TRANSITION",
                              new Object[] {RsrcMgr.getModuleInfo(),msg.getDescription(),
                              "Num. Contacts: " + contacts.size() +
                              " State: " + getStateStr()});
        throw(new InvalidStateTransitionException(err));
      }
      else if (state == 1){
        // Re-try the call that was last queued by this agent.
        if (msg.getCause() == 5)
          RsrcMgr.instance().allocateAvailableRsrc(contact);
      }
      else if (state == 4 || state == 9 || state == 7) {
      // Causes 2, 3 and 6 go to the else branch below. Causes 4, 5, 1 and 0 restore a state. Cause
      // 7 in state 9 gives state 2 with reason 32759. Any other cause leaves newState unchanged.
      if (msg.getCause() != 2 &&
        msg.getCause() != 3 &&
        msg.getCause() != 6){

      if (msg.getCause() == 4 || msg.getCause() == 5 ||
        msg.getCause() == 1 || msg.getCause() == 0){

        // Non-IAQ contacts that are not all on the secondary line keep the agent in state 2.
        if((getNumNonIAQConsultContacts() > 0 || getNumNonIAQContacts() > 0) && !allContactsOnSecondaryLine())
        {
          if (rmLog.isEnabled(XDEBUG)){
          rmLog.debug(XDEBUG,"processSessionCancelledMsg: Agent  [" + getID() + "] has atleast one NON_IAQ/NON_IAQ_CONSULT call on his IPCC extn or a JALed call. So putting him in" +
            " NR state");
          }
          newState = 2;
        }
        else{
        if(getNumSecondaryConsultContacts() == 0
           && getNumIAQContacts() == 0 && getNumIAQConsultContacts() == 0
          ){
            //set state as prevState
            newState = prevState;
          }
          else if(allContactsOnSecondaryLine()){
            if (rmLog.isEnabled(XDEBUG)){
              rmLog.debug(XDEBUG,"processSessionCancelledMsg: Agent  [" + getID() + "] has no call on his IPCC extn or a JALed call." +
               " So computing next agent state for " + msg.getCause());
            }
            newState = prevState;
          }
        }
        // Restore the state saved for the user busy case
        if (state == 9 && getReasonCode() == 32749) {
          // When the saved post-busy state is 3, the reason code is cleared as well.
          newState = getStatePostUserBusy();
          if (getStatePostUserBusy() == 3) {
            setReasonCode(0);
          }
        }

      }
      else if (msg.getCause() == 7 && state == 9) {
        rmLog.debug("processSessionCancelledMsg: Consult call failed due to network problem");
        newState = 2;
        serverReasoncode = 32759;
      }
    }
    else {
      // prevState is overwritten here according to agentUnavailRNA, and cause 2 forces both
      // prevState and newState to 2.
      if (msg.getCause() == 3) {
        call.resetJtapiMismatchCount();
      }
      if (SubsystemRmCm.agentUnavailRNA) {
        prevState = 2;
      } else {
        prevState = 3;
      }
      if (msg.getCause() == 2) {
        prevState = 2;
        newState = 2;
      }
      else if (getNumSecondaryConsultContacts() == 0
         && getNumIAQContacts() == 0 && getNumIAQConsultContacts() == 0) {
        if (SubsystemRmCm.agentUnavailRNA) {
          serverReasoncode = 32763;
          newState = 2;
        } else {
          newState = 3;
        }
      }
      else if (allContactsOnSecondaryLine()) {
        if (rmLog.isEnabled(XDEBUG)){
          rmLog.debug(XDEBUG,"processSessionCancelledMsg: Agent  [" + getID() + "] has no call on his IPCC extn or a JALed call." +
           " So computing next agent state for RNA.");
        }
        if (SubsystemRmCm.agentUnavailRNA) {
          serverReasoncode = 32763;
          newState = 2;
        } else {
          newState = 3;
        }
      }
      // Runs after the branches above and can override newState, but it leaves serverReasoncode as
      // they set it.
      if (state == 9 && msg.getCause() == 3) {
        if (SubsystemRmCm.agentUnavailRNA) {
          newState = 2;
        } else {
          newState = 3;
        }
      }
      // Re-try the call that was last queued by this agent.
      RsrcMgr.instance().allocateAvailableRsrc(contact);
    }
    } //else if
  } //outer if
    // Cleared for every outcome that gets this far, including contacts on other extension types.
    setStatePostUserBusy(0);
    // If new State gets calculated - change state
    if (newState == 1) {
      // This is checked before comparing with the current state, so an agent already in state 1
      // still goes through moveAgentToLogoff(0).
      moveAgentToLogoff(0);
    }
    else if (newState != state) {
      // -1 means no branch chose a reason, so the default NO_REASON_CODE is used.
      if(serverReasoncode == -1){
        serverReasoncode = NO_REASON_CODE;
      }
    setState(newState, serverReasoncode, NO_ESD_ID);
  }
  }
  finally {
    // Runs even when an InvalidStateTransitionException is thrown above.
    if (call != null) {
      call.sessionCancelledExecuted();
    }
  } // finally
}
}
