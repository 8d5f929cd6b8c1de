package com.cisco.persistence.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of AgentConnectionDetail.
 */
@Embeddable
public class AgentConnectionDetailPK implements Serializable {

  private long sessionID;
  private short sessionSeqNum;
  private short nodeID;
  private int profileID;
  private int resourceID;
  private Timestamp startDateTime;
  private short qIndex;

  public AgentConnectionDetailPK() {
  }

  public AgentConnectionDetailPK(long sessionID, short sessionSeqNum, short nodeID, int profileID, int resourceID) {
    this.sessionID = sessionID;
    this.sessionSeqNum = sessionSeqNum;
    this.nodeID = nodeID;
    this.profileID = profileID;
    this.resourceID = resourceID;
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

  public int getResourceID() {
    return resourceID;
  }

  public void setResourceID(int resourceID) {
    this.resourceID = resourceID;
  }

  public Timestamp getStartDateTime() {
    return startDateTime;
  }

  public void setStartDateTime(Timestamp startDateTime) {
    this.startDateTime = startDateTime;
  }

  public short getQIndex() {
    return qIndex;
  }

  public void setQIndex(short qIndex) {
    this.qIndex = qIndex;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof AgentConnectionDetailPK)) {
      return false;
    }
    AgentConnectionDetailPK k = (AgentConnectionDetailPK) o;
    return Objects.equals(sessionID, k.sessionID) && Objects.equals(sessionSeqNum, k.sessionSeqNum) && Objects.equals(nodeID, k.nodeID) && Objects.equals(profileID, k.profileID) && Objects.equals(resourceID, k.resourceID) && Objects.equals(startDateTime, k.startDateTime) && Objects.equals(qIndex, k.qIndex);
  }

  @Override
  public int hashCode() {
    return Objects.hash(sessionID, sessionSeqNum, nodeID, profileID, resourceID, startDateTime, qIndex);
  }
}
