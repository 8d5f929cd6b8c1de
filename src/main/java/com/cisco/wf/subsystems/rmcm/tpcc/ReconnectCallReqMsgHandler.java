/*
 * Reconnects to a held call for a third-party request. It resolves a control channel for the held
 * connection and one for the active connection. It rejects the request if either channel is
 * missing or both carry the same call id; otherwise it clears the active connection and retrieves
 * the held one. Each failure path posts a control failure message and returns, so each request
 * gets one reply, either a confirmation or a failure.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.ACMILookup;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIReconnectCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIReconnectCallReqMsg;

public class ReconnectCallReqMsgHandler extends TPCCReqMsgHandler implements LogLevels, LogRealTimeFailures{

	private final String thisClassName = "ReconnectCallReqMsgHandler";
	private ICDCallControlChannel activeChannel = null;
	private ICDCallControlChannel heldChannel = null;

	public ReconnectCallReqMsgHandler(CTIMgrTPCCReqMsg msg) {
		super(msg);
	}

	public CTIReconnectCallReqMsg getMsg() {
		return (CTIReconnectCallReqMsg) super._msg;
	}

	public void handle() throws Exception {
	    // The request is logged before hand-off, and only when the logger exists and XDEBUG4 is
	    // on.
	    if ((super._rmLog != null) && (super._rmLog.isEnabled(XDEBUG4) == true)) {
	        String msgDescription = "Invoked ReconnectCallReqMsgHandler.handle() : " 
	                                + "Input Message: " + getMsg().getDescription();
	        super._rmLog.debug(XDEBUG4, msgDescription);
	    }
		TPCCMsgProcessor.getInstance().execute("ReconnectCallReqMsgHandler", this);
	}

	public void runHandler() {

		try {
			
			String heldDeviceID = getActualId(getMsg().getHeldConnectionDeviceID());
			int held_callid_int = getMsg().getHeldConnectionCallID();
			String heldCallID = Integer.toString(held_callid_int);

			// The held side is resolved first, so when both channels are missing only the
			// held-call failure is reported.
			heldChannel = getICDCallControlChannel(heldDeviceID, held_callid_int);
			if (null == heldChannel) {
        String failErrorText = "Reconnect Call - Unable to retrieve channel for held call. Invalid CallID or device.";
        int failureCode = 0;
        int errorCode = 0;
        CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
        postFailMsg(failMsg);
        return;				
			}
			
			
			String activeDeviceID = getActualId(getMsg().getActiveConnectionDeviceID());
			int active_callid_int = getMsg().getActiveConnectionCallID();
			String activeCallID = Integer.toString(active_callid_int);

			activeChannel = getICDCallControlChannel(activeDeviceID, active_callid_int);
			if (null == activeChannel) {
        String failErrorText = "Reconnect Call - Unable to retrieve channel for active call. Invalid CallID or device.";
        int failureCode = 0;
        int errorCode = 0;
        CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
        postFailMsg(failMsg);
        return;				
			}

			// Call ids are compared as strings made from the integers, which matches integer
			// equality. Device ids are not compared, so held 1001 on one device and active 1001 on
			// another are still rejected before either channel is touched.
			if( activeCallID.equals( heldCallID )) {
	      String failErrorText = "Reconnect Call - Active and Held CallIDs are identical.";
	      int failureCode = 0;
	      int errorCode = 0;
	      CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
	      postFailMsg(failMsg);
	      return;							
			}
			
			// Clearing comes first. If clearConnection throws, retrieve is never called; if
			// retrieve throws, the active connection has already been cleared by the time the
			// failure is posted.
			activeChannel.clearConnection( activeDeviceID, activeCallID );
			heldChannel.retrieve( heldDeviceID, heldCallID );
			CTIMgrTPCCConfMsg confMsg = new CTIReconnectCallConfMsg(getMsg().getInvokeId(), getMsg().getSocket());
			postConfMsg(confMsg);

		} catch (ICDTelephonyException e) {
			String failErrorText = "Reconnect Call - " + e.getMessage();
            // Telephony errors from either channel call are mapped through ACMILookup.
            int failureCode = ACMILookup.getFailureCode(e);
            int errorCode = ACMILookup.getErrorCode(e);
			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
			postFailMsg(failMsg);
		} catch (Exception e) {
			// Other exceptions get zero codes and their message.
			String failErrorText = "Reconnect Call - " + e.getMessage();
            int failureCode = 0;
            int errorCode = 0;
			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
			postFailMsg(failMsg);
		}
	}
}
