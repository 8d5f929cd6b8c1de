/*
 * Base for third-party call control request handlers: subclasses implement handle() and
 * runHandler(), and run() wraps runHandler() so that any non-fatal throwable becomes a CTI control
 * failure reply. Every reply, confirmation or failure, goes to the CTI server's outbound message
 * queue, which is fetched once at class load and shared by all handlers. Helpers resolve agents
 * and call contacts from an extension, a login id or a call id. They also drive a blind transfer
 * with call-type bookkeeping and convert device ids between the plain and the 'primary.secondary'
 * form.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.util.msgq.MsgQ;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.ctiserver.msgs.RequestMsgHandler;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ContactMgr;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.CallEventData;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;

import java.net.Socket;

public abstract class TPCCReqMsgHandler implements Runnable, RequestMsgHandler,
		LogLevels, LogRealTimeFailures {
	/**
	 * Set once by the static block; when it is null, both post methods drop the message without
	 * notice.
	 */
	private static MsgQ _ctisrvMsgQ = null;
	/**
	 * run() reads the invoke id and socket from this request to address a failure reply, so it
	 * must be set by then.
	 */
	protected CTIMgrTPCCReqMsg _msg = null;
	protected Log _rmLog = RsrcMgr.getRmLog();
	
	static {
		_ctisrvMsgQ = CRACTIServer.instance().getCSOutboundMsgQ();
	}
	
	public TPCCReqMsgHandler(CTIMgrTPCCReqMsg msg){
		_msg = msg;
	}

	@Override
	public abstract void handle() throws Exception;
	
	public static void postConfMsg(CTIMgrTPCCConfMsg confMsg) {
		if (_ctisrvMsgQ != null)
			_ctisrvMsgQ.post(confMsg);
	}
	
	public static void postFailMsg(CTIControlFailureMsg failMsg) {
		if (_ctisrvMsgQ != null)
			_ctisrvMsgQ.post(failMsg);
	}

	public static void postFailMsg(long invokeId, int failureCode, int errorCode, String errorText, Socket s) {
		CTIControlFailureMsg failMsg = 
			new CTIControlFailureMsg(invokeId, failureCode, errorCode, errorText, s);
		postFailMsg(failMsg);
	}
	
	public Agent getAgent(String agentExtension) {
		Agent agentObject = null;
		// A null or empty extension returns null without a lookup; a found resource is cast to
		// Agent.
		if (agentExtension != null && !agentExtension.equals("")) { 
			agentObject = (Agent)RsrcMgr.instance().getResourceFromExtension(agentExtension);
		}
		return agentObject;
	}

	public Agent getAgentByLoginId(String loginId) {
		Agent agentObject = null;
		if (loginId != null && !loginId.equals("")) { 
			agentObject = (Agent)RsrcMgr.instance().getResource(loginId);
		}
		return agentObject;
	}
		
	/**
	 * Searches only the contacts of the agent at that extension and returns null when no agent is
	 * found.
	 */
	public CallContact getRmCmCallContact(String agentExtension, int callId) {
		if (_rmLog.isEnabled(DEBUG)) _rmLog.debug("TPCCRegMsgHandler.getRmCmCallContact: agent ext - " + agentExtension + " callId - " + callId);
		CallContact rmcmContact = null;
		Agent agent = this.getAgent(agentExtension);
		if (agent == null) {
			_rmLog.debug("TPCCRegMsgHandler.getRmCmCallContact: agent object is  null: " + agentExtension);
		} else {
			rmcmContact = (CallContact)agent.getContact(callId);
		}
		return rmcmContact;
	}
	
	/**
	 * Looks the call id up in the global contact manager, without checking which agent owns the
	 * contact.
	 */
	public CallContact getRmCmCallContact(int callId) {
		return (CallContact)ContactMgr.getRmCmContact(callId);
	}
	
	public ICDCallControlChannel getICDCallControlChannel(String agentExtension, int callId) {
		ICDCallControlChannel channel = null;
		CallContact rmcmContact = getRmCmCallContact (agentExtension, callId);
		if (rmcmContact != null) {
			channel = rmcmContact.getICDCallControlChannel();
		}
		return channel;
	}
	
	protected abstract void runHandler();
	
	/**
	 * ThreadDeath and the two VM errors are rethrown. Any other throwable is logged at debug level
	 * and answered with a failure reply that has failure and error code 0 and names the handler
	 * class in its text.
	 */
	public void run() {
		try {
			this.runHandler();
		}
		catch (ThreadDeath e) { //needed to kill the thread. 
			throw e;			
		}
		catch (OutOfMemoryError e){
			throw e;
		}
		catch (StackOverflowError e){
			throw e;
		}
		catch (Throwable t) {
			if (_rmLog.isEnabled(DEBUG)) {
				_rmLog.debug("Generic call control failure. " + t.getMessage(), t); 
			}
			String failErrorText = " Error while running " + this.getClass().getName() + " due to " +  t.getMessage();
			int failureCode = 0;
			int errorCode = 0;
			CTIControlFailureMsg failMsg = 
				new CTIControlFailureMsg(this._msg.getInvokeId(), failureCode, errorCode, failErrorText, this._msg.getSocket());
	
			postFailMsg(failMsg);
		}
	}

	/**
	 * Returns false when transferDN is a primary or secondary extension or a CTI route point, and
	 * true otherwise, so any number not known here counts as unmonitored.
	 */
	private boolean isCallBlindTransferredToUnmonitoredExtension (String transferDN) {
		RIMgr riMgr = RIMgr.instance();
		RsrcMgr rsrcMgr = RsrcMgr.instance();

		boolean retValue = true;

		_rmLog.debug(
				"TPCCReqMsgHandler isCallBlindTransferredToUnmonitoredExtension: " +
				"transferDN " + transferDN +
				" isPrimaryExtn: " + riMgr.isPrimaryExtn(transferDN) +
				" isSecondraryExtn: " + riMgr.isSecondaryExtn(transferDN) +
				" isCTIRoutePoint: " + rsrcMgr.isCTIRoutePoint(transferDN));

		if (riMgr.isSecondaryExtn(transferDN) || riMgr.isPrimaryExtn(transferDN) 
				|| rsrcMgr.isCTIRoutePoint(transferDN)) {
			_rmLog.debug(
			"TPCCReqMsgHandler isCallBlindTransferredToUnmonitoredExtension: "
					+ "transferDN is either primary or secondary extension "
					+ "or a CTI Route Point");
			retValue = false;
		}

		return retValue;
	}

	/*
	 * method for blind transfer
	 */
	protected void initiateBlindTransfer(CallContact _activeCallContact, String transferDN,
			int activeCallId, String activeConnDeviceId) throws Exception {

		ICDCallControlChannel _channel = null;

		// Read before the transfer, so the event posted afterwards carries the sequence number the
		// contact had when the transfer started.
		int seqNum = _activeCallContact.getAppContact().getSeqNum(); 
		_channel = _activeCallContact.getICDCallControlChannel();
		// Setting call type as Transfer_Attempt(11)
		// to process call blind transferred to un-monitored extension.
		// The call type is set back to previous call type if failure occurs.
		int prevAcmiCallType = _activeCallContact.getACMICallType();

		_activeCallContact.validateAndSetAcmiCallType(11);

		if ( isCallBlindTransferredToUnmonitoredExtension(transferDN)) {
			_activeCallContact.setBlindTransferToUnmonitoredExtn(true);
		} else {
			_activeCallContact.setBlindTransferToUnmonitoredExtn(false);
		}

		try {
			// On failure the previous call type is restored and the exception is rethrown to the
			// caller, which sends the failure reply; the unmonitored-extension flag set above is
			// not reset.
			_channel.directTransfer(Integer.toString(activeCallId), activeConnDeviceId, transferDN);
		}catch (Exception e) {
			_rmLog.debug(
					"TPCCReqMsgHandler initiateBlindTransfer: directTransfer Failed. prevAcmiCallType: " +
					prevAcmiCallType, e);
			// If the contact was already of type 11, restoring that value would leave it in the
			// transfer-attempt type, so type 1 is set instead, which the log names
			// CALLTYPE_ACD_IN.
			if(prevAcmiCallType == 11) {
				_rmLog.debug("TPCCReqMsgHandler initiateBlindTransfer: changing prevAcmiCallType to CALLTYPE_ACD_IN");
				prevAcmiCallType = 1;
			}

			_activeCallContact.validateAndSetAcmiCallType(prevAcmiCallType);
			throw e;
		}

		// Reached only after directTransfer returns normally; the event records disposition 28
		// with the sequence number read before the transfer.
		CallEventData eventdata = new CallEventData();
		eventdata.setCalledPartyDisposition(28);
		eventdata.setSessionSequenceNumber(seqNum);
		_rmLog.debug("TPCCReqMsgHandler initiateBlindTransfer: directTransfer successful. " +
				"Posting ContactDataChangedEvent with callType: 11" +
				" CalledPartyDisposition: 28");
		_activeCallContact.postContactDataChangedEventReqMsg(eventdata);
	}

	protected String convertDeviceId(String actualExt) {

		RIMgr riMgr = RIMgr.instance();
		// Ids already in 'a.b' form (word characters, a dot, word characters) are returned
		// unchanged. Any other id is rewritten only when it maps to a logged-in resource that has
		// a primary extension: secondary "2001" with primary "1001" becomes "1001.2001". In every
		// other case, including null, the input comes back as given.
		if (actualExt != null && !actualExt.matches("\\w+\\.\\w+")) {
			String resId = riMgr.getResID(actualExt);
			if (resId != null && !resId.isEmpty() && Resource.isLoggedIn(resId)) {
				String primExt = riMgr.getPrimaryExtnFromSecondaryExtn(actualExt);
				if (primExt != null && !primExt.isEmpty()) {
					StringBuilder connectionId = new StringBuilder(0);				
					connectionId.append(primExt).append(".").append(actualExt);
					return connectionId.toString();
				}
			}
		}
		return actualExt;
	}
	
	protected String getActualId(String id) {
		// Inverse of convertDeviceId: it keeps the text after the first dot, so "1001.2001" gives
		// "2001". Ids not in that form, and null, are returned as given.
		if (id != null && id.matches("\\w+\\.\\w+")){
			return id.substring(id.indexOf('.')+1, id.length());
		}
		else {
			return id;	
		}
	}

}
