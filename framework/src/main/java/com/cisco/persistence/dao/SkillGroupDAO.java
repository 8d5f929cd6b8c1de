package com.cisco.persistence.dao;

import java.util.List;

/**
 * The skill groups of the CSQs.
 */
public interface SkillGroupDAO extends AbstractEntityDAO {
  public List<Object[]> getAllSkillGroups();
}
