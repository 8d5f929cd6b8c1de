package com.cisco.persistence.entities;

import java.util.List;

// GENERATED
public class CCCalendarEntity {
  private String calDescription;
  private Integer calId;
  private String calName;
  private short calType;
  private boolean hasHolidays;
  private boolean hasSpecialDays;
  private String timeZone;
  private short version;

  public String getCalDescription() {
    return calDescription;
  }

  public void setCalDescription(String calDescription) {
    this.calDescription = calDescription;
  }

  public Integer getCalId() {
    return calId;
  }

  public void setCalId(Integer calId) {
    this.calId = calId;
  }

  public String getCalName() {
    return calName;
  }

  public void setCalName(String calName) {
    this.calName = calName;
  }

  public short getCalType() {
    return calType;
  }

  public void setCalType(short calType) {
    this.calType = calType;
  }

  public boolean getHasHolidays() {
    return hasHolidays;
  }

  public void setHasHolidays(boolean hasHolidays) {
    this.hasHolidays = hasHolidays;
  }

  public boolean getHasSpecialDays() {
    return hasSpecialDays;
  }

  public void setHasSpecialDays(boolean hasSpecialDays) {
    this.hasSpecialDays = hasSpecialDays;
  }

  public String getTimeZone() {
    return timeZone;
  }

  public void setTimeZone(String timeZone) {
    this.timeZone = timeZone;
  }

  public short getVersion() {
    return version;
  }

  public void setVersion(short version) {
    this.version = version;
  }

  // TODO hasHolidays() -> List<CCHolidaysEntity>
  // TODO hasSpecialDays() -> None
}
