package com.cisco.persistence.entities;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * Queuing of a contact leg (CRDR).
 */
@Entity
@Table(name = "ContactRoutingDetail")
@Getter
@Setter
public class ContactRoutingDetailRecord extends HistoricalRecord {

  @EmbeddedId
  private ContactRoutingDetailPK contactRoutingDetailPK;
  private int contactID;
  private String contactIDStr;
  private Timestamp startDateTime;
  private short origPriority;
  private short finalPriority;
  private int presentedRsrcID;
  private Short queueTime = 0;
  private byte queueOrder;
  private long startQueueTime;
  private boolean isDequeuedFromStep;

  public ContactRoutingDetailRecord() {
  }

  public ContactRoutingDetailRecord(long sessionID, short sessionSeqNum, short nodeID, int profileID, int contactID, String contactIDStr) {
    this.contactRoutingDetailPK = new ContactRoutingDetailPK(sessionID, sessionSeqNum, nodeID, profileID);
    this.contactID = contactID;
    this.contactIDStr = contactIDStr;
  }

  // The agent or CSQ last queued for, and the CSQs the contact still waits in; not stored.
  @Transient
  private Object target;
  @Transient
  private Set<Integer> queuedIn = new HashSet<Integer>();
  @Transient
  private boolean disconnected;
  @Transient
  private boolean mismatch;

  public Object getTarget() {
    return target;
  }

  /** A CSQ target (an Integer id) is added to the CSQs the contact waits in. */
  public void setTarget(Object target) {
    this.target = target;
    if (target instanceof Integer) {
      queuedIn.add((Integer) target);
    }
  }

  /** Marks the contact out of the CSQ; true when it waits in no CSQ any more. */
  public boolean isDequeuedFromAll(int csqID) {
    queuedIn.remove(csqID);
    return queuedIn.isEmpty();
  }

  public void addQueueTime(short seconds) {
    queueTime = (short) (queueTime + seconds);
  }

  public void incrementQueueOrder() {
    queueOrder++;
  }

  public void setDisconnected() {
    disconnected = true;
  }

  public boolean getDisconnected() {
    return disconnected;
  }

  public void setMismatch() {
    mismatch = true;
  }

  public boolean getMismatch() {
    return mismatch;
  }
}
