/*
 * Stand-in for the JTAPI client's provider-configuration helper: the active call manager of a node
 * is the first of the call managers its provider record lists.
 */
package com.cisco.jtapiclient;

import com.cisco.crs.jtapi.JTAPIProviderConfig;

public class TelephonyProviderConfigUtil {

	private TelephonyProviderConfigUtil() {
	}

	public static String getActiveCallManager(int nodeId, JTAPIProviderConfig config) {
		String cms = config.getCallManager(nodeId);
		return cms == null ? null : cms.split(",")[0].trim();
	}
}
