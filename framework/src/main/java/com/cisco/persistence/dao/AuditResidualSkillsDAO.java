package com.cisco.persistence.dao;

import com.cisco.persistence.entities.AuditResidualSkillsEntity;
import java.util.List;

/**
 * Skills a resource kept from a reskilling, to be taken back when it is reverted.
 */
public interface AuditResidualSkillsDAO extends AbstractEntityDAO {
  public void txAddResidualSkillsRecords(List<AuditResidualSkillsEntity> residualSkillsEntities);
  public void txDeactivateResidualSkillsRecord(AuditResidualSkillsEntity residualSkillEntity);
  public List<AuditResidualSkillsEntity> txGetActiveResidualSkillsForResource(String resourceLoginId);
}
