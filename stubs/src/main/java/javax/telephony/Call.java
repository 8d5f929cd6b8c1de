/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package javax.telephony;

public interface Call {
	int IDLE = 0x20;
	int ACTIVE = 0x21;
	int INVALID = 0x22;
	int getState();
	Provider getProvider();
	Connection[] getConnections();
	Connection[] connect(Terminal origterm, Address origaddr, String dialedDigits) throws ResourceUnavailableException, PrivilegeViolationException, InvalidPartyException, InvalidArgumentException, InvalidStateException, MethodNotSupportedException;
	void addObserver(CallObserver observer) throws ResourceUnavailableException, MethodNotSupportedException;
	void removeObserver(CallObserver observer);
}
