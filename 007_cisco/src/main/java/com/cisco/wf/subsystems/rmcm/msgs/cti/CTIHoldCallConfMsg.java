/*
 * Wraps a hold-call confirmation of message type 55. The public constructor builds the outbound
 * CRACTIHoldCallConf from the invoke id once, and convertToCRACTIMsg returns that same object on
 * every call.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIHoldCallConf;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

public class CTIHoldCallConfMsg extends CTIMgrTPCCConfMsg
{
    private final CRACTIMessage msg;

    private CTIHoldCallConfMsg()
    {
        super(-1, -1, null);
        msg = null;
    }

    public CTIHoldCallConfMsg(final long invokeID, final Socket s) throws IllegalArgumentException
    {
        super(55, invokeID, s);
        msg = new CRACTIHoldCallConf(invokeID);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
        // msg is null only when the private no-argument constructor was used, so this check turns
        // that case into an IOException instead of returning null.
        if (msg == null)
            throw new IOException("Outbound message not constructed");
        else
            return msg;
    }

    public String getDescription(){
    	final String description = "CTIHoldCallConfMsg "+super.getDescription() + ", " +
                "Details: " + msg.paramString();
        return description;
    }

}
