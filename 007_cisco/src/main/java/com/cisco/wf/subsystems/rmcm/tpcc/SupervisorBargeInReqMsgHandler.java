package com.cisco.wf.subsystems.rmcm.tpcc;

import com.cisco.log.LogLevels;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIControlFailureMsg;
import com.cisco.wf.subsystems.rmcm.Agent;
import com.cisco.wf.subsystems.rmcm.CallContact;
import com.cisco.wf.subsystems.rmcm.CallContactID;
import com.cisco.wf.subsystems.rmcm.ICDCall;
import com.cisco.wf.subsystems.rmcm.ICDCallControlChannel;
import com.cisco.wf.subsystems.rmcm.ICDTelephonyException;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTIMgrTPCCReqMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISuperviseCallConfMsg;
import com.cisco.wf.subsystems.rmcm.msgs.cti.CTISupervisorBargeInReqMsg;

/*
 * Handles Supervisor Barge-In requests
 */
public class SupervisorBargeInReqMsgHandler extends TPCCReqMsgHandler 
                                            implements TPCCCallback,
                                                       LogLevels, LogRealTimeFailures {
    private final String thisClassName = "SupervisorBargeInReqMsgHandler";
    private ICDCall _icdCall = null;
    private Agent _supervisorAgent = null;
    private Agent _agent = null;
    private int _agentConnCallId;
    private CallContact _rmcmContact = null;
    private volatile CallContact _newRmCmContact = null;

    private ICDCallControlChannel _channel = null;
    private ICDCallControlChannel _newChannel = null;
    /**
     * The catch blocks restore this value onto the original contact only when it is not -1.
     */
    private int _oldCallType = -1;
    
    //States
    static final int  INITIATING_CONSULT_CALL = 1;
    static final int  HAVE_CALL_ID = 2;
    static final int  WAIT_FOR_SESSION_OFFERED = 3;
    static final int  SESSION_OFFERED = 4;
    static final int  WAIT_FOR_SESSION_ACTIVE = 5;
    static final int  SESSION_ACTIVE = 6;

    /**
     * 0 means no step has started. The finally block in runHandler compares against HAVE_CALL_ID,
     * so the state constants must stay in ascending order of progress.
     */
    private volatile int _state = 0; 
    
    /*
     * Constructor which takes in a CTISupervisorBargeInReqMsg
     */
    public SupervisorBargeInReqMsgHandler(CTIMgrTPCCReqMsg msg) {
        super(msg);
    }
 
    /*
     * handle() method validates the incoming message and
     * checks if the input parameters are valid. If they are, 
     * then it posts a task to the TPCCMsgProcessor thread pool
     * to invoke the processing of the CTISupervisorBargeInReqMsg
     */
    @Override
    public void handle() throws Exception {
        if ((super._rmLog != null) && (super._rmLog.isEnabled(XDEBUG4))) { 
            final String msgDescription = "Invoked " + thisClassName +".handle() : " +
            					    "Input Message: " +getMsg().getDescription();
            super._rmLog.debug(XDEBUG4, msgDescription); 
        }
        
        //Get the agent
        _agent = getAgent(getMsg().getAgentDevice());
        // Validation failures here are posted directly and no task is queued, so runHandler only
        // runs with _agent and _agentConnCallId set.
        if( _agent == null) {
            CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
                    256,
                    8,
                    "Invalid Agent Device Specified",
                    getMsg().getSocket());
            postFailMsg(failMsg);
            return;
        } 
        
        //Make sure AgentConnectionCallID is not null
        _agentConnCallId = getMsg().getAgentConnectionCallID();
        // -1 marks a missing agent connection call ID.
        if(_agentConnCallId == -1) {
        	CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
        			0,
        			6,
        			"AgentConnectionCallID is Null",
        			getMsg().getSocket());
        	postFailMsg(failMsg);
        	return;
        }
        
        //Get the message processor instance and submit the task to it
        TPCCMsgProcessor.getInstance().execute("SupervisorBargeInReqMsgHandler", this);
    } 
    
    /*
     * getMsg() method returns the message as a CTISupervisorBargeInReqMsg
     */
    public CTISupervisorBargeInReqMsg getMsg() {
        // The cast holds only when the handler was built from a CTISupervisorBargeInReqMsg, which
        // TPCCMsgProcessor does by matching class names.
        return (CTISupervisorBargeInReqMsg)super._msg;
    }

    /**
     * This method does the actual work of processing the msg.
     * It consults the supervisor, waits for the callback events,
     * answers and conferences the call, and then posts a
     * CTISuperviseCallConfMsg or a CTIControlFailureMsg
     */
    @Override
    public void runHandler() { 
    	// Stays empty until a call ID exists. The finally block deregisters only once _state
    	// reaches HAVE_CALL_ID, so this empty value is never passed to deregistTPCCCallback.
    	String newCallId = "";
    	long sleepInterval = 500; //ms
    	// sleepTimes starts at 1 and each loop stops at 21, so each wait is at most 20 sleeps of
    	// 500 ms, about 10 seconds.
    	int sleepTimes = 1; //Number of times to Sleep
    	// This is also the loop flag. It stays true until the awaited state is seen, so true after
    	// a loop means a timeout.
    	boolean sendFailConf = true;
    	try {
    		String agentDeviceId = getMsg().getAgentDevice();
    		// The contact must belong to the agent device on the requested connection call ID.
    		_rmcmContact = getRmCmCallContact(agentDeviceId, _agentConnCallId);
    		if(_rmcmContact == null) {
    			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
    					260,
    					8,
    					"Invalid Contact specified",
    					getMsg().getSocket());
    			postFailMsg(failMsg);
    			return;	    			
    		}
    		
    		// The supervisor comes from the agent's team, not from the request.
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
    		//Supervisor Agent / Supervisor Is same as Agent. Return a failure
    		if(supervisorId.equalsIgnoreCase(_agent.getID())) {
    			CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
    					260,
    					8,
    					"SupervisorID: " + supervisorId + " and agentID: " + _agent.getID()  + " are same. "
    					+ "Supervisor Barge-in is not allowed.",
    					getMsg().getSocket());
    			postFailMsg(failMsg);
    			return;	    			    			
    		}
    		
    		//Check state of the Supervisor Agent
    		int _superState = _supervisorAgent.getState();
            // Only supervisor states 2 and 3 are accepted here. Intercept also accepts 4 and 5.
            if( _superState != 3 &&  _superState != 2)
            {
            	String failStr = "Supervisor Id: " + _supervisorAgent.getID() + " current state: " + _superState +
            	" does not allow accepting barge-in requests";
                CTIControlFailureMsg failMsg = new CTIControlFailureMsg(getMsg().getInvokeId(),
                		                                              33,
                		                                              88027,
                		                                              failStr,
                		                                              getMsg().getSocket());
                postFailMsg(failMsg);
                return;
            }
    		
    		//We are successful so far in validating the input parameters
    		//Lets try to do a consult conference to the supervisor agent
            String supervisorDN = _supervisorAgent.getIaqExtension();
            // _state is advanced before each step so that getStateAsString in failure texts shows
            // how far the request got.
            _state = INITIATING_CONSULT_CALL;
            _icdCall = ICDCallControlChannel.createICDCall();
            CallContactID cid = new CallContactID(_icdCall.getCallId());
            newCallId = cid.toString();
            _state = HAVE_CALL_ID;
            // Registering before the consult means an event for this call ID that arrives while
            // consult is still running is not missed.
            _supervisorAgent.registTPCCCallback(newCallId, this);
    		_channel = _rmcmContact.getICDCallControlChannel();
            // We wait for SESSION_OFFERED state change
            _state = WAIT_FOR_SESSION_OFFERED;
    		// The outcome is awaited through tpccCallback rather than taken from this call.
    		ICDCallControlChannel.consult(supervisorDN, agentDeviceId, _icdCall, Integer.toString(_agentConnCallId), true);
            // Polls _state, which tpccCallback sets to SESSION_OFFERED. The continue skips the
            // sleep, and the loop then ends on its next check.
            while (sleepTimes < 21 && sendFailConf) {
                if (_state == SESSION_OFFERED) {
                	sendFailConf = false;
                    continue;
                }
                try {
                    Thread.sleep(sleepInterval); // Sleep for sleepInterval msecs
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                sleepTimes ++;
            }
            
            //The SESSION_OFFERED event did not arrive in time
            if(sendFailConf) {
            	String failErrorText = "Error from Supervisor Barge-In request." +
						" State of the request during failue: " + getStateAsString() + 
						" Failed to get notification from Supervisor agent after Consult" ;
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
            
            //Deregister and register the callback again for the answer phase
            if (_supervisorAgent != null) {
                // Re-registers under the same call ID for the answer phase. The finally block
                // removes it again.
                _supervisorAgent.deregistTPCCCallback(newCallId);
            }
            _supervisorAgent.registTPCCCallback(newCallId, this);
            
            //Now we will be answering the call and then join the consult call
            sleepTimes = 1;
            sendFailConf = true;
    		//Get the new ICDCallControlChannel. Dont use the old channel as it may not be valid now
            _newChannel = _newRmCmContact.getICDCallControlChannel();
            _state = WAIT_FOR_SESSION_ACTIVE;
    		// Answers the consult call at the supervisor's extension, using the new call's ID.
    		_newChannel.answer(supervisorDN, cid.intValue());
    		
            //Lets wait for the SESSION_ACTIVE event
            while (sleepTimes < 21 && sendFailConf) {
                if (_state == SESSION_ACTIVE) {
                    sendFailConf = false;
                    continue;
                }
                try {
                    Thread.sleep(sleepInterval); // Sleep for sleepInterval msecs
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    break;
                }
                sleepTimes ++;
            }
            
            //Something has failed and we didnt get the SESSION_ACTIVE event
            if(sendFailConf) {
            	String failErrorText = "Error from Supervisor Barge-In request." +
						" State of the request during failue: " + getStateAsString() + 
						" Failed to get notification from SupervisorAgent after answer" ;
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
            
            //Now lets do the conference
            _oldCallType = this._rmcmContact.getACMICallType();
            super._rmLog.debug(XDEBUG4,thisClassName + ": Call Type for rmcmContact pre-conference: "+_oldCallType);
            // Joins the consult call with the agent's original call.
            ICDCallControlChannel.conference(String.valueOf(cid.intValue()), agentDeviceId, Integer.toString(_agentConnCallId));
            // Call type 23 marks the contact as conferenced. SupervisorInterceptReqMsgHandler
            // refuses to run unless it finds this value.
            _rmcmContact.setACMICallType(23);
            super._rmLog.debug(XDEBUG4, thisClassName + ": Conference completed. Changed Call Type for rmcmContact: " + _rmcmContact + " from: " + _oldCallType  + " to: " + 23);
            // The confirmation carries the agent's original connection call ID, not the consult
            // call's ID.
            CTIMgrTPCCConfMsg confMsg = new CTISuperviseCallConfMsg(getMsg().getInvokeId(), 
            								getMsg().getAgentConnectionCallID(),
											0,
											convertDeviceId(getMsg().getAgentDevice()), getMsg().getSocket());
            postConfMsg(confMsg);
            

    	}
        catch(ICDTelephonyException e)
        {
        	_rmLog.debug(XDEBUG4,thisClassName + ": ICDTelephonyException ", e);
        	if (_oldCallType != -1)
        		_rmcmContact.setACMICallType(_oldCallType);
            String failErrorText = "Error from Supervisor Barge-In request." +
            					" State of the request during failue: " + getStateAsString() + 
            					" Description: " + e.getMessage();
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
    	catch(Exception e)
    	{
    		_rmLog.debug(XDEBUG4,thisClassName + ": Generic Exception ", e);
    		if (_oldCallType != -1)
        		_rmcmContact.setACMICallType(_oldCallType);
    		String failErrorText = "Generic Exception from Supervisor Barge-In call " + e.getMessage();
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
    	finally
    	{
    		//Deregister with the callback for this call
        	if (_supervisorAgent != null && _state >= HAVE_CALL_ID) {
                // This runs on every exit, including early returns and exceptions that occur after
                // the call ID was assigned.
                _supervisorAgent.deregistTPCCCallback(newCallId);
            }
    	}
    } 
    /*
     * Listens to the TPCC Callback events and modifies the internal state
     * @param eventType	Type of TPCC event that invoked this callback
     * @param obj			Object associated with this event. 
     */
    @Override
    public void tpccCallback(int eventType,
            Object obj) throws ICDTelephonyException 
    {
        // We look for the session offered event (9) then the session active event (10)
        if( _state == WAIT_FOR_SESSION_OFFERED && 
            eventType == 9)
        {
        	// An event is honored only in its matching wait state. Repeated, late or out-of-order
        	// events are ignored, so the state never moves backward or skips a phase.
            // The payload is cast to CallContact. runHandler answers on this contact's channel.
            _newRmCmContact = (CallContact) obj; 
        	_state = SESSION_OFFERED;
        } 
        else if(_state == WAIT_FOR_SESSION_ACTIVE  &&
                eventType == 10)
        {
        	// Replaces the contact with the one delivered with the active event.
        	_newRmCmContact = (CallContact) obj; 
        	_state = SESSION_ACTIVE;
        }
    }
    /*
     * Returns the state of this object as a string
     * @return String representing the state of this object
     */
    public String getStateAsString()
    {
        // State 0 and any unknown value give an empty string.
        String stateName = "";
        switch(_state)
        {
            case INITIATING_CONSULT_CALL: stateName = "INITIATING_CONSULT_CALL";
                break;
            case HAVE_CALL_ID: stateName = "HAVE_CALL_ID";
                break;
            case WAIT_FOR_SESSION_OFFERED: stateName = "WAIT_FOR_SESSION_OFFERED";
                break;
            case SESSION_OFFERED: stateName = "SESSION_OFFERED";
                break;
            case WAIT_FOR_SESSION_ACTIVE: stateName = "WAIT_FOR_SESSION_ACTIVE";
                break;
            case SESSION_ACTIVE: stateName = "SESSION_ACTIVE";
                break;
        }
        return stateName;
    }
}
