package com.cisco.wf.subsystems.rmcm;
import com.cisco.agent.state.mgr.AgentStateManager;
import com.cisco.audit.AuditLogProvider;
import com.cisco.jtapi.extensions.CiscoProvider;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.ReasonCodes;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTISetAgentStateConfMsg;
import com.cisco.wf.subsystems.rmcm.jtapi.JtapiRIMgr;
import com.cisco.wf.subsystems.rmcm.jtapi.PersistentConnection;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTISetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import com.cisco.wf.subsystems.rmcm.msgs.UserAuthJobResponse;
import com.google.common.base.Optional;
import java.util.Collections;
import java.util.Vector;

import org.apache.axis.utils.StringUtils;

/**
 * Handles CTI and outbound set agent state requests for one agent, including the full login
 * sequence.
 */
public class Agent extends Resource
        implements ReasonCodes, LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler {

    protected String iaqExtn;    // iaq Extension
    protected static final AuditLogProvider auditLogProvider = new AuditLogProvider("Cisco Unified CCX Engine");
    /**
     * Filled before login and copied into iaqExtn during login.
     */
    protected String newIaqExtn = null;    // iaq Extension that becomes iaqExtn on login
    protected MsgQ cmMsgQ = null;
    /**
     * Emptied on each login that initializes the address.
     */
    private Vector activeCalls = new Vector();

    /**
     * To indicate whether the agent is logged out from Unified CM or not.
     */
    private boolean agentLogout = false;

    /**
     * Set while the agent's address is being initialized during login.
     */
    private boolean provObserverInitializing = false;


    //###########################################################################
    /**
    * This method handles CTI set agent state requests that are targeted for a Rsrc.
    * @param msg  Message that needs to be processed.
    */
    protected void processCTISetAgentStateReqMsg(CTISetAgentStateReqMsg msg)
    {
        try
        {

            // A forced value of 2 skips the protocol check and the state switch entirely and hands
            // the whole request to a UserAuthJob built from the message alone. The return keeps
            // the same request from also being dispatched by state.
            if (msg.getForced() == 2) {
                UserAuthJob authJob = new UserAuthJob(msg);
                RsrcMgr.instance().getAgentLoginExecutor().execute(authJob);
                return;
            }


            // A false result drops the request without a failure reply from this method.
            if(processSASReqProtocolDependent(msg) == false)
                return;

            int state = msg.getState();
            // Only states 0, 1, 2, 3 and 5 are dispatched. Any other value is ignored with no
            // reply.
            switch(state)
            {
                case 1:
                    processCTILogoffMsg(msg);
                    break;
                case 2:
                    processCTIUnavailableMsg(msg);
                    break;
                case 3:

                    processCTIAvailableMsg(msg);
                    break;
                case 0:
                    processCTILogonMsg(msg);
                    break;
                case 5:
                    processCTIWorkMsg(msg);
                    break;
            }
        }
        catch(Exception e)
        {
            // Any exception from the handlers is turned into a control failure reply, so the
            // client still gets an answer.
            String err = "Unable to set agent state because of unknown exception";
            rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                    new Object[] { RsrcMgr.getModuleInfo(), msg.getDescription(), err + "exception:" + e.toString()});
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, 0, err, msg.getSocket());
            postCTIMessage(cfMsg);

        }

    }
    /**
    * This method handles outbound set agent state requests that are targeted for a Rsrc.
    * @param msg  Message that needs to be processed.
    */
    private void processOutboundSetAgentStateReqMsg(OutboundSetAgentStateReqMsg msg)
    {
        // requests related to another agent coming here.
        // get the rsrc object from rsrcid in msg.
        String agentId = msg.getRsrcID();
        Resource res = RsrcMgr.instance().getResource(agentId);
        // An unknown resource ID ends processing with only a debug trace and no failure log.
        if (res == null)
        {
            if(rmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(" .processOutboundSetAgentStateReqMsg: Resource is null. agentid: "+ agentId);
                rmLog.debug(traceStr.toString());
            }
            return;
        }
        String msgExtn = ((Agent)res).getIaqExtension();
        // The request applies only when the named agent's extension equals this agent's extension.
        if(msgExtn != null)
        {
            if(!iaqExtn.equals(msgExtn))
            {
                rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                        new Object[] { RsrcMgr.getModuleInfo(), msg.getDescription(),
                        "Extn in msg:"+msgExtn+" does not match agent's extn:"+iaqExtn});
                return;
            }
            int msgState = msg.getState();
            // Only states 2, 3 and 8 are acted on. Other values are ignored silently.
            switch(msgState)
            {
                case 2:
                    processOutboundUnavailableMsg(msg);
                    break;
                case 3:
                    processOutboundAvailableMsg(msg);
                    break;
                case 8:
                    processOutboundWorkStateMsg(msg);
                    break;
            }
        }
        else
            rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                    new Object[] { RsrcMgr.getModuleInfo(), msg.getDescription(), "Extn in msg is null"});
    }
    //###########################################################################

    /**
    * This method handles Available msg that is targeted for a Rsrc.
    * @param msg  Message that needs to be processed.
    */
    private void processOutboundAvailableMsg(OutboundSetAgentStateReqMsg msg)
    {
        if(rmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processOutboundAvailableMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(traceStr.toString());
        }
        // No CTI request exists on the outbound path, so only the outbound message is passed on.
        processAvailableMsg(null, msg);
    }
    //###########################################################################
    /**
    * This method handles UNAVAILABLE msg that is targeted for a Rsrc.
    * @param msg  Message that needs to be processed.
    */
    private void processOutboundUnavailableMsg(OutboundSetAgentStateReqMsg msg)
    {
        if(rmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processOutboundUnavailableMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(traceStr.toString());
        }
        int reasonCode = msg.getEventReasonCode();
        // From state 3 the agent is first removed from all ARLs. From state 9 its outbound
        // contacts are cleared. From states 5, 4 and 7 it moves to state 2 directly. Any other
        // state is logged and left unchanged.
        if(((state == 3)))
        {
            removeRsrcFromAllArls();
            setState(2, reasonCode, NO_ESD_ID);
        }
        else if(((state == 9)))
        {
            if(contacts.size() > 0)
            {
                // remove the contact related to the agent from the memory
                clearOutboundContacts();
            }
            setState(2, reasonCode, NO_ESD_ID);
        }
        else if(state == 5)
        {
            setState(2, reasonCode, NO_ESD_ID);
        }
        else if(state == 4 || state == 7)
        {
            setState(2, reasonCode, NO_ESD_ID);
        }
        else
        {
            rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                    new Object[] {RsrcMgr.getModuleInfo(), msg.getDescription(),
                    "from state "+getStateStr()+" to state UNAVAILABLE for OutboundSteAgentState"});
        }
    }
    //###########################################################################

    /**
    * This method handles WORK state msg that is targeted for a Rsrc. This would
    * flip the status of the agent based on its current state.
    */
    private void processOutboundWorkStateMsg(OutboundSetAgentStateReqMsg msg)
    {
        if(rmLog.isEnabled(DEBUG))
        {
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processOutboundWorkStateMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(traceStr.toString());
        }
        int reasonCode = msg.getEventReasonCode();
        // WORK (8) is reachable here only from states 4 or 7.
        if(state == 4 || state == 7)
        {
            setState(8, reasonCode, NO_ESD_ID);
        }
        else
        {
            rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                    new Object[] { RsrcMgr.getModuleInfo(), msg.getDescription(),
                    "from state "+getStateStr()+" to state WORK for OutboundSteAgentState"});
        }
    }

    /**
    * This is a place-holder method. It is used to do any protocol specific login checks/messages.
    * The returns from these checks aka message validations is returned as a boolean.
    */
    protected boolean processCTILogonMsgProtocolDependent(CTISetAgentStateReqMsg msg)
    {
        return true;
    }

    /**
    * This is a place-holder method. It is used to do any protocol specific login checks/messages.
    * On success we continue CM set-up etc. On failure we shuck out without doing anything.
    */
    protected boolean postProcessCTILogonMsgProtocolDependent(CTISetAgentStateReqMsg msg)
    {
        return true;
    }

    private void checkAndSetOBCapable(CTISetAgentStateReqMsg msg)
    {
        int serviceReq = msg.getServiceRequest();
        // Only bit 0 of the service request matters, and every login sets the flag one way or the
        // other. For example, 5 & 1 = 1 makes the agent outbound capable, while 4 & 1 = 0 does
        // not.
        int flag = (serviceReq & 1);

        if((flag != 0))
        {
            this.setOutboundCapable(true);
            if(rmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(" is outbound capable.").append(")");
                rmLog.debug(traceStr.toString());
            }
        }
        else
        {
            this.setOutboundCapable(false);
            if(rmLog.isEnabled(DEBUG))
            {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(" is not outbound capable.").append(")");
                rmLog.debug(traceStr.toString());
            }
        }
    }

    //###########################################################################
    /**
    * Validates a login request and hands it to a UserAuthJob for authentication.
    */
    private void processCTILogonMsg(CTISetAgentStateReqMsg msg)
    {
        if(rmLog.isEnabled(XDEBUG))
        {
            StringBuffer traceStr = new StringBuffer("Agent:");
            traceStr.append("processCTILogonMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }
        /**
         * Agent DNs longer than 15 chars are rejected with a proper error.
         */
        if( msg.getAgentDN().length() > 15){
            String err = "Unable to login agent as agent DN is exceeding 15 Char Limit";
            trace.Trace(3, msg.getDescription() + ": " + err);
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 260, 0, err, msg.getSocket());
            postCTIMessage(cfMsg);
            return; }

        // The outbound flag is updated before the deleted check, so a login refused below still
        // changes it.
        checkAndSetOBCapable(msg);
        if(isDeleted())
        {
            String err = "Login failed because resource is deleted from RmCm.";
            rmLog.log("LOGIN_FAILED", new Object[] {RsrcMgr.getModuleInfo(), msg.getDescription(),"resource is deleted from RmCm."});
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(),0, 88009, err, msg.getSocket());
            postCTIMessage(cfMsg);
            return;
        }

        // The password is checked when nobody holds newIaqExtn yet, or on a forced (1) login. A
        // non-forced login onto an extension that is already open is authenticated without it.
        // This check looks at newIaqExtn, not the DN in the request.
        boolean checkAgentPassword = false;
        if(!RIMgr.instance().isExtnOpen(newIaqExtn))
            checkAgentPassword = true; // No one is logged in, so we want to validate agent
        else if (msg.getForced() == 1)
            checkAgentPassword = true;

        /**
         * If agent device selection is enabled and there are more than one terminal associated with the extension, agent
         * must select an active terminal while logging-in at login-time to receive calls.
         */
        if(SubsystemRmCm.isAgentDeviceSelectionEnabled() && TerminalsInfoCache.INSTANCE.getNumberOfTerminalsByExtension(msg.getAgentDN()) > 1 && StringUtils.isEmpty(msg.getAgentActiveTerminal())) {
            String err = "Login failed. The active terminal name is mandatory and is not provided as part of the login request.";
            CTIControlFailureMsg controlFailure = new CTIControlFailureMsg(msg.getReqID(), 0, 88058, err, msg.getSocket());
            rmLog.debug("Agent.processCTILogonMsg - Login failed. The active terminal name is mandatory and is not provided as part of the login request.");
            postCTIMessage(controlFailure);
            return;
        }

        // This method never changes the agent's state. All later login work is handed to the agent
        // login executor as an authentication job.
        UserAuthJob authJob = new UserAuthJob(msg, false ,checkAgentPassword);
        RsrcMgr.instance().getAgentLoginExecutor().execute(authJob);
    }

    //###########################################################################

    private void processUserAuthJobResponse(final UserAuthJobResponse respMsg) {
        rmLog.debug("Agent.processUserAuthJobResponse : Start Processing the response.. ");
        CTISetAgentStateReqMsg msg = respMsg.getStateMsg();
        UserAuthJobResponse.AuthResponse response = respMsg.getResponse();
        int authenticateResult = respMsg.getAuthResult();

        // A missing user fails with 88001. A failed authentication fails with 257 and carries the
        // authentication result as the second code.
        if (response == UserAuthJobResponse.AuthResponse.USER_NOT_FOUND) {
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, 88001,
                    "Unable to get user object", msg.getSocket());
            postCTIMessage(cfMsg);
            return;
        }
        if (response == UserAuthJobResponse.AuthResponse.AUTH_FAIL) {
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 257,
                    authenticateResult, "Unable to authenticate Resource.", msg.getSocket());
            postCTIMessage(cfMsg);
            return;
        }

        // Protocol specific checks
        if (!processCTILogonMsgProtocolDependent(msg))
            return;

        // -1 means the server chose no reason code. In that case the client's reason code is used
        // when the state is set to 1.
        int serverReasoncode = -1; //Use server reason code instead of client-reason code
        // sharedExtn is set only when the DN maps to a different resource ID (compared
        // case-insensitively). That resource must also own the DN as its primary extension, or the
        // DN must be a secondary extension.
        String someAgentID = RIMgr.instance().getResID(msg.getAgentDN());
        Agent otherAgent = (Agent) RsrcMgr.instance().getResource(someAgentID);
        boolean sharedExtn = false;
        if (someAgentID != null && (otherAgent.getIaqExtension().equalsIgnoreCase(msg.getAgentDN()) || RIMgr.instance().isSecondaryExtn(msg.getAgentDN())) && !someAgentID.equalsIgnoreCase(msg.getRsrcID()))
        {
            sharedExtn = true;
        }

        // Any login that is not forced is refused unless the agent is logged off (state 1).
        if (state != 1 && msg.getForced() == 0) {
            rmLog.log("LOGIN_FAILED",
                    new Object[] { RsrcMgr.getModuleInfo(), msg.getDescription(),  "resource's state is "+ getStateStr()});
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 259, 0, "error: agent is already logged in", msg.getSocket());
            postCTIMessage(cfMsg);
            return;
        }

        if (sharedExtn) {
            // The DN is used by another resource: refuse, take it over on a forced login,
            // or claim it if the other agent is already logged off.
            if (otherAgent != null && otherAgent.getState() != 1 && msg.getForced() == 0) {
                rmLog.log("LOGIN_FAILED", new Object[] {RsrcMgr.getModuleInfo(), msg.getDescription(), "resource's extension being used by another resource " + someAgentID});
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 283, 0, "Error: resource's extension being used by another resource", msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            } else if (otherAgent != null && otherAgent.getState() != 1 && msg.getForced() == 1) {
                if (!RIMgr.instance().shutdownAddr(otherAgent.getIaqExtension())) {
                    rmLog.log("LOGIN_FAILED", new Object[] {RsrcMgr.getModuleInfo(), msg.getDescription(), "problems in JTAPI or CM"});
                    CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, 88001, "There are problems in JTAPI or CM", msg.getSocket());
                    postCTIMessage(cfMsg);
                    return;
                }
                otherAgent.moveAgentToLogoff(32741);
            }else {
                rmLog.debug("Shared Line Check: otherAgent=" + otherAgent + " is already in LOGOFF state");
                if (!RIMgr.instance().shutdownAddr(msg.getAgentDN())) {
                    rmLog.log("LOGIN_FAILED", new Object[] {RsrcMgr.getModuleInfo(), msg.getDescription(), "problems in JTAPI or CM"});
                    CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, 88001, "There are problems in JTAPI or CM", msg.getSocket());
                    postCTIMessage(cfMsg);
                    return;
                }
                RIMgr.instance().putExtnToResIDMapping(msg.getAgentDN(), msg.getRsrcID());
            }
        }

        // The old extension's mapping is removed only while it still points at this resource. A
        // mapping that another agent has claimed is left in place.
        if (!newIaqExtn.equals(iaqExtn)) {
            // drop this agent's mapping for its old extension
            String someAgID = RIMgr.instance().getResID(iaqExtn);
            if (someAgID != null && someAgID.equals(msg.getRsrcID())) {
                RIMgr.instance().removeExtnToResIDMapping(iaqExtn);
            }
        }

        // Forced login: clear the agent's existing session first.
        if (state != 1 && !isAgentInSessionOrInSessionPending() && msg.getForced() == 1) {
            Contact ct = getIAQContact();
            if (ct != null) {
                // In state 9, only a queued contact allocated to this agent with IAQ state 3 gets
                // the interrupt. In every other state a disconnect event is posted to the RM queue
                // instead of being handled here.
                if (state == 9) {
                    CallContact queuedCt = (CallContact)ct;
                    if (queuedCt.getAllocatedResource() == this && queuedCt.getIaqState() == 3) {
                        if (rmLog.isEnabled(XDEBUG))
                            rmLog.debug(XDEBUG, "forced login scen: setting ResourceUnAvailableInterrupt: " + this + " contact: " + queuedCt + "agent state: " + getStateStr());
                        setResourceUnAvailableInterrupt();
                    }
                }
                // force a disconnect to the RM thread
                if (state != 9)
                    cmMsgQ.post(new CMFireContactDisconnectedEventReqMsg(ct, this, 0, 2, null, ((CallContact)ct).getConnectedAgents()));
            }

            // call shutdown addr
            if (!RIMgr.instance().shutdownAddr(iaqExtn)) {
                rmLog.log("LOGIN_FAILED", new Object[] {RsrcMgr.getModuleInfo(), msg.getDescription(), "problems in JTAPI or CM"});
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, 88001, "There are problems in JTAPI or CM", msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            }
            // The login override reason 32767 applies unless the next check replaces it.
            prevState = 2;

            // set so that we clean up any other references to this agent
            removeRsrcFromAllArls();
            // when we do the state change, use the login override reason code
            serverReasoncode = 32767;
        }
        // protocol dependent post processing
        if(!postProcessCTILogonMsgProtocolDependent(msg))
            return;
        setIPAddress(msg.getIPAddress());

        // Setting the state change reason code as AGENT_LOGOFF_DURING_LOGIN
        // whenever agent's primary extension is same as that of agent DN and
        // the request is for this agent.
        if (iaqExtn.equals(msg.getAgentDN()) && id.equals(msg.getRsrcID())) {
            if(rmLog.isEnabled(XDEBUG))
                rmLog.debug(XDEBUG, "setting the reason code as AGENT_LOGOFF_DURING_LOGIN = 32740.");
            serverReasoncode = 32740;
        }

        // we make iaqExtn the newIaqExtn
        iaqExtn = newIaqExtn;
        // When the agent is in session or pending logoff, the address is kept and the state is not
        // reset. Login goes straight on to the license check.
        if (!isAgentInSessionOrInSessionPending()) {
            //Use client reason code if there is no specific reason of state change in server.
            if(serverReasoncode == -1)
                serverReasoncode = msg.getEventReasonCode();
            setState(1, serverReasoncode, NO_ESD_ID);
            contacts.clear();
            activeCalls.removeAllElements();
            // This flag is set for the duration of initAddr. It is cleared only after a successful
            // login, so each failure return below leaves it set.
            provObserverInitializing = true;
            setDeviceState(0);
            // Codes 291, 88004, 88008, 292 and 293 each get their own message. Any other positive
            // code is a generic JTAPI or CM failure. Zero or negative continues the login. Codes
            // 291, 292 and 293 go in the first code slot of the failure message, and the rest go
            // in the second.
            int errorCode = RIMgr.instance().initAddr(iaqExtn, id, msg.getAgentActiveTerminal());

            if (errorCode == 291) {
                String err = "The number of configured extensions for the agent device exceeds the maximum allowed.";
                rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                        "number of configured extensions for agent [" + id + "] exceed maximum allowed"});
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 291, 0, err, msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            }
            else if( errorCode ==  88004 )
            {
                String errText = "The agent device is Out Of Service or Unregistered";
                rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(), errText});
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, errorCode, errText, msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            }
            else if( errorCode ==  88008 )
            {
                String errText = "The agent device is invalid";
                rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(), errText});
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, errorCode, errText, msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            }
            else if (errorCode == 292) {
                String err = "An extension on the agent device is shared by more than one device.";
                rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                        "an extension on agent [" + id + "] device is shared by multiple devices"});
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 292, 0, err, msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            }
            else if (errorCode == 293) {
                String err = "An extension associated with the agent device is not unique and is configured on different partitions.";
                rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                        "an extension on agent [" + id + "] device is not unique."});
                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 293, 0, err, msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            }
            else if (errorCode > 0)
            {
                String err = "Unable to login agent due to problems in JTAPI or CM";
                rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(), "problems in JTAPI or CM"});
/* -- COMMENT START --
                An agent cannot login to CCX from IPv6-enabled phone and receive a call, CCX does not support
                these types of os-engine comportability. Any attempt to do so will result in an error stating ...
                "You cannot login because the phone is IPV6-enabled. IPV6-enabled phones are not compatible with CAD."
                User must change his settings on the phone to disable IPV6, and then attempt to login via CAD.
                -- COMMENT END -- */
                if (errorCode == 88041) {
                    err = "You cannot login because the phone is IPV6-enabled. IPV6-enabled phones are not compatible with CAD.";
                    rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                            "login failed because the phone is IPV6-enabled"});
                }
/* -- COMMENT START --
                An agent cannot login to CCX from JAL-enabled phone and receive a call, CCX does not support
                these types of os-engine comportability. Any attempt to do so will result in an error stating ...
                "You cannot login because the phone is JAL-enabled. JAL-enabled phones are not compatible with CAD."
                User must change his settings on the phone to disable JAL, and then attempt to login via CAD.
                -- COMMENT END -- */
                else if (errorCode == 88044) {
                    err = "You cannot login because the phone is JAL-enabled. JAL-enabled phones are not compatible with CAD.";
                    rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                            "login failed because the phone is JAL-enabled"});
                }
/* -- COMMENT START --
                An agent cannot login to CCX from DTAL-enabled phone and receive a call, CCX does not support
                these types of os-engine comportability. Any attempt to do so will result in an error stating ...
                "You cannot login because the phone is DTAL-enabled. DTAL-enabled phones are not compatible with CAD."
                User must change his settings on the phone to disable DTAL, and then attempt to login via CAD.
                -- COMMENT END -- */
                else if (errorCode == 88045) {
                    err = "You cannot login because the phone is DTAL-enabled. DTAL-enabled phones are not compatible with CAD.";
                    rmLog.log("LOGIN_FAILED", new Object[]{RsrcMgr.getModuleInfo(), msg.getDescription(),
                            "login failed because the phone is DTAL-enabled"});
                }

                CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 0, errorCode, err, msg.getSocket());
                postCTIMessage(cfMsg);
                return;
            }
        }
        else
        {
            if (rmLog.isEnabled(XDEBUG))
                rmLog.debug(XDEBUG, "Agent is in IN_SESSION_PENDING_LOGOFF_STATE hence no need to initialize the address again.");
        }
        // agent login count check
        if(!checkAndComputeLicenseUsage(true, isSupervisor(), Optional.of(Collections.unmodifiableList(getESDIDs()))))
        {
            String err = "Unable to login agent because we have reached the limit of logged-in agents";
            trace.Trace(3, msg.getDescription() + ": " + err);
            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(), 37, 0, err, msg.getSocket());
            postCTIMessage(cfMsg);
            return;
        }
        // track this agent in the agent state-mgr
        AgentStateManager.getInstance().login(id);

        Vector CSDids = getESDIDs();
        CTISetAgentStateConfMsg confMsg = new CTISetAgentStateConfMsg(msg.getReqID(), msg.getSocket());
        // The confirmation is handed to setState with the move to state 2 (reason 32760) rather
        // than posted here.
        setState(2, 32760, NO_ESD_ID, confMsg, CSDids, null, true, null);
        provObserverInitializing = false;
        prevState = 2;
        prevStateSet = true;
        agentLogout = false;
        // The retry count is reset before each new persistent connection. This only happens when
        // the JTAPI manager supports persistent-connection calls.
        if(((JtapiRIMgr)RIMgr.instance()).isPCCallSupported())
        {
            resetRetryCount();
            PersistentConnection.createPersistentConnection((CiscoProvider)((JtapiRIMgr)RIMgr.instance()).getJTAPIProvider(),msg.getAgentDN());
        }

    }

    //===============================================================================

    private void auditAuthenticationError( String userId, String clientIpAddress) {
        // Every entry is written with the fixed source tag "ICD_CTI".
        auditLogProvider.auditAuthError( userId, clientIpAddress, "ICD_CTI" );
    }
}
