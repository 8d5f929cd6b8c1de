package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * Time a contact leg spent in one CSQ or for one agent (CQDR).
 */
@Entity
@Table(name = "ContactQueueDetail")
public class ContactQueueDetailRecord extends HistoricalRecord {

  @EmbeddedId
  private ContactQueueDetailPK contactQueueDetailPK;
  private int contactID;
  private String contactIDStr;
  private short queueOrder;
  private long startQueueTime;
  private short queueTime;
  private short disposition;
  private boolean metServiceLevel;
  private boolean isDequeuedFromStep;

  public ContactQueueDetailRecord() {
  }

  public ContactQueueDetailPK getContactQueueDetailPK() {
    return contactQueueDetailPK;
  }

  public void setContactQueueDetailPK(ContactQueueDetailPK contactQueueDetailPK) {
    this.contactQueueDetailPK = contactQueueDetailPK;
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

  public short getQueueOrder() {
    return queueOrder;
  }

  public void setQueueOrder(short queueOrder) {
    this.queueOrder = queueOrder;
  }

  public long getStartQueueTime() {
    return startQueueTime;
  }

  public void setStartQueueTime(long startQueueTime) {
    this.startQueueTime = startQueueTime;
  }

  public short getQueueTime() {
    return queueTime;
  }

  public void setQueueTime(short queueTime) {
    this.queueTime = queueTime;
  }

  public short getDisposition() {
    return disposition;
  }

  public void setDisposition(short disposition) {
    this.disposition = disposition;
  }

  public boolean getMetServiceLevel() {
    return metServiceLevel;
  }

  public void setMetServiceLevel(boolean metServiceLevel) {
    this.metServiceLevel = metServiceLevel;
  }

  public boolean getIsDequeuedFromStep() {
    return isDequeuedFromStep;
  }

  public void setIsDequeuedFromStep(boolean isDequeuedFromStep) {
    this.isDequeuedFromStep = isDequeuedFromStep;
  }

  @Transient
  private Object target;

  public ContactQueueDetailRecord(long sessionID, short sessionSeqNum, short nodeID, int profileID, int contactID,
      String contactIDStr, int targetID, byte targetType, byte qIndex, short queueOrder, Object target,
      long startQueueTime, boolean isDequeuedFromStep) {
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

  public void addQueueTime(short seconds) {
    queueTime += seconds;
  }
}
