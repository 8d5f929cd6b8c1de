/*
 * Handles the moment a call becomes active on this agent: processSessionActiveMsg sets the device
 * state, records the active call, re-maps or creates the call's CallContact
 * (checkForTransformedScenarioTwo), swaps an external app contact for an agent call contact
 * (answerContact), then updates the agent's contact table, posts connected or disconnected event
 * requests to cmMsgQ, and moves the agent's state. The static helpers wire a
 * GenericAgentCallContact, its ICDChannel, an ICDContactAdapter and a Session together in a fixed
 * order and log, rather than rethrow, most failures. autoWork, wrapupTime and the two
 * secondary-consult flags are instance state shared across messages, and the handler is
 * synchronized on the agent.
 */
package com.cisco.wf.subsystems.rmcm;
import com.cisco.app.Application;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.channel.DuplicateChannelException;
import com.cisco.contact.ContactContext;
import com.cisco.contact.ContactInactiveException;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.IllegalSessionStateException;
import com.cisco.session.IncompatibleSessionException;
import com.cisco.session.Session;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactConnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionActiveMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import java.util.Date;
import java.util.Vector;

public class Agent extends Resource	
								implements LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler {

	/**
	 * Queue that receives the CMFireContactConnectedEventReqMsg and
	 * CMFireRsrcDisconnectedEventReqMsg requests; it starts null, so it must be set before a
	 * message reaches any of the posting paths in processSessionActiveMsg.
	 */
	protected MsgQ cmMsgQ = null;

	/**
	 * If true, agent should go into available state upon releasing a normal call
	 */
	private boolean autoAvail = true;

	/**
	 * If true, agent should go into work state upon releasing a normal call
	 */
	private boolean autoWork = false;

	/**
	 * Duration of the agent's After Call Work
	 */
	private int wrapupTime = 0;		

	// Keep track of whether or not agent has initiated a secondary consult
	private boolean offeringSecConsult = false;

	/**
	 * Cleared, with prevState forced to 3, when processSessionActiveMsg moves the agent from state
	 * 9 to 4.
	 */
	private boolean offeringSecConsultWorkState = false;


	// This method is used when contact is transformed from uniqueCallID to
	// agentinitiatedConsult scenario
	private static void checkForTransformedScenarioTwo(Resource rsrc, int callClass, Date date, CallEventData callObjData) {

		// The event's call id is the key the contact manager uses for CallContacts; it is looked
		// up once here and the result is reused below even if a transformation happens.
		Object mappingId = callObjData.getCallID();
		CallContact callContact = (CallContact) ContactMgr.getRmCmContact(mappingId.toString());

		// On a miss, the agent's IAQ contact is compared to its app contact: when its ICD contact
		// id string differs case-insensitively from the app contact's impl id, the contact manager
		// transforms it from that consult id to the original id taken from the event, with
		// scenario code 2.
		if (callContact == null) {
			// if contact id changed
			CallContact icdContact =(CallContact) rsrc.getIAQContact();

			if (icdContact != null) {
				String consultICDContactIDStr = icdContact.getICDContactIDStr();
				int consultICDContactID = icdContact.getICDContactID();
				com.cisco.contact.Contact appContact = icdContact.getAppContact();
				Object implId = appContact.getImplId();

				if (!(consultICDContactIDStr.equalsIgnoreCase(implId.toString()))) {
					String origICDContactIDStr = implId.toString();
					// The original numeric id is derived from the event's call id through
					// CallContactID, the string form from the app contact's impl id.
					int origICDContactID = (new CallContactID(callObjData.getCallID())).intValue();

					ContactMgr.instance().processTransformation(icdContact, rsrc,
							consultICDContactID, consultICDContactIDStr,
							origICDContactID, origICDContactIDStr,
							callObjData, date, 2,icdContact.getConnectedAgents());
				}

			}
		}

		// For these call classes a CallContact is created for this leg too if there is none yet
		if ((callClass == 1) ||
				(callClass == 4)) {

			// Timeout is 180000 ms (three minutes) for call control types 0 and 1 and stays 0 for
			// any other type.
			long sessionTimeout = 0;

			if (SubsystemRmCm.instance().getCallControlType() == 0) {
				sessionTimeout = 180000L;
			} else if (SubsystemRmCm.instance().getCallControlType() == 1) {
				sessionTimeout = 180000L;
			}

			Session session = Session.getSession(mappingId, sessionTimeout);

			// callContact still holds the result of the first lookup, so a new, answered contact
			// in the received state is created whenever that lookup missed, with the call data
			// update flag set.
			if (callContact == null) {
				CallContact newCallContact = createContactForCall(callObjData, session, true,
						(new CallContactID(callObjData.getCallID())).intValue(),
						     callObjData.getCallID().toString(),
						     rsrc.getID(), callClass,
						     new com.cisco.contact.Contact.ReceivedImpl(), true);
				newCallContact.setContactType(callClass);
			}
		}
	}

	private static void answerContact(String rsrcId, int callClass, CallEventData callObjData, Resource rsrc) {
		// Expects a CallContact already registered under the event's call id; without one the
		// getAppContact call below cannot run.
		CallContact callContact = (CallContact)ContactMgr.getRmCmContact(
				callObjData.getCallID().toString());
		int callIDInt = (new CallContactID(callObjData.getCallID())).intValue();
		String callID = callObjData.getCallID().toString();

		com.cisco.contact.Contact appContact = callContact.getAppContact();
		Contact iaqContactInAgentTable = rsrc.getIAQContact();

		// Class 0 only acts when the agent's IAQ contact is this very object (identity, not
		// equals) and the app contact is external; other classes only mark an existing
		// AgentCallContact answered, and only for classes 1 and 4.
		if (callClass == 0) {
			if ( iaqContactInAgentTable == callContact && ContactMgr.isAppContactExternal(appContact) ) {
				GenericAgentCallContact agentContact = createGenericAgentCallContact(callObjData,
						         new com.cisco.contact.Contact.ReceivedImpl());

				// The new agent contact is marked answered before the channel, adapter and session
				// are attached to it.
				agentContact.answered();

				// Add ICDChannel to newly created GenericAgentCallContact
				ICDChannel icdChannel = getChannelFromAgent(agentContact);

				// The call data context is only used for the warning trace; a null context does
				// not stop the swap.
				CallDataContext callDataContext=getCallDataContext(appContact);

				icdChannel.setICDContact(callContact);
				if ( callDataContext == null && rmLog.isEnabled(DEBUG) ) {
					StringBuffer traceStr = new StringBuffer("WARNING!!!");
					traceStr.append(" .answerContact(").
					append(appContact.getId()).
					append(", ").
					append(agentContact.getId()).
					append(") callDataContext is null for call ").
					append(callIDInt).
					append(" [" + callID + "] and agent ").
					append(rsrcId);
					rmLog.debug(traceStr.toString());
				}

				// Wiring order matters: the channel gets the ICD contact first, then the adapter
				// links agent contact, call contact and channel.
				createICDContactAdapter(icdChannel,agentContact,callContact);

				// The session used by the app contact is taken over by the agent call contact.
				Session session = appContact.getSession();
				// session can be null
				if (session != null) {
					// The call contact records the session id and the app contact's sequence
					// number before the agent contact replaces the app contact in the session; any
					// failure is logged and the swap at the end still happens.
					try {
						if (rmLog.isEnabled(DEBUG)) {
							StringBuffer traceStr = new StringBuffer("Session ");
							traceStr.append(session.getId()).
							append(" .answerContact(").
							append(appContact.getId()).
							append(", ").
							append(agentContact.getId()).
							append(") in TermConnActiveEv for call ").
							append(callIDInt).
							append(" [" + callID + "] and agent ").
							append(rsrcId);
							rmLog.debug(traceStr.toString());
						}
						callContact.setSessionId(session.getId());
						callContact.setSeqNum(appContact.getSeqNum());
						ContactMgr.instance().replaceAppContactsInSession(appContact, agentContact, session);
					} catch(IncompatibleSessionException e) {
						rmLog.log("INCOMPATIBLE_SESSION_EXCEPTION",
								new Object[] { RsrcMgr.getModuleInfo(), e, session, appContact });
					} catch(IllegalSessionStateException e) {
						rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION",
								new Object[] { RsrcMgr.getModuleInfo(), e, session });
					} catch(IllegalContactStateException e) {
						// The contact-state failure is logged with whichever of the two contacts
						// it names; if it names neither, nothing is logged.
						if (e.getContact() == appContact) {
							rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION",
									new Object[] { RsrcMgr.getModuleInfo(), e, session, appContact });
						} else if (e.getContact() == agentContact) {
							rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION",
									new Object[] { RsrcMgr.getModuleInfo(), e, session, agentContact});
						}
					}
				}  // (session != null)

				// From here on the call contact's app contact is the agent contact, which is what
				// processSessionActiveMsg reads back later.
				callContact.setAppContact(agentContact);

				// The agent contact takes over the calling number (ANI) of the app contact
				if (rmLog.isEnabled(DEBUG)) {
					StringBuffer traceStr = new StringBuffer("Setting ANI of App contact ");
					traceStr.append(agentContact.getId()).
					append(" from ").
					append(getCallingNumber(agentContact)).
					append(" to ").
					append(getCallingNumber((com.cisco.call.CallContact)appContact)).
					append(" in TermConnActiveEv for call ").
					append(callIDInt).
					append(" [").
					append(callID).
					append("] and agent ").
					append(rsrcId);
					rmLog.debug(traceStr.toString());
				}
				// The agent contact takes the calling number (ANI) of the replaced app contact,
				// which is cast to com.cisco.call.CallContact here.
				String appCallingNumber = getCallingNumber((com.cisco.call.CallContact)appContact);
				agentContact.setTheCallingNumber(appCallingNumber);
			} // (iaqContactInAgentTable == callContact && ContactMgr.isAppContactExternal(appContact))
		} else if (callContact.getAppContact() instanceof AgentCallContact) {
			if ( (callClass == 4) || (callClass == 1) ) {
				// mark the agent call contact as answered
				((AgentCallContact)callContact.getAppContact()).answered();
			}
		}
	}

	private static CallContact createContactForCall(CallEventData callObjData, Session session, boolean answer,
			int callIDInt, String callID, String rsrcId,
			int callClass, com.cisco.contact.Contact.State state, boolean bSendCallDataUpdateFlag) {
		if (rmLog.isEnabled(DEBUG)) {
			StringBuffer traceStr = new StringBuffer("RIMACO.createContactForCall(ciscoCall, ");
			traceStr.append(session != null ? Long.toString(session.getId()) : "session == null").
			append(", ").
			append(answer).
			append(", ").
			append(callIDInt).
			append(", ").
			append(rsrcId).
			append(", ").
			append(RIMgr.getContactClass(callClass)).
			append(", ").
			append(state).
			append(", ").
			append(bSendCallDataUpdateFlag).
			append(")");
			rmLog.debug(traceStr.toString());
		}

		// Builds the agent contact first; answer only decides whether it is marked answered before
		// anything is attached.
		GenericAgentCallContact agentContact = createGenericAgentCallContact(callObjData, state);

		if (answer) {
			agentContact.answered();
		}

		CallContact newCallContact = new CallContact(agentContact);

		// Without a given session, one is obtained from the session hierarchy built for the new
		// contact and the resource, using the same 180000 ms rule for call control types 0 and 1.
		if (session == null) {

			Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
			Object[] sessionHierarchy = getSessionHierarchy(newCallContact, callClass, rsrc, bSendCallDataUpdateFlag);
			long sessionTimeout = 0;

			if (SubsystemRmCm.instance().getCallControlType() == 0) {
				sessionTimeout = 180000L;
			} else if (SubsystemRmCm.instance().getCallControlType() == 1) {
				sessionTimeout = 180000L;
			}

			session = Session.getSession(sessionHierarchy, sessionTimeout);
		}

		// Registered under the agent contact's impl id so later getRmCmContact lookups by that id
		// find this CallContact.
		ContactMgr.addRmCmContact(new CallContactID(agentContact.getImplId()), newCallContact);

		// Same channel-then-adapter order as in answerContact, followed by adding the agent
		// contact to the session, which by now is non-null.
		ICDChannel icdChannel = getChannelFromAgent(agentContact);
		icdChannel.setICDContact(newCallContact);
		createICDContactAdapter(icdChannel,agentContact,newCallContact);

		addAppFWContactToSession(agentContact, session, callIDInt, callID, rsrcId);

		// Session id and sequence number are read after the contact joined the session.
		newCallContact.setSessionId(session.getId());
		newCallContact.setSeqNum(agentContact.getSeqNum());
		return(newCallContact);
	}

	public static ICDChannel getChannelFromAgent(com.cisco.contact.Contact agentContact) {
		ICDChannel retVal = null;

		// An inactive contact yields null after the exception is logged, so callers receive null
		// rather than an exception.
		try {
			retVal = (ICDChannel)agentContact.getChannel(ICDChannel.class);
		} catch (ContactInactiveException e) {
			rmLog.log("CONTACT_INACTIVE_EXCEPTION",
					new Object[] { RsrcMgr.getModuleInfo(), e, agentContact });
		}

		return (retVal);
	}

	private static CallDataContext getCallDataContext(com.cisco.contact.Contact appContact) {
		CallDataContextMap contextMap = CallDataContextMap.instance();

		// The context is keyed by ICDCallDataParameters and the app contact's impl id string and
		// may be null.
		CallDataContext context =
		contextMap.get(new ICDCallDataParameters(),
				appContact.getImplId().toString());

		return (context);
	}

	public static void createICDContactAdapter(ICDChannel icdChannel, GenericAgentCallContact agentContact, CallContact callContact) {
			// Steps run in order: build the adapter, register it with the channel in the contact
			// manager, store it on the call contact, then add a call control channel for the agent
			// contact's protocol type; a failure stops the remaining steps, is logged, and is not
			// reported to the caller.
			try {
				ICDContactAdapter contactAdapter = new ICDContactAdapter(agentContact,callContact);
				ContactMgr.instance().addICDChannel(agentContact,icdChannel,contactAdapter);
				callContact.setICDContactAdapter(contactAdapter);
				agentContact.addChannel(ICDCallControlChannel.createChannel(agentContact.getProtocolType()));
			} catch (DuplicateChannelException e) {
				rmLog.log("DUPLICATE_CHANNEL_EXCEPTION",
						new Object[] { RsrcMgr.getModuleInfo(), e, agentContact });
			} catch (Exception e) {
				rmLog.log("CAUGHT_EXCEPTION",
						new Object[] { RsrcMgr.getModuleInfo(), e});
			}
	}
	
	private static void addAppFWContactToSession(
			AgentCallContact agentContact, Session session,
			int callIDInt, String callID, String resID) {
		try {
			if (rmLog.isEnabled(DEBUG)) {
				StringBuffer traceStr = new StringBuffer("Session ");
				traceStr.append(session.getId()).
				append(" .addContact(").
				append(agentContact.getId()).
				append(") in TermConnActiveEv for call ").
				append(callIDInt).
				append(" [").
				append(callID).
				append("] and agent ").
				append(resID);
				rmLog.debug(traceStr.toString());
			}
			// The agent contact joins the session with flag false; state failures are logged and
			// the caller continues.
			ContactMgr.instance().addAppContactToSession(agentContact, session, false);
		} catch(IllegalSessionStateException e) {
			rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION",
					new Object[] { RsrcMgr.getModuleInfo(), e, session });
		} catch(IllegalContactStateException e) {
			rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION",
					new Object[] { RsrcMgr.getModuleInfo(), e, session, agentContact });
		}
	}

	/**
	 * Implementation of interface SessionMsgHandler.
	 *
	 * This method is called when a SessionActiveMsg is received,
	 * i.e. when the agent is now active in a call.
	 */
	@Override
	public synchronized void processSessionActiveMsg(SessionActiveMsg msg) {

		if (rmLog.isEnabled(XDEBUG)) {
			StringBuffer traceStr = new StringBuffer("Agent ");
			traceStr.append(id).append(" .processSessionActiveMsg(").
			append(msg.getDescription()).
			append(")");
			rmLog.debug(XDEBUG,traceStr.toString());
		}

		// Device state 2 is set unconditionally, even when the message is later ignored as already
		// connected.
		setDeviceState(2);

		CallEventData callObjData = msg.getCallObjectData (); 
		int eventReasonCode = -1;
		String currentCallingNumber = null;

		// With call data, the reason code and calling device are kept for later use; without it an
		// empty CallEventData is used so the setters below have a target, while the helper calls
		// still receive the message's own value.
		if (callObjData != null){
			eventReasonCode = callObjData.getEventReasonCode();
			
			StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processSessionActiveMsg:")
			 .append(" CallEventData contains: eventReasonCode="+
                        eventReasonCode);
			rmLog.debug(XDEBUG,traceStr.toString());
			
			currentCallingNumber = callObjData.getCallingDevice ();
		}
		else {
			callObjData = new CallEventData ();
		}
		String contactId = msg.getContactId();
		String rsrcId = msg.getContactTargetId();
		Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
		int callClass = msg.getContactClass();		

		// The active call is recorded before the duplicate check below, so it is recorded for
		// ignored messages too.
		addActiveCall(contactId);			

		// The call may have been given a new id; inform the contact manager
		checkForTransformedScenarioTwo(rsrc, callClass, msg.getDate(), msg.getCallObjectData());

		// Runs after the transformation check, which may have created and registered the
		// CallContact that answerContact looks up by call id.
		answerContact(rsrcId, callClass, msg.getCallObjectData(), this);

		Contact contact = ContactMgr.getRmCmContact(contactId);
		ContactInfo contactInfo = getContactInfo(contactId);
		boolean contactAlreadyConnected = false;
		// A contact already connected to this agent ends processing, except when it was
		// transferred between this agent's own extensions, which is processed again.
		if (contactInfo != null && !getContactXferredBetweenSameAgentExtns(contact))
		{
			contactAlreadyConnected = contactInfo.getIsConnected();
			if (contactAlreadyConnected) {
				if (rmLog.isEnabled(DEBUG)) {
					StringBuffer traceStr = new StringBuffer("SessionActiveMsg being ignored because contact ");
					traceStr.append(contact.getContactId()).
					append(" is already connected to agent ").
					append(getID());
					rmLog.debug(traceStr.toString());
				}

				return;
			}
		}

		// The contact is treated as a CallContact from here on; a selected ESD sets autoWork and
		// wrap-up time first.
		ESD selectedEsd = ((CallContact)contact).getSelectedEsd();
		if (selectedEsd != null) {
			autoWork = selectedEsd.getAutoWork();
			wrapupTime = selectedEsd.getWrapupTime();
		}

		// With a selected resource the ABR settings override the ESD values, since this runs
		// second.
		Resource selectedRsrc = ((CallContact)contact).getSelectedRsrc();
		if (selectedRsrc != null) {
			autoWork = RsrcMgr.instance().getABRSetting().getAutoWork();
			wrapupTime = RsrcMgr.instance().getABRSetting().getWrapUpTime();
		}

		// Three paths: a known, not yet connected contact of class 0, 1, 3 or 4 is marked
		// connected and announced; an unknown class 0 contact is cleaned up; an unknown class 1, 3
		// or 4 contact is added to the table and announced.
		if (contactInfo != null) {
			if (!contactAlreadyConnected) {
				if ( (callClass == 0) ||
						(callClass == 3) ||
						(callClass == 1) ||
						(callClass == 4) ) {
					contactInfo.setIsConnected(true);
					contactInfo.setCallObjectData(callObjData);
					((CallContact)contact).addConnectedResource(this);

					// Retrieve the application contact (call contact) associated with the main contact
					com.cisco.contact.Contact appContact = contact.getAppContact();

					if (appContact != null) {
						// No calling device in the event means it is filled from the app contact;
						// an event number that is not a CTI port overwrites the app contact's
						// calling number; a CTI port number leaves it as is.
						if(currentCallingNumber == null) {
							callObjData.setCallingDevice (getCallingNumber((com.cisco.call.CallContact)appContact));
						}
						else if (appContact instanceof com.cisco.call.CallContact) {
							// Take the calling number from the event, unless it is a CTI port
							com.cisco.call.CallContact appCallContact = (com.cisco.call.CallContact)appContact;
							if (!RsrcMgr.instance().isCTIPort(currentCallingNumber)) {
								appCallContact.setCallingNumber(currentCallingNumber);
							if ( rmLog.isEnabled(DEBUG) ) {
								rmLog.debug("Setting the calling number of appContact to "+
										currentCallingNumber);
							}
							} else {
								if ( rmLog.isEnabled(DEBUG) ) {
									rmLog.debug("Not setting the calling number of appContact to "+
											currentCallingNumber+" because its a CTI Port");
								}
							}
						}
						// Set the last redirect number in callobjdata, since the agent has answered the call
						callObjData.setLastRedirectDevice (((com.cisco.call.CallContact)appContact).getLastRedirectedNumber());
						//Get the appId
						Application app = appContact.getApplication();
						
						// The app id is -1 when the app contact has no application.
						callObjData.setAppId(app != null ? app.getCfg().getId():-1);
						if(eventReasonCode != -1)
							callObjData.setEventReasonCode(eventReasonCode);
					}

					// Mark the call context of the contact as handled
					ContactContext context = (appContact != null) ? appContact.getContext() : null;
					// Classes 1 and 4 with an external app contact keep the handled flag unset;
					// every other class sets it.
					if (context != null) {
						if (((callClass == 1) || (callClass == 4)) &&
								ContactMgr.isAppContactExternal(appContact)) {
							if (rmLog.isEnabled(DEBUG)) {
								rmLog.debug("Not setting the handled flag to true because call class " +
										"is NON_IAQ and appContact is of type JCC");
							}
						} else {
							context.setHandled();
						}
					} else {
						if (rmLog.isEnabled(DEBUG)) {
							StringBuffer traceStr = new StringBuffer("Could not set contact ");
							traceStr.append(contact.getContactId()).
							append("'s handled flag to true because its context is null");
							rmLog.debug(traceStr.toString());
						}
					}

					// Move the ACMI call type on to its connected value
					if(((CallContact)contact).getACMICallType()==9) {
						((CallContact)contact).setACMICallType(10);
					}
					// Posted after addConnectedResource, so the connected agents list sent with
					// the event includes this agent.
					cmMsgQ.post(new CMFireContactConnectedEventReqMsg(
							contact, this, callClass, msg.getDate(), ((CallContact)contact).getConnectedAgents(), callObjData));
				}
			}
		} else {
			if (callClass == 0) {
				// If the contact still has connected resources
				// (e.g. from delaying cleanup),
				// then ignore this contact
				Vector connRsrc = ((CallContact)contact).getConnectedResources();
				// Remaining connected resources, for example from delayed cleanup, end processing
				// here, skipping the dequeue, callback and state changes below.
				if (connRsrc.size() != 0) {
					if (rmLog.isEnabled(DEBUG)) {
						rmLog.debug(DEBUG,"processSessionActiveMsg, ct does not exist in "+
								"agent's ct table and has connected rsrcs");
					}
					return;
				}
				if (rmLog.isEnabled(DEBUG)) {
					rmLog.debug(DEBUG,"processSessionActiveMsg, clean up ct: "+contact.getICDContactIDStr());
				}
				// The cleanup runs with flag true and processing then continues to the blocks
				// below.
				ContactMgr.cleanupContact(contact.getICDContactIDStr(), true);
			} else if ( (callClass == 3) ||
					(callClass == 1)||
					(callClass == 4) ) {
				// The contact is added to this agent's table with the call data and flag true,
				// replacing the null info.
				contactInfo = addContact(contact, callClass, callObjData, true);
				((CallContact)contact).addConnectedResource(this);

				// Retrieve the application contact (call contact) associated with the main contact
				com.cisco.contact.Contact appContact = contact.getAppContact();

				// Mark the call context of the contact as handled
				ContactContext context = (appContact != null) ? appContact.getContext() : null;
				if (context != null) {
					context.setHandled();
				} else {
					if (rmLog.isEnabled(DEBUG)) {
						StringBuffer traceStr = new StringBuffer("Could not set contact ");
						traceStr.append(contact.getContactId()).
						append("'s handled flag to true because its context is null");
						rmLog.debug(traceStr.toString());
					}
				}
				// The reason code read from the event is copied back into the call data before the
				// connected event is posted.
				if(eventReasonCode != -1) {
					callObjData.setEventReasonCode(eventReasonCode);
					if (rmLog.isEnabled(DEBUG)) {
						StringBuffer traceStr = new StringBuffer("Agent.processSessionActiveMsg: EventReasonCode is set in CallEventData for  CMFireContactConnectedEventReqMsg");
						rmLog.debug(traceStr.toString());
					}
				}
				if (appContact != null) {
					if(currentCallingNumber == null) {
						callObjData.setCallingDevice (getCallingNumber((com.cisco.call.CallContact)appContact));
					}
					callObjData.setLastRedirectDevice (((com.cisco.call.CallContact)appContact).getLastRedirectedNumber());
					//Get the appId

					Application app = appContact.getApplication();
					callObjData.setAppId(app != null ? app.getCfg().getId():-1);
				}
                
				// Move the ACMI call type on to its connected value
				if(((CallContact)contact).getACMICallType()==9) {
					((CallContact)contact).setACMICallType(10);
				}
				cmMsgQ.post(new CMFireContactConnectedEventReqMsg(
						contact, this, callClass, msg.getDate(), ((CallContact)contact).getConnectedAgents(), callObjData));
			}
		}

		// A class 0 contact whose IAQ state is not 1 is dequeued with 1; the resource it was tied
		// to is looked up before its endpoint association is removed, then dropped from the
		// connected resources and reported disconnected with reason 0.
		if ( (callClass == 0) &&
				(((CallContact)contact).getIaqState() != 1) ) {
			((CallContact)contact).dequeueAll(1);

			Object channelImplId = ContactMgr.getResourceFromContact(contact.getICDContactIDStr());

			// Remove endpoint association, as we don't need it anymore
			ContactEndpointAssoc.remove(contact.getICDContactIDStr());

			if ((channelImplId != null) && (contact instanceof CallContact)) {
				((CallContact)contact).removeConnectedResource(channelImplId);
			}

			if (channelImplId != null) {
				cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(contact, channelImplId, 0,
						msg.getDate(), ((CallContact)contact).getConnectedAgents(), callObjData));
			}
		}

		// Third Party Call Control callback
		if (contact != null) {
			// The third party call control callback uses event code 10 for every non-null contact
			// reaching this point.
			makeTPCCCallback(contactId,
					10, contact);
		}
		
		Contact ct = ContactMgr.getRmCmContact(contactId);
		
		// The result of getContact is not used, so ct stays null and contactType stays -1, which
		// skips the state block below.
		if (ct == null) {
            getContact(contactId);
		}
		
		int contactType = -1;
		if(ct!=null){
			contactType = getContactExtType(ct.getICDContactID());
		}
		
		// Only contact ext types 1 and 3 change the agent's state.
		if ( (contactType == 1) ||
             (contactType == 3) ) {
			
			// Only state 9 with a class other than 1 or 4 leads to state 4; otherwise newstate
			// equals state, nothing below runs and offeringSecConsult is not reset.
			int newstate = state;
			if (state == 9) {
				if (callClass != 1 &&
						callClass != 4) {
					newstate = 4;
					if (offeringSecConsultWorkState) {   
						if (rmLog.isEnabled(XDEBUG)) {
								StringBuffer traceStr = new StringBuffer("Agent.processSessionActiveMsg: Setting offeringSecConsultWorkState to false. Setting prevstate=AVAILABLE");
								rmLog.debug(traceStr.toString());
						}
						offeringSecConsultWorkState = false;
						// prevState is set to 3 with prevStateSet before the change to state 4
						// below.
						prevState = 3;
						prevStateSet = true;
					}
				}
			}
		
			if (newstate != state) {

				// The selected ESD's id is passed only when moving to state 4 with an ESD
				// selected.
				int esdID = NO_ESD_ID;
				if (newstate == 4 && selectedEsd != null) {   
					esdID = selectedEsd.getID();
				}

				setState(newstate, NO_REASON_CODE, esdID);
				
				// After state 4: a consult (class 3 or a secondary consult) with prevState 2 or 8,
				// autoWork false and autoAvail true goes to 5; else autoWork goes to 7; else
				// autoAvail false goes to 5; otherwise it stays 4. Example: class 3, prevState 2,
				// autoWork false, autoAvail true gives 5.
				if (newstate == 4) { 
				
					if (((callClass == 3) || (offeringSecConsult))
							&& (prevState == 2 || prevState == 8)
							&& !autoWork && autoAvail) {
						setState(5, NO_REASON_CODE, NO_ESD_ID);
					} else if (autoWork) {
						setState(7, NO_REASON_CODE, NO_ESD_ID);
					} else if (!autoAvail) {
						setState(5, NO_REASON_CODE, NO_ESD_ID);
					}
				}
				
				// Reset the flag
				offeringSecConsult = false;
			}
		}
	}  // processSessionActiveMsg()
}
