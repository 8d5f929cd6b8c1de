package com.cisco.uccx.rest.util.cuic;

import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.uccx.rest.client.RestClientException;
import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import java.lang.reflect.Type;

import javax.ws.rs.core.MediaType;

/**
 * Requests to the reporting server's REST API, whose base URL is REPORTING_SERVER_URL of
 * conf/appadmin.properties (read at each request). Bodies are JSON. A request the server refuses (status 300 and up) or
 * that can not be made is a RestClientException.
 */
final class CuicRestClient {

    private static final Client client = Client.create();
    private static final Gson gson = new Gson();

    private CuicRestClient() {
    }

    /** Sends the request and gives the response body as the type asked for (null: no body read). */
    static <T> T call(String method, String path, Object body, Type result) throws RestClientException {
        try {
            WebResource.Builder b = client.resource(Config.getTempProperties("appadmin.properties")
                    .getProperty("REPORTING_SERVER_URL")).path(path).type(MediaType.APPLICATION_JSON);
            ClientResponse r = body == null ? b.method(method, ClientResponse.class)
                    : b.method(method, ClientResponse.class, gson.toJson(body));
            try {
                if (r.getStatus() >= 300) {
                    throw new RestClientException(method + " " + path + " refused: " + r.getStatus());
                }
                return result == null ? null : gson.<T>fromJson(r.getEntity(String.class), result);
            } finally {
                r.close();
            }
        } catch (ClientHandlerException e) {
            throw new RestClientException(method + " " + path + " failed", e);
        } catch (ConfigNotFoundException e) {
            throw new RestClientException("No reporting server settings", e);
        }
    }

    static void call(String method, String path, Object body) throws RestClientException {
        call(method, path, body, null);
    }
}
