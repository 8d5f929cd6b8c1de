package com.cisco.wf.subsystems.rmcm.msgs;

/**
 * Message to request the agents an Rmon user is allowed to log in as. 
 * The result is returned via the RmCmMsgResponse 
 */
public class RmonGetAllowedLoginAgentReqMsg extends RmonUserMsg {
    RmCmMsgResponse resp = null;

    /**
     * The caller passes in the response object and reads the result from that same instance once
     * the message is handled.
     */
    public RmonGetAllowedLoginAgentReqMsg(String superId, RmCmMsgResponse rep ) {
        super( 51, superId );
        this.resp = rep;
    }

    /**
     * @return Returns the response.
     */
    public RmCmMsgResponse getResponse() {
        return this.resp;
    }

    public String getDescription() {
        return super.getDescription() + "RmonGetAllowedLoginAgentReqMsg SuperId:" + superId;
    }
}
