/*
 * Wraps the outbound confirmation for an alternate-call request. The public constructor builds a
 * CRACTIAlternateCallConf for the given invoke id once, and convertToCRACTIMsg returns that same
 * object on every call.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIAlternateCallConf;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

/**
 * Confirmation send by the manager for the AlternateCallReq Msg to the client
 */
public class CTIAlternateCallConfMsg extends CTIMgrTPCCConfMsg {
    private final CRACTIMessage msg;

    /**
     * Leaves msg null, so convertToCRACTIMsg on such an instance throws IOException instead of
     * returning null.
     */
    private CTIAlternateCallConfMsg() {
        super(-1, -1, null);
        msg = null;
    }

    public CTIAlternateCallConfMsg(long invokeId, Socket s) throws IllegalArgumentException {
        super(41, invokeId, s);
        msg = new CRACTIAlternateCallConf(invokeId);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        if (msg == null)
            throw new IOException("Outbound message not constructed");

        return msg;
    }

    public String getDescription() {
        return "CTIAlternateCallConfMsg " + super.getDescription()
                + ", Details: " + msg.paramString();
    }
}
