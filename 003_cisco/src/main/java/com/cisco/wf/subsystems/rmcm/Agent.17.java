package com.cisco.wf.subsystems.rmcm;
import com.cisco.call.CallDataContext;
import com.cisco.crs.outbound.DialingListConfig;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.Session;
import com.cisco.util.ReasonCodes;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.events.OutboundAddCallIDReqEvent;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactCreatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDataChangedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactPresentedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import java.util.Date;
import java.util.Vector;

/**
 * Agent is a Resource that sets up call contacts for its calls and posts contact events for them
 * on cmMsgQ.
 */
public class Agent extends Resource implements ReasonCodes, LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler
{
	protected String iaqExtn;
	
	/**
	 * Must be assigned before placeOutboundReservationCall runs, since every branch there posts to
	 * it.
	 */
	protected MsgQ cmMsgQ = null;
   
    /**
     * Uses the given call, or creates one if icdcall is null, and returns it. Returns null only
     * when creation fails. A contact keyed by the call id's string form is created if none exists,
     * and this agent is attached to it.
     */
    public ICDCall getIcdCall4AllocateRsrcsReq(ICDCall icdcall) 
   {
      if (rmLog.isEnabled(XDEBUG))rmLog.debug(XDEBUG,"Agent.getIcdCall4AllocateRsrcsReq(): ");

      ICDCall         l_icdCall = null;
      CallContactID   l_icdCallId = null;

      //fetch ICD call from allocate resources request
      if (icdcall != null)
      {
          if(rmLog.isEnabled(XDEBUG3))
              rmLog.debug(XDEBUG3,"Agent.getIcdCall4AllocateRsrcsReq() - we got an icd call");

          l_icdCall = icdcall;
      }
      //create an ICD call
      else
      {
          // Callers must handle the null return when no ICD call can be created.
          try {l_icdCall = ICDCallControlChannel.createICDCall();}
          catch (ICDTelephonyException e)
          {
              if (rmLog.isEnabled(DEBUG))rmLog.debug(DEBUG,"Agent.getIcdCall4AllocateRsrcsReq():  fail to create ICDCall");
              return null;
          }
      }
      // Set the "call_id" for this call
      l_icdCallId = new CallContactID(l_icdCall.getCallId());

      // get Contact for this call
      CallContact rmcmContact = (CallContact)ContactMgr.getRmCmContact(l_icdCallId.toString());

      //set ced here.
      // Also set the protocolType in the callEvent data
      CallEventData   ced = new CallEventData();
      ced.setCallID(l_icdCall.getCallId());
      ced.setProtocolType(SubsystemRmCm.instance().getCallControlType());
      // Set the "user_to_user_info" here for this call, using the CallContactID.toString
      ced.setUserToUserInfo(l_icdCallId.toString());

      // A new contact is made only when none is registered for this id. The addContact and
      // addConnectedResource steps below run in both cases.
      if (rmcmContact == null)
      {
          Session session = null;
          rmcmContact = createContactForCall(ced, session,
                                           false, l_icdCallId.intValue(), l_icdCallId.toString(),
                                           getID(), 0, new com.cisco.contact.Contact.InitiatedImpl(), false, false);

		  rmcmContact.setContactType(0);
		  // 18 is the same ACMI call type that placeOutboundReservationCall sets on its contacts
		  // and events.
		  rmcmContact.setACMICallType(18);
      }
      //add ContactInfo in RmCmContact
      addContact(rmcmContact, 0, ced, true);
      rmcmContact.addConnectedResource(this);
      return l_icdCall;
   }
   
   /**
    * Used to place reservation call, set context data and post fabricated events
    */
   public void placeOutboundReservationCall(DialingListConfig dialObj, ICDCall icdcall, CallContactID fakeCallID, 
           boolean icdCallExisted, String phoneNumber, int timeZone)
   {
      if (rmLog.isEnabled(DEBUG))
      {
         rmLog.debug( "Agent.placeOutboundReservationCall(): " + 
		              "dialObj : " + dialObj + 
					  " icdcall : " + icdcall + " fakeCallID : " + fakeCallID +
					  " icdCallExisted : " + icdCallExisted + 
					  " phoneNumber : " + phoneNumber + 
					  " timeZone : " + timeZone );
      }

      ICDCall         l_icdCall = null;
      ICDCall         l_fake_icdCall = null;	  
      CallContactID   l_fakeCallId = null;
      CallContactID   l_icdCallId = null;

	  // icdCallInMsg comes from the caller. fakeidInMsg is true only when the caller supplied
	  // fakeCallID; together they select one of the four branches below.
	  boolean icdCallInMsg = icdCallExisted;
	  boolean fakeidInMsg = false;
	  
      // fetch ICD call from allocate resources request
      l_icdCall = icdcall;

	  // Set the CallContactID for this call.
      l_icdCallId = new CallContactID(l_icdCall.getCallId());
	  
      // With no fake id supplied, a throwaway ICDCall is created only to get a fresh call id. It
      // is deleted at the end. If creation fails, nothing is posted.
      if (fakeCallID == null)
      { 
          try {
	  	      l_fake_icdCall = ICDCallControlChannel.createICDCall();
		      l_fakeCallId = new CallContactID(l_fake_icdCall.getCallId());
	      }
          catch (ICDTelephonyException e)
          {
              if (rmLog.isEnabled(DEBUG)) rmLog.debug("Agent.getIcdCall4AllocateRsrcsReq():  fail to create ICDCall");
              return;
          }
      }
	  else
      {
          l_fakeCallId = fakeCallID;
		  fakeidInMsg = true;
	  }

	  // post OutboundAddCallIDReqEvent
	  OutboundAddCallIDReqEvent outboundAddCallidEv = new OutboundAddCallIDReqEvent(l_fakeCallId, l_icdCallId);
	  if (rmLog.isEnabled(XDEBUG))
		 rmLog.debug(XDEBUG, "Agent.placeOutboundReservationCall(): posting OutboundAddCallIDReqEvent - fakeCallId: "+l_fakeCallId.intValue()+" icdCallId: "+l_icdCallId.intValue());
   	  // This event is posted before the contact lookup, so it still goes out when the method
   	  // returns early because no contact exists.
   	  SubsystemRmCm.getEventQueue().postEvent(outboundAddCallidEv);

	  // set ced
   	  CallEventData ced = new CallEventData();
	  ced.setCallID(l_icdCall.getCallId());
	  ced.setProtocolType(SubsystemRmCm.instance().getCallControlType());
	  ced.setUserToUserInfo(l_icdCallId.toString());
	  ced.setCallingDevice("System");
	  ced.setEventDevice(iaqExtn);
	  // Setup of connectedAgents vector. 
	  Vector connAgents = new Vector();
	  // Every message in a branch shares this one vector, which holds only this agent.
	  connAgents.add(this);

	  // Get Contact for this call
	  CallContact rmcmContact = (CallContact) ContactMgr.getRmCmContact(l_icdCallId.toString());
	  
	  // If we did not find the contact for this call, something is wrong.
	  if (rmcmContact == null) 
	  {
		 if (rmLog.isEnabled(DEBUG)) rmLog.debug("Agent.placeOutboundReservationCall(): rmcmContact is null");
		 return;
	  }
		
	  // Add the fakeCallID to the ContactMgr.
	  ContactMgr.addRmCmContact(l_fakeCallId, rmcmContact);
	  // The same contact is now registered under the fake id as well as the ICD call id, so a
	  // lookup by either id reaches it.
	  updateContactExtTypeMap(l_fakeCallId.intValue(), ced);
	  //
	  // fire events...
	  //
	  
	  CallDataContext context = null;
	  
	  // The two flags pick the event set: both present gives Presented and DataChanged with no
	  // Created; icd only gives Created and Presented; fake only gives Created, Presented and
	  // DataChanged; neither gives Created and Presented.
	  if (icdCallInMsg && fakeidInMsg)
	  { 
	     // set dialObj,contactCallID & CallEventdata in CallDataContext	  
		 ced.setFakeCallID(l_fakeCallId);
		 context = setEccvs4OutboundCall(dialObj, rmcmContact, phoneNumber, timeZone);	
		 //
		 // get ECCVs from context
		 //
		 String[] callVars = context.getVariables();
		 String baCampaignID = context.getExpVariable("BACampaignID");
		 // Integer.valueOf throws NumberFormatException if BACampaignID is null or not numeric, so
		 // nothing in this branch gets posted; setEccvs4OutboundCall must supply a numeric value.
		 int baCampaignIDInt = Integer.valueOf(baCampaignID).intValue();
		 ced.setBACampaignID(baCampaignIDInt);		 
		 ced.setACMICallType(18);
		 //
		 // post CMFireContactPresentedEventReqMsg
		 //
		 cmMsgQ.post(new CMFireContactPresentedEventReqMsg(rmcmContact, 
	                                                       this, 
							  							   0, 
                                                           18, 
							  							   l_fakeCallId, 
							  							   0, 
							  							   false, 
							  							   new Date(), 
							  							   connAgents, 
							  							   ced ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall(): post CMFireContactPresentedEventReqMsg. both of icdcall & fakecall in msg.");		 
	  	 //
		 //post  CMFireContactDataChangedEventReqMsg
		 //
		 cmMsgQ.post(new CMFireContactDataChangedEventReqMsg( rmcmContact,
                                                              this, 
								 							  0, 
								 							  callVars,
								 							  context.getExpVariables(),
								 							  null,
                                                              new Date(), 
								 							  connAgents, 
								 							  ced ));
		 if (rmLog.isEnabled(XDEBUG3))
	        rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall(): post CMFireContactDataChangedEventReqMsg. both of icdcall & fakecall in msg.");
	  } 
	  else if ( icdCallInMsg &&  !fakeidInMsg ) 
	 {
		 // The ICD call came in but no fake id did. Reporting is told to ignore the IEF event.
		 ced.setFakeCallID(l_fakeCallId);
		 ced.setReportingIgnoreIEFEventFlag(true);
		 context = setEccvs4OutboundCall(dialObj, rmcmContact, phoneNumber, timeZone);
		 //
		 // set eccvs
		 //
		 String baCampaignID = context.getExpVariable("BACampaignID");
		 int baCampaignIDInt = Integer.valueOf(baCampaignID).intValue();
		 ced.setBACampaignID(baCampaignIDInt);
		 ced.setACMICallType(18);

		 //
		 // post  CMFireContactCreatedEventReqMsg
		 //
		 cmMsgQ.post(new CMFireContactCreatedEventReqMsg(rmcmContact,
                                                         0,
							  							 new Date(), 
							  							 connAgents,
							  							 getIaqExtension(), 
							  							 ced  ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall():"  + 
						" post CMFireContactCreatedEventReqMsg."  	  +
						" rmcmContact id : " + rmcmContact.getICDCallContactID() + 
						" icdcall in msg & fakecall not in msg");

		 // l_fake_icdCall is non-null here because fakeidInMsg is false, so it was created at the
		 // top of the method.
		 ced.setFakeCallID(l_fakeCallId);
		 //
		 // post CMFireContactPresentedEventReqMsg
		 // 
		 cmMsgQ.post(new CMFireContactPresentedEventReqMsg(rmcmContact, 
                                                           this,
							  							   0, 
                                                           18,
							  							   new CallContactID(l_fake_icdCall.getCallId()), 
							  							   0, 
							  							   false, 
							  							   new Date(),
                                                           connAgents, 
							  							   ced ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall():" +
                             	 " post CMFireContactPresentedEventReqMsg." +
								 " this is the case (icdCallInMsg) && !(fakeidInMsg)");
	} 
	else if ( !icdCallInMsg && fakeidInMsg) 
	{
		//
        // set dialObj,contactCallID & CallEventdata in CallDataContext 
		//
		ced.setCTIIgnoreIEFEventFlag(true);
		// Only a fake id came in. CTI, not reporting, is told to ignore the IEF event.
		context = setEccvs4OutboundCall(dialObj, rmcmContact, phoneNumber, timeZone);
	
		//
	    // get ECCVs from context.
		//
		String[] callVars = context.getVariables();
		String baCampaignID = context.getExpVariable("BACampaignID");
		int baCampaignIDInt = Integer.valueOf(baCampaignID).intValue();
		ced.setBACampaignID(baCampaignIDInt);
		ced.setACMICallType(18);
		 //
		 // post  CMFireContactCreatedEventReqMsg
		 //
		 cmMsgQ.post(new CMFireContactCreatedEventReqMsg(rmcmContact, 
							  							 0,
							  							 new Date(), 
							  							 connAgents, 
							  							 getIaqExtension(), 
							  							 ced ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall():" +
               	         " post CMFireContactCreatedEventReqMsg."  +
						 " rmcmContact id : " + rmcmContact.getICDCallContactID() +
						 " no icdcall in msg & fakecall is in msg.");
			
		// In this branch the caller's fakeCallID is the same object as l_fakeCallId, so it is used
		// directly.
		ced.setFakeCallID(l_fakeCallId);
		 //
		 // post CMFireContactPresentedEventReqMsg
		 // 
		 cmMsgQ.post(new CMFireContactPresentedEventReqMsg(rmcmContact, 
                                                           this, 
							  							   0, 
                                                           18,
							  							   fakeCallID, 
							  							   0, 
							  							   false, 
							  							   new Date(), 
							  							   connAgents, 
							  							   ced ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall():" +
               	         " post CMFireContactPresentedEventReqMsg." +
						 " in !(icdCallInMsg) && (fakeidInMsg) case");
		 //
		 //post  CMFireContactDataChangedEventReqMsg
		 //
		 cmMsgQ.post(new CMFireContactDataChangedEventReqMsg( rmcmContact,
                                                              this,
							  								  0,
							  								  callVars,
							  								  context.getExpVariables(),
							  								  null,
                                                              new Date(), 
							  								  connAgents, 
							  								  ced ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall():" + 
						         " post CMFireContactDataChangedEventReqMsg." +
								 " in !(icdCallInMsg) && (fakeidInMsg) case");

	  } 
	  else if ( !icdCallInMsg && !fakeidInMsg ) 
	  {
		// Neither came in, so both the fake id and the fake ICDCall were created locally.
		ced.setFakeCallID(l_fakeCallId);
		//
        // set dialObj,contactCallID & CallEventdata in CallDataContext 
		//
		context = setEccvs4OutboundCall(dialObj, rmcmContact, phoneNumber, timeZone);
		//
		// set ECCVs
		//
		String baCampaignID = context.getExpVariable("BACampaignID");
		int baCampaignIDInt = Integer.valueOf(baCampaignID).intValue();
		ced.setBACampaignID(baCampaignIDInt);
		ced.setACMICallType(18);

		 //
		 // post  CMFireContactCreatedEventReqMsg
		 //
		 cmMsgQ.post(new CMFireContactCreatedEventReqMsg( rmcmContact, 
							  							  0, 
							  							  new Date(), 
							  							  connAgents, 
							  							  getIaqExtension(), 
							  							  ced ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall():" + 
								 " post CMFireContactCreatedEventReqMsg."  +
								 " rmcmContact id : " + rmcmContact.getICDCallContactID() +
								 " Both icdcall & fakecall not in msg.");

		 //
		 // post CMFireContactPresentedEventReqMsg
		 // 
		 cmMsgQ.post(new CMFireContactPresentedEventReqMsg( rmcmContact, 
                                                            this, 
							  								0, 
                                                            18,
							  								new CallContactID(l_fake_icdCall.getCallId()), 
							  								0, 
							  								false, 
							  								new Date(), 
							  								connAgents, 
							  								ced ));
		 if (rmLog.isEnabled(XDEBUG3))
		 	rmLog.debug(XDEBUG3, "Agent.placeOutboundReservationCall():" + 
                	 	" post CMFireContactPresentedEventReqMsg" ); 	 	
	 }	
	 // end if/else if
	   
	// here we would like to delete the ICDCall object which locally created. 
    if(!fakeidInMsg){
 	   	// Only the locally created fake ICDCall is deleted. A caller-supplied fake id has no local
 	   	// call object. A failure here skips only the final debug log.
 	   	try{
	   		ICDCallControlChannel.deleteICDCall(l_fake_icdCall);	   	
 	  	}
       	catch (ICDTelephonyException e) 
	    {
			if (rmLog.isEnabled(DEBUG)) rmLog.debug("Agent.placeOutboundReservationCall():  fail to delete ICDCall");
	      	return;
	    }		
	}
    if (rmLog.isEnabled(XDEBUG))
   		rmLog.debug(XDEBUG, "Agent.placeOutboundReservationCall(): before return! ");
	
   }
}
