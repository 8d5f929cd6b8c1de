package com.cisco.persistence.entities;

/**
 * An agent's current state, for the snapshot tables.
 */
public class AgentStateDetailSnapshotRecord extends HistoricalRecord {
}
