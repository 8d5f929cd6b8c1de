/*
 * Stand-in for the vendor JTAPI library: names for the cause, meta and error codes the simulated
 * server produces (the numbers the program compares).
 */
package com.cisco.jtapi;

public class JTAPIDecoder {

	/** Error the simulated server gives when the destination of a transfer or redirect is busy. */
	public static final int DESTINATION_BUSY = 0x8CCC003F;
	/** Error the simulated server gives while an earlier redirect of the connection is pending. */
	public static final int PENDING_REDIRECT_TRANSACTION = 0x8CCC003B;
	/** Error the simulated server gives for a destination it does not have, or one out of service. */
	public static final int UNKNOWN_DESTINATION = 0x8CCC000B;

	private JTAPIDecoder() {
	}

	public static String getCallCtlCause(int cause) {
		switch (cause) {
		case 100: return "CAUSE_NORMAL";
		case 212: return "CAUSE_TRANSFER";
		case 207: return "CAUSE_CONFERENCE";
		case 209: return "CAUSE_REDIRECTED";
		default: return "CAUSE_" + cause;
		}
	}

	public static String getMetaCode(int metaCode) {
		switch (metaCode) {
		case 0x80: return "META_CALL_STARTING";
		case 0x81: return "META_CALL_PROGRESS";
		case 0x82: return "META_CALL_ADDITIONAL_PARTY";
		case 0x83: return "META_CALL_REMOVING_PARTY";
		case 0x84: return "META_CALL_ENDING";
		case 0x85: return "META_CALL_MERGING";
		case 0x86: return "META_CALL_TRANSFERRING";
		default: return "META_" + metaCode;
		}
	}

	static String getErrorName(int errorCode) {
		switch (errorCode) {
		case DESTINATION_BUSY: return "DESTINATION_BUSY";
		case PENDING_REDIRECT_TRANSACTION: return "PENDING_REDIRECT_TRANSACTION";
		case UNKNOWN_DESTINATION: return "UNKNOWN_DESTINATION";
		default: return "ERROR_0x" + Integer.toHexString(errorCode);
		}
	}
}
