/*
 * Wraps a single voice CSQ name as a serializable entry for the agent CSQ list in
 * VoiceCSQDetailsStats.
 */
package com.cisco.wf.reporting;

import java.io.Serializable;

public class VoiceCSQStats implements Serializable
{

	private static final long serialVersionUID = -1739216306774900349L;
	private String agentVoiceCSQName;

	public VoiceCSQStats(String agentVoiceCSQName)
	{
		super();
		this.agentVoiceCSQName = agentVoiceCSQName;
	}

	public String getAgentVoiceCSQName() {

		return this.agentVoiceCSQName;
	}
}
