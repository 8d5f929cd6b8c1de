/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package com.cisco.jtapi.extensions;

import javax.telephony.Address;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlCall;

public interface CiscoCall extends CallControlCall {
	CallObserver[] getObservers();
	boolean isPersistentCall();
	void setConferenceEnable(boolean enable);
	Connection[] startMonitor(Terminal monitorInitiatorTerminal, Address monitorInitiatorAddress, TerminalConnection monitorTargetTerminalConnection, int mediaType, int monitorType) throws InvalidStateException, ResourceUnavailableException, MethodNotSupportedException, PrivilegeViolationException, InvalidPartyException;
	CiscoCallID getCallID();
	Address getCurrentCalledAddress();
	Address getCurrentCallingAddress();
	Address getModifiedCalledAddress();
	boolean getCallingAddressPI();
}
