/*
 * Describes a change to a team: its ID, an operation code, a config key, a name, and lists of
 * agents added and deleted. Every value is fixed at construction. convertToCRACTIMsg passes them
 * to CRACTITeamConfigEvent in constructor order. getDescription prints the scalar values, and for
 * the two lists only their sizes.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTITeamConfigEvent;

import java.io.IOException;
import java.net.Socket;
import java.util.AbstractList;

public class CTIMgrTeamConfigEventMsg extends CTIMgrEventMsg implements CTIMgrTeamConfigMsg {
    
    private AbstractList agents;
    private final int teamID;
    private final int operation;
    private final long teamConfigKey;
    private final String teamName;
    /**
     * Both lists are stored by reference and may be null; the description counts a null list as
     * zero members.
     */
    private final AbstractList agent_added;
    private final AbstractList agent_deleted;

    public CTIMgrTeamConfigEventMsg(Socket s, int teamID, int operation, long teamConfigKey, String teamName,
        AbstractList agent_added, AbstractList agent_deleted) {
        super(243, s);
        this.teamID = teamID;
        this.operation = operation;
        this.teamConfigKey = teamConfigKey;
        this.teamName = teamName;
        this.agent_added = agent_added;
        this.agent_deleted = agent_deleted;
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        return new CRACTITeamConfigEvent(teamID, operation, teamConfigKey, teamName, agent_added, agent_deleted);
    }

    public String getDescription() {
        // Only the list sizes are shown; for example, 3 added and a null deleted list give
        // "Members added = 3, Members deleted = 0".
        return new String("TEAM_CONFIG_EVENT " + super.getDescription() + ", TeamID = " + teamID
            + ", operation = " + operation + ", teamConfigKey = " + teamConfigKey + ", teamName = " + teamName
            + ", Members added = " + (agent_added != null ? agent_added.size() : 0) + ", Members deleted = "
            + (agent_deleted != null ? agent_deleted.size() : 0));
    }

}
