/*
 * Handles call-session messages for one agent: the answered, initiated, talking and held handlers
 * each resolve the RmCm contact from the message's contact ID, check it against this agent's
 * per-contact info, and then update the agent's state or post a request to cmMsgQ to fire the
 * matching contact event. All four handlers are synchronized on the agent, so they never
 * interleave over the shared state, prevState, the contacts table or the auto-work fields. The
 * initiated handler is where a contact for a new call is created and added to this agent. The
 * answered and held handlers act only on contacts this agent already knows. The talking handler is
 * the only one that can throw InvalidStateTransitionException.
 */
package com.cisco.wf.subsystems.rmcm;
import com.cisco.app.Application;
import com.cisco.call.CallDataContext;
import com.cisco.contact.ContactContext;
import com.cisco.contact.ContactInactiveException;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactConnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactCreatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactHeldEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactServiceInitiatedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactTalkingEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.SessionAnsweredMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionHeldMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionInitiatedMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.SessionTalkingMsg;
import java.util.Vector;

public class Agent extends Resource
    implements LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler {

  /**
   * Receives every CMFire...EventReqMsg request built here; it starts null and is dereferenced
   * without a check, so it must be set before any handler that posts runs.
   */
  protected MsgQ cmMsgQ = null;

  /**
   * With the default values, the initiated handler picks state 4, since autoWork is false and
   * autoAvail is true.
   */
  private boolean autoAvail = true;
  /**
   * Overwritten from the contact's selected ESD in processSessionInitiatedMsg; if true, that
   * handler moves the agent to state 7.
   */
  private boolean autoWork = false;
  /**
   * Copied from the selected ESD alongside autoWork; no handler in this class reads it.
   */
  private int wrapupTime = 0;

  /**
   * Read when a contact is created in processSessionInitiatedMsg: 1 gives the contact ACMI call
   * type 19 and 2 gives 20. It is reset at the end of that path.
   */
  private int supervisorAssistStatus = 0;

  /**
   * Process when Session is answered
   */
  @Override
  public synchronized void processSessionAnsweredMsg(SessionAnsweredMsg msg) {

    // Fires a connected event for a contact that this agent already holds and is connected to.
    // First it builds or fills the CallEventData that travels with the event.
    if (rmLog.isEnabled(XDEBUG)){
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(" .processSessionAnsweredMsg(").
          append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    int callClass = msg.getContactClass();

    String contactId = msg.getContactId();

    // The contact may be unknown; appContact then stays null and the later casts and context calls
    // are skipped or guarded.
    Contact contact = ContactMgr.getRmCmContact(contactId);
    com.cisco.contact.Contact appContact = null;
    if(contact != null) {
      appContact = contact.getAppContact();
    }

    // Contacts whose app contact is external are dropped before any agent lookup, so no event is
    // fired for them.
    if ((appContact != null) && ContactMgr.isAppContactExternal(appContact)) {
      if(rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer("SessionAnsweredMsg being ignored because ") ;
        traceStr.append("appContact for RmCmContact [").append(contact.getContactId()).append("] is of type (JTAPI/SIP)CallContact");
        rmLog.debug(traceStr.toString());
      }
      return;
    }

    ContactInfo contactInfo = getContactInfo(contactId);

    if(contactInfo != null) {
      // The contact info exists but is not marked connected, so the answer is ignored rather than
      // reported early.
      if(!contactInfo.getIsConnected()) {
        if(rmLog.isEnabled(DEBUG)){
          StringBuffer traceStr = new StringBuffer("SessionAnsweredMsg being ignored because ") ;
          traceStr.append("contact ").append(contact.getContactId()).append(" is not connected to agent ").append(getID());
          rmLog.debug(traceStr.toString());
        }
        return;
      }

      // Only call classes 1, 3, 4 and 5, or class 0 when the contact's ACMI call type is 17, fire
      // the connected event. Any other class passes the checks and does nothing.
      if (callClass == 1 ||
          callClass == 4 ||
          callClass == 5 ||
          callClass == 3 ||
          (callClass == 0 && ((CallContact) contact).getACMICallType() == 17)){
        // The handled flag is set only when a context exists; a missing context is logged and
        // processing continues.
        ContactContext context = (appContact != null) ? appContact.getContext() : null;
        if(context != null){
          context.setHandled();
        } else if(rmLog.isEnabled(DEBUG)){
          StringBuffer traceStr = new StringBuffer("Could not set contact ");
          traceStr.append(contact.getContactId()).append("\'s handled flag to true because its context is null");
          rmLog.debug(traceStr.toString());
        }



        CallEventData ced = msg.getCallEventData();

        // A missing CED is replaced by an empty one so it can still be filled in, attached and
        // posted.
        if(ced == null){
          ced = new CallEventData();
        }

        if(!msg.isRedirected()) {
          // If this was not a redirect, then populate the calling and
          // last redirect fields.  Otherwise leave them alone
          if(appContact != null) {
            // These casts assume that any app contact reaching here is a call contact.
            ced.setCallID(((com.cisco.call.CallContact)appContact).getImplId());
            ced.setCallingDevice(getCallingNumber((com.cisco.call.CallContact)appContact));
            ced.setLastRedirectDevice(((com.cisco.call.CallContact)appContact).getLastRedirectedNumber());

            Application app = appContact.getApplication();
            // The app ID is -1 when the contact has no application.
            ced.setAppId((app != null)? app.getCfg().getId() : -1);

            // The current called device from the event is kept; only when it is missing
            // or unknown is the called number of the app contact put into the CED.
            String currentCalledDevice = ced.getCurrentCalledDevice();
            // For example, an event device of "UNKNOWN" (matched case-insensitively) or null is
            // replaced by the app contact's called number, while a real value from the event is
            // kept.
            if ((currentCalledDevice == null) || ("Unknown".equalsIgnoreCase(currentCalledDevice)) ) {
              if(rmLog.isEnabled(XDEBUG)){
                rmLog.debug(XDEBUG, "CurrentCalledDevice is either unknown or null. Putting the CurrentCalledDevice from Appcontact to CED");
              }
              ced.setCurrentCalledDevice(((com.cisco.call.CallContact)appContact).getCalledNumber());
            } else {
              if (rmLog.isEnabled(DEBUG)) {
                rmLog.debug("CurrentCalledDevice is already present so not updating the CurrentCalledDevice = [" + currentCalledDevice + ']');
              }
            }
          }
        }

        // Add the ced to the contact.
        if (appContact instanceof GenericAgentCallContact) {
           ((GenericAgentCallContact)appContact).setCallObjectData(ced);
        }

        // The event carries the agents connected at posting time along with the CED that was
        // attached above.
        cmMsgQ.post(new CMFireContactConnectedEventReqMsg(contact, this,
          callClass, msg.getDate(), ((CallContact)contact).getConnectedAgents(),ced));

      }

    } else {
      if(rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer("SessionAnsweredMsg being ignored because ") ;
        traceStr.append("couldn't find contactInfo for contact ").append(contactId).append(" and agent ").append(getID());
        rmLog.debug(traceStr.toString());
      }
    }
  }

  /**
   * Process when Session is initiated
   *
   * @param msg SessionInitiatedMsg
   */
  @Override
  public synchronized void processSessionInitiatedMsg(SessionInitiatedMsg msg){

    // Either handles an existing contact of ACMI type 17 with class 0 by setting the calling
    // number and agent state, or creates a contact for a new call, registers it with this agent
    // and fires the created and service-initiated events.
    if (rmLog.isEnabled(XDEBUG)){
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(" .processSessionInitiatedMsg(").
          append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    // checkContacts runs first, before the contact lookup and creation below.
    checkContacts(false);

    int callClass = msg.getContactClass();

    String contactId = msg.getContactId();

    Contact contact = ContactMgr.getRmCmContact(contactId);

    // The call ID from the message's call object data is turned into the int form that
    // createContactForCall takes.
    int callIDInt = new CallContactID(msg.getCallObjectData().getCallID()).intValue();

    String rsrcId = msg.getContactTargetId();

    // The resource is used only for class 5 calls, to find its IAQ-related contact.
    Resource rsrc = RsrcMgr.instance().getResource(rsrcId);

    // An existing contact is ignored unless it has ACMI type 17 and class 0, so duplicate
    // initiations do not create a second contact.
    if(contact != null && !(((CallContact)contact).getACMICallType() == 17 && callClass == 0)){
        if(rmLog.isEnabled(DEBUG)) {
          StringBuffer traceStr = new StringBuffer("Agent ") ;
          traceStr.append("processSessionInitiatedMsg for ").append(msg.getCallObjectData().getCallID()).append(" ") ;
          traceStr.append(contactId).append(" ").append(msg.getContactTargetId()).append(" ignored ") ;
          traceStr.append("because RmCm contact already exists");
          rmLog.debug(DEBUG, traceStr.toString());
        }
        return;
    }else if (contact != null){
      ICDChannel icdChannel = null;
      ((CallContact)contact).getAppContact();
      try {
        // If the contact is inactive, the exception is logged and icdChannel stays null, so the
        // calling number is simply not set.
        icdChannel = (ICDChannel)((CallContact)contact).getAppContact().getChannel(ICDChannel.class);
      } catch (ContactInactiveException e) {
        rmLog.log(" CONTACT_INACTIVE_EXCEPTION");
      }
      if (icdChannel != null) {
        com.cisco.call.CallContact.Controller controller = icdChannel.getController();
        // The outgoing leg's calling number becomes this agent's IAQ extension.
        controller.setCallingNumber(getIaqExtension());
      }
      // prevState is recorded as 3 before setState, so the change below starts from that value.
      prevState = 3;
      ESD selectedEsd = ((CallContact)contact).getSelectedEsd();
      if(selectedEsd != null){
        // The ESD's settings replace the fields and stay in place for later messages; without a
        // selected ESD the previous values are kept.
        autoWork = selectedEsd.getAutoWork();
        wrapupTime = selectedEsd.getWrapupTime();
      }

      // For example, an ESD with autoWork false leaves autoAvail as it is; with autoAvail true the
      // state becomes 4, and with false it becomes 5.
      int newState;
      if (autoWork)
          newState = 7;
      else if (!autoAvail)
          newState = 5;
      else
          newState = 4;

      setState(newState, Resource.NO_REASON_CODE, Resource.NO_ESD_ID);
      if(rmLog.isEnabled(XDEBUG3)){
        rmLog.debug(XDEBUG3,"processSessionInitiatedMsg for outbound call ");
      }
      // This path posts only service-initiated, not created, because the contact already existed.
      cmMsgQ.post(new CMFireContactServiceInitiatedEventReqMsg(contact, this,
          callClass, msg.getDate(), ((CallContact)contact).getConnectedAgents(),
          msg.getCallObjectData()));

      return;
    }

    // A contact is created for the call, using the call's int ID, the target resource and the
    // message's class.
    contact = createContactForCall(msg.getCallObjectData(), null, false, callIDInt, contactId, rsrcId, callClass, new com.cisco.contact.Contact.InitiatedImpl(), false);
    // For classes 1, 4 and 5 the contact type is set equal to the call class.
    if(callClass == 5 || callClass == 1 ||
        callClass == 4) {
      ((CallContact)contact).setContactType(callClass);
      if(callClass == 5) {
        // A class 5 contact takes the IAQ-related contact's selected ESD if there is one,
        // otherwise its selected resource.
        CallContact iaqContact = (CallContact)rsrc.getIAQRelatedContact();
        if(iaqContact != null) {
          if(iaqContact.getSelectedEsd()!= null){
            ((CallContact)contact).setSelectedEsd(iaqContact.getSelectedEsd());
          }else {
            ((CallContact)contact).setSelectedRsrc(iaqContact.getSelectedRsrc());
          }
        }
      }
    }

    // The ID is captured now for the callback at the end of the method.
    String secondaryContactId = contact.getICDContactIDStr();
    contactId = msg.getContactId();

    CallEventData callObjData = msg.getCallObjectData();

    // Supervisor assist calls get their own ACMI call type
    if(supervisorAssistStatus == 1)
    {
      ((CallContact)contact).setACMICallType(19);
    } else if(supervisorAssistStatus == 2)
    {
      ((CallContact)contact).setACMICallType(20);
    }
    else if(callClass != 5 && callClass != 4){
      ((CallContact)contact).setACMICallType(9);
    } else {
      ((CallContact)contact).setACMICallType(12);
    }


    //copy the parent's calldata to child contact
    Contact tempParent = ((CallContact)contact).getParentContact();
    // A child contact gets a copy of its parent's call data before the events that carry that data
    // are fired.
    if(tempParent != null) {


      com.cisco.contact.Contact parentContact = tempParent.getAppContact();
      CallDataContext parentCallDataContext = getCallDataContext(parentContact);
      CallDataContext childCallDataContext = getCallDataContext(contact.getAppContact());

      copyCallData(parentCallDataContext, childCallDataContext, true, tempParent, contact);

    }

    // The contact is registered and its events fired only if this agent has no info for it yet, so
    // a repeated message does not add it twice.
    if ((getContactInfo(contactId)  == null)) {

      if(callClass == 5 || callClass == 1 ||
          callClass == 4){
        // The contact is added to this agent, and this agent is then recorded as one of the
        // contact's connected resources.
        addContact(contact, callClass, callObjData, true);
        ((CallContact)contact).addConnectedResource(this);
        if(callClass == 5 ||  callClass == 4)
        {
          CallContact parentContact = ((CallContact)contact).getParentContact();
          // A consult call gets the monitoring settings of its parent call
          if (parentContact != null) {
            // If the parent's ext type is 3, the consult contact is registered by ID through
            // putJALForContact.
            if (getContactExtType(parentContact.getICDContactID()) == 3) {
              rmLog.debug(XDEBUG,"Updating the extType flag for the consult call whose parent call survived on any line after JAL ");
              putJALForContact(contact.getICDContactID());
            }
            if (parentContact.getMonitoredCallFlag()) {
              rmLog.debug(DEBUG,"Setting the consult call's monitoring flag=true because monitoring flag is true for parent call [" + parentContact.getICDContactID() + "] ");
              ((CallContact)contact).setMonitoredCallFlag(true);
            }
          }

        }

        //copy the calldata from the app contact into the CED
        //that is used to update calldata

        com.cisco.call.CallContact appContact = (com.cisco.call.CallContact)contact.getAppContact();
        if(appContact != null) {

          String callerEnteredDigits = null;
          CallDataContext callDataContext = getCallDataContext(appContact);
          // Variable index 3 of the call data supplies the caller-entered digits copied into the
          // CED below.
          callerEnteredDigits = callDataContext.getVariable(3);

          // ANI, DNIS and dialed number come from the app contact, so the events carry its numbers
          // rather than the raw message values.
          callObjData.setANI(getCallingNumber(appContact));
          callObjData.setDNIS(appContact.getCalledNumber());
          callObjData.setDialedNumber(appContact.getOriginalCalledNumber());
          callObjData.setCallerEnteredDigits(callerEnteredDigits);


          Application app = appContact.getApplication();
          callObjData.setAppId((app != null)? app.getCfg().getId() : -1);
        }

        // The created event is queued before the service-initiated event for the same contact.
        cmMsgQ.post(new CMFireContactCreatedEventReqMsg(contact, callClass, msg.getDate(),
          ((CallContact)contact).getConnectedAgents(), callObjData.getEventDevice(), callObjData));

        cmMsgQ.post(new CMFireContactServiceInitiatedEventReqMsg(contact, this,
          callClass, msg.getDate(), ((CallContact)contact).getConnectedAgents(),callObjData));

        // In state 9, the agent is interrupted only if its IAQ contact is allocated to it, that
        // contact is in IAQ state 3, and the event device is not a secondary extension; otherwise
        // an invalid state is logged without throwing.
        if(state == 9) {
          CallContact queuedCt = (CallContact)getIAQContact();
          if(queuedCt!=null && queuedCt.getAllocatedResource() == this &&
              queuedCt.getIaqState() == 3 &&
              !RIMgr.instance().isSecondaryExtn(callObjData.getEventDevice())) {
            this.setResourceUnAvailableInterrupt();
          } else {
            StringBuffer err = new StringBuffer("Invalid agent state: in RESERVED state at least one contact must be in QUEUED_ALLOCATED queued state and allocated resource must be :").append(toString())
            .append(" ::Current State: ").append(getStateStr())
            .append(" QUEUED_ALLOCATED contact: " + queuedCt) ;
            rmLog.log("INVALID_STATE_TRANSITION",
                new Object[]{RsrcMgr.getModuleInfo(), err, " State: " + getStateStr()});
          }
        }
      }

    }

    // This is reached only on the creation path; the two early returns above leave
    // supervisorAssistStatus as it was.
    resetSupervisorAssistStatus();

    if(contact != null) {
      // The callback with code 28 uses the contact ID captured before the call type and call data
      // were set.
      makeTPCCCallback(secondaryContactId, 28, contact);
    }
  }

  /**
   * Returns false, with a debug log, when either the RmCm contact or its app contact is null;
   * returns true only when both are present.
   */
  private boolean verifyContactsNotNull(String operation, Contact contact, String contactId, String resId) {
    boolean retVal = true;
    if((contact == null) ) {
      if(rmLog.isEnabled(DEBUG)) {
        StringBuffer traceStr = new StringBuffer("Agent ") ;
        traceStr.append(operation).append(" ").append(contactId).append(" ").append(resId) ;
        traceStr.append(" being ignored because RmCm contact is null");
        rmLog.debug(DEBUG, traceStr.toString());
      }
      retVal = false;
    } else if(contact.getAppContact() == null) {
      StringBuffer traceStr = new StringBuffer("Agent ") ;
      if(rmLog.isEnabled(DEBUG)){
        traceStr.append(operation).append(" ").append(contactId).append(" ").append(resId) ;
        traceStr.append(" being ignored because App FW contact is null");
        rmLog.debug(DEBUG, traceStr.toString());
      }
      retVal = false;
    }
    return retVal;

  }

  /**
   * Process when Session is talking
   *
   * @param msg SessionTalkingMsg
   */
  @Override
  public synchronized void processSessionTalkingMsg(SessionTalkingMsg msg) throws InvalidStateTransitionException {

    // Fires a talking event when a held contact resumes, clears its held flag, and for contacts of
    // ext type 1 or 3 moves the agent's state.
    if (rmLog.isEnabled(XDEBUG)){
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(" .processSessionTalkingMsg(").
          append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }
    int newState;
    // The value -1 means no reason chosen; it becomes NO_REASON_CODE before setState unless the
    // state-3 branch sets 32762.
    int serverReasoncode = -1;

    int callClass = msg.getContactClass();
    int cause = msg.getCause();
    String contactId = msg.getContactId();
    Contact contact = ContactMgr.getRmCmContact(contactId);
    String resId = msg.getContactTargetId();

    //check if contact or appcontact is null
    if (!verifyContactsNotNull("processSessionTalkingMsg", contact, contactId, resId)) {
      return;
    }



    // For a class 0 contact this agent does not know: if other resources are still connected the
    // message is dropped, otherwise the contact is cleaned up and processing continues.
    if((getContactInfo(contactId) == null) && (callClass == 0)){
      Vector connRsrc = ((CallContact)contact).getConnectedResources();
      if(connRsrc.size() != 0){
        if(rmLog.isEnabled(DEBUG)){
          rmLog.debug(DEBUG, "processSessionTalkingMsg, ct does not exist in agent's ct table and has connected rsrcs");
        }
        return;
      } else {
        if(rmLog.isEnabled(DEBUG)){
          rmLog.debug(DEBUG, "processSessionTalkingMsg, clean up ct: " + contact.getICDContactIDStr());
        }
        ContactMgr.cleanupContact(contact.getICDContactIDStr(), true);
      }
    }
    ContactInfo contactInfo = getContactInfo(contactId);

    // The talking event fires only for contacts in this agent's table, and only when the cause is
    // 4 or the contact was marked held.
    if((getContact(contactId) != null)) {
      if(cause == 4 || contactInfo.getIsHeld()){
        cmMsgQ.post(new CMFireContactTalkingEventReqMsg(contact, this,
                                                        callClass, msg.getDate(),
                                                        ((CallContact)contact).getConnectedAgents(),
                                                        msg.getCallObjectData()));
      }
    }

    if(contactInfo != null) { // may be null here
      // The held flag is cleared whether or not an event was fired.
      contactInfo.setIsHeld(false);
    }

    // The contact is looked up again because the cleanup above may have removed it from the
    // manager; the agent's own copy is the fallback, and -1 is used if neither is found.
    Contact ct = ContactMgr.getRmCmContact(contactId);
    if (ct == null) {
      ct = getContact(contactId);
    }
    int numericContactID = (ct != null) ? ct.getICDContactID() : -1;
    int contactType = getContactExtType(numericContactID);

    // The state logic runs only for ext types 1 and 3; newState starts equal to state, so most
    // paths make no change.
    if(contactType == 1 || contactType == 3){
      newState = state;

      if (state == 2){
        if(callClass == 1){
          // In state 2 with class 1, at most one contact and no saved previous state, prevState is
          // recorded as 2; newState stays 2, so setState is not called.
          if(contacts.size() <= 1 && !prevStateSet){
            prevState = state;
            prevStateSet = true;
            newState = 2;
          }
        }
      } else if (state == 3){
        // From state 3, only class 1 is accepted: prevState becomes 3, the agent leaves all ARLs
        // and goes to state 2 with reason 32762. Any other class throws.
        if(callClass == 1){
          prevState = 3;
          prevStateSet = true;
          newState = 2;
          removeRsrcFromAllArls();
          serverReasoncode = 32762;
        } else {
          String err = "Invalid state transition: " + msg.getDescription() +
              " Num. Contacts:" + contacts.size() + " State: " + getStateStr() ;
          rmLog.log("INVALID_STATE_TRANSITION",
              new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
              "Num. Contacts: " + contacts.size() + " State: " + getStateStr()});
          throw new InvalidStateTransitionException(err);
        }
      } else if (state == 4 || state == 6 || state == 5 || state == 9
      		|| state == 7) {
        // In these states, having no contacts is valid only for class 0; any other class throws.
        if(contacts.size() == 0){
          if(callClass != 0){
            String err = "Invalid state transition: " + msg.getDescription() +
                " Num. Contacts:" + contacts.size() + " State: " + getStateStr() ;
            rmLog.log("INVALID_STATE_TRANSITION",
                new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                "Num. Contacts: " + contacts.size() + " State: " + getStateStr()});
            throw new InvalidStateTransitionException(err);
          }
        } else if(contacts.size() > 1){
          // With several contacts, class 1 in state 9 moves straight to state 2 with
          // NO_REASON_CODE and returns.
          if(callClass == 1 && state == 9){
            prevState = 3;
            prevStateSet = true;
            newState = 2;
            removeRsrcFromAllArls();
            setState(newState, Resource.NO_REASON_CODE, Resource.NO_ESD_ID);
            return;
          }
        }
      }

      // For example, state 3 with class 1 gives newState 2, which differs from 3, so setState
      // receives 2 and reason 32762.
      if(newState != state) {
        if(serverReasoncode == -1) {
          serverReasoncode = Resource.NO_REASON_CODE;
        }
        setState(newState, serverReasoncode, Resource.NO_ESD_ID);
      }
    }


  }

  /**
   * Process when Session is held
   *
   * @param msg SessionHeldMsg
   */
  @Override
  public synchronized void processSessionHeldMsg(SessionHeldMsg msg) throws InvalidStateTransitionException {

    // Marks the contact as held and fires a held event, after making sure both the RmCm contact
    // and its app contact exist.
    if (rmLog.isEnabled(XDEBUG)){
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id).append(" .processSessionHeldMsg(").
          append(msg.getDescription()).append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    String contactId = msg.getContactId();
    // The cast assumes every RmCm contact seen here is a call contact.
    CallContact rmcmContact = (CallContact)ContactMgr.getRmCmContact(contactId);
    if (rmcmContact == null){
      StringBuffer traceStr =
          new StringBuffer("Ignoring SessionHeldMsg for contactID [");
      traceStr.append(contactId).append("] because the RmCmContact is NULL");
      rmLog.debug(XDEBUG, traceStr.toString());
      return;
    }

    if (rmcmContact.getAppContact() == null){
      StringBuffer traceStr =
          new StringBuffer("Ignoring SessionHeldMsg for contactID [");
      traceStr.append(contactId).append(
          "] because the AppFramework Contact is NULL");
      rmLog.debug(XDEBUG, traceStr.toString());
      return;
    }

    ContactInfo contactInfo = getContactInfo(contactId);
    if(contactInfo != null){
      // The held flag lets a later talking message fire its event even when its cause is not 4.
      contactInfo.setIsHeld(true);
    }

    // As with talking, the event is posted only for contacts in this agent's table.
    if((getContact(contactId) != null)) {
      cmMsgQ.post(new CMFireContactHeldEventReqMsg(rmcmContact, this,
        msg.getContactClass(), msg.getDate(), rmcmContact.getConnectedAgents(),
        msg.getCallObjectData()));
    }
  }

}
