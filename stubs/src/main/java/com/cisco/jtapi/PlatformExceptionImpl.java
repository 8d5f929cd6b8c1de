/*
 * Stand-in for the vendor JTAPI library: the platform exception the implementation throws,
 * carrying the vendor error code.
 */
package com.cisco.jtapi;

import com.cisco.jtapi.extensions.CiscoJtapiException;
import javax.telephony.PlatformException;

public class PlatformExceptionImpl extends PlatformException implements CiscoJtapiException {

	private final int errorCode;

	public PlatformExceptionImpl(String s, int errorCode) {
		super(s);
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
