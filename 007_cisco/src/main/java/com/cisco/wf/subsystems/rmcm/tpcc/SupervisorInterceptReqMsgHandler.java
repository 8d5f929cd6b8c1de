/*
 * Validates a supervisor intercept request and, on success, takes the agent off a supervisor call
 * that a prior barge-in turned into a conference. handle() checks the agent device, the supervisor
 * connection call ID and the supervisor device, then queues this handler on the shared
 * TPCCMsgProcessor pool. The pooled work in runHandler relies on the _agent, _supervisorConnCallId
 * and _supervisorDevice fields that handle() fills, so handle() must succeed first. runHandler
 * sets the contact's call type to 24, clears the agent's connection and posts a
 * CTISuperviseCallConfMsg; any failure posts a CTIControlFailureMsg and restores the earlier call
 * type.
 */
package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISuperviseCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISupervisorInterceptReqMsg;

/*
 * Handles Supervisor Intercept requests
 */
public class SupervisorInterceptReqMsgHandler extends TPCCReqMsgHandler implements
                                           LogLevels, LogRealTimeFailures 
{
    private final String thisClassName = "SupervisorInterceptReqMsgHandler";
    private Agent _supervisorAgent = null;
    private Agent _agent = null;
    /**
     * -1 is the value handle() treats as "not supplied"; it is used as the call ID for both the
     * supervisor and the agent contact lookups.
     */
    private int _supervisorConnCallId;
    private String _supervisorDevice = null;
    private CallContact _rmcmContact = null;
    private ICDCallControlChannel _channel = null;
    /**
     * -1 means the call type has not been read yet; the catch blocks restore the call type only
     * after it changes from -1.
     */
    private int _oldCallType = -1;
    
    
    /*
     * Constructor which takes in a CTISupervisorInterceptReqMsg
     */
    public SupervisorInterceptReqMsgHandler(CTIMgrTPCCReqMsg msg) 
    {
        super(msg);
    }
 
    /*
     * handle() method validates the incoming message and
     * checks if the input parameters are valid. If they are, 
     * then it posts a task to the TPCCMsgProcessor thread pool
     * to invoke the processing of the CTISupervisorInterceptReqMsg
     */
    @Override
    public void handle() throws Exception {
        // The guard avoids building the description string when XDEBUG4 logging is off.
        if ((super._rmLog != null) && (super._rmLog.isEnabled(XDEBUG4))) { 
            final String msgDescription = "Invoked " + thisClassName +".handle() : " +
            					    "Input Message: " +getMsg().getDescription();
            super._rmLog.debug(XDEBUG4, msgDescription); 
        }
        
        //Get the agent
        _agent = getAgent(getMsg().getAgentDevice());
        // An unknown agent device ends the request here with a failure message, and nothing is
        // queued on the pool.
        if( _agent == null) {
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
                    256,
                    8,
                    "Invalid Agent Device Specified",
                    getMsg().getSocket());
            postFailMsg(failMsg);
            return;
        } 
        
        //Make sure supervisorConnectionCallID is not null
        _supervisorConnCallId = getMsg().getSupervisorConnectionCallID();
        if(_supervisorConnCallId == -1) {
        	CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
        			0,
        			6,
        			"SupervisorCallID is Null",
        			getMsg().getSocket());
        	postFailMsg(failMsg);
        	return;
        }

        //Make sure SupervisorDevice is not null
        _supervisorDevice = getMsg().getSupervisorDevice();
        // Only null is rejected; an empty device string passes this check and then fails the
        // extension comparison in runHandler.
        if(_supervisorDevice == null) {
        	CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
        			0,
        			6,
        			"Invalid Supervisor Device Specified",
        			getMsg().getSocket());
        	postFailMsg(failMsg);
        	return;
        }

        //Get the message processor instance and submit the task to it
        TPCCMsgProcessor.getInstance().execute("SupervisorInterceptReqMsgHandler", this);
    } 
    
    /*
     * getMsg() method returns the message as a CTISupervisorInterceptReqMsg
     */
    public CTISupervisorInterceptReqMsg getMsg() {
        return (CTISupervisorInterceptReqMsg)super._msg;
    }

    public void TPCCEventCallBack(int callbackEventType)
    {}
    /**
     * This method does the actual work of processing the msg.
     * It validates the supervisor and the conference call, clears the
     * agent's connection, and then posts a
     * CTISuperviseCallConfMsg or a CTIControlFailureMsg
     */
    @Override
    public void runHandler() { 
    	try{
    		// The supervisor is taken from the agent's team, not from the message; the message's
    		// device is only checked against this supervisor.
    		String supervisorId = _agent.getAgentTeam().getPrimarySupervisor();
    		_supervisorAgent = getAgentByLoginId(supervisorId);
    		if(_supervisorAgent == null) {
    			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
    					260,
    					8,
    					"Invalid SupervisorID " + supervisorId + " Specified.",
    					getMsg().getSocket());
    			postFailMsg(failMsg);
    			return;	    			
    		}

    		//Validate the supervisor device with agent's primarySupervisor extension
    		String supervisorDN = _supervisorAgent.getIaqExtension();
    		// The comparison ignores case. If the extension is null, the call throws a
    		// NullPointerException, which the generic catch turns into a failure; _oldCallType is
    		// still -1, so no restore happens.
    		if(supervisorDN.equalsIgnoreCase(_supervisorDevice) == false) {
    			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
    					260,
    					8,
    					"Agent's Supervisor Device: " + supervisorDN + " does not match " +
    					"the SupervisorDevice: " + _supervisorDevice + " passed in the " +
    					"SupervisorIntercept message." ,
    					getMsg().getSocket());
    			postFailMsg(failMsg);
    			return;	    			

    		}
    		
    		//Check state of the Supervisor Agent
    		int _superState = _supervisorAgent.getState();
            // States 2, 3, 4 and 5 are accepted, which is wider than the barge-in handler's 2 and
            // 3. For example, a supervisor in state 4 can intercept but could not have barged in.
            if( _superState != 3 &&  _superState != 2 &&
            	_superState != 4 &&  _superState != 5)
            {
            	String failStr = "Supervisor Id: " + _supervisorAgent.getID() + " current state: " + _superState +
            	" does not allow accepting intercept requests";
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
                		                                              33,
                		                                              88027,
                		                                              failStr,
                		                                              getMsg().getSocket());
                postFailMsg(failMsg);
                return;
            }
    		
    		// The supervisor must hold a contact on the given call ID, which proves the supervisor
    		// is in that call.
    		CallContact supervisorContact = getRmCmCallContact(_supervisorDevice, _supervisorConnCallId);
    		if(supervisorContact == null) {
    			String failErrorText = "Error processing Supervisor Intercept Call: Supervisor: " + 
    			_supervisorDevice +  " is not part of Supervisor Call: " + _supervisorConnCallId;
    			int failureCode = 0;
    			int errorCode = 0;

    			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
    					failureCode,
    					errorCode,
    					failErrorText,
    					getMsg().getSocket());
    			postFailMsg(failMsg);
    			return;
    		}
    		
    		String agentDevice = getMsg().getAgentDevice();
    		// The agent's contact is looked up with the supervisor's call ID, not an agent call
    		// ID, so both parties must share the one call.
    		_rmcmContact = getRmCmCallContact(agentDevice, _supervisorConnCallId);
    		if(_rmcmContact == null) {
    			String failErrorText = "Error processing Supervisor Intercept Call: Agent " + 
    			agentDevice +  " is not part of Supervisor Call " + _supervisorConnCallId;
    			int failureCode = 0;
    			int errorCode = 0;

    			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
    					failureCode,
    					errorCode,
    					failErrorText,
    					getMsg().getSocket());
    			postFailMsg(failMsg);
    			return;	    			
    		}

    		// The agent's own contact supplies the channel, and that channel then clears the
    		// agent's leg.
    		ICDCallControlChannel channel = _rmcmContact.getICDCallControlChannel();
    		if(channel == null) {
    			String failErrorText = "Error processing Supervisor Intercept Call: No call control channel found";
    			int failureCode = 0;
    			int errorCode = 0;

    			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
    					failureCode,
    					errorCode,
    					failErrorText,
    					getMsg().getSocket());
    			postFailMsg(failMsg);
    			return;	    			
    		}
    		//Is the call type correct ??
    		_oldCallType = _rmcmContact.getACMICallType();
    		// 23 is the type that SupervisorBargeInReqMsgHandler sets on the contact after its
    		// conference. A contact still holding any other type, such as one barge-in never
    		// reached or one already set to 24 by an earlier intercept, is rejected.
    		if (_oldCallType != 23)
    		{
    			String failErrorText = "Error processing Supervisor Intercept Call: " +
    			"Supervisor Call: " + _supervisorConnCallId +
    			" is not a conference call. A Supervisor barge-in needs to occur before a Supervisor Intercept Request is sent";
    			int failureCode = 0;
    			int errorCode = 0;

    			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
    					failureCode,
    					errorCode,
    					failErrorText,
    					getMsg().getSocket());
    			postFailMsg(failMsg);
    			return;	    			
    		}
    		
            // We will replace the existing callType with the new Intercept calltype while waiting 
            // for callClear on the channel for the supervisor.
            _rmcmContact.setACMICallType(24);
            // Only the agent device's connection is cleared, on the shared supervisor call ID.
            channel.clearConnection(agentDevice, Integer.toString(_supervisorConnCallId));
    		
    		// The confirmation carries the supervisor connection call ID from the request and the
    		// converted agent device.
    		CTIMgrTPCCConfMsg confMsg = new CTISuperviseCallConfMsg(getMsg().getInvokeId(), 
    				getMsg().getSupervisorConnectionCallID(),
    				0,
    				convertDeviceId(getMsg().getAgentDevice()), getMsg().getSocket());
    		postConfMsg(confMsg);
  
    	}
        catch(ICDTelephonyException e)
        {
        	// This restores the type read before the change, so a failed clear leaves the call
        	// marked as a conference again.
        	if (_oldCallType != -1)
        		_rmcmContact.setACMICallType(_oldCallType);
        	String failErrorText = "Supervisor Intercept failed. " +
            "ICDTelephonyException from clear Connection call " + e.getMessage();
        	int failureCode = 0;
        	int errorCode = 0;

        	CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
                    failureCode,
                    errorCode,
                    failErrorText,
                    getMsg().getSocket());
        	postFailMsg(failMsg);
        }
    	catch(Exception e)
    	{
    		// This also catches runtime faults raised after validation. The restore runs only when
    		// the type was already read, so an early fault leaves the contact untouched.
    		if (_oldCallType != -1)
        		_rmcmContact.setACMICallType(_oldCallType);	
    		String failErrorText = "Generic Exception from Supervisor Intercept call " + e.getMessage();
        	int failureCode = 0;
        	int errorCode = 0;

        	CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
                    failureCode,
                    errorCode,
                    failErrorText,
                    getMsg().getSocket());
        	postFailMsg(failMsg);
    	}
    	
    } 

}
