/*
 * Takes a held call off hold for a third-party request. The held device id and call id locate an
 * ICDCallControlChannel, and retrieve is issued on it. A retrieve confirmation or a control
 * failure message goes back with the request's invoke id and socket.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.ACMILookup;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIRetrieveCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIRetrieveCallReqMsg;

public class RetrieveCallReqMsgHandler extends TPCCReqMsgHandler implements LogLevels, LogRealTimeFailures{

	private final String thisClassName = "RetrieveCallReqMsgHandler";

	public RetrieveCallReqMsgHandler(CTIMgrTPCCReqMsg msg) {
		super(msg);
	}

	public void handle() throws Exception {
		// handle only passes this handler, under its class name, to the shared TPCCMsgProcessor
		// instance.
		TPCCMsgProcessor.getInstance().execute("RetrieveCallReqMsgHandler", this);
	}

	public CTIRetrieveCallReqMsg getMsg() {
		return (CTIRetrieveCallReqMsg) super._msg;
	}

	public void runHandler() {

		try {
			String holdDeviceId = getActualId(getMsg().getHeldConnectionDeviceId());
			int callid_int = getMsg().getHeldConnectionCallId();
			// The lookup uses the integer call id, and retrieve uses its string form.
			String callId = Integer.toString(callid_int);

			ICDCallControlChannel channel =
				getICDCallControlChannel(holdDeviceId, callid_int);

			
			// A missing channel is answered with failure code 1 and error 88010 rather than zero
			// codes.
			if (channel == null) {
				String failErrorText = "could not get ICDCallControlChannel to retrive call, " +
						" invalid deviceId or callId";
                int failureCode = 1;
                int errorCode = 88010;
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
				postFailMsg(failMsg);
			} else {
				channel.retrieve( holdDeviceId, callId );
				CTIRetrieveCallConfMsg confMsg = new CTIRetrieveCallConfMsg(getMsg().getInvokeId(), getMsg().getSocket());
				postConfMsg(confMsg);
			}
		} catch (ICDTelephonyException e) {
			String failErrorText = "error from retrieve call " + e.getMessage();
            // Only telephony exceptions are caught here and mapped through ACMILookup; this method
            // does not turn other exceptions into a failure reply.
            int failureCode = ACMILookup.getFailureCode(e);
            int errorCode = ACMILookup.getErrorCode(e);
			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
			postFailMsg(failMsg);
		}
	}
}
