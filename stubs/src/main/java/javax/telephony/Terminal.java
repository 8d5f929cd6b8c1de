/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package javax.telephony;

public interface Terminal {
	String getName();
	Provider getProvider();
	Address[] getAddresses();
	TerminalConnection[] getTerminalConnections();
	void addObserver(TerminalObserver observer) throws ResourceUnavailableException, MethodNotSupportedException;
	void removeObserver(TerminalObserver observer);
	void addCallObserver(CallObserver observer) throws ResourceUnavailableException, MethodNotSupportedException;
	void removeCallObserver(CallObserver observer);
}
