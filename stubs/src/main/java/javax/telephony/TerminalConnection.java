/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package javax.telephony;

public interface TerminalConnection {
	int IDLE = 0x40;
	int RINGING = 0x41;
	int ACTIVE = 0x43;
	int DROPPED = 0x44;
	int UNKNOWN = 0x45;
	int getState();
	Terminal getTerminal();
	Connection getConnection();
	void answer() throws PrivilegeViolationException, ResourceUnavailableException, MethodNotSupportedException, InvalidStateException;
}
