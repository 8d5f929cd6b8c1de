package com.cisco.wf.subsystems.ctiserver.msgs;

import java.net.Socket;

/**
 * Adds an updateType that is fixed at construction and appended to the text from the superclass
 * description.
 */
public abstract class CTIMgrUpdateMsg extends CTIMgrEventMsg
{
    public final short updateType;
	/* Constructor is package private: update messages are only created
	 * from within this package. */
    CTIMgrUpdateMsg(int messageType, String agentDN, Socket s, short updateType)
    {
        super(messageType, agentDN, s);
        this.updateType = updateType;
    }

    @Override
    public String getDescription()
    {
        return super.getDescription() + " updateType: "+this.updateType;
    }

}
