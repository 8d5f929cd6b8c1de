/*
 * Stand-in for the vendor JTAPI library: the invalid-state exception the implementation throws,
 * carrying the vendor error code.
 */
package com.cisco.jtapi;

import com.cisco.jtapi.extensions.CiscoJtapiException;
import javax.telephony.InvalidStateException;

public class InvalidStateExceptionImpl extends InvalidStateException implements CiscoJtapiException {

	private final int errorCode;

	public InvalidStateExceptionImpl(Object object, int objectType, int state, String s, int errorCode) {
		super(object, objectType, state, s);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorName(int errorCode) {
		return JTAPIDecoder.getErrorName(errorCode);
	}

	public String getErrorName() {
		return getErrorName(errorCode);
	}

	public String getErrorDescription() {
		return getMessage();
	}
}
