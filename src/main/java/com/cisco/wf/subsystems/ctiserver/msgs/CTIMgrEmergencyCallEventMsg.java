/*
 * Builds an emergency call event for the client attached to a socket when the message is
 * constructed, then returns that prebuilt message on conversion. The client ID comes from the
 * server's client info table. If the socket has no entry there, no message is built and conversion
 * fails with an IOException.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIEmergencyCallEvent;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.SocketInfo;

import java.io.IOException;
import java.net.Socket;

public class CTIMgrEmergencyCallEventMsg extends CTIMgrEventMsg {
    CRACTIEmergencyCallEvent msg = null;


    public CTIMgrEmergencyCallEventMsg(int connectionCallId, String connectionDeviceId, 
                                       String agentAddress, String agentId, String agentDevice, Socket s) {
        super(123, s);
        SocketInfo si = CRACTIServer.instance().getClientInfoTable().getSocketInfo(s);
        if (si == null)
            return;
        
        // The agent ID and the agent device are each passed twice, so two pairs of positions in
        // the event receive the same values.
        msg = new CRACTIEmergencyCallEvent(1, connectionCallId, 0, 0,
                                                        connectionDeviceId, si.getClientID(), agentAddress, agentDevice,
                                                        agentId, agentId, agentDevice);
    }
    
    
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        if (msg == null)
            throw new IOException("Outbound Msg: EMERGENCY_CALL_EVENT not initialized");
        return msg;
    }
    
    public String getDescription() {
        return "CTIMgrEmergencyCallEventMsg: " +  super.getDescription() + " Contained CRACTIMessage: " + (msg == null ? null : msg.paramString());
    }

}
