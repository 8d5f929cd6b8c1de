/*
 * Sorts users by their highest capability, ranked historical (mapped to REPORTING_ADMIN) above
 * supervisor above agent. populateUsersIdsWithHigeshtCapability runs getHighestRole for each id
 * and fills three lists returned under the ROLE_REPORTING, ROLE_SUPERVISOR and ROLE_AGENT keys;
 * extractUserIDsWithoutHistoricalCapability uses the same ranking to keep, in lower case, every id
 * that is not a reporting admin.
 */
package com.cisco.wf.admin.util;

import com.cisco.uccx.rest.util.cuic.CuicUserMgmtRestUtils.UserRole;
import com.cisco.user.AgentCapability;
import com.cisco.user.HistoricalCapability;
import com.cisco.user.SupervisorCapability;
import com.cisco.user.User;
import com.cisco.user.UserException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CapabilityUtil {

    public static final String ROLE_REPORTING = "ROLE_REPORTING";
    public static final String ROLE_AGENT = "ROLE_AGENT";
    public static final String ROLE_SUPERVISOR = "ROLE_SUPERVISOR";
    public static final String ROLE_ADMIN = "ROLE_ADMIN";

    /**
     * The result always holds all three keys, even with empty lists; ROLE_ADMIN is never used. An
     * id whose lookup throws UserException, or that has none of the three capabilities, ends up in
     * no list.
     */
    public static Map<String, List<String>> populateUsersIdsWithHigeshtCapability(
            List<String> addedAgentsList, boolean checkLocallyFirst) {
        List<String> userIdsWithHistoricalCapabilities = new ArrayList<String>();
        List<String> userIdsWithSupervisorCapabilities = new ArrayList<String>();
        List<String> userIdsWithAgentCapabalities = new ArrayList<String>();

        Map<String, List<String>> mapOfUserIdsWithCapabilities = new HashMap<String, List<String>>(3);

        for (int i = 0; i < addedAgentsList.size(); i++) {
            try {
                populateUserIdsWithCapabilities(addedAgentsList, userIdsWithHistoricalCapabilities,
                        userIdsWithSupervisorCapabilities, userIdsWithAgentCapabalities, i, checkLocallyFirst);
            } catch (UserException e) {
                // Catching per user lets the loop carry on after one failed lookup; other runtime
                // exceptions still end the whole call.
                e.printStackTrace();
            }
        }
        mapOfUserIdsWithCapabilities.put(ROLE_REPORTING, userIdsWithHistoricalCapabilities);
        mapOfUserIdsWithCapabilities.put(ROLE_SUPERVISOR, userIdsWithSupervisorCapabilities);
        mapOfUserIdsWithCapabilities.put(ROLE_AGENT, userIdsWithAgentCapabalities);

        return mapOfUserIdsWithCapabilities;
    }

    /**
     * Works on the id at index i so the caller's loop can catch UserException for each user in
     * turn.
     */
    private static void populateUserIdsWithCapabilities(List<String> addedAgentsList,
            List<String> userIdsWithHistoricalCapabilities, List<String> userIdsWithSupervisorCapabilities,
            List<String> userIdsWithAgentCapabalities, int i, boolean checkLocallyFirst) throws UserException {
        UserRole highestRole = getHighestRole(addedAgentsList.get(i), checkLocallyFirst);
        if (highestRole != null) {
            if (highestRole == UserRole.REPORTING_ADMIN) {
                userIdsWithHistoricalCapabilities.add(addedAgentsList.get(i));
            } else if (highestRole == UserRole.SUPERVISOR) {
                userIdsWithSupervisorCapabilities.add(addedAgentsList.get(i));
            } else if (highestRole == UserRole.AGENT) {
                userIdsWithAgentCapabalities.add(addedAgentsList.get(i));
            }
        }
    }

    /**
     * Stops at the first historical capability; otherwise supervisor beats agent whatever the
     * order. Example: [Agent, Supervisor] gives AGENT then SUPERVISOR; [Supervisor, Agent] keeps
     * SUPERVISOR. Returns null when none of the three is present.
     */
    public static UserRole getHighestRole(String userId, boolean checkLocallyFirst) throws UserException {
        User userById = User.getUserById(userId, true, checkLocallyFirst);
        Iterator<?> capabilities = userById.getCapabilities();
        UserRole highestCapability = null;
        while (capabilities.hasNext()) {
            Object next = capabilities.next();
            if (next instanceof HistoricalCapability) {
                return UserRole.REPORTING_ADMIN;
            } else if (next instanceof SupervisorCapability) {
                highestCapability = UserRole.SUPERVISOR;
            } else if (next instanceof AgentCapability) {
                if (highestCapability == null) {
                    highestCapability = UserRole.AGENT;
                }
            }
        }
        return highestCapability;
    }

    /**
     * Ids are lowercased with the default locale; an id whose lookup throws UserException is also
     * kept, as if it had no historical capability.
     */
    public static List<String> extractUserIDsWithoutHistoricalCapability(List<String> listOfusers,
            boolean checkLocallyFirst) {

        List<String> userIDsWithoutHistoricalCapability = new ArrayList<String>();
        // Holds the id being checked so the catch block can still add it.
        String nonExistingUser = "";
        for (String userID : listOfusers) {
            try {
                nonExistingUser = userID;
                UserRole highestRole = getHighestRole(userID, checkLocallyFirst);
                if (highestRole == null || highestRole != UserRole.REPORTING_ADMIN) {
                    userIDsWithoutHistoricalCapability.add(userID.toLowerCase(Locale.getDefault()));
                }
            } catch (UserException userExcep) {
                userIDsWithoutHistoricalCapability.add(nonExistingUser.toLowerCase(Locale.getDefault()));
            }
        }
        return userIDsWithoutHistoricalCapability;
    }
}
