/*
 * Builds an outbound start-recording confirmation that carries only the invoke id, creating the
 * CRACTIStartRecordingConf once in the constructor and returning it from convertToCRACTIMsg.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTIStartRecordingConf;

import java.io.IOException;
import java.net.Socket;

public class CTIStartRecordingConfMsg extends CTIMgrTPCCConfMsg
{
    private final CRACTIMessage msg;

    /**
     * Private, and leaves msg null; convertToCRACTIMsg turns that into an IOException.
     */
    private CTIStartRecordingConfMsg()
    {
        super(-1, -1, null);
        msg = null;
    }

    public CTIStartRecordingConfMsg(long invokeId, Socket s) {
        super(148, invokeId, s);
        msg = new CRACTIStartRecordingConf(invokeId);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
        if(msg == null)
        {
            throw new IOException("Outbound message not constructed.");
        }
        return msg;
    }

    public String getDescription()
    {
        // The type name comes from getID() rather than a repeated literal.
        return super.getDescription() + " Msg Type = " +
                           CRACTIMessageConstants.GED188MSG.toString(this.getID()) +
                           " Details = " + msg.paramString();
    }
}
