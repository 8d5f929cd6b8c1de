package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrMsg;

import java.net.Socket;

/*
 * Base class for Third Party Call Control request messages; carries the
 * invoke id in addition to the header fields.
 */
public abstract class CTIMgrTPCCReqMsg extends CTIMgrMsg
{
    /**
     * Public and final: fixed at construction and readable directly or through getInvokeId.
     */
    public final long _invokeId;

    /**
     * The invoke id is kept at this level because the superclass constructor takes only the type
     * and socket.
     */
    public CTIMgrTPCCReqMsg(int messageType,long invokeId,Socket s)
    {
        super(messageType,s);
        _invokeId=invokeId;
    }

    public long getInvokeId(){
		return _invokeId;
	}

    /**
     * supply a printable message description of this message object.
     */
    public String getDescription()
    {
        String description = "CTIMgrTPCCReqMsg " + super.getDescription() +
                             " invokeID:" + _invokeId;
        return description;
    }
}
