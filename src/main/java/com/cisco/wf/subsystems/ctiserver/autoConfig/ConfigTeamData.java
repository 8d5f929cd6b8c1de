/*
 * Holds a team's id, its name and the Vector of ConfigAgentTeamData members built by
 * CRSCTIConfiguration.getTeam.
 */
package com.cisco.wf.subsystems.ctiserver.autoConfig;

import java.util.Vector;

public class ConfigTeamData {
	/*--------- access: -------------*/
	public int getTeamID() {
		return (teamID);
	}

	public String getTeamName() {
		return (teamName);
	}

	/**
	 * Returns the stored Vector itself, so changes made through it alter this team's member list.
	 */
	public Vector getAgents() {
		return (agents);
	}

	/*--------- create: -------------*/
	ConfigTeamData(int team_id, String team_name, Vector agents_vector) {
		teamID = team_id;
		teamName = team_name;
		agents = agents_vector;
	}

	/*--------- privates: -------------*/
	private int teamID;
	private String teamName;
	private Vector agents;
}
