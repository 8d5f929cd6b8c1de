/*
 * Wraps the Cloud Connect REST endpoints in a single enum instance. Reads are GET calls; updates
 * are read-modify-write, fetching the current JSON from the publisher on port 8445, changing a few
 * properties and PUTting the whole document back. Some reads go to local services on 9075 or 9079
 * instead. Each GET response passes through checkAPIFailure, which turns a non-200 status into an
 * empty Optional or a thrown error and a 502 into ConnectException. testConnection posts proxy
 * settings to each node's connectivity test and folds the per-node outcomes into one prebuilt
 * result object.
 */
package com.cisco.wf.admin.cloudconnect.service;

import com.cisco.config.util.ConfigPropertyUtil;
import com.cisco.uccx.rest.client.CommonRestClient;
import com.cisco.uccx.rest.client.CommonRestClientConstants;
import com.cisco.uccx.rest.client.RestClientException;
import com.cisco.uccx.rest.util.common.CommonRestUtil;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.cloudconnect.CloudConnectConstants.RESULT_TYPE;
import com.cisco.wf.admin.cloudconnect.CloudConnectUtil;
import com.cisco.wf.admin.cloudconnect.bean.CloudConnectProxyConfig;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.ClientResponse.Status;

import java.net.ConnectException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang.StringUtils;

public enum CloudConnectService {
	INSTANCE;
	/**
	 * Shared by every client built through CommonRestUtil here; only the connectivity-test client
	 * reads with the longer TEST_CONNECTION_READ_TIMEOUT.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 10000;
	private static final int TEST_CONNECTION_READ_TIMEOUT = 12000;

	/**
	 * Returns the raw status body from the publisher; a non-200 answer gives an empty Optional and
	 * a 502 throws ConnectException.
	 */
	public Optional<String> getCloudConnectStatusForPublisher() throws Exception {
		CommonRestClient restClient = CommonRestUtil.getPublisherNodeRestClient(
				"/cloudconnectmgmt/status",
				"8445",
				CONNECTION_TIMEOUT, READ_TIMEOUT);
		return getDataConnStatus(restClient);
	}

	/**
	 * Same as the publisher variant, but when no subscriber client can be obtained the result
	 * stays absent after a debug log instead of failing.
	 */
	public Optional<String> getCloudConnectStatusForSubscriber() throws Exception {
		Optional<String> status = Optional.absent();
		Optional<CommonRestClient> mayBeRestClient = CommonRestUtil.getSubscriberNodeRestClient(
				"/cloudconnectmgmt/status",
				"8445",
				CONNECTION_TIMEOUT, READ_TIMEOUT);
		if(mayBeRestClient.isPresent()) {
			status = getDataConnStatus(mayBeRestClient.get());
		} else {
			AppAdminLog.getLog().debug("Could not obtain rest client for subscriber");
		}
		return status;
	}


	/**
	 * Reads from the local service on 9075 rather than the publisher; the settings are expected
	 * nested as CloudConnectMgmtConfig.connCfg.
	 */
	public Optional<CloudConnectProxyConfig> getProxyDetails() throws Exception {
		Optional<CloudConnectProxyConfig> proxyConfig = Optional.absent();
		CommonRestClient restClient = CommonRestUtil.getLocalRestClient(
				"/cloudconnectmgmt/config",
				"9075",
				CONNECTION_TIMEOUT, READ_TIMEOUT);
		ClientResponse resp = restClient.getWebResource().accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
		if (checkAPIFailure(resp,"Get Dataconn config")) {
			return proxyConfig;
		}
		String jsonStr = resp.getEntity(String.class);
		JsonObject respJsonobject = new JsonParser().parse(jsonStr).getAsJsonObject();
		JsonObject dataConnObject = respJsonobject.getAsJsonObject("CloudConnectMgmtConfig");
		// Gson binds connCfg onto CloudConnectProxyConfig by field name, so only JSON keys that
		// match its field names are filled and the rest are ignored.
		return Optional.of(new Gson().fromJson(dataConnObject.get("connCfg"),CloudConnectProxyConfig.class));
	}

	/**
	 * Fetches the whole publisher config, changes only connCfg's proxy keys and sends everything
	 * else back as read. Throws if the current config cannot be read, and ConnectException on a
	 * 502.
	 */
	public ClientResponse updateProxy(String hostname, String port) throws Exception {
		AppAdminLog.getLog().debug(String.format("Updating proxy for Cloud Connect with hostname : %s and port : %s",hostname,port));
		CommonRestClient getProxyConfig = CommonRestUtil.getPublisherNodeRestClient(
				"/cloudconnectmgmt/config",
				"8445",
				CONNECTION_TIMEOUT, READ_TIMEOUT);
		ClientResponse getResponse = getProxyConfig.getWebResource().accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
		if (checkAPIFailure(getResponse,"update proxy config")) {
			throw new Exception("Failed to update proxy config as could not get current proxy details");
		}
		String jsonStr = getResponse.getEntity(String.class);
		JsonObject jobject = new JsonParser().parse(jsonStr).getAsJsonObject();
		JsonObject connCfg = jobject.getAsJsonObject("CloudConnectMgmtConfig").getAsJsonObject("connCfg");
		// Proxy is enabled exactly when a hostname is given; e.g. hostname "" and port "" sends
		// proxyEnabled false and proxyHost "" and leaves the stored proxyPort unchanged.
		connCfg.addProperty("proxyEnabled", StringUtils.isNotEmpty(hostname));
		connCfg.addProperty("proxyHost", hostname);
		// An empty port keeps the existing value; a non-numeric port throws NumberFormatException
		// before any PUT is sent.
		if(StringUtils.isNotEmpty(port))
			connCfg.addProperty("proxyPort", Integer.valueOf(port));
		CommonRestClient updateProxyConfig = CommonRestUtil.getPublisherNodeRestClient(
				"/cloudconnectmgmt/config",
				"8445",
				CONNECTION_TIMEOUT, READ_TIMEOUT);
		// The PUT response is returned without a status check, so the caller must inspect it.
		return updateProxyConfig.getWebResource().accept(MediaType.APPLICATION_JSON)
				.entity(new Gson().toJson(jobject), MediaType.APPLICATION_JSON).put(ClientResponse.class);
	}

	/**
	 * Same read-modify-write as updateProxy, but only CCXStreamerConfig.streamingEnabled changes;
	 * every other streamer field is echoed back as read.
	 */
	public ClientResponse updateStreamerConfig(boolean isDataStreamingEnabled) throws Exception {
		AppAdminLog.getLog().debug(String.format("Updating data streaming status for Cloud Connect with %s",isDataStreamingEnabled));
		CommonRestClient getStreamerConfig = CommonRestUtil.getPublisherNodeRestClient(
				"/dataconn/ccxstreamerconfig",
				"8445",
				CONNECTION_TIMEOUT, READ_TIMEOUT);
		ClientResponse getResponse = getStreamerConfig.getWebResource().accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
		if (checkAPIFailure(getResponse,"update streamer config")) {
			throw new Exception("Failed to update streamer config as could not get current streamer details");
		}
		String jsonStr = getResponse.getEntity(String.class);
		JsonObject jobject = new JsonParser().parse(jsonStr).getAsJsonObject();
		JsonObject streamerCfg = jobject.getAsJsonObject("CCXStreamerConfig");
		streamerCfg.addProperty("streamingEnabled", isDataStreamingEnabled);
		
		CommonRestClient updateStreamerConfig = CommonRestUtil.getPublisherNodeRestClient(
				"/dataconn/ccxstreamerconfig",
				"8445",
				CONNECTION_TIMEOUT, READ_TIMEOUT);
		return updateStreamerConfig.getWebResource().accept(MediaType.APPLICATION_JSON)
				.entity(new Gson().toJson(jobject), MediaType.APPLICATION_JSON).put(ClientResponse.class);
	}
	
	/**
	 * Reads streamingEnabled either from the publisher on 8445 or from this node's local service
	 * on 9079; empty when the GET does not return 200.
	 */
	private Optional<Boolean> getStreamerState(boolean isPublisher) throws Exception {
		boolean isStreamingEnabled = false;
		ClientResponse response = null;
		if(isPublisher) {
			CommonRestClient getStreamerConfig = CommonRestUtil.getPublisherNodeRestClient(
					"/dataconn/ccxstreamerconfig",
					"8445",
					CONNECTION_TIMEOUT, READ_TIMEOUT);
			response = getStreamerConfig.getWebResource().accept(MediaType.APPLICATION_JSON)
					.get(ClientResponse.class);
		} else {
			CommonRestClient restClient = CommonRestUtil.getLocalRestClient(
					"/dataconn/ccxstreamerconfig",
					"9079", 
					CONNECTION_TIMEOUT, READ_TIMEOUT);
			response = restClient.getWebResource().accept(MediaType.APPLICATION_JSON)
					.get(ClientResponse.class);
		}
		if (checkAPIFailure(response, "Streamer config API")) {
			return Optional.absent();
		}
		String jsonStr = response.getEntity(String.class);
		JsonObject respJsonObject = new JsonParser().parse(jsonStr).getAsJsonObject();
		JsonObject streamerConfigObject = respJsonObject.getAsJsonObject("CCXStreamerConfig");
		isStreamingEnabled = streamerConfigObject.get("streamingEnabled").getAsBoolean();
		AppAdminLog.getLog().debug("Streaming status is "+isStreamingEnabled);
		return Optional.of(isStreamingEnabled);
	}
	
	public Optional<Boolean> isStreamingEnabled() throws Exception{
		return getStreamerState(false);
	}
	
	public Optional<Boolean> isStreamingEnabledInPublisher() throws Exception {
		return getStreamerState(true);
	}
	
	/**
	 * A failure to read the proxy settings returns the ERROR entry of the result map at once.
	 * Per-node call failures become absent responses that later map to ERROR.
	 */
	public JsonObject testConnection() {
		Map<String, String> proxyObject = new HashMap<>();
		Optional<JsonObject> mayBePublisherResponse = Optional.absent();
		Optional<JsonObject> mayBeSubscriberResponse = Optional.absent();
		Map<String, JsonObject> testConnectionResultMap = CloudConnectUtil.buildTestConnectionResultMap();
		try {
			String [] proxyDetails = CloudConnectUtil.getProxyHostAndPortFromSysParamsConfig();
			AppAdminLog.getLog().debug("Proxy details fetched from SystemParamsConfig:"+Arrays.toString(proxyDetails));
			// proxyHost is always put, but proxyPort only when it has text, so a blank port is
			// left out of the request body.
			proxyObject.put("proxyHost", proxyDetails[0]);
			if(StringUtils.isNotBlank(proxyDetails[1])) {
				proxyObject.put("proxyPort", proxyDetails[1]);
			}
		} catch(Exception e) {
			AppAdminLog.getLog().debug("Failed to fetch the proxy details from SystemParamsConfig.",e);
			return testConnectionResultMap.get(RESULT_TYPE.ERROR.name());
		}
		// The publisher is tested first; the subscriber is called only when isHASetup reports HA,
		// otherwise its response stays absent.
		mayBePublisherResponse = getTestConnectionResponse(proxyObject,true);
		//If HAsetup proceed to get response from subscriber
		if(CloudConnectUtil.isHASetup()) {
			mayBeSubscriberResponse = getTestConnectionResponse(proxyObject,false);
		}
		JsonObject resultObject =  buildTestConnectionResult(mayBePublisherResponse, mayBeSubscriberResponse, testConnectionResultMap);
		AppAdminLog.getLog().debug("Test Connection result is:"+resultObject);
		return resultObject;
	}
	
	/**
	 * POSTs the proxy map as JSON. A 200 yields the parsed body; any other status, a null response
	 * or an exception yields absent. The finally block closes the response on every path,
	 * including the early return in the catch.
	 */
	private Optional<JsonObject> getTestConnectionResponse(Map<String, String> proxyObject, boolean isPublisher) {
		Optional<JsonObject> responseObj = Optional.absent();
		ClientResponse resp = null;
		try {
			CommonRestClient restClient = getClientToTestConnection(isPublisher);
			resp = restClient.getWebResource().accept(MediaType.APPLICATION_JSON).entity(new Gson().toJson(proxyObject),
					MediaType.APPLICATION_JSON).post(ClientResponse.class);
			AppAdminLog.getLog().debug(String.format("Test Connection response from %s node : %s",isPublisher ? "Publisher" : "Subscriber",resp));
			int httpCode = (resp == null ? -1 : resp.getStatus());
			if(Status.OK.getStatusCode() == httpCode) {
				responseObj = Optional.of(new JsonParser().parse(resp.getEntity(String.class)).getAsJsonObject());
				AppAdminLog.getLog().debug("Test Connection response object received from API is: "+responseObj);
			} else {
				AppAdminLog.getLog().debug(String.format("Test Connection failed with  response status: %s, reason: %s",
						(resp != null ? resp.getStatus() : null), 
								((resp != null && resp.getClientResponseStatus() != null) ? resp.getClientResponseStatus().getReasonPhrase() : null)));
			}
		}catch (Exception e) {
			AppAdminLog.getLog().debug(String.format("Failed to test the connectivity on %s node",isPublisher ? "Publisher" : "Subscriber"),e);
			return responseObj;
		} finally {
			CommonRestClient.closeResponse(resp);
		}
		return responseObj;
	}

	/**
	 * Builds the client directly with TEST_CONNECTION_READ_TIMEOUT as read timeout, pointing at
	 * https on the chosen node's hostname, port 8445, /dataconn/connectivitytest, with the
	 * platform admin credentials.
	 */
	private CommonRestClient getClientToTestConnection(boolean isPublisher) throws RestClientException {
		String hostName = isPublisher ? CommonRestUtil.getPublisherHostname() : CommonRestUtil.getSubscriberHostname();
		String[] adminCredentials = CommonRestUtil.getPlatformAdminCredentials();
		boolean verifyHostname = ConfigPropertyUtil.isVerifyHostnameEnabled();
		return new CommonRestClient(true, verifyHostname,
				CommonRestClientConstants.HTTPS + hostName+":"+"8445"
						+ "/dataconn/connectivitytest", adminCredentials[0],
				adminCredentials[1], CONNECTION_TIMEOUT, TEST_CONNECTION_READ_TIMEOUT, false,
				StringUtils.EMPTY, 0);
	}

	/**
	 * Picks the key into testConnectionResultMap: the publisher's RESULT_TYPE alone when not HA,
	 * otherwise the combined key built from both nodes' types. isHASetup is consulted again here,
	 * separately from testConnection.
	 */
	private JsonObject buildTestConnectionResult(Optional<JsonObject> mayBePublisherResponse,
			Optional<JsonObject> mayBeSubscriberResponse, Map<String, JsonObject> testConnectionResultMap) {
		RESULT_TYPE publisherResultType = getTestConnectionResultType(mayBePublisherResponse);
		//If not HA setup, return result based on publisher.
		if (!CloudConnectUtil.isHASetup()) {
			return testConnectionResultMap.get(publisherResultType.toString());
		}
		//If HA setup, get response from subscriber and build result
		RESULT_TYPE subscriberResultType = getTestConnectionResultType(mayBeSubscriberResponse);
		String combinedResultKey = CloudConnectUtil.getCombinedTestConnResultKey(publisherResultType, subscriberResultType);
		return testConnectionResultMap.get(combinedResultKey);
	}

	/**
	 * A present body maps to SUCCESS or FAILURE by its success flag; absent, meaning no usable 200
	 * reply, maps to ERROR.
	 */
	private RESULT_TYPE getTestConnectionResultType(Optional<JsonObject> respJsonObject) {
		RESULT_TYPE resultType;
		if (respJsonObject.isPresent()) {
			resultType = (respJsonObject.get().get("success").getAsBoolean() ? RESULT_TYPE.SUCCESS
					: RESULT_TYPE.FAILURE);
		} else {
			resultType = RESULT_TYPE.ERROR;
		}
		return resultType;
	}

	private Optional<String> getDataConnStatus(CommonRestClient restClient) throws ConnectException {
		ClientResponse resp = restClient.getWebResource().accept(MediaType.APPLICATION_JSON).get(ClientResponse.class);
		if(checkAPIFailure(resp,"Dataconn status API")) {
			return Optional.absent();
		}
		return Optional.of(resp.getEntity(String.class));
	}
	
	/**
	 * Follows the keys one level at a time through nested maps; e.g. keys ("a","b") returns
	 * map.get("a").get("b"). With no keys the input map itself is returned. A missing key yields
	 * null, and any further key then throws NullPointerException.
	 */
	private Map<String,Object> getJsonObjectMap(Map<String, Object> jsonObjectMap, String ... keys) {
		Map<String,Object> jsonObjMap = jsonObjectMap;
		for(String key : keys) {
			jsonObjMap = getChildNode(jsonObjMap, key);
		}
		return jsonObjMap;
	}

	/**
	 * A value that is not a Map throws ClassCastException at this cast.
	 */
	@SuppressWarnings("unchecked")
	private Map<String,Object> getChildNode(Map<String, Object> jsonObjMap, String key) {
		return (Map<String, Object>) jsonObjMap.get(key);
	}
	
	/**
	 * Returns true on failure and false only for 200. A null response counts as -1 and is logged
	 * as code null. On failure the response is closed before returning; on success it stays open
	 * for the caller to read. A 502 is thrown as ConnectException instead of returning true, so an
	 * unreachable Cloud Connect reaches callers as an exception rather than an empty result.
	 */
	private boolean checkAPIFailure(ClientResponse response, String operation) throws ConnectException {
		int httpCode = (response == null ? -1 : response.getStatus());
		if(httpCode != Status.OK.getStatusCode()) {
			AppAdminLog.getLog().debug(operation + " failed. Response code : " + (httpCode != -1 ? httpCode : null));
			CommonRestClient.closeResponse(response);
			if(httpCode == Status.BAD_GATEWAY.getStatusCode())
				throw new ConnectException("Exception when trying to reach Cloud Connect");
			return true;
		}
		return false;
	}
}
