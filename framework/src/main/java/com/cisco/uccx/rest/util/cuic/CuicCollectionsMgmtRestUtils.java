package com.cisco.uccx.rest.util.cuic;

/**
 * Collections (value lists) of the reporting server: one per team, filled with the team's
 * agents and CSQs.
 */
public final class CuicCollectionsMgmtRestUtils {

    private CuicCollectionsMgmtRestUtils() {
    }

    public static boolean addTeamCollection(String teamName, int teamId, boolean hasCSQ) throws Exception {
        return CuicRestClient.ok(CuicRestClient.call("POST", "collections/team",
                new Object[] {teamId, teamName, hasCSQ}));
    }

    public static boolean modifyTeamCollection(int teamId, String teamName) throws Exception {
        return CuicRestClient.ok(CuicRestClient.call("PUT", "collections/team/" + teamId, teamName));
    }

    public static boolean deleteTeamCollection(int teamId) throws Exception {
        return CuicRestClient.ok(CuicRestClient.call("DELETE", "collections/team/" + teamId, null));
    }

    /** Fills the team's agent collection anew. */
    public static boolean populateAgentCollection(int teamId) throws Exception {
        return populateCollectionOfType("collections/agent", teamId);
    }

    /** Fills the team's CSQ collection anew. */
    public static boolean populateCSQCollection(int teamId) throws Exception {
        return populateCollectionOfType("collections/csq", teamId);
    }

    /** Fills the team's collection of the value list at the path anew. */
    public static boolean populateCollectionOfType(String path, int teamId) throws Exception {
        return CuicRestClient.ok(CuicRestClient.call("PUT", path + "/" + teamId + "/populate", null));
    }
}
