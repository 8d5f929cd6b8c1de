/*
 * Carries one CSQ's real-time summary: its name, how many calls are waiting, its oldest-contact
 * value and the agents tied to it.
 */
package com.cisco.wf.reporting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * AgentCSQStats is used to place individual CSQ stats from RTDM for each CSQ under CSQ Summary.
 *
 */
public class AgentCSQStats implements Serializable{

	private static final long serialVersionUID = -6105176354510556922L;
	
	private String csqName;
	private long currentWaitingCalls;
	
	private long currentOldest;
	/**
	 * Gson writes this list under the key "AgentIds", so the JSON keeps that name even though each
	 * element is an AgentStats object.
	 */
	@SerializedName("AgentIds")
	private List<AgentStats> agentIds;
	
	public AgentCSQStats(String csqName, long currentOldest, long currentWaitingCalls, Vector<String> agentIds) {
		
		this.csqName = csqName;
		this.currentOldest = currentOldest;
		this.currentWaitingCalls = currentWaitingCalls;
		this.agentIds = new ArrayList<AgentStats>();

		// Wraps each agent id string in its own AgentStats entry, keeping the order of the given
		// vector.
		for(String agentId : agentIds){
			this.agentIds.add(new AgentStats(agentId));
		}		
		
	}
	
	public String getCsqName() {
		return csqName;
	}
	
	public long getCurrentOldest() {
		return currentOldest;
	}

	public List<AgentStats> getAgentIds() {
		return agentIds;
	}
	
	public long getCurrentWaitingCalls() {
		return currentWaitingCalls;
	}
}
