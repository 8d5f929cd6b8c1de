package com.cisco.wf.subsystems.rmcm.msgs;

/**
 * Carries a single flag change. The resource id is null because null goes to the superclass.
 */
public class AgentUnavailableRNAUpdatedMsg extends RsrcMgrMsg {
    /**
     * New value of the agentUnavailableRNA flag.
     */
    boolean agentUnavailableRNA;

    /**
     * Constructor, update the agentUnavailableRNA flag.
     */
    public AgentUnavailableRNAUpdatedMsg(boolean agentUnavailableRNA) {
        super(71, null);
        this.agentUnavailableRNA = agentUnavailableRNA;
    }

    /**
     * Get value of agentUnavailableRNA flag.
     */
    public boolean getAgentUnavailableRNA() {
        return agentUnavailableRNA;
    }

    public String getDescription() {
        return "AgentUnavailableRNAUpdatedMsg: The value of agentUnavailableRNA is " + this.agentUnavailableRNA;
    }
}
