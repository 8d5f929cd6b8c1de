/*
 * Agent methods for call survival that rebuild the contact classes and agent states of every agent
 * in the surviving call after a transfer or conference completes without PCR, plus checks over the
 * agent's own contacts by extension type. The main method first repairs this agent's own
 * ContactInfo for both calls and records its former classes. It then walks the surviving call's
 * participants, picking each one's contact class by comparing against those former classes, and
 * finally drives their state from the chosen class. Everything reads the shared `contacts` map of
 * ContactInfo together with getContactExtType, where types 1 and 3 mean the primary or JAL
 * extension and 2 a secondary one.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import java.util.Iterator;
import java.util.Vector;

public class Agent extends Resource implements LogLevels, LogRealTimeFailures,
		Mnemonics, SessionMsgHandler {

	/**
	 * Updates the contact classes and states of the agents in the surviving
	 * call after a transfer or conference completes without PCR.
	 */
	public void setAgentStateForNonPCRTransConf(int survivingContactClass, int nonSurvivingContactClass,
											    Contact survivingContact, Contact nonSurvivingContact,
                                                CallEventData callObjDataSurvivingCall, Agent xingAgent,
                                                boolean esdAutoWork, Vector<String>  agentsInSurvivingCall,
                                                Vector<String>  agentsInNonSurvivingCall, int esdID,
                                                boolean isTransfer, ContactInfo ciSurvCallforXfAgent,
											    ContactInfo ciNonSurvCallforXfAgent) {

		rmLog.debug("Survival : setAgentStateForNonPCRTransConf . Xing agent is "
				+ xingAgent.getID());

		if (rmLog.isEnabled(XDEBUG))
			rmLog.debug(XDEBUG, "Survival : surviving call type : "
					+ RIMgr.getContactClass(survivingContactClass)
					+ " non-surviving call type "
					+ RIMgr.getContactClass(nonSurvivingContactClass));

		// Both contacts are needed for the IDs below; with either one null, no agent is touched.
		if (survivingContact == null
				|| nonSurvivingContact == null) {
			rmLog.debug("Survival : setAgentStateForNonPCRTransConf exiting as either surviving or non surviving contact is null ");
			return;
		}

		int survivingContactID = survivingContact.getICDContactID();
		int nonSurvivingContactID = nonSurvivingContact.getICDContactID();
		int noOfAgentsinSurvivingCall = agentsInSurvivingCall.size();
		// Each branch below replaces this value, so the former class always comes either from this
		// agent's existing ContactInfo or from the passed class.
		int xferringAgentSurvContactClass = 6;
		int xferringAgentNonSurvContactClass = 6;

		// The agent's class is read before it is overwritten, because that former class is
		// compared against other agents' classes in the loop below.
		if (ciSurvCallforXfAgent != null) {
			xferringAgentSurvContactClass = ciSurvCallforXfAgent
					.getContactClass();
			ciSurvCallforXfAgent.setContactClass(survivingContactClass);
		} else {
			rmLog
					.debug("Survival : setAgentStateForNonPCRTransConf Surviving contact "
							+ survivingContactID
							+ " is null for xing agent "
							+ getID()
							+ ". Adding contact to agent");
			addContact(survivingContact, survivingContactClass,
					callObjDataSurvivingCall, false);
			xferringAgentSurvContactClass = survivingContactClass;
		}
		if (ciNonSurvCallforXfAgent != null) {
			xferringAgentNonSurvContactClass = ciNonSurvCallforXfAgent
					.getContactClass();
			ciNonSurvCallforXfAgent.setContactClass(nonSurvivingContactClass);
		} else {
			rmLog
					.debug("Survival : setAgentStateForNonPCRTransConf NON Surviving contact "
							+ nonSurvivingContactID
							+ " is null for xing agent " + getID());
		   // When a ContactInfo for the non-surviving ID still exists, its call object data is
		   // reused for the new entry; otherwise the contact is added without call data.
		   if (getContactInfo(nonSurvivingContactID) != null) {// copy data if present
               addContact(nonSurvivingContact, nonSurvivingContactClass,
					getContactInfo(nonSurvivingContactID).
					     getCallObjectData(), false);
          } else {
               addContact(nonSurvivingContact, nonSurvivingContactClass,
					      null, false);
          }
			xferringAgentNonSurvContactClass = nonSurvivingContactClass;
		}

		rmLog
				.debug("Survival : setAgentStateForNonPCRTransConf For xfering resource, Type of Surviving contact is "
						+ RIMgr.getContactClass(xferringAgentSurvContactClass)
						+ " and non surviving contact is  "
						+ RIMgr
								.getContactClass(xferringAgentNonSurvContactClass));

		for (int i = 0; i < noOfAgentsinSurvivingCall; i++) {
			Object objResource = agentsInSurvivingCall.get(i);
			// Each entry handled here must be an Agent; any other entry is skipped entirely.
			if (objResource instanceof Agent) {
				rmLog
						.debug("Survival : setAgentStateForNonPCRTransConf . checking for "
								+ ((Agent) objResource).getID());
				// Every agent except the crossing agent has its extension type recomputed from
				// both contact IDs before that type is read on the next statement.
				if (objResource.equals(xingAgent) == false) {
					((Agent) objResource).updateExtTypeOfContact(
							survivingContactID, nonSurvivingContactID);// survive contact on JAL ext.
				}
				int contactType = ((Resource) objResource)
														.getContactExtType(survivingContactID);

				// Only contacts on extension type 1 or 3 get class and state handling; any other
				// type falls to the transfer-only branch at the end of the loop.
				if (contactType == 1
						// survive contact on JAL ext.
						|| contactType == 3) {

					rmLog
							.debug("Survival : setAgentStateForNonPCRTransConf . agent has contact of primary/after jal ext ");

					// The state is captured before any setState below, so both the crossing check
					// and the state selection use the state the agent had on entry.
					int rsrcCurrentState = ((Resource) objResource).getState();
					rmLog
							.debug("Survival : setAgentStateForNonPCRTransConf . current state : "
									+ ((Resource) objResource).getStateStr());

					if (((Agent) objResource).getContactInfo(
							survivingContactID) == null) {
						rmLog
								.debug("Survival : setAgentStateForNonPCRTransConf  agent "
										+ ((Agent) objResource).getID()
										+ "do not have contactInfo for surviving contact "
										+ survivingContactID
										+ ". So Adding contact to agent");
						((Agent) objResource).addContact(survivingContact,
								survivingContactClass,
								callObjDataSurvivingCall, false);
						// A contact on extension type 3 is also registered in the JAL table, so
						// later type lookups see it as JALed.
						if (contactType == 3)
							((Agent) objResource)
									.putJALForContact(survivingContactID);// add contact to JALTable.
					}
					ContactInfo survivingContactInfo = ((Agent) objResource)
							.getContactInfo(survivingContactID);

					// The agent is skipped here because every later step dereferences
					// survivingContactInfo.
					if (survivingContactInfo == null) {
						rmLog
								.debug("Survival : ERROR setAgentStateForNonPCRTransConf contactInfo for agent "
										+ ((Agent) objResource).getID()
										+ " and contact "
										+ survivingContactID
										+ " is still null. So ignoring this agent");
						continue;
					}

					// Agent is in NON surviving call
					if (agentsInNonSurvivingCall
							.contains(objResource)
							&& objResource.equals(xingAgent) == false) {
						// Reached only for an agent that is in both calls and is not the crossing
						// agent.
						rmLog
								.debug("Survival : setAgentStateForNonPCRTransConf agent "
										+ ((Agent) objResource).getID()
										+ "is a part of non surviving call.");
						ContactInfo nonSurvivingContactInfo = ((Agent) objResource)
								.getContactInfo(nonSurvivingContactID);
						
						if (nonSurvivingContactInfo == null) {
							rmLog
									.debug("Survival : setAgentStateForNonPCRTransConf contactInfo for agent"
											+ ((Agent) objResource).getID()
											+ " and non surviving contact "
											+ nonSurvivingContactID
											+ " is null");
						} else {
							if (rmLog.isEnabled(XDEBUG3))
								rmLog
										.debug(
												XDEBUG3,
												"Survival : setAgentStateForNonPCRTransConf contactclass for agent"
														+ ((Agent) objResource)
																.getID()
														+ " of non surviving call is "
														+ RIMgr
																.getContactClass(nonSurvivingContactInfo
																		.getContactClass()));
						}

						// The agent keeps its own non-surviving class when the two call classes
						// differ, or when that class differs from the crossing agent's former one.
						// Example: surviving 0 and non-surviving 1 gives the first clause, so an
						// agent holding class 1 gets class 1. With both classes 0 and the agent
						// also at 0, the else branch sets 0. A null nonSurvivingContactInfo always
						// takes the else branch.
						if ((nonSurvivingContactClass != survivingContactClass && nonSurvivingContactInfo != null)
								|| (nonSurvivingContactInfo != null && nonSurvivingContactInfo
										.getContactClass() != xferringAgentNonSurvContactClass)) {
							// Take over the call class of this agent's
							// non-surviving contact.
							int agentNonSurvContantClass = nonSurvivingContactInfo
									.getContactClass();
							survivingContactInfo
									.setContactClass(agentNonSurvContantClass);
							rmLog
									.debug("Survival : setAgentStateForNonPCRTransConf agent is a part of non surviving call. And its a xing to RP scenario so set "
											+ RIMgr
													.getContactClass(agentNonSurvContantClass));
						} else {
							rmLog
									.debug("Survival : setAgentStateForNonPCRTransConf Surviving and Non Surviving calls have same class");
							survivingContactInfo
									.setContactClass(survivingContactClass);
							rmLog
									.debug("Survival : setAgentStateForNonPCRTransConf agent is a part of non surviving call. Set call class as "
											+ RIMgr
													.getContactClass(survivingContactClass));
						}
					} else {
						if (objResource.equals(xingAgent)) {
							rmLog
									.debug("Survival : setAgentStateForNonPCRTransConf agent is Xing");

							// Crossing between a class 0 call and a class 1 or 4
							// call from state 2 marks the contact as NON IAQ.
							if (rsrcCurrentState == 2
									&& ((survivingContactClass == 0
											&& (nonSurvivingContactClass == 1 || nonSurvivingContactClass == 4)) || (nonSurvivingContactClass == 0
											&& (survivingContactClass == 1 || survivingContactClass == 4)))) {
								survivingContactInfo
										.setContactClass(1);
								rmLog
										.debug("Survival : setAgentStateForNonPCRTransConf set contact type as NON IAQ as he is xing to RP");
							} else {
								survivingContactInfo
										.setContactClass(survivingContactClass);
								rmLog
										.debug("Survival : setAgentStateForNonPCRTransConf set contact type as "
												+ RIMgr
														.getContactClass(survivingContactClass)
												+ "");
							}
						} else {
							// Agent is in surviving call
							if (rmLog.isEnabled(XDEBUG3))
								rmLog
										.debug(
												XDEBUG3,
												"Survival : setAgentStateForNonPCRTransConf contactclass for agent"
														+ ((Agent) objResource)
																.getID()
														+ " of  surviving call is "
														+ RIMgr
																.getContactClass(survivingContactInfo
																		.getContactClass()));
							// An agent that was only in the surviving call is reset only when both
							// calls share a class and its current class still equals the crossing
							// agent's former surviving class. In every other case its own class is
							// left as it is.
							if (nonSurvivingContactClass == survivingContactClass
									&& survivingContactInfo.getContactClass() == xferringAgentSurvContactClass) {
								survivingContactInfo
										.setContactClass(survivingContactClass);
								rmLog
										.debug("Survival : setAgentStateForNonPCRTransConf agent is a part of surviving call. set call class as "
												+ RIMgr
														.getContactClass(survivingContactClass));
							} else {
								rmLog
										.debug("Survival : setAgentStateForNonPCRTransConf NOT updating the call class of surviving call for this agent because of xfer to RP scenario");
							}
						}
					}

					// The class settled above, not the passed surviving class, decides the state
					// change below.
					int contactClass = survivingContactInfo.getContactClass();

					// States 4, 9, 5, 7 and 6 are excluded, so an agent already in one of them
					// keeps its state.
					if (contactClass == 0
							&& (rsrcCurrentState != 4
									&& rsrcCurrentState != 9
									&& rsrcCurrentState != 5
									&& rsrcCurrentState != 7
									&& rsrcCurrentState != 6)) {
						rmLog
								.debug("Survival Setting state RESERVED followed by TALKING for "
										+ ((Resource) objResource).getID());

						// Go through the reserved state to talking, then pick
						// the follow-up state from the previous state, auto-work
						// and auto-available.
						((Resource) objResource).setState(
								9,
								0, Resource.NO_ESD_ID);
						((Resource) objResource).setState(
								4, 0,
								esdID);

						// The previous state is read after both transitions, so it reflects
						// whatever setState recorded for them.
						int rsrcPrevState = ((Resource) objResource)
								.getPrevState();
						boolean rsrcAutoAvail = ((Agent) objResource)
								.getAutoAvail();
						// Example: previous state 2, no ESD auto-work and auto-available gives
						// state 5. Auto-work alone gives 7. Not auto-available gives 5.
						// Auto-available with a previous state other than 2 or 8 and no auto-work
						// leaves the agent in state 4.
						if ((rsrcPrevState == 2 || rsrcPrevState == 8)
								&& !(esdAutoWork)
								&& (rsrcAutoAvail)) {
							((Resource) objResource).setState(
									5,
									Resource.NO_REASON_CODE,
									Resource.NO_ESD_ID);
						} else if (esdAutoWork) {
							((Resource) objResource).setState(
									7,
									Resource.NO_REASON_CODE,
									Resource.NO_ESD_ID);
						} else if (!rsrcAutoAvail) {
							((Resource) objResource).setState(
									5,
									Resource.NO_REASON_CODE,
									Resource.NO_ESD_ID);
						}
					} else if (contactClass == 1
							&& rsrcCurrentState != 2
							&& objResource.equals(xingAgent) == false) {
						// Move the agent to state 2 unless another contact on
						// the primary or JAL extension keeps it busy.
						boolean moveToNotReady = true;

						// The agent's `contacts` map is read directly, including the surviving
						// contact, which this method has just classed as 1.
						Iterator itr = ((Agent) objResource).contacts.values()
								.iterator();
						while (itr.hasNext()) {
							ContactInfo cInfo = (ContactInfo) itr.next();
							int cid = cInfo.getContactId().intValue();
							// Skip when surviving and transferred call are one
							// and the same.
							if (!(cid == survivingContactID && cid == nonSurvivingContactID)) {
								if (((Agent) objResource).getContactExtType(cid) == 1
										|| ((Agent) objResource)
												.getContactExtType(cid) == 3) {
									int callClass = cInfo.getContactClass();
									// One contact of class 0, 5 or 3 on extension type 1 or 3 is
									// enough to keep the agent out of state 2, so the scan stops
									// there.
									if (callClass == 0
											|| callClass == 5
											|| callClass == 3) {
										// an existing contact of one of these
										// classes keeps the agent from moving.
										moveToNotReady = false;
										break;
									}
								}
							}
						}

						if (moveToNotReady) {
							((Resource) objResource).setState(
									2,
									0, Resource.NO_ESD_ID);
						}
					}
				} else {
					// For a contact not on extension type 1 or 3, only the crossing agent in a
					// transfer is touched. Its two classes are reset to the passed ones, and its
					// state is left unchanged.
					if (isTransfer && objResource.equals(xingAgent)) {
						ContactInfo survivingContactInfo = ((Agent) objResource)
								.getContactInfo(survivingContactID);
						ContactInfo nonSurvivingContactInfo = ((Agent) objResource)
								.getContactInfo(nonSurvivingContactID);
						if (survivingContactInfo != null) {
							survivingContactInfo
									.setContactClass(survivingContactClass);
						}
						if (nonSurvivingContactInfo != null) {
							nonSurvivingContactInfo
									.setContactClass(nonSurvivingContactClass);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Check whether the agent may move to ready: none of its contacts is on
	 * the primary extension or in the JALed call state.
	 * 
	 * @return - true - no call on the primary extension or JALed
	 */
	public boolean moveToReady() {
		// An agent with no contacts can move to ready.
		boolean canMoveToReady = true;
		Iterator i = contacts.values().iterator();
		while (i.hasNext()) {
			ContactInfo ci = (ContactInfo) i.next();
			// The first contact found on extension type 1 or 3 decides the result, so the scan
			// stops there.
			if ((getContactExtType(ci.getContactId().intValue()) == 1 || getContactExtType(ci
					.getContactId().intValue()) == 3)) {
				canMoveToReady = false;
				break;
			}
		}
		return canMoveToReady;
	}

    /**
     * Check if ALL the contacts of the agent are on a secondary line, that is
     * none of them is on the primary extension or JALed. Contacts whose
     * extension is not known count as secondary.
     * This function do not check for the call state.
     * 
     * @return - true - ALL calls are on secondary extensions.
     */
    private boolean allContactsOnSecondaryLine() {

        // Starting at false means an empty map, or one holding only null entries, returns false
        // rather than true.
        boolean allContactsOnSecondaryExtension = false;
        for (Iterator i = contacts.values().iterator(); i.hasNext();) {

            ContactInfo ci = (ContactInfo) i.next();
            if (ci == null) {
                // skip contacts that are already gone
                continue;
            }
            int contactExtType = getContactExtType(ci.getContactId().intValue());
            // One primary or JAL contact makes the result false whatever was seen before, and the
            // loop stops.
            if ((contactExtType == 1) || contactExtType == 3) {
                allContactsOnSecondaryExtension = false;
                if (rmLog.isEnabled(XDEBUG2)) {
                    rmLog.debug(XDEBUG2, 
                        "allContactsOnSecondaryLine: Agent "
                        + " [" + getID() + "]"
                        + " has call on his IPCC extn"
                        + " or a JALed call."
                        + " So ignoring agent state computation."
                        );
                } // end if
                break;
            } else if (contactExtType == 2) {
                // Type 2 sets true, but a later type 1 or 3 contact still overrides it. Example:
                // types 2 then 3 give false, while types 2 then 0 give true.
                allContactsOnSecondaryExtension = true;
            } else { // extension not known
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug(DEBUG,
                        "allContactsOnSecondaryLine: "
                        + "Extension information for Contact "
                        + "[" + ci.getContactId().intValue() + "] and Agent "
                        + " [" + getID() + "]"
                        + " is not found.");
                } // end if
                // An unknown extension type counts the same as a secondary one.
                allContactsOnSecondaryExtension = true;
            } // end if-else
        } // end for
        return allContactsOnSecondaryExtension;

    } // allContactsOnSecondaryLine()
    
}
