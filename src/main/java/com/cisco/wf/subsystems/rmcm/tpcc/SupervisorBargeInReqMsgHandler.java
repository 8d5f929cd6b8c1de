/*
 * Handles a supervisor barge-in request: after checking that the agent, its call, and the named
 * supervisor exist and belong together, it consults the supervisor's extension, answers there, and
 * conferences that call into the agent's call. handle checks the agent and call id and queues the
 * handler on TPCCMsgProcessor; runHandler does the rest. tpccCallback, called for the supervisor's
 * call events, shares the synchronized events list and volatile _newRmCmContact with runHandler,
 * which polls them every 500 ms. _state records progress for failure text and for deciding whether
 * finally must deregister the callback.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.config.Config;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISuperviseCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISupervisorBargeInReqMsg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

public class SupervisorBargeInReqMsgHandler extends TPCCReqMsgHandler implements TPCCCallback, LogLevels,
        LogRealTimeFailures {

    private final String thisClassName = "SupervisorBargeInReqMsgHandler";

    /**
     * Handle for the consult call; its call id, as a CallContactID, is the callback key and the
     * call that is answered and conferenced.
     */
    private ICDCall _icdCall = null;

    /**
     * Supervisor resolved from the request's supervisor connection device id; the finally block
     * deregisters the callback on it.
     */
    private Agent _supervisorAgent = null;

    private Agent _agent = null;

    /**
     * The agent's existing call id from the request; -1 is rejected in handle, otherwise it is the
     * consult target and the call the supervisor is conferenced into.
     */
    private int _agentConnCallId;

    /**
     * Contact for the agent's call; its call type becomes supervisor barge-in after the conference
     * and is restored from _oldCallType if an exception follows.
     */
    private CallContact _rmcmContact = null;

    /**
     * Written by tpccCallback and read by runHandler, hence volatile; after SESSION_OFFERED it
     * supplies the channel that answers at the supervisor's extension.
     */
    private volatile CallContact _newRmCmContact = null;

    private ICDCallControlChannel _channel = null;

    private ICDCallControlChannel _newChannel = null;

    /**
     * -1 means the conference step was not reached, so the catch blocks leave the contact's call
     * type unchanged.
     */
    private int _oldCallType = -1;

    /**
     * Progress states in ascending order; finally compares _state with HAVE_CALL_ID, so the order
     * of these values matters.
     */
    static final int INITIATING_CONSULT_CALL = 1;

    static final int HAVE_CALL_ID = 2;

    static final int WAIT_FOR_SESSION_OFFERED = 3;

    static final int SESSION_OFFERED = 4;

    static final int WAIT_FOR_SESSION_ACTIVE = 5;

    static final int SESSION_ACTIVE = 6;

    /**
     * Property key whose integer value is the number of 500 ms polls allowed while waiting for
     * SESSION_OFFERED.
     */
    private static final String SESSION_OFFERED_RETRIES_BASED_ON_INTERDIGIT_TIMEOUT = "com.cisco.uccx.SESSION_OFFERED_RETRIES_BASED_ON_INTERDIGIT_TIMEOUT";

    private static final String PROPERTY_FILE = "application.MIVR.properties";

    /**
     * 0 is not a named state, so getStateAsString returns an empty string before the consult
     * starts.
     */
    private int _state = 0;

    /**
     * Event markers added by tpccCallback and polled by runHandler; the list is synchronized
     * because both sides touch it.
     */
    private final List<Integer> events = Collections.synchronizedList(new ArrayList<Integer>());

    /* ******************************* Initializer *************************** */
    public SupervisorBargeInReqMsgHandler(CTIMgrTPCCReqMsg msg) {
        super(msg);

    }

    /**
     * Checks only the agent device and the call id before queuing; the contact lookup and
     * supervisor checks run later in runHandler.
     */
    @Override
    public void handle() throws Exception {

        if (super._rmLog != null && super._rmLog.isEnabled(XDEBUG4)) {

            String msgDescription = "Invoked SupervisorBargeInReqMsgHandler.handle() : Input Message: "
                    + this.getMsg().getDescription();
            super._rmLog.debug(XDEBUG4, msgDescription);

        }

        /* first check for a valid agentDevice value */

        _agent = getAgent(this.getMsg().getAgentDevice());
        if (_agent == null) {
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke id
                    256, // error code
                    8, // error code
                    "Invalid Agent Device Specified", this.getMsg().getSocket()); // error msg

            this.postFailMsg(failMsg);

            // aborting the handling routine - cannot proceed without a
            // valid agentDevice
            return;
        }

        // Reject the request when the AgentConnectionCallID is null.

        _agentConnCallId = this.getMsg().getAgentConnectionCallID();
        // -1 marks an absent AgentConnectionCallID, so the request is rejected here and never
        // queued.
        if (-1 == _agentConnCallId) {
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke id
                    0, // error code
                    6, // error code
                    "AgentConnectionCallID is Null", this.getMsg().getSocket()); // error msg
            this.postFailMsg(failMsg);
            return;
        }
        // Validation passed: the handler is given to the TPCC processor, and everything from the
        // contact lookup on happens in runHandler.
        TPCCMsgProcessor.getInstance().execute("SupervisorBargeInReqMsgHandler", this);
    }

    /**
     * Assumes the constructor was given a CTISupervisorBargeInReqMsg; any other type makes this
     * cast throw ClassCastException.
     */
    public CTISupervisorBargeInReqMsg getMsg() {
        return (CTISupervisorBargeInReqMsg) super._msg;
    }

    /* ******************************* Handler - this in its own thread ******* */

    @Override
    public void runHandler() {

        // Stays empty until the consult call id is known; finally deregisters only once _state has
        // reached HAVE_CALL_ID, so the empty id is never used.
        String newCallId = "";

        long sleepInterval = 500;

        int sleepTimes = 1;
        // sendFailConf stays true until the awaited event is seen, so it both ends each wait loop
        // and decides whether a failure is posted after it.
        boolean sendFailConf = true;

        try {

            String agentDeviceId = this.getMsg().getAgentDevice();
            // A missing contact for the agent device and call id ends the request before any call
            // is placed.
            _rmcmContact = this.getRmCmCallContact(this.getMsg().getAgentDevice(), _agentConnCallId);

            if (_rmcmContact == null) {
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke id
                        260, // error code
                        8, // error code
                        "Invalid Contact specified", this.getMsg().getSocket()); // error msg

                this.postFailMsg(failMsg);
                return;
            }
            // This id is compared, ignoring case, with the agent's own id so an agent cannot barge
            // into its own call, and is then resolved to the supervisor Agent.
            String supervisorExtension = this.getMsg().getSupervisorConnectionDeviceID();

            /* Check whether the supervisorID and the agentID are same */
            if (supervisorExtension.equalsIgnoreCase(_agent.getID())) {

                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke id
                        260, // error code
                        8, // error code
                        "SupervisorID: " + supervisorExtension + " and agentID: " + _agent.getID()
                                + " are same. Supervisor Barge-in is not allowed.", this.getMsg().getSocket()); // error
                // msg

                this.postFailMsg(failMsg);
                return;
            }

            _supervisorAgent = getAgent(supervisorExtension);

            if (_supervisorAgent == null) {

                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke id
                        260, // error code
                        8, // error code
                        "Invalid SupervisorID " + supervisorExtension + " Specified.", this.getMsg().getSocket()); // error
                // msg

                this.postFailMsg(failMsg);
                return;
            }

            /*
             * Check whether the given supervisor is associated with the agent
             * sending supervisor-barge-in request.
             */

            String primarySupervisorID = _agent.getAgentTeam().getPrimarySupervisor();
            // The supervisor must be the team primary or a secondary, ignoring case. Example:
            // primary null, secondaries [a, b], supervisor b skips the primary branch and matches
            // in the loop; primary null with no secondaries is rejected at once.
            Object[] secondarySupervisorIDs = _agent.getAgentTeam().getSecondarySupervisors();
            boolean isContained = false;

            if (primarySupervisorID == null) {
                if (secondarySupervisorIDs.length == 0) {
                    CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke
                            // id
                            256, // error code
                            88050, // error code
                            "Invalid Supervisor data in request. The agent is not associated with any "
                                    + "supervisor(s)", this.getMsg().getSocket()); // error msg
                    this.postFailMsg(failMsg);
                    return;
                }

            } else if (primarySupervisorID.equalsIgnoreCase(_supervisorAgent.getID())) {
                isContained = true;
            }

            // Reached when the primary is null or does not match; each secondary entry is cast to
            // String before comparing.
            if (!isContained) {
                for (int i = 0; i < secondarySupervisorIDs.length; i++) {
                    if (((String) secondarySupervisorIDs[i]).equalsIgnoreCase(_supervisorAgent.getID())) {
                        isContained = true;
                        break;
                    }
                }
                if (!isContained) {
                    CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke
                            // id
                            256, // error code
                            88050, // error code
                            "Invalid Supervisor data in request. The agent is not associated with supervisor ID = "
                                    + _supervisorAgent.getID(), this.getMsg().getSocket()); // error msg
                    this.postFailMsg(failMsg);
                    return;
                }

            }

            /* Check supervisor agent state */

            int _superState = _supervisorAgent.getState();
            // Only supervisor states 3 and 2 are accepted; the numeric state goes into the failure
            // text.
            if (_superState != 3 && _superState != 2) {

                String failStr = "Supervisor Id: " + _supervisorAgent.getID() + " current state: " + _superState
                        + " does not allow accepting barge-in requests";

                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke id
                        33, // error code
                        88027, // error code
                        failStr, this.getMsg().getSocket()); // error msg
                this.postFailMsg(failMsg);
                return;
            }

            String supervisorDN = _supervisorAgent.getIaqExtension();

            // _state advances through the constants so that failure messages can report where the
            // request stopped.
            _state = INITIATING_CONSULT_CALL;
            _icdCall = ICDCallControlChannel.createICDCall();

            CallContactID cid = new CallContactID(_icdCall.getCallId());
            newCallId = cid.toString();
            // HAVE_CALL_ID is set before registering, so if registration or consult throws,
            // finally still deregisters under newCallId.
            _state = HAVE_CALL_ID;
            // The callback is registered under the new call id before the consult is placed, so
            // events for that call can reach tpccCallback as soon as the call exists.
            _supervisorAgent.registTPCCCallback(newCallId, this);
            _channel = _rmcmContact.getICDCallControlChannel();
            // Direct consult from the agent's device to the supervisor's extension, targeting the
            // agent's existing call; a failure throws ICDTelephonyException.
            ICDCallControlChannel.consult(supervisorDN, agentDeviceId, // source
                    // Address,
                    _icdCall, // Call Handle
                    Integer.toString(_agentConnCallId), // TargetCall
                    true); // DirectCall flag

            // Both the agent and the supervisor record the consult call id.
            if (_agent != null) {
                _agent.setBargeInConsultCallId(newCallId);
            }
            if (_supervisorAgent != null) {
                _supervisorAgent.setBargeInConsultCallId(newCallId);
            }
            // First wait: up to getSessionOfferedRetries() polls 500 ms apart, so a value of 10
            // allows about 5 seconds. If the property is missing or not a number the limit is 0,
            // the loop never runs, and the request fails.
            _state = WAIT_FOR_SESSION_OFFERED;
            /*
             * Wait for the session offered event on the supervisor extension, up to the configured number
             * of retries. If it doesn't arrive, a failure message is sent after the loop.
             */
            while (sleepTimes <= getSessionOfferedRetries() && sendFailConf) {

                // Seeing SESSION_OFFERED clears sendFailConf; continue re-tests the loop
                // condition, which is now false, so the loop ends without sleeping again.
                if (events.contains(SESSION_OFFERED)) {
                    sendFailConf = false;
                    _state = SESSION_OFFERED;
                    continue;
                }

                try {
                    Thread.sleep(sleepInterval);
                } catch (Exception ex) {
                    // An interrupted sleep restores the thread's interrupt flag and stops waiting;
                    // sendFailConf is still true, so the failure below is posted.
                    Thread.currentThread().interrupt();
                    break;
                }
                sleepTimes++;
            }

            // No offer seen in time: the failure text names the state, which is
            // WAIT_FOR_SESSION_OFFERED here.
            if (sendFailConf) {

                String failErrorText = "Error from Supervisor Barge-In request. State of the request during failue: "
                        + getStateAsString() + " Failed to get notification from Supervisor agent after Consult";

                int failureCode = 0;
                int errorCode = 0;

                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke id
                        failureCode, // error code
                        errorCode, // error code
                        failErrorText, this.getMsg().getSocket()); // error msg
                this.postFailMsg(failMsg);
                return;

            }

            // Counters are reset so the second wait starts its own count.
            sleepTimes = 1;
            sendFailConf = true;

            // Answer at the Supervisor extension
            _newChannel = _newRmCmContact.getICDCallControlChannel();
            // _newRmCmContact holds the contact from the latest callback; its channel answers the
            // consult call, by its int id, at the supervisor's extension.
            _newChannel.answer(supervisorDN, cid.intValue());

            _state = WAIT_FOR_SESSION_ACTIVE;
            // Second wait has a fixed bound: polls 1 to 20 at 500 ms each, about 10 seconds, for
            // SESSION_ACTIVE.
            while (sleepTimes < 21 && sendFailConf) {

                if (events.contains(SESSION_ACTIVE)) {
                    sendFailConf = false;
                    _state = SESSION_ACTIVE;
                    // Clearing after SESSION_ACTIVE also drops the earlier SESSION_OFFERED marker.
                    events.clear();
                    continue;
                }

                try {
                    Thread.sleep(sleepInterval);
                } catch (Exception ex) {
                    Thread.currentThread().interrupt();
                    break;
                }
                sleepTimes++;
            }

            if (sendFailConf) {

                String failErrorText = "Error from Supervisor Barge-In request. State of the request during failue: "
                        + getStateAsString() + " Failed to get notification from SupervisorAgent after answer";

                int failureCode = 0;
                int errorCode = 0;

                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke id
                        failureCode, // error code
                        errorCode, // error code
                        failErrorText, this.getMsg().getSocket()); // error msg
                this.postFailMsg(failMsg);
                return;

            }

            /*
             * The supervisor extension is now active; conference it into the agent's call.
             */
            _oldCallType = _rmcmContact.getACMICallType();
            super._rmLog.debug(XDEBUG4, "SupervisorBargeInReqMsgHandler: Call Type for rmcmContact pre-conference: "
                    + _oldCallType);
            // The call type was saved just before this, so a throw from here lets the catch blocks
            // restore it; the consult call is conferenced from the agent's device into the agent's
            // call.
            ICDCallControlChannel.conference(String.valueOf(cid.intValue()), agentDeviceId, Integer
                    .toString(_agentConnCallId));
            // The call type changes only after conference returns without throwing.
            _rmcmContact.setACMICallType(CallContact.CALLTYPE_SUPERVISOR_BARGE_IN);
            super._rmLog
                    .debug(XDEBUG4,
                            "SupervisorBargeInReqMsgHandler: Conference completed. Changed Call Type for rmcmContact: "
                            + _rmcmContact + " from: " + _oldCallType + " to: "
                                    + 23);

            // The confirmation reports the agent's original connection call id and converted agent
            // device, not the consult call id.
            CTIMgrTPCCConfMsg confMsg = new CTISuperviseCallConfMsg(this.getMsg().getInvokeId(), this.getMsg()
                    .getAgentConnectionCallID(), 0, // chargingInfo
                    this.convertDeviceId(this.getMsg().getAgentDevice()), this.getMsg().getSocket());
            this.postConfMsg(confMsg);

        } catch (ICDTelephonyException e) {

            // Telephony failures restore the call type if it was saved and report the state
            // reached plus the exception text, with both codes 0.
            super._rmLog.debug(XDEBUG4, "SupervisorBargeInReqMsgHandler: ICDTelephonyException ", e);

            if (this._oldCallType != -1) {
                _rmcmContact.setACMICallType(this._oldCallType);
            }

            String failErrorText = "Error from Supervisor Barge-In request. State of the request during failue: "
                    + getStateAsString() + " Description: " + e.getMessage();

            int failureCode = 0;
            int errorCode = 0;

            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke id
                    failureCode, // error code
                    errorCode, // error code
                    failErrorText, this.getMsg().getSocket()); // error msg
            this.postFailMsg(failMsg);
            return;
        }

        catch (Exception e) {

            // Any other exception, runtime ones included, gets the same restore and a generic
            // failure text.
            super._rmLog.debug(XDEBUG4, "SupervisorBargeInReqMsgHandler: Generic Exception ", e);

            if (this._oldCallType != -1) {
                _rmcmContact.setACMICallType(this._oldCallType);
            }

            String failErrorText = "Generic Exception from Supervisor Barge-In call " + e.getMessage();
            int failureCode = 0;
            int errorCode = 0;

            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke id
                    failureCode, // error code
                    errorCode, // error code
                    failErrorText, this.getMsg().getSocket()); // error msg
            this.postFailMsg(failMsg);

            return;
        } finally {
            // finally also runs on the early returns, where _state is still 0 and nothing is
            // deregistered.
            if (_supervisorAgent != null && _state >= HAVE_CALL_ID)
                /*
                 * The callback is only registered once the new call id
                 * is known, so there is nothing to de-register before that.
                 */
                _supervisorAgent.deregistTPCCCallback(newCallId);
        }
    }

    /* ******************************* Callback for supervisor call events *************** */

    public void tpccCallback(int eventType, Object obj) throws ICDTelephonyException {

        // The contact is stored for every event type; only types 9 and 10 add SESSION_OFFERED and
        // SESSION_ACTIVE, and other types add no marker.
        _newRmCmContact = (CallContact) obj;

        if (eventType == 9) {
            events.add(SESSION_OFFERED);

        } else if (eventType == 10) {
            events.add(SESSION_ACTIVE);
        }
    }

    /**
     * Unknown values, including the initial 0, map to an empty string.
     */
    public String getStateAsString() {
        String stateName = "";
        switch (_state) {
            case INITIATING_CONSULT_CALL:
                stateName = "INITIATING_CONSULT_CALL";
                break;
            case HAVE_CALL_ID:
                stateName = "HAVE_CALL_ID";
                break;
            case WAIT_FOR_SESSION_OFFERED:
                stateName = "WAIT_FOR_SESSION_OFFERED";
                break;
            case SESSION_OFFERED:
                stateName = "SESSION_OFFERED";
                break;
            case WAIT_FOR_SESSION_ACTIVE:
                stateName = "WAIT_FOR_SESSION_ACTIVE";
                break;
            case SESSION_ACTIVE:
                stateName = "SESSION_ACTIVE";
                break;
        }
        return stateName;
    }

    /**
     * Reads the properties file on every call, so each poll of the first wait sees the current
     * value; a load or parse failure, including a missing key, since parseInt of null throws
     * NumberFormatException, is logged at ERROR and yields 0.
     */
    private int getSessionOfferedRetries() {

        Properties properties = null;
        int sessionOfferedRetries = 0;
        try {

            properties = Config.getProperties(PROPERTY_FILE);
            sessionOfferedRetries = Integer.parseInt(properties
                    .getProperty(SESSION_OFFERED_RETRIES_BASED_ON_INTERDIGIT_TIMEOUT));

        } catch (Exception exception) {

            super._rmLog.debug(ERROR, " getSessionOfferedRetries()-> Exception: " + exception);

        }

        return (sessionOfferedRetries);
    }
}
