/*
 * Answers a start-recording request for an agent device. handle logs the request and passes this
 * handler to TPCCMsgProcessor without checking it, and runHandler does the checks and the call.
 * runHandler resolves the agent from the connection device ID and refuses an unknown agent or one
 * in LOGOFF_STATE. When RsrcMgr reports a free recording license it asks ICDCallControlChannel to
 * start recording and posts a CTIStartRecordingConfMsg. Each refusal and each telephony error is
 * answered with a CTIControlFailureMsg.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.ACMILookup;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIStartRecordingConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIStartRecordingReqMsg;

/**
 * This class processes and produces responses for StartRecordingReqMsg
 */
public class StartRecordingReqMsgHandler extends TPCCReqMsgHandler
{
    public StartRecordingReqMsgHandler(CTIMgrTPCCReqMsg msg)
    {
        super(msg);
    }// end of StartRecordingReqMsgHandler


    public void handle() throws Exception
    {
        if ((_rmLog != null) && (_rmLog.isEnabled(XDEBUG4)))
        {
            String msgDescription = "Invoked " + getClass().getSimpleName() + ".handle() : Input Message: "
                                    + getMsg().getDescription();
            _rmLog.debug(XDEBUG4, msgDescription);
        }// end of &&

        // The class's simple name serves both in the log text and as the name given to
        // TPCCMsgProcessor.
        TPCCMsgProcessor.getInstance().execute(this.getClass().getSimpleName(), this);
    }// end of handle


    public CTIStartRecordingReqMsg getMsg()
    {
        return ((CTIStartRecordingReqMsg) _msg);
    }// end of getMsg

    protected void runHandler()
    {
        Agent agent = (Agent) RsrcMgr.instance().getResourceFromExtension(getMsg().getConnectionDeviceID());
        CTIControlFailureMsg failMsg;
        // An extension with no agent gets failure 256 and error 88050.
        if (agent == null)
        {
            failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), 256,
                                               88050, "Invalid Agent Device Specified",
                                               getMsg().getSocket());

            postFailMsg(failMsg);
            return;
        }// end of if
        // agent is logged out
        if (agent.getState() == Resource.LOGOFF_STATE)
        {
            // A logged-off agent is refused with 34 as both the failure and the error code.
            String failStr = "Agent with ID: " + agent.getID() + " is not logged-in.";

            failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), 34,
                                               34, failStr, getMsg().getSocket());

            postFailMsg(failMsg);
            return;
        }// end of if
        // The license check comes before the recording call, so without a free license nothing is
        // started and 88057 is posted as both codes.
        if (RsrcMgr.isFreeRecordingLicenseAvailable())
        {
            try
            {
                // The confirmation is posted only if startRecording returns without throwing; only
                // ICDTelephonyException is caught here, so other exceptions leave runHandler.
                ICDCallControlChannel.startRecording(getMsg().getConnectionDeviceID(), 3);

                CTIMgrTPCCConfMsg confMsg = new CTIStartRecordingConfMsg(getMsg().getInvokeId(), getMsg().getSocket());
                postConfMsg(confMsg);
            }// end of try
            catch (ICDTelephonyException e)
            {
                _rmLog.debug(XDEBUG,getClass().getSimpleName() + ": ICDTelephonyException thrown.",e);
                String failErrorText = "Error from Start Recording request: " + e.getMessage();
                // Failure and error codes sent back are both derived from the exception through
                // ACMILookup; the separate JTAPI code is only logged.
                int failureCode = ACMILookup.getFailureCode(e);
                int jtapiErrorCode = ACMILookup.getErrorCode(e);
                _rmLog.debug("JTAPI error code: " + jtapiErrorCode);
                int errorCode = ACMILookup.getUCCXErrorCode(e);

                failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText,
                                                   getMsg().getSocket());

                postFailMsg(failMsg);
            }// end of catch
        }// end of if

        else
        {
            failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), 88057,
                                               88057, "No Recording License Available",
                                               getMsg().getSocket());

            postFailMsg(failMsg);
            return;
        }// end of else
    }    // end of runHandler
}// end of StartRecordingReqMsgHandler
