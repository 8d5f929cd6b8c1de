/*
 * Mutable holder that pairs an agent's id and DN with the client socket the agent came in on and
 * an optional alternate Finesse socket; setters let any of these be replaced after construction.
 */
package com.cisco.wf.subsystems.ctiserver;

import java.net.Socket;

/**
 * The agent info object. Encapsulates the agent information together with its client socket.
 */
public class AgentInfo
{
	
	private String agentID;
	private String agentDN;
	private Socket socket;
	private Socket alternateFinesseSocket;	//Finesse socket that this agent handles messages on
	
	/**
	 * The alternate Finesse socket starts null and is set only through its setter.
	 */
	public AgentInfo(String agentID, String agentDN, Socket s)
	{
		this.agentID = agentID;
		this.agentDN = agentDN;
		this.socket = s;
	}

	public void setAgentID(String agentID)
	{
		this.agentID = agentID;
	}

	public void setAgentDN(String agentDN)
	{
		this.agentDN = agentDN;
	}

	public String getAgentID()
	{
		return agentID;
	}

	public String getAgentDN()
	{
		return agentDN;
	}
	
	public Socket getSocket()
	{
		return socket;
	}
	
	public void setSocket( Socket socket)
	{
		this.socket = socket;
	}

	public Socket getAlternateFinesseSocket()
	{
		return alternateFinesseSocket;
	}

	public void setAlternateFinesseSocket(Socket alternateFinesseSocket)
	{
		this.alternateFinesseSocket = alternateFinesseSocket;
	}

	@Override
	public String toString()
	{
		// Sockets print through their own toString, so a socket that was never set appears as
		// null.
		return "AgentInfo [agentID=" + agentID + ", agentDN=" + agentDN + ", socket=" + socket
				+ ", alternateFinesseSocket=" + alternateFinesseSocket + "]";
	}
}
