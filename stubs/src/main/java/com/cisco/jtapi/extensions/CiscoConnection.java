/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package com.cisco.jtapi.extensions;

import javax.telephony.Connection;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.callcontrol.CallControlConnection;

public interface CiscoConnection extends CallControlConnection {
	Connection redirect(String address, int redirectMode, int callingSearchSpace, int callingAddressReset) throws InvalidStateException, InvalidPartyException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException;
	Connection redirect(String address, int redirectMode, int callingSearchSpace, String preferredOriginalCalledParty) throws InvalidStateException, InvalidPartyException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException;
	CiscoConnectionID getConnectionID();
	int getReason();
	String getUniqueID(Terminal terminal) throws PrivilegeViolationException, InvalidStateException;
	Connection redirect(String address, int redirectMode, int callingSearchSpace) throws InvalidStateException, InvalidPartyException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException;
}
