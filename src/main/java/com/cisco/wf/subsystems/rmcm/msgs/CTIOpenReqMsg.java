package com.cisco.wf.subsystems.rmcm.msgs;

import java.net.Socket;

/**
 * A class to hold the request configuration of an agent.
 * It contains the client socket of the connection.
 */

public class CTIOpenReqMsg extends ADRequestMsg {
    
    // The actual socket
    private Socket clientSock;       
    
    private String agentDN;
    private String agentInstrument;
    private String agentID;
    
    // The services request
    private int services;    
           
    /**
     * The three String parameters come in the order DN, ID, instrument. Passing them in another
     * order still compiles.
     */
    public CTIOpenReqMsg(String agentDN, String agentID, 
                         String agentInstrument, long invokeId,
                         int servicesRequested,
                         Socket sock )
    {        
        super(23, "", invokeId);        
        
        // The socket is kept by reference and handed out by getSocket(). This message never opens
        // or closes it.
        clientSock = sock;         
        this.agentDN = agentDN;
        this.agentID = agentID;
        
        this.agentInstrument = agentInstrument;
        services = servicesRequested;           
    }

    /**
     * The services request
     */
    public int getServicesRequested()
    {
        return services;
    }

    public Socket getSocket () { return clientSock; }
    
    public String getAgentDN() {
        return agentDN;
    }

    public String getAgentID() {
        return agentID;
    }
    
    public String getAgentInstrument(){
    	return agentInstrument;
    }
}
