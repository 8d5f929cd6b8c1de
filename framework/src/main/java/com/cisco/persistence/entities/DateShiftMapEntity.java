package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;

/**
 * A shift of a special day of a calendar.
 */
@Entity
@Table(name = "DateShiftMap")
public class DateShiftMapEntity {

  @Id
  private int recordID;
  private int calId;
  @Temporal(TemporalType.TIMESTAMP)
  private Date calDate;
  private String name;
  private String shiftName;
  private short shiftType;
  private String fromTime;
  private String toTime;

  public DateShiftMapEntity() {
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

  public Date getCalDate() {
    return calDate;
  }

  public void setCalDate(Date calDate) {
    this.calDate = calDate;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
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
