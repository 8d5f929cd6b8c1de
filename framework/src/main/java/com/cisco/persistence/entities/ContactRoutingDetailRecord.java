package com.cisco.persistence.entities;

import java.sql.Timestamp;
import java.util.HashSet;
import java.util.Set;
import javax.persistence.*;

/**
 * Queuing of a contact leg (CRDR).
 */
@Entity
@Table(name = "ContactRoutingDetail")
public class ContactRoutingDetailRecord extends HistoricalRecord {

  @EmbeddedId
  private ContactRoutingDetailPK contactRoutingDetailPK;
  private int contactID;
  private String contactIDStr;
  private Timestamp startDateTime;
  private short origPriority;
  private short finalPriority;
  private int presentedRsrcID;
  private short queueTime;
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

  public ContactRoutingDetailPK getContactRoutingDetailPK() {
    return contactRoutingDetailPK;
  }

  public void setContactRoutingDetailPK(ContactRoutingDetailPK contactRoutingDetailPK) {
    this.contactRoutingDetailPK = contactRoutingDetailPK;
  }

  public int getContactID() {
    return contactID;
  }

  public void setContactID(int contactID) {
    this.contactID = contactID;
  }

  public String getContactIDStr() {
    return contactIDStr;
  }

  public void setContactIDStr(String contactIDStr) {
    this.contactIDStr = contactIDStr;
  }

  public Timestamp getStartDateTime() {
    return startDateTime;
  }

  public void setStartDateTime(Timestamp startDateTime) {
    this.startDateTime = startDateTime;
  }

  public short getOrigPriority() {
    return origPriority;
  }

  public void setOrigPriority(short origPriority) {
    this.origPriority = origPriority;
  }

  public short getFinalPriority() {
    return finalPriority;
  }

  public void setFinalPriority(short finalPriority) {
    this.finalPriority = finalPriority;
  }

  public int getPresentedRsrcID() {
    return presentedRsrcID;
  }

  public void setPresentedRsrcID(int presentedRsrcID) {
    this.presentedRsrcID = presentedRsrcID;
  }

  public short getQueueTime() {
    return queueTime;
  }

  public void setQueueTime(short queueTime) {
    this.queueTime = queueTime;
  }

  public byte getQueueOrder() {
    return queueOrder;
  }

  public void setQueueOrder(byte queueOrder) {
    this.queueOrder = queueOrder;
  }

  public long getStartQueueTime() {
    return startQueueTime;
  }

  public void setStartQueueTime(long startQueueTime) {
    this.startQueueTime = startQueueTime;
  }

  public boolean getIsDequeuedFromStep() {
    return isDequeuedFromStep;
  }

  public void setIsDequeuedFromStep(boolean isDequeuedFromStep) {
    this.isDequeuedFromStep = isDequeuedFromStep;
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
    queueTime += seconds;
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
