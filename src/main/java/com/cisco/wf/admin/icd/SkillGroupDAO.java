/*
 * Declares storing a new skill group.
 */
package com.cisco.wf.admin.icd;

import com.cisco.persistence.dao.AbstractEntityDAO;
import com.cisco.persistence.entities.SkillGroupEntity;

public interface SkillGroupDAO extends AbstractEntityDAO{
  public void txAdd(SkillGroupEntity entity);
}
