package com.cisco.uccx.rest.client;

import com.cisco.cache.invalidate.InvalidateCacheBean;
import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.google.gson.Gson;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;

import java.util.Properties;

import javax.ws.rs.core.MediaType;

/**
 * Client of the web services of the nodes of the cluster. The base URL of each node is set in
 * conf/appadmin.properties (WEBSERVICES_URL_CURRENT, WEBSERVICES_URL_OTHER).
 */
public class UccxWebservicesRestClient {

    /** This node, or the other node of the cluster. */
    public enum NodeType {
        CURRENT, OTHER
    }

    private final Properties props;
    private final Client client = Client.create();

    public UccxWebservicesRestClient() throws RestClientException {
        try {
            props = Config.getTempProperties("appadmin.properties");
        } catch (ConfigNotFoundException e) {
            throw new RestClientException("No web services settings", e);
        }
    }

    /** Asks the node to drop the cached chat configurations named in the bean. */
    public void invalidateChatConfigCacheOnNode(NodeType node, InvalidateCacheBean bean) throws RestClientException {
        String base = props.getProperty("WEBSERVICES_URL_" + node);
        if (base == null) {
            throw new RestClientException("No web services URL for node " + node);
        }
        try {
            ClientResponse r = client.resource(base).path("chatconfig/invalidatecache")
                    .type(MediaType.APPLICATION_JSON).put(ClientResponse.class, new Gson().toJson(bean));
            r.close();
            if (r.getStatus() >= 300) {
                throw new RestClientException("Invalidate cache on " + node + " refused: " + r.getStatus());
            }
        } catch (ClientHandlerException e) {
            throw new RestClientException("Invalidate cache on " + node + " failed", e);
        }
    }
}
