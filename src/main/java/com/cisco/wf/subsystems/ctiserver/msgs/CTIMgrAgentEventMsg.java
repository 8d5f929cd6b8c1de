package com.cisco.wf.subsystems.ctiserver.msgs;

import java.net.Socket;

/**
 * Base class for all Agent Related Events
 *
 */
public abstract class CTIMgrAgentEventMsg extends CTIMgrEventMsg {

    public final String agentDN;
    public final String agentID;

    /**
     * Constructor for the CTIMgrAgentEventMsg object
     * 
     * @param messageType
     *            The Message Type
     * @param agentDN
     *            the Agents DN
     * @param agentID
     *            the Agent ID
     * @param s
     *            the socket associated with this message
     */
    CTIMgrAgentEventMsg(int messageType, String agentDN, String agentID,
        Socket s) {
        // The agent DN is also passed up as the monitored DN, so both refer to the same string.
        // The constructors are package-private, so only classes in this package can create agent
        // events.
        super(messageType, agentDN, s);
        this.agentDN = agentDN;
        this.agentID = agentID;
    }

    /**
     * Constructor for a message without an Agent DN and ID
     * @param messageType
     *            the message type
     * @param s
     *            the socket endpoint
     */
    CTIMgrAgentEventMsg(int messageType, Socket s) {
        this(messageType, null, null, s);
    }

    /**
     * Constructor for a message without an Agent DN, ID and socket
     * @param messageType
     *            the message type
     */
    CTIMgrAgentEventMsg(int messageType) {
        // Leaves DN, ID and socket null, so the description prints "null" for both agent values.
        this(messageType, null, null, null);
    }

    /**
     * Gets the AgentID
     *
     * @return The AgentID value
     */
    public String getAgentID() {
        return agentID;
    }

    /**
     * Gets the AgentDN
     *
     * @return The AgentDN value
     */
    public String getAgentDN() {
        return agentDN;
    }

    public String getDescription() {
        return super.getDescription() + ", agentDN:" + agentDN
                + ", agentID:" + agentID;
    }
}
