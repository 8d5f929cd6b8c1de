/*
 * Subscribes this cluster's nodes to session-start events on up to two recording servers over
 * REST, and removes those subscriptions. To subscribe, it reads both hosts and the credentials
 * from RecordingConfig, signs in to each configured host to get a JSESSIONID cookie, and then
 * posts one subscription per cluster node, each with a callback URI that points back at that node.
 * To unsubscribe, it takes a comma-separated list of id:host pairs, signs in again to each pair's
 * host and posts the removal. Request bodies are built as small beans and serialized with the
 * shared Gson instance, and a response code from 2000 to 2006 counts as success.
 */
package com.cisco.wf.subsystems.rmcm;

import com.cisco.cluster.Cluster;
import com.cisco.cluster.Node;
import com.cisco.config.ConfigException;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.crs.recordingconfig.RecordingConfig;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.log.LogMnemonics;
import com.cisco.log.LogRealTimeFailures;
import com.cisco.uccx.rest.client.CommonRestClient;
import com.google.gson.Gson;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.NewCookie;

public class MediasenseRestUtils implements LogLevels, LogMnemonics,
		LogRealTimeFailures {

	/**
	 * Each URI template receives the server host through its %s placeholder via String.format; the
	 * recording server endpoints use HTTPS on port 8440.
	 */
	private static final String MEDIASENSE_AUTH_URI = "https://%s:8440/ora/authenticationService/authentication/signIn";

	private static final String MEDIASENSE_SUBSCRIBE_EVENT_URI = "https://%s:8440/ora/eventService/event/subscribeToEvents";

	private static final String SESSION_STARTED_EVENT = "SESSION_STARTED_EVENT";

	/**
	 * This template is filled with a cluster node's IP address, so the server posts events for
	 * that subscription back to that node over plain HTTP on port 9080.
	 */
	private static final String MEDIA_SENSE_SUBSCRIPTION_CALLBACK_URI = "http://%s:9080/mediasense-callback";

	private static final String MEDIASENSE_UNSUBSCRIBE_EVENT_URI = "https://%s:8440/ora/eventService/event/unsubscribeFromEvents";

	/**
	 * This is fetched once when the class loads, so SubsystemRmCm.instance() must already return a
	 * usable instance the first time this class is touched.
	 */
	private static Log rmcmLog = SubsystemRmCm.instance().getLogObject();
	/**
	 * A single Gson instance is shared by all the static methods; Gson instances are thread-safe.
	 */
	private static Gson gson = new Gson();

	private static final String JSESSIONID = "JSESSIONID";

	/**
	 * Hosts that are null or empty are skipped, and so is any host whose sign-in returns no
	 * JSESSIONID. Otherwise each cluster node gets its own subscribe call on that host, so two
	 * hosts and three nodes make six calls.
	 */
	public static void subscribeToRecordingServer()
			throws ConfigNotFoundException, ConfigException, IOException,
			ClassNotFoundException {
		String host1;
		String host2;
		String username;
		String password;
		String jSessionIdNode1;
		String jSessionIdNode2;

		RecordingConfig recConfig = RecordingConfig.getRecordingConfig();
		host1 = recConfig.gethost1();
		host2 = recConfig.gethost2();
		username = recConfig.getUsername();
		password = recConfig.getPassword();

		if (rmcmLog.isEnabled(DEBUG)) {
			// The password is left out of this log line.
			rmcmLog.debug("Recording Server Details, host1=" + host1
					+ "host2 = " + host2 + "username=" + username);
		}				
		Iterator<?> nodeIterator = Cluster.getCluster().getNodes();

		if (host1 != null && !host1.isEmpty()) {
			jSessionIdNode1 = authenticateWithMediaSense(username, password,
					host1);
			if (jSessionIdNode1 != null) {
				while (nodeIterator.hasNext()) {

					subscribeToRecordingEvent(username, password, host1,
							jSessionIdNode1, (Node) nodeIterator.next());

				}
			}
		}
		// A fresh iterator is needed here because the host1 loop has already consumed the first
		// one whenever host1 was set.
		Iterator<?> nodeIterator1 = Cluster.getCluster().getNodes();
		if (host2 != null && !host2.isEmpty()) {
			jSessionIdNode2 = authenticateWithMediaSense(username, password,
					host2);
			if (jSessionIdNode2 != null) {
				while (nodeIterator1.hasNext()) {

					subscribeToRecordingEvent(username, password, host2,
							jSessionIdNode2, (Node) nodeIterator1.next());

				}
			}
		}
	}

	/**
	 * Signs in with the single provider AXL and returns the value of the JSESSIONID cookie from
	 * the response, or null when there is no such cookie; if several come back, the loop keeps the
	 * last one.
	 */
	public static String authenticateWithMediaSense(String username,
			String password, String host) {

		String jsessionId = null;
		String[] authenticationProviders = { "AXL" };
		MSAuthRequestParameters authParams = new MSAuthRequestParameters(
				username, password);

		MSSignInRequestBody requestBody = new MSSignInRequestBody(authParams,
				authenticationProviders);

		String jsonRequest = gson.toJson(requestBody);

		CommonRestClient client = new CommonRestClient(false, String.format(
				MEDIASENSE_AUTH_URI, host), username, password);

		WebResource webResource = client.getWebResource();

		ClientResponse response = webResource.type("application/json")
				.accept("application/json")
				.post(ClientResponse.class, jsonRequest);

		String jsonResponse = response.getEntity(String.class);

		if (rmcmLog.isEnabled(DEBUG)) {
		rmcmLog.debug("Json Response from authenticateWithMediaSense API"
				+ jsonResponse);
		}

		MSSignInResponseBody responseBody = gson.fromJson(jsonResponse,
				MSSignInResponseBody.class);
		// A code outside 2000 to 2006 only causes a failure to be logged; the cookies are still
		// scanned afterwards, so the return value depends on the cookie alone and not on this
		// code.
		if (!(responseBody.getResponseCode() >= 2000 &&
				responseBody.getResponseCode() <=2006)) {
			rmcmLog.debug("Json Response from authenticateWithMediaSense API fails");
			rmcmLog.log("ModuleRunTimeFailure",
					new Object[] { SubsystemRmCm.instance().getInfo(),
							REGISTRATION_FAILURE,
							"Registering UCCX to MediaSense node fails ",
							responseBody.getResponseMessage() });
		}
		List<NewCookie> headers = response.getCookies();
		for (NewCookie cookies : headers) {
			if (cookies.getName().equals(JSESSIONID)) {
				jsessionId = cookies.getValue();
			}

		}
		return jsessionId;
	}

	/**
	 * Returns the new subscription id when the response code is from 2000 to 2006, and null
	 * otherwise; the failure event is written only when DEBUG logging is enabled.
	 */
	public static String subscribeToRecordingEvent(String username,
			String password, String host, String jSessionId, Node node) {

		String jsonRequestBody = createSubscribeEventRequest(node);

		MSSubscribeEventResponse responseBody = getRespSubscribeEventReq(
				username, password, host, jSessionId, jsonRequestBody);

		if (rmcmLog.isEnabled(DEBUG)) {
			rmcmLog.debug(
 "Response Code for SubscribetoRecordingEvent ="
					+ responseBody.getResponseCode()
					+ "Response Message from SubscribetoRecordingEvent= "
					+ responseBody.getResponseMessage() + "SubscriptionID"
					+ responseBody.getResponseBody().getSubscriptionId());
		}
		if (responseBody.getResponseCode() >= 2000
				&& responseBody.getResponseCode() <= 2006) {
			return responseBody.getResponseBody().getSubscriptionId();
		} else {
			if (rmcmLog.isEnabled(DEBUG)) {
			rmcmLog.log("ModuleRunTimeFailure",
					new Object[] {
							SubsystemRmCm.instance().getInfo(),
							REGISTRATION_FAILURE,
							"Subscription of UCCX to MediaSense node fails ",
							responseBody.getResponseMessage() });
			}
			return null;
		}
	}

	/**
	 * Builds the JSON for one node: an http subscription filtered to SESSION_STARTED_EVENT, with
	 * the node's IP address text placed into the callback template.
	 */
	public static String createSubscribeEventRequest(Node node) {

		List<String> subscriptionFilters = new ArrayList<String>();
		subscriptionFilters.add(SESSION_STARTED_EVENT);
		MSSubscribeEventReqParams msEventReqParams = new MSSubscribeEventReqParams();
		msEventReqParams.setSubscriptionType("http");

		String subscriptionURI = String.format(
				MEDIA_SENSE_SUBSCRIPTION_CALLBACK_URI, node.getAddress()
						.getHostAddress());
		msEventReqParams.setSubscriptionUri(subscriptionURI);
		msEventReqParams.setSubscriptionFilters(subscriptionFilters);

		MSSubscribeEventRequestBody msSubscribeEventRequestBody = new MSSubscribeEventRequestBody();
		msSubscribeEventRequestBody
				.setMSRequestParameters(msEventReqParams);

		return gson.toJson(msSubscribeEventRequestBody);
	}

	/**
	 * Posts the prepared body with the session id sent both as a JSESSIONID cookie and as a
	 * JSESSIONID header, then maps the response text directly onto MSSubscribeEventResponse.
	 */
	public static MSSubscribeEventResponse getRespSubscribeEventReq(String username,
			String password, String host, String jSessionId,
			String jsonRequestBody) {


		CommonRestClient client = new CommonRestClient(false, String.format(
				MEDIASENSE_SUBSCRIBE_EVENT_URI, host), username, password);

		WebResource webResource = client.getWebResource();
		if (rmcmLog.isEnabled(DEBUG)) {
		rmcmLog.debug("jSonRequestBody for SubscribetoRecordingEvent API = "+jsonRequestBody);
		}
		
		Cookie cookie = new Cookie("JSESSIONID", jSessionId);

		ClientResponse response = webResource
				.cookie(cookie)
				.header("JSESSIONID", jSessionId)
				.type("application/json")
				.accept("application/json")
				.post(ClientResponse.class, jsonRequestBody);

		return gson.fromJson(response.getEntity(String.class), MSSubscribeEventResponse.class);
	}

	/**
	 * Each comma-separated entry must have the form id:host; for example, "abc:h1,def:h2" removes
	 * abc on h1 and def on h2, and each entry signs in again. An entry without a colon throws on
	 * idHost[1], which the catch logs before moving on to the next entry, while a null list throws
	 * before the loop starts.
	 */
	public static void unSubscribeToRecordingEvent(String username,
			String password, String subscriptionIds) {

		String[] ids = subscriptionIds.split(",");
		for (String subscriptionId : ids) {
			try {
			String[] idHost = subscriptionId.split(":");
			String jsonRequestBody = createUnsubscriptionRequest(idHost[0]);
			String jSessionId = authenticateWithMediaSense(username, password,
					idHost[1]);
			MSUnsubscribeEventResponse responseBody = getUnsubscriptionResponse(
					username, password, idHost[1], jSessionId, jsonRequestBody);
			if (rmcmLog.isEnabled(DEBUG)){	
			rmcmLog.debug(
					"Response Code for UnSubscribetoRecordingEvent ="
							+ responseBody.getResponseCode()
							+ "Response Message from UnSubscribetoRecordingEvent= "
							+ responseBody.getResponseMessage());
			}
		} catch (Exception e) {
				rmcmLog.debug("Unsubscribing ID "+subscriptionId+"fails with an exception "+e.getMessage());
			}
		}		
	
}

	private static MSUnsubscribeEventResponse getUnsubscriptionResponse(String username,
			String password, String host, String jSessionId,
			String jsonRequestBody) {
		
		// Uses the same request shape as the subscribe call but sends it to the unsubscribe
		// endpoint; this client is built with true as its first argument, whereas the other two
		// clients use false.
		CommonRestClient client = new CommonRestClient(true, String.format(
				MEDIASENSE_UNSUBSCRIBE_EVENT_URI, host), username, password);

		WebResource webResource = client.getWebResource();
		if (rmcmLog.isEnabled(DEBUG)) {
		rmcmLog.debug("jSonRequestBody for UnSubscribetoRecordingEvent API = "+jsonRequestBody);
		}
		
		Cookie cookie = new Cookie("JSESSIONID", jSessionId);

		ClientResponse response = webResource
				.cookie(cookie)
				.header("JSESSIONID", jSessionId)
				.type("application/json")
				.accept("application/json")
				.post(ClientResponse.class, jsonRequestBody);

		return gson.fromJson(response.getEntity(String.class), MSUnsubscribeEventResponse.class);
	}

	/**
	 * Pairs the subscription id to remove with the same SESSION_STARTED_EVENT filter that
	 * createSubscribeEventRequest registers.
	 */
	private static String createUnsubscriptionRequest(String subscriptionId) {

		List<String> subscriptionFilters = new ArrayList<String>();
		subscriptionFilters.add(SESSION_STARTED_EVENT);
		
		MSUnsubscribeRequestParameters requestParameters = new MSUnsubscribeRequestParameters();
		requestParameters.setSubscriptionFilters(subscriptionFilters);
		requestParameters.setSubscriptionId(subscriptionId);
		
		MSUnsubscribeEventReq msUnsubscribeReqBody = new MSUnsubscribeEventReq();
		msUnsubscribeReqBody.setRequestParameters(requestParameters);


		return gson.toJson(msUnsubscribeReqBody);
	}



}
