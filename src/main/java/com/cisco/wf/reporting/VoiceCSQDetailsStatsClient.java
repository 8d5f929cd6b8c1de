/*
 * Holds one agent's row for a voice CSQ detail report: agent id and name, state, skill group,
 * state duration, a display reason and a list of per-CSQ stats, each exposed to Gson. The
 * constructor stores the numeric reason as text and then resolves that text to a cached label, so
 * the reason has to be set before the lookup runs. hasSameStats then compares rows on identity,
 * state and that resolved reason only.
 */
package com.cisco.wf.reporting;

import com.cisco.wf.reasoncode.ReasonCodeCache;
import com.google.common.base.Optional;
import com.google.common.collect.ComparisonChain;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class VoiceCSQDetailsStatsClient implements Serializable, IAQStatsClient {
	
	
	private static final long serialVersionUID = -2289695488322548948L;

	public VoiceCSQDetailsStatsClient(String agentId, String agentName,
			String agentState, String skillGroup,long agentStateDuration,
			int reason,List<AgentVoiceCSQNameStats> stats) {
		this.agentId = agentId;
		this.agentName = agentName;
		this.agentState =agentState;
		this.skillGroup = skillGroup;
		this.agentStateDuration=agentStateDuration;
		// The int code is turned into text first because findAndSetReasonLabel both reads and
		// overwrites this same field.
		this.reason=String.valueOf(reason);
		this.agentVoiceCSQNames=stats;
		findAndSetReasonLabel();
	}
	
	@Expose
	private String agentId;
	@Expose
	private String agentName;
	@Expose
	private String agentState;
	@Expose
	private String skillGroup;
	@Expose
	private long agentStateDuration;	
	@Expose
	private String reason;
	
	/**
	 * Serialized under the key "AgentVoiceCSQNames" rather than under the field name.
	 */
	@Expose @SerializedName("AgentVoiceCSQNames")
	private List<AgentVoiceCSQNameStats> agentVoiceCSQNames;
	
	public String getVoiceCSQAgentId() {
		return agentId;
	}

	public String getVoiceCSQAgentName() {
		return agentName;
	}

	public String getVoiceCSQAgentState() {
		return agentState;
	}
	
	public String getSkillGroup() {
		return skillGroup;
	}

	public long getVoiceCSQAgentStateDuration(){
		return agentStateDuration;
	}
	
	public String getVoiceCSQAgentStateReason(){
		return reason;
	}
	
	public List<AgentVoiceCSQNameStats> getAgentVoiceCSQNames(){
		return agentVoiceCSQNames;
	}
	
	/**
	 * Looks up a label for the pair (agentState, reason code), and a label that is found replaces
	 * the code. With no label, a code of 0 becomes "", while a code of 32 stays "32".
	 */
	private void findAndSetReasonLabel() {
	  Optional<String> reasonLabel =
	      ReasonCodeCache.INSTANCE.fetchLabelFromCache(agentState,reason);
	  if(reasonLabel.isPresent()){
	    reason=reasonLabel.get();
	  }
	  /* A reason code of 0 is shown as an empty reason */
	  if("0".equals(reason))
	  {
		  reason="";
	  }  
    }
	
	@Override
	public <T extends IAQStatsClient> boolean hasSameStats(T o) {
		if (o == null || !(o instanceof VoiceCSQDetailsStatsClient)) {
			return false;
		}
		if (o == this) {
			return true;
		}
		VoiceCSQDetailsStatsClient that = (VoiceCSQDetailsStatsClient) o;

		// Only name, id, state and reason are compared. Skill group, state duration and the CSQ
		// list are ignored, so two rows that differ only in those count as the same. The first
		// non-zero comparison decides the result, but only a result of zero is used here.
		int compare = ComparisonChain.start()
				.compare(getVoiceCSQAgentName(), that.getVoiceCSQAgentName())
				.compare(getVoiceCSQAgentId(),that.getVoiceCSQAgentId())
				.compare(getVoiceCSQAgentState(),that.getVoiceCSQAgentState())
				.compare(getVoiceCSQAgentStateReason(),that.getVoiceCSQAgentStateReason())
				.result();

		return compare == 0;
	}	
			
}
