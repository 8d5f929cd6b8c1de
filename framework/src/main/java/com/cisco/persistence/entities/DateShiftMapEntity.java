package com.cisco.persistence.entities;

import java.util.Date;

// GENERATED
public class DateShiftMapEntity {
  private Date calDate;
  private String fromTime;
  private String name;
  private Date shiftName;
  private short shiftType;
  private String toTime;

  public Date getCalDate() {
    return calDate;
  }

  public void setCalDate(Date calDate) {
    this.calDate = calDate;
  }

  public String getFromTime() {
    return fromTime;
  }

  public void setFromTime(String fromTime) {
    this.fromTime = fromTime;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public Date getShiftName() {
    return shiftName;
  }

  public void setShiftName(Date shiftName) {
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
