package com.cisco.persistence.entities;


// GENERATED
public class ContactQueueDetailPK {
  private short qIndex;
  private long sessionID;
  private short sessionSeqNum;
  private int targetID;
  private short targetType;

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

  public int getTargetID() {
    return targetID;
  }

  public void setTargetID(int targetID) {
    this.targetID = targetID;
  }

  public short getTargetType() {
    return targetType;
  }

  public void setTargetType(short targetType) {
    this.targetType = targetType;
  }

}
