package com.cisco.wf.subsystems.rmcm.msgs;

import java.net.Socket;

/**
 * Unlike the AD request messages, this extends RsrcMgrMsg directly, so the invoke id lives only in
 * this class.
 */
public class CTIQueryDeviceInfoReqMsg extends RsrcMgrMsg {

	// Socket used to communicate with AdapterManager.
	private Socket clientSock;

	private long invokeId;

	private String agentInstrument;

	/**
	 * Constructor.
	 * 
	 * @param invokeId
	 *            the id of the invocation.
	 * @param agentInstrument
	 *            the agent instrument the request is for.
	 * @param sock
	 *            the socket associated with this message handed in from
	 *            AdapterManager.
	 */
	public CTIQueryDeviceInfoReqMsg(long invokeId, String agentInstrument,
			Socket sock) {

		// The agent instrument doubles as the resource id of the message. It is also kept locally
		// for getAgentInstrument().
		super(68, agentInstrument);
		clientSock = sock;
		this.invokeId = invokeId;
		this.agentInstrument = agentInstrument;
	}

	/**
	 * Returns the socket associated with this message.
	 * 
	 * @return the socket associated with this message.
	 */
	public Socket getSocket() {

		return clientSock;
	}

	/**
	 * Returns the invokeId associated with this message.
	 * 
	 * @return the invokeId associated with this message.
	 */
	public long getInvokeId() {

		return invokeId;
	}

	public String getAgentInstrument() {

		return agentInstrument;
	}
}
