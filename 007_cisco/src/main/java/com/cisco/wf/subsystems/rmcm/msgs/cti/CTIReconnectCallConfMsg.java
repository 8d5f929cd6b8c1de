/*
 * Wraps a reconnect-call confirmation of message type 61. The public constructor builds the
 * outbound CRACTIReconnectCallConf from the invoke id once, and convertToCRACTIMsg returns that
 * same object on every call.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIReconnectCallConf;

import java.io.IOException;
import java.net.Socket;

public class CTIReconnectCallConfMsg extends CTIMgrTPCCConfMsg
{
    private final CRACTIMessage msg;

    private CTIReconnectCallConfMsg()
    {
        super(-1, -1, null);
        msg = null;
    }

    public CTIReconnectCallConfMsg(final long invokeID, final Socket s) throws IllegalArgumentException
    {
        super(61, invokeID, s);
        msg = new CRACTIReconnectCallConf(invokeID);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
        // msg is null only when the private no-argument constructor was used, so this check
        // reports that case as an IOException instead of returning null.
        if (msg == null)
            throw new IOException("Outbound message not constructed");
        else
            return msg;
    }

    public String getDescription(){
    	final String description = "CTIReconnectCallConfMsg "+super.getDescription() + ", " +
                "Details: " + msg.paramString();
        return description;
    }

}
