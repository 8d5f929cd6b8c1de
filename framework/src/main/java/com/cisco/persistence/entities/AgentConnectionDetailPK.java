package com.cisco.persistence.entities;

import java.sql.Timestamp;

// GENERATED
public class AgentConnectionDetailPK {
  private short qIndex;
  private long sessionID;
  private short sessionSeqNum;
  private Timestamp startDateTime;
  private int resourceID;

  public short getQIndex() {
    return qIndex;
  }

  public void setQIndex(short qIndex) {
    this.qIndex = qIndex;
  }

  public long getSessionID() {
    return sessionID;
  }

  public void setSessionID(long sessionID) {
    this.sessionID = sessionID;
  }

  public short getSessionSeqNum() {
    return sessionSeqNum;
  }

  public void setSessionSeqNum(short sessionSeqNum) {
    this.sessionSeqNum = sessionSeqNum;
  }

  public Timestamp getStartDateTime() {
    return startDateTime;
  }

  public void setStartDateTime(Timestamp startDateTime) {
    this.startDateTime = startDateTime;
  }

  public int getResourceID() {
    return resourceID;
  }

  public void setResourceID(int resourceID) {
    this.resourceID = resourceID;
  }

}
