package com.cisco.persistence.dao;

import com.cisco.persistence.entities.SkillEntity;
import java.util.List;
import java.util.Map;

/**
 * Skills of the profile. Deleting a skill makes it inactive, with its skill-group rows and
 * resource skill rows.
 */
public interface SkillDAO extends AbstractEntityDAO {
  public Map<Integer,SkillEntity> getSkillEntityMap();
  public List<SkillEntity> readAll();
  public int readByCount();
  public SkillEntity readById(int id);
  public int readCount(String skillName);
  public int txAdd(SkillEntity skillEntity);
  public void txDelete(int skillId);
  public void txUpdate(int skillId, String skillName, int profileId);
}
