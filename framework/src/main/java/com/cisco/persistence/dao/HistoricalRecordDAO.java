/*
 * Declares the call log's records, read one at a time by contact and agent id, written in batches,
 * and updated with wrap-up data keyed by contact, agent and start time.
 */
package com.cisco.persistence.dao;

import com.cisco.persistence.entities.AgentCallDetailSnapshotRecord;
import java.util.List;

/**
 * The agents' recent calls (the call log).
 */
public interface HistoricalRecordDAO extends AbstractEntityDAO {
  public AgentCallDetailSnapshotRecord getAgentCallDetailRecord(int contactID, int agentId);
  public void txCreate(List<AgentCallDetailSnapshotRecord> copyOfListToWrite);
  public void txUpdateacdrsswrapupData(String callWrapupData, int contactID, int agentId, long startDateTime);
}
