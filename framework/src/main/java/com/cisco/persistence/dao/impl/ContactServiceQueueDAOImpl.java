package com.cisco.persistence.dao.impl;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.cisco.persistence.dao.ContactServiceQueueDAO;
import com.cisco.persistence.entities.ContactServiceQueueEntity;
import com.cisco.persistence.entities.SkillGroupEntity;
import com.cisco.persistence.entities.SkillGroupEntityPK;
import com.cisco.persistence.entities.TeamCsqMappingEntity;

/**
 * Contact service queues. A CSQ is kept in versions: saving one adds a new active row (a new
 * recordid, the same contactservicequeueid) and makes the older rows inactive with their skill
 * group. A skill-group CSQ gets a new skill group on each save.
 */
public class ContactServiceQueueDAOImpl extends AbstractEntityDAOImpl implements ContactServiceQueueDAO {

  private static final String ACTIVE = "SELECT c FROM ContactServiceQueueEntity c WHERE c.active = true AND c.profileid = ?1";

  private static final String SKILLS = " FROM ContactServiceQueueEntity c, SkillGroupEntity g, SkillEntity s WHERE c.active = true"
      + " AND c.profileid = ?1 AND g.active = true AND g.skillGroupEntityPK.skillgroupid = c.skillgroupid AND g.skillGroupEntityPK.profileid = ?1"
      + " AND s.active = true AND s.skillEntityPK.skillid = g.skillGroupEntityPK.skillid AND s.skillEntityPK.profileid = ?1";

  public List<ContactServiceQueueEntity> readAll() {
    return list(ACTIVE + " ORDER BY c.csqname", getProfileID());
  }

  public int readByCount() {
    return count("SELECT COUNT(c) FROM ContactServiceQueueEntity c WHERE c.active = true AND c.profileid = ?1", getProfileID());
  }

  public ContactServiceQueueEntity readById(int csqId) {
    return single(ACTIVE + " AND c.contactservicequeueid = ?2", getProfileID(), csqId);
  }

  /** By name, and by id too when one is given. */
  public List<ContactServiceQueueEntity> readContactServiceQueue(Integer csqId, String csqName) {
    if (csqId == null) {
      return list(ACTIVE + " AND c.csqname = ?2", getProfileID(), csqName);
    }
    return list(ACTIVE + " AND c.csqname = ?2 AND c.contactservicequeueid = ?3", getProfileID(), csqName, csqId);
  }

  public List<ContactServiceQueueEntity> readByType(int csqType) {
    return list(ACTIVE + " AND c.queuetype = ?2", getProfileID(), (short) csqType);
  }

  public List<ContactServiceQueueEntity> readByQueueTypeRoutingType(int csqType, String routingType) {
    return list(ACTIVE + " AND c.queuetype = ?2 AND c.routingType = ?3", getProfileID(), (short) csqType, routingType);
  }

  public List<ContactServiceQueueEntity> readByCsqCategory(List<Integer> csqTypes, List<String> routingTypes) {
    List<Short> types = new ArrayList<Short>();
    for (Integer t : csqTypes) {
      types.add(t.shortValue());
    }
    return list(ACTIVE + " AND c.queuetype IN ?2 AND c.routingType IN ?3", getProfileID(), types, routingTypes);
  }

  public List<ContactServiceQueueEntity> readByResourceGroup(int resGrpId) {
    return list(ACTIVE + " AND c.resourcegroupid = ?2", getProfileID(), resGrpId);
  }

  public List<ContactServiceQueueEntity> readAllCSQByChannelProviderId(int channelProviderId) {
    return list(ACTIVE + " AND c.channelProviderId = ?2", getProfileID(), channelProviderId);
  }

  /** CSQs of the teams the user supervises. */
  public List<ContactServiceQueueEntity> readAllCSQsforSupervisor(String userId) {
    return list(ACTIVE + " AND c.contactservicequeueid IN (SELECT m.csqid FROM TeamCsqMappingEntity m, SupervisorEntity s"
        + " WHERE m.active = true AND s.active = true AND m.teamid = s.managedteamid AND s.resourceloginid = ?2)", getProfileID(), userId);
  }

  public List<TeamCsqMappingEntity> readTeamsForCsq(int csqId) {
    return list("SELECT m FROM TeamCsqMappingEntity m WHERE m.csqid = ?1 AND m.active = true AND m.profileid = ?2", csqId, getProfileID());
  }

  /** Rows of [CSQ id, skill id, competence level, weight, order, skill name] of every skill-group CSQ. */
  public List<Object[]> getAllCSQSkillCompetencyList() {
    return list("SELECT c.contactservicequeueid, s.skillEntityPK.skillid, g.competencelevel, g.skillweight, g.skillorder, s.skillname"
        + SKILLS + " ORDER BY c.contactservicequeueid, g.skillorder", getProfileID());
  }

  /** Rows of [skill group id, CSQ id, CSQ name] of every skill-group CSQ. */
  public List<Object[]> getCsqSkillsList() {
    return list("SELECT c.skillgroupid, c.contactservicequeueid, c.csqname FROM ContactServiceQueueEntity c WHERE c.active = true"
        + " AND c.profileid = ?1 AND c.skillgroupid > 0", getProfileID());
  }

  /** Skill id to minimum competence of the CSQ. */
  public Map<Integer, Short> getCSQSkillInfo(int csqId) {
    List<Object[]> rows = list("SELECT s.skillEntityPK.skillid, g.competencelevel" + SKILLS + " AND c.contactservicequeueid = ?2",
        getProfileID(), csqId);
    Map<Integer, Short> map = new LinkedHashMap<Integer, Short>();
    for (Object[] row : rows) {
      map.put((Integer) row[0], (Short) row[1]);
    }
    return map;
  }

  /** Pairs of [SkillGroupEntity, SkillEntity] of the skill group, in skill order. */
  public List getSkillGrpEntityList(int rpType, int rgID, int sgID) {
    return list("SELECT g, s FROM SkillGroupEntity g, SkillEntity s WHERE g.active = true AND g.skillGroupEntityPK.skillgroupid = ?1"
        + " AND g.skillGroupEntityPK.profileid = ?2 AND s.active = true AND s.skillEntityPK.skillid = g.skillGroupEntityPK.skillid"
        + " AND s.skillEntityPK.profileid = ?2 ORDER BY g.skillorder", sgID, getProfileID());
  }

  /**
   * Stores the CSQ as a new active version (a new CSQ id when it has none) with its skill group.
   * agentOrder lists the agents of the resource group (resourcePoolId) by login, comma separated,
   * in the order they are to be picked. Returns the CSQ id.
   */
  public int txAdd(ContactServiceQueueEntity csq, List<SkillGroupEntity> skillGrpList, int numCds, String agentOrder, Integer resourcePoolId) {
    int sid = createEntityManagers();
    try {
      int profileId = getProfileID();
      int csqId = csq.getContactservicequeueid() > 0 ? csq.getContactservicequeueid()
          : nextId("ContactServiceQueueEntity", "contactservicequeueid");
      // the skill group of the version that goes inactive goes with it, as in txDelete
      update("UPDATE SkillGroupEntity g SET g.active = false WHERE g.skillGroupEntityPK.profileid = ?1 AND g.skillGroupEntityPK.skillgroupid IN"
          + " (SELECT c.skillgroupid FROM ContactServiceQueueEntity c WHERE c.contactservicequeueid = ?2 AND c.profileid = ?1 AND c.active = true)",
          profileId, csqId);
      update("UPDATE ContactServiceQueueEntity c SET c.active = false, c.dateinactive = ?1 WHERE c.contactservicequeueid = ?2"
          + " AND c.profileid = ?3 AND c.active = true", new Date(), csqId, profileId);
      if (skillGrpList != null) {
        int sgId = nextId("SkillGroupEntity", "skillGroupEntityPK.skillgroupid");
        for (SkillGroupEntity g : skillGrpList) {
          g.setSkillGroupEntityPK(new SkillGroupEntityPK(sgId, g.getSkillGroupEntityPK().getSkillid(), profileId));
          persist(g);
        }
        csq.setSkillgroupid(sgId);
      }
      csq.setRecordid(nextId("ContactServiceQueueEntity", "recordid"));
      csq.setContactservicequeueid(csqId);
      csq.setProfileid(profileId);
      csq.setActive(true);
      csq.setDateinactive(null);
      persist(csq);
      if (agentOrder != null && agentOrder.length() > 0 && resourcePoolId != null) {
        String[] agents = agentOrder.split(",");
        for (int i = 0; i < agents.length; i++) {
          new ResourceDAOImpl().txOrderResource(numCds, resourcePoolId, agents[i].trim(), i + 1);
        }
      }
      return csqId;
    } finally {
      destroyEntityManagers(sid);
    }
  }

  /** Makes the CSQ, its skill group and its team assignments inactive. */
  public void txDelete(int csqId) {
    int sid = createEntityManagers();
    try {
      ContactServiceQueueEntity csq = first(ACTIVE + " AND c.contactservicequeueid = ?2", getProfileID(), csqId);
      if (csq == null) {
        return;
      }
      update("UPDATE ContactServiceQueueEntity c SET c.active = false, c.dateinactive = ?1 WHERE c.contactservicequeueid = ?2"
          + " AND c.profileid = ?3 AND c.active = true", new Date(), csqId, getProfileID());
      if (csq.getSkillgroupid() != null) {
        update("UPDATE SkillGroupEntity g SET g.active = false WHERE g.skillGroupEntityPK.skillgroupid = ?1 AND g.skillGroupEntityPK.profileid = ?2",
            csq.getSkillgroupid(), getProfileID());
      }
      update("UPDATE TeamCsqMappingEntity m SET m.active = false WHERE m.csqid = ?1 AND m.profileid = ?2", csqId, getProfileID());
    } finally {
      destroyEntityManagers(sid);
    }
  }
}
