package com.cisco.persistence.entities;


// GENERATED
public class ContactRoutingDetailPK {
  private short qIndex;
  private long sessionID;
  private short sessionSeqNum;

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

}
