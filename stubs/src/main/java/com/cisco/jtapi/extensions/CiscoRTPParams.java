/*
 * Stand-in for the vendor JTAPI library: the local RTP address and port a media terminal gives
 * for one call.
 */
package com.cisco.jtapi.extensions;

import java.net.InetAddress;

public class CiscoRTPParams {

	private final InetAddress address;
	private final int port;

	public CiscoRTPParams(InetAddress address, int port) {
		this.address = address;
		this.port = port;
	}

	public InetAddress getRTPAddress() {
		return address;
	}

	public int getRTPPort() {
		return port;
	}
}
