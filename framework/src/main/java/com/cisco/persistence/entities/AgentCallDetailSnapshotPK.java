package com.cisco.persistence.entities;

import java.io.Serializable;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of AgentCallDetailSnapshot.
 */
@Embeddable
public class AgentCallDetailSnapshotPK implements Serializable {

  private int agentID;
  private int contactID;
  private long startDateTime;

  public AgentCallDetailSnapshotPK() {
  }

  public AgentCallDetailSnapshotPK(int agentID, int contactID, long startDateTime) {
    this.agentID = agentID;
    this.contactID = contactID;
    this.startDateTime = startDateTime;
  }

  public int getAgentID() {
    return agentID;
  }

  public void setAgentID(int agentID) {
    this.agentID = agentID;
  }

  public int getContactID() {
    return contactID;
  }

  public void setContactID(int contactID) {
    this.contactID = contactID;
  }

  public long getStartDateTime() {
    return startDateTime;
  }

  public void setStartDateTime(long startDateTime) {
    this.startDateTime = startDateTime;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof AgentCallDetailSnapshotPK)) {
      return false;
    }
    AgentCallDetailSnapshotPK k = (AgentCallDetailSnapshotPK) o;
    return Objects.equals(agentID, k.agentID) && Objects.equals(contactID, k.contactID) && Objects.equals(startDateTime, k.startDateTime);
  }

  @Override
  public int hashCode() {
    return Objects.hash(agentID, contactID, startDateTime);
  }
}
