/*
 * Maps one DateShiftMap row through JPA with Lombok accessors; recordID is the sole key, so one
 * calendar (calId) can hold several rows for the same calDate.
 */
package com.cisco.persistence.entities;

import java.util.Date;
import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A shift of a special day of a calendar.
 */
@Entity
@Table(name = "DateShiftMap")
@Getter
@Setter
public class DateShiftMapEntity {

  @Id
  private int recordID;
  private int calId;
  /**
   * TIMESTAMP keeps the time of day as well as the date in calDate.
   */
  @Temporal(TemporalType.TIMESTAMP)
  private Date calDate;
  private String name;
  private String shiftName;
  private short shiftType;
  private int fromTime;
  private int toTime;

  public DateShiftMapEntity() {
  }
}
