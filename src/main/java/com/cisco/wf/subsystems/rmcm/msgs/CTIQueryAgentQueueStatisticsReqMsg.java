package com.cisco.wf.subsystems.rmcm.msgs;

import java.net.Socket;

/**
 * Request carrying the AdapterManager socket, so the reply can be written back on the connection
 * it came in on.
 */
public class CTIQueryAgentQueueStatisticsReqMsg extends ADRequestMsg {

	//Socket used to communicate with AdapterManager.
	private Socket clientSock;
	private long invokeid; 
    /**
     * Constructor.
     * @param adID the id of the AD resource.
     * @param invokeId the id of the invocation.
     * @param sock the socket associated with this message handed in from AdapterManager.
     */
    public CTIQueryAgentQueueStatisticsReqMsg(
            String adID, long invokeId, Socket sock) {
        // Message id 55 is fixed for this type. The invoke id is passed to the parent and also
        // kept locally for getInvokeId().
        super(55, adID, invokeId);
        clientSock = sock;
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
     * Returns the invoke id of this request.
     * @return the invoke id of this request.
     */
    public long getInvokeId() {
        return invokeid;
    }
}
