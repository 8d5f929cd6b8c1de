/*
 * Composite key of an agent state change. Two rows clash only when agent, event time, state,
 * reason code and routing type all match.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of TextAgentStateDetailRecord.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class TextAgentStateDetailRecordPK implements Serializable {

  private int agentID;
  /**
   * Lombok equals calls Timestamp.equals, which also compares nanoseconds, so two events in the
   * same millisecond with different nanos give different keys.
   */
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
}
