package com.cisco.persistence.entities;


// GENERATED
public class AgentStateDetailPK {
  private int agentID;
  private byte eventType;
  private int profileID;
  private short reasonCode;

  public int getAgentID() {
    return agentID;
  }

  public void setAgentID(int agentID) {
    this.agentID = agentID;
  }

  public byte getEventType() {
    return eventType;
  }

  public void setEventType(byte eventType) {
    this.eventType = eventType;
  }

  public int getProfileID() {
    return profileID;
  }

  public void setProfileID(int profileID) {
    this.profileID = profileID;
  }

  public short getReasonCode() {
    return reasonCode;
  }

  public void setReasonCode(short reasonCode) {
    this.reasonCode = reasonCode;
  }

}
