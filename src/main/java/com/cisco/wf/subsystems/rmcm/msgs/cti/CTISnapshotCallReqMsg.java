/*
 * Wraps an inbound snapshot-call request so other code can read its call and device identifiers.
 * The wrapped CRACTISnapshotCallReq is held under its CRACTIInvokeMessage supertype, and each
 * getter casts it back to read a field. The message is only received: convertToCRACTIMsg always
 * throws.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIInvokeMessage;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISnapshotCallReq;

import java.io.IOException;
import java.net.Socket;

/**
 * This class wraps the CRACTISnapshotCallReq
 */
public class CTISnapshotCallReqMsg extends CTIMgrTPCCReqMsg
{
    // Actual CRACTI Invoke message we are wrapping
    private CRACTIInvokeMessage msg;
    
    public CTISnapshotCallReqMsg(CRACTISnapshotCallReq msg, Socket s)
    {
        // The invoke id is copied from the wrapped request, so the wrapper and the request carry
        // the same id.
        super(82, msg.invokeId, s);
        this.msg = msg;
    }

    public CRACTIMessage convertToCRACTIMsg()throws IOException
    {
        throw new IOException("Unsupported Call to CTISnapshotCallReqMsg.convertToCRACTIMsg(): This message is not supposed to be sent out");
    }

    public int getPeripheralID()
    {
    	// The cast cannot fail, since msg is only ever set from a CRACTISnapshotCallReq.
    	return ((CRACTISnapshotCallReq)msg).peripheralID;
    }
    
    public int getConnectionCallID()
    {
        return ((CRACTISnapshotCallReq) msg).connectionCallID;
    }
    
    public int getConnectionDeviceIDType()
    {
        return ((CRACTISnapshotCallReq) msg).connectionDeviceIDType;
    }
    
    public String getConnectionDeviceID()
    {
        return ((CRACTISnapshotCallReq) msg).getConnectionDeviceID();
    }
    
    public String getDescription()
    {
        return super.getDescription() + " Msg Type = " +
            CRACTIMessageConstants.GED188MSG.toString(this.getID()) +
                " Details = " + msg.paramString();
    }
}
