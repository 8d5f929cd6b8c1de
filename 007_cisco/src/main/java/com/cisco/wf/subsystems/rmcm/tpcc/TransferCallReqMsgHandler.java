/*
 * Carries out a client request to join a held call with an active consult call on the same
 * controlling device. handle() reads the device and call ids from the message, looks up the held
 * and consult contacts, and posts a failure message and stops if either is missing; otherwise it
 * passes this handler to TPCCMsgProcessor. runHandler() then does the transfer on the held call's
 * control channel, finds the party the call went to, and posts a confirmation. It finally copies
 * any call variables or ECCs from the request into the call's data context. runHandler() reads
 * fields that handle() fills in, so handle() must run first.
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
import com.cisco.wf.subsystems.rmcm.Resource;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTITransferCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTITransferCallReqMsg;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Vector;

public class TransferCallReqMsgHandler extends TPCCReqMsgHandler implements
		LogLevels, LogRealTimeFailures {

	private boolean _TransferCallIsDeliveredToAgent = false;

	private int _stateType = 0;

	private ICDCall _icdCall = null;

	private Agent _xferringAgent = null;

	private Resource _xferredToResource = null;

	private CallContact _rmcmContact = null;
	
	private CallContact _rmcmConsultContact = null;

	private ICDCallControlChannel _channel = null;

	private CTITransferCallReqMsg localMsg = null;

	/**
	 * Holds the id produced by getActualId, not the raw id from the message.
	 */
	private String activeConnDeviceId = null;
	/**
	 * Both call ids stay -1 until handle() copies them from the message.
	 */
	private int activeCallId = -1;
	private int heldCallId = -1;
	private final String thisClassName = "TransferCallReqMsgHandler";

	public TransferCallReqMsgHandler(CTIMgrTPCCReqMsg msg) {
		super(msg);
	}

	@Override
	public void handle() throws Exception {

		localMsg = getMsg();

		// runHandler() later passes the transferred-to id through convertDeviceId, the reverse
		// step, before reporting it back to the client.
		activeConnDeviceId = getActualId( localMsg.getActiveConnDeviceId());
		activeCallId = localMsg.getActiveCallId();
		heldCallId = localMsg.getHeldCallId();


		// Both lookups use the same controlling device. The held contact is found by heldCallId
		// and the consult contact by activeCallId.
		_rmcmContact = getRmCmCallContact(activeConnDeviceId,
				heldCallId);
		
		_rmcmConsultContact = getRmCmCallContact(activeConnDeviceId,
				activeCallId);
		
		_xferringAgent = getAgent(activeConnDeviceId);

		// Both missing-contact cases report failure code 0 with error 88006 and return before
		// anything is queued.
		if (_rmcmContact == null) {

			String failErrorText = "activeConnectionDeviceId(Transfer Controller) "
					+ activeConnDeviceId + " not associated with rmcmContact(Held Call)"
					+ " identified by heldCallId "+heldCallId;
			int failureCode = 0;
			int errorCode = 88006;

			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(localMsg
					.getInvokeId(), failureCode, errorCode, failErrorText,
					localMsg.getSocket());
			postFailMsg(failMsg);

			return;
		}
		
		if (_rmcmConsultContact == null) {

			String failErrorText = "activeConnectionDeviceId(Transfer Controller) "+
			activeConnDeviceId + " not associated with consultContact(Active Call)" +
			" identified by activeCallId "+activeCallId;
			int failureCode = 0;
			int errorCode = 88006;

			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(localMsg
					.getInvokeId(), failureCode, errorCode, failErrorText,
					localMsg.getSocket());
			postFailMsg(failMsg);

			return;
		}
		
		// Classes 3, 4 and 5 count as a normal consult call. The class only chooses which debug
		// line is written.
		int contactClass = _xferringAgent.getContactClass(activeCallId);
		super._rmLog.debug(XDEBUG4, thisClassName+": activeCallId: "+activeCallId+
				" ; getCallIdString(activeCallId): "+activeCallId+"; contactClass: "+contactClass);

		// the transfer proceeds either way; only the log message differs
		if (contactClass != 5 && 
			contactClass != 4 &&
			contactClass != 3) { 
			
			super._rmLog.debug(XDEBUG4, thisClassName+": "+
					"going ahead with Transfer Request when active call is not a normal consult call");
		
		} else {
			
			super._rmLog.debug(XDEBUG4, thisClassName+": "+
					"going ahead with normal Transfer Request when active call is a consult call");
		
		}
		
		// From here on, work and reporting happen through this handler's runHandler().
		TPCCMsgProcessor.getInstance().execute("TransferCallReqMsgHandler",
				this);
	}

	/**
	 * The cast assumes the constructor was given a CTITransferCallReqMsg. Any other subtype would
	 * throw ClassCastException here.
	 */
	public CTITransferCallReqMsg getMsg() {
		return (CTITransferCallReqMsg) super._msg;
	}

	public void runHandler() {

		try{
		  // The party count is taken before the transfer, so the confirmation reports how many
		  // parties the consult call had beforehand.
		  int numParties = _rmcmConsultContact.getConnectedResources().size();
			

		 // The transfer is driven from the held call's channel. The call ids are sent as decimal
		 // strings.
		 _channel = _rmcmContact.getICDCallControlChannel();

		  	_channel.transfer(Integer.toString(activeCallId), activeConnDeviceId,
					Integer.toString(heldCallId));
			
		// The resource list is read again after the transfer. Each non-null Resource whose ID
		// differs, ignoring case, from the transferring agent overwrites _xferredToResource, so
		// the last such entry wins. For [agentA, deviceB] with agentA transferring, deviceB is
		// chosen.
		Vector resources = _rmcmConsultContact.getConnectedResources();
			Enumeration _enum = resources.elements();

		
		Resource res = null;
			while (_enum.hasMoreElements()) {

			Object nextRsrcObj = _enum.nextElement();
				if (nextRsrcObj != null) {

					if (nextRsrcObj instanceof Resource) {

						res = (Resource) nextRsrcObj;
							if(!res.getID().equalsIgnoreCase(_xferringAgent.getID())){
							_xferredToResource = res;
						}
					}
				}
			}
			
		// If no other party was found, an empty string is still passed through convertDeviceId and
		// sent in the confirmation.
		String newConnectionDeviceId = "";
			if(_xferredToResource != null){
				newConnectionDeviceId = _xferredToResource.getID();
			}
		  
			localMsg = getMsg();
			
			// putting back the partitioned identifier
			newConnectionDeviceId = convertDeviceId(newConnectionDeviceId);
			
			// The confirmation echoes the held call id, not the active one.
			CTITransferCallConfMsg confMsg = new CTITransferCallConfMsg(
					localMsg.getInvokeId(), 
					localMsg.getHeldCallId(),
					numParties,
					newConnectionDeviceId,
					localMsg.getSocket());      
					
			// The confirmation goes out before call data is applied, so an exception in the steps
			// below posts a failure message after it.
			postConfMsg(confMsg);
		
		/* If the request carries call variables or ECCs, then set them in the calldata context */
		boolean hasNewCallData = false;
			// Each non-null field from the request is added under its CallDataContext key. Absent
			// fields leave the existing values alone, since only the keys present are passed to
			// setVariables.
			HashMap callVarsMap = new HashMap();
		  
			if ( ( localMsg.getCallVar1() != null ) ) {
				callVarsMap.put( CallDataContext.CALLVAR1_INTEGER, localMsg.getCallVar1());
				hasNewCallData = true;
			}
			if ( ( localMsg.getCallVar2() != null ) ) {
				callVarsMap.put( CallDataContext.CALLVAR2_INTEGER, localMsg.getCallVar2());
				hasNewCallData = true;
			}
			if ( ( localMsg.getCallVar3() != null ) ) {
				callVarsMap.put( CallDataContext.CALLVAR3_INTEGER, localMsg.getCallVar3());
				hasNewCallData = true;
			}
			if ( ( localMsg.getCallVar4() != null ) ) {
				callVarsMap.put( CallDataContext.CALLVAR4_INTEGER, localMsg.getCallVar4());
				hasNewCallData = true;
			}
			if ( ( localMsg.getCallVar5() != null ) ) {
				callVarsMap.put( CallDataContext.CALLVAR5_INTEGER, localMsg.getCallVar5());
				hasNewCallData = true;
			}
			if ( ( localMsg.getCallVar6() != null ) ) {
				callVarsMap.put( CallDataContext.CALLVAR6_INTEGER, localMsg.getCallVar6());
				hasNewCallData = true;
			}
			if ( ( localMsg.getCallVar7() != null ) ) {
				callVarsMap.put( CallDataContext.CALLVAR7_INTEGER, localMsg.getCallVar7());
				hasNewCallData = true;
			}
			if ( ( localMsg.getCallVar8() != null ) ) {
				callVarsMap.put( CallDataContext.CALLVAR8_INTEGER, localMsg.getCallVar8());
				hasNewCallData = true;
			}
			if ( ( localMsg.getCallVar9() != null ) ) {
				callVarsMap.put( CallDataContext.CALLVAR9_INTEGER, localMsg.getCallVar9());
				hasNewCallData = true;
			}
			if ( ( localMsg.getCallVar10() != null ) ) {
				callVarsMap.put( CallDataContext.CALLVAR10_INTEGER, localMsg.getCallVar10());
				hasNewCallData = true;
			}
			if ( ( localMsg.getAccountCode() != null ) ) {
				callVarsMap.put( CallDataContext.ACCOUNT_NUMBER_INTEGER, localMsg.getAccountCode());
				hasNewCallData = true;
			}
			if ( ( localMsg.getCallWrapupData() != null ) ) {
				callVarsMap.put( CallDataContext.WRAPUP_DATA_INTEGER, localMsg.getCallWrapupData());
				hasNewCallData = true;
			}
			
		HashMap eccs = getMsg().getExpVars();
			// The ECC map is stored as one entry and only when it has at least one element. An
			// empty map does not count as new data.
			if ( ( eccs != null ) && ( eccs.size() > 0 ) ) {
				callVarsMap.put( CallDataContext.EXP_CALLVARIABLE_INTEGER, eccs);
				hasNewCallData = true;
			}
			// The data context is found by the app contact's implementation id. It is not looked
			// up at all when the request carried no call data.
			if(hasNewCallData ) {
							com.cisco.call.CallContact appContact = (com.cisco.call.CallContact)_rmcmContact.getAppContact();
							CallDataContext callDataContext = CallDataContextMap.instance().get( new ICDCallDataParameters(), appContact.getImplId().toString());
				callDataContext.setVariables( callVarsMap );
			}
			
		  }
		  catch(ICDTelephonyException e){
			  
			  String failErrorText = "ICDTelephonyException from Transfer call "+ e.getMessage();
			  // Both the failure and error codes come from ACMILookup for the thrown exception.
			  int failureCode = ACMILookup.getFailureCode(e);
			  int errorCode = ACMILookup.getErrorCode(e);
			  
			  // This one error code is replaced by 88042 with a fixed message about restricted
			  // external transfer. Every other code is passed through unchanged.
			  if(errorCode == -1932787698 /*0x8CCC000E*/){
				  errorCode = 88042;
				  failErrorText = "External transfer is restricted. This might be due to the logical partitioning policy. The call might have been transferred to a PSTN, which is not supported. Contact your administrator for help.";
			  }
			  
			  CTIControlFailureMsg failMsg = new CTIControlFailureMsg(localMsg
						.getInvokeId(), failureCode, errorCode, failErrorText,
						localMsg.getSocket());
			  postFailMsg(failMsg);
			  
		}
		  catch (Exception e) {
			// Any other exception is reported with failure and error codes 0, and the exception's
			// message appended to the text.
			String failErrorText = "Generic Exception from Transfer call "+ e.getMessage();
			int failureCode = 0;
			int errorCode = 0;

			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(localMsg
					.getInvokeId(), failureCode, errorCode, failErrorText,
					localMsg.getSocket());
			postFailMsg(failMsg);
		}
	}
}
