/*
 * Notification that an existing agent team changed, carrying its id and the replacement TeamData
 * under message code 58; the constructor stores both and the getters return them as stored.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.wf.admin.iaq.TeamData;

public class AgentTeamUpdatedMsg extends AgentTeamMsg {
    /**
     * Agent Team data.
     */
    private TeamData 	teamData = null;

    /**
     * Constructor.
     */
    public AgentTeamUpdatedMsg( int id, TeamData teamData) {
        super(58, id);
        this.teamData = teamData;
    }
    
    /**
     * Get Agent Team data.
     */
    public TeamData getTeamData() {
        return this.teamData;
    }

    public String getDescription() {
        return("AgentTeamUpdatedMsg (Team Id:" + getTeamId() + ")");
    }
}
