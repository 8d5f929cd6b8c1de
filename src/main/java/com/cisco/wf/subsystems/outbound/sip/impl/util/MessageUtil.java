/*
 * Splits a multi-line message on the platform line separator, prefixes each line with "SIP-" and
 * the phone number, and logs the joined text as one debug entry when level 7 is enabled.
 */
package com.cisco.wf.subsystems.outbound.sip.impl.util;

import com.cisco.wf.subsystems.outbound.sip.impl.log.Logger;

/**
 * Print the message using the log
 */
public final class MessageUtil {

	private MessageUtil() {
	}

	private static final String lineSeparator = System
			.getProperty("line.separator");


	public static void printMessage(String msg, String phoneNum) {
		// An empty msg splits into one empty element, so it still produces a single prefixed line.
		String[] arr = msg.split(lineSeparator);
		
		// prefix each line with the phone number
		StringBuffer result = new StringBuffer(50);
		for (int i = 0; i < arr.length; i++) {
			result.append("SIP-").append(phoneNum).append("  ").append(arr[i]).append(lineSeparator);
		}
		if (Logger.isEnabled(7))
		{
			Logger.debug(Logger.LINE_SEPARATOR + result.toString());
		}		
	}
}
