/*
 * Carries an agent-state query of message type 36 with the agent's extension, instrument and id
 * plus the client socket. It passes the agent id and invoke id on to ADRequestMsg.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.wf.subsystems.rmcm.msgs.ADRequestMsg;

import java.net.Socket;

public class CTIQueryAgentStateReqMsg extends ADRequestMsg
{
    private String agentExtension;
    private String agentInstrument;
    private String agentID;
    private Socket clientSock;



    public CTIQueryAgentStateReqMsg(String agentExtension, String agentInstrument,
                                  String agentID, long longInvokeId,
                                  Socket sock)
    {
        super(36,agentID,longInvokeId);
        this.agentExtension = agentExtension;
        this.agentInstrument = agentInstrument;
        this.agentID = agentID;
        this.clientSock = sock;
    }

    public Socket getSocket(){
        return clientSock;
    }

    public String getAgentExtension() {
        return agentExtension;
    }


    public String getAgentInstrument() {
        return agentInstrument;
    }
    public String getAgentID() {
        return agentID;
    }
    /**
     * Changes only this class's copy of the id; the agent id already given to the ADRequestMsg
     * constructor is not updated here.
     */
    public void setAgentID(String agentID)
    {
	this.agentID = agentID;
    }
}
