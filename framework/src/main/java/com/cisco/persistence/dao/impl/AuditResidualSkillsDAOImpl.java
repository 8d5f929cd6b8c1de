/*
 * Stores, deactivates and reads a resource's residual-skill rows. New rows get record ids from
 * nextId and are made active inside one session, and deactivation goes by record id.
 */
package com.cisco.persistence.dao.impl;

import java.util.List;

import com.cisco.persistence.dao.AuditResidualSkillsDAO;
import com.cisco.persistence.entities.AuditResidualSkillsEntity;

/**
 * Skills a resource kept from a reskilling, to be taken back when it is reverted.
 */
public class AuditResidualSkillsDAOImpl extends AbstractEntityDAOImpl implements AuditResidualSkillsDAO {

  public void txAddResidualSkillsRecords(List<AuditResidualSkillsEntity> residualSkillsEntities) {
    int sid = createEntityManagers();
    try {
      for (AuditResidualSkillsEntity r : residualSkillsEntities) {
        r.setRecordID(nextId("AuditResidualSkillsEntity", "recordID"));
        r.setActive(true);
        persist(r);
      }
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txDeactivateResidualSkillsRecord(AuditResidualSkillsEntity residualSkillEntity) {
    // Uses only the entity's record id, so the entity must carry the id it was stored under.
    update("UPDATE AuditResidualSkillsEntity r SET r.active = false WHERE r.recordID = ?1", residualSkillEntity.getRecordID());
  }

  public List<AuditResidualSkillsEntity> txGetActiveResidualSkillsForResource(String resourceLoginId) {
    // Despite the tx prefix, this only reads the resource's active rows.
    return list("SELECT r FROM AuditResidualSkillsEntity r WHERE r.resourceLoginId = ?1 AND r.active = true", resourceLoginId);
  }
}
