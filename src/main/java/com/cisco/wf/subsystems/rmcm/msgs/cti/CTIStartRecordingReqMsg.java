/*
 * Wraps an inbound start-recording request and exposes its device, agent extension and agent
 * instrument, with each getter delegating to the wrapped CRACTIStartRecordingReq. The invoke id is
 * taken from that request. The message is only received: convertToCRACTIMsg always throws
 * IOException.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.CRACTIInvalidMessageException;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTIStartRecordingReq;

import java.io.IOException;
import java.net.Socket;

public class CTIStartRecordingReqMsg extends CTIMgrTPCCReqMsg
{
    private CRACTIStartRecordingReq msg;

    /**
     * Package-private, and leaves msg null; only the two-argument constructor gives the getters
     * something to read.
     */
    CTIStartRecordingReqMsg() { super(-1,-1,null); msg = null; }

    public CTIStartRecordingReqMsg(CRACTIStartRecordingReq msg, Socket s) {
        // msg.invokeId is read inside the super call, so a null request fails here with
        // NullPointerException.
        super(147, msg.invokeId, s);
        this.msg = msg;
    }


    public String getConnectionDeviceID()
    {
        return msg.getConnectionDeviceID();
    }

    public String getAgentExtension()
    {
        return msg.getAgentExtension();
    }

    public String getAgentInstrument()
    {
        return msg.getAgentInstrument();
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException,
            CRACTIInvalidMessageException
    {
         throw new IOException("Unsupported Call: This message" +
                 " (CTIStartRecordingReqMsg is not supposed to be sent out");
    }

    public String getDescription()
    {
        return super.getDescription() + " Msg Type = " +
                           CRACTIMessageConstants.GED188MSG.toString(this.getID()) +
                           " Details = " + msg.paramString();
    }
}
