package com.cisco.persistence.entities;


// GENERATED
public class SupervisorCalendarMapEntity {
  private Integer calendarID;
  private String resourceLoginID;

  public Integer getCalendarID() {
    return calendarID;
  }

  public void setCalendarID(Integer calendarID) {
    this.calendarID = calendarID;
  }

  public String getResourceLoginID() {
    return resourceLoginID;
  }

  public void setResourceLoginID(String resourceLoginID) {
    this.resourceLoginID = resourceLoginID;
  }

}
