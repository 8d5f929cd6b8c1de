package com.cisco.persistence.entities;

import java.sql.Timestamp;

// GENERATED
public class ContactRoutingDetailRecord {
  private int contactID;
  private String contactIDStr;
  private short finalPriority;
  private boolean isDequeuedFromStep;
  private short origPriority;
  private int presentedRsrcID;
  private short queueTime;
  private Timestamp startDateTime;
  private long startQueueTime;
  private Object target;
  private ContactRoutingDetailPK contactRoutingDetailPK;
  private boolean disconnected;
  private boolean mismatch;
  private byte queueOrder;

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

  public short getFinalPriority() {
    return finalPriority;
  }

  public void setFinalPriority(short finalPriority) {
    this.finalPriority = finalPriority;
  }

  public boolean getIsDequeuedFromStep() {
    return isDequeuedFromStep;
  }

  public void setIsDequeuedFromStep(boolean isDequeuedFromStep) {
    this.isDequeuedFromStep = isDequeuedFromStep;
  }

  public short getOrigPriority() {
    return origPriority;
  }

  public void setOrigPriority(short origPriority) {
    this.origPriority = origPriority;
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

  public Timestamp getStartDateTime() {
    return startDateTime;
  }

  public void setStartDateTime(Timestamp startDateTime) {
    this.startDateTime = startDateTime;
  }

  public long getStartQueueTime() {
    return startQueueTime;
  }

  public void setStartQueueTime(long startQueueTime) {
    this.startQueueTime = startQueueTime;
  }

  public Object getTarget() {
    return target;
  }

  public void setTarget(Object target) {
    this.target = target;
  }

  public ContactRoutingDetailPK getContactRoutingDetailPK() {
    return contactRoutingDetailPK;
  }

  public void setContactRoutingDetailPK(ContactRoutingDetailPK contactRoutingDetailPK) {
    this.contactRoutingDetailPK = contactRoutingDetailPK;
  }

  public boolean getDisconnected() {
    return disconnected;
  }

  public void setDisconnected(boolean disconnected) {
    this.disconnected = disconnected;
  }

  public boolean getMismatch() {
    return mismatch;
  }

  public void setMismatch(boolean mismatch) {
    this.mismatch = mismatch;
  }

  public byte getQueueOrder() {
    return queueOrder;
  }

  public void setQueueOrder(byte queueOrder) {
    this.queueOrder = queueOrder;
  }

  // TODO setDisconnected() -> None
  // TODO setMismatch() -> None
  // TODO addQueueTime(short) -> None
  // TODO incrementQueueOrder() -> None
  // TODO isDequeuedFromAll(int) -> None
  // TODO ctor(long,short,short,int,int,String) /tmp/pa/merged/007/HistoricalReportingDataManager.java:6430
}
