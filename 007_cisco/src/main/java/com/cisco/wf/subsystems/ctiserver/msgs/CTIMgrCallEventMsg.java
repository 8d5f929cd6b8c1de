package com.cisco.wf.subsystems.ctiserver.msgs;

import java.net.Socket;
import java.util.Vector;

public abstract class CTIMgrCallEventMsg extends CTIMgrEventMsg {

    /**
     * Null until a setter is called, and sendEvent starts false.
     */
    private Vector connectedAgents = null;
    private boolean sendEvent = false;

    CTIMgrCallEventMsg(int messageType, String monitoredDN, Socket s) {
        super(messageType, monitoredDN, s);
    }

    /**
     * Constructor for CTIMgrCallEventMsg object
     * 
     * @param messageType
     * @param s
     */
    CTIMgrCallEventMsg(int messageType, Socket s) {
        this(messageType, null, s);
    }

    /**
     * Constructor for CTIMgrCallEventMsg object
     * 
     * @param messageType
     */
    CTIMgrCallEventMsg(int messageType) {
        this(messageType, null, null);
    }

    public String getDescription() {
        String description = super.getDescription();
        return description;
    }

    /**
     * Gets the ConnectedAgents value
     *
     * @return The ConnectedAgents value
     */
    public Vector getConnectedAgents() {
        return connectedAgents;
    }

    /**
     * Sets the ConnectedAgents value
     *
     * @param connAgents
     *            The connectedAgents value
     */
    public void setConnectedAgents(Vector connAgents) {
        // The vector is kept by reference. This overload can only raise sendEvent and never clears
        // it, so a null or empty vector leaves the earlier flag as it was.
        connectedAgents = connAgents;
        
        // Send the event whenever there are connected agents
        if (connAgents != null) {
        	if (connAgents.size() > 0) {
                sendEvent = true;
            }
        }
    }

    /**
     * Sets the SendEvent value
     *
     * @param flagValue
     *            The sendEvent value
     */
    public void setSendEvent(boolean flagValue) {
        // This is the only way to set sendEvent back to false.
        sendEvent = flagValue;
    }

    /**
     * Gets the SendEvent value
     *
     * @return The sendEvent value
     */
    public boolean isSendEvent() {
        return sendEvent;
    }

    /**
     * Sets the ConnectedAgents value
     *
     * @param connAgents
     *            The connectedAgents value
     */
    public void setConnectedAgents(Vector connAgents, int contactInt) {
        // The event is marked for sending only when there are no connected agents
        if (connAgents == null || connAgents.size() == 0) {
            // A non-empty vector leaves the flag as it was, and this overload never clears it
            // either.
            sendEvent = true;
        }
        connectedAgents = connAgents;
    }

}
