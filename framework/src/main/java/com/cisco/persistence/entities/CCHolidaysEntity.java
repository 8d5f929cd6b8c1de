package com.cisco.persistence.entities;

import java.util.Date;

// GENERATED
public class CCHolidaysEntity {
  private Date calDate;
  private String name;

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
