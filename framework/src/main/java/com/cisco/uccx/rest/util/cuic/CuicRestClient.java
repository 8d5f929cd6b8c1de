package com.cisco.uccx.rest.util.cuic;

import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;

import javax.ws.rs.core.MediaType;

/**
 * Requests to the reporting server's REST API, whose base URL is REPORTING_SERVER_URL of
 * conf/appadmin.properties. Bodies are sent as JSON.
 */
final class CuicRestClient {

    private static final Client client = Client.create();

    private CuicRestClient() {
    }

    /** Sends the request; the HTTP status is returned, a failure to connect is thrown. */
    static int call(String method, String path, Object body) throws ConfigNotFoundException {
        WebResource.Builder b = client.resource(Config.getProperties("appadmin.properties")
                .getProperty("REPORTING_SERVER_URL")).path(path).type(MediaType.APPLICATION_JSON);
        ClientResponse r = body == null ? b.method(method, ClientResponse.class)
                : b.method(method, ClientResponse.class, new Gson().toJson(body));
        r.close();
        return r.getStatus();
    }

    static boolean ok(int status) {
        return status >= 200 && status < 300;
    }
}
