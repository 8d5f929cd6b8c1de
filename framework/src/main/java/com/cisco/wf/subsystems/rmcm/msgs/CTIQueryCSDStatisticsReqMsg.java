package com.cisco.wf.subsystems.rmcm.msgs;

import java.net.Socket;

/**
 * A CTI client's request for the statistics of one CSQ (CSD).
 */
public class CTIQueryCSDStatisticsReqMsg extends ADRequestMsg {

    private Socket clientSock;
    private int CSDid;

    public CTIQueryCSDStatisticsReqMsg(int CSDid, long invokeId, Socket sock) {
        super(RsrcMgrMsgConsts.MSG_CTI_QUERY_CSD_STATISTICS_REQ, "", invokeId);
        this.CSDid = CSDid;
        clientSock = sock;
    }

    public int getCSDid() {
        return CSDid;
    }

    public Socket getSocket() {
        return clientSock;
    }
}
