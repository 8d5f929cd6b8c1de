/*
 * Builds a reply that carries no fields of its own. It passes code 39, the invoke ID and the
 * socket to the response superclass, converts to a CRACTISetAgentStateConf holding only the
 * inherited invokeId, and describes itself with a fixed label ahead of the superclass text.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTISetAgentStateConf;

import java.io.IOException;
import java.net.Socket;

public class CTISetAgentStateConfMsg extends CTIMgrResponseMsg {
    
    public CTISetAgentStateConfMsg(long invokeId, Socket s) {
        super(39, invokeId, s);
    }
    
    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        return new CRACTISetAgentStateConf(this.invokeId);
    }
    
    public String getDescription() {
        return "SET_AGENT_STATE_CONF_MSG " + 
                             super.getDescription();
    }
}
