/*
 * Stand-in for the vendor JTAPI library: a codec and packet size a media terminal offers.
 */
package com.cisco.jtapi.extensions;

public class CiscoMediaCapability {

	private final int payloadType;
	private final int maxFramesPerPacket;

	public CiscoMediaCapability(int payloadType, int maxFramesPerPacket) {
		this.payloadType = payloadType;
		this.maxFramesPerPacket = maxFramesPerPacket;
	}

	public int getPayloadType() {
		return payloadType;
	}
}
