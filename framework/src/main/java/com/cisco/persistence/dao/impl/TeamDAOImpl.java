/*
 * Manages teams with their supervisor rows and CSQ mappings, mostly for an explicit profile id.
 * Writes run inside one createEntityManagers session, whose id is passed to getPrimaryEm and
 * released in finally. txAddExt and txUpdateTeam share addMembers, which creates a primary
 * supervisor row, secondary rows and CSQ mapping rows. txUpdateTeam and txDeleteTeam first call
 * endMembers, so an update replaces every active supervisor and CSQ of the team rather than
 * merging with them.
 */
package com.cisco.persistence.dao.impl;

import java.util.Date;
import java.util.List;

import com.cisco.persistence.dao.TeamDAO;
import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.persistence.entities.SupervisorEntity;
import com.cisco.persistence.entities.TeamCsqMappingEntity;
import com.cisco.persistence.entities.TeamEntity;
import com.cisco.persistence.entities.TeamPK;

/**
 * Teams, their supervisors (type 0 primary, 1 secondary) and their CSQs. Removing a team,
 * supervisor or CSQ makes its row inactive.
 */
public class TeamDAOImpl extends AbstractEntityDAOImpl implements TeamDAO {

  /**
   * Values that addMembers writes to supervisortype: the primary login gets 0 and each secondary
   * login gets 1.
   */
  private static final int PRIMARY = 0;
  private static final int SECONDARY = 1;

  /**
   * Binds the profile to ?1, and the readers append their clauses from ?2.
   */
  private static final String ACTIVE = "SELECT t FROM TeamEntity t WHERE t.active = true AND t.teamPK.profileid = ?1";

  public List<TeamEntity> readAll(int profileID) {
    return list(ACTIVE + " ORDER BY t.teamname", profileID);
  }

  public List<TeamEntity> readById(int id, int profileID) {
    return list(ACTIVE + " AND t.teamPK.teamid = ?2", profileID, id);
  }

  public List<TeamEntity> readByName(String teamName, int profileID) {
    // Compares the name as given, with no UPPER on either side, unlike readCount.
    return list(ACTIVE + " AND t.teamname = ?2", profileID, teamName);
  }

  public int readCount(String teamName) {
    // Both sides are upper-cased, so "Sales" and "SALES" count as the same name.
    return count("SELECT COUNT(t) FROM TeamEntity t WHERE t.active = true AND t.teamPK.profileid = ?1 AND UPPER(t.teamname) = UPPER(?2)",
        getProfileID(), teamName);
  }

  public List<TeamCsqMappingEntity> readCsqForTeam(int teamid, int profileID) {
    return list("SELECT m FROM TeamCsqMappingEntity m WHERE m.teamid = ?1 AND m.profileid = ?2 AND m.active = true", teamid, profileID);
  }

  public List<SupervisorEntity> readSupervisorByTeam(int teamid, int profileID) {
    return list("SELECT s FROM SupervisorEntity s WHERE s.managedteamid = ?1 AND s.profileid = ?2 AND s.active = true", teamid, profileID);
  }

  public List<SupervisorEntity> readPrimSecSupervisor(int teamid, int profileID, int supervisorType) {
    return list("SELECT s FROM SupervisorEntity s WHERE s.managedteamid = ?1 AND s.profileid = ?2 AND s.supervisortype = ?3"
        + " AND s.active = true", teamid, profileID, supervisorType);
  }

  public List<ResourceEntity> readResIdForTeam(int teamid, int profileID) {
    return list("SELECT r FROM ResourceEntity r WHERE r.assignedteamid = ?1 AND r.resourceEntityPK.profileid = ?2 AND r.active = true",
        teamid, profileID);
  }

  /** Names of the active teams the user supervises or belongs to. */
  public List<String> getAllTeamNamesManagedByAndAssignedForAUserID(String userID, int profileID) {
    // ?2 binds the profile in both the team filter and the supervisor filter; the resource
    // subquery matches on login id and activity only.
    return list("SELECT t.teamname FROM TeamEntity t WHERE t.active = true AND t.teamPK.profileid = ?2 AND (t.teamPK.teamid IN"
        + " (SELECT s.managedteamid FROM SupervisorEntity s WHERE s.resourceloginid = ?1 AND s.active = true AND s.profileid = ?2)"
        + " OR t.teamPK.teamid IN (SELECT r.assignedteamid FROM ResourceEntity r WHERE r.resourceloginid = ?1 AND r.active = true))",
        userID, profileID);
  }

  /** Names of the teams the user supervises or belongs to now or did before. */
  public List<String> getAllTeamNamesManagedByAndAssignedForAUserIDInPast(String userID, int profileID) {
    // There are no active filters anywhere, so past supervision or membership counts; DISTINCT
    // collapses teams that share a name, such as an inactive row and an active row both called
    // "Support".
    return list("SELECT DISTINCT t.teamname FROM TeamEntity t WHERE t.teamPK.profileid = ?2 AND (t.teamPK.teamid IN"
        + " (SELECT s.managedteamid FROM SupervisorEntity s WHERE s.resourceloginid = ?1 AND s.profileid = ?2)"
        + " OR t.teamPK.teamid IN (SELECT r.assignedteamid FROM ResourceEntity r WHERE r.resourceloginid = ?1))", userID, profileID);
  }

  /** Adds the team (a new id when teamid is -1) with its supervisors and CSQs; returns its id. */
  public int txAddExt(int teamid, String teamName, String primarySupervisorID, String[] supervisorIdList, String[] csqIdList,
      int profileID, short autoAnswer, boolean acdBusyOnNonAcdBusy, boolean nonAcdBusyOverride) {
    int sid = createEntityManagers();
    try {
      // A teamid of -1 asks nextId for an id; any other value is used as given, so 7 stores the
      // team under (7, profileID).
      int id = teamid == -1 ? nextId("TeamEntity", "teamPK.teamid") : teamid;
      TeamEntity team = new TeamEntity();
      team.setTeamPK(new TeamPK(id, profileID));
      team.setActive(true);
      setTeam(team, teamName, autoAnswer, acdBusyOnNonAcdBusy, nonAcdBusyOverride);
      getPrimaryEm(sid).persist(team);
      addMembers(sid, id, profileID, primarySupervisorID, supervisorIdList, csqIdList);
      return id;
    } finally {
      destroyEntityManagers(sid);
    }
  }

  /** Sets the team's values, and replaces its supervisors and CSQs with those given. */
  public void txUpdateTeam(int teamid, String teamName, String primarySupervisorID, String[] supervisorIdList, String[] csqIdList,
      int profileID, String currentSupervisor, String[] currentSupervisorList, String[] currentCSQList, short autoAnswer,
      boolean acdBusyOnNonAcdBusy, boolean nonAcdBusyOverride) {
    int sid = createEntityManagers();
    try {
      // readById returns active rows only, so an inactive or unknown team gets no field changes,
      // yet its members are still ended and re-added below.
      for (TeamEntity team : readById(teamid, profileID)) {
        // merge returns the managed instance, and the entity manager tracks the fields set on that
        // instance, not on the detached result of readById.
        setTeam(getPrimaryEm(sid).merge(team), teamName, autoAnswer, acdBusyOnNonAcdBusy, nonAcdBusyOverride);
      }
      // Because members are ended before they are added, a supervisor listed again gets a fresh
      // row with a new record id rather than keeping its old one.
      endMembers(teamid, profileID);
      addMembers(sid, teamid, profileID, primarySupervisorID, supervisorIdList, csqIdList);
    } finally {
      destroyEntityManagers(sid);
    }
  }

  /** Adds the team with the given id and name unless it is there; returns the id. */
  public int txCreateDefaultTeam(int profileid, String teamName, int teamID) {
    int sid = createEntityManagers();
    try {
      // Only an active row with this id counts as present; when it exists, the name is not changed
      // and the same id is returned.
      if (readById(teamID, profileid).isEmpty()) {
        TeamEntity team = new TeamEntity();
        team.setTeamPK(new TeamPK(teamID, profileid));
        team.setTeamname(teamName);
        team.setActive(true);
        persist(team);
      }
      return teamID;
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txDeleteSupervisorForTeam(int teamID, int profileID, String supervisorID, int supervisorType) {
    // The query is narrowed by supervisor type, so removing a login as secondary leaves its
    // primary row active.
    update("UPDATE SupervisorEntity s SET s.active = false, s.dateinactive = ?1 WHERE s.managedteamid = ?2 AND s.profileid = ?3"
        + " AND s.resourceloginid = ?4 AND s.supervisortype = ?5 AND s.active = true", new Date(), teamID, profileID, supervisorID, supervisorType);
  }

  /** Removes the team; its resources move to the default team. */
  public void txDeleteTeam(int teamid, int profileID, int defaultTeamID) {
    int sid = createEntityManagers();
    try {
      update("UPDATE TeamEntity t SET t.active = false, t.dateinactive = ?1 WHERE t.teamPK.teamid = ?2 AND t.teamPK.profileid = ?3"
          + " AND t.active = true", new Date(), teamid, profileID);
      endMembers(teamid, profileID);
      // Runs after the team is made inactive; only active resources move, so those on team 5 go to
      // defaultTeamID 1.
      update("UPDATE ResourceEntity r SET r.assignedteamid = ?1 WHERE r.assignedteamid = ?2 AND r.resourceEntityPK.profileid = ?3"
          + " AND r.active = true", defaultTeamID, teamid, profileID);
    } finally {
      destroyEntityManagers(sid);
    }
  }

  private void setTeam(TeamEntity team, String teamName, short autoAnswer, boolean acdBusyOnNonAcdBusy, boolean nonAcdBusyOverride) {
    team.setTeamname(teamName);
    team.setAutoAnswer(autoAnswer);
    team.setAcdBusyOnNonAcdBusy(acdBusyOnNonAcdBusy);
    team.setNonAcdBusyOverride(nonAcdBusyOverride);
  }

  private void endMembers(int teamid, int profileID) {
    // Stamps dateinactive on the supervisor rows; the CSQ mappings only get active set to false.
    update("UPDATE SupervisorEntity s SET s.active = false, s.dateinactive = ?1 WHERE s.managedteamid = ?2 AND s.profileid = ?3"
        + " AND s.active = true", new Date(), teamid, profileID);
    update("UPDATE TeamCsqMappingEntity m SET m.active = false WHERE m.teamid = ?1 AND m.profileid = ?2 AND m.active = true",
        teamid, profileID);
  }

  private void addMembers(int sid, int teamid, int profileID, String primary, String[] secondaries, String[] csqs) {
    // A null primary adds no primary row, and null arrays are skipped by the loop conditions.
    if (primary != null) {
      addSupervisor(sid, teamid, profileID, primary, PRIMARY);
    }
    for (int i = 0; secondaries != null && i < secondaries.length; i++) {
      addSupervisor(sid, teamid, profileID, secondaries[i], SECONDARY);
    }
    for (int i = 0; csqs != null && i < csqs.length; i++) {
      TeamCsqMappingEntity m = new TeamCsqMappingEntity();
      m.setRecordid(nextId("TeamCsqMappingEntity", "recordid"));
      m.setTeamid(teamid);
      // CSQ ids arrive as strings; a non-numeric one throws NumberFormatException after the
      // earlier rows of this call were persisted.
      m.setCsqid(Integer.parseInt(csqs[i]));
      m.setProfileid(profileID);
      m.setActive(true);
      getPrimaryEm(sid).persist(m);
      // Flushing after each persist writes the row before the next nextId call, whether in this
      // loop or a later one.
      getPrimaryEm(sid).flush();
    }
  }

  private void addSupervisor(int sid, int teamid, int profileID, String loginId, int type) {
    SupervisorEntity s = new SupervisorEntity();
    // Each supervisor row asks nextId for its own record id, so a login listed twice produces two
    // rows.
    s.setRecordid(nextId("SupervisorEntity", "recordid"));
    s.setResourceloginid(loginId);
    s.setManagedteamid(teamid);
    s.setSupervisortype(type);
    s.setProfileid(profileID);
    s.setActive(true);
    getPrimaryEm(sid).persist(s);
    getPrimaryEm(sid).flush();
  }
}
