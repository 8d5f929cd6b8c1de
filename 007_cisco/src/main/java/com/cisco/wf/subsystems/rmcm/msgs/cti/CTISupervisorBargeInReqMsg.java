/*
 * Wraps a received SuperviseCallReq as a barge-in request under message ID 124 and reads the agent
 * ID, agent device and agent connection call ID straight from it; it is inbound only, so
 * convertToCRACTIMsg always throws IOException.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISuperviseCallReq;

import java.io.IOException;
import java.net.Socket;

/**
 * This class is implementation for CTI Supervisor BargeIn ReqMsg
 */
public class CTISupervisorBargeInReqMsg extends CTIMgrTPCCReqMsg
{
    private CRACTISuperviseCallReq msg;

    /**
     * Leaves msg null, so the getters and getDescription need an instance built by the Socket
     * constructor.
     */
    CTISupervisorBargeInReqMsg() {
        super(-1, -1L, null);
        msg = null;
    }

    public CTISupervisorBargeInReqMsg(CRACTISuperviseCallReq msg, Socket s) {
        // ID 124 is shared with CTISupervisorInterceptReqMsg, so getID() alone does not tell the
        // two apart; the invoke ID is read from the wrapped request.
        super(124, msg.invokeId, s);
        this.msg = msg;
    }

    public String getAgentID() {
        return this.msg.agentID;
    }

    public String getAgentDevice() {
        return this.msg.agentDevice;
    }

    public int getAgentConnectionCallID () {
        return this.msg.agentConnectionCallID;
    }

    /**
     * This method is a stub implementation as SupervisorBargeInReqMsg is not supposed to be sent out
     *
     * @throws IOException always
     */
    @Override
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        throw new IOException("Unsupported Call: This message (SupervisorBargeInReqMsg is not supposed to be sent out");
    }

    @Override
    public String getDescription() {
        return super.getDescription() +
               " Msg Type = " +
               CRACTIMessageConstants.GED188MSG.toString(this.getID()) +
               " " + "Details = " + msg.paramString();
    }
}
