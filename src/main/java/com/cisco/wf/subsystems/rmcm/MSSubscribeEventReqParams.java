/*
 * Mutable bean for an event subscription request, holding a type, a URI and filter strings, each
 * read and replaced through its getter and setter.
 */
package com.cisco.wf.subsystems.rmcm;

import java.util.ArrayList;
import java.util.List;

class MSSubscribeEventReqParams {
	
	private String subscriptionType;
	
	private String subscriptionUri;
	
	/**
	 * Starts as an empty list, so callers can add filters through the getter without setting a
	 * list first.
	 */
	private List<String> subscriptionFilters = new ArrayList<String>();

	public String getSubscriptionType() {
		return subscriptionType;
	}

	public void setSubscriptionType(String subscriptionType) {
		this.subscriptionType = subscriptionType;
	}

	public String getSubscriptionUri() {
		return subscriptionUri;
	}

	public void setSubscriptionUri(String subscriptionUri) {
		this.subscriptionUri = subscriptionUri;
	}

	public List<String> getSubscriptionFilters() {
		return subscriptionFilters;
	}

	public void setSubscriptionFilters(List<String> subscriptionFilters) {
		this.subscriptionFilters = subscriptionFilters;
	}	
}
