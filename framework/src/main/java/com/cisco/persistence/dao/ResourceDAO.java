/*
 * Declares reads of resources by id, login, extension, team, resource group or supervisor, of
 * skill mappings and supervisors' CSQs, and writes of resources and their skills;
 * Provider.getEntityManagerFactory also uses readEngineStartTime and txWriteEngineStartTime when
 * it opens the store.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.persistence.entities.ResourceSkillMappingEntity;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

/**
 * Agents and supervisors. A resource is kept in versions: saving one adds a new active row and
 * makes the older rows of the same login inactive. Reads see the active rows of this profile.
 */
public interface ResourceDAO extends AbstractEntityDAO {
  public List<Integer> getCSQAssignedForSupervisor(String primarySupervisor);
  public Map<Integer,String> getCSQsByResourceGroup(String resourceLoginId);
  public List<String> getSupervisorsWithAssignedCSQ(int csqId);
  public List<Integer> loadAgentIDsWithSkill(int skillID, int lvl);
  public List<ResourceEntity> readAll(boolean readSkill);
  public List<String> readAllExtensions();
  public List<ResourceEntity> readAllForASupervisor(boolean readSkill, String userIDInRole);
  public List<ResourceEntity> readByExtension(String extension);
  /**
   * readById is overloaded for a String user id or a numeric id, each with a flag that says
   * whether to read skills.
   */
  public ResourceEntity readById(String userID, boolean readSkill);
  public ResourceEntity readById(int numID, boolean readSkill);
  public List<ResourceEntity> readByResourceGroup(int resGrpId);
  public ResourceEntity readByResourceLoginId(String supervisor);
  public List<ResourceEntity> readByTeam(int teamId);
  public List<ResourceEntity> readChangedAgentsSinceLastCheck(Timestamp lastSyncTime, int changeType);
  /**
   * When this returns null, Provider.getEntityManagerFactory writes the current time through
   * txWriteEngineStartTime, so a new store gets a start time.
   */
  public Timestamp readEngineStartTime();
  public List<ResourceSkillMappingEntity> readSkill(int rsmId, boolean isActive);
  public List<Integer> readSupervisor(String userid, int teamType, boolean isActive);
  public void txAdd(ResourceEntity entity, List<ResourceSkillMappingEntity> rsmList, boolean bSaveSkill);
  public void txDeleteResource(int numericID);
  public void txOrderResource(int numCds, int rgId, String userId, int order);
  /**
   * The two resolve calls take the same arguments: start and logoff times as longs and a short
   * reason code.
   */
  public void txResolveLogoffASDRs(long startTime, long logoffTime, short reasonCode);
  public void txResolveLogoffTASDRs(long startTime, long logoffTime, short reasonCode);
  public void txUpdateAgentsTeam(List<ResourceEntity> rsrcEntities);
  public void txUpdateResourceEntity(ResourceEntity resourceEntity);
  public void txWriteEngineStartTime(Timestamp engineStartTime);
}
