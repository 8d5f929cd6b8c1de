package com.cisco.persistence.entities;

import java.sql.Timestamp;

// GENERATED
public class AgentConnectionDetailRecord {
  private short callResult;
  private String callWrapupData;
  private int contactID;
  private String contactIDStr;
  private int dialingListID;
  private boolean disconnected;
  private Timestamp endDateTime;
  private short gmtOffset;
  private short holdTime;
  private long lastHoldTime;
  private long lastTalkTime;
  private short ringTime;
  private long startRingTime;
  private long startWorkTime;
  private int state;
  private boolean stateEvent;
  private short talkTime;
  private short workTime;
  private AgentConnectionDetailPK agentConnectionDetailPK;
  private boolean mismatch;
  private boolean oBConnectedToCustomer;
  private boolean oBFailure;
  private boolean oBReclassified;

  public short getCallResult() {
    return callResult;
  }

  public void setCallResult(short callResult) {
    this.callResult = callResult;
  }

  public String getCallWrapupData() {
    return callWrapupData;
  }

  public void setCallWrapupData(String callWrapupData) {
    this.callWrapupData = callWrapupData;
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

  public int getDialingListID() {
    return dialingListID;
  }

  public void setDialingListID(int dialingListID) {
    this.dialingListID = dialingListID;
  }

  public boolean getDisconnected() {
    return disconnected;
  }

  public void setDisconnected(boolean disconnected) {
    this.disconnected = disconnected;
  }

  public Timestamp getEndDateTime() {
    return endDateTime;
  }

  public void setEndDateTime(Timestamp endDateTime) {
    this.endDateTime = endDateTime;
  }

  public short getGmtOffset() {
    return gmtOffset;
  }

  public void setGmtOffset(short gmtOffset) {
    this.gmtOffset = gmtOffset;
  }

  public short getHoldTime() {
    return holdTime;
  }

  public void setHoldTime(short holdTime) {
    this.holdTime = holdTime;
  }

  public long getLastHoldTime() {
    return lastHoldTime;
  }

  public void setLastHoldTime(long lastHoldTime) {
    this.lastHoldTime = lastHoldTime;
  }

  public long getLastTalkTime() {
    return lastTalkTime;
  }

  public void setLastTalkTime(long lastTalkTime) {
    this.lastTalkTime = lastTalkTime;
  }

  public short getRingTime() {
    return ringTime;
  }

  public void setRingTime(short ringTime) {
    this.ringTime = ringTime;
  }

  public long getStartRingTime() {
    return startRingTime;
  }

  public void setStartRingTime(long startRingTime) {
    this.startRingTime = startRingTime;
  }

  public long getStartWorkTime() {
    return startWorkTime;
  }

  public void setStartWorkTime(long startWorkTime) {
    this.startWorkTime = startWorkTime;
  }

  public int getState() {
    return state;
  }

  public void setState(int state) {
    this.state = state;
  }

  public boolean getStateEvent() {
    return stateEvent;
  }

  public void setStateEvent(boolean stateEvent) {
    this.stateEvent = stateEvent;
  }

  public short getTalkTime() {
    return talkTime;
  }

  public void setTalkTime(short talkTime) {
    this.talkTime = talkTime;
  }

  public short getWorkTime() {
    return workTime;
  }

  public void setWorkTime(short workTime) {
    this.workTime = workTime;
  }

  public AgentConnectionDetailPK getAgentConnectionDetailPK() {
    return agentConnectionDetailPK;
  }

  public void setAgentConnectionDetailPK(AgentConnectionDetailPK agentConnectionDetailPK) {
    this.agentConnectionDetailPK = agentConnectionDetailPK;
  }

  public boolean getMismatch() {
    return mismatch;
  }

  public void setMismatch(boolean mismatch) {
    this.mismatch = mismatch;
  }

  public boolean isOBConnectedToCustomer() {
    return oBConnectedToCustomer;
  }

  public void setOBConnectedToCustomer(boolean oBConnectedToCustomer) {
    this.oBConnectedToCustomer = oBConnectedToCustomer;
  }

  public boolean isOBFailure() {
    return oBFailure;
  }

  public void setOBFailure(boolean oBFailure) {
    this.oBFailure = oBFailure;
  }

  public boolean isOBReclassified() {
    return oBReclassified;
  }

  public void setOBReclassified(boolean oBReclassified) {
    this.oBReclassified = oBReclassified;
  }

  // TODO setMismatch() -> None
  // TODO setOBConnectedToCustomer() -> None
  // TODO setOBFailure() -> None
  // TODO setOBReclassified() -> None
  // TODO increaseHoldTime(short) -> None
  // TODO increaseTalkTime(short) -> None
  // TODO ctor(long,short,short,int,int,int,String) /tmp/pa/merged/007/HistoricalReportingDataManager.java:5906
}
