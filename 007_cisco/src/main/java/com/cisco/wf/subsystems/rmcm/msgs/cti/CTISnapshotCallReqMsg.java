/*
 * Wraps a received CRACTISnapshotCallReq and takes its invoke ID from that object. The getters
 * read the peripheral and connection fields straight from the wrapped request. convertToCRACTIMsg
 * always throws IOException, because this message is only read, never sent.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIInvokeMessage;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISnapshotCallReq;

import java.io.IOException;
import java.net.Socket;

public class CTISnapshotCallReqMsg extends CTIMgrTPCCReqMsg {

    /**
     * The field is declared as CRACTIInvokeMessage, so each getter casts it back. The casts hold
     * because the only constructor stores a CRACTISnapshotCallReq.
     */
    private CRACTIInvokeMessage msg;
    
    /**
     * Wraps a received snapshot call request, taking its invokeId.
     * 
     * @param sendingSock - Sending socket for the sender Stack Adaptor instance.
     */
    public CTISnapshotCallReqMsg(CRACTISnapshotCallReq obj, Socket sendingSock) {
        super(82, obj.invokeId, sendingSock);
        msg = obj;
    }


    @Override
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
       throw new IOException("Unsupported Call to CTISnapshotCallReqMsg.convertToCRACTIMsg()"+
               ": This message is not supposed to be sent out");
    }

    public int getPeripheralID() {
        return ((CRACTISnapshotCallReq)msg).peripheralID;
    }

    public int getConnectionCallID() {
        return ((CRACTISnapshotCallReq)msg).connectionCallID;
    }

    public int getConnectionDeviceIDType() {
        return ((CRACTISnapshotCallReq)msg).connectionDeviceIDType;
    }

    @Override
    public String getDescription() {
        // The type name comes from getID(), not from a literal, and the details come from the
        // wrapped request's own paramString.
        return super.getDescription() + " " + "Msg Type = " + 
               CRACTIMessageConstants.GED188MSG.toString(this.getID()) +  " " +  "Details = " + msg.paramString();
    }

}
