package com.cisco.persistence.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.Objects;
import javax.persistence.*;

/**
 * Key of AgentStateDetail.
 */
@Embeddable
public class AgentStateDetailPK implements Serializable {

  private int agentID;
  private Timestamp eventDateTime;
  private byte eventType;
  private short reasonCode;
  private int profileID;

  public AgentStateDetailPK() {
  }

  public AgentStateDetailPK(int agentID, Timestamp eventDateTime, byte eventType, short reasonCode, int profileID) {
    this.agentID = agentID;
    this.eventDateTime = eventDateTime;
    this.eventType = eventType;
    this.reasonCode = reasonCode;
    this.profileID = profileID;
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

  public byte getEventType() {
    return eventType;
  }

  public void setEventType(byte eventType) {
    this.eventType = eventType;
  }

  public short getReasonCode() {
    return reasonCode;
  }

  public void setReasonCode(short reasonCode) {
    this.reasonCode = reasonCode;
  }

  public int getProfileID() {
    return profileID;
  }

  public void setProfileID(int profileID) {
    this.profileID = profileID;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof AgentStateDetailPK)) {
      return false;
    }
    AgentStateDetailPK k = (AgentStateDetailPK) o;
    return Objects.equals(agentID, k.agentID) && Objects.equals(eventDateTime, k.eventDateTime) && Objects.equals(eventType, k.eventType) && Objects.equals(reasonCode, k.reasonCode) && Objects.equals(profileID, k.profileID);
  }

  @Override
  public int hashCode() {
    return Objects.hash(agentID, eventDateTime, eventType, reasonCode, profileID);
  }
}
