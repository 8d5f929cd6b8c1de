/*
 * An agent's connection to one contact leg, stored under AgentConnectionDetailPK, with transient
 * flags used while the record is built. Talk and hold times start at zero and grow through the
 * increase methods. The transient flags are never stored, and the setters for mismatch and the
 * outbound flags can only turn them on.
 */
package com.cisco.persistence.entities;

import java.sql.Timestamp;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * An agent's part in a contact leg (ACDR).
 */
@Entity
@Table(name = "AgentConnectionDetail")
@Getter
@Setter
public class AgentConnectionDetailRecord extends HistoricalRecord {

  @EmbeddedId
  private AgentConnectionDetailPK agentConnectionDetailPK;
  private int contactID;
  private String contactIDStr;
  private Timestamp endDateTime;
  private short gmtOffset;
  /**
   * Boxed duration counters start at 0, so the increase methods can add to them without unboxing a
   * null.
   */
  private Short ringTime = 0;
  private Short talkTime = 0;
  private Short holdTime = 0;
  private Short workTime = 0;
  private Short callResult = 0;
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
    // The key built here has no start time and a queue index of 0.
    this.agentConnectionDetailPK = new AgentConnectionDetailPK(sessionID, sessionSeqNum, nodeID, profileID, resourceID);
    this.contactID = contactID;
    this.contactIDStr = contactIDStr;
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
    // The sum is cast back to short, so it wraps past 32767; for example 32760 plus 10 gives
    // -32766.
    talkTime = (short) (talkTime + seconds);
  }

  public void increaseHoldTime(short seconds) {
    holdTime = (short) (holdTime + seconds);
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
