/*
 * Exposes the agent and supervisor fields of a received supervise-call request as a barge-in
 * request message. Converting it to an outgoing CTI message always throws, so it serves inbound
 * handling only.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISuperviseCallReq;

import java.io.IOException;
import java.net.Socket;

public class CTISupervisorBargeInReqMsg extends CTIMgrTPCCReqMsg {
    private CRACTISuperviseCallReq msg;

    /**
     * An instance built this way has a null msg, so every getter and getDescription throw
     * NullPointerException on it.
     */
    CTISupervisorBargeInReqMsg() {
        super(-1, -1L, null);
        msg = null;
    }

    public CTISupervisorBargeInReqMsg(CRACTISuperviseCallReq msg, Socket s) {
        // The intercept and monitor wrappers set the same code 124 for the same request class, so
        // getID() alone does not tell the three apart.
        super(124, msg.invokeId, s);
        this.msg = msg;
    }

    public String getAgentID() {
        return msg.agentID;
    }

    public String getSupervisorConnectionDeviceID() {
        return msg.supervisorConnectionDeviceID;
    }

    public String getAgentDevice() {
        return msg.agentDevice;
    }

    public int getAgentConnectionCallID() {
        return msg.agentConnectionCallID;
    }

    @Override
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        throw new IOException("Unsupported Call: This message (SupervisorBargeInReqMsg is not supposed to be sent out");
    }

    @Override
    public String getDescription() {
        return super.getDescription() + " Msg Type = " + CRACTIMessageConstants.GED188MSG.toString(getID()) +
                " Details = " + msg.paramString();
    }
}
