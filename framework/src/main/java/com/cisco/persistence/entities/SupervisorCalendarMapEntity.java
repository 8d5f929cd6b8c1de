package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A calendar a supervisor may manage.
 */
@Entity
@Table(name = "SupervisorCalendarMap")
public class SupervisorCalendarMapEntity {

  @Id
  private int recordID;
  private String resourceLoginID;
  private Integer calendarID;
  private boolean active;

  public SupervisorCalendarMapEntity() {
  }

  public int getRecordID() {
    return recordID;
  }

  public void setRecordID(int recordID) {
    this.recordID = recordID;
  }

  public String getResourceLoginID() {
    return resourceLoginID;
  }

  public void setResourceLoginID(String resourceLoginID) {
    this.resourceLoginID = resourceLoginID;
  }

  public Integer getCalendarID() {
    return calendarID;
  }

  public void setCalendarID(Integer calendarID) {
    this.calendarID = calendarID;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }
}
