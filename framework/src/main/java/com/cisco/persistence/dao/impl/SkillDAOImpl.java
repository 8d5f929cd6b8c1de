/*
 * Manages the skills of the current profile, read through the ACTIVE prefix so inactive rows stay
 * hidden. getSkillEntityMap builds on readAll. txDelete marks the skill inactive together with its
 * active skill-group and resource-skill rows in one entity-manager session, and releases the
 * handle in finally.
 */
package com.cisco.persistence.dao.impl;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.cisco.persistence.dao.SkillDAO;
import com.cisco.persistence.entities.SkillEntity;
import com.cisco.persistence.entities.SkillEntityPK;

/**
 * Skills of the profile. Deleting a skill makes it inactive, with its skill-group rows and
 * resource skill rows.
 */
public class SkillDAOImpl extends AbstractEntityDAOImpl implements SkillDAO {

  private static final String ACTIVE = "SELECT t FROM SkillEntity t WHERE t.active = true AND t.skillEntityPK.profileid = ?1";

  public List<SkillEntity> readAll() {
    return list(ACTIVE + " ORDER BY t.skillname", getProfileID());
  }

  public Map<Integer, SkillEntity> getSkillEntityMap() {
    // LinkedHashMap keeps readAll's name order when the map is iterated; a repeated skill id would
    // keep only the later entity.
    Map<Integer, SkillEntity> map = new LinkedHashMap<Integer, SkillEntity>();
    for (SkillEntity s : readAll()) {
      map.put(s.getSkillEntityPK().getSkillid(), s);
    }
    return map;
  }

  public SkillEntity readById(int id) {
    return first(ACTIVE + " AND t.skillEntityPK.skillid = ?2", getProfileID(), id);
  }

  public int readByCount() {
    return count("SELECT COUNT(t) FROM SkillEntity t WHERE t.active = true AND t.skillEntityPK.profileid = ?1", getProfileID());
  }

  /** Active skills whose name, in upper case, is the given one. */
  public int readCount(String skillName) {
    // Only the stored name is upper-cased, so the argument must already be in upper case to match.
    return count("SELECT COUNT(t) FROM SkillEntity t WHERE t.active = true AND t.skillEntityPK.profileid = ?1 AND UPPER(t.skillname) = ?2",
        getProfileID(), skillName);
  }

  /** Stores the skill under the next free id, which is returned. */
  public int txAdd(SkillEntity skillEntity) {
    int sid = createEntityManagers();
    try {
      int id = nextId("SkillEntity", "skillEntityPK.skillid");
      // The profile comes from the entity's existing key, not from getProfileID(), so the entity
      // must arrive with a key set; only its skill id is replaced.
      skillEntity.setSkillEntityPK(new SkillEntityPK(id, skillEntity.getSkillEntityPK().getProfileid()));
      // Reset so that a reused entity is stored as live, whatever state it carried.
      skillEntity.setActive(true);
      skillEntity.setDateinactive(null);
      persist(skillEntity);
      return id;
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txUpdate(int skillId, String skillName, int profileId) {
    // Uses the given profileId rather than the current profile; an inactive or unknown skill is
    // left unchanged.
    update("UPDATE SkillEntity t SET t.skillname = ?1 WHERE t.skillEntityPK.skillid = ?2 AND t.skillEntityPK.profileid = ?3 AND t.active = true",
        skillName, skillId, profileId);
  }

  public void txDelete(int skillId) {
    int sid = createEntityManagers();
    try {
      // Read once so all three updates target the same profile; only the skill row gets a
      // dateinactive stamp.
      int profileId = getProfileID();
      update("UPDATE SkillEntity t SET t.active = false, t.dateinactive = ?1 WHERE t.active = true AND t.skillEntityPK.profileid = ?2"
          + " AND t.skillEntityPK.skillid = ?3", new Date(), profileId, skillId);
      update("UPDATE SkillGroupEntity t SET t.active = false WHERE t.active = true AND t.skillGroupEntityPK.profileid = ?1"
          + " AND t.skillGroupEntityPK.skillid = ?2", profileId, skillId);
      update("UPDATE ResourceSkillMappingEntity t SET t.active = false WHERE t.active = true AND t.resourceSkillMappingEntityPK.profileid = ?1"
          + " AND t.resourceSkillMappingEntityPK.skillid = ?2", profileId, skillId);
    } finally {
      destroyEntityManagers(sid);
    }
  }
}
