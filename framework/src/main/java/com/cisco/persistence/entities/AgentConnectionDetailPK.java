/*
 * Composite key of an agent connection detail row: session, sequence number, node, profile,
 * resource, start time and queue index. The five-argument constructor leaves startDateTime null
 * and qIndex at 0, yet both take part in Lombok's equals and hashCode.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import java.sql.Timestamp;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of AgentConnectionDetail.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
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
}
