package com.cisco.persistence.entities;

import javax.persistence.*;
import lombok.Getter;
import lombok.Setter;

/**
 * A shift of a week day of a calendar.
 */
@Entity
@Table(name = "DayShiftMap")
@Getter
@Setter
public class DayShiftMapEntity {

  @Id
  private int recordID;
  private int calId;
  private String dow;
  private String shiftName;
  private short shiftType;
  private int fromTime;
  private int toTime;

  public DayShiftMapEntity() {
  }
}
