package com.cisco.wf.admin.util;

import com.cisco.log.Log;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.ResourceDAO;
import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.uccx.rest.client.RestClientException;
import com.cisco.uccx.rest.util.cuic.CuicUserMgmtRestUtils;
import com.cisco.uccx.rest.util.cuic.CuicUserMgmtRestUtils.UserRole;
import com.cisco.user.User;
import com.cisco.user.UserException;
import com.cisco.user.UserIterator;
import com.cisco.wf.admin.AppAdminLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * This class  is responsible to sync users in UCCX to CUIC.
 * 
 */

public class UtilAgentSync {

    /**
     * Keys expected in the map from CapabilityUtil. syncUsers reads exactly these three.
     */
    private static final String ROLE_REPORTING = "ROLE_REPORTING";
    private static final String ROLE_AGENT = "ROLE_AGENT";
    private static final String ROLE_SUPERVISOR = "ROLE_SUPERVISOR";
    private static final String  ALL_AGENTS ="all";
    
    private final static Log log = AppAdminLog.getLog();
    
    private static int profileId = -1;
    
    
    /**
     * Main method
     * @param args
     */
    public static void main(String[] args) {
        // Stays false unless the sync completes and reports success. Any exception, or an argument
        // other than "all", ends with exit code 1.
        boolean retValue = false;
        // Requires at least one argument. With none, args[0] throws before the try and the
        // exception escapes main without reaching System.exit.
        if (args[0].equalsIgnoreCase(ALL_AGENTS)) {
            try {
                log.debug("Calling syncAllAgents");
                retValue = syncAllAgents();
            } catch (Exception exception) {
                log.debug("Exception thrown for  syncAllAgents", exception);
            }
        }

        if (retValue) {
            log.debug("Exiting main method with value 0");
            System.exit(0);
        } else {
            log.debug("Exiting main method with value 1");
            System.exit(1);
        }
    }

    /**
     * Syncs all agents in UCCX to CUIC in terms of users
     * @throws Exception 
     * @throws RestClientException 
     * @throws SQLException 
     */
public static boolean syncAllAgents() throws SQLException, RestClientException, Exception{
       ResourceDAO resourceDAO = (ResourceDAO) Provider.getDAO("ResourceDAO");
        
        log.debug("Syncing all agents");
        
        List<ResourceEntity> resourceEntityList = resourceDAO.readAll(true);
        
        
        // With no resources this reports success without contacting CUIC. Existing CUIC users are
        // then neither removed nor updated.
        if( null ==  resourceEntityList || resourceEntityList.isEmpty()){
            return true;
        }
        return syncUsersToCuic(resourceEntityList);
}
    
    /**
     * This method gets all users from UCCX and CUIC and syncs the same
     * @param resourceEntityList
     * @throws Exception
     * @throws RestClientException
     */
private static boolean syncUsersToCuic(List<ResourceEntity> resourceEntityList) throws RestClientException, Exception {

    // Both sources are lowercased with the default locale, so the same login from each collapses
    // into one set entry.
    Set<String> agentSetInUCCX = convertUserIdToLowerCase(resourceEntityList);
        
    // Users with the historical reporting capability are kept in CUIC even when they are not UCCX
    // resources.
    agentSetInUCCX.addAll(getCucmUsers("CRS Historical Capability"));
    
    return syncCCXUsersToCUIC (agentSetInUCCX);
        
}

    /**
     * This method Syncs Agents, Supervisors and Reporting Admins to CUIC
     * @param agentListInUCCX
     * @throws RestClientException 
     */
    private static boolean syncCCXUsersToCUIC(Set<String> agentListInUCCX) throws RestClientException {

        // Worked example: UCCX {a, b, c} and CUIC [b, c, d] give removed [d], added [a] and same
        // [b, c]. After the merge below, the add list is [a, b, c].
        List<String> userListInCuic = getUsersFromCuic();
        log.debug("UtilAgentSync.syncCCXUsersToCUIC() : UserLists from CUIC:::" + userListInCuic);

        List<String> addedUserList = new ArrayList<String>(agentListInUCCX);
        List<String> sameUserList = new ArrayList<String>(userListInCuic);
        // Get all the Agents that needs to be deleted from CUIC. Since CUIC has all the agents known to CUIC, we get difference
        // by subtracting the users present in agent Cap from CUIC users list
        List<String> removedUserList = new ArrayList<String>(userListInCuic);
        // removeAll and retainAll compare exact strings. The UCCX set is lowercased, so a CUIC id
        // only counts as matching when it is in the same case.
        removedUserList.removeAll(agentListInUCCX);

        // Get all the Agents that needs to be Added to CUIC. we get difference
        // by subtracting the CUIC users from the agent Cap users list
        addedUserList.removeAll(userListInCuic);

        // Get all the Agents that needs to be Updated from CUIC later point of time if required.
        // In this case all the agents which are present inboth agent Cap and CUIC needs to be updated          

        sameUserList.retainAll(agentListInUCCX);

        log.debug("UtilAgentSync.syncCCXUsersToCUIC() : users to be added to CUIC:::" + addedUserList);
        log.debug("UtilAgentSync.syncCCXUsersToCUIC() : users to be updated CUIC:::" + sameUserList);
        log.debug("UtilAgentSync.syncCCXUsersToCUIC() : users to be deleted from CUIC:::" + removedUserList);

        // Existing users are re-sent together with new ones, so both go through the same role
        // assignment below.
        addedUserList.addAll(sameUserList);

        log.debug("users to be added/updated to CUIC:::" + addedUserList);
        
        boolean retValueForDeleteUsers = true;
        boolean retValuseForAddUsers = true;
        // Deletion runs first, and its failure does not stop the add step. Both outcomes are
        // combined in the return value.
        if(removedUserList.size() > 0){
             retValueForDeleteUsers = deleteUsers(removedUserList);
        }
        
        
        // Following code is to add the users from list to appropriate roles in CUIC
        if(addedUserList.size() > 0){
            Map<String, List<String>> addedUserListForSync = CapabilityUtil.populateUsersIdsWithHigeshtCapability(addedUserList, false);
            retValuseForAddUsers = syncUsers(addedUserListForSync);
        }
        
        log.debug("UtilAgentSync.syncCCXUsersToCUIC() : retValueForDeleteUsers from CUIC:::" + retValueForDeleteUsers);
        log.debug("UtilAgentSync.syncCCXUsersToCUIC() : retValuseForAddUsers from CUIC:::" + retValuseForAddUsers);

        return retValueForDeleteUsers && retValuseForAddUsers;
    }
    
    /**
     * 
     * This method Syncs all the users per their capability to CUIC
     * @param userRoleMap 
     * userRoleMap contains role and user ids as a map( Key-Role, Value - list of userIds)
     */
    private static boolean syncUsers(Map<String, List<String>> userRoleMap) {

        // Each role key must map to a non-null list, since syncUserRole calls size() on it. An
        // absent key ends in a NullPointerException.
        List<String> agentRoles = userRoleMap.get(ROLE_AGENT);
        List<String> supervisorRoles = userRoleMap.get(ROLE_SUPERVISOR);
        List<String> reportingUserRoles = userRoleMap.get(ROLE_REPORTING);
        // All three calls run before the results are combined, so a failure for one role does not
        // skip the others.
        boolean isSyncAgentsSuccess = syncAgents(agentRoles);
        boolean  isSyncSuperviorsSuccess = syncSupervisors(supervisorRoles);
        boolean isSyncreportingUsersSuccess = syncReportingUsers(reportingUserRoles);
        
        log.debug("isSyncAgentsSuccess from CUIC:::" + isSyncAgentsSuccess);
        log.debug("isSyncSuperviorsSuccess from CUIC:::" + isSyncSuperviorsSuccess);
        log.debug("isSyncreportingUsersSuccess from CUIC:::" + isSyncreportingUsersSuccess);
        
        return (isSyncAgentsSuccess && isSyncSuperviorsSuccess && isSyncreportingUsersSuccess);
    }
    
    /**
     * This method deletes the users from CUIC
     * @param userList
     */
    private static boolean deleteUsers(List<String>userList){
       boolean retValue = true;
      
       // Only RestClientException is turned into false. Any other exception propagates to the
       // caller.
       try {
        CuicUserMgmtRestUtils.deleteUsers(userList);
    } catch (RestClientException restClientException) {
        log.debug("UtilAgentSync.deleteUsers() : RestClientException thrown while deleting users " + restClientException);
        retValue = false;
    }
       return retValue;
        
    }
    
    
    /**
     *  This method Syncs all the Agents to CUIC
     * @param agentRoles
     */
    private static boolean syncAgents(List<String> agentRoles) {
        UserRole userRole =CuicUserMgmtRestUtils.UserRole.AGENT;
        return syncUserRole(agentRoles, userRole);
        
    }
    
    /**
     * Shared by all three roles. An empty list succeeds without a REST call, and a
     * RestClientException is logged and reported as false. The log text names syncAgents whatever
     * the role.
     */
    private static boolean syncUserRole(List<String> users, UserRole userRole) {
        boolean result = true;
        try {
            if(users.size() > 0){
                CuicUserMgmtRestUtils.addUsers(users, userRole);
            }
        } catch (RestClientException restClientException) {
            log.debug("UtilAgentSync.syncAgents() : RestClientException thrown while syncing users " + restClientException);
            result = false;
        }
        return result;
    }

    /**
     *  This method Syncs all Supervisors  to CUIC
     * @param supervisorRoles
     */
    private static boolean syncSupervisors(List<String> supervisorRoles) {
        
        UserRole userRole =CuicUserMgmtRestUtils.UserRole.SUPERVISOR;
        return syncUserRole(supervisorRoles, userRole);

    }

    /**
     *  This method Syncs all ReportAdmins to CUIC
     * @param reportingRoles
     */
    private static boolean syncReportingUsers(List<String> reportingRoles) {
        UserRole userRole =CuicUserMgmtRestUtils.UserRole.REPORTING_ADMIN;
        return syncUserRole(reportingRoles, userRole);

    }

    /**
     * Gets the users from cuic
     * @return
     * @throws RestClientException
     */
    private static List<String> getUsersFromCuic() throws RestClientException {    
        return CuicUserMgmtRestUtils.getUsers();
    }

    
    /**
     * This method converts the UserId to lowerCase
     * @param resourceEntityList
     * @return
     */
    private static Set<String> convertUserIdToLowerCase(List<ResourceEntity> resourceEntityList) {
            // Ids differing only in case become one entry. Lowercasing depends on the default
            // locale, which getCucmUsers also uses, so both sources stay consistent within one
            // run.
            Set<String> agentListInUCCX = new HashSet<String>();
            for(ResourceEntity entity : resourceEntityList){
                agentListInUCCX.add(entity.getResourceloginid().toLowerCase(Locale.getDefault()));
            }

        return agentListInUCCX;
    }
    
    private static Set<String> getCucmUsers(String capabilityType) throws UserException{
        Set<String> cucmUsers = new HashSet<String>();
        
        // A null or empty capability yields an empty set without querying users.
        if(capabilityType == null || capabilityType.isEmpty()){
            return cucmUsers;
        }
        UserIterator iter = User.getUsersByType(capabilityType);
        User user = null;
        // A null iterator is treated as no users.
        while(iter != null && iter.hasNext() ){
            user = (User)iter.next();
            cucmUsers.add(user.getId().toLowerCase(Locale.getDefault()));
        }
        
        return cucmUsers;
        
    }
    
    private static boolean isHRUser(String agentId) throws UserException {
        String capabilityType = "CRS Historical Capability";
        UserIterator iter = User.getUsersByType(capabilityType);
        User user = null;
        boolean isHRUser = false;
        while(iter != null && iter.hasNext() ){
            user = (User)iter.next();
            if(agentId.equalsIgnoreCase(user.getId())){
                isHRUser = true;
                break;
            }
        }
        return isHRUser;
    }
    
}
