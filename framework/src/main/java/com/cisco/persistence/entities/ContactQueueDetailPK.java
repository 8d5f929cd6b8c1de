/*
 * Key of the time a leg spent with one target: session, sequence, node, profile, target id and
 * type, and queue index. Lombok equality compares all seven, so one leg can hold a row per target
 * and queue index.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of ContactQueueDetail.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class ContactQueueDetailPK implements Serializable {

  private long sessionID;
  private short sessionSeqNum;
  private short nodeID;
  private int profileID;
  private int targetID;
  private short targetType;
  private short qIndex;

  public ContactQueueDetailPK() {
  }

  public ContactQueueDetailPK(long sessionID, short sessionSeqNum, short nodeID, int profileID, int targetID, short targetType, short qIndex) {
    this.sessionID = sessionID;
    this.sessionSeqNum = sessionSeqNum;
    this.nodeID = nodeID;
    this.profileID = profileID;
    this.targetID = targetID;
    this.targetType = targetType;
    this.qIndex = qIndex;
  }
}
