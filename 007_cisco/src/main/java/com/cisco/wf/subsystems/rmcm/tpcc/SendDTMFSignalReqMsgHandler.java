/*
 * Sends a DTMF digit string on an existing call. The request's device id and call id locate the
 * call contact, and that contact's own control channel sends the string. A confirmation or a
 * control failure message goes back on the request's socket with the request's invoke id.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISendDTMFSignalConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISendDTMFSignalReqMsg;

/**
 *
 *  - Process the Third Party tone generation command
 *
 */
public class SendDTMFSignalReqMsgHandler extends TPCCReqMsgHandler implements LogLevels, LogRealTimeFailures {

	private ICDCall _icdCall = null;
	private CallContact _rmcmContact = null;
	private ICDCallControlChannel _channel = null;
	private final String thisClassName = "SendDTMFSignalReqMsgHandler";

	public SendDTMFSignalReqMsgHandler(CTIMgrTPCCReqMsg msg) {
		super(msg);
	}

	public void handle() throws Exception {
		// handle does no work itself; it passes this handler, under its class name, to the shared
		// TPCCMsgProcessor instance.
		TPCCMsgProcessor.getInstance().execute("SendDTMFSignalReqMsgHandler", this);
	}

	public CTISendDTMFSignalReqMsg getMsg() {
		return (CTISendDTMFSignalReqMsg) super._msg;
	}

	public void runHandler() {
	try {
			int connectCallId = getMsg().getConnectionCallId();
			String connDeviceId = getActualId(getMsg().getConnectionDeviceId());
			String dtmfString = getMsg().getDTMFString();

			// The contact is looked up by both the converted device id and the call id. No match
			// ends the request with error code 88006.
			_rmcmContact = getRmCmCallContact(connDeviceId, connectCallId);
			if (_rmcmContact == null) {
					String failErrorText = "ConnectionDeviceId " + connDeviceId + " not associated with rmcmContact" +
						" identified by CallId " + connectCallId;

					int failureCode = 0;
					int errorCode = 88006;
					CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
					postFailMsg(failMsg);
					return;
			}

			// The channel is the one the contact itself returns, not one found by a separate
			// device lookup.
			_channel = _rmcmContact.getICDCallControlChannel();
			_channel.sendDTMFSignal(connDeviceId, dtmfString, connectCallId);
			
			CTISendDTMFSignalConfMsg confMsg = new CTISendDTMFSignalConfMsg(getMsg().getInvokeId(), getMsg().getSocket());
			postConfMsg(confMsg);

		} catch (ICDTelephonyException e) {
			String failErrorText = "ICDTelephonyException from Send DTMF Signal " + e.getMessage();
			// Telephony errors here use fixed codes, failure code 3 and error 0, instead of an
			// ACMILookup mapping.
			int failureCode = 3;
			int errorCode = 0;
			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode,
					failErrorText, getMsg().getSocket());
			postFailMsg(failMsg);

		} catch (Exception e) {
			// Any other exception, such as a runtime error in the lookups, is reported with zero
			// codes and its message.
			String failErrorText = "Generic Exception from Send DTMF Signal " + e.getMessage();
            int failureCode = 0;
			int errorCode = 0;
			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode,
					failErrorText, getMsg().getSocket());
			postFailMsg(failMsg);

		}
	}
}
