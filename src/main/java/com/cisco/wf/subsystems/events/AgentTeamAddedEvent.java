/*
 * Marks an agent team as added by fixing the event identifier to TEAM_ADDED.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.AgentTeam;

public class AgentTeamAddedEvent extends AgentTeamEvent {
	public AgentTeamAddedEvent(AgentTeam src) {
		super(src, TEAM_ADDED);
	}
}
