/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package javax.telephony;

import javax.telephony.capabilities.ProviderCapabilities;

public interface Provider {
	int IN_SERVICE = 0x10;
	int OUT_OF_SERVICE = 0x11;
	int SHUTDOWN = 0x12;
	String getName();
	int getState();
	Call createCall() throws ResourceUnavailableException, InvalidStateException, PrivilegeViolationException, MethodNotSupportedException;
	Address getAddress(String number) throws InvalidArgumentException;
	Address[] getAddresses() throws ResourceUnavailableException;
	Terminal getTerminal(String name) throws InvalidArgumentException;
	Call[] getCalls() throws ResourceUnavailableException;
	ProviderCapabilities getCapabilities();
	void addObserver(ProviderObserver observer) throws ResourceUnavailableException, MethodNotSupportedException;
	void removeObserver(ProviderObserver observer);
	void shutdown();
}
