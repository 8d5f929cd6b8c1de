package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIAgentTeamConfigEvent;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.AbstractList;

/**
 * Config event for one team. The peripheral, team and operation codes are passed through to the
 * client message unchanged.
 */
public class CTIAgentTeamConfigEventMsg extends CTIMgrConfigEventMsg
{

	private AbstractList agents;
	private final int peripheralID;
	private final int teamID;
	private final int configOperation;

	/**
	 * Constructor
	 * @param cTISocket
	 * @param peripheralID
	 * @param teamID
	 * @param configOperation
	 * @param agents, list of the team's agents
	 */
	public CTIAgentTeamConfigEventMsg(Socket cTISocket, int peripheralID, int teamID, int configOperation, AbstractList agents)
	{                  
		super(128, cTISocket);

		this.peripheralID=peripheralID;
		this.teamID=teamID;
		this.configOperation=configOperation;
		// The list is stored by reference, so later changes to it show in the converted message
		// and in the member count.
		this.agents = agents;


	}

	/**
	 * Converts the CTIMsg to a CRACTIMsg so it can be sent to the client
	 * @return a CRACTIAgentTeamConfigEvent
	 */
	@Override
	public CRACTIMessage convertToCRACTIMsg() throws IOException
	{
		return new CRACTIAgentTeamConfigEvent(peripheralID, teamID, configOperation, agents);    
		
	}

	/**
	 * Get a description of the contents of this CTIMessage
	 * @return description
	 */
	@Override
	public String getDescription()
	{
		// A null agent list is reported as zero members.
		return "AGENT_TEAM_CONFIG_EVENT "+super.getDescription() + 
													   "PeripheralID = " + peripheralID + 
													   ", TeamID = " + teamID + 
													   ", ConfigOperation = "  + configOperation + 
													   ", NumberOfMembers = " + (agents != null ? agents.size() : 0);
	}
}
