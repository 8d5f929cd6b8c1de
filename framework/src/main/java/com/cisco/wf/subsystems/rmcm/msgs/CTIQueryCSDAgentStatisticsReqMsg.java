package com.cisco.wf.subsystems.rmcm.msgs;

import java.net.Socket;

/**
 * A CTI client's request for the queue statistics of the CSQs an agent belongs to.
 */
public class CTIQueryCSDAgentStatisticsReqMsg extends ADRequestMsg {

    private Socket clientSock;

    public CTIQueryCSDAgentStatisticsReqMsg(String adID, long invokeId, Socket sock) {
        super(RsrcMgrMsgConsts.MSG_CTI_QUERY_CSD_AGENT_STATISTICS_REQ, adID, invokeId);
        clientSock = sock;
    }

    public Socket getSocket() {
        return clientSock;
    }
}
