/*
 * Builds an outbound snapshot-device confirmation in the constructor and keeps it for sending. The
 * caller's per-call lists and counts go straight into a CRACTISnapshotDeviceConf with the invoke
 * id, and nothing here checks numCalls against the list sizes. convertToCRACTIMsg returns that
 * prebuilt object, and getDescription logs its paramString.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISnapshotDeviceConf;

import java.io.IOException;
import java.net.Socket;
import java.util.ArrayList;

public class CTISnapshotDeviceConfMsg extends CTIMgrTPCCConfMsg 
{
    private final CRACTIMessage msg;

    /**
     * Private, and leaves msg null; convertToCRACTIMsg reports that case as an IOException.
     */
    private CTISnapshotDeviceConfMsg()
    {
        super(-1, -1, null);
        msg = null;
    }

    public CTISnapshotDeviceConfMsg(long invokeId,
                                    int numCalls,
                                    ArrayList callConnectionCallID,
                                    int callConnectionDeviceIDType,
                                    ArrayList callConnectionDeviceID,
                                    ArrayList callState,
                                    Socket s) throws IllegalArgumentException
    {
        // The id 85 is repeated in getDescription, so changing one means changing both.
        super(85, invokeId, s);

        msg = new CRACTISnapshotDeviceConf(invokeId,
                                           numCalls,
                                           callConnectionCallID,
                                           callConnectionDeviceIDType,
                                           callConnectionDeviceID,
                                           callState);
    }

    /**
     * Returns the same object on every call rather than building a new one.
     */
    public CRACTIMessage convertToCRACTIMsg() throws IOException
    {
        if(msg == null) 
            throw new IOException("Outbound message not constructed");

        return msg;
    }

    public String getDescription()
    {
        return "CTISnapshotCallDeviceMsg " +
                    super.getDescription() + ", Encapsulating " +
                        CRACTIMessageConstants.GED188MSG.toString
                            (85) + ", Details: "
                                + msg.paramString();
    }
}
