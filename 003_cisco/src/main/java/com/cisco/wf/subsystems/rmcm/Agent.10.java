package com.cisco.wf.subsystems.rmcm;
import com.cisco.call.CallDataContext;
import com.cisco.channel.DuplicateChannelException;
import com.cisco.contact.ContactContext;
import com.cisco.contact.IllegalContactStateException;
import com.cisco.crs.jtapi.JTAPICallContact;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.session.IllegalSessionStateException;
import com.cisco.session.IncompatibleSessionException;
import com.cisco.session.Session;
import com.cisco.util.ReasonCodes;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDataChangedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactTransferredEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireRsrcDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionRedirectedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTransferredMsg;
import java.util.Date;
import java.util.Vector;

/**
   Resource representing an agent. Handles the session messages
   (redirect, transfer) posted for the agent's contacts.
 */
public class Agent extends Resource implements ReasonCodes, LogLevels, LogRealTimeFailures,
    Mnemonics, SessionMsgHandler {

  protected MsgQ cmMsgQ = null;    // To contact manager
  /**
   * This is passed as the overwrite argument of every copyCallData call in the transfer handler.
   */
  private boolean OVERWRITE_CALLDATA = true;
  /**
   * This is true while the current transfer has no parent/child link between its two calls, and it
   * is reset at the start of each transfer.
   */
  boolean TransferWithoutPCRFlag = false;

  /**
   * Refreshes the ContactInfo this agent keeps for the redirected contact with the contact
   * ContactMgr now holds. If the agent has no ContactInfo for it, the message is only logged.
   */
  @Override
  public synchronized void processSessionRedirectedMsg(SessionRedirectedMsg msg) {

    if (rmLog.isEnabled(XDEBUG)) {
      StringBuffer traceStr = new StringBuffer();
      traceStr.append("Agent ").append(id).append(" ");
      traceStr.append(".processSessionRedirectedMsg(");
      traceStr.append(msg.getDescription());
      traceStr.append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    String contactId = msg.getContactId();
    Contact contact = ContactMgr.getRmCmContact(contactId);
    ContactInfo ci = getContactInfo(contactId);
    if (ci != null) {
      ci.setContactObj(contact); // NOTE!! Must update contact context in ContactInfo.
    }
    else {
      if (rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer();
        traceStr.append("ContactInfo is null in Agent ").append(id).append(" ");
        traceStr.append(".processSessionRedirectedMsg(");
        traceStr.append(msg.getDescription());
        traceStr.append(")");
        rmLog.debug(traceStr.toString());
      }
    }

  }

  /**
     Processes a session transferred message: reclassifies the original and
     consult contacts, moves the app contact and session data over to the
     surviving contact and posts the resulting events to the contact manager.
  */
  @Override
  public synchronized void processSessionTransferredMsg(SessionTransferredMsg msg) throws
      InvalidStateTransitionException {
    if (rmLog.isEnabled(XDEBUG)) {
      StringBuffer traceStr = new StringBuffer();
      traceStr.append("Agent ").append(id).append(" ");
      traceStr.append(".processSessionTransferredMsg(");
      traceStr.append(msg.getDescription());
      traceStr.append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    String finalContactId = msg.getContactId();
    Contact finalContact = ContactMgr.getRmCmContact(finalContactId);
    int finalContactClass = msg.getFinalContactClass();
    String consultContactId = msg.getConsultContactId();
    Contact consultContact = ContactMgr.getRmCmContact(consultContactId);
    int consultContactClass = msg.getConsultContactClass();

    // This stays -1 when the consult lookup returns null, and the value reaches the transferred
    // event unchanged.
    int consultSessionSeqNum = -1;
    if (consultContact != null) {
      com.cisco.contact.Contact consultAppContact = consultContact.getAppContact();
      consultSessionSeqNum = consultAppContact.getSeqNum();
    }

    // This is also true when both lookups return null, so a message whose two contacts are both
    // unknown is dropped here as well.
    if (finalContact == consultContact) {
      // Final and consult contact are the same: drop the msg.
      rmLog.log("INVALID_PARAMETER",
                new Object[]{"agent(processSessionTransferredMsg)", "Final and consult contact", finalContactId});
      return;
    }

    String originalContactId = msg.getContactId();
    Contact originalContact = ContactMgr.getRmCmContact(originalContactId);

    int originalContactIdInt = originalContact.getId();
    int consultContactIdInt = consultContact.getId();

    String xferringRsrcId = msg.getContactTargetId();
    Object xferredRsrc = msg.getTransferredContactTarget();
    // ced gathers the flags set below and travels with every data-changed and transferred event
    // this method posts.
    CallEventData ced = new CallEventData();
    ced.setEventDevice(msg.getCallObjectData().getEventDevice());
    int xferredLCS = msg.getLCS();
    if (rmLog.isEnabled(XDEBUG4)) {
      rmLog.debug(XDEBUG4, "Agent " + id + " .processSessionTransferredMsg() msg.getLCS()=" + xferredLCS);
    }

    // A missing target is replaced by the string "unknown", so it goes through the String branches
    // below rather than failing every instanceof test.
    if (xferredRsrc == null) {
      xferredRsrc = new String("unknown");
    }

    String xferredAddr = msg.getTransferredAddress();

    if (rmLog.isEnabled(XDEBUG4)) {
      StringBuffer buf = new StringBuffer();
      buf.append("Agent ").append(id).append(" ");
      buf.append(".processSessionTransferredMsg() ");
      buf.append("finalContactId=" + finalContactId);
      buf.append(", consultContactId=" + consultContactId);
      buf.append(", originalContactId=" + originalContactId);
      buf.append(", originalContactIdInt=" + originalContactIdInt);
      buf.append(", consultContactIdInt=" + consultContactIdInt);
      buf.append(", xferringRsrcId=" + xferringRsrcId);
      buf.append(", xferredAddr=" + xferredAddr);
      rmLog.debug(buf.toString());
    }

    // Case of Arbitrary DT - in which agent C initiates a DT from C1 to C2
    if (isArbitraryConferenceOrTransfer(originalContact, originalContactId, consultContact, consultContactClass, consultContactId, xferringRsrcId)) {
      ced.setArbitraryConfOrTrans(true);
    }

    // Per the log text, extension type 3 marks a JALed surviving call.
    if (getContactExtType(finalContact.getICDContactID()) == 3) {
      rmLog.debug("Surviving call was JALed, so setting JALed flag as true in ced.");
      ced.setJALedCallForXferingRsrc(true);
    }

    //Determine what type of calls are being transferred

    CallContact originalCallContact = (CallContact)originalContact;
    CallContact consultCallContact = (CallContact)consultContact;

    // Declaring objects for storing the contactinfo of the list

    ContactInfo ciSurvCall = null;
    ContactInfo ciNonSurvCall = null;

    // This is an instance field read throughout the rest of the method, so it is reset here.
    // Otherwise the outcome of the previous transfer handled by this agent would steer this one.
    TransferWithoutPCRFlag = false;

    //flag to notify if other call survived direct transfer.
    boolean otherCallSurvivedDTFlag = false;

    // If PCR doesnot exist
    if((consultCallContact.getParentContact() != originalContact) && (originalCallContact.getChildContact() != consultContact)){
      rmLog.debug("DirTrfr Scenario  Detected. PCR does not exists between the calls.");
      rmLog.debug("DirTrfr : Final call class:"+RIMgr.getContactClass(finalContactClass));
      rmLog.debug("DirTrfr : Consult call class:"+RIMgr.getContactClass(consultContactClass));
      TransferWithoutPCRFlag = true;
      // Clearing the parent links means the parent test before transferred() below no longer sees
      // the consult call as the original's parent.
      if(consultCallContact != null && consultCallContact.getParentContact() !=null ){
        consultCallContact.setParentContact(null, false);
      }
      if(originalCallContact != null && originalCallContact.getParentContact() !=null ){
        originalCallContact.setParentContact(null, false);
      }

      ciSurvCall = getContactInfo(originalContactId);
      ciNonSurvCall = getContactInfo(consultContactId);

      // Each branch below handles one pair of classes. The local class variables change together
      // with the contact types because the local values, not the contact types, select the event
      // posted at the end. Example: final 1 with consult 0 makes the original call type 0 and
      // finalContactClass 0, so the pair becomes 0/0 and takes the first posting path.
      if((finalContactClass == 1 ) && (consultContactClass == 0)){
        rmLog.debug("DirTrfr 1 : Reclassification to IAQ. Setting otherCallSurvivedDTFlag");
        originalCallContact.setContactType(0);
        finalContactClass = 0;
        originalCallContact.setOutboundCallType(consultCallContact.getOutboundCallType());
        otherCallSurvivedDTFlag = true;
        rmLog.debug("DirTrfr 1 : setIAQForTransferringResource true for "+this);
        ced.setIAQForTransferringResource(true);

      }else if((finalContactClass == 0 ) && (consultContactClass == 1)){
        rmLog.debug("DirTrfr 2 : Reclassification to IAQ.");
        consultCallContact.setContactType(0);
        consultContactClass = 0;
        rmLog.debug("DirTrfr 2 : setIAQForTransferringResource true for "+this);
        ced.setIAQForTransferringResource(true);

      }else if((finalContactClass == 0 ) && (consultContactClass == 0) && (getContactInfo(consultContactId).getContactClass() == 1)  ){
        rmLog.debug("DirTrfr 3 : Reclassification to IAQ");
        if(getContactInfo(originalContactId).getContactClass() == 0){
          ced.setIAQForTransferringResource(true);
        }else{
          ced.setNONIAQForTransferringResource(true);
        }

      }else if((finalContactClass == 0) && (consultContactClass == 0) && (getContactInfo(originalContactId).getContactClass() == 1)){
        rmLog.debug("DirTrfr 4 : Reclassification to IAQ. Setting otherCallSurvivedDTFlag");
        otherCallSurvivedDTFlag = true;
        originalCallContact.setOutboundCallType(consultCallContact.getOutboundCallType());
        ced.setNONIAQForTransferringResource(true);

      }else if((finalContactClass == 5 && consultContactClass == 1) || (finalContactClass == 3 && consultContactClass == 1) || (finalContactClass == 4 && consultContactClass == 1) ){

        rmLog.debug("DirTrfr 5 : Reclassification to NON_IAQ");
        originalCallContact.setContactType(1);
        finalContactClass = 1;

      }else if((finalContactClass == 1 && consultContactClass == 5) || (finalContactClass == 1 && consultContactClass == 3) || (finalContactClass == 1 && consultContactClass == 4)){

        if((finalContactClass == 1 && consultContactClass == 4) && originalCallContact.getContactType() == 0){
          rmLog.debug("DirTrfr 6 : Agent gets NON_IAQ_CONSULT and then initiates NON_IAQ to RP. Setting otherCallSurvivedDTFlag");
          consultContactClass = 1;
          consultCallContact.setContactType(1);
        }else{
          rmLog.debug("DirTrfr 6 : Reclassification to NON_IAQ. Setting otherCallSurvivedDTFlag");
          consultCallContact.setContactType(1);
          consultContactClass = 1;
        }
        otherCallSurvivedDTFlag = true;

      }else if((finalContactClass == 1) && (consultContactClass == 1)){
        rmLog.debug("DirTrfr 7 : This is the case where both calls are NON_IAQ");

        // Both calls arrive as class 1, and the current contact types decide which one ends as
        // class 0. If neither call is type 0, both classes stay 1.
        if(consultCallContact.getContactType() == 0){
          rmLog.debug("DirTrfr 7 : This is the scenario where agent DT's the NON_IAQ to RP");
          originalCallContact.setContactType(0);
          finalContactClass = 0;
        }else if(originalCallContact.getContactType() == 0){ //Which call survives.
          otherCallSurvivedDTFlag = true;
          rmLog.debug("DirTrfr 7 : This is the scenario where agent DT's the NON_IAQ to RP and c2 survives. Setting otherCallSurvivedDTFlag");
          finalContactClass = 0;
        }
        rmLog.debug("DirTrfr 7 : setNONIAQForTransferringResource true for "+this);
        ced.setNONIAQForTransferringResource(true);

      }else if((finalContactClass == 5) && (consultContactClass == 0)){
        rmLog.debug("DirTrfr 8 : After breaking PCR,c2 survives.Reclassify to IAQ. Setting otherCallSurvivedDTFlag");
        originalCallContact.setContactType(0);
        finalContactClass = 0;
        otherCallSurvivedDTFlag = true;

      }else if((finalContactClass == 0) && (consultContactClass == 3)){
        rmLog.debug("DirTrfr 9 : DirTrfr and c2 survives. Reclassifying to IAQ.Setting otherCallSurvivedDTFlag");
        otherCallSurvivedDTFlag = true;
        consultCallContact.setContactType(0);
        consultContactClass = 0;

      }else if((finalContactClass == 3 && consultContactClass == 0) || (finalContactClass == 4 && consultContactClass == 0)){
        rmLog.debug("DirTrfr 10 : Reclassification to IAQ");
        originalCallContact.setContactType(0);
        finalContactClass = 0;

      }else if((finalContactClass == 0 && consultContactClass == 5) || (finalContactClass == 0  && consultContactClass == 1)){
        rmLog.debug("DirTrfr 11 : Reclassification to IAQ (non surviving call)");
        consultCallContact.setContactType(0);
        consultContactClass = 0;

      }else if((finalContactClass == 5 && consultContactClass == 4) || (finalContactClass == 4 && consultContactClass == 5) || (finalContactClass == 5 && consultContactClass == 3) || (finalContactClass == 3 && consultContactClass == 5)|| (finalContactClass == 3 && consultContactClass == 4)|| (finalContactClass == 4 && consultContactClass == 3)|| (finalContactClass == 4 && consultContactClass == 4)|| (finalContactClass == 5 && consultContactClass == 5)|| (finalContactClass == 3 && consultContactClass == 3)){
        rmLog.debug("Survival : Changing the Calltype from "+ RIMgr.getContactClass(finalContactClass)+" to NON IAQ for surviving call");
        originalCallContact.setContactType(1);
        finalContactClass = 1;
        rmLog.debug("Survival : Changing the Calltype from "+ RIMgr.getContactClass(consultContactClass)+" to NON IAQ for non surviving call");
        consultCallContact.setContactType(1);
        consultContactClass = 1;

      }
    }else{
      rmLog.debug("Transfer: PCR exists between the calls");
    }


    //
    // Set array of agents that are connected to the call so that
    // all agents can be updated that are party to the call.
    //

    Vector connAgents = ((CallContact)originalContact).getConnectedAgents();
    boolean xferTargetIsAgent = false; // := false if transfer target is not an agent,
    // i.e. is an unknown or CTI port

    Vector consultCtAgents = ((CallContact)consultContact).getConnectedAgents();
    // Agents on the consult call join the original call's list without duplicates, so every agent
    // on either call gets the events posted with connAgents.
    for (int i=0; i < consultCtAgents.size(); i++) {
      Agent ag = (Agent)consultCtAgents.elementAt(i);
      if (!connAgents.contains(ag)) {
        connAgents.addElement(ag);
      }
    }

    // Transfer target can be an agent or an unknown or a CTI Port.
    if (xferredRsrc != null && xferredRsrc instanceof Agent) {
      xferTargetIsAgent = true;
      if (!connAgents.contains((Agent)xferredRsrc)) {
        connAgents.addElement((Agent)xferredRsrc);
      }
    }

    if(originalCallContact != null) {
      if (originalCallContact.getACMICallType() != 15) {
        originalCallContact.setACMICallType( 4 );
      }
    }

    // These values are read before originalContact.setAppContact() installs a new app contact
    // below. From then on origAppContact and originalSessionSeqNum keep referring to the app
    // contact held before the transfer.
    com.cisco.contact.Contact origAppContact = originalContact.getAppContact();
    int originalSessionSeqNum = -1;
    if (origAppContact != null) {
      originalSessionSeqNum = origAppContact.getSeqNum();
    }

    com.cisco.contact.Contact consultAppContact = consultContact.getAppContact();
    CallDataContext consultCallDataContext = getCallDataContext(consultAppContact);
    boolean isArbitraryFlag = ced.getArbitraryConfOrTransFlag() ;

    // A Resource target in any state other than 1 is treated as a logged-on agent. Targets in
    // state 1 fall through to the unknown branch further down.
    if ((xferredRsrc instanceof Resource) && (((Resource)xferredRsrc).getState() != 1)){
      String xferredRsrcId = "unknown";

      xferredRsrcId = ((Resource)xferredRsrc).getID();
      if (rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer();
        traceStr.append("xferredRes is a logged on agent");
        rmLog.debug(traceStr.toString());
      }

      // A new app contact replaces the original call's one. It is marked answered only when the
      // consult app contact is already answered, so it carries that state over.
      if (origAppContact instanceof AgentCallContact) {
        GenericAgentCallContact finalAppContact = createGenericAgentCallContact(msg.getCallObjectData(), new com.cisco.contact.Contact.ReceivedImpl());
        if (consultAppContact.getState() instanceof com.cisco.call.CallContact.AnsweredImpl) {
          finalAppContact.answered();
        }

        // Create a new channel with the genericAgentCallContact
        ICDChannel icdChannel = getChannelFromAgent(finalAppContact);
        icdChannel.setICDContact(originalContact);

        ICDContactAdapter contactAdapter =
          new ICDContactAdapter(finalAppContact, originalContact);
        originalContact.setICDContactAdapter(contactAdapter);

        // A duplicate channel or any other failure is logged, and processing continues with the
        // new app contact regardless.
        try {
          ContactMgr.instance().addICDChannel(finalAppContact,
                                              icdChannel,
                                              contactAdapter);
        }
        catch(DuplicateChannelException e) {
          rmLog.log("DUPLICATE_CHANNEL_EXCEPTION",
                    new Object[]{RsrcMgr.getModuleInfo(),
                    e,
                    finalAppContact});
        }
        catch(Exception e) {
          rmLog.log("CAUGHT_EXCEPTION",
                    new Object[]{RsrcMgr.getModuleInfo(),
                    e});
        }

        originalContact.setAppContact(finalAppContact);

        // Consult call data is copied into the new app contact, and the merged result is announced
        // at once, before the transferred event posted at the end of the method.
        CallDataContext finalCallDataContext = getCallDataContext(finalAppContact);
        if (finalCallDataContext != null && consultCallDataContext != null) {
          copyCallData(consultCallDataContext, finalCallDataContext, OVERWRITE_CALLDATA, consultContact, originalContact);
          rmLog.debug("Agent.processSessionTransferredMsg(): Posting CMFireContactDataChangedEventReqMsg after merging calldatacontext");
          cmMsgQ.post(new CMFireContactDataChangedEventReqMsg(originalContact, this, 0, finalCallDataContext.getVariables(), finalCallDataContext.getExpVariables(), null, new Date(), connAgents, ced));
        } else if (rmLog.isEnabled(DEBUG)) {
          rmLog.debug("WARNING!!! Agent.processSessionTransferredMsg #2: callDataContext is null");
        }

        // Agent outbound call
        if (originalCallContact.getOutboundCallType() == 34) {
          cmMsgQ.post(new CMFireContactDataChangedEventReqMsg(originalContact, this, 0, finalCallDataContext.getVariables(), finalCallDataContext.getExpVariables(), null, new Date(), connAgents, ced));
          if (rmLog.isEnabled(XDEBUG)) {
            rmLog.debug(XDEBUG, "Agent.processSessionTransferredMsg(): post CMFireContactDataChangedEventReqMsg For Agent Outbound Call");
          }
        }

        Session session = origAppContact.getSession();
        if (session != null) {
          // Add new App Contact to same session as old AppContact
          try {
            if (rmLog.isEnabled(DEBUG)) {
              StringBuffer traceStr = new StringBuffer();
              traceStr.append("Session ").append(session.getId());
              traceStr.append(" .addContact(").append(finalAppContact.getId()).append(") ");
              traceStr.append("in CiscoTransferStartEv for ");
              traceStr.append("original call ").append(originalContactIdInt);
              traceStr.append(" [" + originalContactId + "], ");
              traceStr.append("consult call ").append(consultContactIdInt);
              traceStr.append(" [" + consultContactId);
              traceStr.append("], ");
              traceStr.append("transferring resource ").append(xferringRsrcId);
              traceStr.append(", and transferred resource ").append(xferredRsrcId);
              rmLog.debug(traceStr.toString());
            }
            // Keeping the new app contact in the old session carries the session across the
            // transfer. Failures are logged and do not stop the transfer.
            ContactMgr.instance().addAppContactToSession(finalAppContact, session, false);
          }
          catch(IllegalSessionStateException e) {
            rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION",
                      new Object[]{RsrcMgr.getModuleInfo(),
                      e, session});
          }
          catch(IllegalContactStateException e) {
            rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION",
                      new Object[]{RsrcMgr.getModuleInfo(),
                      e, session, finalAppContact});
          }

          // Three call transfer: the consult call's child moves to the original call
          CallContact childOfConsultContact = consultCallContact.getChildContact();

          // The consult call's child is moved under the original call, so the child stays linked
          // to the surviving call.
          if (childOfConsultContact != null){
            childOfConsultContact.setParentContact(originalCallContact, true);
            originalCallContact.setChildContact(childOfConsultContact, false);
            Object [] sessionHierarchy = getSessionHierarchy(childOfConsultContact, -1, null);
            Session.getSession(sessionHierarchy);
          }

          // In a linked transfer, an original of type 0 or 5 with a consult call of type 0 turns
          // the consult call into type 5. In a direct transfer the consult type is left alone.
          // Either way, the new app contact takes the old app contact's calling number.
          if (((originalCallContact.getContactType() == 0) || (originalCallContact.getContactType() == 5)) &&
              (consultCallContact.getContactType() == 0)) {

            if(!TransferWithoutPCRFlag){
              if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer(0);
                traceStr.append("Agent: reclassifying RmCm contact ");
                traceStr.append(consultContact.getICDContactID());
                traceStr.append("[").append(consultContact.getICDContactIDStr()).append("] ");
                traceStr.append("(").append(consultContact.getId()).append(")");
                traceStr.append(" from ").append(consultCallContact.getContactType());
                traceStr.append(" to IAQ_CONSULT_CONTACT");
                rmLog.debug(traceStr.toString());
              }
              consultCallContact.setContactType(5);
            }

            if (rmLog.isEnabled(DEBUG)) {
              StringBuffer traceStr = new StringBuffer();
              traceStr.append("Setting ANI of App contact ");
              traceStr.append(finalAppContact.getId());
              traceStr.append(" from ").append(getCallingNumber(finalAppContact));
              traceStr.append(" to ").append(getCallingNumber((com.cisco.call.CallContact)origAppContact));
              traceStr.append(" in CiscoTransferStartEv for ");
              traceStr.append("original call ").append(originalContactIdInt);
              traceStr.append(" [").append(originalContactId).append("], ");
              traceStr.append("consult call ").append(consultContactIdInt);
              traceStr.append(" [").append(consultContactId).append("], ");
              traceStr.append("transferring resource ").append(
                  xferringRsrcId);
              traceStr.append(", and transferred resource ").append(xferredRsrcId);
              rmLog.debug(traceStr.toString());
            }

            // Carry the original call's ANI over to the new app contact
            String origCallingNumber = getCallingNumber((com.cisco.call.CallContact)origAppContact);
            finalAppContact.setTheCallingNumber(origCallingNumber);
          }

          // An original of type 1 or 4 with a consult call of type 0 makes the original 0 and the
          // consult 4. The local classes follow so the posting path below matches.
          if ((originalCallContact.getContactType() == 1 || originalCallContact.getContactType() == 4 ) && consultCallContact.getContactType() == 0) {

            if (rmLog.isEnabled(DEBUG)) {
              StringBuffer traceStr = new StringBuffer();
              traceStr.append("Agent: reclassifying RmCm contact ");
              traceStr.append(consultContact.getICDContactID());
              traceStr.append("[").append(consultContact.getICDContactIDStr()).append("] ");
              traceStr.append("(").append(consultContact.getId()).append(")");
              traceStr.append(" from ").append(consultCallContact.getContactType());
              traceStr.append(" to NON_IAQ_CONSULT_CONTACT and origContact to IAQ_CONTACT");
              rmLog.debug(traceStr.toString());
            }
            originalCallContact.setContactType(0);
            consultCallContact.setContactType(4);

            finalContactClass = 0;
            consultContactClass = 4;

            if (rmLog.isEnabled(DEBUG)) {
              StringBuffer traceStr = new StringBuffer();
              traceStr.append("Setting ANI of App contact ");
              traceStr.append(finalAppContact.getId());
              traceStr.append(" from ").append(getCallingNumber(finalAppContact));
              traceStr.append(" to ").append(getCallingNumber((com.cisco.call.CallContact)origAppContact));
              traceStr.append(" in CiscoTransferStartEv for ");
              traceStr.append("original call ").append(originalContactIdInt);
              traceStr.append(" [").append(originalContactId).append("], ");
              traceStr.append("consult call ").append(consultContactIdInt);
              traceStr.append(" [").append(consultContactId).append("], ");
              traceStr.append("transferring resource ").append(xferringRsrcId);
              traceStr.append(", and transferred resource ").append(xferredRsrcId);
              rmLog.debug(traceStr.toString());
            }

            // Carry the original call's ANI over to the new app contact
            String origCallingNumber = getCallingNumber((com.cisco.call.CallContact)origAppContact);
            finalAppContact.setTheCallingNumber(origCallingNumber);
          }
        }
        else {
          if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer();
            traceStr.append("The original App FW contact's session is null");
            rmLog.debug(traceStr.toString());
          }
        }

      } else { // origAppContact is not AgentCallContact
        // Linked transfer with a non-agent app contact: only the local class becomes 1, and the
        // contact type itself is not changed.
        if(!TransferWithoutPCRFlag){
          finalContactClass = 1;
        }
        else if ((Object) origAppContact instanceof JTAPICallContact){
          rmLog.debug("SURVIVING CALL IS EITHER QUEUED OR ALLOCATED");

          // Only an active JTAPI app contact is swapped in its session through a temporary app
          // contact. The log records this as advancing the session sequence number.
          if(origAppContact.isActive()){
            rmLog.debug("origAppContact is active incrementing sequence number of session");
            GenericAgentCallContact tempAppContact = createGenericAgentCallContact(msg.getCallObjectData(), new com.cisco.contact.Contact.ReceivedImpl());
            Session session = origAppContact.getSession();
            updateContactInSession(consultAppContact, origAppContact, tempAppContact, session);
          }else
            rmLog.debug("origAppContact is not active. NOT Incrementing sequence number of session");

        }else {
          rmLog.debug("origAppContact is neither Agent Call Contact nor JTAPI Call Contact. NOT Incrementing sequence number of session");
        }
      }


    } else if ((xferredRsrc instanceof String) && RsrcMgr.instance().isCTIPort((String)(String)xferredRsrc)) {

      String xferredRsrcId = (String)xferredRsrc;

      if (rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer();
        traceStr.append("xferredRes is a CTI port");
        rmLog.debug(traceStr.toString());
      }

      // The original call always becomes class 0 here. The consult call is moved to 4 only in a
      // linked transfer.
      if ((originalCallContact.getContactType() == 1 || originalCallContact.getContactType() == 4)
          && consultCallContact.getContactType() == 0) {

        originalCallContact.setContactType(0);
        finalContactClass = 0;

        if(!TransferWithoutPCRFlag){
          if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer();
            traceStr.append("Agent: reclassifying RmCm contact ");
            traceStr.append(consultContact.getICDContactID());
            traceStr.append("[").append(consultContact.getICDContactIDStr()).append("] ");
            traceStr.append("(").append(consultContact.getId()).append(")");
            traceStr.append(" from ").append(consultCallContact.getContactType());
            traceStr.append(" to NON_IAQ_CONSULT_CONTACT and origContact to IAQ_CONTACT");
            rmLog.debug(traceStr.toString());
          }
          consultCallContact.setContactType(4);
          consultContactClass = 4;
        }
      }


      // The consult call still has a queue request outstanding, so the handler polls until the
      // request clears or the limit passes. Because the method is synchronized, this agent's
      // monitor stays held for the whole wait.
      if(consultCallContact.getIaqState() == 1 && consultCallContact.getPostedQueueReq() ){

        if (rmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer();
          traceStr.append("xferredRes is a CTI port: Waiting for consult contact to be fully queued ");
          traceStr.append(consultContact.getICDContactID()).append(",").append(consultCallContact.getPostedQueueReq());
          rmLog.debug(traceStr.toString());
        }

        try{
          // The counter starts at 1 and the loop runs while counter*10 < 1500. That allows at most
          // 149 sleeps of 10 ms, about 1.49 s. A timeout is not reported; processing simply
          // continues.
          int maxWaitCtr = 1;
          while(consultCallContact.getPostedQueueReq() && ((maxWaitCtr * 10) < 1500)){ /* max wait time has been set to 1500ms*/
            maxWaitCtr++;
            Thread.sleep(10);
          }
        }catch (Exception te) {
          if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer();
            traceStr.append("xferredRes is a CTI port: Exception occured ");
            rmLog.debug(traceStr.toString());
          }
        }

        if (rmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer();
          traceStr.append("xferredRes is a CTI port: Finished waiting for consult contact to be fully queued ");
          traceStr.append(consultContact.getICDContactID()).append(",").append(consultCallContact.getPostedQueueReq());
          rmLog.debug(traceStr.toString());
        }

      }

      // Call data also needs to be copied when xfer to CTI port happens.
      ContactMgr.copyDataFromConsultToOrigContact(originalCallContact, consultCallContact);

      // Set LCS of the surviving call
      if (consultCallContact.getIaqState() == 2) {
        xferredLCS = 5;
      } else if (consultCallContact.getIaqState() == 3) {
        // For iaq state 3, the LCS and address come from the allocated agent's primary consult
        // call, and only when that call is among the agent's active calls. Otherwise the values
        // from the message stay.
        Resource allocatedRsrc = consultCallContact.getAllocatedResource();
        if (allocatedRsrc != null) {
          if (allocatedRsrc instanceof Agent) {
            Agent ag = (Agent)allocatedRsrc;
            int agPrimaryConsultCallId = ag.getPrimaryConsultContactId();

            if (ag.isPrimaryConsultContactIdInActiveCalls()) {
              if (rmLog.isEnabled(XDEBUG4)) {
                rmLog.debug("Agent " + id + " .processSessionTransferredMsg() ag.isPrimaryConsultContactIdInActiveCalls()=true");
              }
              xferredLCS = RIMgr.instance().getLCS(ag, agPrimaryConsultCallId);
              xferredAddr = ag.getIaqExtension();

              if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer();
                traceStr.append("Agent ");
                traceStr.append(this.getID()).append(".");
                traceStr.append("processSessionTransferredMsg() ");
                traceStr.append("xferredRsrc to is: ").append(xferredRsrc);
                traceStr.append(" and calling address of primary consult for agent ");
                traceStr.append(ag.getID()).append(" is: ").append(ag.getPrimaryConsultCallerStr());
                rmLog.debug(traceStr.toString());
              }
              if (!connAgents.contains(ag)) {
                connAgents.addElement(ag);

                if (rmLog.isEnabled(DEBUG)) {
                  StringBuffer traceStr = new StringBuffer();
                  traceStr.append("Agent ");
                  traceStr.append(this.getID()).append(".");
                  traceStr.append("processSessionTransferredMsg() ");
                  traceStr.append("Adding agent ");
                  traceStr.append(ag.getID()).append(" to ");
                  traceStr.append("connAgents vector ");
                  rmLog.debug(traceStr.toString());
                }
              }
            }
          }
        } else {
          if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer();
            traceStr.append("allocatedRsrc is null for consult contact ").append(consultContact.getICDContactID());
            traceStr.append("[").append(consultContact.getICDContactIDStr()).append("] ");
            traceStr.append("(").append(consultContact.getId()).append(")");
            rmLog.debug(traceStr.toString());
          }
        }
      }

      // The surviving RmCm contact takes over the consult call's app contact and its adapter.
      ContactMgr.instance().associateAppWithRmCmContact((com.cisco.call.CallContact)consultAppContact, originalCallContact, consultCallContact.getICDContactAdapter());

      String origCallingNumber = getCallingNumber((com.cisco.call.CallContact)origAppContact);
      ContactMgr.setCallingNumber(originalCallContact, consultCallContact, origCallingNumber);

      // Update the contact-endpoint association for the
      // surviving contact
      Object resource = ContactMgr.getResourceFromContact(consultContact.getICDContactIDStr());

      // The endpoint mapping moves from the consult call's id to the original call's id. Nothing
      // changes when no resource is mapped to the consult call.
      if (resource != null) {
        ContactEndpointAssoc.remove(consultContact.getICDContactIDStr());
        ContactEndpointAssoc.add(originalContact.getICDCallContactID(), resource);
      }

      Object origCiscoCallID =
        msg.getCallObjectData().getCallID();
      Object consultCiscoCallID = msg.getConsultCiscoCallID();


      // Clear mapping ID if both IDs to clear are not null
      if ((consultCiscoCallID != null) && (origCiscoCallID != null)) {

        if (rmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer();
          traceStr.append("Clearing mapping ID ");
          traceStr.append(consultCiscoCallID);
          traceStr.append(" in CiscoTransferStartEv");
          traceStr.append(" for original call ").append(originalContactIdInt);
          traceStr.append(" [").append(originalContactId).append("], ");
          traceStr.append("consult call ").append(consultContactIdInt);
          traceStr.append(" [").append(consultContactId).append("], ");
          traceStr.append("transferring resource ").append(xferringRsrcId);
          traceStr.append(", and transferred resource ").append(xferredRsrcId);
          traceStr.append(", and origCiscoCallID ").append(origCiscoCallID);
          rmLog.debug(traceStr.toString());
        }

        // Linked transfers clean the mapping through Session.cleanSessions. Direct transfers
        // instead merge the consult app contact into the surviving call's session.
        if(!TransferWithoutPCRFlag){
          boolean cleaned = false;
          try {
            cleaned =
              Session.cleanSessions(consultCiscoCallID, origCiscoCallID, false);
          }catch(IncompatibleSessionException e) {
            rmLog.log("INCOMPATIBLE_SESSION_EXCEPTION",
                      new Object[]{RsrcMgr.getModuleInfo(),
                      e, null, null});
          }

          if (rmLog.isEnabled(XDEBUG)) {
            if (cleaned) {
              StringBuffer traceStr = new StringBuffer();
              traceStr.append("Cleaned mapping ID ");
              traceStr.append(consultContactId);
              traceStr.append(" in CiscoTransferStartEv");
              traceStr.append(" for original call ").append(originalContactIdInt);
              traceStr.append(" [").append(originalContactId).append("], ");
              traceStr.append("consult call ").append(consultContactIdInt);
              traceStr.append(" [").append(consultContactId).append("], ");
              traceStr.append("transferring resource ").append(xferringRsrcId);
              traceStr.append(", and transferred resource ").append(xferredRsrcId);
              rmLog.debug(traceStr.toString());
            }
            else {
              StringBuffer traceStr = new StringBuffer();
              traceStr.append("Didn't clear mapping ID ");
              traceStr.append(consultContactId);
              traceStr.append(" in CiscoTransferStartEv");
              traceStr.append(" for original call ").append(originalContactIdInt);
              traceStr.append(" [").append(originalContactId).append("], ");
              traceStr.append("consult call ").append(consultContactIdInt);
              traceStr.append(" [").append(consultContactId).append("], ");
              traceStr.append("transferring resource ").append(xferringRsrcId);
              traceStr.append(", and transferred resource ").append(xferredRsrcId);
              rmLog.debug(traceStr.toString());
            }
          }
        } else{

          rmLog.debug("DT/DTAL: Handling Sessions");

          if (origAppContact != null){
            Session originalSession = origAppContact.getSession();
            rmLog.debug("DT/DTAL: Getting session for surviving contact. RmCm Contact ID " + originalContact.getICDContactIDStr() + " Session ID " + originalSession.getId());
            try{
              rmLog.debug("DT/DTAL: Adding AppFW Contact of Consult Call to Surviving Call's session ");
              originalSession.mergeContact(consultAppContact);
            }catch(IllegalSessionStateException e){
              rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e, originalSession});
            }catch(IllegalContactStateException e){
              rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION", new Object[]{RsrcMgr.getModuleInfo(), e, originalSession, origAppContact});
            }

          }else
            rmLog.debug("Error : OriginalAppContact is null! SessionId and SeqNumber will not be updated in Transfer Event.");

        }
      }

     // Case of Arbitrary DT - in which agent C initiates a DT from C1 to C2, or a DT to a unmonitored extn.
    } else if((xferredRsrc instanceof String) && isArbitraryFlag) {

        // The target is never resolved in this branch, so the logs report it as "unknown".
        String xferredRsrcId = "unknown";

        if (rmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer();
          traceStr.append("This is the case when agent 1 transfers to agent 2 and call C2");
          traceStr.append(" survives or agent 1 transfers to Unmonitored extension and any");
          traceStr.append(" call survives");

          rmLog.debug(traceStr.toString());
        }

        if (origAppContact instanceof AgentCallContact) {
          GenericAgentCallContact finalAppContact = createGenericAgentCallContact(msg.getCallObjectData(), new com.cisco.contact.Contact.ReceivedImpl());

          if (consultAppContact.getState() instanceof com.cisco.call.CallContact.AnsweredImpl) {
            finalAppContact.answered();
          }

          // Create a new channel with the genericAgentCallContact
          ICDChannel icdChannel = getChannelFromAgent(finalAppContact);
          icdChannel.setICDContact(originalContact);

          ICDContactAdapter contactAdapter =
            new ICDContactAdapter(finalAppContact, originalContact);
          originalContact.setICDContactAdapter(contactAdapter);

          try {
            ContactMgr.instance().addICDChannel(finalAppContact,
                                                icdChannel,
                                                contactAdapter);
          }
          catch(DuplicateChannelException e) {
            rmLog.log("DUPLICATE_CHANNEL_EXCEPTION",
                      new Object[]{RsrcMgr.getModuleInfo(),
                      e,
                      finalAppContact});
          }
          catch(Exception e) {
            rmLog.log("CAUGHT_EXCEPTION",
                      new Object[]{RsrcMgr.getModuleInfo(),
                      e});
          }

          originalContact.setAppContact(finalAppContact);

          CallDataContext finalCallDataContext = getCallDataContext(finalAppContact);
          if (finalCallDataContext != null && consultCallDataContext != null) {
            copyCallData(consultCallDataContext, finalCallDataContext, OVERWRITE_CALLDATA, consultContact, originalContact);
          } else if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug("WARNING!!! Agent.processSessionTransferredMsg #2: callDataContext is null");
          }

          Session session = origAppContact.getSession();
          if (session != null) {
            // Add new App Contact to same session as old AppContact
            try {
              if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer();
                traceStr.append("Session ").append(session.getId());
                traceStr.append(" .addContact(").append(finalAppContact.getId()).append(") ");
                traceStr.append("in CiscoTransferStartEv for ");
                traceStr.append("original call ").append(originalContactIdInt);
                traceStr.append(" [" + originalContactId + "], ");
                traceStr.append("consult call ").append(consultContactIdInt);
                traceStr.append(" [" + consultContactId);
                traceStr.append("], ");
                traceStr.append("transferring resource ").append(xferringRsrcId);
                traceStr.append(", and transferred resource ").append(xferredRsrcId);
                rmLog.debug(traceStr.toString());
              }
              ContactMgr.instance().addAppContactToSession(finalAppContact, session, false);
            }
            catch(IllegalSessionStateException e) {
              rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION",
                        new Object[]{RsrcMgr.getModuleInfo(),
                        e, session});
            }
            catch(IllegalContactStateException e) {
              rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION",
                        new Object[]{RsrcMgr.getModuleInfo(),
                        e, session, finalAppContact});
            }

            // Three call transfer: the consult call's child moves to the original call
            CallContact childOfConsultContact = consultCallContact.getChildContact();


            if (childOfConsultContact != null){
              childOfConsultContact.setParentContact(originalCallContact, true);
              originalCallContact.setChildContact(childOfConsultContact, false);
              Object [] sessionHierarchy = getSessionHierarchy(childOfConsultContact, -1, null);
              Session.getSession(sessionHierarchy);
            }
          }
          else {
            if (rmLog.isEnabled(DEBUG)) {
              StringBuffer traceStr = new StringBuffer();
              traceStr.append("The original App FW contact's session is null");
              rmLog.debug(traceStr.toString());
            }
          }

        } else if((Object) origAppContact instanceof JTAPICallContact){

          rmLog.debug("SURVIVING CALL is a JTAPICallContact");
          // Per the log below, iaq state 3 means the surviving call is queued and allocated. Its
          // allocated agent joins connAgents so it receives the transfer events.
          if (originalCallContact.getIaqState() == 3) {
            Resource allocatedRsrc = originalCallContact.getAllocatedResource();
            if ((allocatedRsrc != null) && (allocatedRsrc instanceof Agent)) {
              Agent ag = (Agent)allocatedRsrc;
              if (!connAgents.contains(ag)) {
                connAgents.addElement(ag);
                rmLog.debug("Adding allocated agent "+ag.getID()+" to the list of connAgents vector");
              }
            } else {
              rmLog.debug("Error :surviving call is in QUEUED_ALLOCATED but agent is not allocated to it. Not adding to connAgents vector");
            }
          }

          if(origAppContact.isActive()){

            // Create a copy of new App Contact with same session info as old AppContact
            GenericAgentCallContact tempAppContact = createGenericAgentCallContact(msg.getCallObjectData(), new com.cisco.contact.Contact.ReceivedImpl());
            Session session = origAppContact.getSession();
            updateContactInSession(consultAppContact, origAppContact, tempAppContact, session);
          }else
            rmLog.debug("origAppContact is not active. NOT Incrementing sequence number of session");

        }else{
          rmLog.debug("Updating Session Sequence Number because SURVIVING CALL is neither AgentCallContact nor JTAPICallContact");
        }

    } else if ((((xferredRsrc instanceof Resource) && (((Resource)xferredRsrc).getState() == 1)) || (xferredRsrc instanceof String) )) {

      if (rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer();
        traceStr.append("xferredRes is uknown (1)");
        rmLog.debug(traceStr.toString());
      }

      xferredRsrc = new String("unknown");

    } else {
      // We couldn't figure out the xferred device id, so consider
      // it to be in an unknown state.

      if (rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer();
        traceStr.append("xferredRes is uknown (2)");
        rmLog.debug(traceStr.toString());
      }

      xferredRsrc = new String("unknown");
    }

    // Move the original app contact to the transferred state.
    if(originalCallContact.getParentContact() != consultContact){

      // This step is skipped only when the consult call is the original's parent. Agent targets
      // give their IAQ extension as the destination, CTI ports their own id, and everything else
      // "unknown".
      String destinationNumber = null;

      if((xferredRsrc instanceof Resource) && (((Resource)xferredRsrc).getState() != 1)){
        destinationNumber = ((Agent)xferredRsrc).getIaqExtension();
      } else if((xferredRsrc instanceof String)  && RsrcMgr.instance().isCTIPort((String)(String)xferredRsrc)){
        destinationNumber = (String)xferredRsrc;
      } else {
        destinationNumber = new String("unknown");
      }

      // Only an AgentCallContact is moved to the transferred state; other app contacts are left as
      // they are.
      if (origAppContact instanceof AgentCallContact) {
        ((AgentCallContact)origAppContact).transferred(destinationNumber);
      }
    }

    // The consult app contact may not yet be in the transferred state
    // Do what ever is required to put all the call contacts in the transferred state
    // Need to do this only for the arbitrary transfer or conference feature.
    if (isArbitraryFlag && origAppContact instanceof
        AgentCallContact && consultAppContact instanceof
        AgentCallContact ) {
      rmLog.debug("Survival : processSessionTransferredMsg():Both calls are of type AgentCallContact");
      Session finalSession = origAppContact.getSession();

      // Now originalAppContact is in Transferred state
      // Need to get the session information for the consult contact as well
      // and merge the call data between the two calls

      // Checking if Consult call's contact has already moved to transferred state or not
      if (!(consultAppContact.getState() instanceof com.cisco.call.CallContact.TransferredImpl)) {
        rmLog.debug("Survival : processSessionTransferredMsg():moving Consult calls AppFW contact to transferred state");
        // Unlike the block above, a CTI port is not used as the destination here; any non-agent
        // target gives "unknown".
        String destinationNumber = null;
        if((xferredRsrc instanceof Resource) && (((Resource)xferredRsrc).getState() != 1)){
          destinationNumber = ((Agent)xferredRsrc).getIaqExtension();
        } else {
          destinationNumber = "unknown";
        }

        ((AgentCallContact)consultAppContact).transferred(destinationNumber);
      }

      // Merge the call data values from the consult calls session
      // into the session for the original call before breaking the session
      try {
        rmLog.debug("Survival : processSessionTransferredMsg():calling mergeContact to merge data of independent sessions");
        // With no session on the original app contact, the merge is skipped without a log entry.
        if (finalSession != null) {

          // let the merge session method take care of session merging
          finalSession.mergeContact(consultAppContact);
        }
      }catch(IllegalContactStateException e) {
        rmLog.log("ILLEGAL_CONTACT_STATE_EXCEPTION",
                  new Object[]{RsrcMgr.getModuleInfo(),
                  e, finalSession, consultAppContact});
      }
      catch(IllegalSessionStateException e) {
        rmLog.log("ILLEGAL_SESSION_STATE_EXCEPTION",
                  new Object[]{RsrcMgr.getModuleInfo(),
                  e, finalSession});
      }
    }

    if ((originalCallContact !=null) && (consultCallContact != null)){ // NOT NULL CHECk is IMP
      // Carry the monitored call flag over to the surviving call
      if ((originalCallContact.getMonitoredCallFlag() == false) && (consultCallContact.getMonitoredCallFlag() == true)) {
        // The flag is only ever raised: a monitored consult call marks the surviving call
        // monitored, never the reverse.
        originalCallContact.setMonitoredCallFlag(true);
        if (rmLog.isEnabled(DEBUG)) {
          rmLog.debug("Agent " + id + ".processSessionTransferredMsg(), setting MonitoredCallFlag to true. TransferWithoutPCRFlag:" + TransferWithoutPCRFlag);
        }
      }
    }

    if(TransferWithoutPCRFlag){

      rmLog.debug("Agent "+id+" .processSessionTransferredMsg: TransferWithoutPCRFlag:"+TransferWithoutPCRFlag);

    }else if (xferTargetIsAgent && (xferringRsrcId != null) && xferringRsrcId.equals(((Agent)xferredRsrc).getID())){

      // The same agent is on both ends, so the transfer ran between that agent's own extensions.
      rmLog.debug("Agent "+id+" .processSessionTransferredMsg: xfer is happening between own extensions");
      if ((originalCallContact.getMonitoredCallFlag() == false) && (consultCallContact.getMonitoredCallFlag() == true)) {
        originalCallContact.setMonitoredCallFlag(true);
      }

      int originalContactExtType = getContactExtType(originalContact.getICDContactID());
      int consultContactExtType = getContactExtType(consultContact.getICDContactID());

      // The extension type is copied from the consult call only when the two types differ, the
      // original is neither 3 nor 1, and the consult call is 3 or 1. Example: original 2 with
      // consult 3 is copied; original 3 with consult 1 is left as is.
      if((originalContactExtType != consultContactExtType) && (originalContactExtType != 3 ) && (originalContactExtType != 1 )){
        if((consultContactExtType == 3 ) || (consultContactExtType == 1)){

          //setting extensionType of contact to extensionType of the consult contact. This is required for retrieving the corresponding ContactInfo in a CallInfo object
          updateExtTypeOfContact(originalContact.getICDContactID(), consultContact.getICDContactID());

        }
      }

      // Mark the surviving call as transferred between the same agent's extensions.
      if(consultCallContact.getCallBetweenExtsOfSameAgent())
        setContactXferredBetweenSameAgentExtns(originalCallContact);

    }

    com.cisco.contact.Contact originalAppContact = msg.getOriginalAppContact();
    CallEventData finalCallObjData = msg.getCallObjectData();
    int numParties = msg.getNumParties();

    // Post the transfer event to the contact manager
    // based on the conditions specified...

    if (((consultContactClass == 5) || (consultContactClass == 4)) || ((consultContactClass == 0) && (finalContactClass == 0)) ||((consultContactClass == 1) && (finalContactClass == 1))|| ((finalContactClass == 0) && (consultContactClass == 1) && TransferWithoutPCRFlag)) {

      if (xferredRsrc instanceof Resource) {

        Resource theXferredRsrc = (Resource)xferredRsrc;
        ContactInfo finalContactInfo = null;
        // Only an Agent target receives the final contact and the updated extension type.
        if (theXferredRsrc instanceof Agent) {
          // Update contact information for new call
          finalContactInfo = ((Agent)theXferredRsrc).addContact(finalContact,
                                                                finalContactClass,
                                                                finalCallObjData, false);
          ((Agent)theXferredRsrc).updateExtTypeOfContact(originalContact.getICDContactID(), consultContact.getICDContactID());
        }

        // In a direct transfer, the original call's selected ESD is preferred and the consult
        // call's is the fallback. With neither, auto work is false and the id is
        // Resource.NO_ESD_ID.
        if(TransferWithoutPCRFlag){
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
          setAgentStateForNonPCRTransConf(finalContactClass, consultContactClass, originalContact, consultContact, finalCallObjData, this, esdAutoWork, connAgents, connAgentsNonSurvivingCall, esdID, true, ciSurvCall, ciNonSurvCall);

        }

        // Update call information of the previous call
        ContactInfo consultContactInfo =
          theXferredRsrc.getContactInfo(consultContactId);

        // A held consult call on the target sets LCS 4. A connected one marks the final contact as
        // connected to the target and handled.
        if (consultContactInfo != null) {
          if (consultContactInfo.getIsHeld()) {
            xferredLCS = 4;
          }

          if (consultContactInfo.getIsConnected()) {
            if (rmLog.isEnabled(DEBUG)) {
              rmLog.debug(
                  "in processSessionXferred, consultContactInfo is connected");
            }
            finalContactInfo.setIsConnected(true);
            ((CallContact)finalContact).addConnectedResource(theXferredRsrc);

            com.cisco.contact.Contact finalAppContact =
              finalContact.getAppContact();
            ContactContext context = finalAppContact.getContext();
            if (context != null) {
              context.setHandled();
            } else {
              if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer();
                traceStr.append("Could not set contact ");
                traceStr.append(finalContact.getContactId()).append("'s ");
                traceStr.append("handled flag to true because its context is null");
                rmLog.debug(traceStr.toString());
              }
            }
          }
        } else {
          if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug("in processSessionXferred, consultcontactinfo is null");
          }
        }
      }

      com.cisco.call.CallContact cedAppContact =
        (com.cisco.call.CallContact)consultContact.getAppContact();
      if (cedAppContact != null) {
        ced.setCalledDevice(cedAppContact.getCalledNumber());
      }

      // While the LCS is still 65535 for an agent target, it is looked up for the consult contact
      // first and then for the final contact.
      if (xferredLCS == 65535 && xferTargetIsAgent) {

        if (consultContact != null) {
          if (rmLog.isEnabled(XDEBUG3)) {
            rmLog.debug(XDEBUG3, "Agent " + id + " .processSessionTransferredMsg: xferTargetIsAgent using finalContact case, xferredLCS=" + xferredLCS);
          }
          xferredLCS = RIMgr.instance().getLCS((Agent)xferredRsrc, consultContact.getICDContactID());
          if (xferredLCS == 65535) {
            xferredLCS = RIMgr.instance().getLCS((Agent)xferredRsrc, finalContact.getICDContactID());
            if (rmLog.isEnabled(XDEBUG3)) {
              rmLog.debug(XDEBUG3, "Agent " + id + " .processSessionTransferredMsg: xferTargetIsAgent using finalContact case, xferredLCS=" + xferredLCS);
            }
          }
        }
      }
      ced.setLCS(xferredLCS);

      // Need to carry over connected devices values.
      ced.setConnectedPartyDevices(msg.getConnectedParties());

      // When transfer between own Extension surviving call
      // should remain here
      if(consultCallContact.getCallBetweenExtsOfSameAgent() && xferTargetIsAgent && (xferringRsrcId != null) && xferringRsrcId.equals(((Agent)xferredRsrc).getID())){
        rmLog.debug("Agent "+id+" .processSessionTransferredMsg: Not removing the contact because xfer is happening between his own extensions");
      }else{
        rmLog.debug("Agent "+id+" .processSessionTransferredMsg: Removing the contact.");
        contacts.remove(finalContactId);
        ((CallContact)finalContact).removeConnectedResource(this);
      }

      // For String targets, a CTI port or "unknown", the connected resource moves from the consult
      // contact to the final contact before the transferred event is posted.
      if (xferredRsrc instanceof String) {
        if(TransferWithoutPCRFlag){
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

          ((CallContact)originalContact).getConnectedAgents();
          Vector connAgentsNonSurvivingCall = ((CallContact)consultContact).getConnectedAgents();
          setAgentStateForNonPCRTransConf(finalContactClass, consultContactClass, originalContact, consultContact, finalCallObjData, this, esdAutoWork, connAgents, connAgentsNonSurvivingCall, esdID, true,ciSurvCall, ciNonSurvCall);


        }

        if (consultContact != null) {
          if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer();
            traceStr.append("Removing resource ");
            traceStr.append(xferredRsrc).append(" ");
            traceStr.append("from contact ").append(consultContact.getICDContactID());
            traceStr.append("'s list of connected resources");
            rmLog.debug(traceStr.toString());
          }
          ((CallContact)consultContact).removeConnectedResource(xferredRsrc);
        }

        if (rmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer();
          traceStr.append("Adding resource ");
          traceStr.append(xferredRsrc).append(" ");
          traceStr.append("from contact ").append(finalContact.getICDContactID());
          traceStr.append("'s list of connected resources");
          rmLog.debug(traceStr.toString());
        }
        ((CallContact)finalContact).addConnectedResource(xferredRsrc);

        // The transferred event is posted before the data-changed event below, so listeners see
        // the transfer first.
        cmMsgQ.post(new CMFireContactTransferredEventReqMsg(finalContact, consultContact, originalAppContact, consultSessionSeqNum, this, xferredRsrc, xferredAddr, finalContactClass, consultContactClass, numParties, false, msg.getDate(), connAgents, ced, originalSessionSeqNum));

        // The call data here goes into the message's original app contact, not into the one held
        // by originalContact.
        CallDataContext finalCallDataContext = getCallDataContext(originalAppContact);
        if (finalCallDataContext != null && consultCallDataContext != null) {
          copyCallData(consultCallDataContext, finalCallDataContext, OVERWRITE_CALLDATA, consultContact, originalContact);
          rmLog.debug("Agent.processSessionTransferredMsg(): Posting CMFireContactDataChangedEventReqMsg after merging calldatacontext");
          cmMsgQ.post(new CMFireContactDataChangedEventReqMsg(originalContact, this, 0, finalCallDataContext.getVariables(), finalCallDataContext.getExpVariables(), null, new Date(), connAgents, ced));
        } else if (rmLog.isEnabled(DEBUG)) {
          rmLog.debug("WARNING!!! Agent.processSessionTransferredMsg #2: callDataContext is null");
        }

        CallContact cc = (CallContact)consultContact;
        if (cc.getIaqState() == 3) {
          // Now that we notified about the transfer, go ahead
          // and inject a call release for the contact so that
          // the call gets cleaned up.
          cmMsgQ.post(new CMFireRsrcDisconnectedEventReqMsg(consultContact,
                                                            xferredRsrc,
                                                            0,
                                                            msg.getDate(),
                                                            consultCtAgents,
                                                            finalCallObjData));

          // Get the allocated resource
          Resource allocatedRsrc = cc.getAllocatedResource();
          // The allocated agent takes over the final contact and drops the consult contact and its
          // association.
          if (allocatedRsrc != null) {
            ContactInfo finalContactInfo = null;
            finalContactInfo = ((Agent)allocatedRsrc).addContact(finalContact,
                finalContactClass,
                finalCallObjData,
                false);
            allocatedRsrc.removeContact(consultContactId);
            allocatedRsrc.removeAssociatedContact(consultContactId);
            if (allocatedRsrc instanceof Agent) {
              cc.removeAssociatedResource(allocatedRsrc);
            }
          }
        }
      } else {
        // Resource targets post only the transferred event; the connected-resource bookkeeping
        // above applies to String targets.
        cmMsgQ.post(new CMFireContactTransferredEventReqMsg(finalContact, consultContact, originalAppContact, consultSessionSeqNum, this, xferredRsrc, xferredAddr, finalContactClass, consultContactClass, numParties, false, msg.getDate(), connAgents, ced, originalSessionSeqNum));
      }
    } else if ((finalContactClass == 5) && (consultContactClass == 0)) {
      ((CallContact)finalContact).setContactType(0);
      ((CallContact)finalContact).setParentContact(null, false);
      // The final call, now type 0 with no parent, is reported with LCS 3 and the transferred
      // address as the called device, while the event still carries class 5.
      ced.setCalledDevice(xferredAddr);
      ced.setLCS(3);
      ced.setConnectedPartyDevices(msg.getConnectedParties());
      cmMsgQ.post(new CMFireContactTransferredEventReqMsg(finalContact, consultContact, originalAppContact, consultSessionSeqNum, this, xferredRsrc, xferredAddr, finalContactClass, consultContactClass, numParties, false, msg.getDate(), connAgents, ced, originalSessionSeqNum));
    } else if ((finalContactClass == 4) && (consultContactClass == 1)) {
      ((CallContact)finalContact).setContactType(1);
      ((CallContact)finalContact).setParentContact(null, false);
      // Same handling for final 4 with consult 1: the final call becomes type 1 with no parent and
      // is reported with LCS 3.
      ced.setCalledDevice(xferredAddr);
      ced.setLCS(3);
      ced.setConnectedPartyDevices(msg.getConnectedParties());
      cmMsgQ.post(new CMFireContactTransferredEventReqMsg(finalContact, consultContact, originalAppContact, consultSessionSeqNum, this, xferredRsrc, xferredAddr, finalContactClass, consultContactClass, numParties, false, msg.getDate(), connAgents, ced, originalSessionSeqNum));
    }
  }
}
