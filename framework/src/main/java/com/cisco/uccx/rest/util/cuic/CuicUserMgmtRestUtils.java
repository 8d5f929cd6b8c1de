package com.cisco.uccx.rest.util.cuic;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Users of the reporting server: added with a role, deleted by ID.
 */
public final class CuicUserMgmtRestUtils {

    /** The role a user gets on the reporting server. */
    public enum UserRole {
        AGENT, SUPERVISOR, REPORTING_ADMIN
    }

    private CuicUserMgmtRestUtils() {
    }

    /** Adds the users with the role; returns the IDs the server did not take. */
    public static List<String> addUsers(List<String> userIds, UserRole role) throws Exception {
        List<String> failed = new ArrayList<String>();
        for (String id : userIds == null ? Collections.<String>emptyList() : userIds) {
            if (!CuicRestClient.ok(CuicRestClient.call("POST", "users", new String[] {id, role.name()}))) {
                failed.add(id);
            }
        }
        return failed;
    }

    /** Deletes the users; returns the IDs the server did not delete. */
    public static List<String> deleteUsers(List<String> userIds) throws Exception {
        List<String> failed = new ArrayList<String>();
        for (String id : userIds) {
            if (!CuicRestClient.ok(CuicRestClient.call("DELETE", "users/" + id, null))) {
                failed.add(id);
            }
        }
        return failed;
    }
}
