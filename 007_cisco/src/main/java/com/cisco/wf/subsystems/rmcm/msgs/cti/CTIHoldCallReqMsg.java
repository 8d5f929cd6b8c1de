/*
 * Holds an inbound hold-call request of message type 54 and exposes its call and device fields.
 * The request either wraps an already parsed CRACTIHoldCallReq or is built from a Hashtable of
 * named parameters. It is never converted for sending.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIHoldCallReq;
import com.cisco.Ged188.io.CRACTIInvokeMessage;
import com.cisco.Ged188.io.CRACTIMessage;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

public class CTIHoldCallReqMsg extends CTIMgrTPCCReqMsg
{
    private CRACTIInvokeMessage msg;

    public CTIHoldCallReqMsg(final CRACTIHoldCallReq msg, final Socket s)
    {
        super(54,msg.invokeId,s);
        this.msg = msg;
    }

    public CTIHoldCallReqMsg(Hashtable params, Socket s){
    	// The invoke id must be a decimal String under the key "invokeid"; a missing or
    	// non-numeric value makes Long.parseLong throw NumberFormatException before msg is set.
    	super(54,
    			Long.parseLong((String)params.get("invokeid")),s);
    	msg = new CRACTIHoldCallReq(params);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException{
    	// Always throws, so callers must not route this request back out.
    	throw new IOException("Unsupported Call: This message is not supposed to be sent out");
    }

    public int getConnectionCallID(){
    	// Both constructors always store a CRACTIHoldCallReq in msg, so the casts in these getters
    	// hold.
    	return ((CRACTIHoldCallReq)msg).connectionCallID;
    }
    public String getConnectionDeviceID(){
    	return ((CRACTIHoldCallReq)msg).connectionDeviceID;
    }
    public String getAgentDevice(){
    	return ((CRACTIHoldCallReq)msg).agentDevice;
    }

    public String getDescription(){
    	final String description = super.getDescription() + " " +
    					"Details = " + msg.paramString();

        return description;
    }
}
