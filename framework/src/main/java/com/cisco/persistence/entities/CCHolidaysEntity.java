package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;

/**
 * A holiday of a calendar.
 */
@Entity
@Table(name = "CCHolidays")
public class CCHolidaysEntity {

  @Id
  private int recordID;
  private int calId;
  @Temporal(TemporalType.TIMESTAMP)
  private Date calDate;
  private String name;

  public CCHolidaysEntity() {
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
}
