/*
 * Time a contact leg spent with one queue target, stored under ContactQueueDetailPK, with queue
 * order, start time, accumulated queue time, disposition and a service-level flag.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * Time a contact leg spent in one CSQ or for one agent (CQDR).
 */
@Entity
@Table(name = "ContactQueueDetail")
@Getter
@Setter
public class ContactQueueDetailRecord extends HistoricalRecord {

  @EmbeddedId
  private ContactQueueDetailPK contactQueueDetailPK;
  private int contactID;
  private String contactIDStr;
  private short queueOrder;
  private long startQueueTime;
  private Short queueTime = 0;
  private Short disposition = 0;
  private boolean metServiceLevel;
  private boolean isDequeuedFromStep;

  public ContactQueueDetailRecord() {
  }

  /**
   * Held only in memory and never stored with the row.
   */
  @Transient
  private Object target;

  public ContactQueueDetailRecord(long sessionID, short sessionSeqNum, short nodeID, int profileID, int contactID,
      String contactIDStr, int targetID, byte targetType, byte qIndex, short queueOrder, Object target,
      long startQueueTime, boolean isDequeuedFromStep) {
    // The byte target type and queue index widen to short for the key, keeping their sign.
    this.contactQueueDetailPK = new ContactQueueDetailPK(sessionID, sessionSeqNum, nodeID, profileID, targetID, targetType, qIndex);
    this.contactID = contactID;
    this.contactIDStr = contactIDStr;
    this.queueOrder = queueOrder;
    this.target = target;
    this.startQueueTime = startQueueTime;
    this.isDequeuedFromStep = isDequeuedFromStep;
  }

  public Object getTarget() {
    return target;
  }

  public boolean isDequeuedFromStep() {
    return isDequeuedFromStep;
  }

  public void setDisposition(short disposition) {
    this.disposition = disposition;
  }

  /**
   * The total is cast back to short, so it wraps past 32767; for example 32000 plus 1000 gives
   * -32536.
   */
  public void addQueueTime(short seconds) {
    queueTime = (short) (queueTime + seconds);
  }
}
