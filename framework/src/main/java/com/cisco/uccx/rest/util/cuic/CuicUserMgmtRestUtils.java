package com.cisco.uccx.rest.util.cuic;

import com.cisco.uccx.rest.client.RestClientException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Users of the reporting server (resource "users"): listed by ID, added with a role, deleted by
 * ID.
 */
public final class CuicUserMgmtRestUtils {

    /** The role a user gets on the reporting server. */
    public enum UserRole {
        AGENT, SUPERVISOR, REPORTING_ADMIN
    }

    private CuicUserMgmtRestUtils() {
    }

    public static List<String> getUsers() throws RestClientException {
        return CuicRestClient.call("GET", "users", null, new TypeToken<List<String>>() { }.getType());
    }

    /** Adds the users with the role; returns the IDs the server refused. */
    public static List<String> addUsers(List<String> userIds, UserRole role) throws RestClientException {
        List<String> failed = new ArrayList<String>();
        for (String id : userIds == null ? Collections.<String>emptyList() : userIds) {
            try {
                CuicRestClient.call("PUT", "users/" + id, role.name());
            } catch (RestClientException e) {
                failed.add(id);
            }
        }
        return failed;
    }

    /** Deletes the users; returns the IDs the server refused. */
    public static List<String> deleteUsers(List<String> userIds) throws RestClientException {
        List<String> failed = new ArrayList<String>();
        for (String id : userIds) {
            try {
                CuicRestClient.call("DELETE", "users/" + id, null);
            } catch (RestClientException e) {
                failed.add(id);
            }
        }
        return failed;
    }
}
