package com.cisco.persistence.entities;


// GENERATED
public class ContactCallDetailPK {
  private long sessionID;
  private short sessionSeqNum;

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
