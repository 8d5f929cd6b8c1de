/*
 * Carries one agent's configuration change, with its list and action code, and converts it into a
 * CRACTIConfigAgentEvent built directly from those three values.
 */
package com.cisco.wf.subsystems.ctiserver.msgs;

import com.cisco.Ged188.io.CRACTIConfigAgentEvent;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.wf.subsystems.rmcm.Agent;

import java.io.IOException;
import java.net.Socket;
import java.util.AbstractList;

public class CTIMgrConfigAgentEventMsg extends CTIMgrConfigEventMsg {

    private Agent agent;
    private AbstractList esdList;
    private int action;

    /**
     * Constructor for the CTIMgrConfigAgentEventMsg object
     */
    public CTIMgrConfigAgentEventMsg(Socket s, Agent agent, AbstractList esdList, 
            int action) {
        // 237 is the fixed message type passed up together with the socket.
        super(237, s);
        this.agent = agent;
        this.esdList = esdList;
        this.action = action;
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException {
        CRACTIMessage gedMsg = new CRACTIConfigAgentEvent(this.agent, 
               this.esdList, this.action);
        return gedMsg;
    }

    public String getDescription() {
        // The record count is written as a fixed 1 because each message holds exactly one Agent.
        return "CONFIG_AGENT_EVENT " + super.getDescription() + " NumRecords = 1";
    }
}
