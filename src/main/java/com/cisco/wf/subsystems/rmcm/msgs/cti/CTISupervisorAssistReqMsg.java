/*
 * Wraps a supervisor-assist or emergency-call request that came in on a socket as a request
 * message, and its type code records which of the two it holds. Each getter checks that code
 * through getID() and casts the stored request to the matching class, so the code and the
 * request's class must always agree. The message is inbound only, because converting it back to a
 * CTI message throws.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIEmergencyCallReq;
import com.cisco.Ged188.io.CRACTIInvokeMessage;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIMessageConstants;
import com.cisco.Ged188.io.CRACTISupervisorAssistReq;

import java.io.IOException;
import java.net.Socket;

public class CTISupervisorAssistReqMsg extends CTIMgrTPCCReqMsg {
    /**
     * The field is typed as the shared supertype so that either request class fits, and the
     * getters recover the concrete class from getID().
     */
    private CRACTIInvokeMessage msg;

    public CTISupervisorAssistReqMsg(CRACTISupervisorAssistReq msg, Socket s) {
        // Code 118 always goes with a CRACTISupervisorAssistReq and 121 with a
        // CRACTIEmergencyCallReq. The getters' casts rely on this pairing.
        super(118, msg.invokeId, s);
        this.msg = msg;
    }

    public CTISupervisorAssistReqMsg(CRACTIEmergencyCallReq msg, Socket s) {
        super(121, msg.invokeId, s);
        this.msg = msg;
    }

    @Override
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        throw new IOException("Unsupported Call: This message is not supposed to be sent out");
    }

    public String getAgentID() {
        if (getID() == 118) {
            return ((CRACTISupervisorAssistReq) msg).agentID;
        } else if (getID() == 121) {
            return ((CRACTIEmergencyCallReq) msg).agentID;
        }
        return null;
    }

    public String getAgentDevice() {
        if (getID() == 118) {
            return ((CRACTISupervisorAssistReq) msg).agentDevice;
        } else if (getID() == 121) {
            return ((CRACTIEmergencyCallReq) msg).agentDevice;
        }
        return null;
    }

    public int getConnectionCallID() {
        if (getID() == 118) {
            return ((CRACTISupervisorAssistReq) msg).connectionCallID;
        } else if (getID() == 121) {
            return ((CRACTIEmergencyCallReq) msg).connectionCallID;
        }
        // The constructors only ever set 118 or 121, so this -1 is returned only if getID()
        // reports some other code.
        return -1;
    }

    public String getConnectionDeviceID() {
        if (getID() == 118) {
            return ((CRACTISupervisorAssistReq) msg).connectionDeviceID;
        } else if (getID() == 121) {
            return ((CRACTIEmergencyCallReq) msg).connectionDeviceID;
        }
        return null;
    }

    @Override
    public String getDescription() {
        return super.getDescription() + " Msg Type = " + CRACTIMessageConstants.GED188MSG.toString(getID()) +
                " Details = " + msg.paramString();
    }
}
