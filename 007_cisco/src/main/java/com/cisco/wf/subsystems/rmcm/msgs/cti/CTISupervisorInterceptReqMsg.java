/*
 * Wraps a received SuperviseCallReq as an intercept request under message ID 124, exposing both
 * the agent side and the supervisor side of the call (connection device IDs, devices and
 * connection call IDs) from the wrapped request. It is inbound only: convertToCRACTIMsg always
 * throws IOException, and getDescription appends the type name for the ID and the request's
 * parameter string.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISuperviseCallReq;

import java.io.IOException;
import java.net.Socket;

/**
 * This class is implementation for CTI Supervisor Intercept ReqMsg
 */
public class CTISupervisorInterceptReqMsg extends CTIMgrTPCCReqMsg
{
    private CRACTISuperviseCallReq msg;

    /**
     * Leaves msg null; every getter and getDescription dereference msg, so they need an instance
     * built by the Socket constructor.
     */
    CTISupervisorInterceptReqMsg() {
        super(-1, -1L, null);
        msg = null;
    }

    public CTISupervisorInterceptReqMsg(CRACTISuperviseCallReq msg, Socket s) {
        // getID() returns the same 124 as CTISupervisorBargeInReqMsg, so it does not distinguish
        // the two wrappers.
        super(124, msg.invokeId, s);
        this.msg = msg;
    }

    public String getAgentConnectionDeviceID() {
        return this.msg.agentConnectionDeviceID ;
    }

    public String getAgentID() {
        return this.msg.agentID;
    }
    public String getSupervisorConnectionDeviceID() {
        return this.msg.supervisorConnectionDeviceID ;
    }
    public String getSupervisorDevice() {
        return this.msg.supervisorDevice;
    }

    public String getAgentDevice() {
        return this.msg.agentDevice;
    }

    public int getAgentConnectionCallID () {
        return this.msg.agentConnectionCallID;
    }

    public int getSupervisorConnectionCallID () {
        return this.msg.supervisorConnectionCallID;
    }



    /**
     * This method is a stub implementation as this message is not supposed to be sent out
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
