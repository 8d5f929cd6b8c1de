package com.cisco.util.msgq;

/**
 * No message of the requested IDs arrived within the timeout.
 */
public class MsgQTimeoutException extends Exception {

	private static final long serialVersionUID = 1L;

	public MsgQTimeoutException(String s) {
		super(s);
	}
}
