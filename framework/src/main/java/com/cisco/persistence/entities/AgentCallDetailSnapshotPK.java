package com.cisco.persistence.entities;

import java.util.Date;

// GENERATED
public class AgentCallDetailSnapshotPK {
  private int agentID;
  private int contactID;
  private long startDateTime;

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

}
