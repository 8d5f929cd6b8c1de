/*
 * Composite key of one agent state change, where agent, event time, event type, reason code and
 * profile together name one row. Lombok equals and hashCode compare all five fields.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of AgentStateDetail.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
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
}
