package com.cisco.wf.subsystems.rmcm;

import java.util.List;

/**
 * JSON request parameters of a recording server unsubscription: the subscription id and its
 * event filters.
 */
class MSUnsubscribeRequestParameters {
	private String subscriptionId;
	private List<String> subscriptionFilters;

	public void setSubscriptionId(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}

	public void setSubscriptionFilters(List<String> subscriptionFilters) {
		this.subscriptionFilters = subscriptionFilters;
	}
}
