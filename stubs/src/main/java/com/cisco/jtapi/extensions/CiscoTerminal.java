/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package com.cisco.jtapi.extensions;

import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.Terminal;

public interface CiscoTerminal extends Terminal {
	String getTypeName();
	java.net.InetAddress getIPV6Address();
	boolean isBuiltInBridgeEnabled() throws InvalidStateException, MethodNotSupportedException;
	int IN_SERVICE = 1;
	int OUT_OF_SERVICE = 0;
	int getState();
	int getIPAddressingMode();
	boolean isRegistered();
	boolean isRestricted();
	int getType();
	java.net.InetAddress getIPV4Address() throws InvalidStateException;
	void sendData(byte[] data) throws InvalidStateException, MethodNotSupportedException;
}
