/*
 * Places a consult call from an agent's active call to a dialed number and replies with the new
 * call id and the converted dialed number. runHandler first gathers any call variables, account
 * code, expanded variables or wrap-up data from the request, because their presence changes the
 * whole flow. With call data, it validates the agent and the active contact and registers itself
 * as a TPCC callback on the agent under the new call id. It then polls until tpccCallback reports
 * event type 28 with the new contact, writes the data to that contact's call-data context and
 * confirms. A timeout yields a failure reply. Without call data, the consult is confirmed at once.
 * A finally block removes the callback registration on every exit.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.call.CallDataContext;
import com.cisco.call.CallDataContextMap;
import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.rmcm.ACMILookup;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDCallDataParameters;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIConsultCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIConsultCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;

public class ConsultCallReqMsgHandler extends TPCCReqMsgHandler implements TPCCCallback, LogLevels, LogRealTimeFailures {

	private int                   _stateType           = 0;
	private ICDCall               _icdCall             = null;
	/**
	 * Looked up only when the request carries call data; otherwise it stays null and no callback
	 * is registered.
	 */
	private Agent                 _agent               = null;
	private CallContact           _rmcmContact         = null;
	/**
	 * This field and _callbackEventType are written by tpccCallback and read by the polling loop;
	 * volatile makes a write made on another thread visible to that loop.
	 */
	private volatile CallContact  _newRmcmContact      = null;
	private ICDCallControlChannel _channel             = null;
    private volatile int          _callbackEventType   = 0;
	
    private final String thisClassName = "ConsultCallReqMsgHandler";
	
	/*
	** Constructor
	*/
	//--------------------------------------------------------------------------------------------------------
	public ConsultCallReqMsgHandler(CTIMgrTPCCReqMsg msg)
	{
		super(msg);
	}
	//--------------------------------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------------------------------
	public void handle() throws Exception
	{
		// handle() only passes this handler to the shared TPCCMsgProcessor under its class name.
		TPCCMsgProcessor.getInstance().execute("ConsultCallReqMsgHandler", this);
	}
	//--------------------------------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------------------------------
	public CTIConsultCallReqMsg getMsg()
	{
		// The constructor accepts any CTIMgrTPCCReqMsg, so this cast throws ClassCastException for
		// a different message type.
		return (CTIConsultCallReqMsg)super._msg;
	}
	//--------------------------------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------------------------------
	public void runHandler()
	{
        // Call data is gathered first because its presence decides the validation, the callback
        // registration and whether the reply waits for event 28.
        boolean hasNewCallData = false;

        // Each non-null field is stored under its CallDataContext key, and hasNewCallData records
        // whether anything was supplied.
        java.util.HashMap callVarsMap = new java.util.HashMap();

        if (getMsg().getCallVar1() != null)  
        {
            callVarsMap.put(CallDataContext.CALLVAR1_INTEGER, getMsg().getCallVar1());
            hasNewCallData = true;
        }

        if (getMsg().getCallVar2() != null)  
        {
            callVarsMap.put(CallDataContext.CALLVAR2_INTEGER, getMsg().getCallVar2());
            hasNewCallData = true;
        }


        if (getMsg().getCallVar3() != null)  
        {
            callVarsMap.put(CallDataContext.CALLVAR3_INTEGER, getMsg().getCallVar3());
            hasNewCallData = true;
        }
        
        if (getMsg().getCallVar4() != null)  
        {
            callVarsMap.put(CallDataContext.CALLVAR4_INTEGER, getMsg().getCallVar4());
            hasNewCallData = true;
        }
        
        if (getMsg().getCallVar5() != null)  
        {
            callVarsMap.put(CallDataContext.CALLVAR5_INTEGER, getMsg().getCallVar5());
            hasNewCallData = true;
        }
        
        if (getMsg().getCallVar6() != null)  
        {
            callVarsMap.put(CallDataContext.CALLVAR6_INTEGER, getMsg().getCallVar6());
            hasNewCallData = true;
        }
        
        if (getMsg().getCallVar7() != null)  
        {
            callVarsMap.put(CallDataContext.CALLVAR7_INTEGER, getMsg().getCallVar7());
            hasNewCallData = true;
        }
        
        if (getMsg().getCallVar8() != null)  
        {
            callVarsMap.put(CallDataContext.CALLVAR8_INTEGER, getMsg().getCallVar8());
            hasNewCallData = true;
        }

        
        if (getMsg().getCallVar9() != null)  
        {
            callVarsMap.put(CallDataContext.CALLVAR9_INTEGER, getMsg().getCallVar9());
            hasNewCallData = true;
        }
        
        if (getMsg().getCallVar10() != null)  
        {
            callVarsMap.put(CallDataContext.CALLVAR10_INTEGER, getMsg().getCallVar10());
            hasNewCallData = true;
        }

        if (getMsg().getAccountCode() != null) {
                callVarsMap.put(CallDataContext.ACCOUNT_NUMBER_INTEGER, getMsg().getAccountCode());
                hasNewCallData = true;
        }
        
        // Wrap-up data is not stored in the map; it only sets the flag and is applied separately
        // through setMultiWrapUp.
        if (getMsg().getCallWrapupData() != null) {
                hasNewCallData = true;
        }
        //For supporting Expanded UCCID's
        java.util.HashMap eccs = getMsg().getExpVars();
        // Expanded variables go in as one nested map under a single key, only when that map has
        // entries.
        if ((eccs != null) && (eccs.size() > 0)) {
                callVarsMap.put(CallDataContext.EXP_CALLVARIABLE_INTEGER, eccs);
                hasNewCallData = true;
        }


        if ( (super._rmLog != null) && (super._rmLog.isEnabled( XDEBUG4 ))) 
        {
            String msgDescription = thisClassName + ".run(): hasNewCallData == " + hasNewCallData;
            super._rmLog.debug(XDEBUG4, msgDescription);
        }

		// Declared outside the try so the finally block can deregister under the same id; it stays
		// null if the request ends before the call is created.
		Object newCallId               = null;

		try 
		{
			String dialedNumber = getActualId(getMsg().getDialedNumber());
			String deviceId     = getActualId(getMsg().getActiveConnectionDeviceId());
			String activeCallId = Integer.toString(getMsg().getActiveConnectionCallId());

            // The agent and contact are validated only when call data must be stored; otherwise
            // the consult is placed without these lookups.
            if ( hasNewCallData)
            {
                // check if input is valid
                _agent = getAgent(deviceId);    
    		    int id = Integer.parseInt(activeCallId);
                _rmcmContact = getRmCmCallContact(deviceId, id);
            
                if (_agent == null)
                {
           			String failErrorText = "activeConnectionDeviceId not associated with an agent";
           			int failureCode = 1;
           			// Codes 88008 and 88006 tell a missing agent from a missing contact; both end
           			// the request before any call is created.
           			int errorCode = 88008;
           			postFailMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
           			return;
                }

                if (_rmcmContact == null) 
                {
                    String failErrorText = "activeConnectionDeviceId not associated with callContact identified by activeConnectionCallId";
                    int failureCode = 1;
                    int errorCode = 88006;

                    postFailMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
                    return;
                }
            }
            
			// The new call is created before the consult so its id is known, and the callback is
			// registered under that id before consult is invoked.
			_icdCall = ICDCallControlChannel.createICDCall();
			newCallId = _icdCall.getCallId();
			//Register tpcc callback for basic consult to callData context 
			if (hasNewCallData)
	        {
				_agent.registTPCCCallback(newCallId.toString(), this);				
	        }
			int consultType = getMsg().getConsultType();
			boolean conferenceEnable = false;
			// Only consult type 2 sets conferenceEnable; any other value places the consult with
			// it false.
			if (consultType == 2) {
				conferenceEnable = true;
			}
			
			ICDCallControlChannel.consult(dialedNumber, deviceId, _icdCall, activeCallId, conferenceEnable);

            String newConnectionDeviceId = dialedNumber;
            boolean sendFailConf = true;
          
            // The reply's connection device is the dialed number after getActualId and
            // convertDeviceId.
            newConnectionDeviceId = convertDeviceId(newConnectionDeviceId);
            
            if( hasNewCallData)
            {
                // Waits in 500 ms steps while sleepTimes goes from 1 to 20, so at most 20 sleeps,
                // about 10 seconds, before the failure reply.
                long sleepInterval = 500;   // sleep for 500 msec
                int  sleepTimes = 1;

                // poll until the agent reports the consult call setup (event 28) or the attempts run out
                while ( (sleepTimes < 21) && sendFailConf) 
                {
                    // Any event type other than 28, including the initial 0, counts as not yet
                    // delivered and uses one attempt.
                    if (_callbackEventType != 28)
                    {
                        try 
                        {
                            Thread.sleep(sleepInterval);
                        } 
                        catch(Exception e) {}
                        
                        sleepTimes++;
                    
                        continue;
                    }
                    else
                    {
                        // The type is reset before the contact is read, so a null contact sends
                        // the loop back to sleeping until another event 28 arrives.
                        _callbackEventType = -1; // reset value
                        // The volatile field is read once, so the null check and the later use see
                        // the same contact.
                        CallContact newRmcmContact = _newRmcmContact;
                        if ( newRmcmContact == null )
                        {
                            continue;
                        } 
                        if ( (super._rmLog != null) && (super._rmLog.isEnabled( XDEBUG4 ))) 
                        {
                            String msgDescription = thisClassName + ".run() - 2: hasNewCallData == TRUE; about to call setValues";
                            super._rmLog.debug(XDEBUG4, msgDescription);
                        }
                        com.cisco.call.CallContact appContact = ((com.cisco.call.CallContact)newRmcmContact.getAppContact());
                        CallDataContext callDataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), appContact.getImplId().toString());
                        // Wrap-up data is applied only when present, and the variables are set
                        // even when the map is empty, as happens when wrap-up data alone set the
                        // flag.
                        if (getMsg().getCallWrapupData() != null) {
                            callDataContext.setMultiWrapUp(getMsg().getCallWrapupData());
                        }
                        callDataContext.setVariables(callVarsMap);
                         
                        CTIConsultCallConfMsg confMsg = new CTIConsultCallConfMsg( getMsg().getInvokeId(), 
                                                                                   (new CallContactID(newCallId)).intValue(),
                                                                                   newConnectionDeviceId, 
                                                                                   getMsg().getSocket());

                        // Clearing sendFailConf ends the loop and skips the timeout failure below.
                        postConfMsg(confMsg);            
                        
                        sendFailConf = false;
                    } 
                }
            }
            else
            {
    		        if ( (super._rmLog != null) && (super._rmLog.isEnabled( XDEBUG4 ))) 
    		        {
    		            String msgDescription = thisClassName + ".run() - 2: hasNewCallData == FALSE; no call to setValues";
    		            super._rmLog.debug(XDEBUG4, msgDescription);
    		        }
                CTIConsultCallConfMsg confMsg = new CTIConsultCallConfMsg( getMsg().getInvokeId(), 
                                                                           (new CallContactID(newCallId)).intValue(),
                                                                           newConnectionDeviceId, 
                                                                           getMsg().getSocket());
                postConfMsg(confMsg);            
                sendFailConf = false;
            }

            // Still true only when the call-data path ran out of attempts; the consult has already
            // been placed by then.
            if (sendFailConf) {
			    // agent does not respond for ConsultCall request
			    String failErrorText = "agent did not notify that it received consultCall";
    			int failureCode = 1;
    			int errorCode = 88011;
    
    			postFailMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
    			return;
            }
		}
		catch (ICDTelephonyException e)
		{
			String failErrorText = "error from consult call " + e.getMessage();
			// Telephony errors are mapped to failure and error codes by ACMILookup. Other
			// exceptions are not caught here and leave runHandler after the finally block.
			int failureCode = ACMILookup.getFailureCode(e);
			int errorCode    = ACMILookup.getErrorCode(e);

			postFailMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
			return;
		}
		finally
		{
	        // Uses the same conditions as the registration, so deregistration is attempted on
	        // every exit, including early returns and exceptions, once a call id exists on the
	        // call-data path.
	        if ( (_agent != null) && hasNewCallData && (newCallId != null) )
            {
                _agent.deregistTPCCCallback(newCallId.toString());
            }
        }
	}
	//--------------------------------------------------------------------------------------------------------

    //--------------------------------------------------------------------------------------------------------
    public void tpccCallback(int eventType, Object obj)
        throws ICDTelephonyException
    {
        // Stores the contact before the event type, so the loop, which tests the type first, finds
        // the contact already set when it sees 28; obj must be a CallContact or the cast throws
        // ClassCastException.
        _newRmcmContact   = (CallContact) obj;
        _callbackEventType = eventType;
    }
    //--------------------------------------------------------------------------------------------------------
}
