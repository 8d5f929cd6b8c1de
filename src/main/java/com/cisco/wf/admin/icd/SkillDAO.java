/*
 * Declares skill access: listing and reading active skills, adding, renaming and soft-deleting
 * them, and reading or advancing the next-skill-id counter.
 */
package com.cisco.wf.admin.icd;

import com.cisco.persistence.dao.AbstractEntityDAO;
import com.cisco.persistence.entities.SkillEntity;
import com.cisco.wf.admin.iaq.SkillData;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public interface SkillDAO extends AbstractEntityDAO{
  public List getAllSkills();
  public ArrayList readAll() throws SQLException;
  public SkillData readById(int skillId) throws SQLException;
  public void txAdd(SkillEntity entity);
  public void txUpdate(int skillId, String skillName, int profileId);
  public void txDelete(int skillId);
  public int getNextSkillId();
  public void updateNextSkillId();
}
