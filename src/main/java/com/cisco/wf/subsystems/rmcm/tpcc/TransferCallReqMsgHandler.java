/*
 * Handles a CTI transfer request in two phases. handle() runs on the calling thread: it reads the
 * request into fields and resolves the transferring agent and the active and held call contacts.
 * It answers with a failure reply and returns when a needed contact is missing or when both a held
 * call and a dialed number are given; otherwise it queues this handler on TPCCMsgProcessor. The
 * worker later runs runHandler() through the inherited run(). That method does a blind transfer
 * when only a dialed number is given and a consult transfer otherwise, posts the confirmation,
 * then copies call variables, account code, wrap-up data and expanded variables into the call data
 * context.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.ACMILookup;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDCallDataParameters;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.RIMgr;
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTITransferCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTITransferCallReqMsg;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

/**
 * This class is responsible for transferring a call to the requested destination.
 * 
 */
public class TransferCallReqMsgHandler extends TPCCReqMsgHandler implements
		LogLevels, LogRealTimeFailures {
	private boolean _TransferCallIsDeliveredToAgent = false;

	private int _stateType = 0;

	private ICDCall _icdCall = null;
	private Agent _xferringAgent = null;
	private Resource _xferredToResource = null;

	/**
	 * These fields are set by handle() and read by runHandler() on the worker thread, so handle()
	 * must fill them before it queues the handler.
	 */
	private CallContact _heldCallContact = null;
	private CallContact _activeCallContact = null;
	private ICDCallControlChannel _channel = null;
	private CTITransferCallReqMsg localMsg = null;
	private String activeConnDeviceId = null;
	private int activeCallId = -1;
	private int heldCallId = -1;
	private String transferDN = null;
	private final static String thisClassName = "TransferCallReqMsgHandler";

	public TransferCallReqMsgHandler(CTIMgrTPCCReqMsg msg) {
		super(msg);
	}

	private boolean isDNValid() {
		return transferDN != null && !transferDN.isEmpty();
	}
	
	/**
	 * A held call counts as given only for ids of 1 or more, and isBlindTransfer needs exactly -1.
	 * An id of 0 is neither, so 0 with a dialed number is handled as a consult transfer and needs
	 * a held contact.
	 */
	private boolean isHeldCallValid() {
		return heldCallId >= 1;
	}

	/*
	 * @see com.cisco.wf.subsystems.rmcm.tpcc.TPCCReqMsgHandler#handle()
	 */

	public void handle() throws Exception {

		localMsg = getMsg();
		// The device id is reduced to its plain part before the agent and contact lookups use it
		// as an extension: "1001.2001" becomes "2001".
		activeConnDeviceId = getActualId(localMsg.getActiveConnDeviceId());
		activeCallId = localMsg.getActiveCallId();
		heldCallId = localMsg.getHeldCallId();
		transferDN = localMsg.getDialedNumber();

		_heldCallContact = getRmCmCallContact(activeConnDeviceId, heldCallId);
		_activeCallContact = getRmCmCallContact(activeConnDeviceId, activeCallId);
		_xferringAgent = getAgent(activeConnDeviceId);	

		// Just ignore the held call object in case a blind transfer destination is already given.
		if (_heldCallContact == null && !isBlindTransfer()) {
			String failErrorText = "activeConnectionDeviceId(Transfer Controller) " 
								+ activeConnDeviceId  
								+ " not associated with rmcmContact(Held Call) identified by heldCallId " + heldCallId;
			int failureCode = 0; 
			int errorCode = 88006;
			CTIControlFailureMsg failMsg = 
				new CTIControlFailureMsg(localMsg.getInvokeId(), 
								failureCode, errorCode, failErrorText, 
								localMsg.getSocket());
			postFailMsg(failMsg);
			return;
		}
			
		// Both transfer kinds need the active contact: its connected resources give the party
		// count and the new device id, and a blind transfer is made on it.
		if (_activeCallContact == null) {
			String failErrorText = "activeConnectionDeviceId(Transfer Controller) " 
								+ activeConnDeviceId 
								+ " not associated with rmcmContact(Active Call) identified by activeCallId " + activeCallId;
			int failureCode = 0; 
			int errorCode = 88006;
			CTIControlFailureMsg failMsg = 
				new CTIControlFailureMsg(localMsg.getInvokeId(), 
								failureCode, errorCode, failErrorText, 
								localMsg.getSocket());
			postFailMsg(failMsg);
			return;
		}
		
		// validate parameters:
		// heldCallId and transferDN must not both be given
		if(isDNValid() && isHeldCallValid()) {
			String failErrorText = "Invalid combination of parameters"
									+ " - heldCallId: " + heldCallId
									+ " transferDN: " + transferDN;
			int failureCode = 0;
			int errorCode = 88012;
			CTIControlFailureMsg failMsg = 
					new CTIControlFailureMsg(localMsg.getInvokeId(),
							failureCode, errorCode, failErrorText, 
									localMsg.getSocket());
				postFailMsg(failMsg);
				return;
		}		
		
		// log whether the active call is a consult call
		int contactClass = _xferringAgent.getContactClass(activeCallId);
		super._rmLog.debug(XDEBUG4, thisClassName + ": " 
				+ "activeCallId: " + activeCallId + " ; "
				+ "getCallIdString(activeCallId): " + activeCallId + "; "
				+ "contactClass: " + contactClass);
		if (contactClass != 5 && contactClass != 4 && contactClass != 3) {
			super._rmLog.debug(XDEBUG4, thisClassName + ": " 
					+ "going ahead with Transfer Request when active call is not a normal consult call");
		}
		else {
			super._rmLog.debug(XDEBUG4, thisClassName + ": " 
					+ "going ahead with normal Transfer Request when active call is a consult call");
		}
		
		// offload the actual transfer to a worker thread
		TPCCMsgProcessor.getInstance().execute(thisClassName, this);
	}

	/**
	 * Casts the stored request, so a request of any other type throws ClassCastException out of
	 * handle() before any reply is posted.
	 */
	public CTITransferCallReqMsg getMsg() {
		return (CTITransferCallReqMsg) super._msg;
	}

	public void runHandler() {
		try {
			// Counted before the transfer changes the call, and sent as the party count in the
			// confirmation.
			int numParties = _activeCallContact.getConnectedResources().size();
			int newCallId = -1;

			// A blind transfer sends the active call to transferDN, and the call keeps its id. A
			// consult transfer joins the active and held calls through the held call's channel and
			// reports the held call id as the new call id.
			if (isBlindTransfer()) {
				_rmLog.debug("TransferCallReqMsgHandler runHandler:"
						+ " initiating blind transfer to " + transferDN
						+ " activeCallId: " + activeCallId
						+ " activeConnDeviceId: " + activeConnDeviceId);
				initiateBlindTransfer(_activeCallContact, transferDN, activeCallId, activeConnDeviceId);
				newCallId = activeCallId;
			} else {
				_channel = _heldCallContact.getICDCallControlChannel();
				_channel.transfer(Integer.toString(activeCallId), activeConnDeviceId, Integer.toString(heldCallId));
				super._rmLog.debug("TransferCallReqMsgHandler runHandler: consult transfer initiated");
				newCallId = localMsg.getHeldCallId();
			}

			// Turned back into 'primary.secondary' form when the resource is a logged-in secondary
			// extension, mirroring the stripping done in handle().
			String newConnectionDeviceId = findNewConnectionDeviceId();
			newConnectionDeviceId = convertDeviceId(newConnectionDeviceId);
			
			postTransferCallConfMsg(numParties, newConnectionDeviceId, newCallId);

			// Runs after the confirmation is posted; an exception from it still reaches the catch
			// blocks below, which post a failure reply.
			this.associateCallContextWithRmCmContact();

		}
		catch(ICDTelephonyException e) {
			// Failure and error codes come from ACMILookup; one specific telephony error code is
			// replaced by 88042, with a text about restricted external transfer.
			String failErrorText = "ICDTelephonyException from Transfer call " + e.getMessage();
			int failureCode = ACMILookup.getFailureCode(e);
			int errorCode = ACMILookup.getErrorCode(e);
			if (errorCode == -1932787698) {
				errorCode = 88042;
				failErrorText = "External transfer is restricted. "+
								"This might be due to the logical partitioning policy."+
								" The call might have been transferred to a PSTN"+
								", which is not supported. Contact your administrator for help.";
			}
			CTIControlFailureMsg failMsg = 
				new CTIControlFailureMsg(localMsg.getInvokeId(), failureCode, errorCode, failErrorText, localMsg.getSocket());
			postFailMsg(failMsg);
		}
		catch(Exception e) {
			// Any other exception, including a runtime exception from the lookups above, is
			// answered with failure and error code 0.
			String failErrorText = "Generic Exception from Transfer call " + e.getMessage();
			int failureCode = 0;
			int errorCode = 0;
			CTIControlFailureMsg failMsg = 
				new CTIControlFailureMsg(localMsg.getInvokeId(), failureCode, errorCode, failErrorText, localMsg.getSocket());
			postFailMsg(failMsg);
		}
	}

	
	private boolean isBlindTransfer() {
		boolean result = false;
		// Example: heldCallId -1 with transferDN "5000" is blind. heldCallId -1 with a null or
		// empty transferDN is not blind and needs a held contact.
		result = ((heldCallId == -1) && isDNValid());
		super._rmLog.debug("TransferCallReqMsgHandler isBlindTransfer: "
						+ result);
		return result;
	}

	/*
	 * Returns true if blind transferred to unmonitored extension.
	 * Checks whether the transferred extension doesn't belong to this system.
	 */
	private boolean isCallBlindTransferredToUnmonitoredExtension() {
		
		RIMgr riMgr = RIMgr.instance();
		RsrcMgr rsrcMgr = RsrcMgr.instance();

		boolean retValue = true;

		super._rmLog.debug(
				"TransferCallReqMsgHandler isCallBlindTransferredToUnmonitoredExtension: " +
				"transferDN " +
				" isPrimaryExtn: " + riMgr.isPrimaryExtn(transferDN) +
				" isSecondraryExtn: " + riMgr.isSecondaryExtn(transferDN) +
				" isCTIRoutePoint: " + rsrcMgr.isCTIRoutePoint(transferDN));

		if (riMgr.isSecondaryExtn(transferDN) || riMgr.isPrimaryExtn(transferDN) 
				|| rsrcMgr.isCTIRoutePoint(transferDN)) {
			super._rmLog.debug(
			"TransferCallReqMsgHandler isCallBlindTransferredToUnmonitoredExtension: "
					+ "transferDN is either primary or secondary extension "
					+ "or a CTI Route Point");
			retValue = false;
		}

		return retValue;
	}
	

	private void postTransferCallConfMsg(int numParties, String newConnectionDeviceId, int newCallId) {

		// Re-reads the same request that handle() stored.
		localMsg = getMsg();
		
		CTITransferCallConfMsg confMsg = 
			new CTITransferCallConfMsg(localMsg.getInvokeId(), newCallId, numParties, newConnectionDeviceId, localMsg.getSocket());
		postConfMsg(confMsg);
		super._rmLog.debug("TransferCallReqMsgHandler postTransferCallConfMsg CTITransferCallConfMsg sent");
	}

	/**
	 * iterates through the active call and gets the new connection device
	 */
	private String findNewConnectionDeviceId() {
		
		// Scans every connected resource and keeps the last one whose id differs from the
		// transferring agent's id, ignoring case. When no such resource is found, the result is an
		// empty string.
		Vector resources = _activeCallContact.getConnectedResources();
		Enumeration resourceEnum = resources.elements();
		Resource res = null;
		while (resourceEnum.hasMoreElements()) {
			Object nextRsrcObj = resourceEnum.nextElement();
			if (nextRsrcObj != null && nextRsrcObj instanceof Resource) {
				res = (Resource) nextRsrcObj;
				if (!res.getID().equalsIgnoreCase(_xferringAgent.getID())) {
					_xferredToResource = res;
				}
			}
		}

		String newConnectionDeviceId = "";
		if(_xferredToResource != null) {
			newConnectionDeviceId = _xferredToResource.getID();
		}
		return newConnectionDeviceId;
	}
	
	/**
	 * Adds the entry only for a non-null value and returns whether it was added, so absent request
	 * fields leave no key in the map.
	 */
	private boolean setCallVariable(HashMap<Integer, Object> 
										callVarsMap, Integer key, Object value) {
		boolean retVal = false;
		if(value != null) {
			callVarsMap.put(key, value);
			retVal = true;
		}
		return retVal;
	}
	
	private void associateCallContextWithRmCmContact() {
		
		boolean hasNewCallData = false;
		
		HashMap<Integer, Object> callVarsMap = new HashMap<Integer, Object>();
		
		boolean hasNewCallVar1 = setCallVariable(callVarsMap, CallDataContext.CALLVAR1_INTEGER, localMsg.getCallVar1());
		boolean hasNewCallVar2 = setCallVariable(callVarsMap, CallDataContext.CALLVAR2_INTEGER, localMsg.getCallVar2());
		boolean hasNewCallVar3 = setCallVariable(callVarsMap, CallDataContext.CALLVAR3_INTEGER, localMsg.getCallVar3());
		boolean hasNewCallVar4 = setCallVariable(callVarsMap, CallDataContext.CALLVAR4_INTEGER, localMsg.getCallVar4());
		boolean hasNewCallVar5 = setCallVariable(callVarsMap, CallDataContext.CALLVAR5_INTEGER, localMsg.getCallVar5());
		boolean hasNewCallVar6 = setCallVariable(callVarsMap, CallDataContext.CALLVAR6_INTEGER, localMsg.getCallVar6());
		boolean hasNewCallVar7 = setCallVariable(callVarsMap, CallDataContext.CALLVAR7_INTEGER, localMsg.getCallVar7());
		boolean hasNewCallVar8 = setCallVariable(callVarsMap, CallDataContext.CALLVAR8_INTEGER, localMsg.getCallVar8());
		boolean hasNewCallVar9 = setCallVariable(callVarsMap, CallDataContext.CALLVAR9_INTEGER, localMsg.getCallVar9());
		boolean hasNewCallVar10 = setCallVariable(callVarsMap, CallDataContext.CALLVAR10_INTEGER, localMsg.getCallVar10());
		boolean hasNewAccountNumber = setCallVariable(callVarsMap, CallDataContext.ACCOUNT_NUMBER_INTEGER, localMsg.getAccountCode());
		// Wrap-up data is not put in the map but still counts as new data, so wrap-up data alone
		// is enough to update the context.
		boolean hasNewWrapupData = localMsg.getCallWrapupData() != null;
		boolean hasNewExpVars = false;

		HashMap expVars = getMsg().getExpVars();
		// A null or empty map of expanded variables is skipped, so it neither adds a key nor
		// counts as new data.
		if(expVars != null && expVars.size() > 0) {
			hasNewExpVars = setCallVariable(callVarsMap, CallDataContext.EXP_CALLVARIABLE_INTEGER, expVars);
		}

		hasNewCallData = hasNewCallVar1 || hasNewCallVar2 || hasNewCallVar3 || hasNewCallVar4 || 
		   hasNewCallVar5 || hasNewCallVar6 || hasNewCallVar7 || hasNewCallVar8 || 
		   hasNewCallVar9 || hasNewCallVar10 || hasNewAccountNumber || hasNewWrapupData || hasNewExpVars;

		// Nothing is written when the request carries no call data. Otherwise the context belongs
		// to the call whose id the confirmation reports: the active contact for a blind transfer,
		// the held contact for a consult transfer. It is looked up by that contact's
		// application-contact implementation id.
		if(hasNewCallData) {
			com.cisco.call.CallContact appContact =
											(com.cisco.call.CallContact)(isBlindTransfer() ? _activeCallContact : _heldCallContact).getAppContact();
			CallDataContext callDataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), appContact.getImplId().toString());
			// Set multi wrapup data
			callDataContext.setMultiWrapUp(localMsg.getCallWrapupData());
			callDataContext.setVariables(callVarsMap);
		}		
	}
}
