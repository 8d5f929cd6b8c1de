/*
 * One agent state change stored under AgentStateDetailPK, with the GMT offset and login session id
 * kept outside the key.
 */
package com.cisco.persistence.entities;

import java.sql.Timestamp;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A state change of an agent (ASDR).
 */
@Entity
@Table(name = "AgentStateDetail")
@Getter
@Setter
public class AgentStateDetailRecord extends HistoricalRecord {

  @EmbeddedId
  private AgentStateDetailPK agentStateDetailPK;
  private short gmtOffset;
  private long loginSessionId;

  public AgentStateDetailRecord() {
  }

  public AgentStateDetailRecord(int agentID, Timestamp eventDateTime, short gmtOffset, byte eventType, short reasonCode, int profileID) {
    this.agentStateDetailPK = new AgentStateDetailPK(agentID, eventDateTime, eventType, reasonCode, profileID);
    this.gmtOffset = gmtOffset;
  }

  public AgentStateDetailRecord(int agentID, Timestamp eventDateTime, short gmtOffset, byte eventType, short reasonCode, int profileID, long loginSessionId) {
    // Delegates to the six-argument constructor so the key and offset are built the same way; with
    // that shorter constructor loginSessionId stays 0.
    this(agentID, eventDateTime, gmtOffset, eventType, reasonCode, profileID);
    this.loginSessionId = loginSessionId;
  }
}
