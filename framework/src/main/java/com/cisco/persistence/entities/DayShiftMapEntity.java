package com.cisco.persistence.entities;


// GENERATED
public class DayShiftMapEntity {
  private String dow;
  private String fromTime;
  private String shiftName;
  private short shiftType;
  private String toTime;

  public String getDow() {
    return dow;
  }

  public void setDow(String dow) {
    this.dow = dow;
  }

  public String getFromTime() {
    return fromTime;
  }

  public void setFromTime(String fromTime) {
    this.fromTime = fromTime;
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

  public String getToTime() {
    return toTime;
  }

  public void setToTime(String toTime) {
    this.toTime = toTime;
  }

}
