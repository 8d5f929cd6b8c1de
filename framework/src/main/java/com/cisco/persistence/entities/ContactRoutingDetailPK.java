package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of ContactRoutingDetail.
 */
@Embeddable
public class ContactRoutingDetailPK implements Serializable {

  private long sessionID;
  private short sessionSeqNum;
  private short nodeID;
  private int profileID;
  private short qIndex;

  public ContactRoutingDetailPK() {
  }

  public ContactRoutingDetailPK(long sessionID, short sessionSeqNum, short nodeID, int profileID) {
    this.sessionID = sessionID;
    this.sessionSeqNum = sessionSeqNum;
    this.nodeID = nodeID;
    this.profileID = profileID;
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

  public short getQIndex() {
    return qIndex;
  }

  public void setQIndex(short qIndex) {
    this.qIndex = qIndex;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof ContactRoutingDetailPK)) {
      return false;
    }
    ContactRoutingDetailPK k = (ContactRoutingDetailPK) o;
    return Objects.equals(sessionID, k.sessionID) && Objects.equals(sessionSeqNum, k.sessionSeqNum) && Objects.equals(nodeID, k.nodeID) && Objects.equals(profileID, k.profileID) && Objects.equals(qIndex, k.qIndex);
  }

  @Override
  public int hashCode() {
    return Objects.hash(sessionID, sessionSeqNum, nodeID, profileID, qIndex);
  }
}
