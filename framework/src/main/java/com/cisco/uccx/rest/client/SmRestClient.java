package com.cisco.uccx.rest.client;

import java.lang.reflect.Type;
import java.util.List;

import javax.ws.rs.core.MediaType;

import com.cisco.config.Config;
import com.cisco.config.ConfigNotFoundException;
import com.cisco.uccx.rest.sm.exception.SmException;
import com.cisco.uccx.rest.sm.model.SmCampaign;
import com.cisco.uccx.rest.sm.model.SmFeed;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.ClientHandlerException;
import com.sun.jersey.api.client.ClientResponse;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;

/**
 * Client of the REST API of the chat and email server at http://&lt;address&gt;/ccp/ (basic
 * authentication), in JSON: feeds (feed[/id]), campaigns (campaign[/id]), reply templates
 * (replytemplate) and the discarding of a CSQ's email contacts (email/discard/&lt;csq id&gt;).
 * The names this system gives its feeds, tags and campaign are in conf/socialminer.properties.
 * A failed request is an SmException with the HTTP status as error code.
 */
public class SmRestClient {

    private static final Gson gson = new Gson();
    private final WebResource base;

    public SmRestClient(String address, String user, String password) {
        Client client = Client.create();
        client.addFilter(new HTTPBasicAuthFilter(user, password));
        base = client.resource("http://" + address + "/ccp/");
    }

    public String getSmProperty(String key) {
        try {
            return Config.getProperties("socialminer.properties").getProperty(key);
        } catch (ConfigNotFoundException e) {
            throw new SmException("0", "CONFIG", e.getMessage(), e);
        }
    }

    public List<SmFeed> getFeeds() {
        return call("GET", "feed", null, new TypeToken<List<SmFeed>>() { }.getType());
    }

    /** Creates the feed; gives its reference URL. */
    public String createFeed(SmFeed feed) {
        JsonObject created = call("POST", "feed", feed, JsonObject.class);
        return created.get("refURL").getAsString();
    }

    public void updateFeed(String id, SmFeed feed) {
        call("PUT", "feed/" + id, feed, null);
    }

    public void deleteFeed(String id) {
        call("DELETE", "feed/" + id, null, null);
    }

    public List<SmCampaign> getCampaigns() {
        return call("GET", "campaign", null, new TypeToken<List<SmCampaign>>() { }.getType());
    }

    public SmCampaign getCampaign(String id) {
        return call("GET", "campaign/" + id, null, SmCampaign.class);
    }

    public void updateCampaign(String id, SmCampaign campaign) {
        call("PUT", "campaign/" + id, campaign, null);
    }

    /** The reference URL of the reply template of that name; null when there is none. */
    public String getReplyTemplateURL(String name) {
        List<JsonObject> templates = call("GET", "replytemplate", null, new TypeToken<List<JsonObject>>() { }.getType());
        for (JsonObject t : templates) {
            if (name != null && name.equals(t.get("name").getAsString())) {
                return t.get("refURL").getAsString();
            }
        }
        return null;
    }

    /** Drops the email contacts the server holds for the CSQ. */
    public void discardEmailContacts(String csqId) {
        call("POST", "email/discard/" + csqId, null, null);
    }

    private <T> T call(String method, String path, Object body, Type result) {
        try {
            WebResource.Builder b = base.path(path).type(MediaType.APPLICATION_JSON);
            ClientResponse r = body == null ? b.method(method, ClientResponse.class)
                    : b.method(method, ClientResponse.class, gson.toJson(body));
            try {
                String text = r.hasEntity() ? r.getEntity(String.class) : "";
                if (r.getStatus() >= 300) {
                    throw new SmException(String.valueOf(r.getStatus()), "HTTP", method + " " + path + ": " + text, null);
                }
                return result == null ? null : gson.<T>fromJson(text, result);
            } finally {
                r.close();
            }
        } catch (ClientHandlerException e) {
            throw new SmException("0", "CONNECTION", method + " " + path + ": " + e.getMessage(), e);
        }
    }
}
