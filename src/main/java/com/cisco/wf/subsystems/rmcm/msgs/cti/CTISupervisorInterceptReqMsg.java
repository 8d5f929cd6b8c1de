/*
 * Exposes the agent and supervisor connection ids, devices and call ids of a received
 * supervise-call request as an intercept request message, reading each one straight from the
 * wrapped request. It cannot be turned into an outgoing CTI message, because that call always
 * throws.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISuperviseCallReq;

import java.io.IOException;
import java.net.Socket;

public class CTISupervisorInterceptReqMsg extends CTIMgrTPCCReqMsg {
    private CRACTISuperviseCallReq msg;

    CTISupervisorInterceptReqMsg() {
        // This form leaves msg null, so every getter and getDescription throw NullPointerException
        // on an instance made this way.
        super(-1, -1L, null);
        msg = null;
    }

    public CTISupervisorInterceptReqMsg(CRACTISuperviseCallReq msg, Socket s) {
        // The barge-in and monitor wrappers set the same type code 124, so the wrapper's class,
        // not getID(), is what tells these requests apart.
        super(124, msg.invokeId, s);
        this.msg = msg;
    }

    public String getAgentConnectionDeviceID() {
        return msg.agentConnectionDeviceID;
    }

    public String getAgentID() {
        return msg.agentID;
    }

    public String getSupervisorConnectionDeviceID() {
        return msg.supervisorConnectionDeviceID;
    }


    public String getSupervisorDevice() {
        return msg.supervisorDevice;
    }


    public String getAgentDevice() {
        return msg.agentDevice;
    }


    public int getAgentConnectionCallID() {
        return msg.agentConnectionCallID;
    }

    public int getSupervisorConnectionCallID() {
        return msg.supervisorConnectionCallID;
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
