package com.cisco.persistence.entities;


// GENERATED
public class TextAgentStateDetailRecordPK {
  private int agentID;
  private short agentStateID;
  private short routingType;

  public int getAgentID() {
    return agentID;
  }

  public void setAgentID(int agentID) {
    this.agentID = agentID;
  }

  public short getAgentStateID() {
    return agentStateID;
  }

  public void setAgentStateID(short agentStateID) {
    this.agentStateID = agentStateID;
  }

  public short getRoutingType() {
    return routingType;
  }

  public void setRoutingType(short routingType) {
    this.routingType = routingType;
  }

}
