/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package javax.telephony;

public interface Address {
	String getName();
	Provider getProvider();
	Terminal[] getTerminals();
	Connection[] getConnections();
	void addObserver(AddressObserver observer) throws ResourceUnavailableException, MethodNotSupportedException;
	void removeObserver(AddressObserver observer);
	void addCallObserver(CallObserver observer) throws ResourceUnavailableException, MethodNotSupportedException;
	void removeCallObserver(CallObserver observer);
}
