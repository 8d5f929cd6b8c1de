package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of ContactQueueDetail.
 */
@Embeddable
public class ContactQueueDetailPK implements Serializable {

  private long sessionID;
  private short sessionSeqNum;
  private short nodeID;
  private int profileID;
  private int targetID;
  private short targetType;
  private short qIndex;

  public ContactQueueDetailPK() {
  }

  public ContactQueueDetailPK(long sessionID, short sessionSeqNum, short nodeID, int profileID, int targetID, short targetType, short qIndex) {
    this.sessionID = sessionID;
    this.sessionSeqNum = sessionSeqNum;
    this.nodeID = nodeID;
    this.profileID = profileID;
    this.targetID = targetID;
    this.targetType = targetType;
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

  public short getNodeID() {
    return nodeID;
  }

  public void setNodeID(short nodeID) {
    this.nodeID = nodeID;
  }

  public int getProfileID() {
    return profileID;
  }

  public void setProfileID(int profileID) {
    this.profileID = profileID;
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

  public short getQIndex() {
    return qIndex;
  }

  public void setQIndex(short qIndex) {
    this.qIndex = qIndex;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ContactQueueDetailPK)) {
      return false;
    }
    ContactQueueDetailPK k = (ContactQueueDetailPK) o;
    return Objects.equals(sessionID, k.sessionID) && Objects.equals(sessionSeqNum, k.sessionSeqNum) && Objects.equals(nodeID, k.nodeID) && Objects.equals(profileID, k.profileID) && Objects.equals(targetID, k.targetID) && Objects.equals(targetType, k.targetType) && Objects.equals(qIndex, k.qIndex);
  }

  @Override
  public int hashCode() {
    return Objects.hash(sessionID, sessionSeqNum, nodeID, profileID, targetID, targetType, qIndex);
  }
}
