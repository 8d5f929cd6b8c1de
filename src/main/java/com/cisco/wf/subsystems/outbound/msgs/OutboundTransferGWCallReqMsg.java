/*
 * Gateway message that pairs a GWCall with an agent DN, passing the GWCall and a fixed code to
 * OutboundGWMsg.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.outbound.GWCall;

public class OutboundTransferGWCallReqMsg extends OutboundGWMsg {

    private String agentDN = null; // the agent DN

    public OutboundTransferGWCallReqMsg(GWCall gwCall, String agentDN) {
        super(28, gwCall);

        // Rejects a null agent DN at construction, so getAgentDN never returns null.
        if (agentDN == null)
            throw new NullPointerException("illegal null agentDN");
        this.agentDN = agentDN;
    }

    public String getAgentDN() {
        return agentDN;
    }

    @Override
    public String getDescription() {
        return "OutboundTransferGWCallReqMsg" + ".gwCall:" + getGWCall() + ", agentDN=" + agentDN;
    }
}
