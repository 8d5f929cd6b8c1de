/*
 * Holds an inbound reconnect-call request of message type 60, either wrapping a parsed
 * CRACTIReconnectCallReq or building one from a Hashtable. It exposes the active and held
 * connection call ids and device ids plus the agent device. It is never converted for sending.
 */
package com.cisco.wf.subsystems.rmcm.msgs.cti;

import com.cisco.Ged188.io.CRACTIInvokeMessage;
import com.cisco.Ged188.io.CRACTIMessage;
import com.cisco.Ged188.io.CRACTIReconnectCallReq;

import java.io.IOException;
import java.net.Socket;
import java.util.Hashtable;

public class CTIReconnectCallReqMsg extends CTIMgrTPCCReqMsg
{
    private CRACTIInvokeMessage msg;

    public CTIReconnectCallReqMsg(final CRACTIReconnectCallReq msg, final Socket s)
    {
        super(60,msg.invokeId,s);
        this.msg = msg;
    }

    public CTIReconnectCallReqMsg(Hashtable params, Socket s){
    	// The invoke id must be a decimal String under "invokeid"; a missing or non-numeric value
    	// throws NumberFormatException before msg is built from the same table.
    	super(60,
    			Long.parseLong((String)params.get("invokeid")),s);
    	msg = new CRACTIReconnectCallReq(params);
    }

    public CRACTIMessage convertToCRACTIMsg() throws IOException{
    	// Always throws, so this request must not be queued for output.
    	throw new IOException("Unsupported Call: This message is not supposed to be sent out");
    }

    public int getActiveConnectionCallID(){
    	// Both constructors always store a CRACTIReconnectCallReq in msg, so each getter's cast
    	// holds.
    	return ((CRACTIReconnectCallReq)msg).activeConnectionCallID;
    }
    public int getHeldConnectionCallID(){
        return ((CRACTIReconnectCallReq)msg).heldConnectionCallID;
    }
    public String getActiveConnectionDeviceID(){
    	return ((CRACTIReconnectCallReq)msg).activeConnectionDeviceID;
    }
    public String getHeldConnectionDeviceID(){
        return ((CRACTIReconnectCallReq)msg).heldConnectionDeviceID;
    }
    public String getAgentDevice(){
        return ((CRACTIReconnectCallReq)msg).agentDevice;
    }


    public String getDescription(){
    	final String description = super.getDescription() + " " +
            	            	    "Details = " + msg.paramString();
        return description;
    }
}
