package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIAgentStateEvent;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;

import java.net.Socket;
import java.util.AbstractList;

/**
 * Agent state event built from RM/CM agent data. Only the state, extension, agent ID, counters and
 * CSQ lists vary; the other fields sent to the client are fixed final values.
 */
public class CTIAgentStateEventMsg extends CTIMgrAgentEventMsg
{
	private int monitorID = -1;
	private final int peripheralID =1;
	private int sessionID=0 ;
	private final int peripheralType = 21;
	private int stateDuration=0;
	private int skillGroupNumber=-1;
	private final int skillGroupID=-1;
	private final int skillGroupPriority=0;
	private int agentState=-1;
	private int eventReasonCode=-1;
	private final int MRDid=1;
	private final int numTasks=0;
	private final int agentMode=0;
	private final int maxTaskLimit=0;
	private final int ICMAgentID=0;
	private final int agentAvailabilityStatus=1;
	private final String CTIClientSignature=null; 
	private String agentExtension=null;
	private final String agentInstrument=null;
	private String agentID_Long=null;
	/**
	 * Never assigned, so every converted event carries -1 here.
	 */
	private int duration=-1;
	private boolean isForced=false;
	/**
	 * Both lists stay null with the skill-group constructor, and convertToCRACTIMsg uses that to
	 * choose the message form.
	 */
	private AbstractList loginCSQs=null ;
	private AbstractList logoutCSQs=null ;

	/**
	 * Constructor
	 * @param monitorID, the session id
	 * @param stateDuration, the time this agent stays in the same state
	 * @param agentState, the agent's state
	 * @param eventReasonCode, the reason for event
	 * @param agentExtension, agent extension
	 * @param agentID_Long, agent id in String 
	 * @param skillGroupNumber, agent's skill group
	 * @param cTISocket, the ctiserver socket
	 * @throws IllegalArgumentException, if agent extension or agent id are null
	 */
	public CTIAgentStateEventMsg(
		int monitorID,
		int stateDuration,				
	        int agentState,
		int eventReasonCode,
		String agentExtension,		
		String agentID_Long,
		int skillGroupNumber,
		Socket cTISocket)                 
	throws IllegalArgumentException
	{
		// The extension and agent ID reach the superclass before the null checks below run.
		super(30,
			  agentExtension,      
	                  agentID_Long, 
			  cTISocket);
			  
		this.monitorID=monitorID;
		this.stateDuration=stateDuration;
		this.agentState=agentState;
		this.eventReasonCode=eventReasonCode;
		this.skillGroupNumber=skillGroupNumber;

		// A null extension or agent ID throws IllegalArgumentException, so a constructed instance
		// always has both set.
		if (agentExtension ==null)
		{
			throw new IllegalArgumentException("agentExtension is null.");
		}
		else
		{
			this.agentExtension=agentExtension;
		}
		if (agentID_Long ==null)
		{
			throw new IllegalArgumentException("agentID_Long is null.");
		}
		else
		{
			this.agentID_Long=agentID_Long;
		}
                  
	}

	/**
	 * Constructor
	 * @param monitorID, the session id
	 * @param stateDuration, the time this agent stays in the same state
	 * @param agentState, the agent's state
	 * @param eventReasonCode, the reason for event
	 * @param agentExtension, agent extension
	 * @param agentID_Long, agent id in String 
	 * @param loginCSQs, the CSQs the agent is logged into
	 * @param logoutCSQs, the CSQs the agent is logged out of
	 * @param cTISocket, the ctiserver socket
	 * @param isForced, whether the state change was forced
	 * @throws IllegalArgumentException, if agent extension or agent id are null
	 */
	public CTIAgentStateEventMsg(
		int monitorID,
		int stateDuration,				
	        int agentState,
		int eventReasonCode,
		String agentExtension,		
		String agentID_Long,
		AbstractList loginCSQs,
		AbstractList logoutCSQs,
		Socket cTISocket,
		boolean isForced)                 
	throws IllegalArgumentException
	{
		// Works like the first constructor, but skillGroupNumber is not set here and keeps its
		// default of -1.
		super(30,
			  agentExtension,      
	                  agentID_Long, 
			  cTISocket);
			  
		this.monitorID=monitorID;
		this.stateDuration=stateDuration;
		this.agentState=agentState;
		this.eventReasonCode=eventReasonCode;
		// Either list may be null. If both are null, conversion falls back to the skill-group
		// form.
		this.loginCSQs=loginCSQs; 
		this.logoutCSQs=logoutCSQs;

		if (agentExtension ==null)
		{
			throw new IllegalArgumentException("agentExtension is null.");
		}
		else
		{
			this.agentExtension=agentExtension;
		}
		if (agentID_Long ==null)
		{
			throw new IllegalArgumentException("agentID_Long is null.");
		}
		else
		{
			this.agentID_Long=agentID_Long;
		}
		this.isForced=isForced;
                  
	}

	public String getAgentExtension()
	{
	return agentExtension;
	}



	/**
	 * Converts the CTIMsg to a CRACTIMsg so it can be sent to the client
	 * @return a CRACTIAgentStateEvent
	 */
	@Override
	public CRACTIMessage convertToCRACTIMsg()
	{
                // If both lists are null, the skill-group form is used. If either is non-null, the
                // CSQ form is used and the other list is passed through even when null. The raw
                // state goes through convertRmCmStateToAcmiState for both the reported and the
                // actual state, and getNextStateFromRmCmState supplies the next state.
                if ((loginCSQs==null) && (logoutCSQs==null))	
			return new CRACTIAgentStateEvent(				       				      
											 monitorID,     //session id of the request that triggered this event
											 peripheralID,   //peripheral id
                                             sessionID,   //session id
                                             peripheralType,  //peripheral type
											 convertRmCmStateToAcmiState(agentState),	//reportedAgentState
											 stateDuration, 	      //reportedAgentState duration  = state duration
											 skillGroupNumber,	      //skill group number
											 skillGroupID,		      //skillgroupID=Not in use  -1: 
											 skillGroupPriority,      //skillGroupPriority=Not in use  0
											 convertRmCmStateToAcmiState(agentState),	//actual agent state
											 eventReasonCode,         //actual event reason code
											 MRDid,				//always 1
											 numTasks, 			      //always 0: the number of tasks on agent
											 agentMode,   	          //always 0	: ACD or shared mode
											 maxTaskLimit, 		      //always 0: Max task limit, 0 means unlimited
											 ICMAgentID,		      //always 0	:	 Not used now
											 agentAvailabilityStatus, //alway 1     : 1 means available; 0 means not available
											 CTIClientSignature, // string
											 agentID_Long,//agentID
										 	 agentExtension,//agentExtension
										 	 agentInstrument,
											 agentID_Long,//loginid
											 duration,
											 getNextStateFromRmCmState(agentState)
											);
											
		else
			return new CRACTIAgentStateEvent(				       				      
											 monitorID,     //session id of the request that triggered this event
											 peripheralID,   //peripheral id
                                             sessionID,   //session id
                                             peripheralType,  //peripheral type
                                             stateDuration, 	      //reportedAgentState duration  = state duration
											 loginCSQs,
											 logoutCSQs, 
											 convertRmCmStateToAcmiState(agentState),	//actual agent state
											 eventReasonCode,         //actual event reason code
											 MRDid,				//always 1
											 numTasks, 			      //always 0: the number of tasks on agent
											 agentMode,   	          //always 0	: ACD or shared mode
											 maxTaskLimit, 		      //always 0: Max task limit, 0 means unlimited
											 ICMAgentID,		      //always 0	:	 Not used now
											 agentAvailabilityStatus, //alway 1     : 1 means available; 0 means not available
											 CTIClientSignature, // string
											 agentID_Long,//agentID
										 	 agentExtension,//agentExtension
										 	 agentInstrument,
											 agentID_Long,//loginid
											 duration,
											 getNextStateFromRmCmState(agentState)
											);
											
	}
	/**
	 * Get a description of the contents of this CTIMessage
	 * @return description
	 */
	@Override
	public String getDescription()
	{
		// Logs the raw RM/CM state, not the converted ACMI value.
		String description = "AGENT_STATE_EVENT: " + super.getDescription() +
			", monitorID = " + monitorID + 
			", stateDuration = " + stateDuration + 
			", agentstate = " + CRACTIMessageConstants.AGENT_STATE_CODE.toString(agentState) + 
			", eventreasoncode = " + eventReasonCode + 
			", agentID = " + agentID_Long + 
		        ", agentExtension = " + agentExtension + 
        		", agentID_Long = "+ agentID_Long;
		return description;
	}
	public int getAgentState()
	{
		return agentState;
	}

	public boolean getForcedFlag()
	{
		return isForced;  
	}
	

	/**
	 * Gets the next ACMI agent state for an RM/CM agent state
	 * @param agentState
	 * @return the next ACMI agent state, or -1 if there is none
	 */
	private int getNextStateFromRmCmState(int agentState)
	{
		int nextAgentState;

		// Only four RM/CM states have a next state: 4 gives 3, 6 gives 5, 7 gives 2 and 12 gives
		// 1. Any other value gives -1.
		switch (agentState)
		{

			case 4:
				nextAgentState = 3;
				break;
			case 6:
				nextAgentState = 5;
				break;
			case 7:
				nextAgentState = 2;
				break;
			case 12:
				nextAgentState = 1;
				break;
			default:
				nextAgentState = -1;
				break;
		}

		return (nextAgentState);
	}
	

	/**
	 * Converts an RM/CM agent state into an ACMI agent state
	 * @param agentState
	 * @return the equivalent ACMI agent state
	 */
	private int convertRmCmStateToAcmiState(int agentState)
	{
		// States 0 to 5 pass through unchanged. 6, 7 and 12 all become 4, and 11 becomes 8.
		// Anything else, including negative values, becomes 2. For example, state 12 is sent as 4
		// with a next state of 1.
		switch (agentState)
		{
		case 0:
			agentState = 0;
			break;
		case 1:
			agentState = 1;
			break;
		case 2:
			agentState = 2;
			break;
		case 3:
			agentState = 3;
			break;
		case 4:
			agentState = 4;
			break;
		case 5:
			agentState = 5;
			break;
		case 6:
			agentState = 4;
			break;
		case 7:
			agentState = 4;
			break;
		case 11:
			agentState = 8;
			break;
		case 12:
			agentState = 4;
			break;
		default:
			agentState = 2;
			break;
		}

		return (agentState);
	}	
	
}
