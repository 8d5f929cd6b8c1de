package com.cisco.uccx.rest.util.cuic;

import com.cisco.uccx.rest.client.RestClientException;

import java.util.List;

/**
 * Permissions of users on a team's collections of the reporting server, for live and historical
 * data (resource "permissions/&lt;team&gt;").
 */
public final class CuicPermissionMgmtRestUtils {

    private CuicPermissionMgmtRestUtils() {
    }

    public static void grantCollectionPermission(List<String> liveDataUsers, List<String> historicalUsers,
            String teamName) throws RestClientException {
        CuicRestClient.call("PUT", "permissions/" + teamName, new Object[] {liveDataUsers, historicalUsers});
    }

    /** Revokes the permissions; true when the server took the request. */
    public static boolean revokeCollectionPermission(List<String> liveDataUsers, List<String> historicalUsers,
            String teamName) throws RestClientException {
        CuicRestClient.call("POST", "permissions/" + teamName + "/revoke", new Object[] {liveDataUsers, historicalUsers});
        return true;
    }
}
