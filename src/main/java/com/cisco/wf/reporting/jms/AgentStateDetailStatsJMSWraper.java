/*
 * Wraps one AgentStateDetailStats record with an id and an operation string; Gson writes the
 * record under the key "AgentStateDetailStats".
 */
package com.cisco.wf.reporting.jms;

import com.cisco.wf.reporting.AgentStateDetailStats;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AgentStateDetailStatsJMSWraper implements Serializable{
	/**
	 * Java serialization checks this value when reading a stream, so changing it makes earlier
	 * serialized instances of this class unreadable.
	 */
	private static final long serialVersionUID = -6494522797108745564L;
		
	private String id;
	
	private String operation;
	
	@SerializedName("AgentStateDetailStats")
	private AgentStateDetailStats agentStateDetailStats;
	
	public AgentStateDetailStatsJMSWraper(String id, String operation, AgentStateDetailStats as) {
		this.id = id;
		this.operation = operation;
		this.agentStateDetailStats = as;
	}
	
	public String getID() {
		return id;
	}
	
	public String getOperation() {
		return operation;
	}
	
	public AgentStateDetailStats getAgentStateDetailStats() {
		return agentStateDetailStats;
	}
	
}
