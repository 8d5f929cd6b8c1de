/*
 * Handles a request to join an agent's held call and active call into one conference and reply
 * with the resulting call and its parties. runHandler first checks that the agent instrument maps
 * to an agent and to a contact for the active call id. It then snapshots both calls to collect
 * their devices, requests the conference, and finds the contact under the held call id. It posts a
 * confirmation carrying the held call id and the converted party list, then writes any call
 * variables, account code, expanded variables or wrap-up data from the request to that contact's
 * call-data context. Each failure posts a CTIControlFailureMsg for the request's invoke id and
 * returns.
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
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIConferenceCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIConferenceCallReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;

import java.util.ArrayList;
import java.util.Vector;

public class ConferenceCallReqMsgHandler extends TPCCReqMsgHandler implements LogLevels, LogRealTimeFailures {

	private boolean               _conferenceCallIsDeliveredToAgent = false;
	private int                   _stateType           = 0;
	private ICDCall               _icdCall             = null;
	/**
	 * Agent owning the request's instrument, looked up at the start of runHandler; null there ends
	 * the request with a failure.
	 */
	private Agent                 _agent               = null;
	/**
	 * Contact for the active call on the agent's device; it must be found before any snapshot or
	 * conference is attempted.
	 */
	private CallContact           _rmcmContact         = null;
	/**
	 * Contact found under the held call id after the conference; its application contact receives
	 * the request's call data.
	 */
	private CallContact           _newRmcmContact      = null;
	private ICDCallControlChannel _channel             = null;
	
    private final String thisClassName = "ConferenceCallReqMsgHandler";
	
	/*
	** Constructor
	*/
	//--------------------------------------------------------------------------------------------------------
	public ConferenceCallReqMsgHandler(CTIMgrTPCCReqMsg msg)
	{
		super(msg);
	}
	//--------------------------------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------------------------------
	public void handle() throws Exception
	{
		// handle() does no call work itself; it passes this handler to the shared TPCCMsgProcessor
		// under its class name.
		TPCCMsgProcessor.getInstance().execute("ConferenceCallReqMsgHandler", this);
	}
	//--------------------------------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------------------------------
	public CTIConferenceCallReqMsg getMsg()
	{
		// The constructor accepts any CTIMgrTPCCReqMsg, so this cast throws ClassCastException if
		// the handler was built with a different message type.
		return (CTIConferenceCallReqMsg)super._msg;
	}
	//--------------------------------------------------------------------------------------------------------

	//--------------------------------------------------------------------------------------------------------
	public void runHandler()
	{
		try 
		{
			CTIConferenceCallReqMsg localMsg = getMsg();

			// Call ids arrive as ints and are turned into strings for the control-channel calls
			// below, while the agent and contact lookups keep the int form.
			String activeCallId = Integer.toString(localMsg.getActiveConnectionCallId());
			// This device id, taken from the agent instrument through getActualId, is used for
			// every lookup and for the conference request itself.
			String deviceId     = getActualId(localMsg.getAgentInstrument());
            String heldCallId   = Integer.toString(localMsg.getHeldConnectionCallId());
            
    		// check if input is valid
            _agent = getAgent(deviceId);    
		    int intCallID = localMsg.getActiveConnectionCallId();
            // Both lookups run before either result is checked; the agent is checked first, so a
            // missing agent is reported even when the contact is also missing.
            _rmcmContact = getRmCmCallContact(deviceId, intCallID);
        	
            if (_agent != null)
            {
                if (_rmcmContact != null) 
                {
                	super._rmLog.debug(XDEBUG4, thisClassName + ": deviceId: " + deviceId + " ; _agent: " + _agent
                						+ " ; activeCallId: " + activeCallId);
                	// Only the log text depends on the contact class; for 3, 4, 5 or any other
                	// value the request continues along the same path.
                	int contactClass = _agent.getContactClass(intCallID);
                	super._rmLog.debug(XDEBUG4, thisClassName + ": contactClass for active call is = " + contactClass);
                	
                    if ( (contactClass == 5) ||
                    	 (contactClass == 4) ||
                    	 (contactClass == 3))
                    {
                    	super._rmLog.debug(XDEBUG4, thisClassName + ": going ahead with normal Conference Request when active call is consult call");
                    }
                    else
                    {
                    	super._rmLog.debug(XDEBUG4, thisClassName + ": going ahead with Conference Request when active call is not a consult call");
                    	// just execute normal code...
                    }
                }
                else
                {
                    String failErrorText = "activeConnectionDeviceId not associated with callContact identified by activeConnectionCallId";
                    // Validation failures post codes 0 and 0 with a fixed text and stop before
                    // either call is touched.
                    int failureCode = 0;
                    int errorCode = 0;
            
                    CTIControlFailureMsg failMsg = new CTIControlFailureMsg(localMsg.getInvokeId(), failureCode, errorCode, failErrorText, localMsg.getSocket());
                    postFailMsg(failMsg);
                    return;
                }
            }
            else
            {
    			String failErrorText = "activeConnectionDeviceId not associated with an agent";
    			int failureCode = 0;
    			int errorCode = 0;

                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(localMsg.getInvokeId(), failureCode, errorCode, failErrorText, localMsg.getSocket());
    			postFailMsg(failMsg);
    			return;
            }

			// Collects the device ids of both calls, held call first and without repeats, to form
			// the connected-party list of the reply.
			Vector confAddrs = new Vector();

			try
			{
				ArrayList deviceList = new ArrayList();
				ArrayList idList = new ArrayList();
				// snapshotCall fills deviceList and idList for the given call and returns the
				// count; a count below 1 is treated as an unknown call id.
				int numDevices = ICDCallControlChannel.snapshotCall(heldCallId, deviceList, idList);
				if(numDevices < 1) 
				{
					String failErrorText = "invalid heldCallId";
					int failureCode = 0;
					int errorCode = 0;

					CTIControlFailureMsg failMsg = new CTIControlFailureMsg(localMsg.getInvokeId(), failureCode, errorCode, failErrorText, localMsg.getSocket());
					postFailMsg(failMsg);
					return;
				}
				else
				{
					// Held-call devices are added unfiltered and first, so they lead the party
					// list in the reply.
					for (int i = 0; i < deviceList.size(); i ++)
					{ 
						String dev = (String)deviceList.get(i);
						if ( (super._rmLog != null) && (super._rmLog.isEnabled( XDEBUG4 ))) 
						{
							String msgDescription = "ConferenceCallRegMsgHandler.run() : heldCall's device[" + i + "]=" + dev;
							super._rmLog.debug(XDEBUG4, msgDescription);
						}
						confAddrs.addElement(dev);
					}
				}

				// The same lists are reused for the active-call snapshot, so they are cleared
				// before it.
				deviceList.clear();
				idList.clear();
				numDevices = ICDCallControlChannel.snapshotCall(activeCallId, deviceList, idList);
				if(numDevices < 1) 
				{
					String failErrorText = "invalid activeCallId";
					int failureCode = 0;
					int errorCode = 0;

					CTIControlFailureMsg failMsg = new CTIControlFailureMsg(localMsg.getInvokeId(), failureCode, errorCode, failErrorText, localMsg.getSocket());
					postFailMsg(failMsg);
					return;
				}
				else
				{
					for (int i = 0; i < deviceList.size(); i ++)
					{ 
						String dev = (String)deviceList.get(i);
						if ( (super._rmLog != null) && (super._rmLog.isEnabled( XDEBUG4 ))) 
						{
							String msgDescription = "ConferenceCallRegMsgHandler.run() : activeCall's device[" + i + "]=" + dev;
							super._rmLog.debug(XDEBUG4, msgDescription);
						}
						// Active-call devices are skipped when null or already collected; for
						// example, held devices [A, B] and active devices [A, C] give [A, B, C].
						if(dev != null)
						{
							if(!confAddrs.contains(dev))
							{
								confAddrs.addElement(dev);
							}
						}
					}
				}
			}
			catch (Exception e)
			{	
				// This catch takes every exception from either snapshot, including
				// ICDTelephonyException, so such errors report codes 0 and 0 rather than the
				// ACMILookup codes of the outer handler.
				String failErrorText = "invalid heldCallId or activeCallId, error=" + e.getMessage();
				int failureCode = 0;
				int errorCode = 0;

                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(localMsg.getInvokeId(), failureCode, errorCode, failErrorText, localMsg.getSocket());
				postFailMsg(failMsg);
				return;
			}

			String newCallId         = "";
			String newConnectionDeviceId = "";
            
			// The conference sits outside the snapshot try block, so an ICDTelephonyException here
			// reaches the outer handler and is reported with ACMILookup's failure and error codes.
			ICDCallControlChannel.conference(activeCallId, deviceId, heldCallId);

            int intcid = localMsg.getHeldConnectionCallId();
            // After the conference, the contact is looked up under the held call id for the same
            // device. If none is found the request fails, although the conference has already been
            // requested.
            _newRmcmContact = getRmCmCallContact(deviceId, intcid);

			if (_newRmcmContact != null) 
			{
				// newCallId holds the held id's decimal string, so the Integer.parseInt calls in
				// the reply cannot fail.
				newCallId = heldCallId;
				newConnectionDeviceId = deviceId;
			}
			else
			{
				String failErrorText = "heldConnectionDeviceId not associated with callContact identified by heldCallId";
				int failureCode = 0;
				int errorCode = 0;

                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(localMsg.getInvokeId(), failureCode, errorCode, failErrorText, localMsg.getSocket());
				postFailMsg(failMsg);
				return;
			}

			// Device ids go through convertDeviceId only for the reply; the lookups and control
			// calls above use the unconverted ids.
			newConnectionDeviceId = convertDeviceId(newConnectionDeviceId);

			String [] connectedPartyDeviceIdArray = new String[confAddrs.size()];
			for(int j = 0; j < connectedPartyDeviceIdArray.length; j ++)
			{
				connectedPartyDeviceIdArray[j] = (String)confAddrs.elementAt(j);
				connectedPartyDeviceIdArray[j] = convertDeviceId(connectedPartyDeviceIdArray[j]);
				if ( (super._rmLog != null) && (super._rmLog.isEnabled( XDEBUG4 ))) 
				{
					String msgDescription = "ConferenceCallRegMsgHandler.run() : connectedPartyDeviceIdArray[" + j + "]=" + connectedPartyDeviceIdArray[j];
					super._rmLog.debug(XDEBUG4, msgDescription);
				}
			}

			// The held call id serves as both the new call id and the connection call id, together
			// with newConnectionDeviceId and the converted party list; the other numeric arguments
			// are fixed values.
			CTIConferenceCallConfMsg confMsg = new CTIConferenceCallConfMsg(localMsg.getInvokeId(), 
		                                                                    Integer.parseInt(newCallId), 
		                                                                    0,
		                                                                    connectedPartyDeviceIdArray.length, 
                                                                            65535,
                                                                            3,
		                                                                    newConnectionDeviceId, 
		                                                                    Integer.parseInt(newCallId), 
		                                                                    0,
		                                                                    connectedPartyDeviceIdArray, 
		                                                                    localMsg.getSocket());
                                                                            
    		// The confirmation goes out before call data is written. An exception in the call-data
    		// step below therefore reaches the generic catch and also posts a failure for the same
    		// invoke id.
    		postConfMsg(confMsg);

            //CallData addition
            boolean hasNewData = false;

            // Each non-null field of the request is stored under its CallDataContext key;
            // hasNewData records whether any field at all was supplied.
            java.util.HashMap callVarsMap = new java.util.HashMap();

            if (localMsg.getCallVar1() != null)  
            {
                callVarsMap.put(CallDataContext.CALLVAR1_INTEGER, localMsg.getCallVar1());
                hasNewData = true;
            }

            if (localMsg.getCallVar2() != null)  
            {
                callVarsMap.put(CallDataContext.CALLVAR2_INTEGER, localMsg.getCallVar2());
                hasNewData = true;
            }


            if (localMsg.getCallVar3() != null)  
            {
                callVarsMap.put(CallDataContext.CALLVAR3_INTEGER, localMsg.getCallVar3());
                hasNewData = true;
            }
            
            if (localMsg.getCallVar4() != null)  
            {
                callVarsMap.put(CallDataContext.CALLVAR4_INTEGER, localMsg.getCallVar4());
                hasNewData = true;
            }
            
            if (localMsg.getCallVar5() != null)  
            {
                callVarsMap.put(CallDataContext.CALLVAR5_INTEGER, localMsg.getCallVar5());
                hasNewData = true;
            }
            
            if (localMsg.getCallVar6() != null)  
            {
                callVarsMap.put(CallDataContext.CALLVAR6_INTEGER, localMsg.getCallVar6());
                hasNewData = true;
            }
            
            if (localMsg.getCallVar7() != null)  
            {
                callVarsMap.put(CallDataContext.CALLVAR7_INTEGER, localMsg.getCallVar7());
                hasNewData = true;
            }
            
            if (localMsg.getCallVar8() != null)  
            {
                callVarsMap.put(CallDataContext.CALLVAR8_INTEGER, localMsg.getCallVar8());
                hasNewData = true;
            }

            
            if (localMsg.getCallVar9() != null)  
            {
                callVarsMap.put(CallDataContext.CALLVAR9_INTEGER, localMsg.getCallVar9());
                hasNewData = true;
            }
            
            if (localMsg.getCallVar10() != null)  
            {
                callVarsMap.put(CallDataContext.CALLVAR10_INTEGER, localMsg.getCallVar10());
                hasNewData = true;
            }

            if (localMsg.getAccountCode() != null) {
                    callVarsMap.put(CallDataContext.ACCOUNT_NUMBER_INTEGER, localMsg.getAccountCode());
                    hasNewData = true;
            }
            
            // Wrap-up data is not put into the map; it only marks the request as carrying data and
            // is applied through setMultiWrapUp below.
            if (localMsg.getCallWrapupData() != null) {
                    hasNewData = true;
            }
            //For supporting Expanded UCCID's
            java.util.HashMap eccs = getMsg().getExpVars();
            // Expanded variables are stored as one nested map under a single key, and only when
            // that map has at least one entry.
            if ((eccs != null) && (eccs.size() > 0)) {
                    callVarsMap.put(CallDataContext.EXP_CALLVARIABLE_INTEGER, eccs);
                    hasNewData = true;
            }

	         if (hasNewData)
	         {
	                // The call-data context is fetched from CallDataContextMap using the string
	                // form of the application contact's implementation id.
	                com.cisco.call.CallContact appContact = ((com.cisco.call.CallContact)_newRmcmContact.getAppContact());
	                CallDataContext callDataContext = CallDataContextMap.instance().get(new ICDCallDataParameters(), appContact.getImplId().toString());
	                // Wrap-up data is passed here even when null, whenever some other field set
	                // hasNewData.
	                callDataContext.setMultiWrapUp(localMsg.getCallWrapupData());
	                callDataContext.setVariables(callVarsMap);
	         }

		}
		catch (ICDTelephonyException e)
		{
			String failErrorText = "ICDTelephonyException from conference call " + e.getMessage();
			int failureCode = ACMILookup.getFailureCode(e);
			int errorCode    = ACMILookup.getErrorCode(e);
			// This one error code is replaced by 88043 with a fixed explanatory text; any other
			// code from ACMILookup is passed through unchanged.
			if (errorCode == -1932787467) {
				errorCode = 88043;
				failErrorText = "Conference is unavailable. This might be due to the logical partitioning policy." +
				" The call might have been conferenced to a PSTN, which is not supported. Contact your administrator for help.";
			}

			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
			postFailMsg(failMsg);
			return;
		}
		catch (Exception e)
		{
			// Any other exception, including runtime ones from the lookups or the call-data step,
			// is reported with codes 0 and 0.
			String failErrorText = "Generic Exception from conference call " + e.getMessage();
			int failureCode = 0;
			int errorCode    = 0;

			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(), failureCode, errorCode, failErrorText, getMsg().getSocket());
			postFailMsg(failMsg);
			return;
		}
	}
	//--------------------------------------------------------------------------------------------------------
}
