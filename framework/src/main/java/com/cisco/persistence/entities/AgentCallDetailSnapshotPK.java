/*
 * Composite key of an agent call-log snapshot row, where agent, contact and start time together
 * name one row. Lombok equals and hashCode compare all three fields, and the class is Serializable
 * as embedded ids are.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of AgentCallDetailSnapshot.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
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
}
