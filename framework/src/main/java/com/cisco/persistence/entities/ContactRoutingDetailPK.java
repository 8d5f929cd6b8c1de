/*
 * Key of a routing detail row: session, sequence, node, profile and queue index. The constructor
 * leaves qIndex at 0, and Lombok equality compares all five fields.
 */
package com.cisco.persistence.entities;

import java.io.Serializable;
import javax.persistence.*;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Key of ContactRoutingDetail.
 */
@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class ContactRoutingDetailPK implements Serializable {

  private long sessionID;
  private short sessionSeqNum;
  private short nodeID;
  private int profileID;
  private short qIndex;

  public ContactRoutingDetailPK() {
  }

  public ContactRoutingDetailPK(long sessionID, short sessionSeqNum, short nodeID, int profileID) {
    this.sessionID = sessionID;
    this.sessionSeqNum = sessionSeqNum;
    this.nodeID = nodeID;
    this.profileID = profileID;
  }
}
