package com.cisco.persistence.entities;

import javax.persistence.*;

/**
 * A business calendar.
 */
@Entity
@Table(name = "CCCalendar")
public class CCCalendarEntity {

  @Id
  private Integer calId;
  private String calName;
  private String calDescription;
  private short calType;
  private String timeZone;
  private short version;
  private boolean hasHolidays;
  private boolean hasSpecialDays;
  private boolean active;

  public CCCalendarEntity() {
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

  public String getCalDescription() {
    return calDescription;
  }

  public void setCalDescription(String calDescription) {
    this.calDescription = calDescription;
  }

  public short getCalType() {
    return calType;
  }

  public void setCalType(short calType) {
    this.calType = calType;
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

  public void setHasHolidays(boolean hasHolidays) {
    this.hasHolidays = hasHolidays;
  }

  public void setHasSpecialDays(boolean hasSpecialDays) {
    this.hasSpecialDays = hasSpecialDays;
  }

  public boolean getActive() {
    return active;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean hasHolidays() {
    return hasHolidays;
  }

  public boolean hasSpecialDays() {
    return hasSpecialDays;
  }
}
