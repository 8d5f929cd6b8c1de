package com.cisco.uccx.rest.util.cuic;

import java.util.List;

/**
 * Permissions of users on a team's collections of the reporting server, for live and
 * historical data.
 */
public final class CuicPermissionMgmtRestUtils {

    private CuicPermissionMgmtRestUtils() {
    }

    public static boolean grantCollectionPermission(List<String> liveDataUsers, List<String> historicalUsers,
            String teamName) throws Exception {
        return CuicRestClient.ok(CuicRestClient.call("PUT", "permissions/" + teamName,
                new Object[] {liveDataUsers, historicalUsers}));
    }

    public static boolean revokeCollectionPermission(List<String> liveDataUsers, List<String> historicalUsers,
            String teamName) throws Exception {
        return CuicRestClient.ok(CuicRestClient.call("DELETE", "permissions/" + teamName + "/"
                + String.join(",", liveDataUsers) + "/" + String.join(",", historicalUsers), null));
    }
}
