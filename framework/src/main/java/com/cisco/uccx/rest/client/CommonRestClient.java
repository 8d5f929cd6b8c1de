/*
 * Builds a WebResource for one URL on a Jersey client created with optional HTTPS settings, proxy
 * and timeouts, and adds basic authentication to the resource when a user id is given. Cached
 * clients live in a static map keyed by security, host-name check and proxy, guarded by that map's
 * lock. Every instance with the same key shares one cached client. The helper methods read a
 * response body as text and close responses, and both accept null.
 */
package com.cisco.uccx.rest.client;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.client.urlconnection.HTTPSProperties;
import com.sun.jersey.client.urlconnection.URLConnectionClientHandler;

import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

/**
 * A Jersey client for one URL, with optional basic credentials, timeouts and HTTP proxy.
 * With <code>useCachedClient</code> a Jersey client made before for the same security, host-name
 * check and proxy is reused (its timeouts are those it was made with).
 */
public class CommonRestClient {

    /**
     * Keyed by "secure/verifyHostname/proxyHost:proxyPort", e.g. "true/false/:0" for HTTPS without
     * a host-name check or proxy. URL and credentials are not in the key because they sit on each
     * WebResource.
     */
    private static final Map<String, Client> CACHE = new HashMap<String, Client>();

    private final WebResource webResource;

    public CommonRestClient(boolean secure, String url, String userId, String password) {
        // Uses host-name checking, default timeouts, no proxy and a new, uncached client.
        this(secure, true, url, userId, password, null, null, false, "", 0);
    }

    public CommonRestClient(boolean secure, boolean verifyHostname, String url, String userId, String password,
            Integer connectTimeout, Integer readTimeout, boolean useCachedClient, String proxyHost, int proxyPort) {
        Client client;
        if (useCachedClient) {
            String key = secure + "/" + verifyHostname + "/" + proxyHost + ":" + proxyPort;
            synchronized (CACHE) {
                client = CACHE.get(key);
                if (client == null) {
                    client = create(secure, verifyHostname, connectTimeout, readTimeout, proxyHost, proxyPort);
                    CACHE.put(key, client);
                }
            }
        } else {
            client = create(secure, verifyHostname, connectTimeout, readTimeout, proxyHost, proxyPort);
        }
        webResource = client.resource(url);
        // Copies the client's connect timeout onto the resource; for a cached client this is the
        // timeout the client was created with, not the one passed here.
        webResource.setProperty(ClientConfig.PROPERTY_CONNECT_TIMEOUT,
                client.getProperties().get(ClientConfig.PROPERTY_CONNECT_TIMEOUT));
        if (userId != null && userId.length() > 0) {
            // An empty user id adds no credentials; a null password is sent as empty.
            webResource.addFilter(new HTTPBasicAuthFilter(userId, password == null ? "" : password));
        }
    }

    private static Client create(boolean secure, boolean verifyHostname, Integer connectTimeout, Integer readTimeout,
            final String proxyHost, final int proxyPort) {
        ClientConfig config = new DefaultClientConfig();
        if (secure) {
            try {
                // With verifyHostname false every host name is accepted; the SSL context is the
                // JVM default.
                config.getProperties().put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES, new HTTPSProperties(
                        verifyHostname ? HttpsURLConnection.getDefaultHostnameVerifier() : (h, s) -> true,
                        SSLContext.getDefault()));
            } catch (java.security.NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        Client client;
        if (proxyHost != null && proxyHost.length() > 0) {
            // Each connection is opened through an HTTP proxy at proxyHost:proxyPort; a null or
            // empty host gives a direct client.
            client = new Client(new URLConnectionClientHandler(u -> (HttpURLConnection) u.openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort)))), config);
        } else {
            client = Client.create(config);
        }
        client.setConnectTimeout(connectTimeout);
        client.setReadTimeout(readTimeout);
        return client;
    }

    public WebResource getWebResource() {
        return webResource;
    }

    /** The body of the response as text; empty when it has none. */
    public String convertResponseToString(ClientResponse response) {
        if (response == null || response.getEntityInputStream() == null) {
            return "";
        }
        return response.getEntity(String.class);
    }

    public static void closeResponse(ClientResponse response) {
        if (response != null) {
            response.close();
        }
    }
}
