/*
 * Business calendar row keyed by calId, holding name, description, type, time zone, version,
 * holiday and special-day flags, and an active flag.
 */
package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A business calendar.
 */
@Entity
@Table(name = "CCCalendar")
@Getter
@Setter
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

  /**
   * Shorter-named readers for the two flags, alongside the getters Lombok generates for them.
   */
  public boolean hasHolidays() {
    return hasHolidays;
  }

  public boolean hasSpecialDays() {
    return hasSpecialDays;
  }
}
