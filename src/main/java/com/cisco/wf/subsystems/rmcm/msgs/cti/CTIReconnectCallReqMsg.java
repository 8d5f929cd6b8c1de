/*
 * Wraps an inbound reconnect-call request, built from a decoded CRACTIReconnectCallReq or from a
 * parameter table. It exposes the active and held connection call and device IDs, plus the agent
 * device, by casting the stored message. convertToCRACTIMsg always throws IOException, so this
 * object is only read, never sent.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIInvokeMessage;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIReconnectCallReq;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

public class CTIReconnectCallReqMsg extends CTIMgrTPCCReqMsg {
    private CRACTIInvokeMessage msg;

    public CTIReconnectCallReqMsg(final CRACTIReconnectCallReq msg,
            final Socket s) {
        super(60, msg.invokeId, s);
        this.msg = msg;
    }

    /**
     * The "invokeid" entry must be a String holding a long, or the cast or parseLong throws before
     * the request is built from the same table.
     */
    public CTIReconnectCallReqMsg(final Hashtable params, final Socket s) {
        super(60, Long
                .parseLong((String) params.get("invokeid")), s);
        this.msg = new CRACTIReconnectCallReq(params);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        // This message should never be sent out in the CTIMgr
        throw new IOException(
                "Unsupported Call: This message is not supposed to be sent out");
    }

    /**
     * These casts hold because both constructors store a CRACTIReconnectCallReq in msg.
     */
    public int getActiveConnectionCallID() {
        return ((CRACTIReconnectCallReq) msg).activeConnectionCallID;
    }

    public int getHeldConnectionCallID() {
        return ((CRACTIReconnectCallReq) msg).heldConnectionCallID;
    }

    public String getActiveConnectionDeviceID() {
        return ((CRACTIReconnectCallReq) msg).activeConnectionDeviceID;
    }

    public String getHeldConnectionDeviceID() {
        return ((CRACTIReconnectCallReq) msg).heldConnectionDeviceID;
    }

    public String getAgentDevice() {
        return ((CRACTIReconnectCallReq) msg).agentDevice;
    }

    public String getDescription() {
        return super.getDescription() + " Details = " + msg.paramString();
    }
}
