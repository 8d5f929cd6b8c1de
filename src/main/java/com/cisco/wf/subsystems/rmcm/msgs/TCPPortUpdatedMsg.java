/*
 * Message carrying an updated TCP port value, which handlers read back through getTCPPort.
 */
package com.cisco.wf.subsystems.rmcm.msgs;

public class TCPPortUpdatedMsg extends RsrcMgrMsg {
	int port;

	public TCPPortUpdatedMsg( int port ) {
		super(72,null);
		this.port = port;
	}

	public int getTCPPort( ) {
		return this.port;
	}

	public String getDescription() {
		return "TCPPortUpdatedMsg: The value of TCP Port is "+this.port;
	}
}
