/*
 * Handles the report that an agent joined two calls into one conference. It first checks that the
 * message names two different known contacts. When neither call is the other's parent or child, it
 * drops their parent links, reconciles the two contact classes and spreads the call type logged as
 * PREVIEW. It then copies call data from the consult call onto the original call and sorts the
 * conferenced target into one of three cases: a logged-on agent, a CTI port or an unknown target.
 * For a CTI port it moves the consult call's application contact, calling number, endpoint and
 * session onto the original contact. Finally it updates connected resources and agents, settles
 * the LCS and posts the conference event, plus a disconnect event when the consult call was
 * allocated, to cmMsgQ.
 */
package com.cisco.wf.subsystems.rmcm;
import com.cisco.call.CallDataContext;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.IllegalSessionStateException;
import com.cisco.session.IncompatibleSessionException;
import com.cisco.session.Session;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactConferencedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionConferencedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import java.util.Vector;

/**
    A Resource that represents an agent.
*/
public class Agent extends Resource implements LogLevels, LogRealTimeFailures, Mnemonics,
SessionMsgHandler
{
    /**
     * Queue that takes the conference and disconnect requests posted at the end of
     * processSessionConferencedMsg. It starts as null, so it must be assigned before a conference
     * message reaches either post, since the posts use it without a check.
     */
    protected MsgQ cmMsgQ = null;

    /****************** ASYNCHRONOUS MESSAGE HANDLERS ********************/

    private boolean OVERWRITE_CALLDATA=true;

    /**
        Handle a SessionConferencedMsg.  Reconciles the classes of the original
        and consult contacts, moves call data and session state onto the
        surviving (original) contact, updates the connected resources and
        posts the conference event to the contact manager.

        @param msg    A SessionConferencedMsg giving specifics of the conference
    */

    public synchronized void
    processSessionConferencedMsg (SessionConferencedMsg msg) throws InvalidStateTransitionException {

		// The trace text is built only when XDEBUG is enabled, so the message description is not
		// formatted on the normal path.
		if(rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(this.id).append(" .processSessionConferencedMsg(");
            traceStr.append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        String originalContactId = msg.getContactId();
        String consultContactId = msg.getConsultContactId();
        // Both ids are looked up through ContactMgr, and either lookup may give null. The check
        // below treats a null result as an invalid message.
        Contact originalContact = ContactMgr.getRmCmContact(originalContactId);
        Contact consultContact = ContactMgr.getRmCmContact(consultContactId);
        // This copy of the call data goes into the disconnect event and into addContact for an
        // allocated agent. The callObjData read below comes from the same getter and is the one
        // whose LCS, arbitrary flag and controller get set.
        CallEventData originalCallObjData = msg.getCallObjectData();
        // Both classes start from the message, not from the contacts. The steps below may rewrite
        // them, and their final values both go into the event and choose which branch posts it.
        int originalContactClass = msg.getOriginalContactClass();
        int consultContactClass = msg.getConsultContactClass();
        // The target may be an Agent or another Resource, a String naming a device, or null. The
        // branches below test its runtime type.
        Object conferencedRsrc = msg.getConferencedContactTarget();
        // A message whose ids point to the same contact, or where either id points to nothing, is
        // logged as INVALID_PARAMETER with the original id, and nothing is changed or posted.
        if (originalContact == consultContact || originalContact == null || consultContact == null) {
            rmLog.log("INVALID_PARAMETER", new Object[] {
                    "agent(processSessionConferencedMsg)",
                    "Original and consult contact", originalContactId
                    });
            return;
        }
        // A null target becomes the string "unknown" here. From this point on conferencedRsrc is
        // never null, and the String handling applies to it.
        if (conferencedRsrc == null)
            conferencedRsrc = new String("unknown");
        // numParties is only passed on unchanged into the conference event.
        int numParties = msg.getNumParties();

        int originalContactIdInt = originalContact.getId();
        int consultContactIdInt = consultContact.getId();
        String conferencingRsrcId = msg.getContactTargetId();
        CallEventData callObjData = msg.getCallObjectData();
        // conferencedLCS starts from the message's call data. The CTI-port branch, the
        // queued-state checks and the allocated-agent checks may replace it before setLCS writes
        // it back.
        int conferencedLCS = callObjData.getLCS();
        if(rmLog.isEnabled(XDEBUG4)) {
            rmLog.debug(XDEBUG4, "Agent " + this.id + " .processSessionConferencedMsg() ced.getLCS()=" + conferencedLCS);
        }

        // When the helper judges this an arbitrary conference or transfer, the flag is set on
        // callObjData and travels with it into the posted event.
        if (isArbitraryConferenceOrTransfer(originalContact,
        		originalContactId, consultContact, consultContactClass,
        		consultContactId, conferencingRsrcId)) {
			 callObjData.setArbitraryConfOrTrans(true);
        }
        // Both contacts are assumed to be CallContacts. Any other Contact subtype makes this cast
        // throw ClassCastException.
        CallContact originalCallContact = (CallContact) originalContact;
        CallContact consultCallContact  = (CallContact) consultContact;

        // This flag records that the two calls have no parent-child relation. It later turns on
        // session merging, the queued-state checks on the original call, JAL registration and
        // setAgentStateForNonPCRTransConf.
        boolean nonPCRConferenceFlag = false;
        ContactInfo ciSurvCall = null;
        ContactInfo ciNonSurvCall = null;

        // Survival : Check if there is a PCR between the original and the consult call
        // If the Surviving and the Non Surviving call does not have a Parent Contact relation we
        // need to treat this conference as an arbitrary conference
        if( ((CallContact)consultContact).getParentContact()!=originalContact
        		&& ((CallContact)originalContact).getChildContact() != consultContact) {
            // A relation counts as present if either link holds: the consult call's parent is the
            // original, or the original's child is the consult call. Only when both links are
            // missing is the conference handled as having no relation.
            rmLog.debug("Survival : PCR do not exists between the calls.");
            nonPCRConferenceFlag = true;

            // Remove the relationships with the parent or the child contacts as they are no more valid.
            if(consultContact != null && ((CallContact)consultContact).getParentContact() != null)
				((CallContact)consultContact).setParentContact(null , false);

             // Remove the parent relationship (if present) of the Surviving Call as the
             // original contacts PCR has become invalid
             if(originalContact != null && ((CallContact)originalContact).getParentContact() != null)
				 ((CallContact)originalContact).setParentContact(null , false);

             // The ContactInfo of both calls is taken before any class changes. It is handed to
             // setAgentStateForNonPCRTransConf further down.
             ciSurvCall = getContactInfo(originalContactId);
             ciNonSurvCall = getContactInfo(consultContactId);

             // Reconciles the class pair. When one side is class 0 and the other is 1, 3, 4 or 5,
             // the other side is pulled to 0. Otherwise classes 3, 4 and 5 are folded to 1. For
             // example, original 4 with consult 0 becomes 0 and 0, and original 5 with consult 3
             // becomes 1 and 1. Each branch updates both the local variable and the contact's
             // type.
             if((originalContactClass==1 && consultContactClass==0)||
                (originalContactClass==5 && consultContactClass==0) ||
                (originalContactClass==3 && consultContactClass==0) ||
                (originalContactClass==4 && consultContactClass==0) )
             {

           		rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(originalContactClass)  + " to IAQ for surviving call");
                 ((CallContact)originalContact).setContactType(0);
                 originalContactClass = 0;
             } else if((originalContactClass==0 && consultContactClass==1) ||
                       (originalContactClass==0 && consultContactClass==5)||
                       (originalContactClass==0 && consultContactClass==3) ||
                       (originalContactClass==0 && consultContactClass==4)
                      )
             {
				rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(consultContactClass)  + " to IAQ for non surviving call (Consult)");
				((CallContact)consultContact).setContactType(0);
                consultContactClass = 0;
            } else if((originalContactClass==5 && consultContactClass==1) ||
                      (originalContactClass==3 && consultContactClass==1) ||
                      (originalContactClass==4 && consultContactClass==1)
                     )
            {
				rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(originalContactClass)  + " to NON IAQ for surviving call");
				((CallContact)originalContact).setContactType(1);
                originalContactClass = 1;
            } else if((originalContactClass==1 && consultContactClass==5) ||
                      (originalContactClass==1 && consultContactClass==3 ) ||
                      (originalContactClass==1 && consultContactClass==4 )
                    )
            {
				rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(consultContactClass)  + " to NON IAQ for non surviving call");
				((CallContact)consultContact).setContactType(1);
                consultContactClass = 1;
            } else if((originalContactClass == 5 && consultContactClass == 4)
          			  || (originalContactClass == 4 && consultContactClass == 5)
          			  || (originalContactClass == 5 && consultContactClass == 3)
             		  || (originalContactClass == 3 && consultContactClass == 5)
             		  || (originalContactClass == 3 && consultContactClass == 4)
             		  || (originalContactClass == 4 && consultContactClass == 3)
             		  || (originalContactClass == 4 && consultContactClass == 4)
             		  || (originalContactClass == 5 && consultContactClass == 5)
             		  || (originalContactClass == 3 && consultContactClass == 3)
          			  )
          	 {
              rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(originalContactClass)  + " to NON IAQ for surviving call");
              ((CallContact)originalContact).setContactType(1);
              originalContactClass = 1;
              rmLog.debug("Survival : Changing the Calltype from " + RIMgr.getContactClass(consultContactClass)  + " to NON IAQ for non surviving call");
              ((CallContact)consultContact).setContactType(1);
              consultContactClass = 1;
          	 } else {

          		 // This branch is reached when both classes are 0, both are 1, or either class
          		 // falls outside 0, 1, 3, 4 and 5.
          		 rmLog.debug("Survival : Else condition. This means either both calls are of NON_IAQ type or both calls are of IAQ type ");

				// Both classes may be 1 in the message while the contacts' own types still differ.
				// If one contact type is 0 and the other is 1 or 4, in either order, the original
				// becomes class 0 and the consult becomes class 1. For example, original type 4
				// with consult type 0 ends as 0 and 1.
				if(originalContactClass==1 && consultContactClass==1) {

					if((((CallContact)originalContact).getContactType() == 0  &&  (((CallContact)consultContact).getContactType() == 1 || ((CallContact)consultContact).getContactType() == 4 ) ) || (  (((CallContact)originalContact).getContactType() == 1 ||((CallContact)originalContact).getContactType() == 4) && ((CallContact)consultContact).getContactType() == 0)
						){
						rmLog.debug("Survival : Changing the class of OriginalContactClass as IAQ and ConsultContactClass as Non IAQ");
						originalContactClass = 0;
						((CallContact)originalContact).setContactType(0);
						consultContactClass = 1;
						((CallContact)consultContact).setContactType(1);
					}
				}
          	 }

             // The PREVIEW call type (17) spreads from one call to the other, and the consult call
             // is checked first. Both the ACMI call type and the outbound call type are set on the
             // receiving contact.
             if(((CallContact)consultContact).getACMICallType() == 17) {
               rmLog.debug("Survival : Setting CallType of surviving call to PREVIEW as consult call is of type PREVIEW");
               ((CallContact)originalContact).setACMICallType(17);
               ((CallContact)originalContact).setOutboundCallType(17);
             } else if( ((CallContact)originalContact).getACMICallType() == 17) {
               rmLog.debug("Survival : Setting CallType of non surviving call to PREVIEW as original call is of type PREVIEW");
               ((CallContact)consultContact).setACMICallType(17);
               ((CallContact)consultContact).setOutboundCallType(17);
             }
        }
        else
            rmLog.debug("Survival : PCR exists between the calls");

        // Mark the surviving call as a conference unless it is already a transfer
        if(originalCallContact!=null && originalCallContact.getACMICallType()!=23)
        		originalCallContact.setACMICallType(15);

        // copy the consult contact's data (call data) to the orig contact
        com.cisco.contact.Contact origAppContact = originalContact.getAppContact();

        // Call data contexts are looked up from the application contacts behind each RmCm contact,
        // not from the RmCm contacts themselves.
        CallDataContext origCallDataContext = null;
        com.cisco.contact.Contact consultAppContact = consultContact.getAppContact();

        CallDataContext consultCallDataContext = null;
        origCallDataContext = getCallDataContext(origAppContact);
        consultCallDataContext = getCallDataContext(consultAppContact);

        // The consult context is the source and the original context is the target. The overwrite
        // argument is OVERWRITE_CALLDATA, which is true in this class.
        copyCallData(consultCallDataContext, origCallDataContext, OVERWRITE_CALLDATA, consultContact, originalCallContact);

        // Taken before the branches below, which may replace conferencedRsrc with the string
        // "unknown". It decides whether the LCS fallback near the end queries the target agent.
        boolean confTargetIsAgent = (conferencedRsrc!=null && conferencedRsrc instanceof Agent );

        // check if the conferencedRes's state is logged on (non-logged on agents are also
        // of class Agent)
        if (conferencedRsrc instanceof Resource
                && ((Resource)conferencedRsrc).getState() != 1) {
            ((Resource)conferencedRsrc).getID();

            if(rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is a logged on agent");
                rmLog.debug(traceStr.toString());
            }
            // Only when the original application contact is an AgentCallContact does this path
            // re-link the consult call's child and adjust contact types. In every other case only
            // the local originalContactClass is set to 1, and the contact's type is left as it
            // was.
            if (origAppContact instanceof AgentCallContact) {
            	CallContact childOfConsultContact = (CallContact)consultCallContact.getChildContact();
            	// the consult call may have no child contact
            	if(childOfConsultContact != null) {
	                 	// Links the consult call's child to the original call from both ends, so
	                 	// lookups from either contact find the relation.
	                 	childOfConsultContact.setParentContact(originalCallContact, true);
	                 	originalCallContact.setChildContact(childOfConsultContact, false);

	        		// The child's session hierarchy is rebuilt with getSessionHierarchy and handed
	        		// to Session.getSession.
	        		Object[] sessionHierarchy = getSessionHierarchy(childOfConsultContact, -1, null);
	        		com.cisco.session.Session.getSession(sessionHierarchy);
            	}
                // An original of type 5 paired with a consult of type 0 gives the consult type 5
                // as well. Only the contact's type changes here, and consultContactClass keeps its
                // old value.
                if (originalCallContact.getContactType() == 5
                        && consultCallContact.getContactType() == 0) {
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent: reclassifying RmCm contact ");
                        traceStr.append(consultContact.getICDContactID());
                        traceStr.append( "[").append(consultContact.getICDContactIDStr()).append( "] (" + consultContact.getId() + ") from ");
                        traceStr.append(consultCallContact.getContactType()).append( " to IAQ_CONSULT_CONTACT");
                        rmLog.debug(traceStr.toString());
                    }
                    consultCallContact.setContactType(5);
                }
                // When a relation exists, an original of type 1 or 4 paired with a consult of type
                // 0 swap roles: the original becomes 0 and the consult becomes 4, and the local
                // classes follow. This is skipped for a non-relation conference, because the
                // reconciliation above has already run.
                if ((originalCallContact.getContactType() == 1
                    || originalCallContact.getContactType() == 4)
                            && consultCallContact.getContactType() == 0
                            && !nonPCRConferenceFlag){
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent: reclassifying RmCm contact ");
                        traceStr.append( consultContact.getICDContactID());
                        traceStr.append( "[").append(consultContact.getICDContactIDStr()).append("] (");
                        traceStr.append( consultContact.getId()).append( ") from ").append(consultCallContact.getContactType());
                        traceStr.append( " to NON_IAQ_CONSULT_CONTACT and originalContact to IAQ_CONTACT");
                        rmLog.debug(traceStr.toString());
                    }
                    originalCallContact.setContactType(0);
                    consultCallContact.setContactType(4);
                    originalContactClass = 0;
                    consultContactClass = 4;
                }
            }
            else
            {
            	originalContactClass = 1;
            }

        } else if (conferencedRsrc instanceof String && RsrcMgr.instance().isCTIPort((String)conferencedRsrc)) {

            // The cast is safe here because this branch is entered only for a String that RsrcMgr
            // reports as a CTI port.
            String conferencedRsrcId = (String)conferencedRsrc;
            if(rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is a CTI port");
                rmLog.debug(traceStr.toString());
            }

            // This is the same type swap as in the agent branch, but here it applies whether or
            // not a parent-child relation exists.
            if ((originalCallContact.getContactType() == 1
            	    || originalCallContact.getContactType() == 4)
                    && consultCallContact.getContactType() == 0) {
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Agent: reclassifying RmCm contact ");
                    traceStr.append(consultContact.getICDContactID());
                    traceStr.append( "[").append(consultContact.getICDContactIDStr()).append( "] (").append(
                            consultContact.getId()).append( ") from ").append(consultCallContact.getContactType());
                    traceStr.append( " to NON_IAQ_CONSULT_CONTACT and originalContact to IAQ_CONTACT");
                    rmLog.debug(traceStr.toString());
                }
                originalCallContact.setContactType(0);
                consultCallContact.setContactType(4);
                originalContactClass = 0;
                consultContactClass = 4;
            }
            if(rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is a CTI port");
                rmLog.debug(traceStr.toString());
            }

            // The consult contact's data is copied onto the original before the queued-state
            // checks below read the consult state.
            ContactMgr.copyDataFromConsultToOrigContact(originalCallContact,
                                                        consultCallContact);
            // A consult in IAQ state 2 (logged as QUEUED_WAITING) forces the LCS to 5 and marks
            // the original as conference-queued. In state 3 (QUEUED_ALLOCATED) the original is
            // marked only when the allocated agent has no primary consult contact id. A resource
            // that is not an Agent changes nothing.
            if(consultCallContact.getIaqState() == 2) {
                conferencedLCS = 5;
                if(rmLog.isEnabled(XDEBUG4)) {
                    rmLog.debug(XDEBUG4, "processSessionConferencedMsg(): consultCallContact state= QUEUED_WAITING, conferencedLCS="+conferencedLCS);
                }
                originalCallContact.setConferenceQueued(true);
            } else if( (consultCallContact.getIaqState() == 3) ) {
                Resource allocatedRsrc = consultCallContact.getAllocatedResource();

                if (allocatedRsrc != null) {
                	if(allocatedRsrc instanceof Agent)
                	{
                		Agent ag = (Agent) allocatedRsrc;
                		if(ag.getPrimaryConsultContactIdStr() == null)
                		{
                			originalCallContact.setConferenceQueued(true);
                		}
                	}
                }
                else
                {
                	// With no allocated resource the failure is logged as
                	// ACTION_ON_RESOURCE_FAILED, and the conference-queued flag is left unchanged.
                	StringBuffer traceStr = new StringBuffer("allocatedRsrc is null for consult contact ");
                    traceStr.append( consultContact.getICDContactID());
                    traceStr.append( "[").append(consultContact.getICDContactIDStr()).append("] (");
                    traceStr.append( consultContact.getId()).append( ")");
                    rmLog.log("ACTION_ON_RESOURCE_FAILED", new Object[] {
                        "agent(processSessionConferencedMsg)",
                        "allocatedRsrc is null for consult contact ", consultContact.getICDContactIDStr(), traceStr.toString()});
                }
            }

            // associate the consult call's app contact with the original RmCm contact
            ContactMgr.instance().associateAppWithRmCmContact((com.cisco.call.CallContact)consultAppContact,
                                                    originalCallContact, consultCallContact.getICDContactAdapter());
            // The calling number is read from the original application contact and handed,
            // together with both RmCm contacts, to ContactMgr.setCallingNumber.
            String origCallingNumber = getCallingNumber((com.cisco.call.CallContact)origAppContact);
            ContactMgr.setCallingNumber(originalCallContact, consultCallContact, origCallingNumber);
            // When an endpoint is registered under the consult contact's id string, it is
            // re-registered under the original contact's ICD call contact id. When none is
            // registered, this step is skipped.
            Object resource = ContactMgr.getResourceFromContact(consultContact.getICDContactIDStr());
            if(resource != null) {
                ContactEndpointAssoc.remove(consultContact.getICDContactIDStr());
                ContactEndpointAssoc.add(originalContact.getICDCallContactID(), resource);
            }

            // Session work runs only when the original application contact has a session.
            // Otherwise only a debug trace is written.
            Session finalSession = origAppContact.getSession();
            if (finalSession != null) {

                try {
                    // In a non-relation conference the consult application contact is merged
                    // first. Its exceptions are caught and logged in place, so the sync and
                    // replace steps below still run.
                    if(nonPCRConferenceFlag ) {
                        // Survival : add the consult call to the original call's session

                        try {
                            rmLog.debug("Session handling for SJ/JAL : Adding AppFW Contact of Consult Call to Surviving Call's session");
                            finalSession.mergeContact(consultAppContact);
                        }catch (IllegalContactStateException ilcse) {
                            rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {
                                RsrcMgr.getModuleInfo(), ilcse, finalSession, consultAppContact});
                        } catch (IllegalSessionStateException issex) {
                            rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {
                                RsrcMgr.getModuleInfo(), issex, finalSession});
                        }

                    }
                    if(rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Session ");
                        traceStr.append( finalSession.getId());
                        traceStr.append( " .replaceContact(").append(origAppContact.getId()).append( ", ").append(
                                consultAppContact.getId());
                        traceStr.append( ") in CiscoConferenceStartEv for original call ").append(originalContactIdInt);
                        traceStr.append( " [").append(originalContactId+"]").append( ", consult call ").append(
                                consultContactIdInt);
                        traceStr.append( " [").append(consultContactId ).append( "]").append( ", conferencing resource ").append(
                                conferencingRsrcId);
                        traceStr.append( ", and conferenced resource ").append(conferencedRsrcId);
                        rmLog.debug(traceStr.toString());
                    }

                    // sync up call contact info with that of the app contact
                    originalCallContact.setSeqNum(origAppContact.getSeqNum());

                    // sync up session data
                    originalCallContact.setSessionId(finalSession.getId());
                    // If replaceAppContactsInSession or the merge throws, the catches below log
                    // the exception and processing carries on after the block. The sequence number
                    // and session id set above stay in place.
                    ContactMgr.instance().replaceAppContactsInSession(origAppContact, consultAppContact, finalSession);
                } catch ( IncompatibleSessionException e) {
                    rmLog.log("INCOMPATIBLE_SESSION_EXCEPTION", new Object[] {
                        RsrcMgr.getModuleInfo(), e, finalSession, origAppContact});
                } catch (IllegalSessionStateException isse) {
                    rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {
                        RsrcMgr.getModuleInfo(), isse, finalSession});
                } catch (IllegalContactStateException icse) {
                    rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {
                        RsrcMgr.getModuleInfo(), icse, finalSession, consultAppContact});
                    }
            } else {
                if(rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("origAppContact.getSession() is null");
                    rmLog.debug(traceStr.toString());
                }
            }

            // After the session handling, an original application contact that is an
            // AgentCallContact is moved to its disconnected state.
            if(origAppContact instanceof AgentCallContact) {
                ((AgentCallContact) origAppContact).disconnected();
            }
        } else if ((conferencedRsrc instanceof Resource
                    && ((Resource)conferencedRsrc).getState() == 1) ||
                  (conferencedRsrc instanceof String)
        ) {
            // Not a logged-on agent and not a CTI port: the conferenced resource is unknown
            if(rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is uknown (1)");
                rmLog.debug(traceStr.toString());
            }
            // A Resource in state 1 (a logged-out agent) or a String that is not a CTI port ends
            // up here. Replacing it with "unknown" routes it through the String handling further
            // down.
            conferencedRsrc = new String("unknown");
        } else {
            if(rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("conferencedRes is uknown (2)");
                rmLog.debug(traceStr.toString());
            }
            // Because conferencedRsrc is never null at this point, this case covers only objects
            // that are neither a Resource nor a String.
            conferencedRsrc = new String("unknown");
        }

        // In a non-relation conference whose target is not a CTI port, the original call's own IAQ
        // state is checked the way the CTI branch checks the consult call. State 2 sets the LCS to
        // 5 and marks the original conference-queued. State 3 marks it only when the allocated
        // agent has no primary consult contact id.
        if(nonPCRConferenceFlag && (!(conferencedRsrc instanceof String) || !RsrcMgr.instance().isCTIPort((String)conferencedRsrc))) {

            if(originalCallContact.getIaqState() == 2) {
                conferencedLCS = 5;
                originalCallContact.setConferenceQueued(true);
                rmLog.debug("Survival : processSessionConferencedMsg(): original Contact state= QUEUED_WAITING, conferencedLCS="+conferencedLCS);
            }
            if( (originalCallContact.getIaqState() == 3) ) {
                Resource allocatedRsrc = originalCallContact.getAllocatedResource();
                if(allocatedRsrc != null){
                	rmLog.debug("Survival : processSessionConferencedMsg(): original Contact state= QUEUED_ALLOCATED");
	                if(allocatedRsrc instanceof Agent)
	            	 {
                		Agent ag = (Agent) allocatedRsrc;
                		rmLog.debug("Survival : processSessionConferencedMsg(): ag ="+ag.getID());
                       	if(ag.getPrimaryConsultContactIdStr() == null) {
                        		originalCallContact.setConferenceQueued(true);
                        		rmLog.debug("Survival : processSessionConferencedMsg(): setting conferenced flag to true");
                       	}
                       	else
                       		rmLog.debug("Survival : processSessionConferencedMsg(): ag.getPrimaryConsultContactIdStr() != null. The call will be ringing at allocated agent extension");
	            	 }
            	}
            }
        }


       // Survival : merge the consult call's session data into the surviving call's session
       if (nonPCRConferenceFlag) {

	       	// The consult contact is merged here only when both application contacts are
	       	// AgentCallContacts in the AnsweredImpl state. In that case the consult is moved to
	       	// disconnected before it joins the original's session. When either contact is not
	       	// answered, only their states are logged.
	       	if( origAppContact instanceof AgentCallContact && consultAppContact instanceof AgentCallContact) {
	       		rmLog.debug("Survival : processSessionConferencedMsg():Both calls are AgentCallContacts");

	       		if ((origAppContact.getState() instanceof com.cisco.call.CallContact.AnsweredImpl ) && (consultAppContact.getState() instanceof com.cisco.call.CallContact.AnsweredImpl ) ) {

	       			rmLog.debug("Survival : processSessionConferencedMsg():Both calls are in ANSWERED state");
	       			Session finalSession = origAppContact.getSession();
	       			rmLog.debug("Survival : processSessionConferencedMsg():moving Consult calls AppFW contact to disconnected state");
	       			((AgentCallContact)consultAppContact).disconnected();
	       			if (finalSession != null) {
	       			try {
	       				finalSession.mergeContact(consultAppContact);
	       			} catch (IllegalContactStateException ilcse) {
	       				rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {
	                        RsrcMgr.getModuleInfo(), ilcse, finalSession, consultAppContact});
	       			} catch (IllegalSessionStateException issex) {
	       				rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {
	                        RsrcMgr.getModuleInfo(), issex, finalSession});
	       			}
	       			}
	       		} else {
		       		rmLog.debug("Survival : processSessionConferencedMsg():Both calls are NOT in ANSWERED state. Ignoring merge of session data");
		       		rmLog.debug("Survival : processSessionTransferredMsg():Surviving Call's state :"+origAppContact.getState().getName());
		       		rmLog.debug("Survival : processSessionTransferredMsg():Non Surviving Call's state :"+consultAppContact.getState().getName());
	       		}
	       	}
	       	else if((Object) origAppContact instanceof JTAPICallContact) {
	       		rmLog.debug("Survival : processSessionConferencedMsg(): Surviving call is a JTAPICallContact");
	       		Session finalSession = origAppContact.getSession();
	       		if(consultAppContact instanceof AgentCallContact) {
	       			rmLog.debug("Survival : processSessionConferencedMsg(): calling merge for merging session data");
	       			((AgentCallContact)consultAppContact).disconnected();
	       			if (finalSession != null) {
	       			try {
	       				finalSession.mergeContact(consultAppContact);
	       			} catch (IllegalContactStateException ilcse) {
	       				rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[] {
	                        RsrcMgr.getModuleInfo(), ilcse, finalSession, consultAppContact});
	       			} catch (IllegalSessionStateException issex) {
	       				rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[] {
	                        RsrcMgr.getModuleInfo(), issex, finalSession});
	       			}
	       			}
	       		}
	       		else
	       			rmLog.debug("Survival : processSessionConferencedMsg(): consult call not instanceof AgentCallContact, so not calling mergeContact");
	       	}

		}
		// PCR Issue
		if(nonPCRConferenceFlag)
		{
			// JAL is registered when one side has extension type 1 or 3 and the other has type 2,
			// in either order. For example, original 3 with consult 2 calls putJALForContact with
			// the original's ICD id.
			int originalExtType = getContactExtType(originalContact.getICDContactID());
			int consultExtType = getContactExtType(consultContact.getICDContactID());
			if(((originalExtType == 1 || originalExtType == 3) && consultExtType == 2) ||
			   ((consultExtType == 1 || consultExtType == 3) && originalExtType == 2))
			{
				putJALForContact(originalContact.getICDContactID());
			}
		}

        // Chooses how the event is posted. The first branch takes a consult of class 5 or 4, or
        // any pair where both classes are 0 or 1. For example, original 0 with consult 3, or
        // original 5 with consult 0, falls to the else branch.
        if ((consultContactClass == 5) ||(consultContactClass == 4) || (consultContactClass == 0 && originalContactClass == 0) || (consultContactClass == 0 && originalContactClass == 1)
             || (consultContactClass == 1 && originalContactClass == 1) || (consultContactClass == 1 && originalContactClass == 0)) {
            if (conferencedRsrc instanceof Resource) {
                Resource theConferencedRsrc = (Resource)conferencedRsrc;

                // addContact is called only for an Agent target, so for any other Resource
                // originalContactInfo stays null. That resource is still added to the original's
                // connected list when the consult leg was connected.
                ContactInfo originalContactInfo = null;
                if (theConferencedRsrc instanceof Agent) {
                	originalContactInfo =
                    ((Agent)theConferencedRsrc).addContact(originalContact,
                    originalContactClass, originalCallObjData, false);
                }
                // only mark the original contact connected if the consult contact
                // was connected to the conferenced resource
                ContactInfo consultContactInfo = theConferencedRsrc.getContactInfo(consultContactId);
                if (consultContactInfo != null ) {
                    if(consultContactInfo.getIsConnected() == true) {
                        if (originalContactInfo != null)
                            originalContactInfo.setIsConnected(true);
                        ((CallContact)originalContact).addConnectedResource(theConferencedRsrc);
                    }
                } else {
                    if (rmLog.isEnabled(DEBUG))
                        rmLog.debug("in processSessionconferenced, consultcontactinfo is null");
                }

            }

            // This covers a String target, including "unknown". The target is moved from the
            // consult contact's connected resources to the original contact's.
            if (conferencedRsrc instanceof String) {
                if (consultContact != null) {
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Removing resource ");
                        traceStr.append(conferencedRsrc);
                        traceStr.append(" from contact ").append(consultContact.getICDContactID())
                                .append("'s list of connected resources");
                        rmLog.debug(traceStr.toString());
                    }
                    ((CallContact)consultContact).removeConnectedResource(conferencedRsrc);
                }
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Adding resource ");
                    traceStr.append(conferencedRsrc);
                    traceStr.append(" from contact ").append(originalContact.getICDContactID())
                    .append("'s list of connected resources");
                    rmLog.debug(traceStr.toString());
                }
                ((CallContact)originalContact).addConnectedResource(conferencedRsrc);

                // Agents added to connAgents below are the ones passed with the conference event.
                Vector connAgents = ((CallContact)originalContact).getConnectedAgents();

                // For a consult in state 3 whose allocated resource is an Agent with its primary
                // consult contact among active calls, that agent is added to connAgents once. The
                // LCS comes from the agent's primary consult call only when that call's caller
                // string equals the target.
                if( ((CallContact)consultContact).getIaqState() == 3) {
                    Resource allocatedRsrc = ((CallContact)consultContact).getAllocatedResource();

                    if(allocatedRsrc instanceof Agent)
                    {
                	    Agent ag = (Agent) allocatedRsrc;
                	    int agPrimaryConsultCallId = ag.getPrimaryConsultContactId();
                	    if (ag.isPrimaryConsultContactIdInActiveCalls()) {
                	    	// take the LCS from the allocated agent's primary consult call
                	    	// when its caller is the conferenced resource
                		    if (ag.getPrimaryConsultCallerStr().equals(conferencedRsrc)) {
                			    conferencedLCS = RIMgr.instance().getLCS(ag, agPrimaryConsultCallId);
                			    if (rmLog.isEnabled(XDEBUG4)) {
                			        rmLog.debug(XDEBUG4, "processSessionConferencedMsg(): consultCallContact state=QUEUED_ALLOCATED, conferencedLCS ="+conferencedLCS);
                			    }
                		    } else {
                			if (rmLog.isEnabled(DEBUG)) {
                        		    StringBuffer traceStr = new StringBuffer("Agent ");
                        		    traceStr.append(getID()).append( ".processSessionConferencedMsg() ");
                        		    traceStr.append("conferencedRsrc to is: ").append( conferencedRsrc);
                        		    traceStr.append(" and calling address of primary consult for agent ").append( ag.getID());
                        		    traceStr.append(" is: ").append( ag.getPrimaryConsultCallerStr());
                        		    rmLog.debug(traceStr.toString());
                			}
                	    	    }
                        	    if (!connAgents.contains(ag)) {
                        		connAgents.addElement(ag);
                        		if (rmLog.isEnabled(DEBUG)) {
                        		    StringBuffer traceStr = new StringBuffer("Agent ");
                        		    traceStr.append(getID()).append(".processSessionConferencedMsg() ");
                        		    traceStr.append("Adding agent ").append(ag.getID());
                        		    traceStr.append(" to connAgents vector ");
                        		    rmLog.debug(traceStr.toString());
                        		}
                        	    }
                	    }
                    }
                }
                if(nonPCRConferenceFlag)
                {
                    // The same collection is done for the original call's allocated agent when the
                    // target is not a CTI port. Here the agent's LCS is only logged, and
                    // conferencedLCS is left as it was.
                    if(((CallContact)originalContact).getIaqState() == 3
                    		&& (!(conferencedRsrc instanceof String) || !RsrcMgr.instance().isCTIPort((String)conferencedRsrc))
                    		) {
                        Resource allocatedRsrc = ((CallContact)originalContact).getAllocatedResource();
                        if(allocatedRsrc instanceof Agent) {
                        	Agent ag = (Agent) allocatedRsrc;
                        	int agPrimaryConsultCallId = ag.getPrimaryConsultContactId();
                        	if (ag.isPrimaryConsultContactIdInActiveCalls()) {
                        		rmLog.debug("LCS : "+ conferencedLCS+"  LCS of consult call "+RIMgr.instance().getLCS(ag, agPrimaryConsultCallId));
                        		if(!connAgents.contains(ag)) {
                        			connAgents.addElement(ag);
                        			if (rmLog.isEnabled(DEBUG)) {
                        				StringBuffer traceStr = new StringBuffer("Survival Agent ");
                        				traceStr.append(getID()).append(".processSessionConferencedMsg() ");
                        				traceStr.append("Adding agent ").append(ag.getID());
                        				traceStr.append(" to connAgents vector ");
                        				rmLog.debug(traceStr.toString());
                        			}
                        		}
                        	}
                        }
                    }
                    // The ESD is taken from the original contact first and from the consult
                    // contact as a fallback. The ESD id stays NO_ESD_ID and autowork stays false
                    // when neither contact has one.
                    boolean esdAutoWork = false;
                    ESD selectedEsd = ((CallContact)originalContact).getSelectedEsd();
                    if (selectedEsd != null) {
                        esdAutoWork = selectedEsd.getAutoWork();
                    } else {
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
                    // Hands the reconciled classes, both contacts, the call data, this agent, both
                    // connected-agent lists, the ESD settings and the ContactInfo captured earlier
                    // to the agent-state update.
                    setAgentStateForNonPCRTransConf(originalContactClass,consultContactClass, originalContact, consultContact, callObjData,this, esdAutoWork, connAgents,connAgentsNonSurvivingCall,esdID, false, ciSurvCall, ciNonSurvCall);
                }

                // If no LCS is set and the conferenced resource is an agent, take the LCS of
                // the agent's leg of the consult call, falling back to the original call
                if (conferencedLCS == 65535 && confTargetIsAgent) {
                    if(consultContact != null) {
                        if (rmLog.isEnabled(XDEBUG3)) {
                            rmLog.debug(XDEBUG3, "Agent "+this.id+" .processSessionConferencedMsg: confTargetIsAgent using finalContact case, conferencedLCS="+conferencedLCS);
                        }
                        // The lookup tries the agent's leg of the consult call first and then its
                        // leg of the original call. If neither yields a value, the LCS stays 65535
                        // and is written back as 65535.
                        conferencedLCS = RIMgr.instance().getLCS((Agent)conferencedRsrc, consultContact.getICDContactID());
                        if(conferencedLCS == 65535) {
                            conferencedLCS = RIMgr.instance().getLCS((Agent)conferencedRsrc, originalContact.getICDContactID());
                            if (rmLog.isEnabled(XDEBUG3)) {
                                rmLog.debug(XDEBUG3, "Agent "+this.id+" .processSessionConferencedMsg: confTargetIsAgent using originalContact case, conferencedLCS="+conferencedLCS);
                            }
                        }
                    }
                }
                // The LCS, the conference controller (this agent) and the controller extension,
                // taken from the event device, are all set before the post, so the event carries
                // them.
                callObjData.setLCS(conferencedLCS);
		 callObjData.setConferenceController(this);
                 ((CallContact)originalContact).setControllerExtension(callObjData.getEventDevice());

                // The event carries the reconciled classes, not the ones in the message, along
                // with the connAgents built above.
                cmMsgQ.post(new CMFireContactConferencedEventReqMsg(
                                originalContact, consultContact, this,
                                conferencedRsrc, originalContactClass,
                                consultContactClass, numParties, msg.getDate(),
                                connAgents, callObjData));

                // When the consult call is in state 3, a disconnect event for the target is posted
                // with the consult's connected agents and the original call data. The allocated
                // resource is then given the original contact and releases the consult contact.
                // That resource is cast to Agent, so it must be one.
                int consultContactState =  ((CallContact)consultContact).getIaqState();
                if( consultContactState== 3) {
                    cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(consultContact,
                                    conferencedRsrc, 0, msg.getDate(),
                                    ((CallContact)consultContact).getConnectedAgents(), originalCallObjData));
                    Resource allocatedRsrc = ((CallContact)consultContact).getAllocatedResource();
                    if(allocatedRsrc != null) {
                        ContactInfo originalContactInfo = null;
                        originalContactInfo =
                            ((Agent)allocatedRsrc).addContact(originalContact,
                              originalContactClass, originalCallObjData, false);
                        allocatedRsrc.removeContact(consultContactId);
                        allocatedRsrc.removeContact(consultContactId);
                    }
                }

            } else {
                // In this branch only an Agent target is added to the original's connected
                // resources. That agent is then asked to update its extension type using both ICD
                // contact ids.
                if (conferencedRsrc != null && conferencedRsrc instanceof Agent) {
                    if (rmLog.isEnabled(DEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Adding resource ");
                        traceStr.append(conferencedRsrc);
                        traceStr.append(" to contact ").append(originalContact.getICDContactID())
                                .append( "'s list of connected resources");
                        rmLog.debug(traceStr.toString());
                    }
                    ((CallContact)originalContact).addConnectedResource(conferencedRsrc);
                    ((Agent)conferencedRsrc).updateExtTypeOfContact(originalContact.getICDContactID(),
                                                        consultContact.getICDContactID());
                }

                // agents connected to the original call
                Vector connAgents = ((CallContact)originalContact).getConnectedAgents();

                // This repeats the ESD selection and agent-state update of the first branch,
                // without the allocated-agent collection.
                if(nonPCRConferenceFlag)
                {
                    boolean esdAutoWork = false;
                    ESD selectedEsd = ((CallContact)originalContact).getSelectedEsd();
                    if (selectedEsd != null) {
                        esdAutoWork = selectedEsd.getAutoWork();
                    } else {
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
                    setAgentStateForNonPCRTransConf(originalContactClass,consultContactClass, originalContact, consultContact, callObjData, this, esdAutoWork, connAgents,connAgentsNonSurvivingCall,esdID, false, ciSurvCall, ciNonSurvCall);
                }
                if (conferencedLCS == 65535 && confTargetIsAgent) {
                    if(consultContact != null) {
                        if (rmLog.isEnabled(XDEBUG3)) {
                            rmLog.debug(XDEBUG3, "Agent "+this.id+" .processSessionConferencedMsg: confTargetIsAgent using finalContact case, conferencedLCS="+conferencedLCS);
                        }
                        conferencedLCS = RIMgr.instance().getLCS((Agent)conferencedRsrc, consultContact.getICDContactID());
                        if(conferencedLCS == 65535) {
                            conferencedLCS = RIMgr.instance().getLCS((Agent)conferencedRsrc, originalContact.getICDContactID());
                            if (rmLog.isEnabled(XDEBUG3)) {
                                rmLog.debug(XDEBUG3, "Agent "+this.id+" .processSessionConferencedMsg: confTargetIsAgent using originalContact case, conferencedLCS="+conferencedLCS);
                            }
                        }
                    }
                }

                callObjData.setLCS(conferencedLCS);
		 callObjData.setConferenceController(this);
                ((CallContact)originalContact).setControllerExtension(callObjData.getEventDevice());

                // Only the conference event is posted here. There is no disconnect event and no
                // change to an allocated resource.
                cmMsgQ.post(new CMFireContactConferencedEventReqMsg(
                                originalContact, consultContact, this,
                                conferencedRsrc, originalContactClass,
                                consultContactClass, numParties, msg.getDate(), connAgents, callObjData));
            }
        }
    } // processSessionConferencedMsg()

}
