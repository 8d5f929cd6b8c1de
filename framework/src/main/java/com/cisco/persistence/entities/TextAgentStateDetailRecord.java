package com.cisco.persistence.entities;

import java.sql.Timestamp;
import javax.persistence.*;

/**
 * A state change of an agent on a text channel.
 */
@Entity
@Table(name = "TextAgentStateDetail")
public class TextAgentStateDetailRecord extends HistoricalRecord {

  @EmbeddedId
  private TextAgentStateDetailRecordPK textAgentStateDetailRecordPK;
  private long loginSessionId;

  public TextAgentStateDetailRecord() {
  }

  public TextAgentStateDetailRecord(int agentID, Timestamp eventDateTime, short agentStateID, short reasonCode, short routingType, long loginSessionId) {
    this.textAgentStateDetailRecordPK = new TextAgentStateDetailRecordPK(agentID, eventDateTime, agentStateID, reasonCode, routingType);
    this.loginSessionId = loginSessionId;
  }

  public TextAgentStateDetailRecordPK getTextAgentStateDetailRecordPK() {
    return textAgentStateDetailRecordPK;
  }

  public void setTextAgentStateDetailRecordPK(TextAgentStateDetailRecordPK textAgentStateDetailRecordPK) {
    this.textAgentStateDetailRecordPK = textAgentStateDetailRecordPK;
  }

  public long getLoginSessionId() {
    return loginSessionId;
  }

  public void setLoginSessionId(long loginSessionId) {
    this.loginSessionId = loginSessionId;
  }
}
