/*
 * Holds one AgentCallLogDetailStats record with an id and operation string; Gson writes the record
 * under "AgentCallLogDetailStats". Java serialization of the wrapper also requires the wrapped
 * record to be serializable.
 */
package com.cisco.wf.reporting.jms;

import com.cisco.wf.reporting.AgentCallLogDetailStats;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AgentCallLogDetailStatsJMSWrapper implements Serializable{
	private static final long serialVersionUID = -6494522797108745564L;
		
	private String id;
	
	private String operation;
	
	@SerializedName("AgentCallLogDetailStats")
	private AgentCallLogDetailStats agentCallLogDetailStats;
	
	/**
	 * Values are stored unchanged and may be null.
	 */
	public AgentCallLogDetailStatsJMSWrapper(String id, String operation, AgentCallLogDetailStats as) {
		this.id = id;
		this.operation = operation;
		this.agentCallLogDetailStats = as;
	}
	
	public String getID() {
		return id;
	}
	
	public String getOperation() {
		return operation;
	}
	
	public AgentCallLogDetailStats getAgentCallLogDetailStats() {
		return agentCallLogDetailStats;
	}
	
}
