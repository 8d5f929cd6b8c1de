/*
 * Stand-in for the vendor JTAPI library (javax.telephony API and the vendor extensions):
 * only the members the program calls; the simulated server in com.cisco.jtapi.sim implements them.
 */
package com.cisco.jtapi.extensions;

public interface CiscoTermRegistrationFailedEv extends CiscoTermEv {
	int getErrorCode();
}
