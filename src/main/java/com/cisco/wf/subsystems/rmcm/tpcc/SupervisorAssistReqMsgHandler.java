/*
 * Handles an agent's supervisor-assist or emergency-call request by placing a direct consult call
 * from the agent's current call to the primary supervisor of the agent's team. handle checks the
 * agent and its call contact on the caller's thread, keeps the agent in a field, and passes the
 * handler to TPCCMsgProcessor. runHandler then checks the supervisor, flags the agent, places the
 * consult, and replies with a confirmation plus an event on the CTI server's outbound queue.
 * Rejections and telephony failures are answered with a CTIControlFailureMsg on the request's
 * socket rather than thrown.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrEmergencyCallEventMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrSupervisorAssistEventMsg;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISupervisorAssistConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISupervisorAssistReqMsg;

public class SupervisorAssistReqMsgHandler extends TPCCReqMsgHandler implements LogLevels, LogRealTimeFailures {

    private final String thisClassName = "SupervisorAssistReqMsgHandler";

    /**
     * Agent resolved from the request's agent device in handle; runHandler uses it without a null
     * check, which holds because handle returns before queuing when it is null.
     */
    private Agent agent = null;

    /**
     * Contact for the agent device and connection call id pair; it is only used to reject the
     * request when no contact exists for that pair.
     */
    private CallContact rmcmContact = null;

    /* ******************************* Initializer *************************** */

    public SupervisorAssistReqMsgHandler(CTIMgrTPCCReqMsg msg) {
        // The request message is kept by the superclass in _msg, and getMsg casts it back to the
        // assist request type.
        super(msg);
    }

    public void handle() throws Exception {

        if (super._rmLog != null && super._rmLog.isEnabled(XDEBUG4)) {

            String msgDescription = "Invoked SupervisorAssistReqMsgHandler.handle() : Input Message: "
                    + this.getMsg().getDescription();
            super._rmLog.debug(XDEBUG4, msgDescription);

        }

        /* first check for a valid agentDevice value */

        agent = getAgent(this.getMsg().getAgentDevice());
        // An unknown agent device ends handling here, so nothing is queued and no agent flag is
        // touched.
        if (agent == null) {
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke id
                    256, // error code
                    8, // error code
                    "Invalid Agent Device Specified", this.getMsg().getSocket()); // error msg
            postFailMsg(failMsg);

            // aborting the handling routine - cannot proceed without a
            // valid agentDevice
            return;
        }

        // The connection call id names the agent's current call; it must resolve to a contact here
        // and later becomes the consult's target call.
        int id = this.getMsg().getConnectionCallID();

        rmcmContact = this.getRmCmCallContact(this.getMsg().getAgentDevice(), id);

        if (rmcmContact == null) {

            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke id
                    260, // error code
                    8, // error code
                    "Invalid Connection CallID Specified", this.getMsg().getSocket()); // error msg
            this.postFailMsg(failMsg);
            return;

        }

        // Validation passed: the handler is given to the TPCC processor under its class name, and
        // the supervisor lookup and consult happen in runHandler.
        TPCCMsgProcessor.getInstance().execute("SupervisorAssistReqMsgHandler", this);

    }

    /**
     * Assumes the message passed to the constructor is a CTISupervisorAssistReqMsg; any other type
     * makes this cast throw ClassCastException.
     */
    public CTISupervisorAssistReqMsg getMsg() {
        return (CTISupervisorAssistReqMsg) super._msg;
    }

    /* ******************************* Handler - this in its own thread ******* */

    public void runHandler() {

        // Only ICDTelephonyException is caught, so the supervisor checks below report problems by
        // posting a failure and returning.
        try {

            // The call handle is created before the supervisor checks; consult fills it in, and
            // its call id becomes the new call id in the confirmation and the event.
            ICDCall icdCall = ICDCallControlChannel.createICDCall();

            // Only the team's primary supervisor is tried; the login id is resolved to an Agent,
            // and a null result is reported as an invalid supervisor.
            String supervisorId = agent.getAgentTeam().getPrimarySupervisor();

            Agent supervisor = this.getAgentByLoginId(supervisorId);

            if (null == supervisor) {

                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke
                        // id
                        260, // error code
                        8, // error
                        // code
                        "Invalid SupervisorID Specified", this.getMsg().getSocket()); // error
                // msg
                this.postFailMsg(failMsg);
                return;
            }

            // The supervisor must be exactly in Resource.AVAILABLE_STATE; any other state rejects
            // the request with the supervisor's id in the failure text.
            if (supervisor.getState() != Resource.AVAILABLE_STATE) {

                String failStr = "Supervisor Id: " + supervisor.getID()
                        + " is not available for accepting assistance requests";

                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke
                        // id
                        33, // error code
                        88027, // error
                        // code
                        failStr, this.getMsg().getSocket()); // error
                // msg
                this.postFailMsg(failMsg);
                return;
            }

            // The consult is dialed to the supervisor's IAQ extension, not to the login id used
            // for the lookup.
            String supervisorDN = supervisor.getIaqExtension();

            // Mark the agent as having made a supervisor assist or
            // emergency call request.

            String strMessageType = "SUPERVISOR_ASSIST_REQ";

            // Message id 118 marks a supervisor assist and any other id an emergency call. The
            // flag is set before the consult so that the catch block can reset it if the consult
            // throws.
            if (this.getMsg().getID() == 118) {
                agent.setSupervisorAssistRequested();
            } else {
                agent.setEmergencyCallRequested();
                strMessageType = "EMERGENCY_CALL_REQ";
            }

            String tmpDbg = "SupervisorAssistReqMsgHandler: set flag in Agent (id = " + agent.getID()
                    + ") to indicate that agent made supervisory request: " + strMessageType;
            super._rmLog.debug(XDEBUG4, tmpDbg);

            // Direct consult from the agent's device to the supervisor extension, with the agent's
            // existing connection call as target; a telephony failure throws ICDTelephonyException
            // and goes to the catch block.
            ICDCallControlChannel.consult(supervisorDN, this.getMsg().getAgentDevice(), // source
                    // Address
                    icdCall, // Call Handle
                    Integer.toString(this.getMsg().getConnectionCallID()), // TargetCall
                    true); // DirectCall flag

            // The call id that consult gave icdCall is converted to the int form used in both
            // outgoing messages.
            int newCallId = new CallContactID(icdCall.getCallId()).intValue();

            // form the response

            int messageType = (this.getMsg().getID() == 118)
                            ? 119
                            : 122;
            String ConnectionDeviceID = this.getMsg().getConnectionDeviceID();
            // The connection device id is passed through convertDeviceId once, and the converted
            // value goes into both the confirmation and the event.
            ConnectionDeviceID = this.convertDeviceId(ConnectionDeviceID);

            // The confirmation type follows the request: id 118 yields 119 and any other id 122;
            // the other numeric arguments are the same for every reply.
            CTIMgrTPCCConfMsg confMsg = new CTISupervisorAssistConfMsg(messageType, this.getMsg().getInvokeId(),
                    newCallId, 0, 65535,
                    3, ConnectionDeviceID,
                    this.getMsg().getSocket());

            this.postConfMsg(confMsg);

            // now we need to post a supervisor assist / emergency call event to
            // the CSOutboundMsgQueue

            if (messageType == 119) {

                // Assist requests, known by confirmation type 119, produce an assist event with
                // the new call id, converted device id and agent id.
                CTIMgrSupervisorAssistEventMsg eventMsg = new CTIMgrSupervisorAssistEventMsg(newCallId,
                        ConnectionDeviceID, agent.getID(), this.getMsg().getSocket());
                CRACTIServer.instance().getCSOutboundMsgQ().post(eventMsg);

            } else {
                // Emergency events also carry the agent's IP address, sent as the literal text
                // null when it is unknown, and the agent's IAQ extension.
                CTIMgrEmergencyCallEventMsg eventMsg = new CTIMgrEmergencyCallEventMsg(newCallId,
                        ConnectionDeviceID,
                        (agent.getIPAddress() != null ? agent.getIPAddress() : "null"), agent.getID(),
                        agent.getIaqExtension(), this.getMsg().getSocket());
                CRACTIServer.instance().getCSOutboundMsgQ().post(eventMsg);

            }

        } catch (ICDTelephonyException e) {

            // free a supervisor Assist Request if the call fails

            agent.resetSupervisorAssistStatus();

            // By this point the agent's assist status has been reset; the failure carries the
            // telephony error text with failure and error codes both 0.
            String failErrorText = "error from consult call " + e.getMessage();
            int failureCode = 0;
            int errorCode = 0;

            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(this.getMsg().getInvokeId(), // invoke
                    // id
                    failureCode, // error code
                    errorCode, // error code
                    failErrorText, this.getMsg().getSocket()); // error msg
            this.postFailMsg(failMsg);
        }

    }

}
