package com.cisco.wf.subsystems.rmcm;
import com.cisco.app.Application;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.channel.DuplicateChannelException;
import com.cisco.contact.ContactContext;
import com.cisco.contact.ContactInactiveException;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.IllegalSessionStateException;
import com.cisco.session.Session;
import com.cisco.util.ReasonCodes;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactConnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionActiveMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import java.util.Vector;

/**
 * Agent resource. It reacts to session-active messages by updating its contact table, posting
 * connected or disconnected events to the CM queue, and moving its own state.
 */
public class Agent extends Resource implements ReasonCodes, LogLevels,LogRealTimeFailures,Mnemonics, SessionMsgHandler {

    //WF CM message queue
    protected MsgQ          cmMsgQ = null;
	
	private boolean autoAvail = true;

    /**
     * Overwritten from the selected ESD or ABR setting each time a session becomes active.
     */
    private boolean autoWork = false;

    //wrapup time
    private int wrapupTime = 0;

    /**
     * Set while a secondary consult is being offered. It decides whether a class other than 3 also
     * gets the auto-available handling after state 4.
     */
    private boolean offeringSecConsult = false;
	
    // Indicates if offering consult call or ICD Capable BT originated call
    // during work state.
    private boolean offeringSecConsultOrBTDuringWorkState = false;


	/**
	 * This handles answering the contact.
	 * 
	 */
	private static void answerContact(String rsrcId, int callClass, CallEventData callObjData, Resource rsrc)
	{
    	// get the call contact
    	CallContact callContact = (CallContact)ContactMgr.getRmCmContact(callObjData.getCallID().toString());
    	int callIDInt = new CallContactID(callObjData.getCallID()).intValue();
    	String callID = callObjData.getCallID().toString();
    	com.cisco.contact.Contact appContact = callContact.getAppContact();
    	Contact iaqContactInAgentTable = rsrc.getIAQContact();
    	
    	// This branch handles only the inbound case: class 0, this agent's IAQ contact is this
    	// call, and the app contact is external. The agent contact then takes the app contact's
    	// place in its session.
    	if(callClass == 0 &&  iaqContactInAgentTable == callContact && ContactMgr.isAppContactExternal(appContact))
    	{
				GenericAgentCallContact agentContact = createGenericAgentCallContact(callObjData, new com.cisco.contact.Contact.ReceivedImpl());
				agentContact.answered();
					
	            ICDChannel icdChannel = getChannelFromAgent(agentContact);
		        CallDataContext callDataContext = getCallDataContext(appContact);
	            icdChannel.setICDContact(callContact);

	            // A missing call data context is only traced, and processing goes on without it.
	            if(callDataContext == null && rmLog.isEnabled(DEBUG)) {
                       rmLog.debug("WARNING!!! .answerContact("+appContact.getId()+", "+agentContact.getId()+") callDataContext is null for call "+callIDInt+" ["+callID+"] and agent "+rsrcId);
	            } 
				 
                // create ICDContact adapter associated with appcontact and add to contact mgr
                createICDContactAdapter(icdChannel, agentContact, callContact);
				
				//Get the session of the appcontact
			      Session session = appContact.getSession();
                  if(session != null) {
				    try{
                                        if(rmLog.isEnabled(DEBUG)) {
                                            rmLog.debug("Session "+session.getId()+" .answerContact("+appContact.getId()+", "+agentContact.getId()+") in TermConnActiveEv for call "+callIDInt+" ["+callID+"] and agent "+rsrcId);
                                        }
    					//Set the session on the CallContact object
    					callContact.setSessionId(session.getId());
    					// Copy the session id and sequence number from the original app contact
    					// before it is replaced in the session.
    					callContact.setSeqNum(appContact.getSeqNum());
    					//Replace the app contact with agent contact in the sesion
    					ContactMgr.instance().replaceAppContactsInSession(appContact, agentContact, session);
    				}catch(com.cisco.session.IncompatibleSessionException ie){
    					rmLog.log("INCOMPATIBLE_SESSION_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ie, session, appContact});
    				}catch(com.cisco.session.IllegalSessionStateException ise){
    					rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ise, session});
    				}catch(com.cisco.contact.IllegalContactStateException ice){
    					if(ice.getContact() == appContact){
    						rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ice, session, appContact});
    					}else if(ice.getContact() == agentContact){
    						rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ice, session, agentContact});
    					}
    				}
    			}
				
				// Swap the app contact only after the session replacement. The local appContact
				// still points at the original contact, so the calling number read below is the
				// caller's number and not the agent contact's.
				callContact.setAppContact(agentContact);
                // Set the calling number of the agentContact to the one of the app contact
                if(rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Setting ANI of App contact "+agentContact.getId()+" from "+ getCallingNumber(agentContact)+ " to " +getCallingNumber((com.cisco.call.CallContact)appContact)+" in TermConnActiveEv for call "+callIDInt+" ["+callID+"] and agent "+rsrcId);
                }
                String appCallingNumber = getCallingNumber((com.cisco.call.CallContact)appContact);
                agentContact.setTheCallingNumber(appCallingNumber);
    	}//if call is inbound
		//For consult and blind transfer calls answer the agent contact
		else if(callContact.getAppContact() instanceof AgentCallContact && (callClass == 4 || callClass == 1)) 
		{		
	         ((AgentCallContact) callContact.getAppContact()).answered();
		}

	}
    
    /**
     * This method creates a GenericAgentCallContact for the call, creates 
     * a new APP session if none is given and associates it with the call 
     * 
     */
    private static CallContact createContactForCall(CallEventData callObjData, Session session, boolean answer, int callIDInt, String callID, String rsrcId, int callClass, com.cisco.contact.Contact.State state, boolean bSendCallDataUpdateFlag, boolean removeBAVars)
    {
		if (rmLog.isEnabled(DEBUG))
		{
			StringBuffer traceStr = new StringBuffer("RIMACO.createContactForCall(ciscoCall, ");
			traceStr.append(session!=null?Long.toString(session.getId()) : "session == null");
			traceStr.append(", ").append(answer);
			traceStr.append(", ").append(callIDInt);
			traceStr.append(", ").append(rsrcId);
			traceStr.append(", ").append(RIMgr.getContactClass(callClass));
			traceStr.append(", ").append(state);
			traceStr.append(", ").append(bSendCallDataUpdateFlag);
			traceStr.append(")");
			rmLog.debug(traceStr.toString());
		}
        // create a GenericAgentCallContact
        GenericAgentCallContact agentContact = createGenericAgentCallContact(callObjData, state);		

        if (answer) {
			agentContact.answered();
		}
        
        // create a CallContact
        CallContact newCallContact = new CallContact(agentContact);  
        Object[] sessionHierarchy = null;
        // A new session is created only when none is given. Removing BA variables applies only to
        // an existing session.
        if (session == null) {
			// create a session
			Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
			sessionHierarchy = getSessionHierarchy(newCallContact, callClass, rsrc, bSendCallDataUpdateFlag);
			long sessionTimeout = 0L;
			// 180000 ms is 180 s, for call control types 0 and 1. Any other type passes a timeout
			// of 0.
			if (SubsystemRmCm.instance().getCallControlType() == 0) {
				sessionTimeout = 180000L;
			} else if (SubsystemRmCm.instance().getCallControlType() == 1) {
				sessionTimeout = 180000L;
			}	

			session = Session.getSession(sessionHierarchy, sessionTimeout);
        }
		else if (removeBAVars)
		{
			rmLog.debug("Creating rmcmcontact for existing call and session. Removing BA vars if present from calldata context");
			//Removed the BA vars that might be present in the session
			removeResidualBAVariablesFromCallDataContext(newCallContact);
		}

        // register the new CallContact with the ContactMgr
        ContactMgr.addRmCmContact(new CallContactID(agentContact.getImplId()), newCallContact);
		
	    ICDChannel icdChannel = getChannelFromAgent(agentContact);
        icdChannel.setICDContact(newCallContact);
		
        // create ICDContact adapter associated with appcontact and add to contact mgr
        createICDContactAdapter(icdChannel, agentContact, newCallContact);
		//Add the calcontact to  session, i.e. call is with a session
		addAppFWContactToSession(agentContact, session, callIDInt, callID, rsrcId);
		
		//Set the session on the CallContact Object
        newCallContact.setSessionId(session.getId());
        // The session id and sequence number are taken from the new agent contact after it has
        // joined the session.
        newCallContact.setSeqNum(agentContact.getSeqNum());
        
		return newCallContact;
	}
	
    /**
     * Returns the channel from agentcontact
     * 
     */
	public static ICDChannel getChannelFromAgent(com.cisco.contact.Contact agentContact)
	{
		// Returns null when the contact is inactive. The exception is only logged.
		ICDChannel retVal = null;
		try
		{
	    	retVal = (ICDChannel)agentContact.getChannel(ICDChannel.class);
	    }
	    catch(ContactInactiveException ic) {
	        rmLog.log("CONTACT_INACTIVE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ic, agentContact});
	    }
	    return retVal;
	}
	/**
     * Returns the call data context 
     * 
     */	
	private static CallDataContext getCallDataContext(com.cisco.contact.Contact appContact)
	{
	        CallDataContext context = CallDataContextMap.instance().get(new ICDCallDataParameters(), appContact.getImplId().toString());
		return context;
	}
	
	/**
     * Creates ICD contact adapter and adds it to Contact Manager
     * 
     */
	public static void createICDContactAdapter(ICDChannel icdChannel, GenericAgentCallContact agentContact, CallContact callContact)
	{
        // Errors are logged, not thrown. If adding the call control channel fails, the adapter
        // stays registered with ContactMgr and the CallContact.
        try{
	        ICDContactAdapter contactAdapter = new ICDContactAdapter(agentContact,callContact);	        
			
			ContactMgr.instance().addICDChannel(agentContact, icdChannel, contactAdapter);
	        callContact.setICDContactAdapter(contactAdapter);
	        agentContact.addChannel(ICDCallControlChannel.createChannel(agentContact.getProtocolType()));
        }
        catch(DuplicateChannelException e) {
			rmLog.log("DUPLICATE_CHANNEL_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e, agentContact });
        }
	    catch(Exception e) {
			rmLog.log("CAUGHT_EXCEPTION", new Object[] { RsrcMgr.getModuleInfo(), e });
		}		

	}
	
    /**
     * Traces and adds contact to the given session
     * 
     */
	private static void addAppFWContactToSession(AgentCallContact agentContact, Session session, int callIDInt, String callID, String resID)	{

		// add the agent contact to the session
                        if(rmLog.isEnabled(DEBUG)){
                                StringBuffer traceStr = new StringBuffer("Session ");
                                traceStr.append(session.getId()).append(" .addContact(").append(agentContact.getId());
                                traceStr.append(") in TermConnActiveEv for call ").append(callIDInt).append(" [").append(callID).append("] and agent ").append(resID);
                                rmLog.debug(traceStr.toString());
                        }
			addAppFWContactToSession(agentContact, session);
	}
    
    /**
     * Adds contact to session given a session
     * 
     */
    private static void addAppFWContactToSession(AgentCallContact agentContact, Session session)
    {
		   try{	
		        ContactMgr.instance().addAppContactToSession(agentContact, session, false);
		   }catch(IllegalSessionStateException ise){
			   rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ise, session});
		   }catch(com.cisco.contact.IllegalContactStateException ice){
			   rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), ice, session, agentContact});
		   }
	}
	
    

	/**
	 * Handles a session active message for this agent
	 */
	@Override
	public synchronized void processSessionActiveMsg(SessionActiveMsg msg) {
		
		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Agent ");
			traceStr.append(id).append(" .processSessionActiveMsg(").append(msg.getDescription()).append(")");
			rmLog.debug(XDEBUG, traceStr.toString());
		}
		// The device state is set before any early return, so it is updated even for ignored
		// messages.
		setDeviceState(2);
		
        CallEventData callObjData = msg.getCallObjectData();
        int eventReasonCode = -1;
		String currentCallingNumber = null;
        if(callObjData != null){
            eventReasonCode = callObjData.getEventReasonCode();
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processSessionActiveMsg:");
            traceStr.append(" CallEventData contains: eventReasonCode=" + eventReasonCode);
            rmLog.debug(XDEBUG, traceStr.toString());
			//remember the calling number reported with the event
			currentCallingNumber = callObjData.getCallingDevice();
        }else {
            // An empty CallEventData lets the setters below run unchanged. The reason code stays
            // -1 and the calling number stays null.
            callObjData = new CallEventData();
        }

		String contactId = msg.getContactId();
		String rsrcId = msg.getContactTargetId();
		Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
		
		int callClass = msg.getContactClass();
		if (rmLog.isEnabled(XDEBUG))
		{
			StringBuffer traceStr = new StringBuffer("processSessionActiveMsg The contact id retreived from message is ");
			traceStr.append(contactId).append(". The call class passed is ").append(RIMgr.getContactClass(callClass));
			rmLog.debug(XDEBUG, traceStr.toString());
		}

		// get the call contact
		Contact ct = ContactMgr.getRmCmContact(contactId);
		
		// Correct the class before anything else reads it. Class 5 on an IAQ or IAQ-consult
		// contact goes through checkAndCorrectConsultClass, and class 1 on an agent-outbound
		// contact is treated as 0.
		callClass = checkAndCorrectCallClass(callClass, ct);

				setAcmiCallTypeAndOutboundTypeForBlindXrLeg(ct, callClass, callObjData);
		
		/// add connected call to active call table
		addActiveCall(contactId);

		// Check If scenario #2 was transformed on the DCC from outbound to blind transfer
		checkForTransformedScenarioTwo(rsrc, callClass, msg.getDate(), msg.getCallObjectData());

		// this will answer the internal and internal consult calls.
		answerContact(rsrcId, callClass, msg.getCallObjectData(), this);

        // Look the contact up again, since the steps above ran between the first lookup and this
        // point.
        if (ct == null) {
			if (rmLog.isEnabled(XDEBUG))
	        {
				StringBuffer traceStr = new StringBuffer("processSessionActiveMsg The contact retreived initially for contact id ");
				traceStr.append(contactId).append(" is null. Retreiving the contact again from ContactMgr ");
				rmLog.debug(XDEBUG, traceStr.toString());
	        }
	        ct = ContactMgr.getRmCmContact(contactId);
        }

		// Ignore the message if the contact is already connected to this agent

        ContactInfo contactInfo = getContactInfo(contactId);
		boolean contactAlreadyConnected = false;
		// A transfer between two extensions of the same agent is not treated as already connected,
		// so the reconnect is processed.
		if (contactInfo != null && !getContactXferredBetweenSameAgentExtns(ct))
		{
			contactAlreadyConnected = contactInfo.getIsConnected();
			if (contactAlreadyConnected)
			{
				if(rmLog.isEnabled(DEBUG)) {
					StringBuffer traceStr = new StringBuffer("SessionActiveMsg being ignored because contact ");
					traceStr.append(ct.getContactId()).append(" is already connected to agent ").append(getID());
					rmLog.debug(traceStr.toString());
				}
				//but, before we ignore, let's check the autowork and wrapuptime
				captureAutoWorkAndWrapupTime(ct);
				return;
			}
		}

		ESD esd = ((CallContact)ct).getSelectedEsd();
		captureAutoWorkAndWrapupTime(ct);	

		if (contactInfo != null) {				// contact info exists for this contact on this agent already...
			// Only classes 0, 1, 3 and 4 mark the contact connected and post the connected event.
			// Other classes fall through with no event.
			if (!contactAlreadyConnected && (callClass == 0 || callClass == 3 || callClass == 1 || callClass == 4))
			{
				contactInfo.setIsConnected(true);
				contactInfo.setCallObjectData(callObjData);
				
                ((CallContact)ct).addConnectedResource(this);

				com.cisco.contact.Contact appContact = ct.getAppContact();
				if(appContact != null) {
				    // With no calling number in the event, report the app contact's number.
				    // Otherwise the event's number is pushed onto the app contact, unless it is a
				    // CTI port. A blind-transferred preview outbound call gets the IAQ extension
				    // instead.
				    if(currentCallingNumber == null) {
                        callObjData.setCallingDevice(getCallingNumber((com.cisco.call.CallContact)appContact)); ///ANA of this call
                    }//RIMgrTerm has set the correct callingnumber already, so use the orginal one.
                    else {
                        if (appContact instanceof com.cisco.call.CallContact)
                        {
                            com.cisco.call.CallContact appCallContact = (com.cisco.call.CallContact)appContact;
		                    rmLog.debug("Current CalledDevice: " + callObjData.getCalledDevice());
		                    rmLog.debug("Current CallingNumber: " + currentCallingNumber);
							if(!RsrcMgr.instance().isCTIPort(currentCallingNumber))
		                    {
								if(((CallContact)ct).isBlindTransferred() && ((CallContact)ct).isPreviewOutbound()){
									String iaqExtension = getIaqExtension();							
									appCallContact.setCallingNumber(iaqExtension);
								}
								else {	
								
									appCallContact.setCallingNumber(currentCallingNumber);
			                        if(rmLog.isEnabled(DEBUG))
			                            rmLog.debug("Setting the calling number of appContact to " + currentCallingNumber);
								}		
		                    }
		                    else
		                    {
                                if(rmLog.isEnabled(DEBUG))
	                               rmLog.debug("Not setting the calling number of appContact to " + currentCallingNumber + " because its a CTI Port Or  BlindTransferred with Finesse");
		                    }
                        }
                    }
					callObjData.setLastRedirectDevice( ((com.cisco.call.CallContact)appContact).getLastRedirectedNumber());
					Application app = appContact.getApplication();
					if (app != null) {
					    callObjData.setAppId(app.getCfg().getId());
					} else {
					    callObjData.setAppId(-1);
					}

                    // -1 means the event carried no reason code, so the existing value is left
                    // untouched.
                    if(eventReasonCode != -1)
                        callObjData.setEventReasonCode(eventReasonCode);
				}
                
                // keep agent appfw happy by setting context handled
                ContactContext context = appContact.getContext();
                if(context != null)
		{        
			// Classes 1 and 4 on an external app contact are left unhandled. Every other case with
			// a context is marked handled.
			if((callClass == 1 || callClass == 4)
					&&	ContactMgr.isAppContactExternal(appContact))
			{
                    	 	if(rmLog.isEnabled(DEBUG))
				    rmLog.debug("Not setting the handled flag to true because call class is NON_IAQ and appContact is of type JCC");
			}
			else
				context.setHandled();
		}
                else {
                    if(rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Could not set contact ");
                        traceStr.append(ct.getContactId()).append("'s handled flag to true because its context is null");
                        rmLog.debug(traceStr.toString());
                    }
                }
		
				// Promote ACMI call type 9 to 10 before posting, so the connected event carries
				// 10.
				if(((CallContact)ct).getACMICallType() == 9)
					((CallContact)ct).setACMICallType(10);
				// post CMFireContactConnectedEventMsg
				cmMsgQ.post(
					new CMFireContactConnectedEventReqMsg(ct, this, callClass, msg.getDate(), ((CallContact)ct).getConnectedAgents(), callObjData));
			}
		}
		else {                                // doesn't exist...means we've never been connected to it before...
			// A class 0 contact this agent never held is cleaned up only when no resource is
			// connected to it. Otherwise the method returns and skips the state handling below.
			if (callClass == 0) {
				// nothing to do while other resources are still connected,
				// otherwise clean up the contact
                Vector connRsrc = ((CallContact)ct).getConnectedResources();
                
                if(connRsrc.size() != 0) {
					if(rmLog.isEnabled(DEBUG)) {
						rmLog.debug(DEBUG, "processSessionActiveMsg, ct does not exist in agent's ct table and has connected rsrcs");
					}
					return;
				}
				else {
					if(rmLog.isEnabled(DEBUG)) {
						rmLog.debug(DEBUG, "processSessionActiveMsg, clean up ct: " + ct.getICDContactIDStr());
					}
					ContactMgr.cleanupContact(ct.getICDContactIDStr(), true);
				}
			}
			else if(callClass == 3 || callClass == 1 || callClass == 4)	{
				// The true flag adds the contact already marked connected, so no separate
				// setIsConnected is needed.
				contactInfo = addContact(ct, callClass, callObjData, true);	///connected on addContact
				((CallContact)ct).addConnectedResource(this);

				com.cisco.contact.Contact appContact = ct.getAppContact();
                // keep agent appfw happy by setting context handled
                ContactContext context = appContact.getContext();
                if(context != null)
                    context.setHandled();
                else {
                    if(rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Could not set contact ");
                        traceStr.append(ct.getContactId()).append("'s handled flag to true because its context is null");
                        rmLog.debug(traceStr.toString());
                    }
                }

                if(eventReasonCode != -1) {
                    callObjData.setEventReasonCode(eventReasonCode);
                    if(rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent.processSessionActiveMsg: EventReasonCode is set in CallEventData for  CMFireContactConnectedEventReqMsg");
                        rmLog.debug(traceStr.toString());
                    }
                }

				if(appContact != null)
				{
                    if(currentCallingNumber == null) {
                        callObjData.setCallingDevice(getCallingNumber((com.cisco.call.CallContact)appContact)); ///ANA of this call
                    }
                    callObjData.setLastRedirectDevice( ((com.cisco.call.CallContact)appContact).getLastRedirectedNumber());
					Application app = appContact.getApplication();
					if (app != null) {
					    callObjData.setAppId(app.getCfg().getId());
					} else {
					    callObjData.setAppId(-1);
					}

				}
				if(((CallContact)ct).getACMICallType() == 9)
					((CallContact)ct).setACMICallType(10);
				
				cmMsgQ.post(new CMFireContactConnectedEventReqMsg(ct, this, callClass, msg.getDate(), ((CallContact)ct).getConnectedAgents(), callObjData));
			}
		}
		
		// When an inbound contact is connected while its IAQ state is not 1, drop its queued
		// requests. The resource it was associated with is also detached and reported as
		// disconnected.
		if(callClass == 0)
		{
			int iaqState = ((CallContact)ct).getIaqState();
			if(iaqState != 1)
			{
				// dequeue outstanding requests and disconnect the resource
				// the contact is associated with
				((CallContact)ct).dequeueAll(1);
				Object resObject = ContactMgr.getResourceFromContact(ct.getICDContactIDStr());
				// The association is removed before the disconnect event is posted, whether or not
				// a resource was found.
				ContactEndpointAssoc.remove(ct.getICDContactIDStr());
				if(resObject != null)
                {
					if (ct instanceof CallContact)
						((CallContact)ct).removeConnectedResource(resObject);
				}
				if(resObject != null)
					cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(ct, resObject, 0, msg.getDate(),((CallContact)ct).getConnectedAgents(), callObjData));
			}
		}
	
          if (ct != null){
			makeTPCCCallback(contactId, 10, ct);
		}
		
		int newState;
		Contact contact = ContactMgr.getRmCmContact(contactId);
		if(contact == null) 
			getContact(contactId);
		int contactType = -1;

		if(contact != null)
			contactType = getContactExtType(contact.getICDContactID());
			
		// the state is only changed for extension types 1 and 3
		if(contactType == 1 || contactType == 3) {
			newState = state;
			// Entering from state 9 moves to 4, except for classes 1 and 4. If a consult or blind
			// transfer was offered during work state, the previous state is recorded as 3 and the
			// flag is cleared.
			if((state == 9)
			   && (callClass != 1 && callClass != 4))
			{
				newState = 4;
	
				if(offeringSecConsultOrBTDuringWorkState) {
	                if(rmLog.isEnabled(XDEBUG)) {
	                    rmLog.debug("Agent.processSessionActiveMsg: Setting " +
	                    "offeringSecConsultOrBTDuringWorkState to false. Setting prevstate=AVAILABLE");
	                }
	                offeringSecConsultOrBTDuringWorkState = false;
					prevState = 3;
					prevStateSet = true;
				}
			}
			
			// change and set state
			if(newState != state) {
				// The ESD id is passed only when entering state 4 and a selected ESD exists.
				int esdId = Resource.NO_ESD_ID;
				// pass the selected ESD along when entering state 4
				if(newState == 4 && esd != null)
					esdId = esd.getID();
				
				if(shouldRecordContactID(newState))
					setStateWithContactID(newState, Resource.NO_REASON_CODE, esdId, getParentContactId(ContactMgr.getRmCmContact(msg.getContactId())));
				else 
					setState(newState, Resource.NO_REASON_CODE, esdId);
	
				//After setting the state check for auto work
				if(newState == 4)
				{
					// Decide the post-connect state once in state 4. Class 3 or a secondary
					// consult, coming from state 2 or 8, with auto-work off and auto-available on,
					// gives state 5. Otherwise auto-work gives 7 and no auto-available gives 5. If
					// none of these apply, the agent stays in 4.
					if((callClass == 3 || offeringSecConsult) && (prevState == 2 || prevState == 8) && !autoWork && autoAvail)
						setState(5, Resource.NO_REASON_CODE, Resource.NO_ESD_ID);

					else 
					{
						if(autoWork)
							setState(7, Resource.NO_REASON_CODE, Resource.NO_ESD_ID);
						else if(!autoAvail)
							setState(5, Resource.NO_REASON_CODE, Resource.NO_ESD_ID);
					}
				}
				// Reset only when the state actually changed. Otherwise a pending secondary
				// consult carries over to the next message.
				offeringSecConsult = false;
            }
		}
	}
	
	private void captureAutoWorkAndWrapupTime(Contact ct)
	{
		ESD esd = ((CallContact)ct).getSelectedEsd();
	
		if(esd != null)
		{
			autoWork = esd.getAutoWork();
			wrapupTime = esd.getWrapupTime();
        }

		//Take the ABR settings if an agent was selected

		Resource r = ((CallContact)ct).getSelectedRsrc();
		if(r != null)
		{
			autoWork = RsrcMgr.instance().getABRSetting().getAutoWork();
			wrapupTime = RsrcMgr.instance().getABRSetting().getWrapUpTime();	
		}

	}
	private int checkAndCorrectCallClass(int callClass, Contact contact)
	{
		int retCallClass = callClass;

		if(contact != null && contact instanceof CallContact)
		{
			CallContact callCt = (CallContact)contact;
    		if((callClass == 5) && isIAQConsultOrIAQContact(callCt))
			{
    			retCallClass = checkAndCorrectConsultClass(callClass, contact);
			}
    		else if (callClass == 1 && callCt.isAgentOutbound())
				retCallClass = 0;
		}
		return retCallClass;
	}
}
