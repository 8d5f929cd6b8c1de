/*
 * Base for the team added, deleted and updated messages, holding the team id beside the message
 * code each subclass chooses.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

/**
 * @serial exclude
 */
public abstract class AgentTeamMsg extends RsrcMgrMsg {
    /**
     * Team id.
     */
    protected int teamId;

    /**
     * Constructor.
     */
    public AgentTeamMsg( int theMsgId, int id) {
        // Always passes null as the second argument to RsrcMgrMsg.
        super(theMsgId, null);
        this.teamId = id;
    }

    /**
     * Get team id.
     */
    public int getTeamId() {
        return this.teamId;
    }

    public String getDescription() {
        return super.getDescription() + " Team Id:" + this.teamId;
    }
}
