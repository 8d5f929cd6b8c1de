package com.cisco.wf.subsystems.rmcm;
import com.cisco.executor.ClockDaemon;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.user.User;
import com.cisco.user.UserAuthAdminLockedException;
import com.cisco.user.UserAuthExpiredException;
import com.cisco.user.UserAuthExpiredSuccessException;
import com.cisco.user.UserAuthHackedLockedException;
import com.cisco.user.UserAuthInactiveLockedException;
import com.cisco.user.UserAuthMustChangeException;
import com.cisco.user.UserException;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTISetAgentStateConfMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTISystemEventMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTISetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.DeviceInServiceMsg;
import com.cisco.wf.subsystems.rmcm.msgs.DeviceOutOfServiceMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.WrapupTimerFiredMsg;
import java.util.Date;
import java.util.Iterator;
import java.util.Objects;
import java.util.Vector;

/**
 * Agent resource state handling: CTI state requests, device in-service and out-of-service events,
 * and the wrapup timer. States and device states are plain ints; the comments in this file give 2
 * as notReady and 8 as WRAPUP.
 */
public class Agent extends Resource implements LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler
{
  // Extension associated with the agent
  protected String iaqExtn;
  // New extension of the agent
  protected String newIaqExtn = null;
  // Is agent moving to AVAILABLE automatically after wrapup?
  private boolean autoAvail = true;

  // Wrapup time in seconds before the agent moves on

  private int wrapupTime = 0;
  // Used to implement the Wrap-up features
  protected ClockDaemon wrapupTimerCD = null;
  // Identifier to cancel the wrapup timeout
  protected Object timerID = null;
  // CSQId if agent is in workstate and csqId needs to be sent
  private int workStateCSQId = -1;
  // Stores device off ReasonCode
  private int deviceOffReasonCode = NO_REASON_CODE;
  // Represents the user (agent)
  protected User user = null;
  /**
   * Set from every UNAVAILABLE request, even when the transition is then refused.
   */
  private int prevReasonCode = NO_REASON_CODE;

  /**
   * Returns -1 on success and 0 for a null user or a generic failure. Any other value identifies
   * the specific lock, expiry or must-change condition.
   */
  private int authenticateAgent(String userID, String password)
  {
    int retVal = 0;
    if (rmLog.isEnabled(DEBUG))
    {
      StringBuffer traceStr =
        new StringBuffer("Trying to authenticate agent ");
      traceStr.append(userID);
      rmLog.debug(traceStr.toString());
    }

    Exception exc = null;

    if (user != null)
    {
      try{
        user.authenticate(password, true );
        // Success is -1, not 0, because 0 already means a generic failure.
        retVal = -1;
      }
      catch(UserAuthAdminLockedException e1){
        exc = e1;
        retVal = 88035;
      }
      catch(UserAuthHackedLockedException e2){
        exc=e2;
        retVal = 88038;
      }
      catch(UserAuthInactiveLockedException e3){
          exc = e3;
          retVal = 88039;
      }
      catch(UserAuthExpiredSuccessException e4){
        exc = e4;
        retVal = 88037;
      }
      catch(UserAuthExpiredException e5){
        exc=e5;
        retVal = 88036;
      }
      catch(UserAuthMustChangeException e6){
          exc = e6;
          retVal = 88040;
      }
      catch(SecurityException e7){
        exc = e7;
        if (rmLog.isEnabled(DEBUG))
        {
          String err = "Unable to authenticate user: " + userID
          + " Exception: " + exc;
          rmLog.debug(err);
        }
        retVal = 0;
      }
      catch(UserException e8){
        // UserException is caught last, so the specific handlers above keep their own codes if
        // they derive from it.
        exc = e8;
        retVal = 0;
      }
    }
    else
    {
      if (rmLog.isEnabled(DEBUG))
      {
        String err = "User object is null for userId: " + userID;
        rmLog.debug(err);
      }
      retVal = 0;
    }

    // One debug line covers every failed authenticate call.
    if (exc != null)
    {
      if (rmLog.isEnabled(DEBUG))
      {
        String err = "Unable to authenticate user: " + userID
        + " Exception: " + exc;
        rmLog.debug(err);
      }
    }

    return retVal;
  }

  // Process a AVAILABLE msg from AD
  private void processCTIAvailableMsg(CTISetAgentStateReqMsg msg)
  {

    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id)
        .append(" .processCTIAvailableMsg(")
        .append(msg.getDescription())
        .append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    processAvailableMsg(msg, null);
  }

  /*  Invoke this method when msg is from AD.
   *      set msg to be the CTIAvMsg
   *      set obMsg to be null

   *  Invoke this method when msg is from SS
   *      set msg to be null
   *      set obMsg to be the OutboundAvMsg
   */
  private void processAvailableMsg( CTISetAgentStateReqMsg msg,
      OutboundSetAgentStateReqMsg obMsg )
  {
    // Exactly one of msg and obMsg must be non-null. Wherever msg is null, the log arguments and
    // reason codes read obMsg.
    String err = null;
    int currDeviceState = getDeviceState();
    // Device states 0 and 1 both block AVAILABLE. An AD request always gets the failure reply. The
    // agent is moved to state 2 only when the device state was 0 or the request came from SS.
    if ((currDeviceState == 1) ||
        (currDeviceState == 0))
    {
      // Do not move agent to AVAILABLE if device is off.
      err = "Resource's device is off";
      rmLog.log( "RESOURCE_DEVICE_OFF",
          new Object[] { RsrcMgr.getModuleInfo(),
            msg != null ?
        msg.getDescription() :
          obMsg.getDescription() } );

      if (msg != null)
      {
        // Send AD_FAILURE
        CTIControlFailureMsg cfMsg =
          new CTIControlFailureMsg(msg.getReqID(),
              34,
              88004,
              err,
              msg.getSocket());
        postCTIMessage(cfMsg);
      }
      // deviceState is UNKNOWN when logon fail
      // move to logoff
      if ((currDeviceState == 0) || (obMsg != null))
      {
        // The device is marked off and AD is told the line is off before the state change, so the
        // event and the stored reason 32759 agree.
        setDeviceState(1);
        // notify AD
        sendSystemInstEvent(false);
        deviceOffReasonCode = 32759;
        setState(2, 32759, NO_ESD_ID);
      }
      return;
    }

    // Device state 4 is set by processDeviceOutOfSrvMsg for reason 10. An SS request here drops
    // the agent to state 2 with the same reason, 32754.
    if (currDeviceState == 4)
    {
      // Do not move agent to AVAILABLE if device is restricted
      err = "Resource's device is restricted";
      rmLog.log("RESOURCE_DEVICE_RESTRICTED",
          new Object[] { RsrcMgr.getModuleInfo(),
            msg != null ?
        msg.getDescription() :
          obMsg.getDescription() } );

      if (msg != null)
      {
        // Send AD_FAILURE
        CTIControlFailureMsg cfMsg =
          new CTIControlFailureMsg(msg.getReqID(),
              34,
              88030,
              err,
              msg.getSocket());
        postCTIMessage(cfMsg);
      }
      else
      if (obMsg != null)
      {
        setState(2, 32754, NO_ESD_ID);
      }
      return;
    }

    // Device state 5 is set for reason 11. An SS request uses the matching reason, 32753.
    if (currDeviceState == 5)
    {
      // Do not move agent to AVAILABLE if line is restricted
      err = "Resource's line is restricted";
      rmLog.log("RESOURCE_LINE_RESTRICTED",
          new Object[] { RsrcMgr.getModuleInfo(),
            msg != null ?
        msg.getDescription() :
          obMsg.getDescription() } );

      if (msg != null)
      {
        // Send AD_FAILURE
        CTIControlFailureMsg cfMsg =
          new CTIControlFailureMsg(msg.getReqID(),
              34,
              88031,
              err,
              msg.getSocket());
        postCTIMessage(cfMsg);
      }
      else
      if (obMsg != null)
      {
        setState(2, 32753, NO_ESD_ID);
      }
      return;
    }

    // Send success response to auto or manually generated
    // request; set state to AVAILABLE
    CTISetAgentStateConfMsg confMsg = null;
    // confMsg stays null for SS requests, so no confirmation goes out for them.
    if (msg != null)
    {
      confMsg = new CTISetAgentStateConfMsg(msg.getReqID(),
          msg.getSocket());
    }
    // Proceed to AVAILABLE from states 2 and 8, and from state 9
    // only if the message is from SS (obMsg != null);
    // otherwise send a failure response
    if ( (state == 2) || (state == 8) ||
        ((state == 9) && (obMsg != null))
    )
    {
      // Only proceed to AVAILABLE if Agent is not in talking/hold state
      if (contacts.size() > 0)
      {
        // Check if agent can move to ready
        boolean canMoveToReady = moveToReady();
        // Only reached when contacts is non-empty. An empty table skips the moveToReady check.
        if (!canMoveToReady)
        {
          if (rmLog.isEnabled(DEBUG))
          {
            rmLog.debug("Can't make agent " +
                id +
                " because active calls are: " +
                getAllActiveCallsStr());
            rmLog.debug("or contact table size is " + contacts.size());
          }

          // Send AD_FAILURE
          rmLog.log( "RESOURCE_DEVICE_BUSY",
              new Object[] { RsrcMgr.getModuleInfo(),
                msg != null ?
            msg.getDescription() :
              obMsg.getDescription() } );

          // An AD request gets a busy failure. An SS request in state 2 or 8 is only logged and
          // leaves the state as it is.
          if (msg != null)
          {
            err = "Resource's device is busy";
            CTIControlFailureMsg cfMsg =
              new CTIControlFailureMsg(msg.getReqID(),
                  33,
                  88005,
                  err,
                  msg.getSocket());
            postCTIMessage(cfMsg);
          }
          // If the request came from SS then move the agent back
          // to state 2
          else if ((state == 9) && (obMsg != null))
          {
            // Only an SS request can reach here from state 9, because the outer test admits state
            // 9 only when obMsg is set.
            setState(2, 32762,
                NO_ESD_ID);
          }

          return;
        }
      }

      // The reason code comes from whichever message is present.
      setState(3, msg != null ? msg.getEventReasonCode() :
        obMsg.getEventReasonCode(),
        NO_ESD_ID, confMsg);
      // see if there is a contact available in ContactMgr
      Contact ctOffered = ContactMgr.instance().offerResource(this);
      // If no contact is waiting, the RM workflow is invoked instead.
      if (ctOffered != null)
      {
        contactOffered(ctOffered);
      }
      else
      {
        invokeRMWf();
      }
    }
    // If agent is in state 5 or 7 then set the previous state
    // to be AVAILABLE and move agent to state 4
    else if ( (state == 5) || (state == 7) )
    {
      // Set prevState = AVAILABLE
      prevState = 3;
      // prevState is set before the transition, so state 4 is entered with 3 recorded as the
      // previous state.
      setState(4, msg != null ? msg.getEventReasonCode() :
        obMsg.getEventReasonCode(),
        NO_ESD_ID, confMsg);
    }
    else
    {
      // Every other state is refused. SS requests are only logged, and AD requests get failure 265
      // with secondary code 0.
      rmLog.log( "RESOURCE_STATE_CHANGE_FAILED",
          new Object[] { RsrcMgr.getModuleInfo(),
            msg != null ? msg.getDescription() :
              obMsg.getDescription(),
            "from state " +
            getStateStr() +
            " to state AVAILABLE" } );

      if (msg != null)
      {
        err = "Resource could not go from: " +
        getStateStr() +
        " to AVAILABLE";

        // Send AD_FAILURE
        CTIControlFailureMsg cfMsg =
          new CTIControlFailureMsg(msg.getReqID(),
              265,
              0,
              err,
              msg.getSocket());
        postCTIMessage(cfMsg);
      }
    }
  }

  /**
   * The prevState test comes first, so an agent that was notReady before wrapup returns to state 2
   * even when autoAvail is set.
   */
  private void processWrapupTimerFiredMsg(WrapupTimerFiredMsg msg)
  {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id)
        .append(" .processWrapupTimerFiredMsg(")
        .append(msg.getDescription())
        .append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    // If wrapTimer fires while agent was in notReady state then
    // move the agent back to notReady state.
    if (prevState == 2)	 		/* notReady */
    {
      // Device off gives reason 32759; any other device state gives 32758.
      if (getDeviceState() == 1)	 	/* device is off */
      {
        setState(2, 32759, NO_ESD_ID);
      }
      else
      {
        setState(2, 32758, NO_ESD_ID);
      }
    }
    // If agent goes to AVAILABLE automatically and the device is in
    // service or the agent can move to ready, set state to AVAILABLE
    // and look for a waiting contact.
    else if (autoAvail &&
        ((getDeviceState() == 3) || moveToReady()) )
    {
      // Reached when autoAvail is set and either the device state is 3 or moveToReady passes.
      // moveToReady is called only when the device state is not 3.
      setState(3, NO_REASON_CODE, NO_ESD_ID);

      // see if there is a contact available in ContactMgr
      Contact ctOffered = ContactMgr.instance().offerResource(this);
      if (ctOffered != null)
      {
        contactOffered(ctOffered);
      }
      else
      {
        invokeRMWf();
      }
    }
    else
    {
      if (getDeviceState() == 1)  // device is off
      {
        setState(2, 32759, NO_ESD_ID);
      }
      else
      {
        setState(2, 32758, NO_ESD_ID);
      }
    }
  }

  /**
   * Delegates with no confirmation message.
   */
  @Override
  protected int setState(int newState, int reasonCode, int esdID)
  {
    return setState(newState, reasonCode, esdID,
        null);

  }

  /**
   * Delegates with no CSQ snapshots and force off.
   */
  @Override
  protected int setState(int newState, int reasonCode, int esdID,
      CTIMgrResponseMsg cfMsg)
  {
    return setState(newState, reasonCode, esdID, cfMsg, null, null, false);
  }

  /**
   * Agent state handling. Updates the extension mapping in RIMgr, starts or
   * cancels the wrapup timer and cleans up associated contacts when the
   * agent leaves WRAPUP.
   */
  @Override
  protected int setState(int     newState,
      int     reasonCode,
      int     esdID,
      CTIMgrResponseMsg     cfMsg,
      Vector  snapLoginCSQs,
      Vector  snapLoginPrivateCSQs,
      boolean  force)

  {
    // The base class performs the transition first. oldState is the state before it, and the rest
    // of this method works from that value.
    int oldState = super.setState(newState, reasonCode, esdID, cfMsg, snapLoginCSQs, snapLoginPrivateCSQs, force);

    if (newState == 1)
    {
      // Extension changed, update RIMgr
      if (!Objects.equals(newIaqExtn, iaqExtn))
      {
        // The new extension is written to RIMgr when it is unmapped or already maps to this agent's
        // id, compared ignoring case. A different owner leaves the table untouched.
        String agentID = RIMgr.instance().getResID(newIaqExtn);
        if ((agentID == null) || (agentID.equalsIgnoreCase(id)))
        {
          RIMgr.instance().putExtnToResIDMapping(newIaqExtn,id);
        }
        else
        {
          if (rmLog.isEnabled(DEBUG))
          {
            rmLog.debug("Not invoking putExtnToResIDMapping because agentID: " + agentID + " exists in that table");
          }
        }

        // The extension from getIaqExtension is handed to another agent found by RsrcMgr. If there
        // is none, its mapping is removed.
        Agent otherAgt = RsrcMgr.instance().getAgentFromRsrcMgr(getIaqExtension(), id);

        if (otherAgt != null)
        {
          RIMgr.instance().putExtnToResIDMapping(otherAgt.getIaqExtension(), otherAgt.getID());
        }
        else
        {
          RIMgr.instance().removeExtnToResIDMapping(getIaqExtension());
        }
      }
    }


    // The followings are to handle wrap-up work. If there is a
    // wrapup timer for this agent, cancel/expire it when the
    // agent leaves WRAPUP state.
    if (oldState == 8 &&
        timerID != null)
    {
      if (rmLog.isEnabled(DEBUG))
      {
        rmLog.debug("Wrapup Timer Task Cancelling timerID=" +
            timerID +
            " for agent=" + id );
      }
      // This runs whenever the agent was in 8, even for an 8-to-8 call. That call cancels the
      // timer, and no new one is started below because the state did not change.
      wrapupTimerCD.cancel(timerID);
      // Cleared so a later transition does not cancel the same timer again.
      timerID = null;
    }

    if (oldState != newState)
    {
      // If entering WRAPUP and have a wrapup timer defined
      // for the agent, then create it.  Send "WrapupTimerFiredMsg"
      // upon expiration of the timer.
      if (newState == 8 &&
          wrapupTime > (int)0)
      {
        if (rmLog.isEnabled(DEBUG))
        {
          rmLog.debug("Wrapup Timer Task will activate for agent=" +
              id +
              " in seconds=" + wrapupTime);
        }

        // wrapupTime is in seconds; for example, 30 becomes 30000 ms. The task only posts
        // WrapupTimerFiredMsg to the RM queue, so the state change happens in
        // processWrapupTimerFiredMsg and not on the timer thread.
        timerID =
          wrapupTimerCD.executeAfterDelay("RUNWRAPUP",
              wrapupTime *
              1000,
              new Runnable()
          {
            @Override
            public void run()
            {
              if (rmLog.isEnabled(DEBUG))
              {
                rmLog.debug("Wrapup Timer Task activated (fired) for agent=" + id );
              }
              RsrcMgr.instance().getRmMsgQ().post(
                  new WrapupTimerFiredMsg(id, new Date()));
            }
          }
      );
      }

      // leaving WRAPUP.
      if (oldState == 8)
      {
        // agent is leaving WORK state so clear workStateCSQId
        workStateCSQId = -1;

        // Resource is leaving WRAPUP state. Clean up any signs of the
        // contacts in "associatedResources" of the agent in
        // CallContact
        Iterator associatedContactInfos =
          getAllAssociatedContacts();
        // Only contacts that have left this agent's contact pool are dropped, on both sides of the
        // association. Contacts still held stay associated.
        while (associatedContactInfos.hasNext())
        {
          AssociatedContactInfo aci =
            (AssociatedContactInfo)associatedContactInfos.next();
          CallContact callContact = aci.getCallContact();
          String icdContactIDStr = callContact.getICDContactIDStr();
          if (getContact(icdContactIDStr) == null)
          {
            // contact not in agents's contact pool anymore.
            removeAssociatedContact(icdContactIDStr);
            // Take the agent out contact's associated resources.
            callContact.removeAssociatedResource(this);
          }
        }

      }
    }

    return oldState;
  }  /* setState() */

  // Process a UNAVAILABLE msg
  private void processCTIUnavailableMsg(CTISetAgentStateReqMsg msg)
  {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id)
        .append(" .processCTIUnavailableMsg(")
        .append(msg.getDescription())
        .append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    int reasonCode = 0;
    reasonCode = msg.getEventReasonCode();
    prevReasonCode = reasonCode;

    CTISetAgentStateConfMsg confMsg =
      new CTISetAgentStateConfMsg(msg.getReqID(),
          msg.getSocket());

    // An agent in state 3 is removed from all ARLs before it leaves that state.
    if (state == 3)
    {
      removeRsrcFromAllArls();
      setState(2, msg.getEventReasonCode(), NO_ESD_ID, confMsg);
    }
    else  if ( (state == 4) || (state == 7) )
    {
      // Set prevState = notReady
      prevState = 2;
      // From state 4 or 7, the agent goes to 5, with 2 recorded as the previous state.
      setState(5, msg.getEventReasonCode(), NO_ESD_ID, confMsg);
    }
    // If resource is in WRAPUP, then move to
    // notReady state.
    else if (state == 8)
    {
      setState(2, reasonCode, NO_ESD_ID, confMsg);
    }
    else if ((state == 2) && (reasonCode != NO_REASON_CODE))
    {
      // An agent already in state 2 accepts the request only as a reason-code change. Without a
      // reason code the request fails.
      setState(2, reasonCode, NO_ESD_ID, confMsg);
    }
    else
    {
      // log failure if not already in NOT_READY and no
      // reason code specified
      StringBuffer errBuf = new StringBuffer(50);
      errBuf.append("from state ");
      errBuf.append(getStateStr());
      errBuf.append(" to state UNAVAILABLE with reason code = ");
      errBuf.append(reasonCode);

      rmLog.log( "RESOURCE_STATE_CHANGE_FAILED",
          new Object[] { RsrcMgr.getModuleInfo(),
            msg.getDescription(),
            errBuf.toString() } );

      // The buffer is reused for the text sent back to AD.
      errBuf.setLength(0);
      errBuf.append("AD cannot request for resource to go from: ");
      errBuf.append(getStateStr());
      errBuf.append(" to UNAVAILABLE with reason code = ");
      errBuf.append(reasonCode);

      CTIControlFailureMsg cfMsg =
        new CTIControlFailureMsg(msg.getReqID(),
            265,
            0,
            errBuf.toString(),
            msg.getSocket());
      postCTIMessage(cfMsg);
    }
  }

  // Process a LOGOFF msg
  private void processCTILogoffMsg(CTISetAgentStateReqMsg msg)
  {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id)
        .append(" .processCTILogoffMsg(")
        .append(msg.getDescription())
        .append(")")
        .append(" reasonCode: ")
        .append(msg.getEventReasonCode());
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    String err = null;
    CTISetAgentStateConfMsg confMsg =
      new CTISetAgentStateConfMsg(msg.getReqID(),
          msg.getSocket());

    // Check if it's a forced logoff
    if ( msg.getForced() == 1 )
    {
      // A forced logoff is accepted from any state. State 9 is interrupted first.
      if (state == 9)
      {
        setResourceUnAvailableInterrupt();
      }

      // if there was no reason code given, use the
      // CLOSE_CAD reason code (32766); otherwise use the given one
      if (msg.getEventReasonCode() == 0)
      {
        rmLog.debug(XDEBUG, "Set reasoncode to CLOSE_CAD");
        // A forced logoff with reason 0 is sent as 32766.
        moveAgentToLogoff(32766, confMsg);
      }
      else
      {
        moveAgentToLogoff(msg.getEventReasonCode(), confMsg);
      }
    }
    else
    {
      // only legal to log off from states 2, 8 and 3
      if ((state == 2)  || (state == 8) || (state == 3))
      {
        // A non-forced logoff is allowed only from states 2, 8 and 3.
        moveAgentToLogoff(msg.getEventReasonCode(), confMsg);
      }
      else
      {
        err = "Logoff failed because resource's state is " +
        getStateStr();
        trace.Trace(3, msg.getDescription() + ": " +
            err);

        // send AD_FAILURE
        CTIControlFailureMsg cfMsg =
          new CTIControlFailureMsg(msg.getReqID(),
              265,
              0,
              err,
              msg.getSocket());
        postCTIMessage(cfMsg);
      }
    }
  }

  // Send success response; set state to WORK
  private void processCTIWorkMsg(CTISetAgentStateReqMsg msg)
  {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id)
        .append(" .processCTIWorkMsg(")
        .append(msg.getDescription())
        .append(")");
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    // Send success response to manually generated
    // request set state to WORK
    CTISetAgentStateConfMsg confMsg =
      new CTISetAgentStateConfMsg(msg.getReqID(),
          msg.getSocket());
    // WORK is allowed only from 4 or 5. prevState becomes 8, and its old value is kept in
    // origPrevState.
    if ((state == 4) || (state == 5))
    {
      // Remember the previous state
      origPrevState = prevState;
      prevState = 8;
      setState(7, msg.getEventReasonCode(), NO_ESD_ID, confMsg);
    }
    else
    {
      rmLog.log( "RESOURCE_STATE_CHANGE_FAILED",
          new Object[] { RsrcMgr.getModuleInfo(),
            msg.getDescription(),
            "from state " +
            getStateStr()
            + " to state WORK" } );

      String err = "AD cannot request for resource to go from: " +
      getStateStr() +
      " to WORK";
      CTIControlFailureMsg cfMsg =
        new CTIControlFailureMsg(msg.getReqID(),
            265,
            0,
            err,
            msg.getSocket());
      postCTIMessage(cfMsg);
    } /* AD_FAILURE */
  }

  // Process any DEVICE_IN_SERVICE Messages
  private void processDeviceInSrvMsg(DeviceInServiceMsg msg)
  {
    boolean isNormalLogon = false;
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id)
        .append(" .processDeviceInSrvMsg(")
        .append(msg.getDescription())
        .append(")")
        .append(", current device state:")
        .append(convertDeviceStateToStr(getDeviceState()));
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    // Check the cached device state value
    if (getDeviceState() == 0  )
    {
      // A device state of 0 marks the first in-service after logon. In that case the agent state
      // is not changed and no line event is sent.
      isNormalLogon = true;
    }
    // The device state is set to 3 before any state change, so later checks see the device in
    // service.
    setDeviceState(3);
    // Handle the device in service case
    if (!isNormalLogon)
    {
      // WRAPUP and state 1 are left alone. Any other state drops to 2 with reason 32756.
      if ( (getState() != 8) &&
          (getState() != 1))
      {
        // goto notReady and wait for AD to take action
        setState(2,32756,
            NO_ESD_ID);

      }
      sendSystemInstEvent(true);
    }
  }

  // Process any DEVICE_OUT_OF_SERVICE messages
  private void processDeviceOutOfSrvMsg(DeviceOutOfServiceMsg msg)
    throws InvalidStateTransitionException
    {
    if (rmLog.isEnabled(XDEBUG))
    {
      StringBuffer traceStr = new StringBuffer("Agent ");
      traceStr.append(id)
        .append(" .processDeviceOutOfSrvMsg(")
        .append(msg.getDescription())
        .append(")")
        .append(", current device state:")
        .append(convertDeviceStateToStr(getDeviceState()));
      rmLog.debug(XDEBUG, traceStr.toString());
    }

    // Set State here based on 
    // input msg and current state

    if (getDeviceState() == 0)
    {
      // While the device state is 0, out-of-service events are ignored entirely.
      return;
    }

    // Cached value of device state saved
    setDeviceState(1);
    // Unlisted reasons, including 8 and 9, keep NO_REASON_CODE with device state 1.
    deviceOffReasonCode = NO_REASON_CODE;
    switch (msg.getReasonCode())
    {

      // Reasons 1, 2 and 5 map to 32757.
      case 1:
      case 2:
      case 5:
        deviceOffReasonCode = 32757;
        break;

      case 10:
        // device restricted
        deviceOffReasonCode = 32754;
        setDeviceState(4);
        break;
      case 11:
        // line restricted
        deviceOffReasonCode = 32753;
        setDeviceState(5);
        break;
      // Reasons 0, 3, 4, 6 and 7 all map to 32759.
      case 0:
        deviceOffReasonCode = 32759;
        break;
      case 3:
        deviceOffReasonCode = 32759;
        break;
      case 4:
        deviceOffReasonCode = 32759;
        break;
      case 6:
        deviceOffReasonCode = 32759;
        break;
      case 7:
        deviceOffReasonCode = 32759;
        break;
      default:
        deviceOffReasonCode = NO_REASON_CODE;
    }

    // States 3, 9 and 2 drop to 2 with the mapped reason. State 3 first leaves all ARLs.
    if (state == 3 ||
        state == 9 ||
        state == 2 )
    {
      if (state == 3)
      {
        removeRsrcFromAllArls();
      }
      setState(2, deviceOffReasonCode, NO_ESD_ID);

    }
    else if ( (state == 4) || (state == 5) ||
        (state == 7) || (state == 6) )
    {
      rmLog.log( "UNEXPECTED_MSG",
          new Object[] { RsrcMgr.getModuleInfo(),
            msg.getDescription(),
            "The resource is in Talking state" } );

      // State 6 is only logged. States 4, 5 and 7 move to 5.
      if (state != 6)
      {
        setState(5, deviceOffReasonCode,NO_ESD_ID);
      }
    }

    // Reason 9 suppresses only the AD notification. The device state and agent state changes above
    // still apply.
    if (msg.getReasonCode() == 9)
    {
      return;
    }

    // notify AD that the line is off
    sendSystemInstEvent(false);

  }

  private void sendSystemInstEvent(boolean isInService)
  {

    SubsystemRmCm rmcmSS = SubsystemRmCm.instance();
    int instStatus = 0;

    // 11: line live, 10: line off
    instStatus = isInService ?
      11 :
        10;

      // The event lists this agent only.
      Vector connAgents = new Vector();
    connAgents.add(this);

    // The event carries iaqExtn, not newIaqExtn.
    CTISystemEventMsg sysEvent =
      new CTISystemEventMsg(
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
          connAgents );

    postCTIMessage(sysEvent);

  }  /* sendSystemInstEvent() */
}
