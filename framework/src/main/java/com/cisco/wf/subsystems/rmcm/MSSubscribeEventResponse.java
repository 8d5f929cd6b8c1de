package com.cisco.wf.subsystems.rmcm;

/**
 * JSON answer of a recording server event subscription: response code, message and the body
 * holding the subscription id.
 */
public class MSSubscribeEventResponse {
	private int responseCode;
	private String responseMessage;
	private Body responseBody;

	public int getResponseCode() {
		return responseCode;
	}

	public String getResponseMessage() {
		return responseMessage;
	}

	public Body getResponseBody() {
		return responseBody;
	}

	public static class Body {
		private String subscriptionId;

		public String getSubscriptionId() {
			return subscriptionId;
		}
	}
}
