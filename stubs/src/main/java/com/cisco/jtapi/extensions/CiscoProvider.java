/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package com.cisco.jtapi.extensions;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.InvalidStateException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;

public interface CiscoProvider extends Provider {
	Address[] getAddresses(String number);
	void registerFeature(int featureID) throws InvalidStateException, PrivilegeViolationException;
	void deleteCall(Call call) throws InvalidStateException;
}
