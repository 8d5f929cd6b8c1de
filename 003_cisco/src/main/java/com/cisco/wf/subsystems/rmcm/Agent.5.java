package com.cisco.wf.subsystems.rmcm;
import com.cisco.app.Application;
import com.cisco.call.CallDataContext;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.persistence.entities.ContactCallDetailRecord;
import com.cisco.session.Session;
import com.cisco.util.ReasonCodes;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactConferencedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactPresentedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class Agent extends Resource
	implements ReasonCodes, LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler {
	protected MsgQ cmMsgQ = null;

	private boolean offeringSecConsult = false;

	// Set when a secondary consult or blind transfer is offered while the agent is in the work state
	private boolean offeringSecConsultOrBTDuringWorkState = false;

	// Set when the agent entered the work state through auto-work
	protected boolean workFromAutoWork = false;

	/**
	 * Handles an offered call on this agent: posts the matching presented or conferenced event,
	 * notifies call control, then moves the agent state. `contact` must be a non-null CallContact,
	 * because it is cast and dereferenced before any branch. Events are posted before the state
	 * checks, so an InvalidStateTransitionException thrown below leaves those events already
	 * queued.
	 */
	private synchronized void processSessionOfferedMsgCommon(
		Contact contact,
		int callClass,
		CallContactID contactID,
		CallEventData callObjData,
		String msgDescription,
		java.util.Date date,
		CallEventData ced)
		throws InvalidStateTransitionException {
		// -1 marks "no reason chosen"; it becomes NO_REASON_CODE only if the state actually
		// changes.
		int serverReasoncode = -1;
		String callId = callObjData.getCallID().toString();
		// Captured from the current app contact. For blind transfers the second leg replaces that
		// app contact, so those branches read contact.getSeqNum() again instead of using this
		// value.
		int seqNum = contact.getAppContact().getSeqNum();
		String contactId = ((CallContact) contact).getOriginalCallID();
		// This flag is only ever set here, never cleared.
		if (callClass == 3) {
			offeringSecConsult = true;
		}

		Vector connAgents = null;
		connAgents = ((CallContact) contact).getConnectedAgents();
		// The agent is added at most once, so a repeated offer does not duplicate it in the
		// connected list.
		if (!connAgents.contains(this)) {
			connAgents.addElement(this);
		}

		// Call type and outbound type are set for the second leg of a blind-transferred agent outbound call.
		ced = setAcmiCallTypeAndOutboundTypeForBlindXrLeg(contact, callClass, ced);
		boolean isAgentOutboundContact = isAgentOutboundContact(contact);

		// The presented event for an agent outbound call, or for the second leg of a
		// blind-transferred agent outbound call, is posted from here.
		if ((callClass == 0 && isAgentOutboundContact)
			|| (callClass == 1 && isAgentOutboundContact && ((CallContact) contact).isBlindTransferred())) {
			// The second leg must exist before posting, so the event carries the new leg and its
			// sequence number.
			if (((CallContact) contact).isBlindTransferred()) {
				rmLog.debug("Creating a  new app contact(hence a new call leg), for blind transfer - outbound");
				createSecondLegForBlindTransfer(contact, callObjData);
			}
			cmMsgQ.post(
				new CMFireContactPresentedEventReqMsg(
					contact,
					this,
					callClass,
					contactID,
					contact.getSeqNum(),
					false,
					date,
					connAgents,
					ced));
		} // endif
		else if (callClass == 2) {
			// Generate a contact presented event for this call
			String consultCallId = callObjData.getCallID().toString();
			if (rmLog.isEnabled(XDEBUG)) {
				rmLog.debug(XDEBUG, "Agent:processSessionOfferedMsgCommon- consultCallId is:" + consultCallId);
			}
			Contact ct = getIAQContact(consultCallId);

			// The agent may still hold call ids of calls that were cleared by other
			// parties or transferred off, so the IAQ contact does not exist in the
			// agent's contacts table. Such stale objects are cleaned up here.
			if (ct == null) {
				Vector connRsrc = ((CallContact) contact).getConnectedResources();
				// A contact that still has connected resources is left alone. Both returns skip
				// the call-control callback and the state update.
				if (connRsrc.size() != 0) {
					if (rmLog.isEnabled(DEBUG)) {
						rmLog.debug(
							DEBUG,
							"processSessionOfferedMsg, ct does not exist in agent's ct table and has no connected rsrcs");
					}
					return;
				}
				else {
					// Clean up the bwc table
					if (rmLog.isEnabled(DEBUG)) {
						rmLog.debug(DEBUG, "processSessionOfferedMsg, clean up ct: " + contact.getICDContactIDStr());
					}
					ContactMgr.cleanupContact(contact.getICDContactIDStr(), true);
					return;
				}
			}
			// Events here are posted on the IAQ contact `ct`, but with the sequence number of the
			// offered contact.
			com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) ct.getAppContact();
			String extension = null;
			// The ced carries the extension of the controller agent.
			if (appContact != null) {
				extension = getCallingNumber(appContact);
				ced.setCallingDevice(extension);
				ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
				Application app = appContact.getApplication();
				ced.setAppId(app != null ? app.getCfg().getId() : -1);
			}
			// For an agent outbound contact, the expanded variable 'BAStatus' is set to 'ZO'
			// before the presented event is posted.
			if (isAgentOutboundContact(ct)) {
				CallDataContext callDataContext = getCallDataContext(appContact);
				callDataContext.setExpVariable("BAStatus", "ZO");
			}
			// The presented event is posted before the connected parties are updated,
			// as it already contains the controller's extension
			cmMsgQ.post(
				new CMFireContactPresentedEventReqMsg(
					ct,
					this,
					callClass,
					contactID,
					seqNum,
					false,
					date,
					connAgents,
					ced));

			// Send a conference event on the contact if a conference was queued for it
			if (((CallContact) contact).isConferenceQueued()) {
				Vector connectedPartyDevices = ced.getConnectedPartyDevices();
				if (rmLog.isEnabled(XDEBUG4)) {
					StringBuffer traceStr = new StringBuffer("connectedPartyDevices.size() = ");
					traceStr.append(connectedPartyDevices.size());
					rmLog.debug(traceStr.toString());
					for (int k = 0; k < connectedPartyDevices.size(); k++) {
						traceStr = new StringBuffer("connectedPartyDevices[");
						traceStr.append(k).append("] = ").append(connectedPartyDevices.get(k));
						rmLog.debug(traceStr.toString());
					}
				}

				// Example: 4 connected devices posts a second conferenced event with `ct` as both
				// primary and secondary and a party count of 4. With 3 or fewer, only the queued
				// flag is cleared.
				if (connectedPartyDevices.size() > 3)
					{
					if (rmLog.isEnabled(XDEBUG4)) {
						StringBuffer traceStr =
							new StringBuffer("post another conference event now with the same primary and secondary contact: ");
						traceStr.append(contactId);
						rmLog.debug(traceStr.toString());
					}
					Resource controller_resource = null;
					// Null when the controller extension is not a resource; it is passed on
					// unchanged.
					controller_resource =
						RsrcMgr.instance().getResourceFromExtension(((CallContact) contact).getControllerExtension());
					ced.setConferenceController(controller_resource);

					cmMsgQ.post(
						new CMFireContactConferencedEventReqMsg(
							ct,
							ct,
							controller_resource,
							this,
							callClass,
							callClass,
							connectedPartyDevices.size(),
							date,
							connAgents,
							ced));
				}
				else {
					((CallContact) contact).setConferenceQueued(false);
					if (rmLog.isEnabled(XDEBUG4)) {
						StringBuffer traceStr =
							new StringBuffer(
								"connectedPartyDevices.size() NOT > 3. Reseting conference queued flag for contact: ");
						traceStr.append(contactId);
						rmLog.debug(XDEBUG4, traceStr.toString());
					}
				}
			}
		} // end sec consult
		// Consult initiated by the agent, or a call that was not blind transferred
		else if (callClass == 3
			|| (callClass == 1 && contact != null && !((CallContact) contact).isBlindTransferred())
			|| callClass == 4)
			{
			boolean isRedirectFromWF = false;
			// The type is switched to 1, so a later offer for the same contact is not treated as a
			// workflow redirect again.
			if (((CallContact) contact).getContactType() == 0
				&& RIMgr.isNonICDRelatedContact(callClass)) {
				isRedirectFromWF = true; // mark it for the presented event
				((CallContact) contact).setContactType(1);
			}
			if (getContact(contactId) == null)
				{
				// Put this contact in the agent's contact table.
				addContact(contact, callClass, callObjData, false);
				com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) contact.getAppContact();
				if (appContact != null) {
					ced.setCallingDevice(getCallingNumber(appContact));
					ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
					Application app = appContact.getApplication();
					ced.setAppId(app != null ? app.getCfg().getId() : -1);
					if (isRedirectFromWF) {
						// Used as the dialed number when the offer carries no called device.
						String calledAddr = "Unknown";
						if (callObjData.getCalledDevice() != null)
							calledAddr = callObjData.getCalledDevice();
						ced.setDialedNumber(calledAddr);
					}
				}
				cmMsgQ.post(
					new CMFireContactPresentedEventReqMsg(
						contact,
						this,
						callClass,
						contactID,
						seqNum,
						isRedirectFromWF,
						date,
						connAgents,
						ced));
			}
			else
				{
				com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) contact.getAppContact();
				String destDN = appContact.getCalledNumber();
				ced.setCallingDevice(getCallingNumber(appContact));
				ced.setLastRedirectDevice(appContact.getLastRedirectedNumber());
				Application app = appContact.getApplication();
				ced.setAppId(app != null ? app.getCfg().getId() : -1);

				// Get resource id of calling and called parties
				String callingRsrc = RIMgr.instance().getResID(getCallingNumber(appContact));
				String calledRsrc = RIMgr.instance().getResID(destDN);

				// The called device is not a resource, or is a resource in state 1, and the
				// call comes from the IAQ extension: post a Presented event on the controller itself.
				if ((RsrcMgr.instance().getResourceFromExtension(destDN) == null
					|| (RsrcMgr.instance().getResourceFromExtension(destDN) != null
						&& RsrcMgr.instance().getResourceFromExtension(destDN).getState() == 1))
					&& getCallingNumber(appContact).equals(getIaqExtension())) {
					cmMsgQ.post(
						new CMFireContactPresentedEventReqMsg(
							contact,
							this,
							callClass,
							contactID,
							seqNum,
							false,
							date,
							connAgents,
							ced));
					return;
				}
				else if (
					(calledRsrc != null) && calledRsrc.equals(callingRsrc) && (destDN != null)
						&& !destDN.equals(getCallingNumber(appContact))) {
					if (rmLog.isEnabled(LogLevels.DEBUG)) {
						StringBuffer traceStr =
							new StringBuffer(
								"Agent is trying to initiate a call between his own extensions, because both calling and called extns are different but they belong to the same agent. ");
						rmLog.debug(traceStr.toString());
					}
					if (contact != null && contact instanceof CallContact) {
						((CallContact) contact).setCallBetweenExtsOfSameAgent(true);
						super.updateContactExtTypeMap(((CallContact) contact).getICDContactID(), ced);
					}

					// Agent is redirecting an existing call from one of its extensions to another
					cmMsgQ.post(
						new CMFireContactPresentedEventReqMsg(
							contact,
							this,
							callClass,
							contactID,
							seqNum,
							false,
							date,
							connAgents,
							ced));
				}
				else {
					// The contact can already exist for internal transfer/conference requests
					// targeted to the same agent on multiple extensions.
					if (!getContactXferredBetweenSameAgentExtns(contact)) {
						if (rmLog.isEnabled(LogLevels.DEBUG)) {
							StringBuffer traceStr =
								new StringBuffer("Not posting ContactPresentedEvent from Agent.processSessionOffered() ");
							traceStr
								.append("since contact ")
								.append(contactId)
								.append(" already exists in resource ")
								.append(getID())
								.append("'s contacts table");
							rmLog.debug(traceStr.toString());
						}
						// The contact is already known, so do not post a presented event.
						return;
					}
					else
						{
						rmLog.debug(
							"Posting Presented event after contact is transferred to other extension of agent"
								+ getID());
						cmMsgQ.post(
							new CMFireContactPresentedEventReqMsg(
								contact,
								this,
								callClass,
								contactID,
								seqNum,
								false,
								date,
								connAgents,
								ced));
					}
				}
			} // end else
		} // end initconsult
		// Presented event for the transferred leg of a blind transfer
		else if (
			(callClass == 0 || callClass == 1)
				&& contact != null
				&& ((CallContact) contact).isBlindTransferred()) {
			rmLog.debug("Creating a  new app contact(hence a new call leg), for blind transfer");
			createSecondLegForBlindTransfer(contact, callObjData);

			rmLog.debug("processSessionOfferedMsgCommon CMFireContactPresentedEventReqMsg");
			cmMsgQ.post(
				new CMFireContactPresentedEventReqMsg(
					contact,
					this,
					callClass,
					contactID,
					contact.getSeqNum(),
					false,
					date,
					connAgents,
					ced));
		}

		// Notify call control of the presented call
		if (contact != null)
			{
			makeTPCCCallback(contactID.toString(), 9, contact);
		}

		// The state is written only when a branch below picks a different value.
		int newState = state;

		// Look up the contact, first in the contact manager and then in this agent's table
		Contact ct = ContactMgr.getRmCmContact(contactId);
		if (ct == null) {
			ct = getContact(contactId);
		}

		if (ct != null) {
			// Class 1 is recorded as 1; classes 0 and 2 are both recorded as 0.
			if (((CallContact) ct).isBlindTransferred()
				&& (callClass == 0
					|| callClass == 2
					|| callClass == 1)) {
				rmLog.debug(
					"processSessionOfferedMsgCommon - BlindTransferred call. adding contact: "
						+ ct.getICDContactIDStr());
				if (callClass == 1) {
					addBlindTransferredContact(ct, 1, false);
				}
				else {
					addBlindTransferredContact(ct, 0, false);
				}
			}

			int numericContactID = ct.getICDContactID();
			int contactType = getContactExtType(numericContactID);
			// Only contacts of extension type 1 or 3 drive agent state changes.
			if (contactType == 1 || contactType == 3) {
				if (state == 2 || state == 8) {
					// With agent device selection on, the previous state is not saved here.
					if (SubsystemRmCm.isAgentDeviceSelectionEnabled()) {
						if (rmLog.isEnabled(XDEBUG)) {
							rmLog.debug(
								"Agent device selection is enabled and agent's state= "
									+ state
									+ " and preveState= "
									+ prevState);
						}
					}
					else if (contacts.size() <= 1 && state == 2) {
						prevState = 2;
						prevStateSet = true;
					}
					if (callClass == 3
						|| (callClass == 0 && ((CallContact) ct).isBlindTransferred())) {
						newState = 9;
						// Needs agentUnavailRNA. The next check sets workFromAutoWork under the
						// same state conditions, whether or not agentUnavailRNA is set.
						if ((state == 8)
							&& SubsystemRmCm.agentUnavailRNA == true
							&& (prevState != 8)) {
							if (rmLog.isEnabled(XDEBUG)) {
								rmLog.debug(
									"Agent in WORK State offered SEC_CONSULT. Setting offeringSecConsultOrBTDuringWorkState and prevstate to UNAVAILABLE_STATE ");
							}
							offeringSecConsultOrBTDuringWorkState = true;
							prevState = 2;
							prevStateSet = true;
						}
						if ((state == 8) && (prevState != 8)) {
							if (rmLog.isEnabled(XDEBUG)) {
								rmLog.debug(
									"Agent was in WORK state due to Auto-Work. Setting workFromAutoWork to TRUE.");
							}
							workFromAutoWork = true;
						}
					}
				}
				else if (state == 3) {
					// Example: two contacts of type 1 or 3 give 2. That throws unless this call is
					// between two extensions of the same agent.
					int totalContactsWithAgent = 0;
					if (contacts.size() > 0) {
						Iterator itr = contacts.values().iterator();
						while (itr.hasNext()) {
							ContactInfo cInfo = (ContactInfo) itr.next();
							if (getContactExtType(cInfo.getContactId().intValue()) == 1
								|| getContactExtType(cInfo.getContactId().intValue()) == 3) {
								totalContactsWithAgent++;
							}
						} //While Ends
					} //Ifs ends
					// A call between two extensions of the same agent is not an invalid state transition.
					boolean callBetweenExtsOfSameAgent = ((CallContact) ct).getCallBetweenExtsOfSameAgent();
					if (totalContactsWithAgent <= 1 || callBetweenExtsOfSameAgent == true) {
						prevState = 3;
						prevStateSet = true;
					}
					else {
						String err =
							"Invalid state transition: "
								+ msgDescription
								+ " Num. Contacts:"
								+ contacts.size()
								+ " Total Monitored Contacts: "
								+ totalContactsWithAgent
								+ " State: "
								+ getStateStr();
						rmLog.log(
							"INVALID_STATE_TRANSITION",
							new Object[] {
								RsrcMgr.getModuleInfo(),
								msgDescription,
								"Num. Contacts: " + contacts.size() + " State: " + getStateStr()
							});
						throw new InvalidStateTransitionException(err);
					}

					// Class 3 or a blind-transferred class 0 moves to state 9. Class 1 or 4 moves
					// to state 2 with reason 32761. Any other class throws after the previous
					// state was already recorded.
					if (callClass == 3
						|| (callClass == 0 && ((CallContact) ct).isBlindTransferred())) {
						newState = 9;
						removeRsrcFromAllArls();
					}
					else if (callClass == 1 || callClass == 4) {
						newState = 2;
						removeRsrcFromAllArls();
						serverReasoncode = 32761;
					}
					else {
						String err =
							"Invalid state transition: "
								+ msgDescription
								+ " Num. Contacts:"
								+ contacts.size()
								+ " State: "
								+ getStateStr();
						rmLog.log(
							"INVALID_STATE_TRANSITION",
							new Object[] {
								RsrcMgr.getModuleInfo(),
								msgDescription,
								"Num. Contacts: "
									+ contacts.size()
									+ " Total Monitored Contacts: "
									+ totalContactsWithAgent
									+ " State: "
									+ getStateStr()
							});
						throw new InvalidStateTransitionException(err);
					}
				}
			}
		} // END of IF CT MON

		if (newState != state) {
			if (serverReasoncode == -1) {
				//Default value.
				serverReasoncode = NO_REASON_CODE;
			}

			if (shouldRecordContactID(newState)) {
				setStateWithContactID(newState, serverReasoncode, NO_ESD_ID, getParentContactId(contact));
			}
			else {
				setState(newState, serverReasoncode, NO_ESD_ID);
			}
		} //End if
	} //processSessionOfferedMsgCommon

	/**
	 * Sets the ACMI call type and the outbound type for the second leg of a
	 * blind-transferred call.
	 */
	private CallEventData setAcmiCallTypeAndOutboundTypeForBlindXrLeg(
		Contact contact,
		int callClass,
		CallEventData ced) {
		// A null contact returns `ced` as given, which may be null. A new CallEventData is created
		// only for a non-null contact.
		if (contact == null) {
			return ced;
		}
		if (ced == null) {
			ced = new CallEventData();
		}

		if (((CallContact) contact).isBlindTransferred()
			&& (callClass == 0
				|| callClass == 1
				|| callClass == 2)) {
			rmLog.debug("Setting the ACMI Call type of CallEventData to Calltype offered");
			ced.setACMICallType(11);
			setOutboundType(contact, ced);
			// The contact type carried in the event is the call class of this offer.
			ced.setContactType(callClass);
		}
		return ced;
	}

	private void setOutboundType(Contact contact, CallEventData ced) {
		// Neither outbound kind leaves the outbound type as it was.
		if (((CallContact) contact).isAgentOutbound()) {
			ced.setOutboundType(ContactCallDetailRecord.OutBoundType.AGENT);
		}
		else if (((CallContact) contact).isPreviewOutbound()) {
			ced.setOutboundType(ContactCallDetailRecord.OutBoundType.PREVIEW);
		}
	}

	private void createSecondLegForBlindTransfer(Contact contact, CallEventData callObjData) {
		// Must be read before setAppContact below replaces it; the transfer marking and the
		// calling number come from this original leg.
		com.cisco.contact.Contact origAppContact = contact.getAppContact();

		// The new contact starts in the received state so that an established
		// event can be fired for it later.
		GenericAgentCallContact finalAppContact =
			createGenericAgentCallContact(callObjData, new com.cisco.contact.Contact.ReceivedImpl());
		ICDChannel icdChannel = getChannelFromAgent(finalAppContact);
		icdChannel.setICDContact(contact);

		createICDContactAdapter(icdChannel, finalAppContact, (CallContact) contact);

		// Add the new app contact to the session of the original contact
		// as it was not added to this session by the system.
		addAppFWContactToSession(finalAppContact, origAppContact.getSession());

		if (origAppContact instanceof AgentCallContact) {
			((AgentCallContact) origAppContact).transferred(callObjData.getEventDevice());
		}

		// After this the contact's app contact and sequence number refer to the new leg.
		contact.setAppContact(finalAppContact);
		((CallContact) contact).setSeqNum(finalAppContact.getSeqNum());
		String origCallingNumber = getCallingNumber((com.cisco.call.CallContact) origAppContact);
		// Carry the original calling number over to the new leg.
		finalAppContact.setTheCallingNumber(origCallingNumber);
	}

	private boolean isAgentOutboundContact(Contact contact) {
		boolean isAgentOutboundContact = false;

		if (contact instanceof CallContact) {
			CallContact rmCmContact = (CallContact) contact;
			if (rmCmContact.isAgentOutbound()) {
				isAgentOutboundContact = true;
			}
		}
		return isAgentOutboundContact;
	}

	/* Handles the CM-AS transformation scenario two */
	private static void checkForTransformedScenarioTwo(
		Resource rsrc,
		int callClass,
		java.util.Date date,
		CallEventData callObjData) {
		Object mappingId = callObjData.getCallID();
		CallContact callContact = (CallContact) ContactMgr.getRmCmContact(mappingId.toString());
		if (callContact == null) {
			// When the agent has an IAQ contact whose app contact points to another
			// call id, the bwc mappings are changed to that call.
			CallContact icdContact = (CallContact) rsrc.getIAQContact();
			if (icdContact != null) {
				// This is a possible In Consult scenario with CM.
				String consultICDContactIDStr = icdContact.getICDContactIDStr();
				int consultICDContactID = icdContact.getICDContactID();
				com.cisco.contact.Contact appContact = icdContact.getAppContact();
				Object implId = appContact.getImplId();
				if (!consultICDContactIDStr.equalsIgnoreCase(implId.toString())) {
					String origICDContactIDStr = implId.toString();
					// The numeric original id comes from the offered call id, while the string
					// form comes from the app contact's implId.
					int origICDContactID = new CallContactID(callObjData.getCallID()).intValue();
					ContactMgr.instance().processTransformation(
						icdContact,
						rsrc,
						consultICDContactID,
						consultICDContactIDStr,
						origICDContactID,
						origICDContactIDStr,
						callObjData,
						date,
						2,
						icdContact.getConnectedAgents());
				}
			}
		}
		// If no contact exists for this call, construct one in a session for it.
		if (callClass == 1 || callClass == 4) {
			// 180000 ms is 3 minutes for call control types 0 and 1; any other type passes 0.
			long sessionTimeout = 0;
			if (SubsystemRmCm.instance().getCallControlType() == 0) {
				sessionTimeout = 180000L;
			}
			else if (SubsystemRmCm.instance().getCallControlType() == 1) {
				sessionTimeout = 180000L;
			}
			Session session = Session.getSession(mappingId, sessionTimeout);
			// This tests the result of the lookup made before any transformation above.
			if (callContact == null) {
				CallContact newCallContact =
					createContactForCall(
						callObjData,
						session,
						true,
						new CallContactID(callObjData.getCallID()).intValue(),
						callObjData.getCallID().toString(),
						rsrc.getID(),
						callClass,
						new com.cisco.contact.Contact.ReceivedImpl(),
						true,
						true);
				newCallContact.setContactType(callClass);
			}
		}
	} // end checkForTransformedScenarioTwo
}
