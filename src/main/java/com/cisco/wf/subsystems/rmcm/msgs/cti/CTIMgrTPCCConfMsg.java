/*
 * Abstract base for third-party call-control confirmations. It forwards the type, invoke id and
 * socket to CTIMgrResponseMsg, requires subclasses to produce the outbound CRACTIMessage, and adds
 * its class name to descriptions.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.wf.subsystems.ctiserver.msgs.CTIMgrResponseMsg;

import java.io.IOException;
import java.net.Socket;

/*
 * Base class for Third Party Call Control confirmation messages.
 */
public abstract class CTIMgrTPCCConfMsg extends CTIMgrResponseMsg
{
    public CTIMgrTPCCConfMsg(final int messageType, final long invokeID, final Socket s)
    {
        super(messageType,invokeID,s);
    }

    abstract public CRACTIMessage convertToCRACTIMsg() throws IOException;
	public String getDescription(){
		// The subclasses shown here put their own name in front, so a description reads like
		// "CTIHoldCallConfMsg CTIMgrTPCCConfMsg …".
		String description = "CTIMgrTPCCConfMsg " + super.getDescription();
		return description;
	}
}
