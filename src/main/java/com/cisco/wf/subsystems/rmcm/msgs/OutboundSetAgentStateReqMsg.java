/*
 * Requests that one agent move to a new state with a reason code, sent as message 92 through
 * ADRequestMsg.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.Ged188.io.CRACTIMessageConstants;

/**
 * Message to request a change in agent state
 */
public class OutboundSetAgentStateReqMsg extends ADRequestMsg {
    private int state;
    private short eventReasonCode;

    public OutboundSetAgentStateReqMsg(String agentID, int newState, short eventReasonCode) {
        super( 92, agentID, 0L, null );
        this.state = newState;
        this.eventReasonCode = eventReasonCode;
    }

    /**
     * The short reason code is widened to int here, so negative short values stay negative.
     */
    public int getEventReasonCode() {
        return eventReasonCode;
    }

    public int getState() {
        return state;
    }

    public String getDescription() {
        return "OutboundSetAgentStateReqMsg (Rsrc:" + rsrcID + " InvokeID:" + getReqID() + " State:" + CRACTIMessageConstants.AGENT_STATE_CODE.toString(state);
    }
}
