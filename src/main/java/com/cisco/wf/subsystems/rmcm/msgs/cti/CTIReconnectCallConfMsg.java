/*
 * Carries an outbound reconnect-call confirmation. The public constructor builds the
 * CRACTIReconnectCallConf from the invoke ID up front, and convertToCRACTIMsg returns that same
 * object on every call. The private no-argument constructor leaves msg null, and converting such
 * an object throws IOException.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIReconnectCallConf;

import java.io.IOException;
import java.net.Socket;

public class CTIReconnectCallConfMsg extends CTIMgrTPCCConfMsg {
    private final CRACTIMessage msg;

    private CTIReconnectCallConfMsg() {
        super(-1, -1L, null);
        msg = null;
    }

    public CTIReconnectCallConfMsg(final long invokeId, final Socket s)
            throws IllegalArgumentException {
        super(61, invokeId, s);
        msg = new CRACTIReconnectCallConf(invokeId);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        if (msg == null) {
            throw new IOException("Outbound message not constructed");
        }
        return msg;
    }

    public String getDescription() {
        return "CTIReconnectCallConfMsg " + super.getDescription()
                + ", Details: " + msg.paramString();
    }
}
