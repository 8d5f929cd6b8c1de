/*
 * Wraps an inbound hold-call request, built from a decoded CRACTIHoldCallReq or from a parameter
 * table, and exposes its connection call ID, connection device ID and agent device by casting the
 * stored message. convertToCRACTIMsg always throws IOException, so this object is only read, never
 * sent.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIHoldCallReq;
import com.cisco.Ged188.io.CRACTIInvokeMessage;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

public class CTIHoldCallReqMsg extends CTIMgrTPCCReqMsg {
    private CRACTIInvokeMessage msg;

    public CTIHoldCallReqMsg(final CRACTIHoldCallReq msg, final Socket s) {
        super(54, msg.invokeId, s);
        this.msg = msg;
    }

    /**
     * The "invokeid" entry must be a String holding a long, or the cast or parseLong throws before
     * the request is built.
     */
    public CTIHoldCallReqMsg(final Hashtable params, final Socket s) {
        super(54, Long
                .parseLong((String) params.get("invokeid")), s);
        this.msg = new CRACTIHoldCallReq(params);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        throw new IOException(
                "Unsupported Call: This message is not supposed to be sent out");
    }

    public int getConnectionCallID() {
        return ((CRACTIHoldCallReq) msg).connectionCallID;
    }

    public String getConnectionDeviceID() {
        return ((CRACTIHoldCallReq) msg).connectionDeviceID;
    }

    public String getAgentDevice() {
        return ((CRACTIHoldCallReq) msg).agentDevice;
    }

    @Override
    public String getDescription() {
        return super.getDescription() + " Details = " + msg.paramString();
    }
}
