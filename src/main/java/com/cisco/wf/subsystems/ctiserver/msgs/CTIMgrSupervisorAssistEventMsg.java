/*
 * Builds a supervisor assistance event for the client on a socket when the message is constructed,
 * and returns that prebuilt message on conversion. If the client info table has no entry for the
 * socket, the message stays null and conversion throws an IOException.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTISupervisorAssistEvent;
import com.cisco.wf.subsystems.ctiserver.CRACTIServer;
import com.cisco.wf.subsystems.ctiserver.SocketInfo;

import java.io.IOException;
import java.net.Socket;

public class CTIMgrSupervisorAssistEventMsg extends CTIMgrEventMsg {
    CRACTISupervisorAssistEvent msg = null;

    public CTIMgrSupervisorAssistEventMsg(int connectionCallId, String connectionDeviceId, 
                                          String agentId, Socket s) {
        super(120, s);
        SocketInfo si = CRACTIServer.instance().getClientInfoTable().getSocketInfo(s);
        if (si == null)
            return;
        
        // The event text names the requesting agent; for example, agentId "1001" gives "Supervisor
        // Assistance Requested by 1001".
        msg = new CRACTISupervisorAssistEvent(1, connectionCallId, 0, 0,
                                                                connectionDeviceId, si.getClientID(), 
                                                                "Supervisor Assistance Requested by " + agentId);
    }
    
    
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        if (msg == null)
            throw new IOException("Outbound Msg: SUPERVISOR_ASSIST_EVENT not initialized");
        return msg;
    }
    
    public String getDescription() {
        // Prints null for the contained message when construction found no socket entry.
        return "CTIMgrSupvAssistEventMsg: " + super.getDescription() + " Contained CRACTIMessage: " + (msg == null ? null : msg.paramString());
    }

}
