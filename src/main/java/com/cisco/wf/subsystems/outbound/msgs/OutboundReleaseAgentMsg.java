/*
 * Asks for an agent resource to be released, carrying the resource and a CSQ ID under the
 * MSG_RELEASE_AGENT id.
 */
package com.cisco.wf.subsystems.outbound.msgs;

import com.cisco.wf.subsystems.rmcm.Resource;

public class OutboundReleaseAgentMsg extends OutboundMsg {

    private Resource resource = null;
    /**
     * Defaults to 0 here, not to -1 as in the sibling messages.
     */
    private int csqID = 0;

    public OutboundReleaseAgentMsg() {
        super(OutboundMsgConsts.MSG_RELEASE_AGENT);
    }

    public OutboundReleaseAgentMsg(Resource resource, int csqID) {
        super(OutboundMsgConsts.MSG_RELEASE_AGENT);
        this.resource = resource;
        this.csqID = csqID;
    }

    public Resource getResource() {
        return resource;
    }

    public int getCsqId() {
        return csqID;
    }

    public String getDescription() {
        return (new StringBuffer("OutboundReleaseAgentMsg ")
            .append("(Rsrc:").append(resource == null ? null : resource.getID())
            .append("csqID:").append(csqID)
            .append(") ").toString());
    }
}
