/*
 * Stand-in for the JTAPI client's FIPS service: whether the platform runs in FIPS mode comes from
 * the system property jtapi.fips (default false); the FIPS libraries are never downloaded here.
 */
package com.cisco.jtapiclient;

public class JTAPIFIPSService {

	public boolean isFIPSEnabledInUCCXPlatform() {
		return Boolean.getBoolean("jtapi.fips");
	}

	/** There is no download server behind the stand-in, so this always reports failure. */
	public boolean downloadFIPSDependencies(int nodeId) {
		return false;
	}
}
