/*
 * Notification that an agent team was removed; only the team id is carried, under message code 57.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

public class AgentTeamDeletedMsg extends AgentTeamMsg {
    /**
     * Constructor.
     */
    public AgentTeamDeletedMsg( int id) {
        super(57, id);
    }

    public String getDescription() {
        return("AgentTeamDeletedMsg (Team Id:" + getTeamId() + ")");
    }
}
