/*
 * Reads and writes agent call detail snapshot records, keyed by contact, agent and start time.
 * Records are merged in batches, and the wrap-up data of one record can be updated on its own.
 */
package com.cisco.persistence.dao.impl;

import java.util.List;

import com.cisco.persistence.dao.HistoricalRecordDAO;
import com.cisco.persistence.entities.AgentCallDetailSnapshotRecord;

/**
 * The agents' recent calls (the call log).
 */
public class HistoricalRecordDAOImpl extends AbstractEntityDAOImpl implements HistoricalRecordDAO {

  /** The agent's newest record of the contact, or null. */
  public AgentCallDetailSnapshotRecord getAgentCallDetailRecord(int contactID, int agentId) {
    // Several records can share contact and agent. Sorting by startDateTime descending puts the
    // latest one first.
    return first("SELECT a FROM AgentCallDetailSnapshotRecord a WHERE a.agentCallDetailSnapshotPK.contactID = ?1"
        + " AND a.agentCallDetailSnapshotPK.agentID = ?2 ORDER BY a.agentCallDetailSnapshotPK.startDateTime DESC", contactID, agentId);
  }

  public void txCreate(List<AgentCallDetailSnapshotRecord> records) {
    int sid = createEntityManagers();
    try {
      for (AgentCallDetailSnapshotRecord r : records) {
        // merge is used rather than persist, so a record whose key already exists is updated
        // instead of being inserted a second time.
        getPrimaryEm(sid).merge(r);
      }
    } finally {
      destroyEntityManagers(sid);
    }
  }

  public void txUpdateacdrsswrapupData(String callWrapupData, int contactID, int agentId, long startDateTime) {
    // All three key parts must match, so at most the wrap-up data of one record changes.
    update("UPDATE AgentCallDetailSnapshotRecord a SET a.wrapupData = ?1 WHERE a.agentCallDetailSnapshotPK.contactID = ?2"
        + " AND a.agentCallDetailSnapshotPK.agentID = ?3 AND a.agentCallDetailSnapshotPK.startDateTime = ?4", callWrapupData, contactID, agentId,
        startDateTime);
  }
}
