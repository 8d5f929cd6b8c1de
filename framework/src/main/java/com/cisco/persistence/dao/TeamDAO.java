/*
 * Declares the team store behind the profile-scoped team screens. Most reads take a profile id.
 * Teams come back as entity lists even when read by id or name, and supervisors, CSQ mappings and
 * resources are read per team id. The tx-prefixed writes take supervisor and CSQ ids as string
 * arrays, along with the auto-answer and busy flags.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.persistence.entities.SupervisorEntity;
import com.cisco.persistence.entities.TeamCsqMappingEntity;
import com.cisco.persistence.entities.TeamEntity;
import java.util.List;

/**
 * Teams, their supervisors (type 0 primary, 1 secondary) and their CSQs. Removing a team,
 * supervisor or CSQ makes its row inactive.
 */
public interface TeamDAO extends AbstractEntityDAO {
  public List<String> getAllTeamNamesManagedByAndAssignedForAUserID(String userID, int profileID);
  public List<String> getAllTeamNamesManagedByAndAssignedForAUserIDInPast(String userID, int profileID);
  public List<TeamEntity> readAll(int profileID);
  public List<TeamEntity> readById(int id, int profileID);
  public List<TeamEntity> readByName(String teamName, int profileID);
  public int readCount(String teamName);
  public List<TeamCsqMappingEntity> readCsqForTeam(int teamid, int profileID);
  public List<SupervisorEntity> readPrimSecSupervisor(int teamid, int profileID, int supervisorType);
  public List<SupervisorEntity> readSupervisorByTeam(int teamid, int profileID);
  public int txAddExt(int teamid, String teamName, String primarySupervisorID, String[] supervisorIdList, String[] csqIdList,
      int profileID, short autoAnswer, boolean acdBusyOnNonAcdBusy, boolean nonAcdBusyOverride);
  /**
   * Takes the current primary supervisor and the current supervisor and CSQ lists alongside the
   * new ones, so callers must pass both the old and the new state.
   */
  public void txUpdateTeam(int teamid, String teamName, String primarySupervisorID, String[] supervisorIdList, String[] csqIdList,
      int profileID, String currentSupervisor, String[] currentSupervisorList, String[] currentCSQList, short autoAnswer,
      boolean acdBusyOnNonAcdBusy, boolean nonAcdBusyOverride);
  public List<ResourceEntity> readResIdForTeam(int teamid, int profileID);
  /**
   * The caller supplies the team id and name; nothing here derives them.
   */
  public int txCreateDefaultTeam(int profileid, String teamName, int teamID);
  public void txDeleteSupervisorForTeam(int teamID, int profileID, String supervisorID, int supervisorType);
  /**
   * Takes a default team id as well as the team being removed.
   */
  public void txDeleteTeam(int teamid, int profileID, int defaultTeamID);
}
