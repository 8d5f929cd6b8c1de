/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package com.cisco.jtapi.extensions;

import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.PrivilegeViolationException;

public interface CiscoBaseMediaTerminal extends CiscoTerminal {
	void register(java.net.InetAddress address, int port, CiscoMediaCapability[] capabilities, int ipAddressingMode, int[] algorithmIds, java.net.Inet6Address ipv6Address, int port6) throws CiscoRegistrationException, PrivilegeViolationException;
	void unregister() throws CiscoRegistrationException;
	boolean isRegisteredByThisApp();
	void setRTPParams(CiscoRTPHandle handle, CiscoRTPParams params) throws InvalidStateException, InvalidArgumentException, PrivilegeViolationException;
	CiscoTermEvFilter getFilter();
	void setFilter(CiscoTermEvFilter filter);
}
