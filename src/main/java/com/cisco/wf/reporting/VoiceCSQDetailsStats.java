/*
 * Carries one agent's reporting row: identity, current state with its duration and reason code,
 * skill group, and the voice CSQ entries tied to the agent. Values are set once through the
 * constructor and read back through getters, with no setters. Gson maps fields directly, so JSON
 * keys follow field names, not getter names.
 */
package com.cisco.wf.reporting;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VoiceCSQDetailsStats implements Serializable
{
	private static final long serialVersionUID = -2289695488322548948L;
	private String agentId;
	private String agentName;
	private String agentState;
	private String skillGroup;
	private long agentStateDuration;
	private int reasonCode;

	/**
	 * Gson reads and writes this list under this key instead of the field name; the getter returns
	 * the same list reference that was stored.
	 */
	@SerializedName("AgentVoiceCSQNames")
	private List<VoiceCSQStats> agentVoiceCSQNames;

	public VoiceCSQDetailsStats( String agentId, String agentName, String agentState, String skillGroup, long agentStateDuration,
					  int reasonCode, List<VoiceCSQStats> agentVoiceCSQNames )
	{
		super();
		this.agentId = agentId;
		this.agentName = agentName;
		this.agentState = agentState;
		this.skillGroup = skillGroup;
		this.agentStateDuration = agentStateDuration;
		this.reasonCode = reasonCode;
		this.agentVoiceCSQNames = agentVoiceCSQNames;
	}

	public String getVoiceCSQAgentId()
	{
		return this.agentId;
	}

	public String getVoiceCSQAgentName()
	{
		return this.agentName;
	}

	public String getVoiceCSQAgentState()
	{
		return this.agentState;
	}

	public String getSkillGroup()
	{
		return this.skillGroup;
	}

	public long getVoiceCSQAgentStateDuration()
	{
		return this.agentStateDuration;
	}

	public int getVoiceCSQAgentStateReasonCode()
	{
		return this.reasonCode;
	}

	public List<VoiceCSQStats> getAgentVoiceCSQNames()
	{
		return this.agentVoiceCSQNames;
	}
}
