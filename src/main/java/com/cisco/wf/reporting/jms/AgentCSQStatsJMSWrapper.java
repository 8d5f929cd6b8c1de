/*
 * Pairs one AgentCSQStats record with an id and an operation string; Gson writes the record under
 * the JSON key "AgentCSQStats", while id and operation keep their field names.
 */
package com.cisco.wf.reporting.jms;

import com.cisco.wf.reporting.AgentCSQStats;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AgentCSQStatsJMSWrapper implements Serializable{
	private static final long serialVersionUID = -5378845759292763317L;
	private String id;
	private String operation;
	
	@SerializedName("AgentCSQStats")
	private AgentCSQStats agentCSQStats;
	
	/**
	 * All three values are stored as given, and none is checked for null.
	 */
	public AgentCSQStatsJMSWrapper(String id, String operation, AgentCSQStats as) {
		this.id = id;
		this.operation = operation;
		this.agentCSQStats = as;
	}
	
	public String getAgentCSQStatsId() {
		return id;
	}
	
	public String getOperation() {
		return operation;
	}
	
	public AgentCSQStats getAgentCSQStats() {
		return agentCSQStats;
	}
}
