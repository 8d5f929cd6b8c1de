package com.cisco.wf.subsystems.rmcm;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.ReasonCodes;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactNotAnsweredEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTerminatedMsg;
import java.util.Iterator;
import java.util.Vector;

/**
 * Resource for an agent. It turns call-leg endings into CM fire events and agent state changes.
 */
public class Agent extends Resource
        implements ReasonCodes,LogLevels,LogRealTimeFailures,Mnemonics, SessionMsgHandler
{
    /**
     * Receives every fire event posted below. It is null by default, so it must be set before a
     * message that posts an event is handled.
     */
    protected MsgQ cmMsgQ = null;

    /**
     * if true, agent is in autoavailabla mode
     */
    private boolean autoAvail = true;
    /**
     * if true agent is autowork mode
     */
    private boolean autoWork = false;

    /**
     * if true, the agent is offering a secondary consult contact
     */
    private boolean offeringSecConsult = false;
    /**
     * if true, a secondary consult contact or a blind transfer is being offered
     * while the agent is in work state
     */
    private boolean offeringSecConsultOrBTDuringWorkState = false;
    /**
     * if != -1 then the agent is on a primary consult call
     */
    private int primaryConsultContactId = -1;
    /**
     * Cleared together with primaryConsultContactId.
     */
    private String primaryConsultContactIdStr = null;
  private String primaryConsultCallerStr = null;
    /**
     * set to the esdid of the workstate ESD, when agent goes to workstate
     * 
     */
    private int workStateCSQId = -1;
    /**
   * used in processSessionTerminatedMsg()
   */
  private int prevReasonCode = Resource.NO_REASON_CODE;
  /**
   * Set if the agent has completed a transfer without puching the
   * primary consult call to the peripheral
   */
  boolean TransferWithoutPCRFlag = false;
  /**
   * True if agent initiated WF again from auto-work state
   */
  protected boolean workFromAutoWork = false;

  /**
   * Handles the end of one call leg for this agent. Steps run in order: forget the active call,
   * maybe reclassify the contact, post the disconnect or not-answered event, drop the contact,
   * compute the next state and reason code, then apply them. Synchronized so these fields stay
   * consistent for the whole message. Throws InvalidStateTransitionException when a class 4
   * contact ends on a monitored line while no contacts remain in states 5, 6, 7, 4 or 9.
   */
  @Override
  public synchronized void processSessionTerminatedMsg(SessionTerminatedMsg msg)
  throws InvalidStateTransitionException
  {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(".processSessionTerminatedMsg(");
      traceStr.append(msg.getDescription());
      traceStr.append(")");
      rmLog.debug(XDEBUG,traceStr.toString());
    }

    int callClass = msg.getContactClass();

    String contactId = msg.getContactId();
    if (null != contactId) {
      removeActiveCall(contactId);
    }

    CallEventData ced = msg.getCallObjectData();
    String lrAddr = null;
    if (null != ced) {
      lrAddr = ced.getLastRedirectDevice();//LR Addr
    }
    
    ContactInfo contactInfo = getContactInfo(contactId);
    if (null != contactInfo)
    {
      if(rmLog.isEnabled(DEBUG))
      {
        StringBuffer traceStr = new StringBuffer(6);
        traceStr.append("Contact:");
        traceStr.append(contactId);
        traceStr.append(" isConnected: ");
        traceStr.append(contactInfo.getIsConnected());
        rmLog.debug(DEBUG, traceStr.toString());
      }
      /*
       * If it's IAQ Contact that's not be connected
       * and it has been routed on to Route point...
       * then change it to Primary consult
       */
      if (false == contactInfo.getIsConnected())
      {            
        // An unconnected class 0 contact whose last redirect device is a CTI route point is
        // treated as class 2 from here on, so it takes the early return below.
        // msg.getContactClass() still returns the original class.
        if (callClass == 0)
        {
          if (RsrcMgr.instance().isCTIRoutePoint(lrAddr)) {
            if(rmLog.isEnabled(DEBUG))
            {
              StringBuffer traceStr = new StringBuffer(6);
              traceStr.append("Reclassifying ");
              traceStr.append("IAQ_CONTACT as PRIMARY_CONSULT for ");
              traceStr.append(contactId);
              rmLog.debug(DEBUG, traceStr.toString());
            }
            callClass = 2;
          }
        }
      }
    }

    // The primary consult fields survive only while state is 9 and the message's own class is not
    // 2. This reads the original class, so a contact reclassified above does not clear them in
    // state 9.
    if (getState() != 9 || msg.getContactClass() == 2)
    {
      primaryConsultContactId = -1;
      primaryConsultContactIdStr = null;
      primaryConsultCallerStr = null;
    }

    // A class 2 ending never posts an event, never removes the contact and never changes state. It
    // only marks the IAQ contact's transfer completion state and may trigger a provider check.
    if (callClass == 2)
    {
      String callID = msg.getContactId();
      if (rmLog.isEnabled(XDEBUG)) {
        StringBuffer traceStr = new StringBuffer("Agent ");
        traceStr.append(id).append(".processSessionTerminatedMsg");
        traceStr.append(" Handle TermConnDroppedEv for PRIMARY_CONSULT [");
        traceStr.append(callID);
        traceStr.append(']');
        rmLog.debug(XDEBUG,traceStr.toString());
      }
      
      this.removeActiveCall(callID);

      CallContact iaqContact = (CallContact) getIAQContact();
      if (iaqContact != null) {
        CallContact.TransferCompletionState transferCompletionState = iaqContact.getTransferCompletionState();
        transferCompletionState.setRcvdTermConnDropped(true);

        boolean rcvdContactConnected = transferCompletionState.getRcvdContactConnected();
        boolean rcvdCiscoTransferStart = transferCompletionState.getRcvdCiscoTransferStart();
        //check if Contact Connected Event was received for IAQ contact connected
        //but Cisco transfer start event wasn't received (this means caller had dropped
        //the call during consult transfer.
        //if, yes then call the checkContactsAgainstProvider() method.
        if (rcvdContactConnected && !rcvdCiscoTransferStart) {
          if (rmLog.isEnabled(XDEBUG))
          {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(".processSessionTerminatedMsg cleaning up contact");
            traceStr.append(iaqContact.getICDContactID());
            traceStr.append(" [").append(iaqContact.getICDContactIDStr());
            traceStr.append("] ");
            traceStr.append(" because we did not receive CiscoTransferStart event due to caller dropping call during consult transfer");
            rmLog.debug(traceStr.toString());
          }
          checkContactsAgainstProvider(0);
        }
      }
      return;
    }

    // ContactMgr's contact is preferred. The agent's own table is the fallback.
    Contact contact = ContactMgr.getRmCmContact(contactId);

    if (contact == null)
    {
      contact = getContact(contactId);
    }

    if (contact == null)
    {
      if (rmLog.isEnabled(DEBUG))
      {
        StringBuffer traceStr = new StringBuffer("Agent ");
        traceStr.append(id).append(".processSessionTerminatedMsg(");
        traceStr.append(msg.getDescription());
        traceStr.append(") - cannot find contact");
        rmLog.debug(DEBUG, traceStr.toString());
      }
      return;
    }

    // The list is passed to every fire event below. This agent, and an allocated agent holding a
    // primary consult, must be in it before posting.
    Vector connAgents = ((CallContact) contact).getConnectedAgents();

    // make sure this agent is in the contact's connected-agents list
    if (connAgents != null && !connAgents.contains(this))
      connAgents.addElement(this);

    //if the allocated agent holds the primary consult call, it is
    //added to the list of connected agents for this contact as well.
    Resource resource = ((CallContact) contact).getAllocatedResource();
    if (resource != null && resource instanceof Agent)
    {
      Agent allocatedRsrc = (Agent)resource;
      if ((allocatedRsrc.isPrimaryConsultContactIdInActiveCalls()) && 
        ! connAgents.contains(allocatedRsrc)) 
      {
        connAgents.addElement(allocatedRsrc);
      }
    }

    int cause = msg.getCause();
    CallEventData callObjData = msg.getCallObjectData();

    // rsrc is the message's target resource and may differ from this agent. Disconnect events
    // carry rsrc, while the not-answered event carries this.
    String rsrcId = msg.getContactTargetId();

    Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
    
    boolean isAgentOutboundRNA = rsrc.isAgentOutboundRNA();
    
    if (!verifyContactsNotNull("processSessionTerminatedMsg",contact,contactId,rsrcId))
    {
      return;
    }

    if ((callClass == 3
            || callClass == 0)
            && cause == 1)
    {
      // reset the flag since the secondary consult/blind transfer call has ended
      offeringSecConsult = false;
    }

    Contact ct = ContactMgr.getRmCmContact(contactId);

    if (ct == null)
    {
      ct = getContact(contactId);
    }

    // -1 when neither lookup finds the contact. The ext type is derived from that value.
    int numericContactID = (ct != null) ? ct.getICDContactID() : -1;
    int contactType = getContactExtType(numericContactID);

    // The ext type is stamped on the call data before that data is posted.
    if (callObjData != null) {
      callObjData.setContactExtType(contactType);
    }

    if (contactInfo != null)
    {
      autoWork = false;

      if (contactInfo.getIsConnected())
      {
        if (cause == 1 &&
            (callClass == 0 ||
            callClass == 1))
        { // if the agent disconnected the call normally
          cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(
                  contact,rsrc,callClass,msg.getDate(),connAgents,callObjData));
        } 
        else if (callClass == 3 ||
                callClass == 5 ||
                callClass == 4 ||
                callClass == 0 ||
                callClass == 1 )
        {
          cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(
                  contact,rsrc,callClass,msg.getDate(),connAgents,callObjData));
        }        
      }
      else    // the call has not yet been connected to the agent....
      {
        // An unconnected class 3 or 4 contact ending with cause 1 counts as not answered by this
        // agent. Every other ending is a disconnect.
        if ((callClass == 3 ||
                callClass == 4) &&
                cause == 1)
        {
          cmMsgQ.post(new CMFireContactNotAnsweredEventReqMsg(contact, this,
                  callClass,msg.getDate(),connAgents,callObjData));
        }
        else
        {
          cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(
                  contact,rsrc,callClass,msg.getDate(),connAgents,callObjData));
        }
      }

      // the agent stays on the contact when he transferred it between his own extensions
      if (msg.getCause()==2 &&
            getContactXferredBetweenSameAgentExtns(contact))
      {
         rmLog.debug("in processSessionTerminated. NOT removing the agent ["+getID()+
             "] from contact because he has transferred the contact between his own extensions");
      }
      else
      {
          if (rmLog.isEnabled(DEBUG))
          {
            StringBuffer traceStr = new StringBuffer("in processSessionTerminated, removing contact ");
            traceStr.append(contactId);
            traceStr.append(" from agent ");
            traceStr.append(id);
            traceStr.append("'s contacts table");
            rmLog.debug(traceStr.toString());
          }
        ((CallContact) contact).removeConnectedResource(this);
      }
    }
    else if (contact != null &&
      contact instanceof CallContact &&
      ((CallContact)contact).getCallBetweenExtsOfSameAgent() )
    {
      rmLog.debug("In processSessionTerminated, Posting RsrcDisconnectedEvent " +
              "for contact which is not associated with agent "+getID()+
              "but it between his own extensions" );
      cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(contact,rsrc,
              callClass,msg.getDate(),connAgents,callObjData));
    }
    else
    {
      if (rmLog.isEnabled(DEBUG))
      {
        StringBuffer traceStr = new StringBuffer("Not posting ContactRsrcDisconnectedEvent from Agent.processSessionTerminated() since contact ");
        traceStr.append(contactId);
        traceStr.append(" doesn't exist in resource ");
        traceStr.append(getID());
        traceStr.append("'s contacts table");
        rmLog.debug(traceStr.toString());
      }
    }

    // the contact stays with the agent when he transferred it between his own extensions
    if (msg.getCause()==2 &&
      getContactXferredBetweenSameAgentExtns(contact))
    {
      rmLog.debug("in processSessionTerminated. NOT removing the contact from agent ["+getID()+
        "] because he has transferred the contact between his own extensions");
    } else {
      removeContact(contactId);
    }

    if (callClass == 2)
    {
      return;
    }

    // calls ended by a transfer don't change the agent's state here
    // unless TransferWithoutPCRFlag is set
    boolean ignoreStateChange = false;
    // ignoreStateChange still lets newState be computed and the associated contact be removed. It
    // only blocks setState and logoff. For example, class 3 ending with cause 2 leaves the state
    // as is unless TransferWithoutPCRFlag is set.
    if (((callClass == 3  &&
            (msg.getCause() == 2 ||
             msg.getCause() == 3)) ||
        (callClass == 5 &&
             msg.getCause() == 3) ||
        (callClass == 1 &&
             msg.getCause() == 2))
             && (TransferWithoutPCRFlag == false))
    {
      ignoreStateChange = true;
    }

    // set this agent's state appropriately
		int newState = state;    
		// True when no remaining contact has ext type 1 or 3. This includes an empty table.
		boolean noICDContactsOnAnyExtn = true;
		Iterator itr = contacts.values().iterator(); 
	     while(itr.hasNext()) {
			 ContactInfo cInfo = (ContactInfo)itr.next();
			 if(getContactExtType(cInfo.getContactId().intValue())==1||
					 getContactExtType(cInfo.getContactId().intValue())==3){
				 noICDContactsOnAnyExtn=false;
				 break;
			 }
		 }
        
        
		int nextReasonCode = Resource.NO_REASON_CODE;
		// State changes happen only when the ended contact is on a monitored line. Otherwise only
		// the own-extensions case in the final else can change the state.
		if (isContactOnAnyMonitoredLine(contactInfo, contactType, isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings())) {
            rmLog.debug("processSessionTerminated with callclass - "+callClass+ " contactType - "+contactType+"for agent :"+getID());
			if (state == 2 && !isAgentLogout()) 
			{
				rmLog.debug("processSessionTerminated: current state is UNAVAILABLE_STATE for agent "+getID());
				if(isAgentOnSecondaryLine()) {
					rmLog.debug(
						"processSessionTerminated: "
							+ "current state is maintained in UNAVAILABLE_STATE since secondary line is active for agent: "
							+ getID());
					newState = state;
				}
				else if ((callClass == 1)
					|| (callClass == 4)
					|| (callClass == 0)
					|| (callClass == 5)
					|| (callClass == 3) )
				{
					 // With no remaining ICD contacts, autoAvail returns to prevState. Otherwise
					 // the state stays at 2.
					 if(contacts.size()==0 || noICDContactsOnAnyExtn) {									
                        rmLog.debug("Inside contact size as zero : Call Type " + callClass + " Contact Type " + contactType + " and Previous reason code " + getReasonCode());
                        newState = (autoAvail) ? prevState : 2;
						
						rmLog.debug("Exit state: Inside contact size as zero with states prev : " + prevState + " new state " + newState+ "current state " + state);
					 }
                // Only the single remaining contact is examined. It must be class 0 or 3 and the
                // ending cause must be 1.
                if (contacts.size()==1 && !noICDContactsOnAnyExtn)
					{					 
						rmLog.debug("Inside contact size as 1 with states prev : " + prevState + " new state " + newState+ "current state " + state);
						Iterator i = contacts.values().iterator();
						ContactInfo ci = (ContactInfo) i.next();
						if (((ci.getContactClass() == 0) || (ci.getContactClass() == 3)) && cause == 1) {
								if (ci.getIsConnected())
								{
									// The order sets priority: secondary consult to 5, then
									// outbound preview held at 2, then autoWork to 7, then manual
									// availability to 5, then 4. autoWork was cleared above
									// whenever this agent held the contact.
									if ( 
										((ci.getContactClass() == 3) || (offeringSecConsult == true))
												&& ((prevState == 2)||(prevState == 8))
												&&(!autoWork)
												&&(autoAvail)
										)
									{
										newState = 5;
									}
									else 
                                        if (IsAgentOnOBPreview() && prevState == 3)
                                        {										
                                            newState = 2;
                                            if (rmLog.isEnabled(DEBUG))
                                            {
                                                StringBuffer traceStr = new StringBuffer("Keeping agent state in Not Ready as ");
                                                traceStr.append(" Outbound preview call still being offered to agent");
                                                rmLog.debug(traceStr.toString());
                                            }
                                        }
                                        else 
											if (autoWork)
											{
											newState = 7;
											}
											else
											if (!autoAvail)
											{
                                            newState = 5;
											}
											else
											{
											newState = 4;
											}
								} else {
									// the call has not yet been connected to the agent really.
									newState = 9;
								}
								rmLog.debug("Exit : Inside contact size as 1 with states prev : " + prevState + " new state " + newState+ "current state " + state);
						}
					
					}else{
						 rmLog.debug(XDEBUG, 
							 "Either number of contacts is not 1 or there are non monitored contacts on secondary lines of agent. The contacts.size()=" +
							 contacts.size()
								);
                }
            }  
        } else if (state != 4 && state != 9) {
            // The three blocks share one shape. With no contacts, classes 0, 1 and 5, and class 3
            // with cause 1, move state 5 to 2 and state 6 to 1. State 7 moves to 8, where class 3
            // also accepts cause 2. Class 4 throws.
            if (state == 5 && !isAgentLogout()) {
                if (contacts.size() == 0) {
                    if (callClass == 0) {
                        newState = 2;
                    } else if (callClass == 5) {
                        newState = 2;
                    } else if (callClass == 3) {
                        if (msg.getCause() == 1) {
                            newState = 2;
                        }
                    } else if (callClass == 1) {
                        newState = 2;
                    } else if (callClass == 4) {
                        String err = "Invalid state transition: " + msg.getDescription() + " Num. Contacts:" + contacts.size() + " State: " + getStateStr();
                        rmLog.log("INVALID_STATE_TRANSITION",new Object[]{ RsrcMgr.getModuleInfo(),msg.getDescription(),"Num. Contacts: "+contacts.size()+" State: "+getStateStr()});
                        throw new InvalidStateTransitionException(err);
                    }
                } else if ((contacts.size() > 0) &&
                    ((getNumIAQContacts() == 0) &&
                    (getNumIAQConsultContacts() == 0) &&
                    (getNumPrimaryConsultContacts() == 0) &&
                    (getNumSecondaryConsultContacts() == 0) || noICDContactsOnAnyExtn)) {
                    newState = 2;
                }
            } else if (state == 6) {
                if (contacts.size() == 0) {
                    if (callClass == 0) {
                        newState = 1;
                    } else if (callClass == 5) {
                        newState = 1;
                    } else if (callClass == 3) {
                        if (msg.getCause() == 1) {
                            newState = 1;
                        }
                    } else if (callClass == 1) {
                        newState = 1;
                    } else if (callClass == 4) {
                        String err = "Invalid state transition: " + msg.getDescription() + " Num. Contacts:" + contacts.size() + " State: " + getStateStr();
                        rmLog.log("INVALID_STATE_TRANSITION",new Object[]{ RsrcMgr.getModuleInfo(),msg.getDescription(),"Num. Contacts: "+contacts.size()+" State: "+getStateStr()});
                        throw new InvalidStateTransitionException(err);
                    }
                } else if ((contacts.size() > 0) &&
                    ((getNumIAQContacts() == 0) &&
                    (getNumIAQConsultContacts() == 0) &&
                    (getNumPrimaryConsultContacts() == 0) &&
                    (getNumSecondaryConsultContacts() == 0) || noICDContactsOnAnyExtn)) {
                    newState = 1;
                }
            } else if (state == 7 && !isAgentLogout()) {
                if (contacts.size() == 0) {
                    if (callClass != 0 && callClass != 5) {
                        if (callClass == 3) {
                            if ((msg.getCause() == 1) || (msg.getCause() == 2)) {
                                newState = 8;
                            }
                        } else if (callClass == 1) {
                            newState = 8;
                        } else if (callClass == 4) {
                            String err = "Invalid state transition: " + msg.getDescription() + " Num. Contacts:" + contacts.size() + " State: " + getStateStr();
                            rmLog.log("INVALID_STATE_TRANSITION",new Object[]{ RsrcMgr.getModuleInfo(),msg.getDescription(),"Num. Contacts: "+contacts.size()+" State: "+getStateStr()});
                            throw new InvalidStateTransitionException(err);
                        }
                    } else {
                        newState = 8;
                    }
                } else if ((contacts.size() > 0) &&
                    ((getNumIAQContacts() == 0) &&
                    (getNumIAQConsultContacts() == 0) &&
                    (getNumPrimaryConsultContacts() == 0) &&
                    (getNumSecondaryConsultContacts() == 0) || noICDContactsOnAnyExtn)) {
                    newState = 8;
                }
            }
        } else if (contacts.size() == 0) {
            if (callClass != 0 && callClass != 5 && callClass != 1 && callClass != 3) {
                if (callClass == 3) {
                    if (msg.getCause() == 1) {
                        if (state == 9) {
                            if (!isAgentLogout()) {
                                newState = prevState;
                            }
                            offeringSecConsultOrBTDuringWorkState = false;
                        } else if (!isAgentLogout()) {
                            if (autoAvail) {
                                newState = 3;
                            } else {
                                newState = prevState;
                            }
                        }
                    }
                } else if (callClass == 4) {
                    String err = "Invalid state transition: " + msg.getDescription() + " Num. Contacts:" + contacts.size() + " State: " + getStateStr();
                    rmLog.log("INVALID_STATE_TRANSITION",new Object[]{ RsrcMgr.getModuleInfo(),msg.getDescription(),"Num. Contacts: "+contacts.size()+" State: "+getStateStr()});
                    throw new InvalidStateTransitionException(err);
                }
            } else if (state == 9 && (((CallContact)contact).getOutboundCallType() != 17 || callClass != 0)) {
                if (isAgentOutboundContact(contact) && isAgentOutboundRNA) {
                    if(!isAgentLogout()) {						   
                        // When isAgentOutboundRNA is set, agentUnavailRNA chooses 2 over 3.
                        newState =  SubsystemRmCm.agentUnavailRNA ? 2 : 3;
                        rmLog.debug("Agent:processSessionTerminatedMsg()- changing state :"+newState);
                    }
                }
                else if(getReasonCode() == 32749){
                    if(!isAgentLogout()) {
                        newState = getStatePostUserBusy();
                    }
                    if(getStatePostUserBusy()==3)
                        setReasonCode(0);
                    setStatePostUserBusy(0);
                }else if(!isAgentLogout()) {
                    rmLog.debug("Agent:processSessionTerminatedMsg()- changing state to prevstate");
                    newState = prevState;
                }
                offeringSecConsultOrBTDuringWorkState = false;
            } else if (!isAgentLogout()) {
                // autoAvail moves to 3 unless the recorded prevState is 2. When prevStateSet is
                // false, prevState is ignored and 3 is used.
                if (autoAvail && (prevState != 2 ||
                    !prevStateSet)) {
                    newState = 3;
                } else {
                    newState = prevState;
                }
            }
        } else if (contacts.size() > 0) {
            Iterator i = contacts.values().iterator();
            ContactInfo ci = (ContactInfo) i.next();
            CallEventData ciCed = ci.getCallObjectData();
            boolean isObReservation = false;
            // ACMI call type 18 marks an outbound reservation. With IAQ contacts still present,
            // the agent is held at 9.
            if (ciCed != null && ciCed.getACMICallType() == 18) {
                isObReservation = true;
            }
            boolean canMoveToReady = moveToReady();
            // Coming from state 2 into 9 always blocks the move to ready, whatever moveToReady()
            // says.
            if (prevState == 2 && state == 9) {
                canMoveToReady = false;
                rmLog.debug("Agent:processSessionTerminatedMsg()- Agent's previous state is UNAVAILABLE, current state is RESERVED, hence setting canMoveToReday as false");
            }
            if (!isAgentLogout()) {
                if ((getNumIAQContacts() == 0) &&
                    (getNumIAQConsultContacts() == 0) &&
                    (getNumPrimaryConsultContacts() == 0) &&
                    (getNumSecondaryConsultContacts() == 0) || noICDContactsOnAnyExtn) {
                    if (!canMoveToReady) {
                        newState = 2;
                    } else if (autoAvail) {
                        newState = 3;
                    } else {
                        newState = prevState;
                    }
                } else if (getNumIAQContacts() != 0 && isObReservation) {
                    newState = 9;
                }
            }
        }
  }  // end contact Monitored check
  // the agent is not on a monitored line and this does not impact his state
  else
  {
	 
    // A call between the agent's own extensions may still move him to 3. This needs no contacts
    // left, autoAvail, an outgoing attempt and no logout.
    if (contacts.size() == 0 &&
          ((CallContact)contact).getCallBetweenExtsOfSameAgent() &&
        autoAvail && isAgentAttemptingOutGoingCall() && !isAgentLogout())
    {
      rmLog.debug("Agent:processSessionTerminatedMsg:Agent with call between his extns, auto available is enabled and moving the agent to Ready");
      newState = 3;
    }
  }
  rmLog.debug("Out of all if blocks with states prev : " + prevState + " new state " + newState+ "current state " + state);

  // Going to state 2 keeps the current reason code. With none set, it uses 32742 when the non-ICD
  // not-ready setting applies and a secondary line is active, and 32755 otherwise. Leaving state 9
  // with a stored prevReasonCode below 32567 overrides both, so for example a stored 5 gives 5.
  if (newState == 2)
  {
    nextReasonCode = getReasonCode();
    if(nextReasonCode == Resource.NO_REASON_CODE)
    nextReasonCode =  isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings() && isAgentOnSecondaryLine() ?
            32742 : 32755;
    
    if(state == 9 && prevReasonCode != Resource.NO_REASON_CODE && prevReasonCode < 32567)
      nextReasonCode = prevReasonCode;
  }
  else if ((newState == 8) 
    && ((CallContact)contact).isAgentOrPreviewOutbound())
  {
    nextReasonCode = 32745;
    
  }

  // newState 1 logs the agent off instead of calling setState. The associated-contact cleanup and
  // work-state CSQ capture below are skipped on this path.
  if (newState == 1 && !ignoreStateChange)
  {
    moveAgentToLogoff(0);
  }
  else
  {
    if (newState != state && !ignoreStateChange)
    {
      if (shouldRecordContactID (newState))
      {
        // The parent contact id comes from a fresh ContactMgr lookup by the message's contact id,
        // not from contact.
        setStateWithContactID (newState, nextReasonCode, Resource.NO_ESD_ID, getParentContactId (ContactMgr.getRmCmContact(msg.getContactId())));
            }
      else
      {
        setState(newState,nextReasonCode,Resource.NO_ESD_ID);
      }
    }

    // in the work states the contact stays associated with the resource
    if (newState != 8 &&
        newState!=7)
    {
      removeAssociatedContact(contactId);
      contact.removeAssociatedResource(this);
    }
    else
    {
      rmLog.debug("Not Removing the Contact  "+contactId+
          " associated with the resource "+getID());
      rmLog.debug("As the state of the resource is "+newState);
    }

    if (newState == state && state == 2)
    {
      removeAssociatedContact(contactId);

      contact.removeAssociatedResource(this);
    }

    // Remembers the work-state CSQ. It is left unchanged when no ESD was selected.
    if (newState == 8 &&
        contact != null)
    {
      ESD selectedEsd = ((CallContact)contact).getSelectedEsd();
      if (selectedEsd != null)
      {
      workStateCSQId = selectedEsd.getID();
    }
    }
  }
    
  // prevStateSet is cleared once no contacts remain, unless going to work state. The ready
  // decision above then ignores prevState next time.
  if (contacts.size() == 0 &&
            newState != 8)
        {
    prevStateSet = false;
  }

    // Cleared on every path that reaches here. The early returns for class 2, a missing contact
    // and failed verification leave it set.
    if(workFromAutoWork){
      if(rmLog.isEnabled(XDEBUG)){
        rmLog.debug("The call has terminated for the agent. workFromAutoWork is set to FALSE.");
      }
      workFromAutoWork = false;
    }
    rmLog.debug("End of processing with states prev : " + prevState + " new state " + newState+ "current state " + state);
  }	
}
