/*
 * Queues a message with code 106 for one agent. When handled, it asks AgentStateManager whether
 * that agent can be offered voice, then has the RsrcMgr singleton either offer the agent to the
 * ARLs or remove the agent from them.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.agent.state.Constants;
import com.cisco.agent.state.mgr.AgentStateManager;
import com.cisco.wf.subsystems.rmcm.RsrcMgr;

import org.apache.commons.lang3.builder.ReflectionToStringBuilder;

public class MediaStateChangeMsg extends RmCmMsg {

    private String agentId;

    public MediaStateChangeMsg(String agentId) {
        super(106);
        this.agentId = agentId;
    }

    @Override
    public String getDescription() {
        return toString();
    }

    @Override
    public void handleMsg() {
        // check media state - if state offerable add back, else remove
        if(AgentStateManager.getInstance().canOffer(agentId, Constants.Media.VOICE)) {
            RsrcMgr.instance().offerAgentToArls(agentId);
        } else {
            RsrcMgr.instance().removeAgentFromArls(agentId);
        }
    }

    @Override
    public String toString() {
        // Builds the text by reflection over the fields, so agentId appears in it; getDescription
        // returns this same string.
        return ReflectionToStringBuilder.toString(this);
    }
}
