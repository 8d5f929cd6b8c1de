package com.cisco.wf.subsystems.rmcm.msgs;

import java.net.Socket;

/**
 * Summary statistics request: it names no resource, so only the invoke id and the reply socket
 * identify it.
 */
public class CTIQuerySummaryStatisticsReqMsg extends ADRequestMsg {

	//Socket used to communicate with AdapterManager.
	private Socket clientSock;
	private long invokeid;

    /**
     * Constructor.
     * @param invokeId the id of the invocation.
     * @param sock the socket associated with this message handed in from AdapterManager.
     */
    public CTIQuerySummaryStatisticsReqMsg(
            long invokeId, Socket sock) {

        // Message id 27 is fixed for this type, with an empty resource id.
        super(27, "", invokeId);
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
