/*
 * Builds a request with code 22 to set an agent's state. The superclass gets the agent id and
 * invoke id with a null fourth argument. This class keeps the client socket, agent DN, password,
 * active terminal, forced flag, reason code and service request for the handler to read back.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.Ged188.io.CRACTIMessageConstants;

import java.net.Socket;

public class CTISetAgentStateReqMsg extends ADRequestMsg {

    private int state;
    private Socket clientSock;
    private String agentDN;
    private String password;
    public short forced;
    private short eventReasonCode;
    private int serviceRequest;
    private String agentActTerm;

    public CTISetAgentStateReqMsg(String agentId, long invokeId, int state, Socket clientSock, String agentDN, String agentPassword,
                                  short forced, short reasonCode, int serviceRequest, String agentActiveTerminal) {
        super(22, agentId, invokeId, null);
        this.clientSock = clientSock;
        this.state = state;
        this.agentDN = agentDN;
        this.password = agentPassword;
        this.agentActTerm = agentActiveTerminal;
        this.forced = forced;
        this.eventReasonCode = reasonCode;
        this.serviceRequest = serviceRequest;
    }

    /**
     * The stored value is a short and is widened to int here, so negative reason codes keep their
     * sign.
     */
    public int getEventReasonCode() {
        return eventReasonCode;
    }

    public int getServiceRequest() {
        return serviceRequest;
    }

    public int getState() {
        return state;
    }

    public Socket getSocket() {
        return clientSock;
    }

    public String getAgentDN() {
        return agentDN;
    }

    public String getAgentPassword() {
        return password;
    }

    public String getAgentActiveTerminal() {
        return agentActTerm;
    }

    public short getForced() {
        return forced;
    }

    public String getDescription() {
        // Uses rsrcID from the superclass and the AGENT_STATE_CODE table to name the state. Forced
        // prints True only when the value is exactly 1; any other value, including 2 or -1, prints
        // False. The password, DN and socket are not included.
        return "CTISetAgentStateReqMsg (Rsrc:" + rsrcID + " InvokeID:" + getReqID() + " State:" +
                CRACTIMessageConstants.AGENT_STATE_CODE.toString(state) +
                ((forced == 1)? " Forced:True)":" Forced:False)");
    }
}
