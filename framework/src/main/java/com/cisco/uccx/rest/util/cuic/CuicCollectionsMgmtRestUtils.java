package com.cisco.uccx.rest.util.cuic;

import com.cisco.ccbu.cuic.rest.beans.collection.CollectionBean;
import com.cisco.uccx.rest.client.RestClientException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Collections of the value lists of the reporting server, one per team (ID and name of the
 * team). A value list is a path ".../collections": its collections are listed (GET), added
 * (POST), deleted (DELETE path/id) and filled anew with the team's members (PUT
 * path/id/populate). The agents and the CSQs of teams have value lists of their own.
 */
public final class CuicCollectionsMgmtRestUtils {

    private static final String AGENTS = "en_US/valuelists/agents/collections";
    private static final String CSQS = "en_US/valuelists/csqs/collections";

    private CuicCollectionsMgmtRestUtils() {
    }

    public static CollectionBean createCollectionBean(String teamName, String teamId) {
        return new CollectionBean(teamId, teamName);
    }

    public static List<CollectionBean> getCollections(String collectionUrl) throws RestClientException {
        return CuicRestClient.call("GET", collectionUrl, null, new TypeToken<List<CollectionBean>>() { }.getType());
    }

    public static List<CollectionBean> getAgentCollections() throws RestClientException {
        return getCollections(AGENTS);
    }

    public static List<CollectionBean> getCSQCollections() throws RestClientException {
        return getCollections(CSQS);
    }

    /** Adds the team's agent collection, and its CSQ collection when the team has CSQs. */
    public static void addTeamCollection(String teamName, int teamId, boolean hasCSQ) throws RestClientException {
        CollectionBean bean = createCollectionBean(teamName, String.valueOf(teamId));
        CuicRestClient.call("POST", AGENTS, bean);
        if (hasCSQ) {
            CuicRestClient.call("POST", CSQS, bean);
        }
    }

    /** Adds the team's agent collection (agentCollection true) or CSQ collection. */
    public static void addTeamCollection(String teamName, int teamId, CollectionBean bean, boolean live,
            boolean historical, boolean agentCollection) throws RestClientException {
        CuicRestClient.call("POST", agentCollection ? AGENTS : CSQS, bean);
    }

    public static void addAndPopulateTeamCollectionOfType(String collectionUrl, String teamName, int teamId,
            CollectionBean bean, boolean populate) throws RestClientException {
        CuicRestClient.call("POST", collectionUrl, bean);
        if (populate) {
            populateCollectionOfType(collectionUrl, teamId);
        }
    }

    /** Renames the team's agent and CSQ collections. */
    public static void modifyTeamCollection(int teamId, String teamName) throws RestClientException {
        CollectionBean bean = createCollectionBean(teamName, String.valueOf(teamId));
        CuicRestClient.call("PUT", AGENTS + "/" + teamId, bean);
        CuicRestClient.call("PUT", CSQS + "/" + teamId, bean);
    }

    /** Deletes the team's agent and CSQ collections. */
    public static void deleteTeamCollection(int teamId) throws RestClientException {
        deleteTeamCollection(String.valueOf(teamId), true);
        deleteTeamCollection(String.valueOf(teamId), false);
    }

    public static void deleteTeamCollection(String collectionId, boolean agentCollection) throws RestClientException {
        deleteTeamCollection(agentCollection ? AGENTS : CSQS, collectionId);
    }

    public static void deleteTeamCollection(String collectionUrl, String collectionId) throws RestClientException {
        CuicRestClient.call("DELETE", collectionUrl + "/" + collectionId, null);
    }

    public static void populateAgentCollection(int teamId) throws RestClientException {
        populateCollectionOfType(AGENTS, teamId);
    }

    public static void populateCSQCollection(int teamId) throws RestClientException {
        populateCollectionOfType(CSQS, teamId);
    }

    public static void populateCollectionOfType(String collectionUrl, int teamId) throws RestClientException {
        CuicRestClient.call("PUT", collectionUrl + "/" + teamId + "/populate", null);
    }
}
