/*
 * Holds an inbound alternate-call request, built either from an already decoded
 * CRACTIAlternateCallReq or from a parameter table. Its call and device fields are exposed through
 * getters. It is receive-only: convertToCRACTIMsg always throws IOException.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIAlternateCallReq;
import com.cisco.Ged188.io.CRACTIInvokeMessage;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

/**
 * Request from the client to the manager instructing it to setup an alternate
 * call
 */
public class CTIAlternateCallReqMsg extends CTIMgrTPCCReqMsg {
    private CRACTIInvokeMessage msg;

    public CTIAlternateCallReqMsg(CRACTIAlternateCallReq msg, Socket s) {
        super(40, msg.invokeId, s);
        this.msg = msg;
    }

    /**
     * The table must map invokeid to a decimal String; a missing key gives NumberFormatException
     * before the wrapped request is built from the same table.
     */
    public CTIAlternateCallReqMsg(Hashtable params, Socket s) {
        super(40, Long.parseLong((String) params
                .get("invokeid")), s);
        msg = new CRACTIAlternateCallReq(params);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        throw new IOException(
                "Unsupported Call: This message is not supposed to be sent out");
    }

    /**
     * Each getter casts msg to CRACTIAlternateCallReq, which holds because both constructors store
     * that type and nothing else assigns msg.
     */
    public int getActiveConnectionCallID() {
        return ((CRACTIAlternateCallReq) msg).activeConnectionCallID;
    }

    public int getOtherConnectionCallID() {
        return ((CRACTIAlternateCallReq) msg).otherConnectionCallID;
    }

    public String getActiveConnectionDeviceID() {
        return ((CRACTIAlternateCallReq) msg).activeConnectionDeviceID;
    }

    public String getOtherConnectionDeviceID() {
        return ((CRACTIAlternateCallReq) msg).otherConnectionDeviceID;
    }

    public String getAgentDevice() {
        return ((CRACTIAlternateCallReq) msg).agentDevice;
    }

    public String getDescription() {
        return super.getDescription() + " Details = " + msg.paramString();
    }
}
