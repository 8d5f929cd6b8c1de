package com.cisco.wf.subsystems.rmcm;

/**
 * JSON answer of a recording server unsubscription: response code and message.
 */
class MSUnsubscribeEventResponse {
	private int responseCode;
	private String responseMessage;

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}
}
