package com.cisco.persistence.entities;

import java.sql.Timestamp;
import javax.persistence.*;

/**
 * Outcome of a scheduled reskilling on a node.
 */
@Entity
@Table(name = "ScheduleReskillStatus")
public class ScheduleReskillStatusRecord extends HistoricalRecord {

  @Id
  private int recordID;
  private int nodeID;
  private int scheduleID;
  private Timestamp triggerTime;
  private short status;

  public ScheduleReskillStatusRecord() {
  }

  public ScheduleReskillStatusRecord(int nodeID, int scheduleID, Timestamp triggerTime, short status) {
    this.nodeID = nodeID;
    this.scheduleID = scheduleID;
    this.triggerTime = triggerTime;
    this.status = status;
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

  public int getNodeID() {
    return nodeID;
  }

  public void setNodeID(int nodeID) {
    this.nodeID = nodeID;
  }

  public int getScheduleID() {
    return scheduleID;
  }

  public void setScheduleID(int scheduleID) {
    this.scheduleID = scheduleID;
  }

  public Timestamp getTriggerTime() {
    return triggerTime;
  }

  public void setTriggerTime(Timestamp triggerTime) {
    this.triggerTime = triggerTime;
  }

  public short getStatus() {
    return status;
  }

  public void setStatus(short status) {
    this.status = status;
  }
}
