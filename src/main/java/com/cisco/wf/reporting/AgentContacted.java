/*
 * Pairs an agent identifier with the queued flag and last wait time passed to TargetContacted.
 */
package com.cisco.wf.reporting;

final public class AgentContacted extends TargetContacted {
	private String agentID;
	public AgentContacted(String agentID, boolean isQueued,  long lastTimeWaited) {
		super(isQueued, lastTimeWaited);
		this.agentID = agentID;
	}
	public String getAgentID(){
		return agentID;
	}
}
