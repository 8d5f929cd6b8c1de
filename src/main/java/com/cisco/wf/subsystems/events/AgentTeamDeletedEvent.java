/*
 * Marks an agent team as deleted by fixing the event identifier to TEAM_DELETED.
 */
package com.cisco.wf.subsystems.events;

import com.cisco.wf.subsystems.rmcm.AgentTeam;

public class AgentTeamDeletedEvent extends AgentTeamEvent {
	public AgentTeamDeletedEvent(AgentTeam src) {
		super(src, TEAM_DELETED);
	}
}
