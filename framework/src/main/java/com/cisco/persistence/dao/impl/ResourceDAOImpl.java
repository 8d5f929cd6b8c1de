/*
 * Manages the agent and supervisor rows of the current profile, kept as versions. txAdd
 * deactivates the login's active rows and then persists a new row under a new resource id, so the
 * numeric id changes on each save while the login stays the same. Skill rows hang off a skill map
 * id, which a new version either gets anew or carries over. The reads join these rows with
 * supervisor, team and CSQ mappings. readChangedAgentsSinceLastCheck uses the dateinactive stamps
 * written by deactivate. The class also records engine start times and writes logoff state records
 * for sessions left open.
 */
package com.cisco.persistence.dao.impl;

import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.cisco.persistence.dao.ResourceDAO;
import com.cisco.persistence.entities.AgentStateDetailPK;
import com.cisco.persistence.entities.AgentStateDetailRecord;
import com.cisco.persistence.entities.EngineStatusEntity;
import com.cisco.persistence.entities.ResourceEntity;
import com.cisco.persistence.entities.ResourceEntityPK;
import com.cisco.persistence.entities.ResourceSkillMappingEntity;
import com.cisco.persistence.entities.ResourceSkillMappingEntityPK;
import com.cisco.persistence.entities.TextAgentStateDetailRecord;
import com.cisco.persistence.entities.TextAgentStateDetailRecordPK;

/**
 * Agents and supervisors. A resource is kept in versions: saving one adds a new active row and
 * makes the older rows of the same login inactive. Reads see the active rows of this profile.
 */
public class ResourceDAOImpl extends AbstractEntityDAOImpl implements ResourceDAO {

  /**
   * The change types readChangedAgentsSinceLastCheck accepts; any other value makes it throw
   * IllegalArgumentException.
   */
  public static final int MODIFIED_AGENTS = 1;
  public static final int DELETED_AGENTS = 2;
  public static final int NEW_AGENTS = 3;

  /** Event type of a logoff in the agent state records. */
  private static final byte LOGOFF = 7;

  /**
   * Base of the reads: ?1 is always the profile id, and callers append AND clauses whose
   * parameters start at ?2.
   */
  private static final String ACTIVE = "SELECT r FROM ResourceEntity r WHERE r.active = true AND r.resourceEntityPK.profileid = ?1";

  public List<ResourceEntity> readAll(boolean readSkill) {
    return list(ACTIVE + " ORDER BY r.resourceloginid", getProfileID());
  }

  public ResourceEntity readById(String userID, boolean readSkill) {
    // Only active rows of this profile are searched, so an inactive login, or one from another
    // profile, gives no row.
    return first(ACTIVE + " AND r.resourceloginid = ?2", getProfileID(), userID);
  }

  public ResourceEntity readById(int numID, boolean readSkill) {
    // The numeric id belongs to one version. Once the login is saved again, the old id no longer
    // finds an active row.
    return first(ACTIVE + " AND r.resourceEntityPK.resourceid = ?2", getProfileID(), numID);
  }

  public ResourceEntity readByResourceLoginId(String loginId) {
    return readById(loginId, false);
  }

  public List<ResourceEntity> readByExtension(String extension) {
    return list(ACTIVE + " AND r.extension = ?2", getProfileID(), extension);
  }

  public List<String> readAllExtensions() {
    // Rows without an extension are left out. With no DISTINCT, an extension shared by several
    // resources appears once for each of them.
    return list("SELECT r.extension FROM ResourceEntity r WHERE r.active = true AND r.resourceEntityPK.profileid = ?1 AND r.extension IS NOT NULL", getProfileID());
  }

  public List<ResourceEntity> readByResourceGroup(int resGrpId) {
    // Ordered by orderinrg, the positions that txOrderResource writes.
    return list(ACTIVE + " AND r.resourcegroupid = ?2 ORDER BY r.orderinrg", getProfileID(), resGrpId);
  }

  public List<ResourceEntity> readByTeam(int teamId) {
    return list(ACTIVE + " AND r.assignedteamid = ?2", getProfileID(), teamId);
  }

  /** Resources of the teams the supervisor manages. */
  public List<ResourceEntity> readAllForASupervisor(boolean readSkill, String userIDInRole) {
    // Managed teams come from every active supervisor row of the login, whatever its
    // supervisortype.
    return list(ACTIVE + " AND r.assignedteamid IN (SELECT s.managedteamid FROM SupervisorEntity s"
        + " WHERE s.resourceloginid = ?2 AND s.active = true AND s.profileid = ?1)", getProfileID(), userIDInRole);
  }

  /**
   * DELETED_AGENTS: rows made inactive since lastSyncTime whose login has no active row left;
   * MODIFIED_AGENTS: the same, where the login still has an active row; NEW_AGENTS: active rows
   * of logins that had no earlier row.
   */
  public List<ResourceEntity> readChangedAgentsSinceLastCheck(Timestamp lastSyncTime, int changeType) {
    // Logins that still have an active row in this profile; the ?1 inside it is the same profile
    // parameter as in the outer query.
    String activeLogins = "(SELECT r2.resourceloginid FROM ResourceEntity r2 WHERE r2.resourceEntityPK.profileid = ?1 AND r2.active = true)";
    switch (changeType) {
      case DELETED_AGENTS:
        // A login whose rows were all deactivated after lastSyncTime matches here, as after
        // txDeleteResource. Each such inactive row is returned, so a login can appear more than
        // once.
        return list("SELECT r FROM ResourceEntity r WHERE r.dateinactive > ?2 AND r.resourceEntityPK.profileid = ?1"
            + " AND r.resourceloginid NOT IN " + activeLogins, getProfileID(), lastSyncTime);
      case MODIFIED_AGENTS:
        // A txAdd after lastSyncTime leaves the old row inactive with a later dateinactive, next
        // to a new active row. The old row is returned here, and the new one is not.
        return list("SELECT r FROM ResourceEntity r WHERE r.dateinactive > ?2 AND r.resourceEntityPK.profileid = ?1"
            + " AND r.resourceloginid IN " + activeLogins, getProfileID(), lastSyncTime);
      case NEW_AGENTS:
        // Active rows whose login has never had an inactive row in this profile, that is, logins
        // saved once and never saved again or deleted.
        return list(ACTIVE + " AND r.resourceloginid NOT IN (SELECT r2.resourceloginid FROM ResourceEntity r2"
            + " WHERE r2.resourceEntityPK.profileid = ?1 AND r2.active = false)", getProfileID());
      default:
        throw new IllegalArgumentException("change type " + changeType);
    }
  }

  public List<ResourceSkillMappingEntity> readSkill(int rsmId, boolean isActive) {
    // isActive picks either the current skill rows of the map or the ones that txDeleteResource
    // switched off.
    return list("SELECT m FROM ResourceSkillMappingEntity m WHERE m.resourceSkillMappingEntityPK.resourceskillmapid = ?1"
        + " AND m.resourceSkillMappingEntityPK.profileid = ?2 AND m.active = ?3", rsmId, getProfileID(), isActive);
  }

  /** Teams the user supervises as the given type (primary or secondary). */
  public List<Integer> readSupervisor(String userid, int teamType, boolean isActive) {
    // Each supervisor row links a login to one team, so the list holds one team id per matching
    // row.
    return list("SELECT s.managedteamid FROM SupervisorEntity s WHERE s.resourceloginid = ?1 AND s.supervisortype = ?2"
        + " AND s.active = ?3 AND s.profileid = ?4", userid, teamType, isActive, getProfileID());
  }

  /** Resources holding the skill at the level or above. */
  public List<Integer> loadAgentIDsWithSkill(int skillID, int lvl) {
    // Each active resource is joined to its active skill rows through resourceskillmapid. For
    // example, lvl 3 admits levels 3, 4 and higher. lvl is narrowed to short, so it must fit that
    // range.
    return list("SELECT r.resourceEntityPK.resourceid FROM ResourceEntity r, ResourceSkillMappingEntity m"
        + " WHERE r.active = true AND m.active = true AND r.resourceEntityPK.profileid = ?1"
        + " AND m.resourceSkillMappingEntityPK.profileid = ?1 AND m.resourceSkillMappingEntityPK.resourceskillmapid = r.resourceskillmapid"
        + " AND m.resourceSkillMappingEntityPK.skillid = ?2 AND m.competencelevel >= ?3", getProfileID(), skillID, (short) lvl);
  }

  /** CSQs of the teams the supervisor manages. */
  public List<Integer> getCSQAssignedForSupervisor(String supervisor) {
    // DISTINCT is needed because a CSQ mapped to several of the supervisor's teams would otherwise
    // be listed more than once.
    return list("SELECT DISTINCT m.csqid FROM TeamCsqMappingEntity m, SupervisorEntity s WHERE s.resourceloginid = ?1"
        + " AND s.active = true AND m.active = true AND m.teamid = s.managedteamid AND s.profileid = ?2", supervisor, getProfileID());
  }

  /** Supervisors of the teams that have the CSQ. */
  public List<String> getSupervisorsWithAssignedCSQ(int csqId) {
    // DISTINCT is needed because a supervisor who manages several teams sharing the CSQ would
    // otherwise be listed more than once.
    return list("SELECT DISTINCT s.resourceloginid FROM TeamCsqMappingEntity m, SupervisorEntity s WHERE m.csqid = ?1"
        + " AND s.active = true AND m.active = true AND m.teamid = s.managedteamid AND s.profileid = ?2", csqId, getProfileID());
  }

  /** CSQ id and name of the CSQs that select from the resource's group. */
  public Map<Integer, String> getCSQsByResourceGroup(String resourceLoginId) {
    // The resource's active row is joined to the active CSQs that have the same resourcegroupid.
    List<Object[]> rows = list("SELECT c.contactservicequeueid, c.csqname FROM ContactServiceQueueEntity c, ResourceEntity r"
        + " WHERE r.resourceloginid = ?1 AND r.active = true AND c.active = true AND c.resourcegroupid = r.resourcegroupid"
        + " AND c.profileid = ?2 AND r.resourceEntityPK.profileid = ?2", resourceLoginId, getProfileID());
    // LinkedHashMap keeps the order of the query rows. A repeated CSQ id keeps its first position
    // but takes the last name seen.
    Map<Integer, String> csqs = new LinkedHashMap<Integer, String>();
    for (Object[] row : rows) {
      csqs.put((Integer) row[0], (String) row[1]);
    }
    return csqs;
  }

  /**
   * Adds the resource as a new active version of its login. With bSaveSkill the skill rows are
   * stored under a new skill map id; otherwise the login's current map is kept.
   */
  public void txAdd(ResourceEntity entity, List<ResourceSkillMappingEntity> rsmList, boolean bSaveSkill) {
    int sid = createEntityManagers();
    try {
      int profileId = getProfileID();
      // This must run before deactivate: it finds the current active row, whose skill map id is
      // reused when bSaveSkill is false.
      ResourceEntity current = readById(entity.getResourceloginid(), false);
      int rsmId;
      // A login with no active row always gets a new map, even when bSaveSkill is false, so
      // rsmList must not be null in that case.
      if (bSaveSkill || current == null) {
        rsmId = nextId("ResourceSkillMappingEntity", "resourceSkillMappingEntityPK.resourceskillmapid");
        for (ResourceSkillMappingEntity rsm : rsmList) {
          int skillId = rsm.getResourceSkillMappingEntityPK().getSkillid();
          // Each row keeps its own skill id but takes the profile and the new map id, so the whole
          // list shares one map.
          rsm.setResourceSkillMappingEntityPK(new ResourceSkillMappingEntityPK(profileId, skillId, rsmId));
          getPrimaryEm(sid).persist(rsm);
        }
      } else {
        rsmId = current.getResourceskillmapid();
      }
      // Every active row of the login is deactivated before the new row is persisted; done
      // afterwards, it would switch off the new row as well.
      deactivate(entity.getResourceloginid());
      // A new resourceid is drawn for each version, so a resource's numeric id changes on every
      // save.
      entity.setResourceEntityPK(new ResourceEntityPK(profileId, nextId("ResourceEntity", "resourceEntityPK.resourceid")));
      entity.setResourceskillmapid(rsmId);
      entity.setActive(true);
      // Clears any dateinactive the caller's entity carried, so the new row does not look
      // deactivated to readChangedAgentsSinceLastCheck.
      entity.setDateinactive(null);
      getPrimaryEm(sid).persist(entity);
      // flush writes the pending inserts before the managers are released, so database errors are
      // thrown from this call.
      getPrimaryEm(sid).flush();
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txUpdateResourceEntity(ResourceEntity resourceEntity) {
    // The given row is merged as it is; no new version is made and no other row is deactivated.
    merge(resourceEntity);
  }

  public void txUpdateAgentsTeam(List<ResourceEntity> rsrcEntities) {
    int sid = createEntityManagers();
    try {
      for (ResourceEntity r : rsrcEntities) {
        // Only the login's active row in this profile gets the new team. Inactive versions keep
        // the old value, and a login with no active row changes nothing.
        query(sid, "UPDATE ResourceEntity r SET r.assignedteamid = ?1 WHERE r.resourceloginid = ?2 AND r.active = true"
            + " AND r.resourceEntityPK.profileid = ?3", r.getAssignedteamid(), r.getResourceloginid(), getProfileID()).executeUpdate();
      }
    } finally {
      destroyEntityManagers(sid);
    }
  }

  /** Makes the resource and its skill rows inactive. */
  public void txDeleteResource(int numericID) {
    int sid = createEntityManagers();
    try {
      // The lookup by numeric id sees only the active version, so an id from an older version
      // finds nothing and the method does nothing.
      ResourceEntity r = readById(numericID, false);
      if (r != null) {
        // Stamps dateinactive. With no active row left, the login then shows up under
        // DELETED_AGENTS for any lastSyncTime before now.
        deactivate(r.getResourceloginid());
        // Switches off the whole skill map. Earlier versions saved with bSaveSkill false share
        // this same map.
        query(sid, "UPDATE ResourceSkillMappingEntity m SET m.active = false WHERE m.resourceSkillMappingEntityPK.resourceskillmapid = ?1"
            + " AND m.resourceSkillMappingEntityPK.profileid = ?2", r.getResourceskillmapid(), getProfileID()).executeUpdate();
      }
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txOrderResource(int numCds, int rgId, String userId, int order) {
    // The position is set only on the login's active row, and only when that row is in group rgId;
    // otherwise nothing changes. ContactServiceQueueDAOImpl.txAdd passes positions starting at 1,
    // in list order.
    update("UPDATE ResourceEntity r SET r.orderinrg = ?1 WHERE r.resourcegroupid = ?2 AND r.resourceloginid = ?3 AND r.active = true"
        + " AND r.resourceEntityPK.profileid = ?4", order, rgId, userId, getProfileID());
  }

  public Timestamp readEngineStartTime() {
    // Returns the newest start time, since each call to txWriteEngineStartTime adds a row instead
    // of replacing one.
    return first("SELECT e.engineStartTime FROM EngineStatusEntity e ORDER BY e.engineStartTime DESC");
  }

  public void txWriteEngineStartTime(Timestamp engineStartTime) {
    persist(new EngineStatusEntity(engineStartTime));
  }

  /**
   * Ends the sessions the engine left open: an active agent whose latest state record in
   * (startTime, logoffTime] is not a logoff gets a logoff record at logoffTime.
   */
  public void txResolveLogoffASDRs(long startTime, long logoffTime, short reasonCode) {
    int sid = createEntityManagers();
    try {
      // One timestamp serves as both the upper bound of the window and the time of every logoff
      // written.
      Timestamp logoff = new Timestamp(logoffTime);
      // For each record, the subquery takes the latest event time of the same agent and profile
      // within the window, and the record is kept when its time equals that maximum. Agents with
      // no event in the window get a null maximum and drop out. Only resource ids that have an
      // active row count.
      List<AgentStateDetailRecord> latest = list("SELECT a FROM AgentStateDetailRecord a WHERE a.agentStateDetailPK.eventDateTime ="
          + " (SELECT MAX(b.agentStateDetailPK.eventDateTime) FROM AgentStateDetailRecord b WHERE b.agentStateDetailPK.agentID = a.agentStateDetailPK.agentID"
          + " AND b.agentStateDetailPK.profileID = a.agentStateDetailPK.profileID AND b.agentStateDetailPK.eventDateTime > ?1 AND b.agentStateDetailPK.eventDateTime <= ?2)"
          + " AND a.agentStateDetailPK.agentID IN (SELECT r.resourceEntityPK.resourceid FROM ResourceEntity r WHERE r.active = true)",
          new Timestamp(startTime), logoff);
      for (AgentStateDetailRecord a : latest) {
        AgentStateDetailPK pk = a.getAgentStateDetailPK();
        // Example: for the window (100, 300] with records at 150 and 250, the 250 record is the
        // latest; if its type is not 7, a logoff at 300 is written, and if it is 7, nothing is
        // added.
        if (pk.getEventType() != LOGOFF) {
          // The new record copies agent, profile, gmt offset and login session from the latest
          // record, so the logoff closes that same session.
          getPrimaryEm(sid).persist(new AgentStateDetailRecord(pk.getAgentID(), logoff, a.getGmtOffset(), LOGOFF, reasonCode,
              pk.getProfileID(), a.getLoginSessionId()));
        }
      }
    } finally {
      destroyEntityManagers(sid);
    }
  }

  /** As txResolveLogoffASDRs, for the text channel states (logoff is state 1). */
  public void txResolveLogoffTASDRs(long startTime, long logoffTime, short reasonCode) {
    int sid = createEntityManagers();
    try {
      Timestamp logoff = new Timestamp(logoffTime);
      // Takes the latest record for each agent and routing type, so each channel of an agent is
      // closed on its own. This query has no profile or active-resource condition.
      List<TextAgentStateDetailRecord> latest = list("SELECT a FROM TextAgentStateDetailRecord a WHERE a.textAgentStateDetailRecordPK.eventDateTime ="
          + " (SELECT MAX(b.textAgentStateDetailRecordPK.eventDateTime) FROM TextAgentStateDetailRecord b"
          + " WHERE b.textAgentStateDetailRecordPK.agentID = a.textAgentStateDetailRecordPK.agentID"
          + " AND b.textAgentStateDetailRecordPK.routingType = a.textAgentStateDetailRecordPK.routingType"
          + " AND b.textAgentStateDetailRecordPK.eventDateTime > ?1 AND b.textAgentStateDetailRecordPK.eventDateTime <= ?2)",
          new Timestamp(startTime), logoff);
      for (TextAgentStateDetailRecord a : latest) {
        TextAgentStateDetailRecordPK pk = a.getTextAgentStateDetailRecordPK();
        // Example: an agent on two routing types whose latest states are 1 and 3 gets one new
        // record, for the second type only.
        if (pk.getAgentStateID() != 1) {
          // Copies agent, routing type and login session from the latest record, and uses the
          // shared logoff time.
          getPrimaryEm(sid).persist(new TextAgentStateDetailRecord(pk.getAgentID(), logoff, (short) 1, reasonCode,
              pk.getRoutingType(), a.getLoginSessionId()));
        }
      }
    } finally {
      destroyEntityManagers(sid);
    }
  }

  private void deactivate(String loginId) {
    // Only rows still active in this profile are touched, so earlier versions keep their original
    // dateinactive.
    update("UPDATE ResourceEntity r SET r.active = false, r.dateinactive = ?1 WHERE r.resourceloginid = ?2 AND r.active = true"
        + " AND r.resourceEntityPK.profileid = ?3", new Date(), loginId, getProfileID());
  }
}
