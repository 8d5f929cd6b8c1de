/*
 * Stand-in for the vendor JTAPI library: the invalid-party exception the implementation throws,
 * carrying the vendor error code.
 */
package com.cisco.jtapi;

import com.cisco.jtapi.extensions.CiscoJtapiException;
import javax.telephony.InvalidPartyException;

public class InvalidPartyExceptionImpl extends InvalidPartyException implements CiscoJtapiException {

	private final int errorCode;

	public InvalidPartyExceptionImpl(int type, String s, int errorCode) {
		super(type, s);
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
