package com.cisco.persistence.dao;

import java.util.List;

public interface SkillGroupDAO extends AbstractEntityDAO {
  public List<Object[]> getAllSkillGroups();
}
