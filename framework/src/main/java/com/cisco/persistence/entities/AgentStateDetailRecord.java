package com.cisco.persistence.entities;

import java.sql.Timestamp;
import javax.persistence.*;

/**
 * A state change of an agent (ASDR).
 */
@Entity
@Table(name = "AgentStateDetail")
public class AgentStateDetailRecord extends HistoricalRecord {

  @EmbeddedId
  private AgentStateDetailPK agentStateDetailPK;
  private short gmtOffset;
  private long loginSessionId;

  public AgentStateDetailRecord() {
  }

  public AgentStateDetailPK getAgentStateDetailPK() {
    return agentStateDetailPK;
  }

  public void setAgentStateDetailPK(AgentStateDetailPK agentStateDetailPK) {
    this.agentStateDetailPK = agentStateDetailPK;
  }

  public short getGmtOffset() {
    return gmtOffset;
  }

  public void setGmtOffset(short gmtOffset) {
    this.gmtOffset = gmtOffset;
  }

  public long getLoginSessionId() {
    return loginSessionId;
  }

  public void setLoginSessionId(long loginSessionId) {
    this.loginSessionId = loginSessionId;
  }

  public AgentStateDetailRecord(int agentID, Timestamp eventDateTime, short gmtOffset, byte eventType, short reasonCode, int profileID) {
    this.agentStateDetailPK = new AgentStateDetailPK(agentID, eventDateTime, eventType, reasonCode, profileID);
    this.gmtOffset = gmtOffset;
  }

  public AgentStateDetailRecord(int agentID, Timestamp eventDateTime, short gmtOffset, byte eventType, short reasonCode, int profileID, long loginSessionId) {
    this(agentID, eventDateTime, gmtOffset, eventType, reasonCode, profileID);
    this.loginSessionId = loginSessionId;
  }
}
