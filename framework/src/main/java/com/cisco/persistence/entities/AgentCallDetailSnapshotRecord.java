package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * An agent's recent call, for the agent's call log.
 */
@Entity
@Table(name = "AgentCallDetailSnapshot")
@Getter
@Setter
public class AgentCallDetailSnapshotRecord extends HistoricalRecord {

  @EmbeddedId
  private AgentCallDetailSnapshotPK agentCallDetailSnapshotPK;
  private String agentLoginId;
  private int callType;
  private String csqName;
  private int disposition;
  private String phoneNumber;
  private long endDateTime;
  private String wrapupData;

  public AgentCallDetailSnapshotRecord() {
  }

  /** Start of the call (the key's start time). */
  public long getStartDateTime() {
    return agentCallDetailSnapshotPK.getStartDateTime();
  }
}
