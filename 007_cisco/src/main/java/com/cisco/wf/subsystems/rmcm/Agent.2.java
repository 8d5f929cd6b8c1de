/*
 * Handles requests that change an agent's state, most of all the logon sequence, for agents
 * reached through CTI or outbound messages. processCTISetAgentStateReqMsg first serves the
 * authenticate-only request, then runs a protocol-dependent check and dispatches on the requested
 * state to a handler for each state. Outbound requests must match the agent's IAQ extension before
 * the agent moves to unavailable, available or work. Logon runs ordered checks (logged-in limit,
 * deleted flag, user lookup, password, shared line, forced takeover) around two overridable hooks,
 * then commits newIaqExtn, clears contacts and initializes the address. CTI failures mostly answer
 * with a CTIControlFailureMsg on the request's socket.
 */
package com.cisco.wf.subsystems.rmcm;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.user.User;
import com.cisco.user.UserException;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.historicalReporting.HistoricalReportingDataManager;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTISetAgentStateConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CMFireContactDisconnectedEventReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.CTISetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.OutboundSetAgentStateReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.SessionMsgHandler;
import java.util.Vector;

/**
 * An Agent is a Resource whose state changes arrive as messages. The fields below carry extension,
 * contact and user data from one request to the next.
 */
public class Agent extends Resource
    implements  LogLevels, LogRealTimeFailures, Mnemonics, SessionMsgHandler {

    // iaqExtn is the extension of this agent
    // on the IAQ device. newIaqExtn is moved to iaqExtn
    // during the logon.
    protected String iaqExtn;
    /**
     * Stays apart from iaqExtn until the logon commit near the end of processCTILogonMsg, so a
     * rejected logon leaves iaqExtn naming the previous extension. Mapping cleanup and
     * forced-takeover shutdown work on that old extension.
     */
    protected String newIaqExtn = null;

    // Message Queue used to post contact events.
    protected MsgQ cmMsgQ = null;

    // Each agent has a list of active calls.
    private Vector activeCalls = new Vector();

    /**
     * In the shown code it is only written: set true just before initAddr and back to false once
     * the logon confirmation state has been set. It marks the span while the address observer is
     * being set up.
     */
    private boolean provObserverInitializing = false;

    // User object of this agent.
    protected User user = null;

    /**
     * Returns true when the request was dispatched, or when authenticate-only succeeded. Returns
     * false when a failure was posted or the protocol check refused. Any exception thrown by the
     * handlers is caught below and turned into a failure with zero codes.
     */
    protected boolean processCTISetAgentStateReqMsg(CTISetAgentStateReqMsg msg)
    {
        try{

            // A forced value of 2 means authenticate only, as the debug trace says. This path
            // posts a confirmation or a failure and never changes state or reaches the state
            // switch.
            if (msg.getForced() == 2)
            {
                try
                {
                    // Looks the user up by the id carried in the message, not by this agent's id
                    // field.
                    user = User.getUserById(msg.getRsrcID());
                }
                catch(UserException e)
                {
                    rmLog.log("UNABLE_TO_GET_USER",
                         new Object[] {RsrcMgr.getModuleInfo(),
                                       msg.getDescription(),
                                       "Unable to get user object for id:" + msg.getRsrcID()});

                    CTIControlFailureMsg cfMsg =
                        new CTIControlFailureMsg(msg.getReqID(),
                                                 0,
                                                 88001,
                                                 "Unable to get user object",
                                                 msg.getSocket());
                    postCTIMessage(cfMsg);
                    return false;
                }


                // authenticateAgent signals success with -1. Any other result becomes the
                // failure's second code: a result of 5 gives CTIControlFailureMsg(reqID, 257, 5,
                // ...).
                int authenticateResult = authenticateAgent(msg.getRsrcID(), msg.getAgentPassword());

                if (authenticateResult == -1) {

                    if (rmLog.isEnabled(XDEBUG)) {
                        StringBuffer traceStr = new StringBuffer("Agent ");
                        traceStr.append(id).append(" .processCTILogonMsg"+" - authenticate agent only");
                        rmLog.debug(XDEBUG, traceStr.toString());
                    }

                    // Only a confirmation is sent; the agent's state and extension are untouched.
                    CTISetAgentStateConfMsg confMsg = new CTISetAgentStateConfMsg(msg.getReqID(), msg.getSocket());
                    postCTIMessage(confMsg);
                    return true;


                }

                rmLog.log("LOGIN_FAILED",
                       new Object[] {RsrcMgr.getModuleInfo(),
                                     msg.getDescription(),
                                     "Unable to authenticate Resource, authenticateResult:"+authenticateResult});

                CTIControlFailureMsg cfMsg =
                    new CTIControlFailureMsg(msg.getReqID(),
                                             257,
                                             authenticateResult,
                                             "Unable to authenticate Resource.",
                                             msg.getSocket());

                postCTIMessage(cfMsg);
                return false;

            }
            // perform protocol specific processing prior to proceeding
            // with the logon process
            if (!processSASReqProtocolDependent(msg))
                return false;

            // The requested state picks the handler: 0 logon, 1 logoff, 2, 3 and 5 to their own
            // handlers. Any other value, such as 4, falls through, and the method still returns
            // true without posting anything here.
            switch(msg.getState())
            {
                case 2:
                    processCTIUnavailableMsg(msg);
                    break;

                case 3:
                    processCTIAvailableMsg(msg);
                    break;

                case 5:
                    processCTIWorkMsg(msg);
                    break;

                case 0:
                    processCTILogonMsg(msg);
                    break;

                case 1:
                    processCTILogoffMsg(msg);
                    break;

            }

            return true;
        }catch(Exception e){

            // Catches failures from every handler, including runtime exceptions. The request still
            // gets an answer, with both codes 0 and the exception text in the log.
            String err = "Unable to set agent state because of unknown exception";


            rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                   new Object[] {RsrcMgr.getModuleInfo(),
                                 msg.getDescription(),
                                 err+"exception:"+e.toString()});


            CTIControlFailureMsg cfMsg =
                new CTIControlFailureMsg(msg.getReqID(),
                                         0,
                                         0,
                                         err,
                                         msg.getSocket());

            postCTIMessage(cfMsg);
            return false;
        }



    }
    /**
     * Drops the request, logging or tracing only and sending no reply, when the resource is
     * unknown or the extensions don't match. Otherwise it switches on the requested state.
     */
    private void processOutboundSetAgentStateReqMsg(OutboundSetAgentStateReqMsg msg)
    {
        String agentId = msg.getRsrcID();
        Resource res = RsrcMgr.instance().getResource(agentId);

        if (res == null) {

            if (rmLog.isEnabled(DEBUG)) {

                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(
                    " .processOutboundSetAgentStateReqMsg: " +
                    "Resource is null. agentid: "+agentId);
                rmLog.debug(traceStr.toString());

            }
            return;
        }

        // Reads the extension from the resource registered under the message's id, then compares
        // it with this agent's iaqExtn.
        String msgExtn = ((Agent)res).getIaqExtension();

        if (msgExtn != null) {
            // A mismatch means the registered resource sits at a different extension than this
            // agent, so the change is refused and only logged.
            if (!iaqExtn.equals(msgExtn)) {
                rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                      new Object[] {RsrcMgr.getModuleInfo(),
                                    msg.getDescription(),
                                    "Extn in msg:"+msgExtn+" does not match agent's extn:"+iaqExtn});

                return;
            }
        } else {
            rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                  new Object[] {RsrcMgr.getModuleInfo(),
                                msg.getDescription(),
                                "Extn in msg is null"});
            return;
        }

        // Only states 2, 3 and 8 are acted on; any other requested state is ignored silently.
        switch (msg.getState()) {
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

    private void processOutboundAvailableMsg(OutboundSetAgentStateReqMsg msg)
    {

        if (rmLog.isEnabled(DEBUG)){
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processOutboundAvailableMsg(").
            append(msg.getDescription()).append(")");
            rmLog.debug(traceStr.toString());
        }

        // Uses the shared available handler, passing null where a CTI request would go and the
        // outbound message as the second argument.
        processAvailableMsg(null, msg);
    }

    private void processOutboundUnavailableMsg(OutboundSetAgentStateReqMsg msg)
    {
        if (rmLog.isEnabled(DEBUG)){
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processOutboundUnavailableMsg(").
            append(msg.getDescription()).append(")");
            rmLog.debug(traceStr.toString());
        }

        // The reason code comes from the message and is kept for whichever branch sets state 2.
        int reasonCode = msg.getEventReasonCode();
        // Every accepted current state ends in setState(2, reasonCode, NO_ESD_ID); the branches
        // differ only in cleanup. From 3 the agent is first taken off all ARLs. From 9, any
        // outbound contacts are cleared, so state 9 with two contacts runs clearOutboundContacts
        // and then goes to state 2. States 5, 4 and 7 change directly, and anything else, such as
        // 1, is logged as a failed change.
        if (state == 3) {
            removeRsrcFromAllArls();
            setState(2, reasonCode, Resource.NO_ESD_ID);
        } else if (state == 9) {
            if (contacts.size() > 0) {
                clearOutboundContacts();
            }
            setState(2, reasonCode, Resource.NO_ESD_ID);

        } else if (state == 5) {
            setState(2, reasonCode, Resource.NO_ESD_ID);

        } else if ((state == 4) ||(state == 7)) {
            setState(2, reasonCode, Resource.NO_ESD_ID);
        } else {
             rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                      new Object[] {RsrcMgr.getModuleInfo(),
                                    msg.getDescription(),
                                    "from state " + getStateStr()+ " to state UNAVAILABLE for OutboundSteAgentState"});
        }
    }

    private void processOutboundWorkStateMsg(OutboundSetAgentStateReqMsg msg)
    {


        if (rmLog.isEnabled(DEBUG)){
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processOutboundWorkStateMsg(").
            append(msg.getDescription()).append(")");
            rmLog.debug(traceStr.toString());
        }

        int reasonCode = msg.getEventReasonCode();

        // Work (state 8, per the log text) is reachable only from states 4 or 7. Any other current
        // state leaves the agent as it is and logs a failure.
        if (state == 4 ||
            state == 7 ) {
            setState(8, reasonCode, Resource.NO_ESD_ID);
            return;
        } else {
            rmLog.log("RESOURCE_STATE_CHANGE_FAILED",
                      new Object[] {RsrcMgr.getModuleInfo(),
                                    msg.getDescription(),
                                    "from state " + getStateStr()+ " to state WORK for OutboundSteAgentState"});
        }
    }
    /**
     * this method may be overridden in subclasses to perform protocol
     * specific processing before the protocol independent part of the
     * logon processing.
     * a return value of false ends the logon process (and this message).
     */
    protected boolean processCTILogonMsgProtocolDependent(CTISetAgentStateReqMsg msg) {
        // The base version lets the logon continue. It runs after the password check and before
        // the already-logged-in and shared-line checks.
        return true;
    }

    /**
     * this method may be overridden in subclasses to perform protocol
     * specific processing after the protocol independent checks of the
     * logon processing.
     * a return value of false ends the logon process (and this message).
     */
    protected boolean postProcessCTILogonMsgProtocolDependent(CTISetAgentStateReqMsg msg) {
        // The base version lets the logon continue. It runs after any forced-takeover cleanup (old
        // address shut down, ARLs cleared) but before iaqExtn is committed or the state reset.
        return true;
    }
    /**
     * The order is deliberate. Checks that touch no devices run first, then authentication, then
     * shared-line and forced takeover, which shut down addresses, and only then the commit and
     * initAddr. It returns true only after the state has moved to 2 with the confirmation
     * attached.
     */
    private boolean processCTILogonMsg(CTISetAgentStateReqMsg msg)
    {

        if (rmLog.isEnabled(XDEBUG)){
            StringBuffer traceStr = new StringBuffer("Agent ");
            traceStr.append(id).append(" .processCTILogonMsg(").append(msg.getDescription()).append(")");
            rmLog.debug(XDEBUG, traceStr.toString());
        }

        // The outbound flag is set before any check runs, so even a rejected logon updates it. For
        // example, a service request of 5 (binary 101) gives flag 1, outbound capable; 4 gives 0,
        // not capable.
        int serviceReq = msg.getServiceRequest();
        // bit 0 of the service request marks an outbound capable agent
        int flag = serviceReq & 1;


        if (flag != 0 ) {
            setOutboundCapable(true);
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(" is outbound capable.").append(")");
                rmLog.debug(traceStr.toString());
            }

        } else {
            setOutboundCapable(false);
            if (rmLog.isEnabled(DEBUG)) {
                StringBuffer traceStr = new StringBuffer("Agent ");
                traceStr.append(id).append(" is not outbound capable.").append(")");
                rmLog.debug(traceStr.toString());
            }
        }
        // make sure that we don't exceed the maximum number of
        // logged-in agents allowed
        if(RsrcMgr.instance().exceededLoggedInLimit(msg.getRsrcID()))
        {

            // This rejection is written to the trace, not to rmLog. It uses first code 37 and
            // happens before the user lookup or authentication.
            String err = "Unable to login agent because we have reached the limit of logged-in agents";
            trace.Trace(3, msg.getDescription()+": "+err);

            CTIControlFailureMsg cfMsg =
                new CTIControlFailureMsg(msg.getReqID(),
                                         37,
                                         0,
                                         err,
                                         msg.getSocket());
            postCTIMessage(cfMsg);
            return false;
        }

        // if agent is deleted from RmCm, then do not allow agent login;
        // the login request fails and an error message is returned

        if(isDeleted())
        {

            // A deleted resource can't log on, even when forced, because this check comes before
            // the forced handling.
            String err = "Login failed because resource is deleted from RmCm.";

            rmLog.log("LOGIN_FAILED",
                  new Object[] {RsrcMgr.getModuleInfo(),
                                msg.getDescription(),
                                "resource is deleted from RmCm."});

            CTIControlFailureMsg cfMsg =
                new CTIControlFailureMsg(msg.getReqID(),
                                         0,
                                         88009,
                                         err,
                                         msg.getSocket());
            postCTIMessage(cfMsg);

            return false;
        }


        // try and get User object
        try
        {
            // Unlike the authenticate-only path, this lookup uses this agent's id field rather
            // than the message's id.
            user = User.getUserById(id);
        }
        catch(UserException e)
        {
            rmLog.log("UNABLE_TO_GET_USER",
                     new Object[] {RsrcMgr.getModuleInfo(),
                                   msg.getDescription(),
                                   "Unable to get user object for id:"+id});

            CTIControlFailureMsg cfMsg =
                new CTIControlFailureMsg(msg.getReqID(),
                                         0,
                                         88001,
                                         "Unable to get user object",
                                         msg.getSocket());
            postCTIMessage(cfMsg);
            return false;
        }

        // A password is needed when newIaqExtn is not already open, or on a forced logon (value 1)
        // even if it is open. An open extension with forced value 0 skips authentication.
        boolean checkAgentPassword = false;

        //check if the extension is already open. If its not then authenticate
        if(RIMgr.instance().isExtnOpen(newIaqExtn) == false)
        {
            checkAgentPassword = true;
        }
        else //a forced login is authenticated as well
        {
            if(msg.getForced() == 1)
            {
                checkAgentPassword = true;
            }
        }

        if(checkAgentPassword)
        {
            String agentPwd = msg.getAgentPassword();

            int authenticateResult = authenticateAgent(msg.getRsrcID(), agentPwd);

            // As in the authenticate-only path, -1 is success; any other result is reported as the
            // failure's second code with first code 257.
            if (authenticateResult != -1)
            {
                rmLog.log("LOGIN_FAILED",
                      new Object[] {RsrcMgr.getModuleInfo(),
                                    msg.getDescription(),
                                    "Unable to authenticate Resource, authenticateResult:"+authenticateResult});

                CTIControlFailureMsg cfMsg =
                        new CTIControlFailureMsg(msg.getReqID(),
                                                 257,
                                                 authenticateResult,
                                                 "Unable to authenticate Resource.",
                                                 msg.getSocket());
                postCTIMessage(cfMsg);
                return false;
            }
            else{
                if (rmLog.isEnabled(DEBUG)) {
                    StringBuffer traceStr = new StringBuffer("Successfully authenticated agent ");
                    traceStr.append(msg.getRsrcID()).append(" at extension ").append(newIaqExtn);
                    rmLog.debug(traceStr.toString());
                }
            }
        }


        // perform protocol dependent processing. A false result
        // ends the logon.
        if (!processCTILogonMsgProtocolDependent(msg))
            return false;

        // check if an agent, other than the one making this login attempt,
        // is currently logged on at this agent's extension. On a forced
        // login that agent is logged off synchronously by calling
        // moveAgentToLogoff.

        int serverReasoncode = -1;

        // provide shared line support
        // disable login if matching extension is already logged in for some other
        // agent

        String someAgentID = RIMgr.instance().getResID(msg.getAgentDN());
        // Finds which resource, if any, is mapped to the requested DN, and that resource's object.
        Agent otherAgent = (Agent)RsrcMgr.instance().getResource(someAgentID);

        // True only when some resource whose id differs from the requester's (ignoring case) owns
        // the DN, and either its IAQ extension equals the DN or the DN is a secondary extension.
        // For example, a DN mapped to "B", a request from "A" and B's extension equal to the DN
        // gives true.
        boolean sharedExtn =
                (someAgentID != null) &&
                ((((otherAgent != null) && otherAgent.getIaqExtension().equalsIgnoreCase(msg.getAgentDN())) ||
                  (RIMgr.instance().isSecondaryExtn(msg.getAgentDN())))) &&
                !(someAgentID.equalsIgnoreCase(msg.getRsrcID()));

        // If this agent's state is not logoff and this is not a forced logon
        // then an error should be returned.
        if ((state != 1) && (msg.getForced() == 0)) {
            // Without force, an agent that is not in state 1 (logoff) is refused with code 259.
            // This test comes after sharedExtn is computed but before it is used.
            rmLog.log("LOGIN_FAILED",
                  new Object[] {RsrcMgr.getModuleInfo(),
                                msg.getDescription(),
                                "resource's state is " + getStateStr()});

            CTIControlFailureMsg cfMsg = new CTIControlFailureMsg(msg.getReqID(),
                                                                  259, 0,
                                                                  "error: agent is already logged in", msg.getSocket());
            postCTIMessage(cfMsg);
            return false;
        }

        //Shared Line Support
        if (sharedExtn) {

            // Three outcomes. If the other agent is not logged off and the logon is not forced, it
            // is refused with 283. If the other agent is not logged off and forced is 1, that
            // agent's address is shut down and it is moved to logoff. In every other case the DN
            // is shut down and remapped to this agent.
            if ((otherAgent != null ) && (otherAgent.getState() != 1) &&
                (msg.getForced() == 0)) {
                rmLog.log("LOGIN_FAILED",
                      new Object[] {RsrcMgr.getModuleInfo(),
                                    msg.getDescription(),
                                    "resource's extension being used by " +
                                    "another resource " + someAgentID });

                CTIControlFailureMsg cfMsg =
                        new CTIControlFailureMsg(msg.getReqID(),
                                                 283, 0,
                                                 "Error: resource's extension being " +
                                                 "used by another resource",
                                                 msg.getSocket());
                postCTIMessage(cfMsg);
                return false;

            } else if ( (otherAgent != null ) &&
                (otherAgent.getState() != 1) && (msg.getForced() == 1) )
            {
                if (!RIMgr.instance().shutdownAddr(otherAgent.getIaqExtension())) {
                    rmLog.log("LOGIN_FAILED",
                          new Object[] {RsrcMgr.getModuleInfo(),
                                        msg.getDescription(),
                                        "problems in JTAPI or CM"});
                    CTIControlFailureMsg cfMsg =
                            new CTIControlFailureMsg(msg.getReqID(),
                                                     0, 88001,
                                                     "There are problems in JTAPI or CM",
                                                     msg.getSocket());
                    postCTIMessage(cfMsg);
                    return false;
                }
                // Logs the other agent off right away with reason 32766, before this logon
                // continues.
                otherAgent.moveAgentToLogoff(32766);

            } else {
                rmLog.debug("Shared Line Check: otherAgent=" + otherAgent +
                            " is already in LOGOFF state");
                // Shuts down the requested DN, then records this agent as its owner, so later
                // getResID lookups for the DN return the requester.
                if (!RIMgr.instance().shutdownAddr(msg.getAgentDN())) {
                    rmLog.log("LOGIN_FAILED",
                          new Object[] {RsrcMgr.getModuleInfo(),
                                        msg.getDescription(),
                                        "problems in JTAPI or CM"});
                    CTIControlFailureMsg cfMsg =
                            new CTIControlFailureMsg(msg.getReqID(),
                                                     0, 88001,
                                                     "There are problems in JTAPI or CM",
                                                     msg.getSocket());
                    postCTIMessage(cfMsg);
                    return false;
                }
                // add new extension to resource id mapping
                RIMgr.instance().putExtnToResIDMapping(msg.getAgentDN(), msg.getRsrcID());
            }
        }

        // remove extension to resource id mapping for old iaqExtn
        if (!newIaqExtn.equals(iaqExtn)) {
            // Removes the old extension's mapping only if it still points at this agent, so a
            // mapping already held by another resource is left in place.
            String someAgID = RIMgr.instance().getResID(iaqExtn);
            if ((someAgID != null) && someAgID.equals(msg.getRsrcID())) {
                RIMgr.instance().removeExtnToResIDMapping(iaqExtn);
            }
        }
        // forced logon of an agent who is not logged off
        if ((state != 1) && (msg.getForced() == 1))
        {
            // Forced logon of an agent that is still logged in: its IAQ contact must be dealt with
            // before the old address is shut down.
            Contact ct = getIAQContact();

            if ( ct != null )
            {
                // if the queued contact is allocated to this agent
                // mark the ResourceUnAvailableInterrupt
                if (state == 9) {
                    CallContact queuedCt = (CallContact)ct;
                    // In state 9, a queued contact allocated to this agent with IAQ state 3 gets
                    // the resource-unavailable interrupt and no disconnect event.
                    if (queuedCt.getAllocatedResource() == this &&
                        queuedCt.getIaqState() == 3) {
                        if (rmLog.isEnabled(XDEBUG)) {
                            rmLog.debug(XDEBUG, "forced login scen: " +
                                        "setting ResourceUnAvailableInterrupt: " +
                                        this +
                                        " contact: " + queuedCt +
                                        "agent state: " + getStateStr());
                        }
                        setResourceUnAvailableInterrupt();
                    }
                }

                // otherwise fire a disconnected event for the contact

                if (state != 9)
                {
                    // Any state other than 9 posts a disconnected event marked HANDLED for the
                    // contact, with its connected agents, through cmMsgQ. The contact is cast to
                    // CallContact.
                    cmMsgQ.post(new CMFireContactDisconnectedEventReqMsg(ct,
                            this,0, HistoricalReportingDataManager.HANDLED, null,
                                                                         ((CallContact)ct).getConnectedAgents()));
                }

            }

            // Shuts down the old iaqExtn address before the new extension is committed and
            // initialized. A failure here ends the logon with code 88001.
            if (!RIMgr.instance().shutdownAddr(iaqExtn)) {
                rmLog.log("LOGIN_FAILED",
                      new Object[] {RsrcMgr.getModuleInfo(),
                                    msg.getDescription(),
                                    "problems in JTAPI or CM"});

                CTIControlFailureMsg cfMsg =
                        new CTIControlFailureMsg(msg.getReqID(),
                                                 0, 88001,
                                                 "There are problems in JTAPI or CM",
                                                 msg.getSocket());
                postCTIMessage(cfMsg);
                return false;
            }

            // Sets prevState to 2, takes the agent off all ARLs, and replaces the message's reason
            // code with 32767 for the reset to state 1 below.
            prevState = 2;
            removeRsrcFromAllArls();

            serverReasoncode = 32767;
        }

        // perform protocol dependent processing ( post login process ).
        // A false result ends the logon.
        if (!postProcessCTILogonMsgProtocolDependent(msg)) {
            return false;
        }

        // set the IP address of the IP Phone the agent is at
        setIPAddress(msg.getIPAddress());

        // Commits the extension only after every check and hook has passed. From here on, iaqExtn
        // names the new device.
        iaqExtn = newIaqExtn;

        // -1 means no forced takeover happened, so the message's own reason code is used; a forced
        // takeover keeps 32767.
        if (serverReasoncode == -1) {
            serverReasoncode = msg.getEventReasonCode();
        }

        // reset the resource state before initializing the address

        setState(1, serverReasoncode, Resource.NO_ESD_ID);

        // Clears contacts and active calls after the state reset, so the new session starts with
        // none carried over.
        contacts.clear();
        activeCalls.removeAllElements();

        // initialize the address observer for this resource

        provObserverInitializing = true;

        // Returns 291, 292 or 293 for specific extension-configuration faults, each reported under
        // that code. Any other positive value is a generic failure. Zero or a negative value lets
        // the logon go on. By now iaqExtn is committed and the state is 1, so these failures leave
        // the agent logged off at the new extension.
        int errorCode = RIMgr.instance().initAddr(iaqExtn, id);
        if ( errorCode == 291){
            String err = "The number of configured extensions for the agent device exceeds the maximum allowed.";
            rmLog.log("LOGIN_FAILED",
                    new Object[] {RsrcMgr.getModuleInfo(),
                                  msg.getDescription(),
                                  "number of configured extensions for agent ["+
                                  id + "] exceed maximum allowed"});
            CTIControlFailureMsg cfMsg =
                    new CTIControlFailureMsg(msg.getReqID(),
                                             291, 0,
                                             err, msg.getSocket());
            postCTIMessage(cfMsg);
            return false;
        }else if (errorCode == 292) {
            String err = "An extension on the agent device is shared by more than one device.";
            rmLog.log("LOGIN_FAILED",
                    new Object[] {RsrcMgr.getModuleInfo(),
                                  msg.getDescription(),
                                  "an extension on agent [" + id +
                                  "] device is shared by multiple devices"});

            CTIControlFailureMsg cfMsg =
                    new CTIControlFailureMsg(msg.getReqID(),
                                             292, 0,
                                             err, msg.getSocket());
            postCTIMessage(cfMsg);
            return false;
        }else if (errorCode == 293) {
            String err = "An extension associated with the agent device is not unique " +
                         "and is configured on different partitions.";
            rmLog.log("LOGIN_FAILED",
                    new Object[] {RsrcMgr.getModuleInfo(),
                                  msg.getDescription(),
                                  "an extension on agent [" + id +
                                  "] device is not unique."});

            CTIControlFailureMsg cfMsg =
                    new CTIControlFailureMsg(msg.getReqID(),
                                             293, 0,
                                             err, msg.getSocket());
            postCTIMessage(cfMsg);
            return false;
        } else if (errorCode > 0){
            String err = "Unable to login agent due to problems in JTAPI or CM";
            rmLog.log("LOGIN_FAILED",
                  new Object[] {RsrcMgr.getModuleInfo(),
                                msg.getDescription(),
                                "problems in JTAPI or CM"});

            // The generic log entry is always written. For 88041, 88044 and 88045 a second entry
            // is added and the reply text is replaced; the error code itself goes into the failure
            // as its second code.
            if ( errorCode == 88041 ){
                err = "You cannot login because the phone is IPV6-enabled." +
                      " IPV6-enabled phones are not compatible with CAD.";
                rmLog.log("LOGIN_FAILED",
                      new Object[] {RsrcMgr.getModuleInfo(),
                                    msg.getDescription(),
                                    "login failed because the phone is IPV6-enabled"});
            } else if ( errorCode == 88044 ){
                err = "You cannot login because the phone is JAL-enabled." +
                      " JAL-enabled phones are not compatible with CAD.";
                rmLog.log("LOGIN_FAILED",
                      new Object[] {RsrcMgr.getModuleInfo(),
                                    msg.getDescription(),
                                    "login failed because the phone is JAL-enabled"});
            } else if ( errorCode == 88045 ){
                err = "You cannot login because the phone is DTAL-enabled." +
                      " DTAL-enabled phones are not compatible with CAD.";
                rmLog.log("LOGIN_FAILED",
                      new Object[] {RsrcMgr.getModuleInfo(),
                                    msg.getDescription(),
                                    "login failed because the phone is DTAL-enabled"});
            }
            CTIControlFailureMsg cfMsg =
                        new CTIControlFailureMsg(msg.getReqID(),
                                                 0, errorCode,
                                                 err,
                                                 msg.getSocket());
                    postCTIMessage(cfMsg);
                    return false;
        }

        //setting the address and terminal observer state
        setDeviceState(0);

        // post logon ACK message back to CTI Mgr confirming the agent state
        Vector CSDids = getESDIDs();

        // The confirmation is not posted here; it is handed to setState along with the ESD ids
        // from getESDIDs.
        CTISetAgentStateConfMsg confMsg =
                new CTISetAgentStateConfMsg(msg.getReqID(),
                                            msg.getSocket());

        // Moves the agent from 1 to 2 with reason 32760, passing the confirmation, the ESD ids,
        // null and true to setState.
        setState(2, 32760, Resource.NO_ESD_ID,
                 confMsg, CSDids, null, true );

        // Cleared only on success. prevState and prevStateSet then record 2 as the state that
        // follows logon.
        provObserverInitializing = false;

        prevState = 2;
        prevStateSet = true;

        return true;
    }

}
