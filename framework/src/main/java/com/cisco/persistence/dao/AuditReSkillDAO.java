package com.cisco.persistence.dao;

import com.cisco.persistence.entities.AuditReSkillEntity;
import com.cisco.persistence.entities.AuditSkillGroupEntity;
import com.google.common.base.Optional;
import java.util.List;

/**
 * Audit of reskilling: a row for each resource and CSQ changed, and the skill changes of each
 * under a skill group record id.
 */
public interface AuditReSkillDAO extends AbstractEntityDAO {
  public List<AuditReSkillEntity> getAuditRecordsForCsqs(String resourceLoginId, List<Integer> csqIds, short reSkillOperation, short resultType, short resourceType);
  public List<AuditSkillGroupEntity> getAuditSkillGroupRecords(int skillGroupRecordID);
  public Optional<AuditReSkillEntity> getLatestActiveAuditRecord(String resourceLoginId, Integer csqId, short reSkillOperation, List<Short> reSkillResultTypes);
  public void txAddAuditRecords(List<AuditReSkillEntity> auditReSkillEntityList, List<AuditSkillGroupEntity> auditSkillGroupEntityList);
  public void txAddAuditSkillGroupRecords(List<AuditSkillGroupEntity> skillGroupEntities, int auditSkillGroupRecordId);
  public void txDeActivateAuditRecord(AuditReSkillEntity auditReSkillEntity);
  public int txUpdateAuditRecordsResult(String resourceLoginId, int csq, short oldResult, short newResult);
}
