/*
 * Builds an outbound supervise-call confirmation after checking the device id length, and keeps
 * the resulting CRACTISuperviseCallConf for convertToCRACTIMsg to return. getDescription logs the
 * message type from getID() along with the prebuilt message's paramString.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISuperviseCallConf;
import com.cisco.Ged188.io.CRACTIUTF8StringMessageField;

import java.io.IOException;
import java.net.Socket;

public class CTISuperviseCallConfMsg extends CTIMgrTPCCConfMsg {

    private final CRACTIMessage msg;

    /**
     * Private, and leaves msg null; convertToCRACTIMsg reports that as an IOException.
     */
    private CTISuperviseCallConfMsg()
    {
        super(-1, -1, null);
        msg = null;
    }

    public CTISuperviseCallConfMsg(long invokeId,
                                   int connectionCallId,
                                   int connectionDeviceIdType,
                                   String connectionDeviceId,
                                   Socket s) throws IllegalArgumentException
    {
        // Java requires the superclass constructor to run first, so the length check below runs
        // only after the superclass is initialized.
        super(125, invokeId, s);

        // The limit of 64 is applied through CRACTIUTF8StringMessageField.checkStringLength. A
        // rejected value throws IllegalArgumentException and no message is built.
        if ( !CRACTIUTF8StringMessageField.checkStringLength(connectionDeviceId,64) )
        {
            throw new IllegalArgumentException("Message field connectionDeviceId exceeds length limit");
        }

        msg = new CRACTISuperviseCallConf(invokeId,
                                          connectionCallId,
                                          connectionDeviceIdType,
                                          connectionDeviceId);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
        if ( msg == null )
        {
            throw new IOException("Outbound message not constructed");
        }

        return msg;
    }

    public String getDescription()
    {
        return "CTISuperviseCallConfMsg " +
                super.getDescription() + ", Encapsulating " +
                        CRACTIMessageConstants.GED188MSG.toString(this.getID()) + ", Details: "
                                + msg.paramString();
    }
}
