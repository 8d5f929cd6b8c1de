/*
 * Writes and queries the reskilling audit. Each record names a resource, a CSQ, an operation and a
 * result, and points through skillGroupRecordID at the skill-change rows of its group.
 * txAddAuditRecords stores the group's skill rows and then the records in one session, so both
 * commit together. Reads and the result update touch only active records, and deactivation goes by
 * resource and CSQ.
 */
package com.cisco.persistence.dao.impl;

import java.util.List;

import com.cisco.persistence.dao.AuditReSkillDAO;
import com.cisco.persistence.entities.AuditReSkillEntity;
import com.cisco.persistence.entities.AuditReSkillEntityPK;
import com.cisco.persistence.entities.AuditSkillGroupEntity;
import com.cisco.persistence.entities.AuditSkillGroupEntityPK;
import com.google.common.base.Optional;

/**
 * Audit of reskilling: a row for each resource and CSQ changed, and the skill changes of each
 * under a skill group record id.
 */
public class AuditReSkillDAOImpl extends AbstractEntityDAOImpl implements AuditReSkillDAO {

  public List<AuditReSkillEntity> getAuditRecordsForCsqs(String resourceLoginId, List<Integer> csqIds, short reSkillOperation,
      short resultType, short resourceType) {
    return list("SELECT a FROM AuditReSkillEntity a WHERE a.resourceloginid = ?1 AND a.csqid IN ?2 AND a.operation = ?3"
        + " AND a.result = ?4 AND a.reSkillerType = ?5 AND a.active = true", resourceLoginId, csqIds, reSkillOperation, resultType, resourceType);
  }

  public List<AuditSkillGroupEntity> getAuditSkillGroupRecords(int skillGroupRecordID) {
    return list("SELECT g FROM AuditSkillGroupEntity g WHERE g.skillChangesAuditEntityPK.recordID = ?1", skillGroupRecordID);
  }

  /** The newest active record of the resource and CSQ with the operation and one of the results. */
  public Optional<AuditReSkillEntity> getLatestActiveAuditRecord(String resourceLoginId, Integer csqId, short reSkillOperation,
      List<Short> reSkillResultTypes) {
    // Sorting by reSkilledTimeStamp newest first and taking the first row gives the latest record;
    // if none matches, an absent Optional is returned.
    AuditReSkillEntity a = first("SELECT a FROM AuditReSkillEntity a WHERE a.resourceloginid = ?1 AND a.csqid = ?2 AND a.operation = ?3"
        + " AND a.result IN ?4 AND a.active = true ORDER BY a.reSkilledTimeStamp DESC", resourceLoginId, csqId, reSkillOperation,
        reSkillResultTypes);
    return Optional.fromNullable(a);
  }

  /** Stores the records as active, all pointing at one new skill group record holding the skill changes. */
  public void txAddAuditRecords(List<AuditReSkillEntity> auditReSkillEntityList, List<AuditSkillGroupEntity> auditSkillGroupEntityList) {
    int sid = createEntityManagers();
    try {
      // The group id is placed above both the highest group key and the highest group id the
      // records already use. For example, a group key max of 4 gives 5 and a record max of 6 gives
      // 7, so the group becomes 7.
      int groupId = Math.max(nextId("AuditSkillGroupEntity", "skillChangesAuditEntityPK.recordID"),
          nextId("AuditReSkillEntity", "skillGroupRecordID"));
      txAddAuditSkillGroupRecords(auditSkillGroupEntityList, groupId);
      for (AuditReSkillEntity a : auditReSkillEntityList) {
        a.setAuditReSkillEntityPK(new AuditReSkillEntityPK(nextId("AuditReSkillEntity", "auditReSkillEntityPK.recordID")));
        a.setSkillGroupRecordID(groupId);
        a.setActive(true);
        persist(a);
      }
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txAddAuditSkillGroupRecords(List<AuditSkillGroupEntity> skillGroupEntities, int auditSkillGroupRecordId) {
    int sid = createEntityManagers();
    try {
      for (AuditSkillGroupEntity g : skillGroupEntities) {
        // Keeps the skill id the entity already carries in its key (null when it has no key) and
        // replaces the record id with the group id.
        Integer skill = g.getSkillChangesAuditEntityPK() == null ? null : g.getSkillChangesAuditEntityPK().getSkillID();
        g.setSkillChangesAuditEntityPK(new AuditSkillGroupEntityPK(auditSkillGroupRecordId, skill));
        persist(g);
      }
    } finally {
      destroyEntityManagers(sid);
    }
  }

  /** Makes the active records of the same resource and CSQ inactive. */
  public void txDeActivateAuditRecord(AuditReSkillEntity auditReSkillEntity) {
    // Only the resource and CSQ of the given entity are used, so active records of every operation
    // and result for that pair become inactive.
    update("UPDATE AuditReSkillEntity a SET a.active = false WHERE a.resourceloginid = ?1 AND a.csqid = ?2 AND a.active = true",
        auditReSkillEntity.getResourceloginid(), auditReSkillEntity.getCsqid());
  }

  public int txUpdateAuditRecordsResult(String resourceLoginId, int csq, short oldResult, short newResult) {
    // Returns the number of rows changed. newResult binds to ?1, ahead of the filter values.
    return update("UPDATE AuditReSkillEntity a SET a.result = ?1 WHERE a.resourceloginid = ?2 AND a.csqid = ?3 AND a.result = ?4"
        + " AND a.active = true", newResult, resourceLoginId, csq, oldResult);
  }
}
