package com.cisco.persistence.entities;


// GENERATED
public class AgentCallDetailSnapshotRecord {
  private String agentLoginId;
  private String wrapupData;
  private AgentCallDetailSnapshotPK agentCallDetailSnapshotPK;
  private int callType;
  private String csqName;
  private int disposition;
  private String endDateTime;
  private String phoneNumber;
  private long startDateTime;

  public String getAgentLoginId() {
    return agentLoginId;
  }

  public void setAgentLoginId(String agentLoginId) {
    this.agentLoginId = agentLoginId;
  }

  public String getWrapupData() {
    return wrapupData;
  }

  public void setWrapupData(String wrapupData) {
    this.wrapupData = wrapupData;
  }

  public AgentCallDetailSnapshotPK getAgentCallDetailSnapshotPK() {
    return agentCallDetailSnapshotPK;
  }

  public void setAgentCallDetailSnapshotPK(AgentCallDetailSnapshotPK agentCallDetailSnapshotPK) {
    this.agentCallDetailSnapshotPK = agentCallDetailSnapshotPK;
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

  public String getEndDateTime() {
    return endDateTime;
  }

  public void setEndDateTime(String endDateTime) {
    this.endDateTime = endDateTime;
  }

  public String getPhoneNumber() {
    return phoneNumber;
  }

  public void setPhoneNumber(String phoneNumber) {
    this.phoneNumber = phoneNumber;
  }

  public long getStartDateTime() {
    return startDateTime;
  }

  public void setStartDateTime(long startDateTime) {
    this.startDateTime = startDateTime;
  }

}
