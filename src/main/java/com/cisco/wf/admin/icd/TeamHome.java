package com.cisco.wf.admin.icd;

import com.cisco.log.Log;
import com.cisco.log.LogLevels;
import com.cisco.persistence.Provider;
import com.cisco.persistence.dao.TeamDAO;
import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.persistence.entities.SupervisorEntity;
import com.cisco.persistence.entities.TeamCsqMappingEntity;
import com.cisco.persistence.entities.TeamEntity;
import com.cisco.wf.admin.AppAdminLog;
import com.cisco.wf.admin.Constants;
import com.cisco.wf.admin.Mnemonics;
import com.cisco.wf.admin.iaq.TeamData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.PersistenceException;

/**
 * Every query goes through the "TeamDAO" and is scoped to the profileID fixed at construction,
 * except where a method takes its own profileID or passes none.
 */
public class TeamHome implements LogLevels, Constants, Mnemonics {
    private int profileID;
    private Log log = null;

    public static final String DEFAULT_TEAM_NAME = "Default";
    public static final int DEFAULT_TEAM_ID = 1;
    protected static final int PRIMARY_SUPERVISOR = 0;
    protected static final int SECONDARY_SUPERVISOR = 1;

    public TeamHome(int profileID) throws SQLException {
        log = AppAdminLog.getLog();
        this.profileID = profileID;
    }

    /**
     * reads all records for the current profile from the database and returns
     * the records to the callee in the form of an ArrayList of TeamData objects
     */
    public ArrayList readAll() throws SQLException {
        // The cast holds because the three-flag overload always builds an ArrayList.
        return (ArrayList) readAll(true, true, true);
    }

    /**
     * Team rows become TeamData first, then each flag adds one DAO query per team; with all three
     * set, 10 teams cost 1 + 30 queries.
     */
    public List<TeamData> readAll(boolean fetchSupervisors, boolean fetchResources, boolean fetchCSQs) throws SQLException {
        if (log.isEnabled(DEBUG)) {
            log.debug("TeamHome.readAll");
        }
        List<TeamData> list = new ArrayList<TeamData>();
        List<TeamEntity> qyresults = ((TeamDAO) Provider.getDAO("TeamDAO")).readAll(profileID);
        for (TeamEntity qyresult : qyresults) {
            int id = qyresult.getTeamPK().getTeamid();
            String name = qyresult.getTeamname();
            TeamData team = new TeamData(id, name , qyresult.getAutoAnswer(), qyresult.isAcdBusyOnNonAcdBusy(), qyresult.isNonAcdBusyOverride());
            list.add(team);
        }

        for (int i = 0; i < list.size(); i++) {
            if(fetchSupervisors) getSupervisorData(list.get(i));
            if (fetchCSQs) getCSQData(list.get(i));
            if (fetchResources) getAgentData(list.get(i));
        }

        if (log.isEnabled(DEBUG)) {
            log.debug("TeamHome.readAll returned: " + list.size());
        }
        return list;
    }

    /**
     * reads the record from the database with the id argument, prepares an
     * object of team type and returns this as a TeamData object
     */
    public TeamData readById(int id) throws SQLException {
        if (log.isEnabled(DEBUG))
            log.debug("TeamHome.readById:" + id);

        TeamData team = null;
        List<TeamEntity> qyresults = ((TeamDAO) Provider.getDAO("TeamDAO")).readById(id, profileID);


        // If several rows come back, the last one wins, and the TeamData carries the requested id
        // rather than the one read from the row.
        for (TeamEntity qyresult : qyresults) {

            int ID = qyresult.getTeamPK().getTeamid();
            String name = qyresult.getTeamname();
            team = new TeamData(id, name, qyresult.getAutoAnswer(), qyresult.isAcdBusyOnNonAcdBusy(), qyresult.isNonAcdBusyOverride());

        }

        // Supervisors, CSQs and agents are loaded only when a row was found; otherwise null is
        // returned.
        if (team != null) {
            getSupervisorData(team);
            getCSQData(team);
            getAgentData(team);
        } else
            if (log.isEnabled(DEBUG))
                log.debug("TeamHome.readById: Attempt to read teamID [" + id +"] failed");

        return team;
    }


    /**
     * reads the record from the database with the teamName argument, prepares an
     * object of team type and returns this as a TeamData object
     */
    public TeamData readByTeamName(String teamName) throws SQLException {
        if (log.isEnabled(DEBUG))
            log.debug("TeamHome.readByTeamNamereadByTeamName:" + teamName);

        TeamData team = null;
        List<?> qyresults = ((TeamDAO) Provider.getDAO("TeamDAO")).readByName(teamName, profileID);
        // Only the first matching row is used, and unlike readById no supervisors, CSQs or agents
        // are loaded.
        if(null != qyresults && 0 != qyresults.size()){
        TeamEntity qyresult = (TeamEntity) qyresults.get(0);
        int ID = qyresult.getTeamPK().getTeamid();
        String name = qyresult.getTeamname();

        team = new TeamData(ID, name, qyresult.getAutoAnswer(), qyresult.isAcdBusyOnNonAcdBusy(), qyresult.isNonAcdBusyOverride());
        }

        return team;
    }

    /**
     * updates the TeamData argument with information about all supervisors for
     * the team represented by the TeamData object
     */
    public void getSupervisorData(TeamData team) throws SQLException {

        if (log.isEnabled(DEBUG)) {
            log.debug("TeamHome.getSupervisorData:" + team.getID());
        }
        String primarySup = null;
        ArrayList secondarySupList = new ArrayList();

        List<SupervisorEntity> qyresult = ((TeamDAO) Provider.getDAO("TeamDAO")).readSupervisorByTeam(team.getID(), profileID);
        for (SupervisorEntity rs : qyresult) {
            String loginID = rs.getResourceloginid();
            int type = rs.getSupervisortype();

            // Type 0 is primary and every other type counts as secondary; with several primary
            // rows the last one wins, and with none the primary ID is set to null.
            if (PRIMARY_SUPERVISOR == type) {
                primarySup = loginID;
            } else {
                secondarySupList.add(loginID);
            }
        }

        team.setPrimarySupervisorID(primarySup);
        // The secondary list is an empty array, never null, when the team has no secondary
        // supervisors.
        String[] idList = new String[secondarySupList.size()];
        for (int i = 0; i < secondarySupList.size(); i++) {
            idList[i] = (String) secondarySupList.get(i);
        }

        team.setSupervisorIdList(idList);
    }

    /**
     * updates the TeamData argument with information about all CSQs for
     * the team represented by the TeamData object
     */
    public void getCSQData(TeamData team) throws SQLException {

        if (log.isEnabled(DEBUG)) {
            log.debug("TeamHome.getCSQData:" + team.getID());
        }
        String[] csqList = getCSQIDList(team.getID());
        team.setCSQIdList(csqList);
    }

    /**
     * updates the TeamData argument with information about all agents for
     * the team represented by the TeamData object
     */
    public void getAgentData(TeamData team) throws SQLException {

        if (log.isEnabled(DEBUG)) {
            log.debug("TeamHome.getAgentData:" + team.getID());
        }
        String[] agentList = getAgentIDList(team.getID());
        team.setAgentIdList(agentList);
    }


    /**
     * returns the ID of the default team.
     */
    public int getDefaultTeamID() throws SQLException {
        int id = -1;

        if (log.isEnabled(DEBUG)) {
            log.debug("TeamHome.getDefaultTeamID");
        }

        // Looks up the fixed DEFAULT_TEAM_ID, so the result is either that ID or -1 when this
        // profile has no such row.
        List<TeamEntity> qyresults = ((TeamDAO) Provider.getDAO("TeamDAO")).readById(DEFAULT_TEAM_ID, profileID);

        if (qyresults != null && qyresults.size() > 0) {
            TeamEntity qyresult = qyresults.get(0);
            int ID = qyresult.getTeamPK().getTeamid();
            String name = qyresult.getTeamname();
            id = ID;
        }

        return id;
    }

    /**
     * Returns the ID of a Team given its name
     */
    public int getTeamID(String teamName) throws SQLException {
        // -1 means no team of that name was found in this profile; with several matches the first
        // row's ID is returned.
        int id = -1;

        if (log.isEnabled(DEBUG)) {
            log.debug("TeamHome.getTeamID");
        }

        List<TeamEntity> qyresults = ((TeamDAO) Provider.getDAO("TeamDAO")).readByName(teamName, profileID);

        if (qyresults != null && qyresults.size() > 0) {
            TeamEntity qyresult = qyresults.get(0);
            int ID = qyresult.getTeamPK().getTeamid();
            String name = qyresult.getTeamname();
            id = ID;
        }

        return id;
    }

    /**
     * returns the ID of the primary supervisor for the team given by the argument
     * teamid
     */
    public String getPrimarySupervisorID(int teamid) throws SQLException {

        String userID = null;

        if (log.isEnabled(DEBUG)) {
            log.debug("TeamHome.getPrimarySupervisorID");
        }

        List<SupervisorEntity> result = ((TeamDAO) Provider.getDAO("TeamDAO")).readPrimSecSupervisor(teamid, profileID, PRIMARY_SUPERVISOR);

        // Returns the last row's login ID, or null when the team has no primary supervisor.
        for (SupervisorEntity rs : result) {
            userID = rs.getResourceloginid();
        }

        return userID;
    }


    /**
     * Reads the secondary supervisor IDs from the datastore for the team teamid and returns them in a String[]
     */
    public String[] getSecondarySupervisorIDList(int teamid) throws SQLException {

        ArrayList list = new ArrayList();

        List<SupervisorEntity> qyresult = ((TeamDAO) Provider.getDAO("TeamDAO")).readPrimSecSupervisor(teamid, profileID, SECONDARY_SUPERVISOR);

        for (SupervisorEntity rs : qyresult) {
            String name = rs.getResourceloginid();
            list.add(name);
        }

        String[] idList = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
            idList[i] = (String) list.get(i);

        return idList;
    }

    /**
     * returns a list of resource IDs belonging to the team with the given ID
     */
    public String[] getAgentIDList(int teamid) throws SQLException {
        ArrayList list = new ArrayList();

        List<ResourceEntity> qyresult = ((TeamDAO) Provider.getDAO("TeamDAO")).readResIdForTeam(teamid, profileID);

        for (ResourceEntity rs : qyresult) {

            String resourceLoginID = rs.getResourceloginid();
            list.add(resourceLoginID);
        }
        String[] idList = new String[list.size()];
        for (int i = 0; i < list.size(); i++)
            idList[i] = (String) list.get(i);

        return idList;
    }

    /**
     * returns a list of IDs for the CSQs associated with the team that has
     * ID teamid
     */
    public String[] getCSQIDList(int teamid) throws SQLException {
        ArrayList list = new ArrayList();

        List<TeamCsqMappingEntity> qyresult = ((TeamDAO) Provider.getDAO("TeamDAO")).readCsqForTeam(teamid, profileID);

        for (TeamCsqMappingEntity rs : qyresult) {

            int csqID = rs.getCsqid();
            list.add(csqID);
        }
        String[] idList = new String[list.size()];
        // CSQ IDs are read as ints and returned as decimal strings, e.g. 42 becomes "42".
        for (int i = 0; i < list.size(); i++)
            idList[i] = ((Integer) list.get(i)).toString();

        return idList;
    }


    /**
     * creates a default Team with a hardcoded ID
     */
    public int createDefaultTeam() throws SQLException {
        if (log.isEnabled(DEBUG))
            log.debug("TeamHome.createDefaultTeam()");

        // Always uses the name "Default" and ID 1 under this instance's profile; the result is
        // whatever txCreateDefaultTeam returns.
        int id = createNewTeam( DEFAULT_TEAM_NAME, DEFAULT_TEAM_ID, profileID);

        return id;
    }


    /**
     * Creates a team with the given ID in the datastore
     */
    private int createNewTeam(String teamName, int teamID, int profileid) {

        // The profileid parameter is used here rather than the field; createDefaultTeam passes the
        // field.
        return ((TeamDAO) Provider.getDAO("TeamDAO")).txCreateDefaultTeam(profileid, teamName, teamID);
    }


    /**
     * add creates a new record in the database with the data in the TeamData
     * object sent as the argument and return the generated ID
     */
    public int add(TeamData team) throws SQLException {
        // Any caller-set ID is overwritten with -1; addExt forwards team.getID() unchanged, so a
        // caller needing a specific ID calls addExt directly.
        team.setID(-1);
        return addExt(team);
    }

    /**
     * add creates a new record in the database with the data in the TeamData
     * object sent as the argument and return the generated ID
     */
    public int addExt(TeamData team) throws SQLException {

        if (log.isEnabled(DEBUG)) {
            log.debug("TeamHome.update inId:  " + team.getDescName());
        }
        return ((TeamDAO) Provider.getDAO("TeamDAO")).txAddExt(team.getID(), team.getDescName(), team.getPrimarySupervisorID(), team.getSupervisorIdList(), team.getCSQIdList(), profileID, team.getAutoAnswer(), team.isAcdBusyOnNonAcdBusy(), team.isNonAcdBusyOverride());
    }


    /**
     * Updates the record in the database with the data passed in the argument
     */
    public void update(TeamData team) throws SQLException {

        int teamId = team.getID();

        if (log.isEnabled(DEBUG)) {
            log.debug("TeamHome.update: " + team.getDescName() + " teamId:" + teamId);
        }

        // The stored primary, secondary supervisors and CSQs are read before txUpdateTeam runs, so
        // the DAO receives the stored state alongside the requested one.
        String currentSupervisor = getPrimarySupervisorID(teamId);
        String[] currentSupervisorList = getSecondarySupervisorIDList(teamId);
        String[] currentCSQList = getCSQIDList(teamId);

        ((TeamDAO) Provider.getDAO("TeamDAO")).txUpdateTeam(teamId, team.getDescName(), team.getPrimarySupervisorID(), team.getSupervisorIdList(), team.getCSQIdList(), profileID, currentSupervisor, currentSupervisorList, currentCSQList, team.getAutoAnswer(), team.isAcdBusyOnNonAcdBusy(), team.isNonAcdBusyOverride());

    }

    /**
     * removes the given supervisor of the given type from the team with the
     * given teamID for this profile
     */

    public void deleteSupervisor(int teamID, String supervisorID, int supervisorType) throws SQLException {

        if (log.isEnabled(DEBUG)) {
            log.debug("TeamHome.deleteSupervisor: teamID:" + teamID + ",supervisorID:" + supervisorID + ",supervisorType:" + supervisorType);
        }

        ((TeamDAO) Provider.getDAO("TeamDAO")).txDeleteSupervisorForTeam(teamID, profileID, supervisorID, supervisorType);
    }


    /**
     * The profileID parameter hides the field, so this works under the caller's profile, not the
     * one given at construction; defaultTeamID is passed through to txDeleteTeam.
     */
    public void deleteTeam(int teamid, int profileID, int defaultTeamID) {
        ((TeamDAO) Provider.getDAO("TeamDAO")).txDeleteTeam(teamid, profileID, defaultTeamID);
        return;
    }

    /**
     * returns the number of teams with the given name
     */
    public int readCount(String teamName) throws PersistenceException {
        // Only the name is passed to the DAO; this instance's profileID is not.
        return ((TeamDAO) Provider.getDAO("TeamDAO")).readCount(teamName);

    }

    /*******************************************************************************
     *                        Authorization Module APIs                            *
     *******************************************************************************/

    /**
     * Gets all Teams managed for a user in the past.
     */
    public List<String> getAllTeamNamesManagedByAndAssignedForAUserIDInPast(String userID, int profileID) {
        // These two lookups use the profileID argument rather than the instance field.
        log.debug("TeamHome.getAllTeamNamesManagedByAndAssignedForAUserIDInPast start");
        return ((TeamDAO) Provider.getDAO("TeamDAO")).getAllTeamNamesManagedByAndAssignedForAUserIDInPast(userID, profileID);
    }

    /**
     * Gets all Teams managed and assigned for a user.
     */
    public List<String> getAllTeamNamesManagedByAndAssignedForAUserID(String userID, int profileID) {
        log.debug("TeamHome.getAllTeamNamesManagedByAndAssignedForAUserID start");
        return ((TeamDAO) Provider.getDAO("TeamDAO")).getAllTeamNamesManagedByAndAssignedForAUserID(userID, profileID);
    }

}
