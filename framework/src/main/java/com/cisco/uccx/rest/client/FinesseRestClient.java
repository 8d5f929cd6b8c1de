/*
 * Pulls the agent desktop server's reason codes over REST and hands them back as a StAX reader
 * over the whole response body. Each call rereads the base URL from configuration and builds a new
 * Jersey client. Connection, XML and configuration failures all come out as
 * FinesseReasonCodePullException.
 */
package com.cisco.uccx.rest.client;

import com.cisco.config.Config;
import com.cisco.uccx.rest.finesse.exception.FinesseReasonCodePullException;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;

import java.io.ByteArrayInputStream;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * Client of the agent desktop server's REST API. Its base URL is the setting
 * com.cisco.uccx.rest.client.FinesseRestClient.URL of conf/application.MIVR.properties.
 */
public class FinesseRestClient {
    static final String URL_KEY = "com.cisco.uccx.rest.client.FinesseRestClient.URL";

    /**
     * The reason codes (&lt;ReasonCodes&gt;&lt;ReasonCode&gt;...) changed since the given time, in
     * seconds (0: all of them).
     */
    public XMLStreamReader getReasonCodesSinceTime(long timeSince) throws FinesseReasonCodePullException {
        try {
            String base = Config.getProperties("application.MIVR.properties").getProperty(URL_KEY);
            if (base == null) {
                throw new FinesseReasonCodePullException("No agent desktop URL (" + URL_KEY + ")");
            }
            // A timeSince of 120 requests <base>/ReasonCodes?category=ALL&since=120, with the base
            // taken straight from the setting.
            ClientResponse r = Client.create().resource(base).path("ReasonCodes")
                    .queryParam("category", "ALL").queryParam("since", Long.toString(timeSince)).get(ClientResponse.class);
            // The body is read fully into memory before the status test, so the returned reader
            // never depends on the open connection.
            byte[] body = r.getEntity(byte[].class);
            // Only status 200 is accepted; any other code, including other 2xx codes, is refused.
            if (r.getStatus() != 200) {
                throw new FinesseReasonCodePullException("Reason codes refused: " + r.getStatus());
            }
            return XMLInputFactory.newInstance().createXMLStreamReader(new ByteArrayInputStream(body));
        } catch (ClientHandlerException | XMLStreamException | com.cisco.config.ConfigNotFoundException e) {
            throw new FinesseReasonCodePullException("Reason codes could not be pulled", e);
        }
    }
}
