package com.cisco.wf.subsystems.rmcm.msgs;

import java.net.Socket;

/**
 * A CTI client's CLOSE request for one agent extension, with the client socket that gets the
 * confirmation.
 */
public class CTICloseReqMsg extends ADRequestMsg {

    private Socket clientSock;
    private String agentDN;

    public CTICloseReqMsg(String agentDN, long invokeId, Socket sock) {
        super(RsrcMgrMsgConsts.MSG_CTI_CLOSE_REQ, "", invokeId);
        this.agentDN = agentDN;
        clientSock = sock;
    }

    public String getAgentDN() {
        return agentDN;
    }

    public Socket getSocket() {
        return clientSock;
    }
}
