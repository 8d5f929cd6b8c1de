/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package javax.telephony.callcontrol;

import javax.telephony.Connection;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;

/**
 * Declares JTAPI's call-control connection without the real interface's QUEUED, NETWORK_REACHED
 * and NETWORK_ALERTING states and its park method.
 */
public interface CallControlConnection extends Connection {
	Connection addToAddress(String additionalAddress) throws InvalidStateException, InvalidPartyException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException;
	int IDLE = 0x50;
	int OFFERED = 0x51;
	int ALERTING = 0x53;
	int INITIATED = 0x54;
	int DIALING = 0x55;
	int ESTABLISHED = 0x58;
	int DISCONNECTED = 0x59;
	int FAILED = 0x5A;
	int UNKNOWN = 0x5B;
	int getCallControlState();
	void accept() throws InvalidStateException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException;
	void reject() throws InvalidStateException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException;
	Connection redirect(String destinationAddress) throws InvalidStateException, InvalidPartyException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException;
}
