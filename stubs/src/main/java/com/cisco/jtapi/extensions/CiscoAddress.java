/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package com.cisco.jtapi.extensions;

import javax.telephony.Address;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;

public interface CiscoAddress extends Address {
	Terminal[] getInServiceAddrTerminals();
	Connection getPersistentConnection(Terminal terminal);
	CiscoCall createPersistentCall(Terminal terminal, String callerIdNumber, String callerIdName) throws InvalidStateException, ResourceUnavailableException, MethodNotSupportedException;
	CiscoCall startAnnouncement(Terminal terminal, String announcementID) throws InvalidStateException, ResourceUnavailableException, MethodNotSupportedException;
	int getButtonPosition(Terminal terminal) throws InvalidStateException, MethodNotSupportedException, InvalidArgumentException;
	void clearCallConnections() throws PrivilegeViolationException;
}
