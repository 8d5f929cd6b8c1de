package com.cisco.persistence.entities;


// GENERATED
public class ContactQueueDetailRecord {
  private int contactID;
  private String contactIDStr;
  private short disposition;
  private boolean isDequeuedFromStep;
  private boolean metServiceLevel;
  private short queueOrder;
  private short queueTime;
  private long startQueueTime;
  private ContactQueueDetailPK contactQueueDetailPK;
  private Object target;
  private boolean dequeuedFromStep;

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

  public short getDisposition() {
    return disposition;
  }

  public void setDisposition(short disposition) {
    this.disposition = disposition;
  }

  public boolean getIsDequeuedFromStep() {
    return isDequeuedFromStep;
  }

  public void setIsDequeuedFromStep(boolean isDequeuedFromStep) {
    this.isDequeuedFromStep = isDequeuedFromStep;
  }

  public boolean getMetServiceLevel() {
    return metServiceLevel;
  }

  public void setMetServiceLevel(boolean metServiceLevel) {
    this.metServiceLevel = metServiceLevel;
  }

  public short getQueueOrder() {
    return queueOrder;
  }

  public void setQueueOrder(short queueOrder) {
    this.queueOrder = queueOrder;
  }

  public short getQueueTime() {
    return queueTime;
  }

  public void setQueueTime(short queueTime) {
    this.queueTime = queueTime;
  }

  public long getStartQueueTime() {
    return startQueueTime;
  }

  public void setStartQueueTime(long startQueueTime) {
    this.startQueueTime = startQueueTime;
  }

  public ContactQueueDetailPK getContactQueueDetailPK() {
    return contactQueueDetailPK;
  }

  public void setContactQueueDetailPK(ContactQueueDetailPK contactQueueDetailPK) {
    this.contactQueueDetailPK = contactQueueDetailPK;
  }

  public Object getTarget() {
    return target;
  }

  public void setTarget(Object target) {
    this.target = target;
  }

  public boolean isDequeuedFromStep() {
    return dequeuedFromStep;
  }

  public void setDequeuedFromStep(boolean dequeuedFromStep) {
    this.dequeuedFromStep = dequeuedFromStep;
  }

  // TODO addQueueTime(short) -> None
  // TODO ctor(long,short,short,int,int,String,int,byte,byte,short,Object,long,boolean) /tmp/pa/merged/007/HistoricalReportingDataManager.java:6474
}
