/*
 * Wraps a call id and an outbound contact key in a queued message with type code 103; the
 * constructor sets both fields, and setters can replace them after it is built.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.util.msgq.Message;
import com.cisco.wf.subsystems.rmcm.AgentOutboundContactKey;

public class AgentOutboundResourceRingingMsg extends Message {
    private String callId;
    AgentOutboundContactKey outboundContactKey;

    public AgentOutboundResourceRingingMsg(String callId, AgentOutboundContactKey outboundContactKey) {
        super(103);
        this.callId = callId;
        this.outboundContactKey = outboundContactKey;
    }

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public AgentOutboundContactKey getOutboundContactKey() {
        return outboundContactKey;
    }

    public void setOutboundContactKey(AgentOutboundContactKey outboundContactKey) {
        this.outboundContactKey = outboundContactKey;
    }

    public String getDescription() {
        // Calls toString on the key directly, so a null outbound contact key makes this method
        // throw NullPointerException.
        return "AgentOutboundResourceRingingMsg (Call Id: " + getCallId() + "OutboundContactKey: " + getOutboundContactKey().toString() + ") ";
    }
}
