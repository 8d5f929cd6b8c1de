package com.cisco.wf.subsystems.rmcm;
import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataInfo;
import com.cisco.executor.ClockDaemon;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.Session;
import com.cisco.util.ReasonCodes;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.msgs.CTISystemEventMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactCreatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.DeviceOutOfServiceMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSessionOfferedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionOfferedMsg;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Agent resource that reacts to device out-of-service messages and to inbound and outbound
 * session-offered messages, creating the contact and posting its created event when none exists
 * yet.
 */
public class Agent extends Resource implements ReasonCodes, LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler {

    protected String iaqExtn;
    protected MsgQ cmMsgQ = null;

    /**
     * -1 means no primary consult call is saved; this field and the two strings below are always
     * set and cleared together.
     */
    private int primaryConsultContactId = -1; // this is the int-value of the
    // callId

    private String primaryConsultContactIdStr = null; // primary consult call id

    private String primaryConsultCallerStr = null; // primary consult call caller

    /**
     * Holds the reason code chosen by the last out-of-service message; it is reset before each
     * mapping so an earlier code never carries over.
     */
    private int deviceOffReasonCode = Resource.NO_REASON_CODE;

    // members for redirect on forward timeout
    private Object redirectFwdLock = null;
    private ClockDaemon redirectFwdClockDaemon = null;
    private Hashtable redirectFwdTimerTable = null;


    private DecimalFormat timezoneFormat;


    /**
     * Maps the message reason code to a device state and reason code, moves the agent state if
     * needed, then posts an out-of-service system event unless the reason code is 9.
     */
    private void processDeviceOutOfSrvMsg(DeviceOutOfServiceMsg msg)
    throws InvalidStateTransitionException {
        if (rmLog.isEnabled( XDEBUG )) {
            StringBuffer traceStr = new StringBuffer( "Agent " );
            traceStr.append( id ).append( " .processDeviceOutOfSrvMsg(" ).
            append( msg.getDescription() ).append( ")" ).
            append( ", current device state:" ).
            append(convertDeviceStateToStr( getDeviceState() ));
            rmLog.debug( XDEBUG, traceStr.toString() );
        }
        // Nothing to do when the device state is 0
        if ( getDeviceState() == 0 ) {
            return;
        }
        // Device state 1 is the default; reason codes 10 and 11 below overwrite it with 4 and 5.
        setDeviceState( 1 );
        deviceOffReasonCode = Resource.NO_REASON_CODE;
        switch( msg.getReasonCode() ) {
            case 0 :
            case 3 :
            case 4 :
            case 6 :
            case 7 :
                deviceOffReasonCode = 32759;
                break;
            case 1 :
            case 2 :
            case 5 :
                deviceOffReasonCode = 32757;
                break;
            case 10 :
                deviceOffReasonCode = 32754;
                // Changing the device state
                setDeviceState( 4 );
                break;
            case 11 :
                deviceOffReasonCode = 32753;
                // Changing the device state
                setDeviceState( 5 );
                break;
            default :
                deviceOffReasonCode = Resource.NO_REASON_CODE;
                break;
        }
        // Agents in states 3, 9 or 2 all end in state 2; any other state outside this list and the
        // one below is left unchanged.
        if ( (state == 3)
                || (state == 9)
                || (state == 2) ) {
            // Follow the agent off the network.
            if ( state == 3 ) {
                removeRsrcFromAllArls();
            }
            setState( 2, deviceOffReasonCode,
                            Resource.NO_ESD_ID );
        } else if ( (state == 4)
                || (state == 5)
                || (state == 7)
                || (state == 6) ) {
            rmLog.log( "UNEXPECTED_MSG", new Object[] {
                            RsrcMgr.getModuleInfo(), msg.getDescription(),
                            "The resource is in Talking state" } );
            // State 6 is logged but kept; states 4, 5 and 7 move to state 5.
            if (state != 6)
            {
                setState(5, deviceOffReasonCode, Resource.NO_ESD_ID);
            }
        }
        // Reason code 9 falls into the default case, so the state changes above still apply with
        // no reason code, but no system event is posted.
        if ( msg.getReasonCode() == 9 ) {
            return;
        }
        // Post system event.
        sendSystemInstEvent( false );
    }

    /**
     * Post an in-service / out-of-service system event for this agent
     * @param isInService true if in-service event; false if out-of-service
     */
    private void sendSystemInstEvent(boolean isInService) {
        SubsystemRmCm rmcmSS = SubsystemRmCm.instance();
        // 11 marks in-service and 10 out-of-service; the event always lists only this agent.
        int instStatus = isInService ? 11
                                : 10;
        Vector connAgents = new Vector();
        connAgents.add(this);
        CTISystemEventMsg sysEvent = new CTISystemEventMsg(
                31,
                rmcmSS.getCTIState(rmcmSS.getState()),
                new Date(),
                instStatus,
                0,
                0,
                0,
                76,
                "",
                iaqExtn,
                connAgents);
        // Post the system event.
        postCTIMessage(sysEvent);
    }

    /**
     * Returns false, so the caller drops the message, when the called address maps to a known
     * resource in any state other than 1 or is a CTI route point. An address that maps to no
     * resource returns true.
     */
    private boolean isDestinationNonAgent( String msgProcessing,
                                           Resource rsrc,
                                           String contactId,
                                           String calledAddr ) {
        boolean retVal = true;
        // The event is ignored here when the called address belongs to a
        // resource that is not in state 1, or when it is a CTI route point.
        String calledRsrcId = RIMgr.instance().getResID( calledAddr );
        Resource calledRsrc = RsrcMgr.instance().getResource( calledRsrcId );
        if ( ((calledRsrc != null) && (calledRsrc.getState() != 1)) || RsrcMgr.instance().isCTIRoutePoint(calledAddr) ) {
            retVal = false;
            if ( rmLog.isEnabled( DEBUG ) ) {
                StringBuffer traceStr = new StringBuffer( "Agent " );
                traceStr.append( msgProcessing ).append( " " ).
                append( contactId ).append( " " ).append( rsrc.getID() ).
                append(
                    " being ignored because dest isn't a non-agent or a logged-out agent" );
                rmLog.debug( DEBUG, traceStr.toString() );
            }
        }
        return retVal;
    }

    private boolean isRmCmContactNull( String msgProcessing,
                                       Resource rsrc,
                                       String contactId,
                                       Contact contact ) {
        // True means the caller stops: there is no RmCm contact for the call.
        boolean retVal = false;
        if ( contact == null ) {
            retVal = true;
            if ( rmLog.isEnabled( DEBUG ) ) {
                StringBuffer traceStr = new StringBuffer( "Agent " );
                traceStr.append( msgProcessing ).append( " " ).
                append( contactId ).append( " " ).append( rsrc.getID() ).
                append( " being ignored because RmCm is null" );
                rmLog.debug( DEBUG, traceStr.toString() );
            }
        }
        return retVal;
    }

    private boolean isNonIAQContactToUnobservedParty( String msgProcessing,
                                                      Resource rsrc,
                                                      String contactId,
                                                      int callClass ) {
        // True means the caller stops: only classes 1 and 4 return true.
        boolean retVal = true;
        if ( (callClass != 1)
                && (callClass != 4) ) {
            retVal = false;
            if ( rmLog.isEnabled( DEBUG ) ) {
                StringBuffer traceStr = new StringBuffer( "Agent " );
                traceStr.append( msgProcessing ).append( " " ).
                append( contactId ).append( " " ).append( rsrc.getID() ).
                append( " being ignored because it isn't for non-IAQ call" );
                rmLog.debug( DEBUG, traceStr.toString() );
            }
        }
        return retVal;
    }

    // -------------------------------------------------------------------
    //                  Session Message Handler
    // -------------------------------------------------------------------

    @Override
    public synchronized void processOutboundSessionOfferedMsg( OutboundSessionOfferedMsg msg )
    throws InvalidStateTransitionException {
        String operation = "processOutboundSessionOfferedMsg";
        if ( rmLog.isEnabled( XDEBUG ) ) {
            StringBuffer traceStr = new StringBuffer( "Agent " );
            traceStr.append( id ).append( " " ).append( operation ).
            append( "(" ).append( msg.getDescription() ).append( ")" );
            rmLog.debug( XDEBUG, traceStr.toString() );
        }
        String rsrcId = msg.getContactTargetId();
        Resource rsrc = RsrcMgr.instance().getResource( rsrcId );
        String contactId = msg.getContactId();
        String calledAddr = msg.getCallObjectData().getCalledDevice();
        if ( (calledAddr == null) && rmLog.isEnabled( DEBUG ) ) {
            StringBuffer traceStr = new StringBuffer( "Agent " );
            traceStr.append( id ).append( " " ).append( operation ).
            append( "(" ).append( msg.getDescription() ).append( ")" );
            traceStr.append( " - getCalledAddress returned NULL for this call." );
            rmLog.debug( DEBUG, traceStr.toString() );
        }
        if ( !isDestinationNonAgent( operation, rsrc, contactId, calledAddr ) ) {
            return;
        }
        String mappingId = msg.getCallObjectData().getCallID().toString();
        Contact contact = ContactMgr.getRmCmContact( mappingId );
        if ( isRmCmContactNull( operation, rsrc, contactId, contact ) ) {
            return;
        }
        if ( isNonIAQContactToUnobservedParty( operation, rsrc, contactId,
                        msg.getContactClass() ) ) {
            return;
        }
        com.cisco.contact.Contact appContact = null;
        appContact = contact.getAppContact();
        // Contacts whose app contact is external are dropped here; only the rest reach the common
        // handler.
        if ( (appContact != null) && ContactMgr.isAppContactExternal( appContact ) ) {
            if ( rmLog.isEnabled( DEBUG ) ) {
                StringBuffer traceStr = new StringBuffer(
                                "OutboundSessionOfferedMsg being ignored because appContact for RmCmContact [" );
                traceStr.append( contact.getContactId() ).append(
                                "] is of type (JTAPI/SIP)CallContact" );
                rmLog.debug( traceStr.toString() );
            }
            return;
        }
        else {
            // The call object data is passed twice, as the call data and as the data for the
            // session-offered event.
            processSessionOfferedMsgCommon( contact, msg.getContactClass(), msg.getSecondaryContactId(), msg.getCallObjectData(), msg.getDescription(), msg.getDate(), msg.getCallObjectData() );
        }
    }

    @Override
    public synchronized void processSessionOfferedMsg(SessionOfferedMsg msg)
    throws InvalidStateTransitionException {
        // Locks are nested as this agent's monitor, then redirectFwdLock; taking them in the other
        // order elsewhere could deadlock. redirectFwdLock must be set before any message arrives,
        // since synchronizing on null throws NullPointerException.
        synchronized (redirectFwdLock) {
            String operation = "processSessionOfferedMsg";
            if (rmLog.isEnabled(XDEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(" ").append(operation).append("(").append(msg.getDescription()).append(")");
                rmLog.debug(XDEBUG, traceStr.toString());
            }
            // Clear the saved primary consult call data
            if (this.getState() != 9 || msg.getContactClass() == 2) {
                primaryConsultContactId = -1;
                primaryConsultContactIdStr = null;
                primaryConsultCallerStr = null;
            }
            String rsrcId = msg.getContactTargetId();
            Resource rsrc = RsrcMgr.instance().getResource(rsrcId);
            int callClass = msg.getContactClass();
            // this is the callIdinformation that CallEventData provides
            CallEventData callObjData = msg.getCallObjectData();
            String callId = callObjData.getCallID().toString();
            addActiveCall(callId);
            int callIDInt = new CallContactID(callObjData.getCallID()).intValue();
            String callerID = callObjData.getCallingDevice();
            if (rmLog.isEnabled(DEBUG)) {
                rmLog.debug("callId is: " + callId + " callIDInt is:" + callIDInt + "callerID is:" + callerID);
            }
            // Cancel a pending redirect on forward timer for this call
            Object timer = redirectFwdTimerTable.get(callId);
            if (timer != null) {
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Cancelling redirectFwd timer for contact:" + callId);
                }
                redirectFwdClockDaemon.cancel(timer);
                redirectFwdTimerTable.remove(callId);
            }
            Object mappingIdObj = callObjData.getCallID();
            String icdContactIDStr = null;
            // Class 2 has no null check: the target resource and its IAQ contact for this call
            // must exist.
            if (callClass == 2) {
                Contact icdContact = rsrc.getIAQContact(callId);
                com.cisco.contact.Contact appContact = icdContact.getAppContact();
                // The session is looked up by the implementation id of the app contact
                mappingIdObj = appContact.getImplId();
                icdContactIDStr = icdContact.getICDContactIDStr();
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Agent:processSessionOfferedmsg: IcdContactIDStr " + "when callClass==PRIMARY_CONSULT_CONTACT is:"
                            + icdContactIDStr);
                }
                // since this is a consult-queued call,
                // lets save these values;
                primaryConsultContactId = callIDInt;
                primaryConsultContactIdStr = callId;
                primaryConsultCallerStr = callerID;
            } else {
                icdContactIDStr = mappingIdObj.toString();
            }
            // 180000 ms is 3 minutes, used for call control types 0 and 1; any other type leaves
            // the timeout at 0.
            long sessionTimeout = 0;
            if (SubsystemRmCm.instance().getCallControlType() == 0) {
                sessionTimeout = 180000L;
            } else if (SubsystemRmCm.instance().getCallControlType() == 1) {
                sessionTimeout = 180000L;
            }
            Session session = Session.getSession(mappingIdObj, sessionTimeout);
            Contact callContact = ContactMgr.getRmCmContact(icdContactIDStr);
            // A contact and its created event are made only on the first offer for this id; later
            // offers reuse the existing contact.
            if (callContact == null) {
                SIPOutboundDialingListData agentOBDialingListData = RIMgr.instance().checkAndGetOutboundContactInfo(
                        callObjData);

                boolean bAgentOutbound = false;
                // A dialing-list match turns the call into class 0, so the class 1/4 branch below
                // is skipped and both the created event and the common handler see class 0.
                if (agentOBDialingListData != null) {
                    // the call is treated as agent outbound
                    bAgentOutbound = true;
                    callClass = 0;
                }
                CallContact newCallContact = createContactForCall(callObjData, session, false, callIDInt, callId, rsrc.getID(), callClass,
                        new com.cisco.contact.Contact.ReceivedImpl(), true, false);
                if ((callClass == 1) ||
                    (callClass == 4)) {
                    newCallContact.setContactType(callClass);
                    newCallContact.setACMICallType(6);
                }
                //when agent is bound to an outbound contact, we should set the agent as connected resource
                if (bAgentOutbound) {
                    setCallContactDataForAgentOutbound(agentOBDialingListData, newCallContact);
                    // add to contactMap for the agent
                    addContact(newCallContact, 0, callObjData, false);
                    newCallContact.addConnectedResource(this);
                }
                callContact = newCallContact;

                com.cisco.call.CallContact appContact = (com.cisco.call.CallContact) callContact.getAppContact();

                //notification of Contact create, carrying the
                //ANI, DNIS and CallerEnteredDigit information.
                CallEventData ced = new CallEventData();
                ced.setEventDevice(callObjData.getEventDevice());
                if (appContact != null) {
                    String callerEnteredDigits = null;
                    CallDataContext callDataContext = getCallDataContext(appContact);
                    //Populate the call expanded variables for agent outbound calls
                    if (bAgentOutbound) {
                        populateCallExpVariablesForAgentOutbound(rsrc,agentOBDialingListData, callDataContext);
                    }
                    callerEnteredDigits = callDataContext.getVariable(3);
                    ced.setANI(getCallingNumber(appContact));
                    ced.setDNIS(appContact.getCalledNumber());
                    ced.setDialedNumber(appContact.getOriginalCalledNumber());
                    ced.setCallerEnteredDigits(callerEnteredDigits);
                    ced.setUserToUserInfo(appContact.getUserToUserInfo());
                }
                // ANI, DNIS, dialed number, caller entered digits and user-to-user info are filled
                // in only when there is an app contact; otherwise the event carries just the event
                // device.
                cmMsgQ.post(new CMFireContactCreatedEventReqMsg(callContact, callClass, msg.getDate(), ((CallContact) callContact).getConnectedAgents(), callObjData.getEventDevice(), ced));
            }
            CallEventData cedForSessionOffered = msg.getCallObjectData();
            processSessionOfferedMsgCommon( callContact, callClass,
                                            msg.getSecondaryContactId(),
                                            callObjData, msg.getDescription(),
                                            msg.getDate(), cedForSessionOffered);
        }
    }

    /*
     * Set call context data corresponding to agent outbound call
     */
    private void setCallContactDataForAgentOutbound(SIPOutboundDialingListData sipobDialingListData, CallContact newCallContact){
        newCallContact.setContactType(0);
        // ACMI call type 35 for a callback, 34 otherwise; the outbound call type is always 34.
        if (sipobDialingListData.isCallBack()) {
            newCallContact.setACMICallType(35);
        } else {
            newCallContact.setACMICallType(34);
        }
        newCallContact.setOutboundCallType(34);
        // The campaign id and the short-call minimum end time are stored in the session context
        // under these keys.
        newCallContact.getAppContact().getSession().getContext().put("CAMPAIGN_FOR_CALL", sipobDialingListData.getCampaignID());
        newCallContact.getAppContact().getSession().getContext().put("AGENTOB_SHORT_CALL_MIN_END_TIME", sipobDialingListData.getMinEndTimeForShortCall());
        int esdID = sipobDialingListData.getCSQId();
        ESD selectedEsd = RsrcMgr.instance().getEsdObject(esdID);
        newCallContact.setSelectedEsd(selectedEsd);
    }

	/**
	 * Removes all the BA call context variables from the call data context of the contact.
	 **/
	private static void removeResidualBAVariablesFromCallDataContext(CallContact ct) {
		com.cisco.contact.Contact appContact = ct.getAppContact();
		if (appContact == null)
			return;
		CallDataContext cdcxt = getCallDataContext(appContact);

		// BAStatus is the marker: when it is absent nothing is removed, even if other BA variables
		// exist. The populate method sets BAStatus last, so its presence means all eight were set.
		if (cdcxt == null) return;
		
		String currentBAStatus = cdcxt.getExpVariable("BAStatus");
		if (currentBAStatus == null) {
			return;
		}		
		
		/** reset the variables */
		cdcxt.removeExpVariable("BAStatus");
		cdcxt.removeExpVariable("BACampaign");
		cdcxt.removeExpVariable("BACampaignID");
		cdcxt.removeExpVariable("BADialedListID");
		cdcxt.removeExpVariable("BAAccountNumber");
		cdcxt.removeExpVariable("BABuddyName");
		cdcxt.removeExpVariable("BATimeZone");
		cdcxt.removeExpVariable("BACustomerNumber");
	}	
	
    /**
	 * Populate agent outbound info into calldatacontext
	 */
    private void populateCallExpVariablesForAgentOutbound(Resource rsrc,SIPOutboundDialingListData obDialingListData, CallDataContext callDataContext) {
		String dialedNumber = obDialingListData.getPhoneNumber();
		int timeZone = obDialingListData.getTimeZone();
		String campaignID = Integer.toString(obDialingListData.getCampaignID());
		String campaignName = obDialingListData.getCampaignName();
		// First and last name joined by a comma, e.g. "Ann" and "Lee" give "Ann,Lee"; a null part
		// appears as "null".
		String buddyName = obDialingListData.getFirstName() + "," + obDialingListData.getLastName();
		String accountNumber = obDialingListData.getAccountNumber();
		String dialingListID = Integer.toString(obDialingListData.getDlcID());
		String baStatusValue = getBAStatusValue(obDialingListData);
		CallDataInfo dataInfo = new CallDataInfo(rsrc, null, true);
		callDataContext.setExpVariable("BACampaign", campaignName, dataInfo);
		callDataContext.setExpVariable("BACampaignID", campaignID, dataInfo);
		callDataContext.setExpVariable("BADialedListID", dialingListID, dataInfo);
		callDataContext.setExpVariable("BAAccountNumber", accountNumber, dataInfo);
		callDataContext.setExpVariable("BABuddyName", buddyName, dataInfo);
		// timezoneFormat must be initialized before this runs, or format throws
		// NullPointerException.
		callDataContext.setExpVariable("BATimeZone", timezoneFormat.format(timeZone), dataInfo);
		callDataContext.setExpVariable("BACustomerNumber", dialedNumber, dataInfo);
		// BAStatus is written after the other seven variables, because the cleanup method treats
		// its presence as the marker that all of them exist.
		callDataContext.setExpVariable("BAStatus", baStatusValue, dataInfo);

	}
	
	private String getBAStatusValue(SIPOutboundDialingListData obDialingListData)
	{
		// "ZO" for a transferred or conferenced contact, "CO" for every other contact.
		if(obDialingListData.isTransferedOrConferenced())
				return "ZO";
		return "CO";
	}
}
