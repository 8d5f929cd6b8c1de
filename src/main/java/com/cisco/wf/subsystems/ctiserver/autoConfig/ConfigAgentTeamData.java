/*
 * Carries one team member as built by getTeam: an id, an agent type flag and a member type, plus a
 * state, a time in state and a long id for members created through the six-argument constructor.
 */
package com.cisco.wf.subsystems.ctiserver.autoConfig;

public class ConfigAgentTeamData {
	/*-----------------------------------------------------------------------------*/
	/* access: */
	/*-----------------------------------------------------------------------------*/
	public static final int REGULAR_AGENT = 0;
	/**
	 * Apart from 0, the values are distinct bits, and the same constants serve both as agent type
	 * and as member type.
	 */
	public static final int PRIMARY_SUPERVISOR = 1;
	public static final int TEMPORARY_AGENT = 2;
	public static final int SECONDARY_SUPERVISOR = 4;

	public String getAgentID() {
		return (agentId);
	}

	public int getAgentFlags() {
		return (agentFlag);
	}

	public int getAgentState() {
		return (agentState);
	}

	public int getAgentStateDuration() {
		return (agentStateDuration);
	}

	/**
	 * Temporary members are built with the short constructor, which leaves agentIdLong null, so
	 * for them agentId is returned instead.
	 */
	public String getAgentIDLong() {
		if (memberType == TEMPORARY_AGENT)
			return (agentId);
		else
			return (agentIdLong);

	}// getAgentIDLong()

	public int getMemberType() {
		return (memberType);
	}

	/*-----------------------------------------------------------------------------*/
	/* create: */
	/*-----------------------------------------------------------------------------*/
	ConfigAgentTeamData(String agent_id, int agent_flag, int agent_state, int agent_state_duration, String agent_id_long, int memberType) {
		// Every field is assigned as given; the type values are not checked.
		agentId = agent_id;
		agentFlag = agent_flag;
		agentState = agent_state;
		agentStateDuration = agent_state_duration;
		agentIdLong = agent_id_long;
		this.memberType = memberType;

	}// ConfigAgentTeamData()

	// state, state duration and long id stay unset here
	ConfigAgentTeamData(String agent_id, int agent_flag, int memberType) {
		agentId = agent_id;
		agentFlag = agent_flag;
		this.memberType = memberType;

	}// ConfigAgentTeamData()

	/*-----------------------------------------------------------------------------*/
	/* privates: */
	/*-----------------------------------------------------------------------------*/
	private String agentId;
	private int agentFlag;

	private int agentState;
	private int agentStateDuration;

	private String agentIdLong;
	private int memberType;

}// ConfigAgentTeamData
