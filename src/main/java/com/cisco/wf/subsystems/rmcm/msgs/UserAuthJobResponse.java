/*
 * Message of type MSG_CTI_USER_AUTH_RESPONSE (101) that carries a user authentication outcome, a
 * numeric result code and the CTISetAgentStateReqMsg it answers. The constructor takes its
 * resource ID from that request and stamps the current time.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import java.util.Date;

public class UserAuthJobResponse extends RsrcMgrMsg {

    public enum AuthResponse {
        USER_NOT_FOUND,
        AUTH_SUCCESS,
        AUTH_FAIL
    }

    private AuthResponse response = null;
    /**
     * Every constructor overwrites this 0 initializer.
     */
    private int authResult = 0;
    private CTISetAgentStateReqMsg stateMsg = null;

    public UserAuthJobResponse(CTISetAgentStateReqMsg msg, AuthResponse resp) {
        // Uses -1 as the result code when none is given.
        this(msg, resp, -1);
    }

    public UserAuthJobResponse(CTISetAgentStateReqMsg msg, AuthResponse resp, int authResultCode) {
        // msg must not be null, because msg.getRsrcID() is called before any field is set.
        super(RsrcMgrMsgConsts.MSG_CTI_USER_AUTH_RESPONSE, msg.getRsrcID(), new Date());
        this.response = resp;
        this.authResult = authResultCode;
        this.stateMsg = msg;
    }

    public int getAuthResult() {
        return authResult;
    }

    public AuthResponse getResponse() {
        return response;
    }

    public CTISetAgentStateReqMsg getStateMsg() {
        return this.stateMsg;
    }
}
