package com.cisco.wf.subsystems.rmcm.msgs;

import com.cisco.Ged188.io.CRACTIMessageConstants;

import java.net.Socket;

/**
 * This message class is used to set a agent's state.
 */
public class CTISetAgentStateReqMsg extends ADRequestMsg {
 
    /** The desired state to set. */
    private int state;
    // Socket used to communicate with AdapterManager.
    private Socket clientSock;
    
    /**
     * The agent DN and password are passed through as given, with no validation, and may be null.
     */
    private String agentDN;
    private String password;
    public short forced;
    private short eventReasonCode;
    private int serviceRequest;

    /**
     * Constructor of the command.
     * @param rpID
     *                the resource point uniquely identify one agent
     * @param invokeID
     *                the invoke id of the command
     * @param state
     *                the desired agent's state to set new.
     */
    public CTISetAgentStateReqMsg(String rpID, long invokeID, int state,
            		   Socket sock, String agentDN, String password,short forced, short reasonCode, int serviceRequest) {
        // Message id 22 is fixed for this type. The fourth parent argument is always null for this
        // request.
        super(22, rpID, invokeID, null);
        this.clientSock = sock;
        this.state = state;
        this.agentDN = agentDN;
        this.password = password;
        this.forced = forced;
        this.eventReasonCode = reasonCode;
        this.serviceRequest = serviceRequest;
    }

    /**
     * The reason code is stored as a short and widened to int here. The value is unchanged,
     * negative values included.
     */
    public int getEventReasonCode() {
    	return this.eventReasonCode;
    }
    
    public int getServiceRequest() {
    	return this.serviceRequest;
    }
    
    /**
     * Returns the state contains in the message.
     * @return the intended agent state.
     */
    public int getState() {

        return this.state;
    }
    
    /**
     * Gets the socket associated with this command.
     */
    public Socket getSocket() {
    	return this.clientSock;
    }
    
    /** Gets Agent DN **/
    public String getAgentDN() {
    	return this.agentDN;
    }
    
    /** Get's agent password **/
    public String getAgentPassword() {
    	return this.password;
    }
    
    /** Returns the forced value **/
    public short getForced(){
    	return this.forced;
    }
    
    /**
     * Returns the description from the message.
     * @return a description of the message.
     */
    @Override
    public String getDescription() {

        // Only forced == 1 prints "Forced:True". Every other value, including 2 or -1, prints
        // "Forced:False".
        return "CTISetAgentStateReqMsg (Rsrc:" + rsrcID + " InvokeID:" + getReqID()
                + " State:" 
                + (CRACTIMessageConstants.AGENT_STATE_CODE.toString(state)) 
                + (forced==1?" Forced:True)":" Forced:False)");
    }
}
