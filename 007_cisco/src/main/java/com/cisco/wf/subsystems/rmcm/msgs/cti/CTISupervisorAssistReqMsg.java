package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIEmergencyCallReq;
import com.cisco.Ged188.io.CRACTIInvokeMessage;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISupervisorAssistReq;

import java.io.IOException;
import java.net.Socket;

/**
 * This class implements the SupervisorAssist and Emergency Call request messages. The SupervisorAssist request message
 * is a mechanism for an agent to request the assistance of his/her supervisor (or team leader) on a call
 * The Emergency Call Request message asks the CTI Server to establish an emergency call to a supervisor.
 */
public class CTISupervisorAssistReqMsg extends CTIMgrTPCCReqMsg
{
    /** the CRACTI implementation of this message */
    private CRACTIInvokeMessage msg;

    /**
     * This constructor makes a CTISupervisorAssisReqMsg
     *
     * @param op the received SupervisorAssist request
     * @param s Socket
     */
    public CTISupervisorAssistReqMsg(CRACTISupervisorAssistReq op, Socket s) {
        // A SupervisorAssist request is always tagged 118 and an EmergencyCall request 121. The
        // getters below rely on this pairing for their casts.
        super(118, op.invokeId, s);
        msg = op;
    }

    /**
     * This constructor makes a CTIEmergencyCallReqMsg
     *
     * @param op the received EmergencyCall request
     * @param s Socket
     */
    public CTISupervisorAssistReqMsg(CRACTIEmergencyCallReq op, Socket s) {
        // A null op fails here on op.invokeId, so msg is never null once constructed.
        super(121, op.invokeId, s);
        msg = op;
    }

    /**
     * This method is a stub implementation as this message is not supposed to be sent out
     *
     * @throws java.io.IOException always
     */
    @Override
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        throw new IOException(
                              "Unsupported Call: This message is not supposed to be sent out");
    }

    public String getAgentID() {
        // Returns null for any id other than 118 or 121, which the public constructors do not set.
        if (this.getID() == 118) {
            return ((CRACTISupervisorAssistReq)msg).agentID;
        } else if (this.getID() == 121) {
            return ((CRACTIEmergencyCallReq)msg).agentID;
        }
        return null;
    }

    public String getAgentDevice() {
        if (this.getID() == 118) {
            return ((CRACTISupervisorAssistReq)msg).agentDevice;
        } else if (this.getID() == 121) {
            return ((CRACTIEmergencyCallReq)msg).agentDevice;
        }
        return null;
    }

    public int getConnectionCallID() {
        if (this.getID() == 118) {
            return ((CRACTISupervisorAssistReq)msg).connectionCallID;
        } else if (this.getID() == 121) {
            return ((CRACTIEmergencyCallReq)msg).connectionCallID;
        }
        // -1 marks an unrecognized message id, as null does in the String getters.
        return -1;
    }

    public String getConnectionDeviceID() {
        if (this.getID() == 118) {
            return ((CRACTISupervisorAssistReq)msg).connectionDeviceID;
        } else if (this.getID() == 121) {
            return ((CRACTIEmergencyCallReq)msg).connectionDeviceID;
        }
        return null;
    }

    @Override
    public String getDescription() {
        return super.getDescription() +
               " Msg Type = " +
               CRACTIMessageConstants.GED188MSG.toString(this.getID()) +
               " " + "Details = " + msg.paramString();
    }


}
