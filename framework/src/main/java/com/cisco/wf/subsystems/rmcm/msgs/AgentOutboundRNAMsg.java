package com.cisco.wf.subsystems.rmcm.msgs;

/**
 * Tells the outbound dialer that an agent did not answer an agent-outbound call: the call id and
 * the agent's resource id.
 */
public class AgentOutboundRNAMsg extends RsrcMgrMsg {

    private String callId;

    public AgentOutboundRNAMsg(String callId, String rsrcID) {
        super(RsrcMgrMsgConsts.MSG_AGENT_OUTBOUND_RNA, rsrcID);
        this.callId = callId;
    }

    public String getCallId() {
        return callId;
    }
}
