package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIAgentUpdatedEvent;
import com.cisco.Ged188.io.CRACTIMessage;

/**
 * Update notice that names one agent by its string ID. The updateType is passed through to the
 * client message.
 */
public class CTIAgentUpdatedEventMsg extends CTIMgrUpdateMsg
{

	private String agentID;


	/**
	 * Constructor
	 * @param updateType
	 * @param agentID
	 */                                    
	public CTIAgentUpdatedEventMsg(short updateType, String agentID)
	{
		super(68, null, null, updateType);		
		this.agentID= agentID;
	}
	/**
	 * @return agentID as String
	 */
	public String getAgentID()
	{
		return this.agentID;
	}

	/**
	 * Set agentID
	 * @param agentID
	 */
	public void setAgentID(String agentID)
	{
		this.agentID= agentID;
	}

	/**
	 * Converts the CTIMsg to a CRACTIMsg so it can be sent to the client
	 * @return a CRACTIAgentUpdatedEvent
	 */
	@Override
	public CRACTIMessage convertToCRACTIMsg()
	{
		// Reads agentID at call time, so a value set through setAgentID after construction is what
		// gets sent.
		return new CRACTIAgentUpdatedEvent(updateType, agentID);
	}


	/**
	 * Get a description of the contents of this CTIMessage
	 * @return description
	 */
	@Override
	public String getDescription()
	{
		return "AGENT_UPDATED_EVENT: " + super.getDescription() + "agentID: " + agentID;
	}		
}
