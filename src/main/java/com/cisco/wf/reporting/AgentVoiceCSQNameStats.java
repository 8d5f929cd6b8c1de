/*
 * Serializable holder for a single name string, fixed at construction.
 */
package com.cisco.wf.reporting;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class AgentVoiceCSQNameStats implements Serializable{
	
	private static final long serialVersionUID = -1739216306774900349L;
	/**
	 * Gson set to skip unannotated fields still includes this one.
	 */
	@Expose
	private String agentVoiceCSQName;
	
	public AgentVoiceCSQNameStats(String agentVoiceCSQName) {
		this.agentVoiceCSQName = agentVoiceCSQName;
	}

	public String getAgentVoiceCSQName() {
		return agentVoiceCSQName;
	}
}
