/*
 * Places an outbound call for an agent and can attach call data to the new call. runHandler finds
 * the agent for the instrument, then gathers call variables, the account code and expanded
 * variables from the request into callVarsMap. If there is any call data, it registers this
 * handler with the agent under the new call's id string before dialing. It then polls every 500
 * ms, up to 20 times, for tpccCallback to set callDataSendAttempted. tpccCallback runs on another
 * thread and writes the wrap-up data and variables into the call's data context. A confirmation or
 * failure message answers the request, and the finally block removes the registration.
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
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMakeCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMakeCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;

import java.util.HashMap;

public class MakeCallReqMsgHandler extends TPCCReqMsgHandler implements TPCCCallback, LogLevels, LogRealTimeFailures 
{
	/**
	 * Set by tpccCallback and set back to null there when no data context is found; runHandler
	 * reads null after the callback as "call data not set".
	 */
	private CallContact _newRmcmContact = null;
	private Agent agent = null;
	private int callbackEventType = -1;
	private final String CLASS_NAME = "MakeCallReqMsgHandler";
	/**
	 * Keys are CallDataContext constants. The map is filled in runHandler and handed whole to
	 * setVariables in tpccCallback, so both methods depend on this one instance.
	 */
	private HashMap callVarsMap;
	/**
	 * True when the request has any call variable, account code, wrap-up data or non-empty
	 * expanded variables. It decides whether to register the callback, wait for it, and deregister
	 * it.
	 */
	private boolean hasNewCallData = false;
	/**
	 * Written by the callback thread as its last step and polled by runHandler; volatile so the
	 * polling loop sees the change.
	 */
	private volatile boolean callDataSendAttempted = false;

	public MakeCallReqMsgHandler(CTIMgrTPCCReqMsg msg) 
	{
		super(msg);
		callVarsMap = new HashMap();
	}

	@Override
	public void handle() throws Exception 
	{
		// Passes this handler to the shared processor under its class name instead of doing the
		// work inline.
		TPCCMsgProcessor.getInstance().execute(CLASS_NAME, this);
	}

	public CTIMakeCallReqMsg getMsg()
	{
		return (CTIMakeCallReqMsg)super._msg;
	}
	
	@Override
	public void runHandler() { 
		
		hasNewCallData = false;
		
		// get required inputs from msg
		String agentInstrument = getMsg().getAgentInstrument();

		String dialedNumber = getActualId(getMsg().getDialedNumber());

		agent = getAgent(agentInstrument);
		// With no agent there is nothing to register a callback on, so the request fails before
		// any call is created.
		if (agent == null) 
		{
			// in case the agentInstrument not associated with an agent.
			String failErrorText =
				"agentInstrument not associated with an agent"; 
			int failureCode = 1;
			int errorCode = 88008;
			CTIControlFailureMsg failMsg =
				new CTIControlFailureMsg(
					getMsg().getInvokeId(),
					failureCode,
					errorCode,
					failErrorText,
					getMsg().getSocket());
				postFailMsg(failMsg);
			return;
		}

		// Process invoking options to setup context variables
		if (getMsg().getCallVar1() != null)
		{	
			callVarsMap.put (CallDataContext.CALLVAR1_INTEGER, getMsg().getCallVar1());
			hasNewCallData = true;
		}
		if (getMsg().getCallVar2() != null)
		{	
			callVarsMap.put (CallDataContext.CALLVAR2_INTEGER, getMsg().getCallVar2());
			hasNewCallData = true;
		}
		if (getMsg().getCallVar3() != null)
		{	
			callVarsMap.put (CallDataContext.CALLVAR3_INTEGER, getMsg().getCallVar3());
			hasNewCallData = true;
		}
		if (getMsg().getCallVar4() != null)
		{	
			callVarsMap.put (CallDataContext.CALLVAR4_INTEGER, getMsg().getCallVar4());
			hasNewCallData = true;
		}
		if (getMsg().getCallVar5() != null)
		{	
			callVarsMap.put (CallDataContext.CALLVAR5_INTEGER, getMsg().getCallVar5());
			hasNewCallData = true;
		}
		if (getMsg().getCallVar6() != null)
		{	
			callVarsMap.put (CallDataContext.CALLVAR6_INTEGER, getMsg().getCallVar6());
			hasNewCallData = true;
		}
		if (getMsg().getCallVar7() != null)
		{	
			callVarsMap.put (CallDataContext.CALLVAR7_INTEGER, getMsg().getCallVar7());
			hasNewCallData = true;
		}
		if (getMsg().getCallVar8() != null)
		{	
			callVarsMap.put (CallDataContext.CALLVAR8_INTEGER, getMsg().getCallVar8());
			hasNewCallData = true;
		}
		if (getMsg().getCallVar9() != null)
		{	
			callVarsMap.put (CallDataContext.CALLVAR9_INTEGER, getMsg().getCallVar9());
			hasNewCallData = true;
		}
		if (getMsg().getCallVar10() != null)
		{	
			callVarsMap.put (CallDataContext.CALLVAR10_INTEGER, getMsg().getCallVar10());
			hasNewCallData = true;
		}
		if (getMsg().getAccountCode() != null)
		{	
			callVarsMap.put (CallDataContext.ACCOUNT_NUMBER_INTEGER, getMsg().getAccountCode());
			hasNewCallData = true;
		}

		// Wrap-up data is not put into the map; tpccCallback reads it straight from the request
		// and applies it with setMultiWrapUp.
		if (getMsg().getCallWrapupData() != null)
		{
			hasNewCallData = true;
		}


		HashMap eccs = getMsg().getExpVars();
		// An empty expanded-variable map counts as no data, so it cannot by itself trigger the
		// callback wait.
		if (eccs != null && eccs.size() > 0)
		{
			callVarsMap.put (CallDataContext.EXP_CALLVARIABLE_INTEGER, eccs);
			hasNewCallData = true;
		}
		
		// Stays null when there is no call data; the finally block uses it only under the same
		// hasNewCallData test.
		String icdCallStringValue = null;
		try
        {			
            ICDCall icdCall = ICDCallControlChannel.createICDCall();
            if (hasNewCallData)
            {
              icdCallStringValue = icdCall.getCallId().toString();
              // Registered before makeCall so that a callback fired while dialing already finds
              // this handler.
              agent.registTPCCCallback(icdCallStringValue, this);
            }
			ICDCallControlChannel.makeCall( dialedNumber, agentInstrument , icdCall );
			// The call id is read after makeCall and sent back in the confirmation.
			int newCallId = (new CallContactID(icdCall.getCallId())).intValue();
            if (hasNewCallData)
            {
				// wait up to 20 intervals for the callback to apply the call data
				final long SLEEP_INTERVAL = 500;
				int sleepTimes = 0;
				// 20 checks at 500 ms each come to about 10 seconds. If the flag never turns true,
				// the loop ends and the confirmation is still posted.
				while ( sleepTimes < 20 ) {
					
					if (callDataSendAttempted)
					{
						// The callback ran; no contact means the call data was not set.
						if (_newRmcmContact == null)
						{
							String failErrorText =
								"error from make call: new call object empty, call data not set";
							int failureCode = 0;
							int errorCode = 0;
							CTIControlFailureMsg failMsg =
								new CTIControlFailureMsg(
								    getMsg().getInvokeId(),
									failureCode,
									errorCode,
									failErrorText,
									getMsg().getSocket());
								postFailMsg(failMsg);
							return;
						}
						break;
					}
					else {
						try {
							Thread.sleep(SLEEP_INTERVAL);
						}
						catch( Exception ex )	{ }
						sleepTimes++; 
						callbackEventType = -1;
					}
				}
            }

			// The number is converted only after dialing, so makeCall used the unconverted form
			// and the confirmation carries the converted one.
			dialedNumber = convertDeviceId(dialedNumber);

			CTIMakeCallConfMsg confMsg =
				new CTIMakeCallConfMsg(
					getMsg().getInvokeId(),
					newCallId,
					dialedNumber,
					getMsg().getSocket());
			postConfMsg(confMsg);
		} 
		catch (ICDTelephonyException e) 
		{
			String failErrorText = "error from make call " + e.getMessage();
			// Failure and error codes are derived from the exception through ACMILookup rather
			// than fixed as in the other failure paths.
			int failureCode = ACMILookup.getFailureCode(e);
			int errorCode = ACMILookup.getErrorCode(e);
			CTIControlFailureMsg failMsg =
				new CTIControlFailureMsg(
					getMsg().getInvokeId(),
					failureCode,
					errorCode,
					failErrorText,
					getMsg().getSocket());
			postFailMsg(failMsg);
			return;
		} 
        finally
        {
          // Runs on every exit, including the early failure return and exceptions, so the agent
          // does not keep a callback keyed by this call id.
          if (hasNewCallData)
          {
            agent.deregistTPCCCallback(icdCallStringValue);
          }
        }
	}

	@Override
	public void tpccCallback( int eventType, Object obj ) throws ICDTelephonyException {
	
		callbackEventType = eventType;
		_newRmcmContact = (CallContact) obj;
		
		if (hasNewCallData && _newRmcmContact != null)
		{
			com.cisco.call.CallContact appContact =
				(com.cisco.call.CallContact) _newRmcmContact.getAppContact();
				
			CallDataContext callDataContext =
				CallDataContextMap.instance().get( appContact.getImplId().toString());
			if ( callDataContext != null) 
			{
				// Set Callwrap up
				if (getMsg().getCallWrapupData() != null)
				{
					callDataContext.setMultiWrapUp(getMsg().getCallWrapupData());
				}

				callDataContext.setVariables(callVarsMap);
			} else {
				// Clearing the contact makes runHandler post the "call data not set" failure.
				_newRmcmContact = null;
			}
		}  

		callDataSendAttempted = true;
	}

}
