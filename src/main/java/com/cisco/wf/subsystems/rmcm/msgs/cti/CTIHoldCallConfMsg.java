/*
 * Wraps the outbound confirmation for a hold-call request. The public constructor builds a
 * CRACTIHoldCallConf for the given invoke id once, and convertToCRACTIMsg returns that same object
 * on every call.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIHoldCallConf;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

/**
 * Confirmation send by the manager for the HoldCallReq Msg to the client
 */
public class CTIHoldCallConfMsg extends CTIMgrTPCCConfMsg {
    private final CRACTIMessage msg;

    /**
     * Leaves msg null, which convertToCRACTIMsg reports as IOException rather than returning null.
     */
    private CTIHoldCallConfMsg() {
        super(-1, -1, null);
        msg = null;
    }

    public CTIHoldCallConfMsg(long invokeId, Socket s) throws IllegalArgumentException {
        super(55, invokeId, s);
        msg = new CRACTIHoldCallConf(invokeId);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        if (msg == null)
            throw new IOException("Outbound message not constructed");
        return msg;
    }

    public String getDescription() {
        return "CTIHoldCallConfMsg " + super.getDescription()
                + ", Details: " + msg.paramString();
    }
}
