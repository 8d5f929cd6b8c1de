/*
 * Stand-in for the vendor JTAPI library: the version of this stand-in.
 */
package com.cisco.jtapi.extensions;

public class CiscoJtapiVersion {

	public String toString() {
		return "JTAPI stand-in 1.0 (simulated telephony server)";
	}
}
