package com.cisco.wf.subsystems.rmcm;

/**
 * JSON answer of a recording server sign-in: response code and message.
 */
class MSSignInResponseBody {
	private int responseCode;
	private String responseMessage;

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}
}
