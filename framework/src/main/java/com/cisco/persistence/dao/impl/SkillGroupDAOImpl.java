package com.cisco.persistence.dao.impl;

import java.util.List;

import com.cisco.persistence.dao.SkillGroupDAO;

/**
 * The skill groups of the CSQs.
 */
public class SkillGroupDAOImpl extends AbstractEntityDAOImpl implements SkillGroupDAO {

  /** Rows of [skill group id, skill id, competence level] of the active skill groups. */
  public List<Object[]> getAllSkillGroups() {
    return list("SELECT t.skillGroupEntityPK.skillgroupid, t.skillGroupEntityPK.skillid, t.competencelevel FROM SkillGroupEntity t"
        + " WHERE t.active = true AND t.skillGroupEntityPK.profileid = ?1", getProfileID());
  }
}
