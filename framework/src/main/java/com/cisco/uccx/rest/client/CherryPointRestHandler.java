package com.cisco.uccx.rest.client;

import com.cisco.config.Config;
import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;

import java.util.Map;

import javax.ws.rs.core.MediaType;

/**
 * Client of the customer survey service's REST API: the SIP URI an IVR survey is reached at, and
 * the SMS/e-mail survey sent after a call. Its base URL is the setting
 * com.cisco.uccx.rest.client.CherryPointRestHandler.URL of conf/application.MIVR.properties.
 */
public class CherryPointRestHandler {
    static final String URL_KEY = "com.cisco.uccx.rest.client.CherryPointRestHandler.URL";
    private static final CherryPointRestHandler INSTANCE = new CherryPointRestHandler();

    private final Log log = Log.getLog("REST_CLIENT");
    private final Client client = Client.create();

    public static CherryPointRestHandler getInstance() {
        return INSTANCE;
    }

    private ClientResponse post(String path, Map<String, String> prefills, String query, String value) throws RestClientException {
        try {
            String base = Config.getProperties("application.MIVR.properties").getProperty(URL_KEY);
            if (base == null) {
                throw new RestClientException("No survey service URL (" + URL_KEY + ")");
            }
            return client.resource(base).path(path).queryParam(query, value == null ? "" : value)
                    .type(MediaType.APPLICATION_JSON).post(ClientResponse.class, new Gson().toJson(prefills));
        } catch (ClientHandlerException | com.cisco.config.ConfigNotFoundException e) {
            throw new RestClientException("Survey service request failed: " + path, e);
        }
    }

    /** The SIP URI of the named IVR survey in the language, for a caller with these prefills. */
    public String getSipURI(String surveyName, String language, Map<String, String> prefills) throws RestClientException {
        ClientResponse r = post("surveys/" + surveyName + "/ivr", prefills, "language", language);
        String body = r.getEntity(String.class);
        if (r.getStatus() != 200) {
            throw new RestClientException("Survey " + surveyName + " refused: " + r.getStatus());
        }
        JsonObject o = new Gson().fromJson(body, JsonObject.class);
        return o == null || !o.has("sipUri") ? null : o.get("sipUri").getAsString();
    }

    /** Has the survey of the dispatch sent to the customer by SMS or e-mail; a failure is logged. */
    public void sendForSMSEmailSurvey(String dispatchId, Map<String, String> prefills) {
        try {
            ClientResponse r = post("dispatches", prefills, "id", dispatchId);
            r.close();
            if (r.getStatus() >= 300) {
                log.debug(LogLevels.ERROR, "SMS/e-mail survey of dispatch " + dispatchId + " refused: " + r.getStatus());
            }
        } catch (RestClientException e) {
            log.debug(LogLevels.ERROR, "SMS/e-mail survey of dispatch " + dispatchId + " not sent", e);
        }
    }
}
