package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIHeartbeatConf;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;

/**
 * Heartbeat confirmation message. It carries only the invoke id of the
 * heartbeat request it answers.
 */
public class CTIHeartbeatConfMsg extends CTIMgrResponseMsg {
    
    public CTIHeartbeatConfMsg(long invokeID, Socket s) {
        super(6, invokeID, s);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        // A new message is built each time from the invoke ID, the only value this confirmation
        // holds.
        return new CRACTIHeartbeatConf(this.invokeId);
    }
    
    public String getDescription() {
        return "HEARTBEAT_CONF " + super.getDescription();
    }

}
