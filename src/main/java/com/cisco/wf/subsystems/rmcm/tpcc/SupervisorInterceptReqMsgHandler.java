/*
 * Handles a supervisor intercept request, which removes the agent from a call the supervisor has
 * already joined. handle() runs quick checks on the message: the agent device must resolve to an
 * agent, the supervisor call ID must not be -1, and the supervisor device must be present. It then
 * queues itself on TPCCMsgProcessor's pooled executor. runHandler() relies on the fields handle()
 * set, so handle() must run first. It checks the supervisor against the agent's team, device,
 * state and call membership, marks the call as an intercept, clears the agent's connection, and
 * posts either a confirmation or a CTIControlFailureMsg.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISuperviseCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISupervisorInterceptReqMsg;

public class SupervisorInterceptReqMsgHandler extends TPCCReqMsgHandler
        implements LogLevels, LogRealTimeFailures {

    /**
     * Used as the label in debug output and as the task name given to the executor.
     */
    private final String thisClassName = "SupervisorInterceptReqMsgHandler";

    /**
     * These fields carry state from handle() into runHandler(), which runs later on the executor.
     */
    private Agent _supervisorAgent = null;
    private Agent _agent = null;
    private int _supervisorConnCallId;
    private String _supervisorDevice = null;
    private CallContact _rmcmContact = null;
    private ICDCallControlChannel _channel = null;
    /**
     * -1 means the call type has not been read yet; the catch blocks restore the contact's call
     * type only when this differs from -1.
     */
    private int _oldCallType = -1; 

    public SupervisorInterceptReqMsgHandler(CTIMgrTPCCReqMsg msg) {
        super(msg);
    }

    @Override
    public void handle() throws Exception {
        if (_rmLog != null && _rmLog.isEnabled(XDEBUG4)) {  
            String msgDescription = "Invoked " + this.thisClassName + ".handle() : Input Message: " + this.getMsg().getDescription();
            _rmLog.debug(XDEBUG4, msgDescription);
        }

        
        // An unknown agent device is rejected at once, before any work is queued.
        _agent = getAgent(getMsg().getAgentDevice());
        if (_agent == null) {
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), 256,
                    8,
                    "Invalid Agent Device Specified", getMsg().getSocket());
            postFailMsg(failMsg);
            return ;
        }

        // The message uses -1 for an absent supervisor call ID, so that value is rejected here.
        _supervisorConnCallId = getMsg().getSupervisorConnectionCallID();
        if (_supervisorConnCallId == -1) {
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), 0,
                    6,
                    "SupervisorCallID is Null", getMsg().getSocket());
            postFailMsg(failMsg);
            return ;
        }

        _supervisorDevice = getMsg().getSupervisorDevice();
        if (_supervisorDevice == null) {
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), 0,
                    6,
                    "Invalid Supervisor Device Specified", getMsg().getSocket());
            postFailMsg(failMsg);
            return ;
        }

        // Queues the remaining work on the shared executor so the caller of handle() is not held
        // up by the telephony calls in runHandler().
        TPCCMsgProcessor.getInstance().execute(this.thisClassName, this);
    }

    public CTISupervisorInterceptReqMsg getMsg() {
        return (CTISupervisorInterceptReqMsg) _msg;
    }

    public void TPCCEventCallBack(int successFailure) {
    }

    @Override
    public void runHandler() {
        try {
            String supervisorExtension = getMsg().getSupervisorConnectionDeviceID();
            // The supervisor extension is compared with the agent ID ignoring case, so a request
            // where both name the same resource fails before any supervisor lookup is done.
            if (supervisorExtension.equalsIgnoreCase(_agent.getID())) {
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                        getMsg().getInvokeId(), 260,
                        8,
                        "SupervisorID: "
                        + supervisorExtension
                        + " and agentID: "
                        + _agent.getID()
                        + " are same. Supervisor Barge-in is not allowed.",
                        getMsg().getSocket());
                postFailMsg(failMsg);
                return ;
            }
            _supervisorAgent = getAgent(supervisorExtension);

            /* Explicitly validate the supervisor ID 
                                                      */
            if (_supervisorAgent == null) {
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                        getMsg().getInvokeId(), 260,
                        8,
                        "Invalid SupervisorID " + supervisorExtension +
                        " Specified.", getMsg().getSocket());
                postFailMsg(failMsg);
                return;
            }

            // A supervisor passes the team check if it matches the primary supervisor or any
            // secondary supervisor, ignoring case. With primary "sup1" and request supervisor
            // "SUP1", the primary comparison matches and the secondary loop is skipped. With no
            // primary and secondaries {"a","b"}, supervisor "b" is found by the loop. With no
            // primary and no secondaries, the request fails with the "not associated with any
            // supervisor" text.
            String primarySupervisorID = _agent.getAgentTeam().getPrimarySupervisor();
            Object secondarySuperIDs[] = _agent.getAgentTeam().getSecondarySupervisors();
            boolean isContained = false;
            if (primarySupervisorID == null) {
                if (secondarySuperIDs.length == 0) {
                    CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                            getMsg().getInvokeId(), 256,
                            88050,
                            "Invalid Supervisor data in request. The agent is not "
                            + "associated with any supervisor(s)",
                            getMsg().getSocket());
                    postFailMsg(failMsg);
                    return ;
                }
            } else if (primarySupervisorID.equalsIgnoreCase(_supervisorAgent.getID())) {
                isContained = true;
            }

            if (isContained == false) {
                // Each secondary entry is cast to String, so the team's secondary array is
                // expected to hold only strings.
                for (Object id : secondarySuperIDs) {
                    if (((String) id).equalsIgnoreCase(_supervisorAgent.getID())) {
                        isContained = true;
                        break;
                    }
                }

                if (isContained == false) {
                    CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                            getMsg().getInvokeId(), 256,
                            88050,
                            "Invalid Supervisor data in request. The agent is not "
                            + "associated with supervisor ID = " + _supervisorAgent.getID(),
                            getMsg().getSocket());
                    postFailMsg(failMsg);
                    return ;
                }
            }

            // The supervisor's IAQ extension must equal the supervisor device named in the
            // request, ignoring case. This ties the supervisor found by extension to the device
            // that will be on the call.
            String supervisorDN = _supervisorAgent.getIaqExtension();
            if (!supervisorDN.equalsIgnoreCase(_supervisorDevice)) {
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                        getMsg().getInvokeId(), 260,
                        8,
                        "Agent's Supervisor Device: " + supervisorDN
                        + " does not match the SupervisorDevice: " + _supervisorDevice
                        + " passed in the SupervisorIntercept message.",
                        getMsg().getSocket());
                postFailMsg(failMsg);
                return ;
            }

            int _superState = _supervisorAgent.getState();
            // Only supervisor states 2, 3, 4 and 5 are accepted; any other state fails with codes
            // 33 and 88027.
            if (_superState != 3
                    && _superState != 2
                    && _superState != 4
                    && _superState != 5) {
                String failStr = new String("Supervisor Id: " + _supervisorAgent.getID()
                        + " current state: " + _superState + " does not allow accepting"
                        + " intercept requests");
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                        getMsg().getInvokeId(), 33,
                        88027, failStr,
                        getMsg().getSocket());
                postFailMsg(failMsg);
                return ;
            }

            // The supervisor's device must be on the call with the given ID. The contact found
            // here is only checked for null and is not kept.
            if (getRmCmCallContact(_supervisorDevice, _supervisorConnCallId) == null) {
                String failErrorText = new String("Error processing "
                        + "Supervisor Intercept Call: Supervisor: " + _supervisorDevice
                        + " is not part of Supervisor Call: " + _supervisorConnCallId);
                int failureCode = 0;
                int errorCode = 0;
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                        getMsg().getInvokeId(), failureCode, errorCode,
                        failErrorText, getMsg().getSocket());
                postFailMsg(failMsg);
                return ;
            }

            String agentDevice = getMsg().getAgentDevice();
            // The agent's contact on the same call supplies both the control channel and the call
            // type that are read and changed below.
            _rmcmContact = getRmCmCallContact(agentDevice, _supervisorConnCallId);
            if (_rmcmContact == null) {
                String failErrorText = new String("Error processing "
                        + "Supervisor Intercept Call: Agent " + agentDevice
                        + " is not part of Supervisor Call " + _supervisorConnCallId);
                int failureCode = 0;
                int errorCode = 0;
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                        getMsg().getInvokeId(), failureCode, errorCode,
                        failErrorText, getMsg().getSocket());
                postFailMsg(failMsg);
                return ;
            }

            ICDCallControlChannel channel = _rmcmContact.getICDCallControlChannel();
            if (channel == null) {
                String failErrorText = new String("Error processing "
                        + "Supervisor Intercept Call: No call control channel found");
                int failureCode = 0;
                int errorCode = 0;
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                        getMsg().getInvokeId(), failureCode, errorCode,
                        failErrorText, getMsg().getSocket());
                postFailMsg(failMsg);
                return ;
            }

            // The current call type is saved before it is changed, so the catch blocks can put it
            // back if a later step throws. The call must already have type 23, or the request
            // fails.
            _oldCallType = _rmcmContact.getACMICallType();
            if (_oldCallType != 23) {
                String failErrorText = new String("Error processing "
                        + "Supervisor Intercept Call: Supervisor Call: "
                        + _supervisorConnCallId + " is not a conference call. "
                        + "A Supervisor barge-in needs to occur before a "
                        + "Supervisor Intercept Request is sent");
                int failureCode = 0;
                int errorCode = 0;
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                        getMsg().getInvokeId(), failureCode, errorCode,
                        failErrorText, getMsg().getSocket());
                postFailMsg(failMsg);
                return ;
            }

            // The call type is switched to intercept before the connection is cleared. If
            // clearConnection throws, the saved type is restored in the catch.
            _rmcmContact.setACMICallType(CallContact.CALLTYPE_SUPERVISOR_INTERCEPT);

            // Drops the agent's leg from the supervisor's call, with the call ID passed as a
            // decimal string.
            channel.clearConnection(agentDevice, Integer.toString(_supervisorConnCallId));

            // The confirmation echoes the supervisor call ID and the agent device, converted by
            // convertDeviceId.
            CTIMgrTPCCConfMsg confMsg = new CTISuperviseCallConfMsg(getMsg().getInvokeId(),
                    getMsg().getSupervisorConnectionCallID(), 0,
                    convertDeviceId(getMsg().getAgentDevice()), getMsg().getSocket());
            postConfMsg(confMsg);
        } catch (ICDTelephonyException e) {
            // A restore happens only if the call type was already read. An exception thrown before
            // that step leaves the contact untouched.
            if (_oldCallType != -1) {
                _rmcmContact.setACMICallType(_oldCallType);
            }

            String failErrorText = new String("Supervisor Intercept failed. " +
                    "ICDTelephonyException from clear Connection call "
                    + e.getMessage());
            int failureCode = 0;
            int errorCode = 0;
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), failureCode, errorCode,
                    failErrorText, getMsg().getSocket());
            postFailMsg(failMsg);
        } catch (Exception e) {
            // Catches any other exception thrown in runHandler, restores the call type under the
            // same rule, and reports a failure with codes 0.
            if (_oldCallType != -1) {
                _rmcmContact.setACMICallType(_oldCallType);
            }

            String failErrorText = new String("Generic Exception from "
                    + "Supervisor Intercept call " + e.getMessage());
            int failureCode = 0;
            int errorCode = 0;
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(
                    getMsg().getInvokeId(), failureCode, errorCode,
                    failErrorText, getMsg().getSocket());
            postFailMsg(failMsg);
        }
    }
}
