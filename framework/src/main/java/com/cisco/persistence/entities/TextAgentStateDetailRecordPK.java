package com.cisco.persistence.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of TextAgentStateDetailRecord.
 */
@Embeddable
public class TextAgentStateDetailRecordPK implements Serializable {

  private int agentID;
  private Timestamp eventDateTime;
  private short agentStateID;
  private short reasonCode;
  private short routingType;

  public TextAgentStateDetailRecordPK() {
  }

  public TextAgentStateDetailRecordPK(int agentID, Timestamp eventDateTime, short agentStateID, short reasonCode, short routingType) {
    this.agentID = agentID;
    this.eventDateTime = eventDateTime;
    this.agentStateID = agentStateID;
    this.reasonCode = reasonCode;
    this.routingType = routingType;
  }

  public int getAgentID() {
    return agentID;
  }

  public void setAgentID(int agentID) {
    this.agentID = agentID;
  }

  public Timestamp getEventDateTime() {
    return eventDateTime;
  }

  public void setEventDateTime(Timestamp eventDateTime) {
    this.eventDateTime = eventDateTime;
  }

  public short getAgentStateID() {
    return agentStateID;
  }

  public void setAgentStateID(short agentStateID) {
    this.agentStateID = agentStateID;
  }

  public short getReasonCode() {
    return reasonCode;
  }

  public void setReasonCode(short reasonCode) {
    this.reasonCode = reasonCode;
  }

  public short getRoutingType() {
    return routingType;
  }

  public void setRoutingType(short routingType) {
    this.routingType = routingType;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof TextAgentStateDetailRecordPK)) {
      return false;
    }
    TextAgentStateDetailRecordPK k = (TextAgentStateDetailRecordPK) o;
    return Objects.equals(agentID, k.agentID) && Objects.equals(eventDateTime, k.eventDateTime) && Objects.equals(agentStateID, k.agentStateID) && Objects.equals(reasonCode, k.reasonCode) && Objects.equals(routingType, k.routingType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(agentID, eventDateTime, agentStateID, reasonCode, routingType);
  }
}
