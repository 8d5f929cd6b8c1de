/*
 * Puts a connection on hold for a third-party request. The device id and call id locate an
 * ICDCallControlChannel, and hold is issued on it. A hold confirmation or a control failure
 * message is then posted with the request's invoke id and socket. handle logs the incoming message
 * at XDEBUG4 when that level is on, then passes the handler to the shared TPCCMsgProcessor.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.ACMILookup;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIHoldCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIHoldCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;

public class HoldCallReqMsgHandler extends TPCCReqMsgHandler implements LogLevels, LogRealTimeFailures {

    private final String thisClassName = "HoldCallReqMsgHandler";
    private ICDCallControlChannel channel = null;

    public HoldCallReqMsgHandler(CTIMgrTPCCReqMsg msg) {
        super(msg);
    }

    public CTIHoldCallReqMsg getMsg() {
        return (CTIHoldCallReqMsg) super._msg;
    }

    public void handle() throws Exception {
        // The description is built only when the logger exists and XDEBUG4 is enabled, so the
        // string work is skipped otherwise.
        if ((super._rmLog != null) && (super._rmLog.isEnabled(XDEBUG4) == true)) {
            String msgDescription = "Invoked HoldCallReqMsgHandler.handle() : " 
                                    + "Input Message: " + getMsg().getDescription();
            super._rmLog.debug(XDEBUG4, msgDescription);
        }
        TPCCMsgProcessor.getInstance().execute("HoldCallReqMsgHandler", this);
    }


    public void runHandler() {

        try {
            String deviceID = getActualId(getMsg().getConnectionDeviceID());
            int callid_int = getMsg().getConnectionCallID();
            // The channel lookup takes the integer call id, while hold takes it as a string, so
            // both forms are kept.
            String callID = Integer.toString(callid_int);

            channel = getICDCallControlChannel(deviceID, callid_int);
            // A missing channel is not an exception; it gets its own failure message with zero
            // codes.
            if (null != channel) {
                channel.hold(deviceID, callID);
                CTIMgrTPCCConfMsg confMsg = new CTIHoldCallConfMsg(getMsg().getInvokeId(), getMsg().getSocket());
                postConfMsg(confMsg);
            } else {
                String failErrorText = "Hold Call - Unable to retrieve channel. Invalid callID or device.";
                int failureCode = 0;
                int errorCode = 0;
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode,
                        errorCode, failErrorText, getMsg().getSocket());
                postFailMsg(failMsg);
            }
        } catch (ICDTelephonyException e) {
            String failErrorText = "Hold Call - " + e.getMessage();
            // Telephony errors are mapped to failure and error codes by ACMILookup.
            int failureCode = ACMILookup.getFailureCode(e);
            int errorCode = ACMILookup.getErrorCode(e);
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode,
                    failErrorText, getMsg().getSocket());
            postFailMsg(failMsg);
        } catch (Exception e) {
            // Anything else, including a runtime error from the id conversion or lookup, still
            // produces a failure reply with zero codes.
            String failErrorText = "Hold Call - " + e.getMessage();
            int failureCode = 0;
            int errorCode = 0;
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode,
                    failErrorText, getMsg().getSocket());
            postFailMsg(failMsg);
        }
    }
}
