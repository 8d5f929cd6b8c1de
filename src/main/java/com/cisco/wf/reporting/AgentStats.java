package com.cisco.wf.reporting;

import java.io.Serializable;

/**
 * Statistics holder identified by an agent ID.
 */
public class AgentStats implements Serializable{
	
	/**
	 * Changing this value breaks deserialization of instances serialized earlier.
	 */
	private static final long serialVersionUID = -195834997272903397L;
	
	/** The agent ID **/
	private String agentId;
	
	public AgentStats(String agentId) {
		this.agentId = agentId;
	}

	public String getAgentId() {
		return agentId;
	}

}
