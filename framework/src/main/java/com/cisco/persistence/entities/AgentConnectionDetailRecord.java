package com.cisco.persistence.entities;

import java.sql.Timestamp;
import javax.persistence.*;

/**
 * An agent's part in a contact leg (ACDR).
 */
@Entity
@Table(name = "AgentConnectionDetail")
public class AgentConnectionDetailRecord extends HistoricalRecord {

  @EmbeddedId
  private AgentConnectionDetailPK agentConnectionDetailPK;
  private int contactID;
  private String contactIDStr;
  private Timestamp endDateTime;
  private short gmtOffset;
  private short ringTime;
  private short talkTime;
  private short holdTime;
  private short workTime;
  private short callResult;
  private String callWrapupData;
  private int dialingListID;
  private int state;
  private boolean stateEvent;
  private long startRingTime;
  private long lastTalkTime;
  private long lastHoldTime;
  private long startWorkTime;

  public AgentConnectionDetailRecord() {
  }

  public AgentConnectionDetailRecord(long sessionID, short sessionSeqNum, short nodeID, int contactID, int resourceID, int profileID, String contactIDStr) {
    this.agentConnectionDetailPK = new AgentConnectionDetailPK(sessionID, sessionSeqNum, nodeID, profileID, resourceID);
    this.contactID = contactID;
    this.contactIDStr = contactIDStr;
  }

  public AgentConnectionDetailPK getAgentConnectionDetailPK() {
    return agentConnectionDetailPK;
  }

  public void setAgentConnectionDetailPK(AgentConnectionDetailPK agentConnectionDetailPK) {
    this.agentConnectionDetailPK = agentConnectionDetailPK;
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

  public short getRingTime() {
    return ringTime;
  }

  public void setRingTime(short ringTime) {
    this.ringTime = ringTime;
  }

  public short getTalkTime() {
    return talkTime;
  }

  public void setTalkTime(short talkTime) {
    this.talkTime = talkTime;
  }

  public short getHoldTime() {
    return holdTime;
  }

  public void setHoldTime(short holdTime) {
    this.holdTime = holdTime;
  }

  public short getWorkTime() {
    return workTime;
  }

  public void setWorkTime(short workTime) {
    this.workTime = workTime;
  }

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

  public int getDialingListID() {
    return dialingListID;
  }

  public void setDialingListID(int dialingListID) {
    this.dialingListID = dialingListID;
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

  public long getStartRingTime() {
    return startRingTime;
  }

  public void setStartRingTime(long startRingTime) {
    this.startRingTime = startRingTime;
  }

  public long getLastTalkTime() {
    return lastTalkTime;
  }

  public void setLastTalkTime(long lastTalkTime) {
    this.lastTalkTime = lastTalkTime;
  }

  public long getLastHoldTime() {
    return lastHoldTime;
  }

  public void setLastHoldTime(long lastHoldTime) {
    this.lastHoldTime = lastHoldTime;
  }

  public long getStartWorkTime() {
    return startWorkTime;
  }

  public void setStartWorkTime(long startWorkTime) {
    this.startWorkTime = startWorkTime;
  }

  @Transient
  private boolean disconnected;
  @Transient
  private boolean mismatch;
  @Transient
  private boolean oBConnectedToCustomer;
  @Transient
  private boolean oBFailure;
  @Transient
  private boolean oBReclassified;

  public void increaseTalkTime(short seconds) {
    talkTime += seconds;
  }

  public void increaseHoldTime(short seconds) {
    holdTime += seconds;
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

  public void setMismatch() {
    mismatch = true;
  }

  public boolean isOBConnectedToCustomer() {
    return oBConnectedToCustomer;
  }

  public void setOBConnectedToCustomer() {
    oBConnectedToCustomer = true;
  }

  public boolean isOBFailure() {
    return oBFailure;
  }

  public void setOBFailure() {
    oBFailure = true;
  }

  public boolean isOBReclassified() {
    return oBReclassified;
  }

  public void setOBReclassified() {
    oBReclassified = true;
  }
}
