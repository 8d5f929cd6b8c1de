package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A shift of a week day of a calendar.
 */
@Entity
@Table(name = "DayShiftMap")
public class DayShiftMapEntity {

  @Id
  private int recordID;
  private int calId;
  private String dow;
  private String shiftName;
  private short shiftType;
  private String fromTime;
  private String toTime;

  public DayShiftMapEntity() {
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

  public int getCalId() {
    return calId;
  }

  public void setCalId(int calId) {
    this.calId = calId;
  }

  public String getDow() {
    return dow;
  }

  public void setDow(String dow) {
    this.dow = dow;
  }

  public String getShiftName() {
    return shiftName;
  }

  public void setShiftName(String shiftName) {
    this.shiftName = shiftName;
  }

  public short getShiftType() {
    return shiftType;
  }

  public void setShiftType(short shiftType) {
    this.shiftType = shiftType;
  }

  public String getFromTime() {
    return fromTime;
  }

  public void setFromTime(String fromTime) {
    this.fromTime = fromTime;
  }

  public String getToTime() {
    return toTime;
  }

  public void setToTime(String toTime) {
    this.toTime = toTime;
  }
}
