package com.cisco.wf.subsystems.rmcm.msgs;

import java.net.Socket;

/**
 * The queue being queried is named by the integer CSDid, not by the resource id string.
 */
public class CTIQueryQueueStatisticsReqMsg extends ADRequestMsg {

	//Socket used to communicate with AdapterManager.
	private Socket clientSock;
	private int CSDid;
	private long invokeid;

    /**
     * Constructor.
     * @param CSDid the id of the CSDid resource.
     * @param invokeId the id of the invocation.
     * @param sock the socket associated with this message handed in from AdapterManager.
     */
    public CTIQueryQueueStatisticsReqMsg(
            int CSDid, long invokeId, Socket sock) {

        // The resource id is always the empty string here. Callers must read getCSDid() to know
        // which queue is meant.
        super(54, "", invokeId);
        clientSock = sock;
        this.CSDid = CSDid;
        invokeid = invokeId;
    }
    /**
     * Returns the socket associated with this message.
     * @return the socket associated with this message.
     */
    public Socket getSocket() {
        return clientSock;
    }
    
    /**
     * Gets the CSDid
     * @return the CSDid
     */
    public int getCSDid() {
    	return CSDid;
    }
    /**
     * Returns the invoke id of this request.
     * @return the invoke id of this request.
     */
    public long getInvokeId() {
        return invokeid;
    }

}
