package com.cisco.wf.subsystems.rmcm;

import com.cisco.audit.AuditLogProvider;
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
import com.cisco.util.ReasonCodes;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTISetAgentStateConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTISetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.DeviceInServiceMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.WrapupTimerFiredMsg;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

public class Agent extends Resource implements ReasonCodes, LogLevels, LogRealTimeFailures,Mnemonics, SessionMsgHandler {
    protected String iaqExtn;

    protected static final AuditLogProvider auditLogProvider = new AuditLogProvider("Cisco Unified CCX Engine");

    protected String newIaqExtn = null;

    /**
     * When false, the wrap-up timer never makes the agent available on its own.
     */
    private boolean autoAvail = true;

    private int wrapupTime = 0;

    protected ClockDaemon wrapupTimerCD = null;
    /**
     * Null whenever no wrap-up timer is scheduled.
     */
    protected Object timerID = null;
    /**
     * Reset to -1 whenever the agent leaves state 8.
     */
    private int workStateCSQId = -1;

    /**
     * Set to the device-off code when an available request finds the device off and the state
     * changes.
     */
    private int deviceOffReasonCode = Resource.NO_REASON_CODE;

    protected User  user;

    private int prevReasonCode = Resource.NO_REASON_CODE; // True reason code from CTI Server CTISetAgentStateReqMsg

    
    /**
     * This authenticates an agent within the agent descriptor using the password 
     * that was passed on signing in.
     */
    private int authenticateAgent(String userID, String password, String ipAddress) {
        // Returns -1 on success and 0 on a missing user or an unlisted failure. Each lock, expiry
        // or must-change exception returns its own code. A null user returns 0 without an audit
        // entry.
        int retVal = 0; 
        if (rmLog.isEnabled(DEBUG)) {
            StringBuffer traceStr = new StringBuffer("Trying to authenticate agent ");  
            rmLog.debug(traceStr.toString());
        }
        Exception exc = null;
        
        if (user != null) {
            try {
               user.authenticate(password, true); 
               retVal = -1;
            } catch (UserAuthAdminLockedException e) {
               exc = e;
               retVal = 88035;
            } catch (UserAuthHackedLockedException e) {
               exc = e;
               retVal = 88038;
            } catch (UserAuthInactiveLockedException e) {
               exc = e;   
               retVal = 88039;
            } catch (UserAuthExpiredSuccessException e) {
               exc = e;   
               retVal = 88037;
            } catch (UserAuthExpiredException e) {
               exc = e;   
               retVal = 88036;
            } catch (UserAuthMustChangeException e) {
               exc = e;   
               retVal = 88040;
            } catch (SecurityException e) {
               exc = e;
               if (rmLog.isEnabled(DEBUG)) {
	       	    String err = "SecurityException:: Agent:authenticateAgent: Unable to authenticate user."+exc;
		    rmLog.debug(err);
               }
               retVal = 0;
            } catch (UserException e) {
              exc = e;
              retVal = 0;
            } 
        }
        else {
           if (rmLog.isEnabled(DEBUG)) {
              String err = "User object is null for userId ";  
              rmLog.debug(err); 
           }
           retVal = 0; 
        }

        // Only failures that raised an exception are audited.
        if ( exc != null ){
            // Authentication failed: trace it and audit the error
            if (rmLog.isEnabled(DEBUG)) {
	            String err = "Unable to authenticate user "+" Exception: "+exc;
		        rmLog.debug(err);
                    }
            auditLogProvider.auditAuthError(userID, ipAddress, "ICD_CTI");
         }

        return retVal;
    }

    private void processCTIAvailableMsg(CTISetAgentStateReqMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processCTIAvailableMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        processAvailableMsg(msg, null);
    }

    /**
     * Exactly one of msg and obMsg is expected to be non-null. msg is a CTI request that gets a
     * confirmation or a control failure back, and obMsg is an outbound request that gets neither.
     * Passing both as null throws on the first getDescription call.
     */
    private void processAvailableMsg(CTISetAgentStateReqMsg msg,
            OutboundSetAgentStateReqMsg obMsg) {
        int currDeviceState = getDeviceState();
        rmLog.debug("processAvailableMsg resetting prevReasonCode to NO_REASON_CODE");
        // The stored CTI reason is cleared on every available request, so a later
        // getUnavailableReasonCode no longer returns it and falls through to its default.
        prevReasonCode = Resource.NO_REASON_CODE;

        if (currDeviceState == 1
                || currDeviceState == 0) {
            {
                String err = "Resource's device is off";
                rmLog.log("RESOURCE_DEVICE_OFF", new Object[] {
                        RsrcMgr.getModuleInfo(),
                        (msg != null) ? msg.getDescription() : obMsg
                                .getDescription() });
                if (msg != null) {
                    CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg
                            .getReqID(),
                            34,
                            88004, err, msg.getSocket());
                    postCTIMessage(cfMsg);
                }
            }
            // The agent is moved to unavailable only when the device state was 0 or the request is
            // outbound. Once the device state is set to 1, a repeat CTI request posts the failure
            // and changes nothing else.
            if (currDeviceState == 0 || obMsg != null) {
                setDeviceState(1);
                sendSystemInstEvent(false);
                deviceOffReasonCode = 32759;
                setState(2, deviceOffReasonCode,
                        Resource.NO_ESD_ID);
            }
            return;
        } else if (currDeviceState == 4) {
            String err = "Resource's device is restricted";
            rmLog.log("RESOURCE_DEVICE_RESTRICTED", new Object[] {
                    RsrcMgr.getModuleInfo(),
                    (msg != null) ? msg.getDescription() : obMsg
                            .getDescription() });
            if (msg != null) {
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg
                        .getReqID(),
                        34,
                        88030, err, msg.getSocket());
                postCTIMessage(cfMsg);
            } else if (obMsg != null) {
                setState(2,
                        32754,
                        Resource.NO_ESD_ID);

            }
            return;
        } else if (currDeviceState == 5) {

            String err = "Resource's line is restricted";
            rmLog.log("RESOURCE_LINE_RESTRICTED", new Object[] {
                    RsrcMgr.getModuleInfo(),
                    (msg != null) ? msg.getDescription() : obMsg
                            .getDescription() });
            if (msg != null) {

                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg
                        .getReqID(),
                        34,
                        88031, err, msg.getSocket());

                postCTIMessage(cfMsg);
            } else if (obMsg != null) {
                setState(2,
                        32753,
                        Resource.NO_ESD_ID);
            }

            return;

        }

        CTISetAgentStateConfMsg confMsg = null;

        if (msg != null) {

            confMsg = new CTISetAgentStateConfMsg(msg.getReqID(), msg
                    .getSocket());

        }

        // An outbound request is also accepted from state 9. A CTI request from state 9 falls to
        // the failure branch at the end of this method.
        if (state == 2 || state == 8
                || (state == 9 && obMsg != null)) {
            if (contacts.size() > 0) {
                boolean canMoveToReady = moveToReady();
                if (!canMoveToReady) {
                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("Can't make agent " + id
                                + " because active calls are: "
                                    + getAllActiveCallsStr());
                        rmLog.debug("or contact table size is "
                                + contacts.size());
                    }
                    rmLog
                            .log(
                                    "RESOURCE_DEVICE_BUSY",
                                    new Object[] {
                                            RsrcMgr.getModuleInfo(),
                                    (msg != null) ? msg.getDescription()
                                            : obMsg.getDescription() });
                    if (msg != null) {
                        String err = "Resource's device is busy";
                        CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(
                                msg.getReqID(),
                                33,
                                88005, err, msg.getSocket());
                        postCTIMessage(cfMsg);
                    } else if (state == 9 && obMsg!=null) {
                        int agntStatus = isAgentOnSecondaryLine() ? 32742 : 32761;
                        prevState = 3;
                        prevStateSet = true;
                        setState(2, agntStatus,
                                Resource.NO_ESD_ID);
                    }

                    return;
                }
            }
            int reasonCode = msg != null ? msg.getEventReasonCode() : obMsg
                    .getEventReasonCode();
            setState(3, reasonCode, Resource.NO_ESD_ID, confMsg);

        }
        else if (state == 5 || state == 7)
            {
            prevState = 3;
            setState(4, msg!=null ? msg.getEventReasonCode() : obMsg.getEventReasonCode(), Resource.NO_ESD_ID,
                    confMsg);
            } 
        else {
            rmLog.log("RESOURCE_STATE_CHANGE_FAILED", new Object[] {
                    RsrcMgr.getModuleInfo(),
                    (msg != null) ? msg.getDescription() : obMsg
                            .getDescription(),
                    "from state " + getStateStr() + " to state AVAILABLE" });

            if (msg != null) {
                String err = "Resource could not go from: "
                        + getStateStr() + " to AVAILABLE";
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg
                        .getReqID(),
                        265,
                        0, err, msg.getSocket());
                postCTIMessage(cfMsg);
            }

        }
    }

    private void processWrapupTimerFiredMsg(WrapupTimerFiredMsg msg) {
        StringBuffer traceStr = new StringBuffer("Agent ");
	    traceStr.append(id).append(" .processWrapupTimerFiredMsg(").append(msg.getDescription()).append(")");
        // A timer that fires after the agent has left the work state is ignored
        if (getState() != 8) {
            traceStr.append(" - Not Processing the message since agent is not in work state. Agent's state is "
                    + getState());
            rmLog.debug(DEBUG, traceStr.toString());
            return;
        }
        if (rmLog.isEnabled(XDEBUG)) {
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        processWrapupTimerFiredMsgInner();
    }

    private void processWrapupTimerFiredMsgInner() {
	if (getState() != 1)
	{
		// Leaving work returns to unavailable when unavailable was the previous state. Otherwise
		// the agent becomes available only if auto-available is on, the device state is 3 or
		// moveToReady agrees, and the device state is not 1.
		if ( prevState==2 )
			setState(2, getUnavailableReasonCode(), Resource.NO_ESD_ID);
		else if( autoAvail && (getDeviceState()==3 || moveToReady()) && getDeviceState() != 1)
		{
			setState(3, Resource.NO_REASON_CODE, Resource.NO_ESD_ID);
		}
		else 
		{
			setState(2, getUnavailableReasonCode(), Resource.NO_ESD_ID);
		}
	}
    }

    /**
     * The checks run in priority order: device state 1, then IPPC line, then a secondary line
     * under the team and global settings, then the last CTI unavailable reason, then the default.
     * The first match wins.
     */
    private int getUnavailableReasonCode()
    {
        int reason;
        if ( getDeviceState() == 1)
        reason = 32759;
        else if ( isAgentOnIPPCLine() ) 
            reason = 32762;
        // Agent is on a secondary line and the team and global settings ask for not ready on non-ICD calls
        else if ( isMoveToNotReadyOnNonIcdCallBasedOnTeamNGlobalSettings() && isAgentOnSecondaryLine() )
        reason = 32742;
        else if(prevReasonCode!= Resource.NO_REASON_CODE)
                reason = prevReasonCode;
        else
            reason = 32758;
        rmLog.debug("getUnavailableReasonCode:: "+ reason);
        return reason;

    }

    /**
     * Pass-through to the full setState without a confirmation message.
     */
    @Override
    protected int setState(int newState, int reasonCode, int esdID) {
        return setState(newState, reasonCode, esdID, null );

    } // setState

    @Override
    protected int setStateWithContactID(int newState, int reasonCode, int esdID, String contactID) {
        return setState(newState, reasonCode, esdID, null, null, null, false, contactID );
    } // setState - which takes the contact ID

    
    /**
     * Pass-through to the full setState without CSQ lists or contact ID.
     */
    @Override  
    protected int setState(int newState, int reasonCode, int esdID, CTIMgrResponseMsg confMsg) {
        return setState(newState, reasonCode, esdID, confMsg, null, null, false, null);
    } // setState

    /**
     * This method will attempt to change the local agent state.
     */
    protected int setState(int newState, int reasonCode, int esdID, CTIMgrResponseMsg confMsg, Vector loginCSQs, Vector logoutCSQs, boolean forcedFlag, String contactID) {
        // The wrap-up time goes to the base class only when entering state 8. Every other state
        // passes -1.
        int workTime = (newState == 8 ? wrapupTime : -1);
        int oldState = super.setState(newState, reasonCode, esdID, confMsg, loginCSQs, logoutCSQs, forcedFlag, workTime, contactID);
        
        // This runs only on entering state 1 with a pending extension. The new extension is mapped
        // to this agent only when the table already names this agent for it (case-insensitive).
        // The agent's current extension then goes to the agent returned by getAgentFromRsrcMgr, or
        // is unmapped when that returns null.
        if (newState == 1 && (newIaqExtn != iaqExtn)) {
            String agentID = RIMgr.instance().getResID(newIaqExtn);
            if (agentID != null && agentID.equalsIgnoreCase(id)) {
                RIMgr.instance().putExtnToResIDMapping(newIaqExtn, id);
            } else {
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Not invoking putExtnToResIDMapping because agentID: " +
                                agentID + " exists in that table");
                }
            }
            Agent otherAgt = RsrcMgr.instance().getAgentFromRsrcMgr(getIaqExtension(), id);
            if (otherAgt != null) {
               RIMgr.instance().putExtnToResIDMapping(otherAgt.getIaqExtension(), otherAgt.getID());
            } else {
               RIMgr.instance().removeExtnToResIDMapping(getIaqExtension());
            }
        }

        // First when exiting WORK state cancel previous WRAPUP TIMER
        // (if applicable)
        if (oldState == 8) {
            // timerID is non-null only while a wrap-up timer is scheduled. It is cleared here so a
            // stale id is never cancelled twice.
            if (timerID != null) {
                if (rmLog.isEnabled(DEBUG)) {
                    rmLog.debug("Wrapup Timer Task Cancelling timerID="
                            + timerID + " for agent=" + id);
                }
                wrapupTimerCD.cancel(timerID);
                timerID = null;
            }
        }

        if (rmLog.isEnabled(DEBUG)) {
            rmLog.debug("Wrapup Timer value for agent=" + id + " in seconds="
                    + wrapupTime);
        }

        if (oldState != newState) {
            if (newState == 8) {
            	// wrapupTime is in seconds. With 0 or less no timer is set, and the agent stays in
            	// state 8 until another request moves it.
            	if (wrapupTime > 0) {
                    if (rmLog.isEnabled(DEBUG)) {
                        rmLog.debug("Wrapup Timer Task will activate for agent="
                                + id + " in seconds=" + wrapupTime);
                    }
                    // Example: a wrapupTime of 30 schedules the task after 30000 ms.
                    timerID = wrapupTimerCD.executeAfterDelay("RUNWRAPUP",
                            wrapupTime * 1000 /* make milliseconds for timer */,
                            new Runnable() {
                                
                                
                                // The timer thread only posts a message to the resource manager
                                // queue. The state change then happens on the queue's handler,
                                // which drops the message if the agent has already left state 8.
                                public void run() {
                                    if (rmLog.isEnabled(LogLevels.DEBUG)) {
                                        rmLog
                                                .debug("Wrapup Timer Task activated (fired) for agent="
                                                        + id);
                                    }
                                    // post the wrapup timer message to the
                                    // resource manager queue
                                    RsrcMgr.instance().getRmMsgQ().post(
                                            new WrapupTimerFiredMsg(id,
                                                    new Date()));
                                }

                            } /* runnable */);
                }
            }

            // When exiting WORK state, drop associated contacts the agent no longer holds
            if (oldState == 8) {
                // Leaving state 8 clears the work-state CSQ. It also drops, from both sides, each
                // associated contact that this agent no longer holds in its contact table.
                workStateCSQId = -1;
                Iterator associatedContactInfos = getAllAssociatedContacts();
                while (associatedContactInfos.hasNext()) {
                    AssociatedContactInfo aci = (AssociatedContactInfo) associatedContactInfos
                            .next();
                    CallContact callContact = aci.getCallContact();
                    String icdContactIDStr = callContact.getICDContactIDStr();
                    if (getContact(icdContactIDStr) == null) {
                        removeAssociatedContact(icdContactIDStr);
                        callContact.removeAssociatedResource(this);
                    }

                }
            }
        }
        return oldState;
    } // setState

    private void processCTIUnavailableMsg(CTISetAgentStateReqMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processCTIUnavailableMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        int reasonCode = msg.getEventReasonCode();

        // The reason is stored before any state check, so it is kept even when the request is
        // refused below. getUnavailableReasonCode falls back to it later.
        prevReasonCode = reasonCode;

        CTISetAgentStateConfMsg confMsg = new CTISetAgentStateConfMsg(msg
                .getReqID(), msg.getSocket());

        if (state == 3) {
            // An available agent is taken off all ARLs before it becomes unavailable.
            removeRsrcFromAllArls();
            setState(2, msg.getEventReasonCode(),
                     Resource.NO_ESD_ID, confMsg);
            prevStateSet = false;
        } else if (state == 4 || state == 7) {
            prevState = 2;
            setState(5, msg.getEventReasonCode(), Resource.NO_ESD_ID, confMsg);
        } else if (state == 8) {
            // Force agent out of Work state due to state change
            if (!moveToReady()) {
                rmLog.debug(XDEBUG,
                        "Previous state is set to UNAVAILABLE_STATE when the agent moves to NOT READY from WORK state.");
                prevState = 2;
            }
            setState(2, reasonCode, Resource.NO_ESD_ID, confMsg);
        } else if (state == 2 && reasonCode != Resource.NO_REASON_CODE) {
            prevState = 2;
            setState(2, reasonCode, Resource.NO_ESD_ID, confMsg);
        }
        else if (state == 5 && reasonCode != Resource.NO_REASON_CODE)
            {
            prevState = 2;
            setState(5, reasonCode, Resource.NO_ESD_ID, confMsg);
            }
        else {
            StringBuffer errBuf = new StringBuffer(50);
            errBuf.append("from state ").append(getStateStr());
	        errBuf.append(" to state UNAVAILABLE with reason code = ").append(reasonCode);

            rmLog.log("RESOURCE_STATE_CHANGE_FAILED", new Object[] {
                    RsrcMgr.getModuleInfo(), msg.getDescription(),
                    errBuf.toString() });
            errBuf.setLength(0);

	        errBuf.append("AD cannot request for resource to go from: ").append(getStateStr());
	        errBuf.append(" to UNAVAILABLE with reason code = ").append(reasonCode);

            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(),
                    265,
                    0, errBuf.toString(), msg.getSocket());
            postCTIMessage(cfMsg);
        }
    }

    private void processCTILogoffMsg(CTISetAgentStateReqMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processCTILogoffMsg(").append(msg.getDescription()).append(")");
            traceStr.append(" reasonCode: ").append(msg.getEventReasonCode());
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        // An agent in state 1 is answered with control failure 9 rather than the 265 used for
        // other refused states.
        if (state == 1) {
        	rmLog.debug("processCTILogoffMsg current agent state is LOGOFF_STATE, send Control Failure");

            sendControlFailure(msg, 9); 
            return;
        }
        CTISetAgentStateConfMsg confMsg = new CTISetAgentStateConfMsg(msg
                .getReqID(), msg.getSocket());

        // A forced logoff is accepted from any state except 1. A normal logoff is accepted only
        // from states 2, 8 and 3.
        if (msg.getForced() == 1) { // forced logout
            if (state == 9) {
                setResourceUnAvailableInterrupt();
            }
            // A forced logoff without a reason code (0) uses the code that the trace names
            // CLOSE_CAD.
            if (msg.getEventReasonCode() == 0) {
                // no reason code given: log off with the close CAD reason
                rmLog.debug(XDEBUG, "Set reasoncode to CLOSE_CAD");
                this.moveAgentToLogoff(32766, confMsg);
            } else {
                // Reason 255 first puts the agent in state 6, as the trace names it, and then
                // continues with the normal logoff.
                if (255 == msg.getEventReasonCode()) { 
                    rmLog.debug ("processCTILogoffMsg() Forced logout. Moving agent to IN_SESSION_PENDING_LOGOFF_STATE");
                    setState(6,
                             255, Resource.NO_ESD_ID, confMsg);
                }
                moveAgentToLogoff(msg.getEventReasonCode(), confMsg);
            }
        } else if (state == 2 || state == 8 ||
                state == 3) {
            moveAgentToLogoff(msg.getEventReasonCode(), confMsg);
        } else {
            sendControlFailure(msg, 265); 
        }
    }

    /**
     * The error text always says "Logoff failed", so this helper suits only the logoff path.
     */
    private void sendControlFailure(CTISetAgentStateReqMsg msg, int errorCode) {
        String err = "Logoff failed because resource's state is " +
                getStateStr();
        trace.Trace(3, msg.getDescription() + ": " + err);
        CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(),
                errorCode, 0, err, msg.getSocket());
        postCTIMessage(cfMsg);
    }

    private void processCTIWorkMsg(CTISetAgentStateReqMsg msg) {
        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processCTIWorkMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        CTISetAgentStateConfMsg confMsg = new CTISetAgentStateConfMsg(msg
                .getReqID(), msg.getSocket());

        // The earlier previous state is saved in origPrevState before prevState is overwritten
        // with 8.
        if (state == 4 || state == 5) {
            origPrevState = prevState;

            prevState = 8;
            setState(7, msg.getEventReasonCode(),
                     Resource.NO_ESD_ID, confMsg);
        } else {
            rmLog.log("RESOURCE_STATE_CHANGE_FAILED", new Object[] {
                    RsrcMgr.getModuleInfo(), msg.getDescription(),
                    "from state " + getStateStr() + " to state WORK" });
            String err = "AD cannot request for resource to go from: " +
                    getStateStr() + " to WORK";
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(),
                    265,
                    0, err, msg.getSocket());
            postCTIMessage(cfMsg);
        }
    }

    private void processDeviceInSrvMsg(DeviceInServiceMsg msg) {

        if (rmLog.isEnabled(XDEBUG)) {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processDeviceInSrvMsg(").append(msg.getDescription()).append(")").append( ", current device state:").
            		append(convertDeviceStateToStr(getDeviceState()));
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        boolean isNormalLogon = false;
        // A device state of 0 before the event means a normal logon. Any other value means the
        // device is coming back, for example after state 1 was set when an available request found
        // it off.
        if(getDeviceState() == 0)
        {
            isNormalLogon = true;
        }

        // The device state is set to 3 before any state change.
        setDeviceState(3);
        // Device came back into service outside a normal logon: move to not ready
        if (!isNormalLogon) {
            if ((getState() != 8)&&
               (getState() != 1)) {
                setState(2, 32756,
                         Resource.NO_ESD_ID);
            }

            sendSystemInstEvent(true);
        }
    }

}
