package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * An agent's recent call, for the agent's call log.
 */
@Entity
@Table(name = "AgentCallDetailSnapshot")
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

  public AgentCallDetailSnapshotPK getAgentCallDetailSnapshotPK() {
    return agentCallDetailSnapshotPK;
  }

  public void setAgentCallDetailSnapshotPK(AgentCallDetailSnapshotPK agentCallDetailSnapshotPK) {
    this.agentCallDetailSnapshotPK = agentCallDetailSnapshotPK;
  }

  public String getAgentLoginId() {
    return agentLoginId;
  }

  public void setAgentLoginId(String agentLoginId) {
    this.agentLoginId = agentLoginId;
  }

  public int getCallType() {
    return callType;
  }

  public void setCallType(int callType) {
    this.callType = callType;
  }

  public String getCsqName() {
    return csqName;
  }

  public void setCsqName(String csqName) {
    this.csqName = csqName;
  }

  public int getDisposition() {
    return disposition;
  }

  public void setDisposition(int disposition) {
    this.disposition = disposition;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public long getEndDateTime() {
    return endDateTime;
  }

  public void setEndDateTime(long endDateTime) {
    this.endDateTime = endDateTime;
  }

  public String getWrapupData() {
    return wrapupData;
  }

  public void setWrapupData(String wrapupData) {
    this.wrapupData = wrapupData;
  }

  /** Start of the call (the key's start time). */
  public long getStartDateTime() {
    return agentCallDetailSnapshotPK.getStartDateTime();
  }
}
