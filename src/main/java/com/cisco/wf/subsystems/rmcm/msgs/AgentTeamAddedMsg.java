/*
 * Notification that an agent team was added, carrying the team id through AgentTeamMsg and the new
 * TeamData for the receiver.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.admin.iaq.TeamData;

public class AgentTeamAddedMsg extends AgentTeamMsg {
	/**
	 * Agent Team data.
	 */
	private TeamData 	teamData = null;

	/**
	 * Constructor.
	 */
	public AgentTeamAddedMsg( int id, TeamData teamData) {
		// Code 56; the deleted and updated team messages use 57 and 58.
		super(56, id);
		this.teamData = teamData;
	}
	/**
	 * Get Agent Team data.
	 */
	public TeamData getTeamData() {
		return this.teamData;
	}

	public String getDescription() {
		return("AgentTeamAddedMsg (Team Id:" + getTeamId() + ")");
	}
}
