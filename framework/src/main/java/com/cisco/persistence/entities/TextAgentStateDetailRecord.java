/*
 * Maps a TextAgentStateDetail row whose key combines agent, time, state, reason code and routing
 * type; the login session id is the only other column.
 */
package com.cisco.persistence.entities;

import java.sql.Timestamp;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A state change of an agent on a text channel.
 */
@Entity
@Table(name = "TextAgentStateDetail")
@Getter
@Setter
public class TextAgentStateDetailRecord extends HistoricalRecord {

  @EmbeddedId
  private TextAgentStateDetailRecordPK textAgentStateDetailRecordPK;
  private long loginSessionId;

  public TextAgentStateDetailRecord() {
  }

  /**
   * All arguments except loginSessionId go into the embedded key, so a record cannot be built
   * without an event time.
   */
  public TextAgentStateDetailRecord(int agentID, Timestamp eventDateTime, short agentStateID, short reasonCode, short routingType, long loginSessionId) {
    this.textAgentStateDetailRecordPK = new TextAgentStateDetailRecordPK(agentID, eventDateTime, agentStateID, reasonCode, routingType);
    this.loginSessionId = loginSessionId;
  }
}
